package mlserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import mlserver.Server.Reply;
import mlserver.Server.Req;
import mlserver.Server.Row;

/** Operations of the server replacement: Q\&A, forum, contacts and groups, chat picture upload, votes, co-reading, feedback. */
final class Social {
    private static Server s;
    private static int seq = 1000;

    static void register(Server server) {
        s = server;
        // ------------------------------------------------------------ Q&A
        s.ops.put("GetQACategoryList", q -> Server.page(q, s.table("qacategories")));
        s.ops.put("GetQAList", Social::qaList);
        s.ops.put("AskQuestion", Social::ask);
        s.ops.put("GetQAInfo", q -> {
            Row x = byId("qas", q.get("id"));
            return x == null ? bad(q.get("id")) : attrs(qa(q, x));
        });
        s.ops.put("GetQADetail", Social::qaDetail);
        s.ops.put("AnswerQuestion", Social::answer);
        s.ops.put("AttentionQuestion", q -> {
            Row x = byId("qas", q.get("id"));
            if (x == null) return bad(q.get("id"));
            Reply r = new Reply();
            r.root.set("attention", toggle("qaattention", q, x.get("id")) ? 1 : 0);
            return r;
        });
        s.ops.put("LikeAnswer", q -> {
            Row a = answerOf(q);
            if (a == null) return Reply.error(-44);
            if (has("qalikes", q, a.get("id"))) return Reply.error(-14);
            mark("qalikes", q, a.get("id"));
            a.set("pv", num(a, "pv") + 1);
            return new Reply().add(new Row("item").set("id", a.get("id")).set("pv", a.get("pv")).set("isliked", 1));
        });
        s.ops.put("SetBestAnswer", q -> {
            Row x = byId("qas", q.get("questionid")), a = answerOf(q);
            if (a == null) return Reply.error(-44);
            if (!x.get("questioner_username").equals(me(q))) return Reply.error(-33);
            if (best(x.kids) != null) return Reply.error(-7);
            a.set("answerflag", 1);
            return new Reply();
        });
        // ------------------------------------------------------------ forum: plates
        s.ops.put("GetPlateList", Social::plates);
        s.ops.put("GetPlateDetail", q -> {
            Row p = byId("plates", q.get("id"));
            if (p == null) return q.get("flag").equals("projectforum") ? new Reply() : bad(q.get("id"));
            return new Reply().add(plate(q, p));
        });
        s.ops.put("GetMyPlates", q -> Server.page(q, map(filter(s.table("plates"), p -> p.get("creator").equals(me(q))
                && (q.get("status").isEmpty() || p.get("status").equals(q.get("status"))) && p.get("title").contains(q.get("key"))), p -> plate(q, p))));
        s.ops.put("OperatePlate", Social::operatePlate);
        s.ops.put("ChangePlateImage", q -> {
            Row p = byId("plates", q.get("id"));
            String f = q.get("field"), pic = pics(q);
            if (p == null) return bad(q.get("id"));
            if (!p.get("creator").equals(me(q))) return Reply.error(-33);
            if (pic.isEmpty() || !f.equals("image") && !f.equals("bgimage")) return Reply.error(-8);
            p.set(f, pic);
            return new Reply();
        });
        s.ops.put("SavePlate", Social::savePlate);
        // ------------------------------------------------------------ forum: posts and replies
        s.ops.put("GetPostList", Social::posts);
        s.ops.put("GetPostInfo", q -> {
            Row p = byId("posts", q.get("id"));
            if (p == null) return Reply.error(q.get("id").isEmpty() ? -8 : -26);
            p.set("vc", num(p, "vc") + 1);
            return persons(whole(post(q, p)));
        });
        s.ops.put("PublishPost", Social::publish);
        s.ops.put("AlertPost", Social::alterPost);
        s.ops.put("ManagePosts", Social::manage);
        s.ops.put("LikePost", q -> postMark(q, "postlikes", false));
        s.ops.put("AttentionPost", q -> postMark(q, "postattention", true));
        s.ops.put("AttentionForumer", q -> {
            Row p = byId("posts", q.get("id"));
            if (p == null) return Reply.error(-26);
            Reply r = new Reply();
            r.root.set("forumerattention", toggle("forumerattention", q, p.get("authoruid")) ? 1 : 0);
            return r;
        });
        s.ops.put("DeletePost", q -> {
            Row p = byId("posts", q.get("id"));
            if (p == null) return Reply.error(-26);
            if (!p.get("authoruid").equals(me(q)) && !moderator(q, p)) return Reply.error(-33);
            s.table("posts").remove(p);
            return new Reply();
        });
        s.ops.put("CommitPoll", Social::poll);
        s.ops.put("ReplyPost", q -> {
            String id = q.get("postid"), text = q.get("content").trim();
            if (!thread(id)) return Reply.error(id.isEmpty() ? -8 : -26);
            if (text.isEmpty()) return Reply.error(-8);
            s.table("replies").add(new Row("reply").set("id", next("rp")).set("postid", id).set("replyuid", me(q)).set("desc", text)
                    .set("pubdate", now()).set("anonymous", q.get("anonymous").equals("1") ? 1 : 0).set("pictures", pics(q)));
            Reply r = new Reply();
            r.root.set("replycount", replies(id).size());
            return r;
        });
        s.ops.put("GetReplyList", Social::replyList);
        s.ops.put("LikeReply", q -> {
            Row x = byId("replies", q.get("id"));
            if (x == null) return Reply.error(-26);
            if (has("replylikes", q, x.get("id"))) return Reply.error(-7);
            mark("replylikes", q, x.get("id"));
            return attrs(reply(q, x));
        });
        s.ops.put("DeleteReply", q -> {
            Row x = byId("replies", q.get("id"));
            if (x == null) return Reply.error(-26);
            Row p = byId("posts", x.get("postid"));
            if (x.get("answerflag").equals("1") || !x.get("replyuid").equals(me(q)) && (p == null || !p.get("authoruid").equals(me(q)))) {
                return Reply.error(-33);
            }
            s.table("replies").remove(x);
            return new Reply();
        });
        s.ops.put("PayReply", Social::pay);
        s.ops.put("PublishSecondReply", q -> {
            Row x = byId("replies", q.get("replyid"));
            String text = q.get("content").trim();
            if (x == null) return Reply.error(-26);
            if (text.isEmpty()) return Reply.error(-8);
            x.kids.add(new Row("item").set("id", next("sr")).set("replyuid", q.get("anonymous").equals("1") ? "anonymous" : me(q))
                    .set("desc", text).set("pubdate", now()));
            return whole(reply(q, x));
        });
        s.ops.put("GetSecondReplyList", q -> {
            Row x = byId("replies", q.get("replyid"));
            return x == null ? Reply.error(-26) : Server.page(q, map(filter(x.kids, k -> k.get("desc").contains(q.get("key"))), Social::second));
        });
        s.ops.put("SetBestReply", q -> {
            Row p = byId("posts", q.get("postid")), x = byId("replies", q.get("replyid"));
            if (p == null || x == null || !x.get("postid").equals(p.get("id"))) return Reply.error(-26);
            if (!p.get("authoruid").equals(me(q))) return Reply.error(-33);
            if (best(replies(p.get("id"))) != null) return Reply.error(-7);
            x.set("answerflag", 1);
            return new Reply();
        });
        s.ops.put("GetProjectForum", q -> {
            Reply r = new Reply();
            r.root.set("enableswitchpublic", 1);
            return r;
        });
        // ------------------------------------------------------------ contacts, groups, chat pictures
        s.ops.put("SearchContacts", Social::contacts);
        s.ops.put("GetTrainMembers", q -> Server.page(q, map(filter(s.table("contacts"),
                c -> !q.get("trainid").isEmpty() && ("," + c.get("trains") + ",").contains("," + q.get("trainid") + ",")), Social::contact)));
        s.ops.put("GetGroupMembers", q -> {
            Row g = byId("groups", q.get("id"));
            return g == null ? Reply.error(-26) : Server.page(q, map(g.kids, m -> contact(person(m.get("user"))).set("ismanager", num(m, "ismanager"))));
        });
        s.ops.put("GetGroupList", q -> {
            String key = q.get("key");
            if (!q.get("mine").equals("1") && key.isEmpty()) return Reply.error(-8);
            return Server.page(q, map(filter(s.table("groups"), g -> q.get("mine").equals("1") ? member(g, me(q)) != null
                    : g.get("name").contains(key) || g.get("roomnumber").equals(key)), g -> group(q, g)));
        });
        s.ops.put("CreateGroup", q -> {
            String name = q.get("name").trim();
            if (name.isEmpty()) return Reply.error(-8);
            if (s.find("groups", "name", name) != null) return Reply.error(-21);
            Row g = new Row("group").set("id", next("g")).set("name", name).set("description", q.get("description"))
                    .set("flag", q.num("flag", 1)).set("creator", me(q)).set("roomnumber", 800000 + seq).set("iconurl", "files/head.png");
            g.kids.add(new Row("member").set("user", me(q)).set("ismanager", 5));
            s.table("groups").add(g);
            Reply r = new Reply();
            r.root.set("id", g.get("id"));
            return r;
        });
        s.ops.put("GetGroupInfo", q -> {
            Row g = byId("groups", q.get("id"));
            return g == null ? Reply.error(4) : attrs(group(q, g));
        });
        s.ops.put("JoinGroup", q -> groupOp(q, false, g -> {
            if (!g.get("flag").equals("1") || !g.get("pwd").equals(q.get("password"))) return -20;
            if (member(g, me(q)) == null) g.kids.add(new Row("member").set("user", me(q)));
            return 0;
        }));
        s.ops.put("ApplyGroup", q -> groupOp(q, false, g -> {
            if (!g.get("flag").equals("2")) return -24;
            s.table("groupapplies").add(new Row("apply").set("user", me(q)).set("id", g.get("id")).set("reason", q.get("reason")));
            return 0;
        }));
        s.ops.put("AcceptApply", q -> groupOp(q, true, g -> {
            if (!s.table("groupapplies").removeIf(a -> a.get("id").equals(g.get("id")) && a.get("user").equals(q.get("user")))) return -44;
            g.kids.add(new Row("member").set("user", q.get("user")));
            return 0;
        }));
        s.ops.put("RefuseApply", q -> groupOp(q, true, g ->
                s.table("groupapplies").removeIf(a -> a.get("id").equals(g.get("id")) && a.get("user").equals(q.get("user"))) ? 0 : -44));
        s.ops.put("InviteToGroup", q -> groupOp(q, false, g -> {
            if (member(g, me(q)) == null) return -33;
            for (String u : q.get("users").split(",")) {
                if (s.find("contacts", "id", u) == null) return -8;
                if (member(g, u) == null) g.kids.add(new Row("member").set("user", u));
            }
            return 0;
        }));
        s.ops.put("DisbandGroup", q -> groupOp(q, false, g -> {
            if (!g.get("creator").equals(me(q))) return -33;
            s.table("groups").remove(g);
            return 0;
        }));
        s.ops.put("ExitGroup", q -> groupOp(q, false, g ->
                g.get("creator").equals(me(q)) || !g.kids.remove(member(g, me(q))) ? -33 : 0));
        s.ops.put("UpdateGroup", q -> groupOp(q, true, g -> {
            for (String k : new String[] {"name", "description", "flag"}) if (!q.get(k).isEmpty()) g.set(k, q.get(k));
            return 0;
        }));
        s.ops.put("UploadGroupHead", q -> groupOp(q, true, g -> {
            String pic = pics(q);
            if (pic.isEmpty()) return -8;
            g.set("iconurl", pic);
            return 0;
        }));
        s.ops.put("UploadChatPic", q -> {
            String pic = pics(q);
            if (pic.isEmpty()) return Reply.error(-8);
            Reply r = new Reply();
            r.root.set("url", pic).set("thumburl", pic);
            return r;
        });
        // ------------------------------------------------------------ votes
        s.ops.put("GetVoteList", q -> Server.page(q, map(filter(s.table("votes"), v -> q.get("id").isEmpty() || v.get("id").equals(q.get("id"))),
                v -> view(v).set("userday", days(q, v.get("id"))))));
        s.ops.put("GetVoteRecords", q -> {
            Row v = byId("votes", q.get("voteid"));
            return v == null ? bad(q.get("voteid")) : Server.page(q, map(today(q, v.get("id")),
                    x -> new Row("item").set("id", x.get("id")).set("votetime", x.get("votetime"))));
        });
        s.ops.put("GetVoteOptions", q -> {
            Row v = byId("votes", q.get("voteid"));
            String key = q.get("key");
            if (v == null) return bad(q.get("voteid"));
            return Server.page(q, map(filter(v.kids, o -> o.get("title").contains(key) || o.get("optionno").equals(key)),
                    o -> o.copy("item").set("optionnum", num(o, "optionnum") + filter(s.table("voterecords"), x -> x.get("id").equals(o.get("id"))).size())));
        });
        s.ops.put("Vote", Social::vote);
        // ------------------------------------------------------------ co-reading
        s.ops.put("GetReadingAuthority", q -> {
            Reply r = new Reply();
            r.root.set("authority", 1);
            return r;
        });
        s.ops.put("GetReadingList", q -> Server.page(q, map(s.table("readings"), Social::view)));
        s.ops.put("GetReadingHome", Social::readingHome);
        s.ops.put("GetReadingBooks", q -> {
            Row rd = byId("readings", q.get("id"));
            return rd == null ? bad(q.get("id")) : Server.page(q, map(filter(rd.kids, k -> k.tag.equals("book")), b -> book(q, b)));
        });
        s.ops.put("UpdateBookStatus", q -> {
            Row b = bookOf(q.get("bookid"));
            if (b == null) return bad(q.get("bookid"));
            if (status(me(q), b) == 0) s.table("bookstatus").add(new Row("status").set("user", me(q)).set("id", b.get("id")).set("status", 1).set("date", now()));
            return new Reply().add(book(q, b));
        });
        s.ops.put("GetReadingTasks", q -> {
            Row rd = byId("readings", q.get("id"));
            return rd == null ? bad(q.get("id")) : Server.page(q, map(filter(rd.kids, k -> k.tag.equals("task")), t -> task(q, rd, t)));
        });
        s.ops.put("GetExperiences", q -> Server.page(q, map(filter(s.table("readingexps"), x -> x.get("readingid").equals(q.get("readingid"))
                && (q.get("bookid").isEmpty() || x.get("bookid").equals(q.get("bookid"))) && x.get("content").contains(q.get("key"))), x -> exp(q, x))));
        s.ops.put("LikeExperience", q -> likeExp(q, true));
        s.ops.put("UnlikeExperience", q -> likeExp(q, false));
        s.ops.put("DeleteExperience", q -> {
            Row x = byId("readingexps", q.get("id"));
            if (x == null) return bad(q.get("id"));
            if (!x.get("author").equals(me(q))) return Reply.error(-33);
            s.table("readingexps").remove(x);
            return new Reply();
        });
        s.ops.put("GetReadingSigns", q -> Server.page(q, map(filter(s.table("readsigns"), x -> x.get("user").equals(me(q))
                && x.get("id").equals(q.get("id")) && x.get("date").startsWith(q.get("month"))), x -> new Row("item").set("signdate", x.get("date")))));
        s.ops.put("GetReadingComments", q -> {
            Row x = byId("readingexps", q.get("id"));
            return x == null ? bad(q.get("id")) : Server.page(q, map(filter(x.kids, c -> c.get("content").contains(q.get("key"))), c -> comment(q, c)));
        });
        s.ops.put("AddReadingComment", q -> {
            Row x = byId("readingexps", q.get("id"));
            String text = q.get("content").trim();
            if (x == null || text.isEmpty()) return Reply.error(-8);
            x.kids.add(new Row("comment").set("id", next("cm")).set("user", me(q)).set("content", text).set("date", now()));
            return new Reply();
        });
        s.ops.put("DeleteReadingComment", q -> {
            for (Row x : s.table("readingexps")) {
                for (Row c : x.kids) {
                    if (!c.get("id").equals(q.get("id"))) continue;
                    if (!c.get("user").equals(me(q))) return Reply.error(-33);
                    x.kids.remove(c);
                    return new Reply();
                }
            }
            return bad(q.get("id"));
        });
        s.ops.put("ReportReading", q -> {
            if (q.get("content").trim().isEmpty() || q.get("id").isEmpty()) return Reply.error(-8);
            s.table("readingreports").add(new Row("report").set("user", me(q)).set("readingid", q.get("readingid")).set("id", q.get("id"))
                    .set("type", q.get("type")).set("content", q.get("content")).set("date", now()));
            return new Reply();
        });
        s.ops.put("GetExperienceDetail", q -> {
            Row x = byId("readingexps", q.get("id"));
            return x == null ? bad(q.get("id")) : new Reply().add(exp(q, x));
        });
        s.ops.put("GetBookDetail", q -> {
            Row b = bookOf(q.get("bookid"));
            return b == null ? bad(q.get("bookid")) : new Reply().add(b.copy("item"));
        });
        s.ops.put("AddExperience", q -> {
            Row b = bookOf(q.get("bookid"));
            String text = q.get("content").trim();
            if (b == null || byId("readings", q.get("readingid")) == null || text.isEmpty()) return Reply.error(-8);
            s.table("readingexps").add(0, new Row("exp").set("id", next("ex")).set("readingid", q.get("readingid")).set("bookid", b.get("id"))
                    .set("author", me(q)).set("content", text).set("date", now()).set("pics", pics(q)));
            return new Reply();
        });
        s.ops.put("EditExperience", q -> {
            Row x = byId("readingexps", q.get("id"));
            if (x == null || q.get("content").trim().isEmpty()) return Reply.error(-8);
            if (!x.get("author").equals(me(q))) return Reply.error(-33);
            x.set("content", q.get("content").trim());
            return new Reply();
        });
        s.ops.put("GetReadingRank", Social::readingRank);
        s.ops.put("GetReadingRecords", q -> {
            List<Row> rows = new ArrayList<>();
            for (Row x : s.table("bookstatus")) {
                Row b = bookOf(x.get("id"));
                if (x.get("user").equals(me(q)) && b != null) {
                    rows.add(0, new Row("item").set("id", b.get("id")).set("bookname", b.get("bookname")).set("courseid", b.get("courseid")).set("readdate", x.get("date")));
                }
            }
            return Server.page(q, rows);
        });
        // ------------------------------------------------------------ feedback
        s.ops.put("CommitFeedback", q -> {
            if (q.get("feedback").trim().isEmpty()) return Reply.error(-8);
            s.table("feedbacks").add(new Row("feedback").set("user", me(q)).set("suggestion", q.get("feedback").trim()).set("extra", q.get("extra"))
                    .set("addtime", now()));
            return new Reply();
        });
        s.ops.put("RequestFeedbackList", q -> {
            List<Row> rows = map(filter(s.table("feedbacks"), f -> f.get("user").equals(me(q))), f -> f.copy("item"));
            rows.sort(Comparator.comparing((Row f) -> f.get("addtime")).reversed());
            return Server.page(q, rows);
        });
    }

    // ================================================================ Q&A
    static Row qa(Req q, Row x) {
        boolean anon = x.get("isanonymity").equals("1");
        return view(x).set("flag", "qaitem").set("title", x.get("question")).set("answercount", x.kids.size())
                .set("attention", has("qaattention", q, x.get("id")) ? 1 : 0).set("isresolved", best(x.kids) != null ? 1 : 0)
                .set("questioner_fullname", anon ? "匿名用户" : person(x.get("questioner_username")).get("name")).set("questioner_icon", "files/head.png");
    }

    static Reply qaList(Req q) {
        String flag = q.get("flag"), cat = q.get("categoryid");
        List<Row> rows = map(filter(s.table("qas"), x -> x.get("trainid").equals(q.get("trainid")) && (cat.isEmpty() || x.get("qcategoryid").equals(cat))
                && (!flag.equals("myquestion") || x.get("questioner_username").equals(me(q)))
                && (!flag.equals("myanswer") || !filter(x.kids, a -> a.get("answerer_username").equals(me(q))).isEmpty())
                && (!flag.equals("myattention") || has("qaattention", q, x.get("id")))), x -> qa(q, x));
        Comparator<Row> c = q.get("type").equals("hot") ? Comparator.comparingInt(x -> -num(x, "pv")) : Comparator.comparing((Row x) -> x.get("pubdate")).reversed();
        rows.sort(Comparator.comparing((Row x) -> !x.get("istop").equals("1")).thenComparing(c));
        return Server.page(q, rows);
    }

    static Reply ask(Req q) {
        Row cat = byId("qacategories", q.get("categoryid"));
        String text = q.get("content").trim();
        int value = q.num("value", 0);
        if (cat == null || text.isEmpty() || value < 0) return Reply.error(-8);
        if (value > sum(me(q), "credits", "credit")) return Reply.error(-39);
        if (value > 0) s.table("credits").add(new Row("record").set("user", me(q)).set("name", "问答悬赏").set("credit", -value).set("time", now()));
        String pic = pics(q);
        s.table("qas").add(0, new Row("qa").set("id", next("q")).set("question", text).set("qcategoryid", cat.get("id")).set("qcategorytitle", cat.get("title"))
                .set("questioner_username", me(q)).set("pubdate", now()).set("pv", 0).set("value", value).set("isanonymity", q.get("anonymous"))
                .set("trainid", q.get("trainid")).set("experts", q.get("experts")).set("pic_url", pic).set("thumburl", pic));
        return new Reply();
    }

    static Reply qaDetail(Req q) {
        Row x = byId("qas", q.get("id"));
        if (x == null) return bad(q.get("id"));
        if (q.num("page", 1) == 1) x.set("pv", num(x, "pv") + 1);
        List<Row> rows = new ArrayList<>();
        for (Row a : x.kids) {
            if (!a.get("answerflag").equals("1")) {
                boolean anon = a.get("isanonymity").equals("1");
                rows.add(0, a.copy("item").set("answerer_fullname", anon ? "匿名用户" : person(a.get("answerer_username")).get("name"))
                        .set("answerer_icon", "files/head.png").set("isliked", has("qalikes", q, a.get("id")) ? 1 : 0));
            }
        }
        Reply r = Server.page(q, rows);
        Row b = best(x.kids);
        if (b != null && q.num("page", 1) == 1) {
            r.add(b.copy("best").set("answerer_fullname", person(b.get("answerer_username")).get("name")).set("answerer_icon", "files/head.png")
                    .set("isliked", has("qalikes", q, b.get("id")) ? 1 : 0));
        }
        r.root.set("answercount", x.kids.size());
        return r;
    }

    static Reply answer(Req q) {
        Row x = byId("qas", q.get("questionid"));
        String text = q.get("answer").trim(), pic = pics(q);
        if (x == null) return bad(q.get("questionid"));
        if (text.isEmpty()) return Reply.error(-8);
        x.kids.add(new Row("item").set("id", next("a")).set("answer", text).set("answerer_username", me(q)).set("pubdate", now()).set("pv", 0)
                .set("answerflag", 0).set("isanonymity", q.get("anonymous")).set("pic_url", pic).set("thumburl", pic));
        Reply r = new Reply();
        r.root.set("answercount", x.kids.size());
        return r;
    }

    static Row answerOf(Req q) {
        Row x = byId("qas", q.get("questionid"));
        return x == null ? null : find(x.kids, q.get("answerid"));
    }

    static Row best(List<Row> rows) {
        for (Row r : rows) if (r.get("answerflag").equals("1")) return r;
        return null;
    }

    // ================================================================ forum
    static Row plate(Req q, Row p) {
        return view(p).set("moderator", person(p.get("creator")).get("name")).set("ismoderator", p.get("creator").equals(me(q)) ? "1" : "0")
                .set("allowanonymty", p.get("allowanonymous"));
    }

    static Reply plates(Req q) {
        String key = q.get("key"), project = q.get("projectid");
        List<Row> rows = filter(s.table("plates"), p -> p.get("status").equals("passed") && p.get("title").contains(key) && p.get("projectid").equals(project)
                && (q.get("train").equals("1") ? !p.get("trainid").isEmpty() : p.get("trainid").isEmpty()));
        if (q.get("hot").equals("1")) rows.sort(Comparator.comparingInt(p -> -filter(s.table("posts"), x -> x.get("categoryid").equals(p.get("id"))).size()));
        return Server.page(q, map(rows, p -> plate(q, p)));
    }

    static Reply operatePlate(Req q) {
        Row p = byId("plates", q.get("id"));
        String op = q.get("op");
        if (p == null) return bad(q.get("id"));
        if (!p.get("creator").equals(me(q))) return Reply.error(-33);
        if (op.equals("delete")) {
            s.table("plates").remove(p);
            s.table("posts").removeIf(x -> x.get("categoryid").equals(p.get("id")));
        } else if (op.equals("open") || op.equals("close")) {
            p.set("isopen", op.equals("open") ? 1 : 0);
        } else {
            return Reply.error(-8);
        }
        return new Reply();
    }

    static Reply savePlate(Req q) {
        String title = q.get("title").trim(), desc = q.get("desc").trim(), pic = pics(q);
        if (title.isEmpty() || desc.isEmpty()) return Reply.error(-8);
        Row p = byId("plates", q.get("id"));
        if (q.get("id").isEmpty()) {
            s.table("plates").add(p = new Row("plate").set("id", next("pl")).set("creator", me(q)).set("status", "pending").set("isopen", 1)
                    .set("image", "files/cover.png"));
        } else if (p == null) {
            return Reply.error(-44);
        } else if (!p.get("creator").equals(me(q))) {
            return Reply.error(-33);
        }
        p.set("title", title).set("desc", desc).set("visiblerange", q.get("visible")).set("allowanonymous", q.get("anonymous")).set("ispublic", q.get("ispublic"));
        if (!pic.isEmpty()) p.set("image", pic);
        return new Reply();
    }

    static boolean expired(Row p) { return !p.get("expiredate").isEmpty() && p.get("expiredate").compareTo(now().substring(0, 10)) < 0; }

    static boolean moderator(Req q, Row post) {
        Row plate = byId("plates", post.get("categoryid"));
        return plate != null && plate.get("creator").equals(me(q));
    }

    static List<Row> replies(String postId) { return filter(s.table("replies"), r -> r.get("postid").equals(postId)); }

    /** a post, or a special topic whose discussion uses its id as the post id */
    static boolean thread(String id) { return byId("posts", id) != null || byId("specialtopics", id) != null; }

    static Row post(Req q, Row p) {
        String id = p.get("id");
        Row plate = byId("plates", p.get("categoryid")), voted = row("polls", q, id);
        Row r = view(p).set("flag", "forumpost").set("categorytitle", plate == null ? "" : plate.get("title"))
                .set("enableanonymous", plate != null && plate.get("allowanonymous").equals("1") ? 1 : 0).set("pictures", urls(p.get("pictures")))
                .set("picbrief", urls(p.get("pictures"))).set("descbrief", p.get("desc").length() > 60 ? p.get("desc").substring(0, 60) + "…" : p.get("desc"))
                .set("replycount", replies(id).size()).set("likecount", num(p, "likes") + count("postlikes", id)).set("isliked", has("postlikes", q, id) ? 1 : 0)
                .set("pv", num(p, "follows") + count("postattention", id)).set("attention", has("postattention", q, id) ? 1 : 0)
                .set("forumerattention", has("forumerattention", q, p.get("authoruid")) ? 1 : 0).set("isresolved", best(replies(id)) != null ? 1 : 0)
                .set("personcount", num(p, "persons") + count("polls", id)).set("ispolled", voted != null ? 1 : 0).set("isoutdate", expired(p) ? 1 : 0);
        for (Row o : p.kids) {
            int n = num(o, "count");
            for (Row v : s.table("polls")) if (v.get("id").equals(id) && ("," + v.get("options") + ",").contains("," + o.get("id") + ",")) n++;
            r.kids.add(new Row("item").set("flag", "polloption").set("id", o.get("id")).set("desc", o.get("desc")).set("pollcount", n)
                    .set("isselected", voted != null && ("," + voted.get("options") + ",").contains("," + o.get("id") + ",") ? 1 : 0));
        }
        return r;
    }

    static Reply posts(Req q) {
        String flag = q.get("flag"), cat = q.get("categoryid"), type = q.get("type"), order = q.get("order"), key = q.get("key").toLowerCase();
        boolean plateList = !cat.isEmpty() && key.isEmpty() && flag.isEmpty();
        List<Row> rows = new ArrayList<>(), tops = new ArrayList<>();
        for (Row p : s.table("posts")) {
            String id = p.get("id");
            if (!cat.isEmpty() && !p.get("categoryid").equals(cat) || !p.get("trainid").equals(q.get("trainid"))
                    || flag.equals("myposts") && !p.get("authoruid").equals(me(q)) || flag.equals("mypv") && !has("postattention", q, id)
                    || flag.equals("myreply") && filter(replies(id), x -> x.get("replyuid").equals(me(q))).isEmpty()
                    || (type.equals("recommend") || order.equals("digest")) && !p.get("isrecommend").equals("1")
                    || type.equals("theme") && !p.get("type").equals("subject") || type.equals("vote") && !p.get("type").equals("poll")
                    || order.equals("deadline") && (!p.get("type").equals("poll") || expired(p))
                    || !(p.get("title") + p.get("desc")).toLowerCase().contains(key)) {
                continue;
            }
            (plateList && p.get("istop").equals("1") ? tops : rows).add(post(q, p));
        }
        rows.sort(order.equals("hot") ? Comparator.comparingInt((Row x) -> -num(x, "replycount") - num(x, "vc"))
                : order.equals("deadline") ? Comparator.comparing((Row x) -> x.get("expiredate")) : Comparator.comparing((Row x) -> x.get("pubdate")).reversed());
        if (!tops.isEmpty()) {
            Row top = new Row("item").set("id", "top" + cat).set("flag", "forumtop").set("title", "置顶");
            top.kids.addAll(tops);
            rows.add(0, top);
        }
        return persons(Server.page(q, rows));
    }

    static Reply publish(Req q) {
        String title = q.get("title").trim(), text = q.get("content").trim();
        Row plate = byId("plates", q.get("categoryid"));
        int value = q.num("value", 0), days = q.num("validday", 0);
        List<String> options = new ArrayList<>();
        for (String o : q.get("options").split("\\|")) if (!o.isEmpty()) options.add(new String(Base64.getDecoder().decode(o), StandardCharsets.UTF_8));
        boolean poll = !q.get("options").isEmpty();
        if (title.isEmpty() || text.isEmpty() || plate == null || value < 0 || poll && options.size() < 2) return Reply.error(-8);
        if (value > sum(me(q), "goldrecords", "value")) return Reply.error(-39);
        if (value > 0) s.table("goldrecords").add(new Row("record").set("user", me(q)).set("title", "发帖悬赏").set("value", -value).set("datetime", now()));
        Row p = new Row("post").set("id", next("po")).set("type", poll ? "poll" : "subject").set("title", title).set("desc", text)
                .set("categoryid", plate.get("id")).set("trainid", q.get("trainid")).set("authoruid", me(q)).set("pubdate", now()).set("vc", 0)
                .set("value", value).set("pictures", pics(q)).set("ismulti", q.get("ismulti")).set("anonymous", q.get("anonymous"));
        if (poll) {
            p.set("expiredate", day(Math.max(days, 1)));
            for (String o : options) p.kids.add(new Row("option").set("id", next("op")).set("desc", o));
        }
        s.table("posts").add(0, p);
        return new Reply();
    }

    static Reply alterPost(Req q) {
        Row p = byId("posts", q.get("id"));
        if (p == null) return Reply.error(-26);
        if (!p.get("authoruid").equals(me(q))) return Reply.error(-33);
        if (q.get("content").trim().isEmpty()) return Reply.error(-8);
        p.set("desc", q.get("content").trim());
        for (String o : q.get("options").split("\\|")) {
            if (!o.isEmpty()) p.kids.add(new Row("option").set("id", next("op")).set("desc", new String(Base64.getDecoder().decode(o), StandardCharsets.UTF_8)));
        }
        if (q.num("validday", 0) > 0) p.set("expiredate", day(q.num("validday", 0)));
        return persons(whole(post(q, p)));
    }

    static Reply manage(Req q) {
        String op = q.get("op"), value = q.get("value").equals("1") ? "1" : "0";
        if (q.get("ids").replace(",", "").isEmpty()) return Reply.error(-8);
        Reply r = new Reply();
        for (String id : q.get("ids").split(",")) {
            if (id.isEmpty()) continue;
            Row p = byId("posts", id);
            if (p == null) return Reply.error(-26);
            if (!moderator(q, p)) return Reply.error(-33);
            if (op.equals("delete")) s.table("posts").remove(p);
            else if (op.equals("top") || op.equals("recommend")) r.add(post(q, p.set("is" + op, value)));
            else return Reply.error(-8);
        }
        return r;
    }

    static Reply postMark(Req q, String table, boolean toggles) {
        Row p = byId("posts", q.get("id"));
        if (p == null) return Reply.error(-26);
        if (toggles) toggle(table, q, p.get("id"));
        else if (has(table, q, p.get("id"))) return Reply.error(-7);
        else mark(table, q, p.get("id"));
        Row v = post(q, p);
        Reply r = new Reply();
        for (String k : new String[] {"likecount", "isliked", "pv", "attention"}) r.root.set(k, v.get(k));
        return r;
    }

    static Reply poll(Req q) {
        Row p = byId("posts", q.get("id"));
        if (p == null) return Reply.error(-26);
        String[] chosen = q.get("options").split(",");
        if (!p.get("type").equals("poll") || q.get("options").isEmpty() || chosen.length > 1 && !p.get("ismulti").equals("1")) return Reply.error(-8);
        for (String o : chosen) if (find(p.kids, o) == null) return Reply.error(-8);
        if (has("polls", q, p.get("id"))) return Reply.error(-7);
        if (expired(p)) return Reply.error(-31);
        mark("polls", q, p.get("id")).set("options", q.get("options"));
        return persons(whole(post(q, p)));
    }

    static Reply replyList(Req q) {
        String id = q.get("postid"), key = q.get("key");
        if (!thread(id)) return Reply.error(id.isEmpty() ? -8 : -26);
        List<Row> all = replies(id);
        Row b = best(all);
        Reply r = Server.page(q, map(filter(all, x -> x != b && x.get("desc").contains(key)), x -> reply(q, x)));
        if (b != null && key.isEmpty() && q.num("page", 1) == 1) r.add(reply(q, b).copy("best"));
        r.root.set("totalcount", all.size());
        return persons(r);
    }

    static Row reply(Req q, Row x) {
        String id = x.get("id");
        Row r = view(x).set("flag", "forumreply").set("setid", x.get("postid")).set("likecount", num(x, "likes") + count("replylikes", id))
                .set("isliked", has("replylikes", q, id) ? 1 : 0).set("secondreplycount", x.kids.size()).set("pictures", urls(x.get("pictures")));
        if (x.get("anonymous").equals("1")) r.set("replyuid", "anonymous");
        for (int i = 0; i < Math.min(3, x.kids.size()); i++) r.kids.add(second(x.kids.get(i)));
        return r;
    }

    static Row second(Row x) {
        Row p = person(x.get("replyuid"));
        return x.copy("item").set("flag", "secondreply").set("replyusername", p.get("username")).set("replyfullname", p.get("name"))
                .set("replyusericon", "files/head.png");
    }

    static Reply pay(Req q) {
        Row x = byId("replies", q.get("id"));
        int n = q.num("integral", 0);
        if (x == null) return Reply.error(-26);
        Row p = byId("posts", x.get("postid"));
        if (p == null || !p.get("authoruid").equals(me(q)) || x.get("replyuid").equals(me(q))) return Reply.error(-33);
        if (n <= 0) return Reply.error(-8);
        if (n > sum(me(q), "credits", "credit")) return Reply.error(-39);
        s.table("credits").add(new Row("record").set("user", me(q)).set("name", "论坛打赏").set("credit", -n).set("time", now()));
        s.table("credits").add(new Row("record").set("user", x.get("replyuid")).set("name", "获得打赏").set("credit", n).set("time", now()));
        x.set("paidintegral", num(x, "paidintegral") + n);
        Reply r = new Reply();
        r.root.set("paidintegral", x.get("paidintegral"));
        return r;
    }

    /** the people named by the items of a reply (authors, repliers), so that the device can show them by id */
    static Reply persons(Reply r) {
        Map<String, Row> people = new LinkedHashMap<>();
        List<Row> todo = new ArrayList<>(r.root.kids);
        todo.add(r.root);
        for (int i = 0; i < todo.size(); i++) {
            Row x = todo.get(i);
            for (String k : new String[] {"authoruid", "replyuid"}) {
                String u = x.get(k);
                if (!u.isEmpty() && !people.containsKey(u)) {
                    Row c = person(u);
                    people.put(u, new Row("person").set("id", u).set("username", c.get("username")).set("fullname", c.get("name"))
                            .set("icon", "files/head.png").set("level", c.get("level")).set("department", c.get("dep")).set("integral", sum(u, "credits", "credit")));
                }
            }
            if (x != r.root) todo.addAll(x.kids);
        }
        r.root.kids.addAll(people.values());
        return r;
    }

    // ================================================================ contacts and groups
    static Row person(String user) {
        Row c = s.find("contacts", "id", user);
        return c != null ? c : new Row("contact").set("id", user).set("username", user.equals("anonymous") ? "匿名" : user)
                .set("name", user.equals("anonymous") ? "匿名用户" : user);
    }

    static Row contact(Row c) { return c.copy("item").set("ismanager", 0); }

    static Reply contacts(Req q) {
        String key = q.get("key").toLowerCase(), jid = q.get("jid"), flag = q.get("flag");
        if (key.isEmpty() && jid.isEmpty() && flag.isEmpty()) return Reply.error(-8);
        return Server.page(q, map(filter(s.table("contacts"), c -> (jid.isEmpty() || c.get("jid").equalsIgnoreCase(jid))
                && (flag.isEmpty() || c.get("expert").equals("1"))
                && (c.get("name") + "|" + c.get("dep") + "|" + c.get("username")).toLowerCase().contains(key)), Social::contact));
    }

    static Row member(Row g, String user) { return find(g.kids, "user", user); }

    static Row group(Req q, Row g) {
        Row m = member(g, me(q));
        return view(g).set("jid", g.get("id") + "@conference.localhost").set("usercount", g.kids.size())
                .set("isoccupant", m == null ? -1 : num(m, "ismanager")).set("owner", person(g.get("creator")).get("name"));
    }

    /** an action on a group (`admin`: by its owner or a manager only); `act` answers an IMCommon.TResult code */
    static Reply groupOp(Req q, boolean admin, Function<Row, Integer> act) {
        Row g = byId("groups", q.get("id"));
        if (g == null) return Reply.error(q.get("id").isEmpty() ? -8 : -26);
        Row m = member(g, me(q));
        if (admin && (m == null || num(m, "ismanager") == 0)) return Reply.error(-33);
        int rc = act.apply(g);
        return rc != 0 ? Reply.error(rc) : attrs(group(q, g));
    }

    // ================================================================ votes
    static List<Row> today(Req q, String vote) {
        String day = now().substring(0, 10);
        return filter(s.table("voterecords"), x -> x.get("user").equals(me(q)) && x.get("voteid").equals(vote) && x.get("date").equals(day));
    }

    static int days(Req q, String vote) {
        return (int) filter(s.table("voterecords"), x -> x.get("user").equals(me(q)) && x.get("voteid").equals(vote)).stream().map(x -> x.get("date")).distinct().count();
    }

    static Reply vote(Req q) {
        Row v = byId("votes", q.get("voteid"));
        if (v == null) return bad(q.get("voteid"));
        Row o = find(v.kids, q.get("optionid"));
        if (o == null) return bad(q.get("optionid"));
        List<Row> mine = today(q, v.get("id"));
        if (!v.get("state").equals("0")) return Reply.error(-47);
        if (mine.isEmpty() && days(q, v.get("id")) >= num(v, "daynum")) return Reply.error(-49);
        if (mine.size() >= num(v, "ticketnum")) return Reply.error(-48);
        if (find(mine, o.get("id")) != null) return Reply.error(-50);
        s.table("voterecords").add(new Row("record").set("user", me(q)).set("voteid", v.get("id")).set("id", o.get("id"))
                .set("date", now().substring(0, 10)).set("votetime", now()));
        return new Reply();
    }

    // ================================================================ co-reading
    static Reply readingHome(Req q) {
        Row rd = byId("readings", q.get("id"));
        if (rd == null) return bad(q.get("id"));
        String day = now().substring(0, 10);
        if (filter(s.table("readsigns"), x -> x.get("user").equals(me(q)) && x.get("id").equals(rd.get("id")) && x.get("date").equals(day)).isEmpty()) {
            s.table("readsigns").add(new Row("sign").set("user", me(q)).set("id", rd.get("id")).set("date", day));
        }
        long users = filter(s.table("readsigns"), x -> x.get("id").equals(rd.get("id"))).stream().map(x -> x.get("user")).distinct().count();
        long left = 0;
        try {
            left = (new SimpleDateFormat("yyyy-MM-dd").parse(rd.get("endtime")).getTime() - new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime()) / 86400000L;
        } catch (java.text.ParseException e) {
            left = 0;
        }
        return new Reply().add(view(rd).set("readingusernum", users).set("indate", Math.max(0, left)));
    }

    static Row bookOf(String id) {
        for (Row rd : s.table("readings")) for (Row b : rd.kids) if (b.tag.equals("book") && b.get("id").equals(id)) return b;
        return null;
    }

    static int status(String user, Row b) {
        int st = 0;
        for (Row x : s.table("bookstatus")) if (x.get("user").equals(user) && x.get("id").equals(b.get("id"))) st = Math.max(st, num(x, "status"));
        return st;
    }

    static Row book(Req q, Row b) { return b.copy("item").set("bookid", b.get("id")).set("status", status(me(q), b)); }

    /** how far a user got in a reading task: sign days, notes, books opened, comments or likes */
    static int done(String user, Row rd, String type) {
        String id = rd.get("id");
        List<Row> exps = filter(s.table("readingexps"), x -> x.get("readingid").equals(id));
        switch (type) {
            case "1": return filter(s.table("readsigns"), x -> x.get("user").equals(user) && x.get("id").equals(id)).size();
            case "3": case "5": return filter(rd.kids, b -> b.tag.equals("book") && status(user, b) > 0).size();
            case "4": {
                int n = 0;
                for (Row x : exps) n += filter(x.kids, c -> c.get("user").equals(user)).size();
                return n;
            }
            case "6": return filter(exps, x -> filter(s.table("explikes"), l -> l.get("user").equals(user) && l.get("id").equals(x.get("id"))).size() > 0).size();
            default: return filter(exps, x -> x.get("author").equals(user)).size();
        }
    }

    static Row task(Req q, Row rd, Row t) {
        int n = Math.min(done(me(q), rd, t.get("type")), num(t, "totaltimes"));
        Row first = find(rd.kids, "book", null);
        return t.copy("item").set("completedtimes", n).set("isfinish", n >= num(t, "totaltimes") ? "1" : "0").set("myscore", n * num(t, "score"))
                .set("bookid", first == null ? "" : first.get("id")).set("courseid", first == null ? "" : first.get("courseid"));
    }

    static Row exp(Req q, Row x) {
        Row a = person(x.get("author")), b = bookOf(x.get("bookid"));
        int likes = num(x, "likes") + filter(s.table("explikes"), l -> l.get("id").equals(x.get("id"))).size();
        Row r = view(x).set("author", a.get("name")).set("org", a.get("dep")).set("headurl", "files/head.png").set("likenum", likes)
                .set("isliked", has("explikes", q, x.get("id")) ? 1 : 0).set("commentnum", x.kids.size()).set("ishimself", x.get("author").equals(me(q)) ? 1 : 0);
        if (b != null) r.set("bookname", b.get("bookname")).set("bookauthor", b.get("author")).set("bookurl", b.get("picurl")).set("courseid", b.get("courseid"));
        for (String p : x.get("pics").split("\\|")) if (!p.isEmpty()) r.kids.add(new Row("item").set("flag", "readpic").set("path", p));
        return r;
    }

    static Reply likeExp(Req q, boolean like) {
        Row x = byId("readingexps", q.get("id"));
        if (x == null) return bad(q.get("id"));
        if (has("explikes", q, x.get("id")) == like) return Reply.error(-7);
        toggle("explikes", q, x.get("id"));
        Row v = exp(q, x);
        Reply r = new Reply();
        r.root.set("likenum", v.get("likenum")).set("isliked", v.get("isliked"));
        return r;
    }

    static Row comment(Req q, Row c) {
        return c.copy("item").set("commentusername", person(c.get("user")).get("name")).set("headurl", "files/head.png").set("commentdate", c.get("date"))
                .set("ishimself", c.get("user").equals(me(q)) ? 1 : 0);
    }

    static Reply readingRank(Req q) {
        Row rd = byId("readings", q.get("id"));
        if (rd == null) return bad(q.get("id"));
        List<Row> rows = new ArrayList<>();
        for (Row c : s.table("contacts")) {
            int score = 0;
            for (Row t : rd.kids) if (t.tag.equals("task")) score += Math.min(done(c.get("id"), rd, t.get("type")), num(t, "totaltimes")) * num(t, "score");
            if (score > 0) rows.add(new Row("item").set("id", c.get("id")).set("username", c.get("name")).set("org", c.get("dep")).set("headurl", "files/head.png").set("score", score));
        }
        rows.sort(Comparator.comparingInt(x -> -num(x, "score")));
        return Server.page(q, rows);
    }

    // ================================================================ helpers
    static String me(Req q) { return q.user.get("username"); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static String next(String prefix) { return prefix + (++seq); }

    static int num(Row r, String k) {
        try { return Integer.parseInt(r.get(k)); } catch (NumberFormatException e) { return 0; }
    }

    static int sum(String user, String table, String k) {
        int n = 0;
        for (Row r : s.table(table)) if (r.get("user").equals(user)) n += num(r, k);
        return n;
    }

    static Row byId(String table, String id) { return id.isEmpty() ? null : s.find(table, "id", id); }

    static Row find(List<Row> rows, String id) { return find(rows, "id", id); }

    /** the first row with attribute k equal to v (v null: the first row tagged k) */
    static Row find(List<Row> rows, String k, String v) {
        for (Row r : rows) if (v == null ? r.tag.equals(k) : r.get(k).equals(v)) return r;
        return null;
    }

    static Reply bad(String id) { return Reply.error(id.isEmpty() ? -8 : -44); }

    static List<Row> filter(List<Row> rows, Predicate<Row> p) {
        List<Row> r = new ArrayList<>();
        for (Row x : rows) if (p.test(x)) r.add(x);
        return r;
    }

    static List<Row> map(List<Row> rows, Function<Row, Row> f) {
        List<Row> r = new ArrayList<>();
        for (Row x : rows) r.add(f.apply(x));
        return r;
    }

    /** a row's attributes without its own lists, as a list item */
    static Row view(Row x) {
        Row r = new Row("item");
        r.a.putAll(x.a);
        return r;
    }

    /** a reply whose root carries the row's attributes */
    static Reply attrs(Row x) {
        Reply r = new Reply();
        r.root.a.putAll(x.a);
        r.root.set("errno", 0);
        return r;
    }

    /** a reply whose root carries the row's attributes and its lists */
    static Reply whole(Row x) {
        Reply r = attrs(x);
        r.root.kids.addAll(x.kids);
        return r;
    }

    // marks of the user (a like, a follow, a poll vote) by item id
    static Row row(String table, Req q, String id) {
        for (Row r : s.table(table)) if (r.get("id").equals(id) && r.get("user").equals(me(q))) return r;
        return null;
    }

    static boolean has(String table, Req q, String id) { return row(table, q, id) != null; }

    static Row mark(String table, Req q, String id) {
        Row r = new Row("mark").set("user", me(q)).set("id", id).set("date", now());
        s.table(table).add(r);
        return r;
    }

    static boolean toggle(String table, Req q, String id) {
        Row r = row(table, q, id);
        if (r != null) s.table(table).remove(r);
        else mark(table, q, id);
        return r == null;
    }

    static int count(String table, String id) { return filter(s.table(table), r -> r.get("id").equals(id)).size(); }

    /** "files/a|files/b" as URLs of this server */
    static String urls(String pics) {
        StringBuilder b = new StringBuilder();
        for (String p : pics.split("\\|")) {
            if (p.isEmpty()) continue;
            b.append(b.length() > 0 ? "|" : "").append(p.startsWith("files/") ? "http://127.0.0.1:" + s.port() + "/mlplayer/" + p : p);
        }
        return b.toString();
    }

    /** the uploaded pictures (pic0, pic1, ...), kept by the server, as "files/uploads/x|files/uploads/y" */
    static String pics(Req q) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; q.files.containsKey("pic" + i); i++) {
            String name = "uploads/social-" + next("p") + ".png";
            s.uploads.put(name, q.files.get("pic" + i));
            b.append(b.length() > 0 ? "|" : "").append("files/").append(name);
        }
        return b.toString();
    }
}
