package mlserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mlserver.Server.Row;

/**
 * Operations of the server replacement: exams, exercises, surveys, evaluations, challenges.
 * Questions live in questionbank (one set a row; exams, exercises and surveys name theirs in
 * `questions`); an option is right when it has right="1", its id is its letter (A, B, ...).
 * Answers are committed as answers=qid:value;qid:value... where value is the letters of the chosen
 * options (AC), the URL-encoded text of a text answer, or the scores of a score question's options in
 * order, comma-separated.
 */
final class Exams {
    private static Server s;

    static void register(Server server) {
        s = server;
        s.ops.put("exam.list", Exams::examList);
        s.ops.put("exam.get", q -> single(q, "exams", Exams::examGate, Exams::examItem));
        s.ops.put("exam.start", Exams::examStart);
        s.ops.put("exam.view", Exams::examView);
        s.ops.put("exam.commit", q -> {
            Row e = s.find("exams", "id", q.get("id"));
            if (e == null) return Server.Reply.error(-44);
            int rc = commitExam(q, e);
            if (rc < 0) return Server.Reply.error(rc);
            Server.Reply r = new Server.Reply();
            r.root.set("score", rc);
            return r;
        });
        s.ops.put("exam.rank", Exams::examRank);
        s.ops.put("exercise.list", q -> Server.page(q, filter(q, s.table("exercises"), r ->
                r.get("title").toLowerCase().contains(q.get("key").toLowerCase()) && r.get("trainid").equals(q.get("trainid")), Exams::exerciseItem)));
        s.ops.put("exercise.get", q -> single(q, "exercises", (x, r) -> 0, Exams::exerciseItem));
        s.ops.put("exercise.questions", q -> {
            Row x = s.find("exercises", "id", q.get("id"));
            if (x == null) return Server.Reply.error(-44);
            Server.Reply r = new Server.Reply();
            for (Row qu : questions(x)) r.add(question(qu, "question", true));
            return r;
        });
        s.ops.put("survey.list", Exams::surveyList);
        s.ops.put("survey.get", q -> single(q, "surveys", (x, r) -> 0, Exams::surveyItem));
        s.ops.put("survey.questions", Exams::surveyQuestions);
        s.ops.put("survey.commit", q -> {
            int rc = commitSurvey(q, s.find("surveys", "id", q.get("id")));
            return rc < 0 ? Server.Reply.error(rc) : new Server.Reply();
        });
        s.ops.put("challenge.list", q -> Server.page(q, filter(q, s.table("challenges"), r -> true, Exams::challengeItem)));
        s.ops.put("challenge.get", q -> single(q, "challenges", Exams::timeGate, Exams::challengeItem));
        s.ops.put("challenge.levels", q -> {
            Row ch = s.find("challenges", "id", q.get("id"));
            if (ch == null) return Server.Reply.error(-44);
            Server.Reply r = Server.page(q, ch.kids);
            r.root.set("finishedlevelcount", finished(q, ch));
            return r;
        });
        s.ops.put("challenge.result", q -> level(q, (ch, lv) -> 0));
        s.ops.put("challenge.course", q -> level(q, (ch, lv) -> lv.get("type").equals("1") ? pass(q, ch, lv, num(lv, "mark"), true) : -8));
        s.ops.put("challenge.commitexam", q -> level(q, (ch, lv) -> {
            Row e = s.find("exams", "id", lv.get("activityid"));
            int score = e == null || !lv.get("type").equals("0") ? -8 : commitExam(q, e);
            return score < 0 ? score : pass(q, ch, lv, score, score >= num(e, "passmark"));
        }));
        s.ops.put("challenge.commitsurvey", q -> level(q, (ch, lv) -> {
            int rc = lv.get("type").equals("2") ? commitSurvey(q, s.find("surveys", "id", lv.get("activityid"))) : -8;
            return rc < 0 ? rc : pass(q, ch, lv, num(lv, "mark"), true);
        }));
        s.ops.put("challenge.rank", Exams::challengeRank);
    }

    private interface Gate { int check(Server.Req q, Row r); }

    private interface Item { Row of(Server.Req q, Row r); }

    private interface Cond { boolean test(Row r); }

    private interface LevelOp { int run(Row ch, Row lv); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    private static int num(Row r, String k) {
        try { return (int) Float.parseFloat(r.get(k)); } catch (NumberFormatException e) { return 0; }
    }

    private static List<Row> filter(Server.Req q, List<Row> rows, Cond c, Item item) {
        List<Row> out = new ArrayList<>();
        for (Row r : rows) if (c.test(r)) out.add(item.of(q, r));
        return out;
    }

    /** One row of a table by the request's id, as a one-item list; gate answers an error code or 0. */
    private static Server.Reply single(Server.Req q, String table, Gate gate, Item item) {
        Row r = s.find(table, "id", q.get("id"));
        if (r == null) return Server.Reply.error(-44);
        int rc = gate.check(q, r);
        return rc < 0 ? Server.Reply.error(rc) : Server.page(q, List.of(item.of(q, r)));
    }

    private static int timeGate(Server.Req q, Row r) {
        String now = now();
        return now.compareTo(r.get("start")) < 0 ? -30 : now.compareTo(r.get("end")) > 0 ? -31 : 0;
    }

    private static Row rec(Server.Req q, String table, String key, String id) {
        for (Row r : s.table(table)) if (r.get("user").equals(q.user.get("username")) && r.get(key).equals(id)) return r;
        return null;
    }

    private static Row newRec(Server.Req q, String table, String key, String id) {
        Row r = new Row(table).set("user", q.user.get("username")).set("name", q.user.get("fullname"))
                .set("department", q.user.get("department")).set(key, id);
        s.table(table).add(r);
        return r;
    }

    // ------------------------------------------------------------ questions
    private static List<Row> questions(Row owner) {
        Row set = s.find("questionbank", "id", owner.get("questions"));
        return set == null ? List.of() : set.kids;
    }

    private static String right(Row qu) {
        if (num(qu, "type") >= 4) return qu.get("rightanswer");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < qu.kids.size(); i++) if (qu.kids.get(i).get("right").equals("1")) b.append((char) ('A' + i));
        return b.toString();
    }

    private static boolean correct(Row qu, String v) {
        if (num(qu, "type") >= 4) return !v.trim().isEmpty() && v.trim().equals(right(qu).trim());
        char[] c = v.toCharArray();
        java.util.Arrays.sort(c);
        return new String(c).equals(right(qu));
    }

    private static Map<String, String> answers(Server.Req q) {
        Map<String, String> m = new HashMap<>();
        for (String part : q.get("answers").split(";")) {
            int i = part.indexOf(':');
            if (i > 0) m.put(part.substring(0, i), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A question as sent to the app: options get their letter as id; right answers only when asked. */
    private static Row question(Row qu, String tag, boolean withRight) {
        Row c = qu.copy(tag);
        for (int i = 0; i < c.kids.size(); i++) {
            Row o = c.kids.get(i).set("id", String.valueOf((char) ('A' + i)));
            if (!withRight) o.a.remove("right");
        }
        if (withRight) c.set("rightanswer", right(qu));
        else { c.a.remove("rightanswer"); c.a.remove("description"); }
        return c;
    }

    // ------------------------------------------------------------ exams
    private static int score(Row e, Map<String, String> ans) {
        int score = 0;
        for (Row qu : questions(e)) if (correct(qu, ans.getOrDefault(qu.get("id"), ""))) score += num(qu, "value");
        return score;
    }

    private static Row examItem(Server.Req q, Row e) {
        Row r = e.copy("item");
        r.kids.clear();
        int full = 0, done = 0;
        for (Row qu : questions(e)) full += num(qu, "value");
        for (Row x : s.table("examrecords")) if (x.get("examid").equals(e.get("id"))) done++;
        Row rec = rec(q, "examrecords", "examid", e.get("id"));
        int count = rec == null ? 0 : num(rec, "count");
        boolean passed = rec != null && num(rec, "score") >= num(e, "passmark");
        boolean over = now().compareTo(e.get("end")) > 0;
        return r.set("questioncount", questions(e).size()).set("fullmark", full).set("expiredate", e.get("end"))
                .set("times", e.get("start")).set("currnumber", count).set("iscompleted", rec == null ? 0 : 1)
                .set("testscores", rec == null ? "0" : rec.get("score")).set("completetime", rec == null ? "" : rec.get("completetime"))
                .set("enableexam", passed || over || count >= num(e, "totalnumber") ? 1 : 0).set("usercompletecount", done)
                .set("remaintime", num(e, "duration") * 60).set("currindex", 0).set("flag", "exam");
    }

    private static Server.Reply examList(Server.Req q) {
        String kind = q.get("kind"), now = now();
        List<Row> out = new ArrayList<>();
        for (Row e : s.table("exams")) {
            if (e.get("hidden").equals("1") || !e.get("trainid").equals(q.get("trainid"))) continue;
            boolean done = rec(q, "examrecords", "examid", e.get("id")) != null, over = now.compareTo(e.get("end")) > 0;
            if (kind.equals("done") ? done : kind.equals("open") ? !done && !over : kind.equals("outdated") ? !done && over : done || !over) {
                out.add(examItem(q, e));
            }
        }
        return Server.page(q, out);
    }

    private static int examGate(Server.Req q, Row e) {
        int rc = timeGate(q, e);
        return rc == -31 && rec(q, "examrecords", "examid", e.get("id")) != null ? 0 : rc;
    }

    private static int attemptGate(Server.Req q, Row e) {
        int rc = timeGate(q, e);
        Row rec = rec(q, "examrecords", "examid", e.get("id"));
        return rc < 0 ? rc : rec != null && num(rec, "count") >= num(e, "totalnumber") ? -34 : 0;
    }

    private static Server.Reply examStart(Server.Req q) {
        Row e = s.find("exams", "id", q.get("id"));
        if (e == null) return Server.Reply.error(-44);
        int rc = attemptGate(q, e);
        if (rc < 0) return Server.Reply.error(rc);
        Server.Reply r = new Server.Reply();
        r.root.set("id", e.get("id")).set("duration", num(e, "duration") * 60).set("isdisorder", e.get("isdisorder")).set("finished", 0);
        for (Row qu : questions(e)) r.add(question(qu, "question", false));
        return r;
    }

    /** The last attempt's answers beside the right ones. */
    private static Server.Reply examView(Server.Req q) {
        Row e = s.find("exams", "id", q.get("id"));
        if (e == null) return Server.Reply.error(-44);
        Row rec = rec(q, "examrecords", "examid", e.get("id"));
        if (rec == null || !e.get("viewanswer").equals("1")) return Server.Reply.error(-38);
        Server.Req last = new Server.Req();
        last.p.put("answers", rec.get("answers"));
        Map<String, String> ans = answers(last);
        Server.Reply r = new Server.Reply();
        for (Row qu : questions(e)) {
            String mine = ans.getOrDefault(qu.get("id"), "");
            Row c = question(qu, "question", true).set("myanswer", mine).set("swrong", correct(qu, mine) ? 0 : 1);
            for (Row o : c.kids) o.set("myanswer", num(qu, "type") < 4 && mine.contains(o.get("id")) ? 1 : 0);
            r.add(c);
        }
        return r;
    }

    /** Scores and records an attempt; answers the score or an error code. */
    private static int commitExam(Server.Req q, Row e) {
        int rc = attemptGate(q, e);
        if (rc < 0) return rc;
        int score = score(e, answers(q));
        Row rec = rec(q, "examrecords", "examid", e.get("id"));
        if (rec == null) rec = newRec(q, "examrecords", "examid", e.get("id"));
        rec.set("count", num(rec, "count") + 1).set("score", score).set("completetime", now()).set("answers", q.get("answers"));
        Projects.completed("exam", e.get("id"), q.user.get("username"));
        return score;
    }

    private static Server.Reply examRank(Server.Req q) {
        Row e = s.find("exams", "id", q.get("id"));
        if (e == null) return Server.Reply.error(-44);
        List<Row> recs = new ArrayList<>();
        for (Row x : s.table("examrecords")) if (x.get("examid").equals(e.get("id"))) recs.add(x);
        recs.sort(Comparator.comparingInt((Row x) -> -num(x, "score")).thenComparing(x -> x.get("completetime")));
        List<Row> items = new ArrayList<>();
        Row mine = null;
        for (Row x : recs) {
            Row it = new Row("item").set("id", x.get("user")).set("name", x.get("name")).set("image", "files/head.png")
                    .set("score", x.get("score")).set("rank", items.size() + 1);
            items.add(it);
            if (x.get("user").equals(q.user.get("username"))) mine = it;
        }
        Server.Reply r = Server.page(q, items);
        r.root.set("name", q.user.get("fullname")).set("image", "files/head.png")
                .set("status", mine == null ? 3 : num(mine, "score") >= num(e, "passmark") ? 1 : 2)
                .set("score", mine == null ? "" : mine.get("score")).set("rank", mine == null ? 0 : mine.get("rank"));
        return r;
    }

    private static Row exerciseItem(Server.Req q, Row x) {
        Row r = x.copy("item");
        r.kids.clear();
        return r.set("questioncount", questions(x).size()).set("completecount", 0).set("curindex", 0).set("flag", "exercise");
    }

    // ------------------------------------------------------------ surveys
    private static Row surveyItem(Server.Req q, Row v) {
        Row r = v.copy("item");
        r.kids.clear();
        Row rec = rec(q, "surveyrecords", "surveyid", v.get("id"));
        return r.set("questioncount", questions(v).size()).set("expiredate", v.get("end")).set("iscomplete", rec == null ? 0 : 1)
                .set("completetime", rec == null ? "" : rec.get("completetime")).set("completecount", num(v, "completecount"));
    }

    private static Server.Reply surveyList(Server.Req q) {
        List<Row> out = new ArrayList<>();
        int undone = 0;
        for (Row v : s.table("surveys")) {
            if (v.get("hidden").equals("1") || !v.get("trainid").equals(q.get("trainid")) || !v.get("projectid").equals(q.get("projectid"))
                    || !q.get("flag").isEmpty() && !v.get("flag").equals(q.get("flag"))) continue;
            boolean done = rec(q, "surveyrecords", "surveyid", v.get("id")) != null;
            if (!done) undone++;
            if (done == q.get("completed").equals("1")) out.add(surveyItem(q, v));
        }
        Server.Reply r = Server.page(q, out);
        r.root.set("undocount", undone);
        return r;
    }

    private static Server.Reply surveyQuestions(Server.Req q) {
        Row v = s.find("surveys", "id", q.get("id"));
        if (v == null) return Server.Reply.error(-44);
        int rc = rec(q, "surveyrecords", "surveyid", v.get("id")) != null ? -7 : timeGate(q, v);
        if (rc < 0) return Server.Reply.error(rc);
        Server.Reply r = new Server.Reply();
        r.root.set("id", v.get("id"));
        for (Row qu : questions(v)) r.add(question(qu, "item", false));
        return r;
    }

    /** Counts a submitted survey once a user. */
    private static int commitSurvey(Server.Req q, Row v) {
        if (v == null) return -44;
        int rc = rec(q, "surveyrecords", "surveyid", v.get("id")) != null ? -7 : timeGate(q, v);
        if (rc < 0) return rc;
        Map<String, String> ans = answers(q);
        for (Row qu : questions(v)) if (ans.getOrDefault(qu.get("id"), "").trim().isEmpty()) return -8;
        newRec(q, "surveyrecords", "surveyid", v.get("id")).set("completetime", now()).set("answers", q.get("answers"));
        v.set("completecount", num(v, "completecount") + 1);
        Projects.completed("survey", v.get("id"), q.user.get("username"));
        return 0;
    }

    // ------------------------------------------------------------ challenges
    private static Row levelRec(Server.Req q, Row lv) { return rec(q, "challengerecords", "levelid", lv.get("id")); }

    /** Levels passed in a row from the first: the next one is open. */
    private static int finished(Server.Req q, Row ch) {
        int n = 0;
        for (Row lv : ch.kids) {
            Row r = levelRec(q, lv);
            if (r == null || !r.get("result").equals("1")) break;
            n++;
        }
        return n;
    }

    /** Participants and those who passed every level. */
    private static Row challengeItem(Server.Req q, Row ch) {
        Row r = ch.copy("item");
        r.kids.clear();
        List<Row> all = participants(ch);
        int done = 0;
        for (Row x : all) if (num(x, "finishedlevelcount") == ch.kids.size()) done++;
        return r.set("totlecount", all.size()).set("finishedcount", done).set("flag", "challenge");
    }

    /** Runs op on the request's level (levelid) unless it is still locked; answers the level's result. */
    private static Server.Reply level(Server.Req q, LevelOp op) {
        for (Row ch : s.table("challenges")) {
            for (int i = 0; i < ch.kids.size(); i++) {
                Row lv = ch.kids.get(i);
                if (!lv.get("id").equals(q.get("levelid"))) continue;
                int rc = i > finished(q, ch) ? -8 : op.run(ch, lv);
                if (rc < 0) return Server.Reply.error(rc);
                Row rec = levelRec(q, lv), e = s.find("exams", "id", lv.get("activityid"));
                boolean exam = lv.get("type").equals("0") && e != null;
                int full = 0;
                if (exam) for (Row qu : questions(e)) full += num(qu, "value");
                Server.Reply r = new Server.Reply();
                r.root.set("result", rec == null ? 0 : rec.get("result")).set("mark", rec == null ? 0 : rec.get("mark"))
                        .set("answermark", rec == null ? 0 : rec.get("mark")).set("passmark", exam ? num(e, "passmark") : num(lv, "mark"))
                        .set("totlemark", exam ? full : num(lv, "mark")).set("isend", i == ch.kids.size() - 1 ? 1 : 0);
                return r;
            }
        }
        return Server.Reply.error(-44);
    }

    private static int pass(Server.Req q, Row ch, Row lv, int mark, boolean passed) {
        Row r = levelRec(q, lv);
        if (r == null) r = newRec(q, "challengerecords", "levelid", lv.get("id")).set("challengeid", ch.get("id"));
        if (!r.get("result").equals("1")) r.set("result", passed ? 1 : 0).set("mark", mark);
        return 0;
    }

    private static Server.Reply challengeRank(Server.Req q) {
        Row ch = s.find("challenges", "id", q.get("id"));
        if (ch == null) return Server.Reply.error(-44);
        List<Row> rows = participants(ch);
        int my = 0;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("rank", i + 1);
            if (rows.get(i).get("id").equals(q.user.get("username"))) my = i + 1;
        }
        Server.Reply r = Server.page(q, rows);
        r.root.set("myrank", my).set("image", ch.get("image"));
        return r;
    }

    /** Everyone who passed a level of the challenge, best first. */
    private static List<Row> participants(Row ch) {
        List<Row> rows = new ArrayList<>();
        for (Row x : s.table("challengescores")) if (x.get("challengeid").equals(ch.get("id"))) rows.add(x.copy("item").set("image", "files/head.png"));
        for (Row u : s.table("users")) {
            Server.Req as = new Server.Req();
            as.user = u;
            int n = finished(as, ch), mark = 0;
            for (Row lv : ch.kids) { Row r = levelRec(as, lv); if (r != null && r.get("result").equals("1")) mark += num(r, "mark"); }
            if (n > 0) rows.add(new Row("item").set("id", u.get("username")).set("name", u.get("fullname")).set("department", u.get("department"))
                    .set("image", "files/head.png").set("finishedlevelcount", n).set("totlemark", mark));
        }
        rows.sort(Comparator.comparingInt((Row x) -> -num(x, "finishedlevelcount")).thenComparingInt(x -> -num(x, "totlemark")));
        return rows;
    }
}
