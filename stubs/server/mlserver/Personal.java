package mlserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import mlserver.Server.Reply;
import mlserver.Server.Req;
import mlserver.Server.Row;

/**
 * Operations of the server replacement: personal centre, statistics, credits and titles, credit mall, lucky draw,
 * certificates, password recovery and change. Balances (points, learn credits, study time, gold) are the sums of the
 * user's records; picture captchas, SMS and mails are kept in the tables "captchas", "sms" and "mails" and never leave
 * the machine.
 */
final class Personal {
    private static Server s;
    private static final Random random = new Random();
    private static final String DRAW = "参加幸运抽奖";

    static void register(Server server) {
        s = server;
        s.open.addAll(List.of("GetCaptcha", "SendSmsCode", "FindPassword", "MailPassword", "ResendVerifyCode"));
        s.ops.put("GetMyInfo", q -> attrs(info(q.user).set("mytaskcount", Projects.myTasks(q, 0).size())));
        s.ops.put("UploadHeadPhoto", Personal::uploadPhoto);
        s.ops.put("GetMyStatistic", Personal::myStatistic);
        s.ops.put("GetStatistic", q -> {
            Row ent = s.find("enterprises", "code", q.user.get("customer"));
            Reply r = Server.page(q, s.table("statistics"));
            r.root.set("adminrange", ent == null ? "" : ent.get("title"));
            return r;
        });
        s.ops.put("GetStudyTimeList", Personal::studyTime);
        s.ops.put("GetLearnTimeList", q -> records(q, "learntimes", "time", "learntime", "mylearntime"));
        s.ops.put("GetLearnCreditList", q -> records(q, "learncredits", "time", "learncredit", "mylearncredit"));
        s.ops.put("RequestCreditRecord", q -> records(q, "credits", "time", "credit", "mypoints"));
        s.ops.put("RequestCreditRuleList", q -> Server.page(q, s.table("creditrules")));
        s.ops.put("RequestRuleList", q -> {
            if (q.get("flag").isEmpty()) return Reply.error(-8);
            return Server.page(q, filter(s.table("excitationrules"), c -> c.get("flag").equals(q.get("flag"))
                    && (c.get("id").isEmpty() || c.get("id").equals(q.get("id")))));
        });
        s.ops.put("RequestCreditRankList", Personal::creditRank);
        s.ops.put("RequestTitleRank", Personal::titleRank);
        s.ops.put("RequestTitleRule", q -> Server.page(q, s.table("titles")));
        s.ops.put("GetMallGoodsList", Personal::goodsList);
        s.ops.put("GetMallGoodsInfo", q -> {
            Row g = s.find("goods", "id", q.get("id"));
            return g == null ? Reply.error(q.get("id").isEmpty() ? -8 : -44) : new Reply().add(goods(g));
        });
        s.ops.put("ExchangeGoods", Personal::exchangeGoods);
        s.ops.put("GetMallExchangeRecords", q -> Server.page(q, mine(q, "exchanges", "datetime")));
        s.ops.put("GetMallExchangeRecord", q -> {
            Row e = exchange(q);
            return e == null ? Reply.error(q.get("id").isEmpty() ? -8 : -44) : new Reply().add(e.copy("item"));
        });
        s.ops.put("ConformReceiveGoods", q -> {
            Row e = exchange(q);
            if (e == null) return Reply.error(q.get("id").isEmpty() ? -8 : -44);
            if (e.get("status").equals("1")) return Reply.error(-7);
            e.set("status", 1);
            return new Reply();
        });
        s.ops.put("GetMallGoldList", q -> {
            Reply r = records(q, "goldrecords", "datetime", "value", "goldcount");
            r.root.set("exchange", s.table("exchangerules").isEmpty() ? 0 : 1);
            return r;
        });
        s.ops.put("GetMallExchangeRules", q -> {
            List<Row> rules = new ArrayList<>();
            for (Row x : s.table("exchangerules")) rules.add(x.copy("item").set("myvalue", own(q.user, x.get("flag"))));
            return Server.page(q, rules);
        });
        s.ops.put("CommitExchangeGold", Personal::exchangeGold);
        s.ops.put("GetPrizeList", Personal::prizeList);
        s.ops.put("DrawPrize", Personal::draw);
        s.ops.put("GetPrizeHistory", q -> {
            Reply r = Server.page(q, mine(q, "prizehistory", "drawtime"));
            int spent = 0;
            for (Row x : rows(q.user, "credits")) if (x.get("name").equals(DRAW)) spent -= num(x, "credit");
            r.root.set("currentpoint", points(q.user)).set("expendedpoint", spent);
            return r;
        });
        s.ops.put("GetCertificateList", q -> Server.page(q, mine(q, "certificates", "gettime")));
        s.ops.put("GetCaptcha", Personal::captcha);
        s.ops.put("SendSmsCode", Personal::sendSmsCode);
        s.ops.put("FindPassword", Personal::findPassword);
        s.ops.put("MailPassword", Personal::mailPassword);
        s.ops.put("ResendVerifyCode", q -> {
            Row u = s.find("users", "username", q.get("userName"));
            String phone = u == null ? "" : profile(u).get("mobilenumber");
            if (phone.isEmpty()) return Reply.error(-28);
            sms(phone, code(6), "您的登录验证码为 %s，10分钟内有效。");
            return new Reply();
        });
        s.ops.put("ModifyPassword", q -> {
            if (!q.user.get("password").equals(q.get("oldPassword"))) return Reply.error(-10);
            if (q.get("newPassword").isEmpty()) return Reply.error(-8);
            q.user.set("password", q.get("newPassword")).set("changepwd", 0);
            return new Reply();
        });
    }

    // ------------------------------------------------------------------ helpers
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static int num(Row r, String k) {
        try { return Integer.parseInt(r.get(k)); } catch (NumberFormatException e) { return 0; }
    }

    static List<Row> filter(List<Row> rows, Predicate<Row> p) {
        List<Row> r = new ArrayList<>();
        for (Row x : rows) if (p.test(x)) r.add(x);
        return r;
    }

    static Reply attrs(Row row) {
        Reply r = new Reply();
        r.root.a.putAll(row.a);
        return r;
    }

    static List<Row> rows(Row user, String table) { return filter(s.table(table), x -> x.get("user").equals(user.get("username"))); }

    /** the user's rows of a table, newest first */
    static List<Row> mine(Req q, String table, String date) {
        List<Row> r = rows(q.user, table);
        r.sort(Comparator.comparing((Row x) -> x.get(date)).reversed());
        return r;
    }

    static int sum(Row user, String table, String k) {
        int n = 0;
        for (Row x : rows(user, table)) n += num(x, k);
        return n;
    }

    static int points(Row user) { return sum(user, "credits", "credit"); }

    static int gold(Row user) { return sum(user, "goldrecords", "value"); }

    static int experience(Row user) {
        int n = 0;
        for (Row x : rows(user, "credits")) n += Math.max(0, num(x, "credit"));
        return n;
    }

    /** what the user owns of an exchange rule's currency */
    static int own(Row user, String flag) {
        return flag.equals("integral") ? points(user) : flag.equals("credit") ? sum(user, "learncredits", "learncredit") : 0;
    }

    /** a list of the user's records with their sum as the root attribute `total` */
    static Reply records(Req q, String table, String date, String value, String total) {
        Reply r = Server.page(q, mine(q, table, date));
        r.root.set(total, sum(q.user, table, value));
        return r;
    }

    static Row record(Row user, String table, Object... kv) {
        Row r = new Row("record").set("user", user.get("username"));
        for (int i = 0; i < kv.length; i += 2) r.set((String) kv[i], kv[i + 1]);
        s.table(table).add(r);
        return r;
    }

    static Row profile(Row user) {
        Row p = s.find("myinfo", "username", user.get("username"));
        if (p == null) s.table("myinfo").add(p = new Row("profile").set("username", user.get("username")));
        return p;
    }

    /** the highest title rule the experience reaches, and the next one */
    static Row[] title(int exp) {
        Row cur = new Row("title").set("no", 0).set("experience", 0), next = null;
        for (Row t : s.table("titles")) {
            if (num(t, "experience") <= exp) cur = t;
            else if (next == null) next = t;
        }
        return new Row[] {cur, next};
    }

    static Row info(Row user) {
        Row r = profile(user).copy("item");
        int exp = experience(user);
        Row[] t = title(exp);
        String today = now().substring(5, 10), birthday = r.get("birthday");
        return r.set("fullname", user.get("fullname")).set("dep", user.get("department")).set("integral", points(user))
                .set("credit", sum(user, "learncredits", "learncredit")).set("goldcoincount", gold(user))
                .set("title", t[0].get("name")).set("level", t[0].get("no")).set("contributevalue", exp)
                .set("currentminvalue", t[0].get("experience")).set("nextvalue", t[1] == null ? exp : num(t[1], "experience"))
                .set("birthdaynotification", birthday.length() >= 10 && birthday.substring(5, 10).equals(today) ? 1 : 0);
    }

    // ------------------------------------------------------------------ personal centre, statistics
    static Reply uploadPhoto(Req q) {
        byte[] data = q.files.get("file");
        if (data == null || data.length == 0) return Reply.error(-8);
        String name = "uploads/" + q.user.get("username") + "-" + System.currentTimeMillis() + ".jpg";
        s.uploads.put(name, data);
        profile(q.user).set("headimage", "files/" + name);
        return attrs(info(q.user));
    }

    static Reply myStatistic(Req q) {
        Reply r = new Reply();
        Object[][] stats = {{"coursetime", "学习时长", sum(q.user, "studytime", "studytime") + "分钟"},
                {"learntime", "学时", sum(q.user, "learntimes", "learntime")}, {"learncredit", "学分", sum(q.user, "learncredits", "learncredit")},
                {"integral", "积分", points(q.user)}, {"goldcoin", "金币", gold(q.user)},
                {"certificate", "证书", rows(q.user, "certificates").size()}, {"download", "下载", ""}};
        for (Object[] x : stats) r.add(new Row("item").set("id", x[0]).set("flag", x[0]).set("title", x[1]).set("value", x[2]));
        return r;
    }

    /** study time records between starttime and endtime (days, both optional), with their total */
    static Reply studyTime(Req q) {
        String from = q.get("starttime"), to = q.get("endtime");
        List<Row> rows = new ArrayList<>();
        int total = 0;
        for (Row x : mine(q, "studytime", "durationtime")) {
            String day = x.get("durationtime").substring(0, 10);
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                rows.add(x.copy("item").set("studytime", x.get("studytime") + "分钟"));
                total += num(x, "studytime");
            }
        }
        Reply r = Server.page(q, rows);
        r.root.set("studytotaltime", total + "分钟");
        return r;
    }

    // ------------------------------------------------------------------ ranks
    /** every person with points: the colleagues of creditrank and the users, whose points are their records */
    static List<Row> people() {
        List<Row> r = new ArrayList<>();
        for (Row p : s.table("creditrank")) r.add(p.copy("item"));
        for (Row u : s.table("users")) {
            Row p = profile(u);
            r.add(new Row("item").set("username", u.get("username")).set("name", u.get("fullname")).set("image", p.get("headimage"))
                    .set("dep", u.get("department")).set("org", p.get("org")).set("credit", points(u)).set("experience", experience(u)));
        }
        return r;
    }

    static Row me(List<Row> people, Req q) {
        for (Row p : people) if (p.get("username").equals(q.user.get("username"))) return p;
        return new Row("item");
    }

    /** range 0 the company, 1 my department, 2 my organisation */
    static Reply creditRank(Req q) {
        int range = q.num("range", 0);
        if (range < 0 || range > 2) return Reply.error(-8);
        List<Row> all = people();
        Row me = me(all, q);
        List<Row> rows = filter(all, p -> range == 0 || p.get(range == 1 ? "dep" : "org").equals(me.get(range == 1 ? "dep" : "org")));
        rows.sort(Comparator.comparing((Row p) -> num(p, "credit")).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).set("rank", i + 1).set("orgname", rows.get(i).get("dep"));
        Reply r = Server.page(q, rows);
        r.root.set("rank", me.get("rank")).set("credit", me.get("credit")).set("name", me.get("name")).set("image", me.get("image"));
        return r;
    }

    static Reply titleRank(Req q) {
        List<Row> rows = people();
        Row me = me(rows, q);
        rows.sort(Comparator.comparing((Row p) -> num(p, "experience")).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).set("rank", i + 1).set("title", title(num(rows.get(i), "experience"))[0].get("name"));
        Reply r = Server.page(q, rows);
        r.root.set("rank", me.get("rank")).set("experience", me.get("experience")).set("title", me.get("title"));
        return r;
    }

    // ------------------------------------------------------------------ credit mall
    static Row goods(Row g) { return g.copy("item").set("flag", "goods").set("status", num(g, "stock") > 0 ? 1 : 0); }

    /** the recommended goods as the first item (its children), then all goods */
    static Reply goodsList(Req q) {
        Row recommend = new Row("item").set("id", "recommend").set("flag", "recommend").set("title", "推荐商品");
        List<Row> rows = new ArrayList<>();
        rows.add(recommend);
        for (Row g : s.table("goods")) {
            if (g.get("recommend").equals("1")) recommend.kids.add(goods(g));
            rows.add(goods(g));
        }
        Reply r = Server.page(q, rows);
        r.root.set("icon", profile(q.user).get("headimage")).set("fullname", q.user.get("fullname")).set("goldcount", gold(q.user));
        return r;
    }

    /** needs the goods' price in gold (-49 otherwise) and stock (-34); takes the gold and adds an exchange record */
    static Reply exchangeGoods(Req q) {
        Row g = s.find("goods", "id", q.get("id"));
        if (g == null || q.get("phone").isEmpty()) return Reply.error(-8);
        if (num(g, "stock") <= 0) return Reply.error(-34);
        if (gold(q.user) < num(g, "value")) return Reply.error(-49);
        g.set("stock", num(g, "stock") - 1);
        String time = now(), id = "E" + time.substring(0, 10).replace("-", "") + String.format("%03d", s.table("exchanges").size() + 1);
        record(q.user, "goldrecords", "title", "兑换商品：" + g.get("title"), "value", -num(g, "value"), "datetime", time);
        record(q.user, "exchanges", "id", id, "goodsid", g.get("id"), "title", g.get("title"), "image", g.get("thumbs"), "value", g.get("value"),
                "datetime", time, "ordernumber", id, "phone", q.get("phone"), "address", q.get("address"), "status", 0);
        Reply r = new Reply();
        r.root.set("recordid", id);
        return r;
    }

    static Row exchange(Req q) {
        for (Row e : rows(q.user, "exchanges")) if (e.get("id").equals(q.get("id"))) return e;
        return null;
    }

    /** value of the rule's currency (flag) for gold at the rule's rate: value = gold * exchangeratio / exchangecoin */
    static Reply exchangeGold(Req q) {
        Row rule = s.find("exchangerules", "flag", q.get("flag"));
        int value = q.num("value", 0), gold = q.num("gold", 0);
        if (rule == null || gold <= 0 || value != gold * num(rule, "exchangeratio") / num(rule, "exchangecoin")) return Reply.error(-8);
        if (value < num(rule, "miniexchangevalue") || value > own(q.user, q.get("flag"))) return Reply.error(-49);
        String time = now(), what = rule.get("title") + "兑换金币";
        if (q.get("flag").equals("integral")) record(q.user, "credits", "name", what, "credit", -value, "time", time);
        else record(q.user, "learncredits", "name", what, "learncredit", -value, "time", time);
        record(q.user, "goldrecords", "title", what, "value", gold, "datetime", time);
        return new Reply();
    }

    // ------------------------------------------------------------------ lucky draw
    static Row drawRules() {
        for (Row x : s.table("prizes")) if (x.tag.equals("draw")) return x;
        return new Row("draw");
    }

    static int drawsLeft(Row user) {
        String today = now().substring(0, 10);
        return Math.max(0, num(drawRules(), "everydaydrawcount") - filter(rows(user, "prizehistory"), x -> x.get("drawtime").startsWith(today)).size());
    }

    static Reply prizeList(Req q) {
        Row d = drawRules();
        Reply r = Server.page(q, filter(s.table("prizes"), x -> x.tag.equals("prize")));
        r.root.set("drawcount", drawsLeft(q.user)).set("everydaydrawcount", d.get("everydaydrawcount")).set("drawintegral", d.get("drawintegral"))
                .set("desc", d.get("desc")).set("version", d.get("version"));
        return r;
    }

    /** spends the draw's points and picks a prize weighted by the prizes' stock */
    static Reply draw(Req q) {
        int cost = num(drawRules(), "drawintegral"), stock = 0;
        if (drawsLeft(q.user) <= 0) return Reply.error(-7);
        if (points(q.user) < cost) return Reply.error(-39);
        List<Row> prizes = filter(s.table("prizes"), x -> x.tag.equals("prize"));
        for (Row p : prizes) stock += Math.max(0, num(p, "stock"));
        if (stock == 0) return Reply.error(-34);
        int pick = random.nextInt(stock);
        Row won = null;
        for (Row p : prizes) if (won == null && (pick -= Math.max(0, num(p, "stock"))) < 0) won = p;
        won.set("stock", num(won, "stock") - 1);
        String time = now();
        record(q.user, "credits", "name", DRAW, "credit", -cost, "time", time);
        record(q.user, "prizehistory", "id", won.get("id"), "title", won.get("title"), "prizetitle", won.get("prizetitle"), "level", won.get("level"),
                "image", won.get("image"), "drawtime", time);
        Reply r = new Reply();
        r.root.set("drawprizeid", won.get("id")).set("drawcount", drawsLeft(q.user));
        return r;
    }

    // ------------------------------------------------------------------ password recovery
    static String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    static Row byPhone(String phone) {
        Row p = phone.isEmpty() ? null : s.find("myinfo", "mobilenumber", phone);
        return p == null ? null : s.find("users", "username", p.get("username"));
    }

    static Row sms(String phone, String code, String text) {
        Row r = new Row("sms").set("phone", phone).set("code", code).set("text", String.format(text, code)).set("time", now());
        s.table("sms").add(r);
        return r;
    }

    /** a picture of the code (digits of a 3x5 dot font) as a data URI */
    static String picture(String code) {
        int[] font = {31599, 11415, 29671, 29647, 23497, 31183, 31215, 29257, 31727, 31695};
        BufferedImage img = new BufferedImage(code.length() * 24 + 8, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xf0f0f0);
        for (int i = 0; i < code.length(); i++) {
            int glyph = font[code.charAt(i) - '0'], dy = random.nextInt(8);
            for (int bit = 0; bit < 15; bit++) {
                if ((glyph >> (14 - bit) & 1) == 0) continue;
                for (int x = 0; x < 5; x++) for (int y = 0; y < 5; y++) img.setRGB(8 + i * 24 + bit % 3 * 5 + x, 4 + dy + bit / 3 * 5 + y, 0x2a5caa);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static Reply captcha(Req q) {
        if (byPhone(q.get("phone")) == null) return Reply.error(-28);
        String code = code(4);
        s.table("captchas").removeIf(x -> x.get("phone").equals(q.get("phone")));
        s.table("captchas").add(new Row("captcha").set("phone", q.get("phone")).set("code", code));
        Reply r = new Reply();
        r.root.set("pcaptcha", picture(code));
        return r;
    }

    /** checks the picture code (-46) and sends an SMS code to the phone */
    static Reply sendSmsCode(Req q) {
        if (byPhone(q.get("phone")) == null) return Reply.error(-28);
        Row c = s.find("captchas", "phone", q.get("phone"));
        if (c == null || !c.get("code").equals(q.get("code"))) return Reply.error(-46);
        sms(q.get("phone"), code(6), "您正在找回密码，验证码为 %s，10分钟内有效。");
        return new Reply();
    }

    /** checks the SMS code (-5) and sends a new password to the phone */
    static Reply findPassword(Req q) {
        Row u = byPhone(q.get("phone")), last = null;
        if (u == null) return Reply.error(-28);
        for (Row x : s.table("sms")) if (x.get("phone").equals(q.get("phone")) && !x.get("code").isEmpty()) last = x;
        if (last == null || !last.get("code").equals(q.get("code"))) return Reply.error(-5);
        last.set("code", "");
        String password = code(6);
        u.set("password", password).set("changepwd", 1);
        sms(q.get("phone"), "", "您的新密码为 " + password + "，请登录后及时修改。").set("password", password);
        return new Reply();
    }

    static Reply mailPassword(Req q) {
        Row p = null;
        for (Row x : s.table("myinfo")) if (!q.get("email").isEmpty() && x.get("mailbox").equalsIgnoreCase(q.get("email"))) p = x;
        Row u = p == null ? null : s.find("users", "username", p.get("username"));
        if (u == null) return Reply.error(-8);
        String password = code(6);
        u.set("password", password).set("changepwd", 1);
        s.table("mails").add(new Row("mail").set("to", p.get("mailbox")).set("password", password).set("time", now())
                .set("text", "您的新密码为 " + password + "，请登录后及时修改。"));
        Reply r = new Reply();
        r.root.set("pmsg", "files/mail.html");
        return r;
    }
}
