package mlserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import mlserver.Server.Reply;
import mlserver.Server.Req;
import mlserver.Server.Row;

/** Operations of the server replacement: tabs, adverts, home page, courses, courseware, comments, favourites, search, downloads, news, notices, push messages, live, special topics, version check. */
final class Courses {
    private static Server s;

    static void register(Server server) {
        s = server;
        for (Row c : s.table("courses")) {
            c.set("flag", "course").set("model", 0).set("desc", c.get("brief")).set("credit", "1.0").set("commonstar", "4.5")
                    .set("descriptionurl", "files/course.html");
            for (Row w : c.kids) {
                w.set("flag", "course").set("model", 1).set("setid", c.get("id")).set("downloadurl", w.get("url"))
                        .set("teacher", c.get("author")).set("learnhours", "0.5").set("pubdate", c.get("pubdate")).set("image", c.get("image"))
                        .set("enablecomment", 1).set("enabledownload", 1).set("enablerating", 1).set("candrag", 1);
            }
        }
        for (Row l : s.table("lives")) l.set("flag", "live");
        for (Row n : s.table("news")) n.set("flag", "news").set("type", "text/html").set("model", 1).set("enablecomment", 1);
        s.ops.put("GetCategoryList", q -> {
            Reply r = new Reply();
            for (Row c : s.table("categories")) r.add(c.get("type").equals("course_category") ? courseCategory(q, c) : c.copy("item"));
            return r;
        });
        s.ops.put("GetCourseCategory", q -> {
            Row c = s.find("categories", "type", "course_category");
            Reply r = new Reply();
            r.root.kids.addAll(courseCategory(q, c).kids);
            return r;
        });
        s.ops.put("GetAdvertList", q -> Server.page(q, s.table("adverts")));
        s.ops.put("GetHomePage", Courses::homePage);
        s.ops.put("RequestOrderBy", q -> browse(q, q.get("strAction"), q.get("strOrderBy"), q.get("strFilter"), ""));
        s.ops.put("RequestOrderByFilter", q -> browse(q, q.get("strAction"), q.get("strOrderBy"), q.get("strOrderType"), q.get("strFilter")));
        s.ops.put("BrowseCategory", q -> browse(q, q.get("type"), q.get("id"), "new", ""));
        s.ops.put("RequestPisitionCourse", q -> list(q, courses(c -> c.get("post").contains(q.user.get("department")))));
        s.ops.put("RequestTrain", q -> {
            String id = q.get("strCourseID");
            return list(q, courses(c -> !id.isEmpty() && (',' + c.get("trainid") + ',').contains(',' + id + ',')));
        });
        s.ops.put("RequestNews", q -> Server.page(q, filter(s.table("news"), n -> n.get("owner").equals(q.get("strNewsId")))));
        s.ops.put("RequestNewsById", q -> single(s.find("news", "id", q.get("strNewsInfoId"))));
        s.ops.put("RequestCoursewareById", q -> {
            Row w = ware(q.get("strCoursewareID"));
            return w == null ? Reply.error(q.get("strCoursewareID").isEmpty() ? -8 : -44) : new Reply().add(wareView(q, w));
        });
        s.ops.put("RequestCourseAndClass", q -> courseInfo(q, q.get("courseId")));
        s.ops.put("RequestChallengeCourse", q -> courseInfo(q, q.get("strLecturerId")));
        s.ops.put("RequestCoursewareByLecturerID", q -> lecturerWares(q, q.get("strLecturerId"), ""));
        s.ops.put("RequestCoursewareByLecturerIDAndKey", q -> lecturerWares(q, q.get("strLecturerId"), q.get("strkey")));
        s.ops.put("Like", Courses::like);
        s.ops.put("CommitStar", Courses::commitStar);
        s.ops.put("GetCommentList", q -> Server.page(q, comments(q)));
        s.ops.put("AddComment", Courses::addComment);
        s.ops.put("LikeComment", Courses::likeComment);
        s.ops.put("GetCommentReplyList", q -> {
            Row c = s.find("comments", "id", q.get("replyId"));
            return c == null ? Reply.error(-44) : Server.page(q, c.kids);
        });
        s.ops.put("AddReply", Courses::addReply);
        s.ops.put("GetFavorites", Courses::favorites);
        s.ops.put("ToggleFavorite", Courses::toggleFavorite);
        s.ops.put("SearchContent", Courses::search);
        s.ops.put("SearchTrainQa", q -> Server.page(q, filter(s.table("qas"), x -> x.get("trainid").equals(q.get("trainId")) && x.get("question").contains(q.get("key")))));
        s.ops.put("ReportProgress", Courses::report);
        s.ops.put("GetNoticeList", q -> Server.page(q, filter(s.table("notices"), n -> n.get("isalways").equals("1") || !mine(q, "noticereads", n.get("id")))));
        s.ops.put("ReadNotice", q -> {
            if (s.find("notices", "id", q.get("paramString")) == null) return Reply.error(-44);
            if (!mine(q, "noticereads", q.get("paramString"))) s.table("noticereads").add(mark(q, q.get("paramString")));
            return new Reply();
        });
        s.ops.put("GetPushMsgList", q -> Server.page(q, filter(s.table("pushmsgs"), m -> m.get("user").isEmpty() || m.get("user").equals(q.user.get("username")))));
        s.ops.put("GetNewContent", Courses::newContent);
        s.ops.put("GetLiveList", q -> Server.page(q, copies(s.table("lives"), false)));
        s.ops.put("GetLiveInfo", q -> single(s.find("lives", "id", q.get("liveRoomName"))));
        s.ops.put("GetLivePlaybackList", q -> {
            Row l = s.find("lives", "id", q.get("liveRoomName"));
            if (l == null) return Reply.error(q.get("liveRoomName").isEmpty() ? -8 : -44);
            Reply r = Server.page(q, l.kids);
            r.root.set("livetitle", l.get("title")).set("liveimage", l.get("image"));
            return r;
        });
        s.ops.put("GetSpecialTopicList", Courses::specialTopics);
        s.ops.put("RequestTaskList", q -> {
            Row t = s.find("specialtopics", "id", q.get("strSpecialTopicID"));
            if (t == null) return Reply.error(q.get("strSpecialTopicID").isEmpty() ? -8 : -44);
            Reply r = Server.page(q, t.kids);
            r.root.set("title", t.get("title")).set("desc", t.get("desc")).set("headimage", t.get("image"));
            return r;
        });
        s.ops.put("RequestCategoryList", q -> Server.page(q, s.table("materialcategories")));
        s.ops.put("GetWetool", q -> attrs(s.find("apps", "id", "wetool")));
        s.ops.put("GetVersionMsg", q -> {
            Row v = s.find("apps", "id", "version");
            if (q.num("versioncode", -1) < 0) return Reply.error(-8);
            return q.num("versioncode", 0) < Integer.parseInt(v.get("vercodenum")) ? attrs(v) : new Reply();
        });
        s.ops.put("Shake", q -> {
            List<Row> all = courses(c -> true);
            return new Reply().add(course(q, all.get(new Random().nextInt(all.size())), false));
        });
    }

    // ------------------------------------------------------------------ helpers
    static List<Row> filter(List<Row> rows, Predicate<Row> p) {
        List<Row> r = new ArrayList<>();
        for (Row x : rows) if (p.test(x)) r.add(x);
        return r;
    }

    static List<Row> copies(List<Row> rows, boolean kids) {
        List<Row> r = new ArrayList<>();
        for (Row x : rows) {
            Row c = x.copy("item");
            if (!kids) c.kids.clear();
            r.add(c);
        }
        return r;
    }

    static Reply single(Row row) {
        return row == null ? Reply.error(-44) : new Reply().add(row.copy("item"));
    }

    static Reply attrs(Row row) {
        Reply r = new Reply();
        r.root.a.putAll(row.a);
        r.root.a.remove("id");
        r.root.set("errno", 0);
        return r;
    }

    static Reply list(Req q, List<Row> courses) {
        List<Row> r = new ArrayList<>();
        for (Row c : courses) r.add(course(q, c, false));
        return Server.page(q, r);
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static Row mark(Req q, String id) { return new Row("row").set("user", q.user.get("username")).set("id", id).set("date", now()); }

    static Row mineRow(Req q, String table, String id) {
        for (Row r : s.table(table)) if (r.get("id").equals(id) && r.get("user").equals(q.user.get("username"))) return r;
        return null;
    }

    static boolean mine(Req q, String table, String id) { return mineRow(q, table, id) != null; }

    static List<Row> courses(Predicate<Row> p) { return filter(s.table("courses"), p); }

    static Row ware(String id) {
        for (Row c : s.table("courses")) for (Row w : c.kids) if (w.get("id").equals(id)) return w;
        return null;
    }

    static int num(Row r, String k) {
        try { return Integer.parseInt(r.get(k)); } catch (NumberFormatException e) { return 0; }
    }

    static boolean learned(Req q, Row ware) {
        Row p = mineRow(q, "reports", ware.get("id"));
        return p != null && num(p, "progress") >= 100;
    }

    // a course as the user sees it: favourite, like, stars, comments and study progress are the user's own
    static Row course(Req q, Row c, boolean wares) {
        Row r = c.copy("item");
        r.kids.clear();
        String id = c.get("id");
        Row fav = mineRow(q, "favorites", id), star = mineRow(q, "stars", id);
        int done = 0;
        for (Row w : c.kids) {
            if (learned(q, w)) done++;
            if (wares) r.kids.add(wareView(q, w));
        }
        List<Row> stars = filter(s.table("stars"), x -> x.get("id").equals(id));
        double sum = 0;
        for (Row x : stars) sum += num(x, "star");
        r.set("isfav", fav != null ? 1 : 0).set("favoritedate", fav != null ? fav.get("date") : "")
                .set("israted", mine(q, "ratings", id) ? 1 : 0).set("mystar", star != null ? star.get("star") : "0")
                .set("starcount", stars.size()).set("commonstar", stars.isEmpty() ? c.get("commonstar") : String.format("%.1f", sum / stars.size()))
                .set("commentcount", filter(s.table("comments"), x -> x.get("target").equals(id)).size())
                .set("coursewarecount", c.kids.size()).set("studyprogress", c.kids.isEmpty() ? 0 : done * 100 / c.kids.size())
                .set("thumbs", c.get("image")).set("largeimage", c.get("image"))
                .set("enablecomment", 1).set("enabledownload", 1).set("enablerating", 1);
        return r;
    }

    static Row wareView(Req q, Row w) {
        Row r = w.copy("item");
        Row p = mineRow(q, "reports", w.get("id"));
        r.set("islearned", learned(q, w) ? 1 : 0).set("historyrecord", p != null ? num(p, "position") : 0)
                .set("learnedtime", p != null ? p.get("time") : "0").set("israted", mine(q, "ratings", w.get("id")) ? 1 : 0)
                .set("learnedcount", filter(s.table("reports"), x -> x.get("id").equals(w.get("id"))).size())
                .set("commentcount", filter(s.table("comments"), x -> x.get("cwid").equals(w.get("id"))).size());
        Row star = mineRow(q, "stars", w.get("id"));
        r.set("mystar", star != null ? star.get("star") : "0");
        return r;
    }

    static Row courseCategory(Req q, Row cat) {
        Row r = cat.copy("item");
        for (Row first : r.kids) {
            List<Row> in = courses(c -> c.get("category").startsWith(first.get("id")));
            in.sort(Comparator.comparingInt((Row c) -> -num(c, "vc")));
            for (int i = 0; i < Math.min(2, in.size()); i++) first.kids.add(course(q, in.get(i), false).copy("course"));
        }
        return r;
    }

    static Reply homePage(Req q) {
        Reply r = new Reply();
        for (Row b : s.table("homepage")) r.add(b.copy("item"));
        Row courses = new Row("item").set("flag", "list").set("id", "courselist").set("title", "推荐课程");
        for (Row c : courses(c -> c.get("recommend").equals("1"))) courses.kids.add(course(q, c, false));
        Row news = new Row("item").set("flag", "list").set("id", "newslist").set("title", "企业资讯");
        List<Row> all = new ArrayList<>(s.table("news"));
        all.sort(Comparator.comparing((Row n) -> n.get("pubdate")).reversed());
        for (int i = 0; i < Math.min(5, all.size()); i++) news.kids.add(all.get(i).copy("item"));
        return r.add(courses).add(news);
    }

    // courses or news of a category (or a special list: all, mycourse, recommended, nofinish, finished), in the given order
    static Reply browse(Req q, String type, String id, String order, String filter) {
        if (type.isEmpty()) return Reply.error(-8);
        List<Row> rows;
        if (type.contains("news")) {
            rows = filter(s.table("news"), n -> id.isEmpty() || id.equals("all") || n.get("category").equals(id));
        } else {
            Predicate<Row> mycourse = c -> c.get("assign").contains(q.user.get("username")) || !filter(c.kids, w -> mine(q, "reports", w.get("id"))).isEmpty();
            Predicate<Row> p;
            switch (id) {
                case "": case "all": p = c -> true; break;
                case "mycourse": p = mycourse; break;
                case "recommended": p = c -> c.get("recommend").equals("1"); break;
                case "nofinish": case "finished":
                    p = mycourse.and(c -> id.equals("finished") == (filter(c.kids, w -> !learned(q, w)).isEmpty()));
                    break;
                default: p = c -> c.get("category").equals(id) || c.get("category").startsWith(id + "-");
            }
            if (filter.equals("necessary") || filter.equals("optional")) p = p.and(c -> c.get("necessary").equals("1") == filter.equals("necessary"));
            rows = new ArrayList<>();
            for (Row c : courses(p)) rows.add(course(q, c, false));
        }
        String key = order.equals("like") ? "pv" : order.equals("view") ? "vc" : "";
        rows.sort(key.isEmpty() ? Comparator.comparing((Row r) -> r.get("pubdate")).reversed() : Comparator.comparingInt((Row r) -> -num(r, key)));
        return Server.page(q, rows);
    }

    static Reply courseInfo(Req q, String id) {
        if (id.isEmpty()) return Reply.error(-8);
        Row c = s.find("courses", "id", id);
        if (c == null) return Reply.error(-44);
        Row v = course(q, c, true);
        c.set("vc", num(c, "vc") + 1);
        Reply r = new Reply();
        r.root.a.putAll(v.a);
        r.root.set("errno", 0).set("total", v.kids.size());
        r.root.kids.addAll(v.kids);
        return r;
    }

    static Reply lecturerWares(Req q, String lecturer, String key) {
        if (lecturer.isEmpty()) return Reply.error(-8);
        List<Row> r = new ArrayList<>();
        for (Row c : s.table("courses")) {
            for (Row w : c.kids) if (w.get("teacherid").equals(lecturer) && w.get("title").contains(key)) r.add(wareView(q, w));
        }
        Reply reply = Server.page(q, r);
        Row l = s.find("lecturers", "id", lecturer);
        if (l != null) l.a.forEach(reply.root.a::putIfAbsent);
        if (l != null) reply.root.set("isoneself", l.get("user").equals(q.user.get("username")) ? 1 : 0);
        return reply;
    }

    static Row target(String id) {
        Row r = s.find("courses", "id", id);
        if (r == null) r = ware(id);
        return r != null ? r : s.find("news", "id", id);
    }

    // a like of a course, courseware or news item counts once per user
    static Reply like(Req q) {
        Row t = target(q.get("id"));
        if (t == null) return Reply.error(q.get("id").isEmpty() ? -8 : -44);
        if (mine(q, "ratings", q.get("id"))) return Reply.error(-14);
        s.table("ratings").add(mark(q, q.get("id")));
        t.set("pv", num(t, "pv") + 1);
        Reply r = new Reply();
        r.root.set("pv", t.get("pv")).set("israted", 1);
        return r;
    }

    static Reply commitStar(Req q) {
        String id = q.get("id");
        int star = q.num("star", 0);
        if (target(id) == null || star < 1 || star > 5) return Reply.error(-8);
        Row mine = mineRow(q, "stars", id);
        if (mine == null) s.table("stars").add(mine = mark(q, id));
        mine.set("star", star);
        List<Row> stars = filter(s.table("stars"), x -> x.get("id").equals(id));
        double sum = 0;
        for (Row x : stars) sum += num(x, "star");
        Reply r = new Reply();
        r.root.set("mystar", star).set("starcount", stars.size()).set("commonstar", String.format("%.1f", sum / stars.size()));
        return r;
    }

    static List<Row> comments(Req q) {
        String id = q.get("id"), cw = q.get("cwid");
        List<Row> r = new ArrayList<>();
        for (Row c : s.table("comments")) {
            if (!c.get("target").equals(id) || (!cw.isEmpty() && !c.get("cwid").equals(cw))) continue;
            Row v = c.copy("item");
            v.a.remove("likers");
            v.set("pv", liked(c).size()).set("reply", c.kids.size()).set("isliked", liked(c).contains(q.user.get("username")) ? 1 : 0);
            v.kids.clear();
            for (int i = 0; i < Math.min(3, c.kids.size()); i++) v.kids.add(c.kids.get(i).copy("item"));
            r.add(0, v);
        }
        return r;
    }

    static List<String> liked(Row c) {
        List<String> r = new ArrayList<>();
        for (String u : c.get("likers").split(",")) if (!u.isEmpty()) r.add(u);
        return r;
    }

    static Reply addComment(Req q) {
        String text = q.get("comment").trim(), id = q.get("id");
        if (text.isEmpty() || id.isEmpty() || q.get("flag").isEmpty()) return Reply.error(-8);
        if (target(id) == null && !q.get("flag").equals("train") && !q.get("flag").equals("project")) return Reply.error(-44);
        List<Row> all = s.table("comments");
        boolean anon = q.get("anonymous").equals("1");
        all.add(new Row("comment").set("id", "m" + (all.size() + 1)).set("flag", q.get("flag")).set("target", id).set("cwid", q.get("cwid"))
                .set("username", anon ? "" : q.user.get("username")).set("fullname", anon ? "匿名" : q.user.get("fullname"))
                .set("department", q.user.get("department")).set("comment", text).set("datetime", now()).set("image", "files/head.png"));
        Reply r = new Reply();
        String cw = q.get("cwid");
        r.root.set("commentcount", filter(all, x -> cw.isEmpty() ? x.get("target").equals(id) : x.get("cwid").equals(cw)).size());
        return r;
    }

    static Reply likeComment(Req q) {
        Row c = s.find("comments", "id", q.get("commentId"));
        if (c == null) return Reply.error(q.get("commentId").isEmpty() ? -8 : -44);
        List<String> l = liked(c);
        if (l.contains(q.user.get("username"))) return Reply.error(-14);
        l.add(q.user.get("username"));
        c.set("likers", String.join(",", l));
        Reply r = new Reply();
        r.root.set("pv", l.size()).set("isliked", 1);
        return r;
    }

    static Reply addReply(Req q) {
        Row c = s.find("comments", "id", q.get("replyId"));
        String text = q.get("content").trim();
        if (c == null || text.isEmpty()) return Reply.error(-8);
        c.kids.add(new Row("item").set("id", c.get("id") + "-" + (c.kids.size() + 1)).set("fullname", q.user.get("fullname"))
                .set("comment", text).set("datetime", now()).set("headimage", "files/head.png"));
        Reply r = new Reply();
        r.root.set("total", c.kids.size());
        return r;
    }

    static Reply favorites(Req q) {
        List<Row> r = new ArrayList<>();
        for (Row f : s.table("favorites")) {
            if (!f.get("user").equals(q.user.get("username"))) continue;
            Row c = s.find("courses", "id", f.get("id"));
            if (c != null) r.add(0, course(q, c, false));
        }
        return Server.page(q, r);
    }

    // adds the course to the user's favourites, or removes it when isFav says it is one; answers the new list
    static Reply toggleFavorite(Req q) {
        String id = q.get("id");
        if (s.find("courses", "id", id) == null) return Reply.error(id.isEmpty() ? -8 : -44);
        Row f = mineRow(q, "favorites", id);
        boolean remove = q.get("isFav").equals("1");
        if (remove && f != null) s.table("favorites").remove(f);
        else if (!remove && f == null) s.table("favorites").add(mark(q, id));
        Reply r = favorites(q);
        r.root.set("id", id).set("isfav", remove ? 0 : 1);
        return r;
    }

    static Reply search(Req q) {
        String type = q.get("type"), key = q.get("key").toLowerCase();
        if (key.isEmpty()) return Reply.error(-8);
        Predicate<Row> hit = r -> (r.get("title") + r.get("desc") + r.get("brief")).toLowerCase().contains(key);
        List<Row> rows = new ArrayList<>();
        switch (type) {
            case "course":
                for (Row c : courses(hit)) rows.add(course(q, c, false));
                String k = q.get("courseFlag").equals("like") ? "pv" : q.get("courseFlag").equals("view") ? "vc" : "";
                if (!k.isEmpty()) rows.sort(Comparator.comparingInt((Row r) -> -num(r, k)));
                break;
            case "courseware":
                for (Row c : s.table("courses")) for (Row w : filter(c.kids, hit)) rows.add(wareView(q, w));
                break;
            case "news": rows = copies(filter(s.table("news"), hit), false); break;
            case "live": rows = copies(filter(s.table("lives"), hit), false); break;
            default:
                rows = copies(filter(s.table(type + "s"), hit), false);
                for (Row r : rows) r.a.putIfAbsent("flag", type);
        }
        return Server.page(q, rows);
    }

    // learning progress of a courseware: time adds up, progress keeps the highest, and the resume position (seconds)
    // is where the latest progress falls in the media's length
    static Reply report(Req q) {
        Row w = ware(q.get("id"));
        if (w == null) return Reply.error(q.get("id").isEmpty() ? -8 : -44);
        Row p = mineRow(q, "reports", w.get("id"));
        if (p == null) s.table("reports").add(p = mark(q, w.get("id")).set("courseid", w.get("setid")));
        p.set("time", num(p, "time") + q.num("time", 0)).set("progress", Math.max(num(p, "progress"), q.num("progress", 0)))
                .set("position", q.num("progress", 0) * seconds(w.get("url")) / 100).set("date", now());
        Reply r = new Reply();
        r.root.set("progress", p.get("progress")).set("time", p.get("time"));
        return r;
    }

    // a media file's length in seconds as its header declares it, read as the player reads it: an MP3's first frame
    // bitrate (Layer III kbit/s, MPEG-1 or 2/2.5) over the file's size, an MP4's mvhd duration over its timescale; 0 for other files
    static long seconds(String file) {
        Path f = s.dataDir.resolve(file);
        try (DataInputStream in = new DataInputStream(Files.newInputStream(f))) {
            int head = in.readInt();
            if (head >>> 21 == 0x7ff) {
                int[] kbps = (head >>> 19 & 3) == 3 ? new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                        : new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
                return Files.size(f) * 8 / kbps[head >>> 12 & 15] / 1000;
            }
            for (int size = head; ; size = in.readInt()) {
                String box = new String(in.readNBytes(4), StandardCharsets.US_ASCII);
                if (box.equals("mvhd")) {
                    boolean v1 = in.readInt() >>> 24 == 1;
                    in.skipBytes(v1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    return (v1 ? in.readLong() : in.readInt() & 0xffffffffL) / timescale;
                }
                if (!box.equals("moov")) in.skipBytes(size - 8);
            }
        } catch (IOException e) {
            return 0;
        }
    }

    static Reply newContent(Req q) {
        String type = q.get("type"), id = q.get("id");
        if (type.isEmpty() || id.isEmpty()) return Reply.error(-8);
        Row found = null;
        if (type.contains("course")) {
            Row c = s.find("courses", "id", id);
            found = c != null ? course(q, c, false) : ware(id) != null ? wareView(q, ware(id)) : null;
        } else if (type.contains("news")) {
            found = s.find("news", "id", id);
        } else {
            for (List<Row> t : s.tables.values()) for (Row r : t) if (found == null && r.get("id").equals(id)) found = r;
        }
        if (found == null) return Reply.error(-44);
        String tag = type.contains("course") || type.contains("news") ? "browser" : type.contains("qa") ? "question"
                : type.contains("mytrain") ? "mytrain" : type.contains("signin") ? "signin" : type;
        return new Reply().add(found.copy(tag));
    }

    static Reply specialTopics(Req q) {
        String state = q.get("strCateNameList"), cate = q.get("strCateTypeList"), tag = q.get("strTagTypeList");
        List<Row> rows = new ArrayList<>();
        for (Row t : s.table("specialtopics")) {
            boolean attended = t.get("attend").contains(q.user.get("username"));
            if ((state.equals("attend") != attended) || (!cate.isEmpty() && !t.get("category").equals(cate)) || (!tag.isEmpty() && !t.get("tag").equals(tag))) continue;
            Row v = t.copy("item");
            v.kids.clear();
            v.set("flag", "specialtopic");
            rows.add(v);
        }
        Reply r = Server.page(q, rows);
        r.root.set("catenamelist", "通用素质,专业能力,领导力").set("catetypelist", "general,profession,leader")
                .set("taglnamelist", "新员工,骨干,管理者").set("tagtypelist", "newcomer,backbone,manager");
        return r;
    }
}
