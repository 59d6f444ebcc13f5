package mlserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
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

/** Operations of the server replacement: projects, trainings and sign-in, forms, tutors, calendar, IDP, tasks, lecturers, subordinates. */
final class Projects {
    private static Server s;
    private static int seq = 1000;

    static void register(Server server) {
        s = server;
        // projects
        s.ops.put("RequestAttendedList", q -> page(q, projects(p -> in(p, "members", me(q))), p -> project(q, p)));
        s.ops.put("RequestNoAttendList", q -> page(q, projects(p -> !in(p, "members", me(q)) && (q.get("isStudent").equals("1")
                ? !in(p, "pending", me(q)) && !in(p, "rejected", me(q)) : in(p, "pending", me(q)) || in(p, "rejected", me(q)))), p -> project(q, p)));
        s.ops.put("RequestProjectDetail", q -> with(q, "projects", "projectId", p -> Server.page(q, List.of(project(q, p)))));
        s.ops.put("project.info", q -> with(q, "projects", "id", p -> attrs(project(q, p))));
        s.ops.put("project.student", q -> {
            if (!isTutorOf(me(q), q.get("studentid"))) return Reply.error(-17);
            return page(q, projects(p -> in(p, "members", q.get("studentid"))), p -> project(q, p));
        });
        s.ops.put("project.apply", q -> with(q, "projects", "id", p -> {
            int e = apply(q, p, "applybegin", "applyend");
            return e != 0 ? Reply.error(e) : attrs(project(q, p));
        }));
        s.ops.put("project.cancelapply", q -> with(q, "projects", "id", p -> {
            if (in(p, "members", me(q)) && !p.get("iscancelregis").equals("1")) return Reply.error(-17);
            for (String k : new String[]{"members", "pending", "rejected"}) del(p, k, me(q));
            return attrs(project(q, p));
        }));
        s.ops.put("GetProjectTaskList", q -> tasks(q, q.get("projectId"), q.get("type"), false));
        s.ops.put("GetProjectTaskListByStatus", q -> tasks(q, q.get("classId"), q.get("type"), q.get("finished").equals("0")));
        s.ops.put("EnterProjectTask", q -> with(q, "projects", "existId", p -> {
            Row t = kid(p, "task", q.get("doWhat"));
            if (t == null) return Reply.error(-44);
            if (!in(p, "members", me(q))) return Reply.error(-17);
            if (!List.of("exam", "survey", "signin").contains(t.get("flag"))) add(t, "done", me(q));
            return new Reply();
        }));
        s.ops.put("GetProjectAppList", q -> with(q, "projects", "project_ID", p -> Server.page(q, kids(p, "app"))));
        s.ops.put("project.teams", q -> with(q, "projects", "projectid", p -> {
            List<Row> r = new ArrayList<>();
            for (Row t : kids(p, "team")) r.add(new Row("item").set("id", t.get("id")).set("title", t.get("title")).set("selected", b(in(t, "members", me(q)))));
            return lock(q, p, Server.page(q, r));
        }));
        s.ops.put("project.pickteam", q -> with(q, "projects", "projectid", p -> {
            Row t = kid(p, "team", q.get("teamid"));
            if (t == null) return Reply.error(-44);
            if (team(p, me(q)) != null) return Reply.error(-7);
            add(t, "members", me(q));
            return lock(q, p, new Reply());
        }));
        s.ops.put("project.stats", Projects::stats);
        s.ops.put("project.rank", Projects::rank);
        // a project's administration (managers only)
        s.ops.put("lproject.applydetail", q -> managed(q, p -> {
            int planned = Integer.parseInt(p.get("plannum")), in = csv(p.get("members")).size();
            return Server.page(q, List.of(new Row("item").set("id", p.get("id")).set("plannum", planned).set("appliednum", in + csv(p.get("pending")).size())
                    .set("applysucceednum", in).set("auditingnum", csv(p.get("pending")).size()).set("cancelapplynum", 0)
                    .set("noapplynum", Math.max(0, planned - in)).set("applytime", p.get("applybegin") + " 至 " + p.get("applyend"))));
        }));
        s.ops.put("lproject.applypersons", q -> managed(q, p -> {
            String f = q.get("flag");
            return Server.page(q, people(q, u -> f.equals("applied") ? in(p, "members", u) : f.equals("auditing") ? in(p, "pending", u)
                    : !in(p, "members", u) && !in(p, "pending", u)));
        }));
        s.ops.put("lproject.audit", q -> managed(q, p -> {
            for (String u : csv(q.get("ids"))) {
                if (!in(p, "pending", u)) continue;
                del(p, "pending", u);
                add(p, q.get("op").equals("agree") ? "members" : "rejected", u);
            }
            return new Reply();
        }));
        s.ops.put("lproject.notify", q -> managed(q, p -> new Reply()));
        s.ops.put("lproject.signpersons", q -> managed(q, p -> {
            Row g = s.find("signins", "id", q.get("signid"));
            if (g == null) return Reply.error(-44);
            boolean signed = q.get("flag").equals("signin");
            return Server.page(q, people(q, u -> in(p, "members", u) && signed == !signTime(g, u).isEmpty()));
        }));
        s.ops.put("lproject.evaluations", q -> managed(q, p -> Server.page(q, evaluations(p))));
        s.ops.put("lproject.evaluation", q -> managed(q, p -> {
            for (Row e : evaluations(p)) if (e.get("id").equals(q.get("id"))) return attrs(e);
            return Reply.error(-44);
        }));
        s.ops.put("lproject.homeworks", q -> managed(q, p -> Server.page(q, homeworks(p))));
        s.ops.put("lproject.homework", q -> managed(q, p -> {
            for (Row w : homeworks(p)) if (w.get("id").equals(q.get("workid"))) return attrs(w);
            return Reply.error(-44);
        }));
        s.ops.put("lproject.workpersons", q -> managed(q, p -> {
            Row w = kid(p, "homework", q.get("workid"));
            if (w == null) return Reply.error(-44);
            boolean sub = q.get("flag").equals("submit");
            return Server.page(q, people(q, u -> in(p, "members", u) && sub == in(w, "submitted", u)));
        }));
        // trainings
        s.ops.put("train.mine", q -> page(q, filter(s.table("trainings"), t -> in(t, "members", me(q))), t -> train(q, t)));
        s.ops.put("train.class", q -> with(q, "trainings", "id", t -> attrs(train(q, t))));
        s.ops.put("train.applylist", q -> page(q, filter(s.table("trainings"), t -> trainApply(q, t).get("flag").equals(q.get("flag"))), t -> trainApply(q, t)));
        s.ops.put("train.info", q -> with(q, "trainings", "id", t -> attrs(trainApply(q, t))));
        s.ops.put("train.apply", q -> with(q, "trainings", "id", t -> {
            int e = apply(q, t, "applybegin", "applyend");
            return e != 0 ? Reply.error(e) : attrs(trainApply(q, t));
        }));
        s.ops.put("train.cancelapply", q -> with(q, "trainings", "id", t -> {
            if (!in(t, "pending", me(q)) && !in(t, "members", me(q))) return Reply.error(-7);
            del(t, "pending", me(q));
            del(t, "members", me(q));
            return attrs(trainApply(q, t));
        }));
        // sign-in
        s.ops.put("signin.list", q -> {
            String f = q.get("flag"), train = q.get("trainid"), project = q.get("projectid");
            List<Row> r = filter(s.table("signins"), g -> !train.isEmpty() ? g.get("trainid").equals(train) : !project.isEmpty()
                    ? g.get("projectid").equals(project) : audience(g).contains(me(q)) && (f.isEmpty() || sign(q, g).get("flag").equals(f)));
            r.sort(Comparator.comparing((Row g) -> g.get("begintime")).reversed());
            return page(q, r, g -> sign(q, g));
        });
        s.ops.put("signin.info", q -> with(q, "signins", "id", g -> attrs(sign(q, g))));
        s.ops.put("signin.sign", q -> {
            Row g = s.find("signins", "id", q.get("id"));
            if (g == null) return Reply.error(q.get("id").isEmpty() ? -8 : -26);
            if (!audience(g).contains(me(q))) return Reply.error(-33);
            if (now().compareTo(g.get("begintime")) < 0) return Reply.error(-30);
            if (now().compareTo(g.get("endtime")) > 0) return Reply.error(-31);
            if (!signTime(g, me(q)).isEmpty()) return Reply.error(-14);
            g.kids.add(new Row("record").set("user", me(q)).set("time", now()));
            completed("signin", g.get("id"), me(q));
            return attrs(sign(q, g));
        });
        // my tasks and what is still to do
        s.ops.put("GetTaskList", q -> Server.page(q, myTasks(q, q.num("nstatus", 0))));
        s.ops.put("GetUnDone", q -> new Reply().add(new Row("item").set("type", "mytask").set("itemcount", myTasks(q, 0).size()))
                .add(new Row("item").set("type", "signin").set("itemcount", filter(s.table("signins"), g -> audience(g).contains(me(q)) && sign(q, g).get("flag").equals("nosignin")).size())));
        // forms
        s.ops.put("form.list", q -> {
            List<Row> r = new ArrayList<>();
            for (Row f : forms(q.get("taskid"))) {
                Row pre = form(f.get("preformid"));
                r.add(new Row("item").set("id", f.get("id")).set("formno", f.get("formno")).set("title", f.get("title")).set("desc", f.get("desc"))
                        .set("status", formState(inst(f.get("id"), me(q)))).set("preformid", f.get("preformid"))
                        .set("preformno", pre == null ? "0" : pre.get("formno")).set("preformtitle", pre == null ? "" : pre.get("title")));
            }
            return Server.page(q, r);
        });
        s.ops.put("RequestFormDetail", q -> {
            Row f = form(q.get("FormId"));
            if (f == null) return Reply.error(q.get("FormId").isEmpty() ? -8 : -44);
            Row i = inst(f.get("id"), me(q)), p = s.find("projects", "id", f.get("projectid"));
            Row t = p == null ? null : kid(p, "task", f.get("taskid"));
            Row d = columns(f, new Row("item").set("id", f.get("id")).set("formtitle", f.get("title")).set("title", f.get("title"))
                    .set("tasktitle", t == null ? "" : t.get("title")).set("taskid", f.get("taskid")).set("projectid", f.get("projectid"))
                    .set("cycleable", f.get("cycleable")).set("currentcycleid", i == null || i.kids.isEmpty() ? "" : last(i).get("id"))
                    .set("haschoostutor", i == null ? (tutorColumns(f).isEmpty() ? 1 : 0) : Integer.parseInt(i.get("haschoostutor"))));
            return Server.page(q, List.of(d));
        });
        s.ops.put("form.process", q -> {
            List<Row> r = new ArrayList<>();
            for (Row f : forms(q.get("taskid"))) {
                Row i = inst(f.get("id"), me(q));
                r.add(columns(f, new Row("item").set("id", f.get("id")).set("title", f.get("title")).set("cycleable", f.get("cycleable"))
                        .set("cyclecount", i == null ? 0 : i.kids.size())));
            }
            return Server.page(q, r);
        });
        s.ops.put("RequestFormCycleList", q -> {
            Row i = inst(q.get("FormCycleId"), me(q));
            List<Row> r = new ArrayList<>();
            if (i != null) for (Row y : i.kids) r.add(0, new Row("item").set("id", y.get("id")).set("cyclecount", y.get("n")).set("startdate", y.get("startdate"))
                    .set("finishdate", y.get("finishdate")).set("isfinish", b(y.get("isfinish").equals("1"))));
            Reply reply = Server.page(q, r);
            reply.root.set("isover", b(i != null && i.get("isover").equals("1")));
            return reply;
        });
        s.ops.put("form.cycleadd", q -> {
            Row f = form(q.get("activityid")), i = f == null ? null : inst(f.get("id"), me(q));
            if (i == null) return Reply.error(f == null ? -44 : -17);
            if (!last(i).get("isfinish").equals("1") || i.get("isover").equals("1")) return Reply.error(-7);
            cycle(f, i);
            return new Reply();
        });
        s.ops.put("form.cycleend", q -> {
            Row i = inst(q.get("activityid"), me(q));
            if (i == null) return Reply.error(-44);
            i.set("isover", 1);
            return new Reply();
        });
        s.ops.put("form.tutors", q -> {
            List<String> types = new ArrayList<>();
            if (!q.get("instructid").isEmpty()) types.add(q.get("instructid"));
            else for (Row f : forms(q.get("taskid"))) for (Row c : tutorColumns(f)) if (!types.contains(c.get("instructid"))) types.add(c.get("instructid"));
            List<Row> r = new ArrayList<>();
            for (String id : types) {
                Row it = s.find("forms", "id", id);
                if (it == null) continue;
                Row g = new Row("item").set("id", id).set("instructor", it.get("title"));
                for (String u : csv(it.get("candidates"))) {
                    Row l = person(u);
                    g.kids.add(new Row("item").set("id", u).set("flag", "missionteacher").set("name", name(u)).set("jobnumber", l.get("jobnumber"))
                            .set("department", l.get("department")).set("poststation", l.get("position")).set("image", "files/head.png"));
                }
                r.add(g);
            }
            return Server.page(q, r);
        });
        s.ops.put("form.committutor", Projects::chooseTutors);
        s.ops.put("form.records", Projects::records);
        s.ops.put("form.save", q -> write(q, false));
        s.ops.put("form.submit", q -> write(q, true));
        s.ops.put("form.reject", q -> reject(q, q.get("currentid"), q.get("rejectid"), q.get("content")));
        s.ops.put("RequestRejectRecordList", q -> {
            Row[] r = record(q.get("recordId"));
            if (r == null) return Reply.error(q.get("recordId").isEmpty() ? -8 : -44);
            List<Row> l = new ArrayList<>();
            for (Row x : kids(r[2], "reject")) l.add(0, x.copy("item"));
            return Server.page(q, l);
        });
        s.ops.put("form.upload", q -> {
            Row[] r = record(q.get("recordid"));
            if (r == null) return Reply.error(-44);
            if (!r[2].get("submitname").equals(me(q)) || !r[2].get("status").equals("0")) return Reply.error(-17);
            byte[] data = q.files.get("file");
            if (data == null) return Reply.error(-8);
            String id = "fl" + seq++;
            s.uploads.put("uploads/" + id, data);
            Row f = new Row("file").set("id", id).set("fileid", id).set("title", q.get("title")).set("size", data.length)
                    .set("url", "files/uploads/" + id).set("type", "image/jpeg").set("status", 0);
            r[2].kids.add(f);
            return attrs(f);
        });
        s.ops.put("form.deletefile", q -> {
            for (Row i : insts()) for (Row y : i.kids) for (Row rec : y.kids) for (Row f : kids(rec, "file"))
                if (f.get("id").equals(q.get("fileid"))) {
                    if (!rec.get("submitname").equals(me(q)) || !rec.get("status").equals("0")) return Reply.error(-17);
                    f.set("status", -1);
                    return new Reply();
                }
            return Reply.error(-44);
        });
        s.ops.put("form.share", q -> {
            Row[] r = record(q.get("recordid"));
            if (r == null) return Reply.error(-44);
            List<Row> l = new ArrayList<>();
            for (Map.Entry<String, String> e : path(r[0]).entrySet()) {
                if (e.getKey().equals(me(q))) continue;
                Row p = person(e.getKey());
                l.add(new Row("item").set("id", e.getKey()).set("name", name(e.getKey())).set("depart", p.get("department"))
                        .set("type", e.getValue()).set("image", "files/head.png").set("isblock", b(in(r[2], "blocked", e.getKey()))));
            }
            return Server.page(q, l);
        });
        s.ops.put("form.block", q -> {
            Row[] r = record(q.get("recordid"));
            if (r == null) return Reply.error(-44);
            if (!r[2].get("submitname").equals(me(q))) return Reply.error(-17);
            r[2].set("blocked", q.get("ids"));
            return attrs(new Row("x").set("blockname", names(q.get("ids"))));
        });
        // tutors: a tutor sees only their students
        s.ops.put("RequestMyStudentList", q -> students(q, ""));
        s.ops.put("tutor.students", q -> students(q, q.get("projectid")));
        s.ops.put("RequestProjectList", q -> {
            List<Row> r = new ArrayList<>();
            for (Row t : filter(s.table("tutors"), t -> t.get("tutor").equals(me(q)))) {
                Row p = s.find("projects", "id", t.get("project"));
                if (p != null && r.stream().noneMatch(x -> x.get("id").equals(p.get("id")))) r.add(new Row("item").set("id", p.get("id")).set("name", p.get("title")));
            }
            return Server.page(q, r);
        });
        s.ops.put("RequestNoCheckList", q -> checks(q, "0"));
        s.ops.put("RequestCheckedList", q -> checks(q, "1"));
        s.ops.put("tutor.goback", q -> {
            Row[] r = record(q.get("taskdetailid"));
            if (r == null) return Reply.error(-44);
            int at = r[1].kids.indexOf(r[2]);
            return at < 1 ? Reply.error(-7) : reject(q, r[2].get("id"), r[1].kids.get(at - 1).get("id"), "导师退回，请修改后重新提交");
        });
        s.ops.put("tutor.search", q -> Server.page(q, filter(people(q, u -> !u.equals(me(q))), p -> p.get("name").contains(q.get("key")))));
        s.ops.put("tutor.add", q -> {
            Row it = s.find("forms", "id", q.get("instructid"));
            if (it == null || person(q.get("tutorid")) == null) return Reply.error(-44);
            add(it, "candidates", q.get("tutorid"));
            return new Reply();
        });
        // calendar: my project tasks by day
        s.ops.put("calendar.list", q -> Server.page(q, agenda(q, q.get("start") + " 00:00", q.get("end") + " 23:59")));
        s.ops.put("RequestActivitytList", q -> Server.page(q, agenda(q, q.get("strAction") + " 00:00", q.get("strAction") + " 23:59")));
        // personal development plan and career map
        s.ops.put("idp.tree", q -> {
            List<Row> r = new ArrayList<>();
            for (Row m : filter(s.table("idp"), m -> m.get("year").equals(q.get("year")))) {
                Row month = new Row("item").set("id", m.get("id")).set("title", m.get("id")).set("flag", "month").set("itemclass", "TActivityItem");
                for (Row a : m.kids) month.kids.add(activity(q, a));
                r.add(month);
            }
            r.sort(Comparator.comparingInt(m -> Integer.parseInt(m.get("id"))));
            Reply reply = Server.page(q, r);
            Row l = person(me(q)), pos = s.find("positions", "id", l.get("post")), next = pos == null ? null : s.find("positions", "id", csv(pos.get("up")).stream().findFirst().orElse(""));
            reply.root.set("post", pos == null ? "" : pos.get("title")).set("postdesc", pos == null ? "" : pos.get("desc")).set("rootid", l.get("post"))
                    .set("nextpost", next == null ? "" : next.get("title")).set("nextpostdesc", next == null ? "" : next.get("desc"));
            for (String k : new String[]{"passexam", "learnedcourse", "getlike", "ugccourseware", "progress"}) reply.root.set(k, l.get(k));
            return reply;
        });
        // the year's IDP counts (CMIDPFragment's 统计): planned, to come, under way, past
        s.ops.put("RequestIDPSTatistic", q -> {
            int[] n = new int[4];
            for (Row m : filter(s.table("idp"), m -> m.get("year").equals(q.get("strIdp"))))
                for (Row a : m.kids) {
                    n[0]++;
                    n[1 + status(a.get("begindate"), a.get("enddate"))]++;
                }
            Row stat = new Row("item").set("id", "idp").set("flag", "statistic").set("title", q.get("strIdp"));
            String[] titles = {"计划任务", "未开始", "进行中", "已结束"};
            for (int i = 0; i < titles.length; i++) stat.kids.add(new Row("item").set("flag", "statvalue").set("title", titles[i]).set("value", n[i]));
            return new Reply().add(stat);
        });
        s.ops.put("RequestIDPTreeByPost", q -> {
            Row pos = s.find("positions", "id", q.get("postDesc"));
            if (pos == null) return Reply.error(q.get("postDesc").isEmpty() ? -8 : -44);
            List<Row> r = new ArrayList<>();
            for (Row a : pos.kids) r.add(activity(q, a));
            return Server.page(q, r);
        });
        s.ops.put("RequestMap", q -> {
            List<String> ids;
            if (q.get("typeID").isEmpty()) ids = List.of(person(me(q)).get("post"));
            else {
                Row pos = s.find("positions", "id", q.get("typeID"));
                if (pos == null) return Reply.error(-44);
                ids = csv(pos.get(q.get("filterID").equals("down") ? "down" : "up"));
            }
            List<Row> r = new ArrayList<>();
            for (String id : ids) {
                Row p = s.find("positions", "id", id);
                if (p != null) r.add(new Row("item").set("id", id).set("title", p.get("title")).set("haschildren", b(!p.get("up").isEmpty()))
                        .set("hasdownchildren", b(!p.get("down").isEmpty())).set("crosspost", b(p.get("crosspost").equals("1"))));
            }
            return Server.page(q, r);
        });
        // lecturers
        s.ops.put("lecturer.list", Projects::lecturers);
        s.ops.put("lecturer.like", q -> with(q, "lecturers", "userid", l -> {
            if (in(l, "likers", me(q))) return Reply.error(-14);
            add(l, "likers", me(q));
            l.set("pv", Integer.parseInt(l.get("pv")) + 1);
            return attrs(lecturer(q, l));
        }));
        s.ops.put("lecturer.intro", q -> own(q, l -> {
            if (q.get("introduction").trim().isEmpty()) return Reply.error(-8);
            l.set("introduction", q.get("introduction"));
            return new Reply();
        }));
        s.ops.put("lecturer.photo", q -> own(q, l -> {
            if (q.files.get("file") == null) return Reply.error(-8);
            String name = "uploads/" + l.get("id") + "-" + seq++ + ".jpg";
            s.uploads.put(name, q.files.get("file"));
            l.set("icon", "files/" + name);
            return attrs(lecturer(q, l));
        }));
        s.ops.put("lecturer.fees", q -> with(q, "lecturers", "id", l -> {
            String m = q.get("month");
            List<Row> r = new ArrayList<>();
            int total = 0;
            for (Row p : taught(l)) {
                if (m.length() == 6 && (ym(p.get("begindate")).compareTo(m) > 0 || ym(p.get("enddate")).compareTo(m) < 0)) continue;
                int fee = p.get("fee").isEmpty() ? 2000 : Integer.parseInt(p.get("fee"));
                total += fee;
                r.add(wares(p, new Row("item").set("id", p.get("id")).set("title", p.get("title")).set("date", p.get("begindate")).set("fee", fee)));
            }
            Reply reply = Server.page(q, r);
            reply.root.set("totalfee", total);
            return reply;
        }));
        s.ops.put("lecturer.lectures", q -> with(q, "lecturers", "id", l -> {
            List<Row> r = new ArrayList<>();
            for (Row p : taught(l)) if (p.get("title").contains(q.get("key"))) {
                r.add(wares(p, new Row("item").set("id", p.get("id")).set("title", p.get("title")).set("date", p.get("begindate"))
                        .set("duration", p.get("duration").isEmpty() ? "120" : p.get("duration")).set("location", p.get("location"))
                        .set("status", status(p.get("begindate"), p.get("enddate")))));
            }
            return Server.page(q, r);
        }));
        s.ops.put("lecturer.schedule", q -> with(q, "lecturers", "id", l -> {
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd");
            List<Row> r = new ArrayList<>();
            try {
                for (LocalDate d = LocalDate.parse(q.get("begin"), f), e = LocalDate.parse(q.get("end"), f); !d.isAfter(e) && r.size() < 62; d = d.plusDays(1)) {
                    Row x = schedule(l.get("id"), d.format(f));
                    r.add(new Row("item").set("id", x.get("day")).set("morning", x.get("morning")).set("afternoon", x.get("afternoon")).set("evening", x.get("evening")));
                }
            } catch (RuntimeException e) {
                return Reply.error(-8);
            }
            return Server.page(q, r);
        }));
        s.ops.put("lecturer.toggle", q -> own(q, l -> {
            String[] slots = {"morning", "afternoon", "evening"};
            int slot = q.num("slot", -1);
            if (slot < 0 || slot > 2 || q.get("day").length() != 8) return Reply.error(-8);
            Row x = schedule(l.get("id"), q.get("day"));
            if (x.get(slots[slot]).equals("2")) return Reply.error(-7);
            x.set(slots[slot], x.get(slots[slot]).equals("1") ? 0 : 1);
            if (!s.table("schedules").contains(x)) s.table("schedules").add(x);
            return new Reply();
        }));
        s.ops.put("lecturer.materials", q -> {
            String c = q.get("category"), k = q.get("key").toLowerCase();
            return page(q, filter(s.table("materials"), m -> m.get("category").startsWith(c) && m.get("title").toLowerCase().contains(k)),
                    m -> m.copy("item").set("flag", "material").set("isfavorited", b(in(m, "favs", me(q)))));
        });
        s.ops.put("lecturer.favorite", q -> with(q, "materials", "id", m -> {
            if (q.get("type").equals("1")) del(m, "favs", me(q));
            else add(m, "favs", me(q));
            return new Reply();
        }));
        // a manager's subordinates
        s.ops.put("RequestPostList", q -> page(q, s.table("positions"), p -> new Row("item").set("id", p.get("id")).set("name", p.get("title"))));
        s.ops.put("subordinate.list", q -> page(q, filter(s.table("learners"), l -> l.get("manager").equals(me(q))
                        && (q.get("post").isEmpty() || l.get("post").equals(q.get("post"))) && l.get("fullname").toLowerCase().contains(q.get("key").toLowerCase())),
                l -> new Row("item").set("id", l.get("id")).set("name", l.get("fullname")).set("post", l.get("position"))
                        .set("coursenumber", kids(l, "course").size()).set("examnumber", kids(l, "exam").size()).set("projectnumber", kids(l, "project").size())
                        .set("learningtime", (kids(l, "course").size() * 3 + 2) + "小时").set("workingtime", "1年")));
        s.ops.put("RequestOfCourseList", q -> subordinate(q, "course"));
        s.ops.put("RequestOfExamList", q -> subordinate(q, "exam"));
        s.ops.put("RequestOfProjectList", q -> subordinate(q, "project"));
    }

    // ------------------------------------------------------------------ helpers
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static String me(Req q) { return q.user.get("username"); }

    static List<String> csv(String v) {
        List<String> r = new ArrayList<>();
        for (String x : v.split(",")) if (!x.trim().isEmpty()) r.add(x.trim());
        return r;
    }

    static boolean in(Row r, String k, String v) { return csv(r.get(k)).contains(v); }

    static void add(Row r, String k, String v) {
        List<String> l = csv(r.get(k));
        if (!l.contains(v)) l.add(v);
        r.set(k, String.join(",", l));
    }

    static void del(Row r, String k, String v) {
        List<String> l = csv(r.get(k));
        l.remove(v);
        r.set(k, String.join(",", l));
    }

    static int b(boolean v) { return v ? 1 : 0; }

    /** The user's project tasks of that activity are done (exam, survey, sign-in: done when completed, not when opened). */
    static void completed(String flag, String activity, String user) {
        for (Row p : s.table("projects")) for (Row t : kids(p, "task")) if (t.get("flag").equals(flag) && t.get("activityid").equals(activity)) add(t, "done", user);
    }

    static List<Row> filter(List<Row> rows, Predicate<Row> p) {
        List<Row> r = new ArrayList<>();
        for (Row x : rows) if (p.test(x)) r.add(x);
        return r;
    }

    static List<Row> kids(Row r, String tag) { return filter(r.kids, k -> k.tag.equals(tag)); }

    static Row kid(Row r, String tag, String id) {
        for (Row k : kids(r, tag)) if (k.get("id").equals(id)) return k;
        return null;
    }

    /** One page of rows, each shown through view. */
    static Reply page(Req q, List<Row> rows, Function<Row, Row> view) {
        List<Row> r = new ArrayList<>();
        for (Row x : rows) r.add(view.apply(x));
        return Server.page(q, r);
    }

    /** A reply whose root carries the row's values (for a request of a single item). */
    static Reply attrs(Row row) {
        Reply r = new Reply();
        r.root.a.putAll(row.a);
        r.root.set("errno", 0);
        return r;
    }

    /** The row of table whose id is the request parameter k, handed to f; -8 without it, -44 when it is unknown. */
    static Reply with(Req q, String table, String k, Function<Row, Reply> f) {
        Row r = s.find(table, "id", q.get(k));
        return r == null ? Reply.error(q.get(k).isEmpty() ? -8 : -44) : f.apply(r);
    }

    static Row person(String u) {
        Row l = s.find("learners", "id", u);
        return l != null ? l : s.find("users", "username", u);
    }

    static String name(String u) {
        Row p = person(u);
        return p == null ? u : p.get("fullname");
    }

    static String names(String ids) {
        List<String> r = new ArrayList<>();
        for (String u : csv(ids)) r.add(name(u));
        return String.join("、", r);
    }

    /** The learners passing p, as the person items of member lists. */
    static List<Row> people(Req q, Predicate<String> p) {
        List<Row> r = new ArrayList<>();
        for (Row l : s.table("learners")) if (p.test(l.get("id")))
            r.add(new Row("item").set("id", l.get("id")).set("name", l.get("fullname")).set("department", l.get("department")).set("dep", l.get("department"))
                    .set("position", l.get("position")).set("account", l.get("jobnumber")).set("category", l.get("position")).set("grade", "")
                    .set("icon", "files/head.png").set("image", "files/head.png"));
        return r;
    }

    /** 0 before begin, 1 between, 2 after end. */
    static int status(String begin, String end) {
        String n = now();
        return n.compareTo(begin) < 0 ? 0 : !end.isEmpty() && n.compareTo(end) > 0 ? 2 : 1;
    }

    /** Applying to a project or a training: inside the window, once, while places last. */
    static int apply(Req q, Row r, String begin, String end) {
        String u = me(q);
        if (in(r, "members", u) || in(r, "pending", u)) return -14;
        if (now().compareTo(r.get(begin)) < 0) return -30;
        if (!r.get(end).isEmpty() && now().compareTo(r.get(end)) > 0) return -31;
        if (csv(r.get("members")).size() + csv(r.get("pending")).size() >= Integer.parseInt(r.get("plannum"))) return -34;
        del(r, "rejected", u);
        add(r, r.get("audit").equals("1") ? "pending" : "members", u);
        return 0;
    }

    // ------------------------------------------------------------------ projects
    static List<Row> projects(Predicate<Row> p) { return filter(s.table("projects"), p); }

    static Row project(Req q, Row p) {
        String u = me(q), n = now();
        Row r = new Row("item");
        for (String k : new String[]{"id", "title", "desc", "begindate", "enddate", "period", "applyrequired", "iscancelregis"}) r.set(k, p.get(k));
        List<Row> tasks = kids(p, "task");
        long done = tasks.stream().filter(t -> in(t, "done", u)).count();
        boolean member = in(p, "members", u), full = csv(p.get("members")).size() + csv(p.get("pending")).size() >= Integer.parseInt(p.get("plannum"));
        long days = n.compareTo(p.get("begindate")) < 0 ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(p.get("begindate").substring(0, 10)), LocalDate.now());
        return r.set("flag", "project").set("image", "files/cover.png").set("showexcitation", 0)
                .set("applystate", member ? "1" : in(p, "pending", u) ? "0" : in(p, "rejected", u) ? "2" : "")
                .set("isoperation", b(member)).set("ismanagerorlecturer", b(in(p, "managers", u))).set("isclassteacher", b(in(p, "classteachers", u)))
                .set("taskcount", tasks.size()).set("progress", (tasks.isEmpty() ? 0 : done * 100 / tasks.size()) + "%")
                .set("iscompletion", b(!tasks.isEmpty() && done == tasks.size())).set("isend", b(n.compareTo(p.get("enddate")) > 0))
                .set("started", b(n.compareTo(p.get("begindate")) >= 0)).set("startdays", days)
                .set("enableapply", b(!full)).set("enablecancelapply", b(p.get("iscancelregis").equals("1")));
    }

    static Row task(Req q, Row p, Row t) {
        Row r = t.copy("item");
        r.a.remove("done");
        Row pre = kid(p, "task", t.get("pretaskid"));
        return r.set("status", status(t.get("begindate"), t.get("enddate"))).set("userstatus", in(t, "done", me(q)) ? 2 : 0).set("valid", 1)
                .set("isoperation", b(in(p, "members", me(q)))).set("projectid", p.get("id")).set("projecttitle", p.get("title")).set("isprojecttask", 1)
                .set("prestate", b(pre != null && !in(pre, "done", me(q)))).set("pretaskname", pre == null ? "" : pre.get("title")).set("image", "files/cover.png");
    }

    static Reply tasks(Req q, String id, String stage, boolean undone) {
        Row p = s.find("projects", "id", id);
        if (p == null) return Reply.error(id.isEmpty() ? -8 : -44);
        if (!in(p, "members", me(q)) && !in(p, "managers", me(q))) return Reply.error(-17);
        List<Row> r = new ArrayList<>();
        for (Row t : kids(p, "task"))
            if ((stage.isEmpty() || stage.equals("all") || t.get("stageid").equals(stage)) && !(undone && in(t, "done", me(q)))) r.add(task(q, p, t));
        r.sort(Comparator.comparing(t -> t.get("begindate")));
        Reply reply = Server.page(q, r);
        reply.root.set("stageid", p.get("stageid")).set("stagename", p.get("stagename"));
        return reply;
    }

    static Row team(Row p, String u) {
        for (Row t : kids(p, "team")) if (in(t, "members", u)) return t;
        return null;
    }

    static Reply lock(Req q, Row p, Reply r) {
        r.root.set("locked", b(team(p, me(q)) != null));
        return r;
    }

    static Reply managed(Req q, Function<Row, Reply> f) {
        return with(q, "projects", "projectid", p -> in(p, "managers", me(q)) ? f.apply(p) : Reply.error(-17));
    }

    static List<Row> evaluations(Row p) {
        List<Row> r = new ArrayList<>();
        int members = csv(p.get("members")).size();
        for (Row e : kids(p, "evaluation")) {
            int n = csv(e.get("attended")).size();
            Row x = e.copy("item").set("attendcount", n).set("noattendcount", members - n).set("finished", b(n == members)).set("projectid", p.get("id"));
            x.a.remove("attended");
            r.add(x);
        }
        return r;
    }

    static List<Row> homeworks(Row p) {
        List<Row> r = new ArrayList<>();
        int members = csv(p.get("members")).size();
        for (Row w : kids(p, "homework")) {
            int n = csv(w.get("submitted")).size();
            Row x = w.copy("item").set("submitcount", n).set("nosubmitcount", members - n).set("status", status("", w.get("deadline")) == 2 ? 1 : 0);
            x.a.remove("submitted");
            r.add(x);
        }
        return r;
    }

    // ------------------------------------------------------------------ statistics and ranks
    static int score(Row p, String u) {
        int n = 0;
        for (Row t : kids(p, "task")) if (in(t, "done", u)) n += 10;
        return n;
    }

    /** The rows of a rank list (person, team or department), best first, each with its rank. */
    static List<Row> ranking(Row p, String flag) {
        Map<String, Row> rows = new LinkedHashMap<>();
        for (String u : csv(p.get("members"))) {
            Row who = person(u), t = team(p, u);
            String key = flag.equals("team") ? (t == null ? "" : t.get("id")) : flag.equals("department") ? who.get("department") : u;
            if (key.isEmpty()) continue;
            Row r = rows.computeIfAbsent(key, k -> new Row("item").set("id", k).set("score", 0).set("image", "files/head.png")
                    .set("title", flag.equals("team") ? t.get("title") : flag.equals("department") ? k : name(k)).set("dep", flag.equals("person") ? who.get("department") : ""));
            r.set("score", Integer.parseInt(r.get("score")) + score(p, u));
        }
        List<Row> r = new ArrayList<>(rows.values());
        rank(r);
        return r;
    }

    static void rank(List<Row> r) {
        r.sort(Comparator.comparingInt((Row x) -> -Integer.parseInt(x.get("score"))));
        for (Row x : r) x.set("rank", 1 + r.stream().filter(y -> Integer.parseInt(y.get("score")) > Integer.parseInt(x.get("score"))).count());
    }

    static String mineKey(Row p, String u, String flag) {
        Row t = team(p, u);
        return flag.equals("team") ? (t == null ? "" : t.get("id")) : flag.equals("department") ? person(u).get("department") : u;
    }

    static Reply stats(Req q) {
        return with(q, "projects", "projectid", p -> {
            List<Row> r = new ArrayList<>();
            String[][] kinds = {{"person", "个人"}, {"team", "团队"}, {"department", "部门"}};
            for (String[] k : kinds) {
                if (k[0].equals("team") && kids(p, "team").isEmpty()) continue;
                List<Row> l = ranking(p, k[0]);
                Row item = new Row("item").set("id", k[0]).set("flag", k[0]).set("title", k[1]).set("mine", "");
                for (int i = 0; i < 3; i++) item.set(new String[]{"first", "second", "third"}[i], i < l.size() ? l.get(i).get("title") : "");
                for (Row x : l) if (x.get("id").equals(mineKey(p, me(q), k[0]))) item.set("mine", x.get("rank"));
                r.add(item);
            }
            Reply reply = Server.page(q, r);
            reply.root.set("progress", project(q, p).get("progress"));
            return reply;
        });
    }

    static Reply rank(Req q) {
        String id = q.get("id"), flag = q.get("flag").isEmpty() ? "person" : q.get("flag");
        Row p = s.find("projects", "id", id);
        List<Row> r;
        String mine = me(q);
        if (p != null) {
            r = ranking(p, flag);
            mine = mineKey(p, me(q), flag);
        } else if (s.find("specialtopics", "id", id) != null) {
            r = new ArrayList<>();
            for (Row l : s.table("learners")) r.add(new Row("item").set("id", l.get("id")).set("title", l.get("fullname")).set("dep", l.get("department"))
                    .set("image", "files/head.png").set("score", l.get("credit")));
            rank(r);
        } else return Reply.error(id.isEmpty() ? -8 : -44);
        Reply reply = Server.page(q, r);
        Row who = person(me(q));
        reply.root.set("myname", who.get("fullname")).set("mydep", who.get("department")).set("myimage", "files/head.png").set("myrank", "").set("myscore", 0);
        for (Row x : r) if (x.get("id").equals(mine)) reply.root.set("myrank", x.get("rank")).set("myscore", x.get("score"));
        return reply;
    }

    // ------------------------------------------------------------------ trainings and sign-in
    static String window(Row t, String b, String e) { return t.get(b) + " 至 " + t.get(e); }

    static Row train(Req q, Row t) {
        return new Row("item").set("id", t.get("id")).set("title", t.get("title")).set("desc", t.get("desc")).set("flag", "trainclass")
                .set("icon", "files/cover.png").set("address", t.get("address")).set("traintime", window(t, "begindate", "enddate"))
                .set("classteachername", t.get("classteacher")).set("state", status(t.get("begindate"), t.get("enddate")))
                .set("completed", b(in(t, "completed", me(q)))).set("tablist", t.get("tablist")).set("roomid", t.get("roomid"))
                .set("trainnumber", t.get("trainnumber")).set("usercount", csv(t.get("members")).size());
    }

    static Row trainApply(Req q, Row t) {
        String u = me(q);
        boolean applied = in(t, "members", u) || in(t, "pending", u) || in(t, "rejected", u);
        int n = csv(t.get("members")).size() + csv(t.get("pending")).size();
        return new Row("item").set("id", t.get("id")).set("trainid", t.get("id")).set("title", t.get("title")).set("desc", t.get("desc"))
                .set("imageurl", "files/cover.png").set("address", t.get("address")).set("traintime", window(t, "begindate", "enddate"))
                .set("applytime", window(t, "applybegin", "applyend")).set("validtime", t.get("applyend")).set("appliedtime", t.get("applybegin"))
                .set("planperson", t.get("plannum")).set("appliednum", n).set("classteachername", t.get("classteacher"))
                .set("ispass", in(t, "members", u) ? 1 : in(t, "rejected", u) ? 2 : 0).set("isteacher", b(in(t, "teachers", u)))
                .set("flag", applied ? "applied" : status(t.get("applybegin"), t.get("applyend")) == 1 ? "noapply" : "")
                .set("enableapply", b(n >= Integer.parseInt(t.get("plannum")))).set("enablecancelapply", b(in(t, "pending", u)))
                .set("enablereview", b(t.get("enablereview").equals("1") && in(t, "members", u)));
    }

    static List<String> audience(Row g) {
        Row owner = g.get("projectid").isEmpty() ? s.find("trainings", "id", g.get("trainid")) : s.find("projects", "id", g.get("projectid"));
        return owner == null ? List.of() : csv(owner.get("members"));
    }

    static String signTime(Row g, String u) {
        for (Row r : g.kids) if (r.get("user").equals(u)) return r.get("time");
        return "";
    }

    static Row sign(Req q, Row g) {
        String t = signTime(g, me(q)), pid = g.get("projectid");
        Row owner = pid.isEmpty() ? s.find("trainings", "id", g.get("trainid")) : s.find("projects", "id", pid);
        return new Row("item").set("id", g.get("id")).set("title", g.get("title")).set("address", g.get("address")).set("mode", g.get("mode"))
                .set("time", window(g, "begintime", "endtime")).set("trainid", g.get("trainid")).set("projectid", pid)
                .set("projecttitle", owner == null ? "" : owner.get("title")).set("signinnum", g.kids.size()).set("nosigninnum", audience(g).size() - g.kids.size())
                .set("flag", !t.isEmpty() ? "signin" : status(g.get("begintime"), g.get("endtime")) == 2 ? "signinend" : "nosignin").set("signintime", t)
                .set("type", pid.isEmpty() ? "trainclass" : "project").set("activityid", pid.isEmpty() ? g.get("trainid") : pid)
                .set("isoperation", b(owner != null && in(owner, "members", me(q)))).set("showexcitation", 0);
    }

    /** My tasks: the tasks of my projects that the my-task screen opens (0 to do, 1 done, 2 expired undone). */
    static List<Row> myTasks(Req q, int state) {
        List<Row> r = new ArrayList<>();
        for (Row p : projects(p -> in(p, "members", me(q))))
            for (Row t : kids(p, "task")) {
                if (List.of("form", "course", "news").contains(t.get("flag"))) continue;
                boolean done = in(t, "done", me(q)), expired = status(t.get("begindate"), t.get("enddate")) == 2;
                if (state == 1 ? done : !done && expired == (state == 2))
                    r.add(new Row("item").set("id", t.get("activityid")).set("flag", t.get("flag")).set("title", t.get("title"))
                            .set("desc", p.get("title") + " · 截止 " + t.get("enddate")).set("isoperation", 1));
            }
        return r;
    }

    // ------------------------------------------------------------------ forms
    static Row form(String id) {
        for (Row f : s.table("forms")) if (f.tag.equals("form") && f.get("id").equals(id)) return f;
        return null;
    }

    static List<Row> forms(String task) { return filter(s.table("forms"), f -> f.tag.equals("form") && f.get("taskid").equals(task)); }

    static List<Row> insts() { return filter(s.table("forms"), f -> f.tag.equals("inst")); }

    static Row inst(String form, String student) {
        for (Row i : insts()) if (i.get("form").equals(form) && i.get("student").equals(student)) return i;
        return null;
    }

    static Row last(Row i) { return i.kids.get(i.kids.size() - 1); }

    static List<Row> tutorColumns(Row f) { return filter(kids(f, "column"), c -> !c.get("instructid").isEmpty()); }

    static Row columns(Row f, Row item) {
        for (Row c : kids(f, "column")) item.kids.add(new Row("item").set("id", c.get("id")).set("title", c.get("title")).set("fillertype", c.get("fillertype")).set("flag", "formcolumn"));
        return item;
    }

    static int formState(Row i) {
        if (i == null) return 0;
        return i.kids.stream().allMatch(y -> y.get("isfinish").equals("1")) && (i.get("isover").equals("1") || !form(i.get("form")).get("cycleable").equals("1")) ? 2 : 1;
    }

    /** Who fills a column of an instance: the student, or the tutor chosen for the column's kind. */
    static String holder(Row i, Row c) {
        if (c.get("instructid").isEmpty()) return i.get("student");
        for (String t : csv(i.get("tutors"))) if (t.startsWith(c.get("instructid") + ":")) return t.substring(t.indexOf(':') + 1);
        return "";
    }

    /** The people on an instance's path and their role. */
    static Map<String, String> path(Row i) {
        Map<String, String> r = new LinkedHashMap<>();
        for (Row c : kids(form(i.get("form")), "column")) if (!holder(i, c).isEmpty()) r.putIfAbsent(holder(i, c), c.get("fillertype"));
        return r;
    }

    static Row record(Row f, Row i, Row c) {
        return new Row("record").set("id", "r" + seq++).set("columnid", c.get("id")).set("status", 0).set("submitname", holder(i, c));
    }

    static Row cycle(Row f, Row i) {
        Row y = new Row("cycle").set("id", "y" + seq++).set("n", i.kids.size() + 1).set("startdate", now()).set("isfinish", 0);
        y.kids.add(record(f, i, kids(f, "column").get(0)));
        i.kids.add(y);
        return y;
    }

    static Row newInst(Row f, String student, String tutors) {
        Row i = new Row("inst").set("form", f.get("id")).set("student", student).set("tutors", tutors).set("haschoostutor", 1);
        s.table("forms").add(i);
        cycle(f, i);
        return i;
    }

    static Reply chooseTutors(Req q) {
        Row f = form(q.get("activityid"));
        if (f == null) return Reply.error(q.get("activityid").isEmpty() ? -8 : -44);
        for (Row c : tutorColumns(f)) if (csv(q.get("tutors")).stream().noneMatch(t -> t.startsWith(c.get("instructid") + ":"))) return Reply.error(-8);
        Row i = inst(f.get("id"), me(q));
        if (i == null) i = newInst(f, me(q), q.get("tutors"));
        else i.set("tutors", q.get("tutors")).set("haschoostutor", 1);
        for (String t : csv(q.get("tutors"))) {
            String tutor = t.substring(t.indexOf(':') + 1);
            if (filter(s.table("tutors"), x -> x.get("tutor").equals(tutor) && x.get("student").equals(me(q))).isEmpty())
                s.table("tutors").add(new Row("tutor").set("tutor", tutor).set("student", me(q)).set("project", f.get("projectid"))
                        .set("instructor", s.find("forms", "id", t.substring(0, t.indexOf(':'))).get("title")).set("tutortime", now().substring(0, 10)));
        }
        return new Reply();
    }

    static boolean isTutorOf(String tutor, String student) {
        return !filter(s.table("tutors"), t -> t.get("tutor").equals(tutor) && t.get("student").equals(student)).isEmpty();
    }

    /** A record by id: {instance, cycle, record}. */
    static Row[] record(String id) {
        for (Row i : insts()) for (Row y : i.kids) for (Row r : y.kids) if (r.get("id").equals(id)) return new Row[]{i, y, r};
        return null;
    }

    static Reply records(Req q) {
        Row f = form(q.get("activityid"));
        if (f == null) return Reply.error(q.get("activityid").isEmpty() ? -8 : -44);
        String student = q.get("stuid").isEmpty() ? me(q) : q.get("stuid");
        Row i = inst(f.get("id"), student);
        if (!student.equals(me(q)) && (i == null || !path(i).containsKey(me(q)))) return Reply.error(-17);
        if (i == null) {
            if (!tutorColumns(f).isEmpty()) return Reply.error(-17);
            i = newInst(f, me(q), "");
        }
        Row y = last(i);
        for (Row c : i.kids) if (c.get("id").equals(q.get("cycleid"))) y = c;
        List<Row> r = new ArrayList<>();
        for (Row rec : y.kids) {
            Row c = kid(f, "column", rec.get("columnid"));
            Row item = new Row("item").set("id", rec.get("id")).set("columnid", c.get("id")).set("title", c.get("title")).set("flag", c.get("flag"))
                    .set("identity", c.get("fillertype")).set("hinttext", c.get("hinttext")).set("status", rec.get("status")).set("submitname", rec.get("submitname"))
                    .set("content", rec.get("content")).set("competetime", rec.get("competetime")).set("rejectcount", kids(rec, "reject").size())
                    .set("blocklist", names(rec.get("blocked"))).set("blockme", b(in(rec, "blocked", me(q)))).set("surveyurl", "");
            for (Row x : kids(rec, "file")) if (!x.get("status").equals("-1")) item.kids.add(x.copy("item").set("flag", "formfile"));
            r.add(item);
        }
        Reply reply = Server.page(q, r);
        reply.root.set("cycleid", y.get("id"));
        return reply;
    }

    /** Saving keeps the text (and the files already attached); submitting hands the form to the next on its path. */
    static Reply write(Req q, boolean submit) {
        Row[] r = record(q.get("recordid"));
        if (r == null) return Reply.error(q.get("recordid").isEmpty() ? -8 : -44);
        if (!r[2].get("submitname").equals(me(q)) || !r[2].get("status").equals("0")) return Reply.error(-17);
        if (q.get("content").trim().isEmpty()) return Reply.error(-8);
        r[2].set("content", q.get("content"));
        if (!submit) return new Reply();
        r[2].set("status", 1).set("competetime", now());
        Row f = form(r[0].get("form"));
        List<Row> cols = kids(f, "column");
        int at = cols.indexOf(kid(f, "column", r[2].get("columnid")));
        if (at + 1 < cols.size()) r[1].kids.add(record(f, r[0], cols.get(at + 1)));
        else r[1].set("isfinish", 1).set("finishdate", now());
        return new Reply();
    }

    /** A tutor sends a submitted record back: the tutor's open record goes, the reason is kept with the record. */
    static Reply reject(Req q, String currentId, String rejectId, String reason) {
        Row[] cur = record(currentId), rej = record(rejectId);
        if (cur == null || rej == null || cur[1] != rej[1]) return Reply.error(-44);
        if (reason.trim().isEmpty()) return Reply.error(-8);
        if (!cur[2].get("submitname").equals(me(q)) || !cur[2].get("status").equals("0") || !rej[2].get("status").equals("1")) return Reply.error(-17);
        cur[1].kids.remove(cur[2]);
        rej[2].set("status", 0);
        rej[2].kids.add(new Row("reject").set("id", "rj" + seq++).set("comment", reason).set("tutor", name(me(q)))
                .set("rejectdate", now()).set("submitdate", rej[2].get("competetime")));
        return new Reply();
    }

    // ------------------------------------------------------------------ tutors
    static Reply students(Req q, String project) {
        List<Row> r = new ArrayList<>();
        for (Row t : s.table("tutors")) {
            if (!t.get("tutor").equals(me(q)) || !project.isEmpty() && !t.get("project").equals(project)) continue;
            Row l = person(t.get("student"));
            if (l == null || !l.get("fullname").contains(q.get("key")) || r.stream().anyMatch(x -> x.get("id").equals(t.get("student")))) continue;
            r.add(new Row("item").set("id", t.get("student")).set("name", l.get("fullname")).set("department", l.get("department")).set("position", l.get("position"))
                    .set("jobnumber", l.get("jobnumber")).set("instructor", t.get("instructor")).set("tutortime", t.get("tutortime")).set("status", 1));
        }
        return Server.page(q, r);
    }

    /** The records my students' forms wait on me for ("0"), or those I have filled ("1"). */
    static Reply checks(Req q, String state) {
        List<Row> r = new ArrayList<>();
        for (Row i : insts()) {
            Row f = form(i.get("form")), p = s.find("projects", "id", f.get("projectid"));
            if (!path(i).containsKey(me(q)) || i.get("student").equals(me(q)) || !q.get("projectId").isEmpty() && !q.get("projectId").equals(p.get("id"))) continue;
            Row l = person(i.get("student"));
            if (!l.get("fullname").contains(q.get("key"))) continue;
            for (Row y : i.kids) for (Row rec : y.kids) {
                if (!rec.get("submitname").equals(me(q)) || !rec.get("status").equals(state)) continue;
                Row c = kid(f, "column", rec.get("columnid")), t = kid(p, "task", f.get("taskid"));
                r.add(new Row("item").set("id", rec.get("id")).set("taskdetailid", rec.get("id")).set("projectid", p.get("id")).set("projecttitle", p.get("title"))
                        .set("activityid", f.get("id")).set("formid", f.get("id")).set("formtitle", f.get("title")).set("taskid", f.get("taskid"))
                        .set("tasktitle", t == null ? "" : t.get("title")).set("cycleid", y.get("id")).set("cyclenum", y.get("n")).set("cycledate", y.get("startdate"))
                        .set("cycleable", f.get("cycleable")).set("studentid", i.get("student")).set("jobnumber", l.get("jobnumber"))
                        .set("firstperson", l.get("fullname")).set("startperson", l.get("fullname")).set("startpersondepart", l.get("department"))
                        .set("feedbackobject", l.get("fullname")).set("startpersontotal", 1).set("isteacher", 0).set("fieldid", c.get("id"))
                        .set("fieldtitle", c.get("title")).set("instructorid", c.get("instructid")).set("flag", "form"));
            }
        }
        return Server.page(q, r);
    }

    // ------------------------------------------------------------------ calendar and IDP
    static List<Row> agenda(Req q, String from, String to) {
        List<Row> r = new ArrayList<>();
        for (Row p : projects(p -> in(p, "members", me(q))))
            for (Row t : kids(p, "task"))
                if (t.get("begindate").compareTo(to) <= 0 && t.get("enddate").compareTo(from) >= 0) r.add(task(q, p, t).set("formflag", t.get("formflag")));
        r.sort(Comparator.comparing(t -> t.get("begindate")));
        return r;
    }

    /** An IDP activity: status 0 now, 1 to come, 2 past. */
    static Row activity(Req q, Row a) {
        int st = status(a.get("begindate"), a.get("enddate"));
        Row p = a.get("flag").equals("project") ? s.find("projects", "id", a.get("id")) : null;
        return a.copy("item").set("status", st == 0 ? 1 : st == 1 ? 0 : 2).set("isoperation", b(p != null && in(p, "members", me(q))));
    }

    // ------------------------------------------------------------------ lecturers
    static Row lecturer(Req q, Row l) {
        Row r = l.copy("item").set("flag", "lecturer").set("islike", b(in(l, "likers", me(q)))).set("isoneself", b(l.get("user").equals(me(q))));
        r.a.remove("likers");
        return r;
    }

    static Reply lecturers(Req q) {
        String mode = q.get("mode");
        List<Row> r = new ArrayList<>();
        if (mode.equals("user")) return Server.page(q, filter(people(q, u -> true), p -> p.get("name").contains(q.get("key"))));
        if (mode.equals("project")) {
            Row p = s.find("projects", "id", q.get("projectid"));
            if (p == null) return Reply.error(q.get("projectid").isEmpty() ? -8 : -44);
            for (String id : csv(p.get("lecturers"))) r.add(lecturer(q, s.find("lecturers", "id", id)));
        } else if (mode.equals("course")) {
            Row c = s.find("courses", "id", q.get("courseid"));
            if (c == null) return Reply.error(q.get("courseid").isEmpty() ? -8 : -44);
            for (Row w : c.kids) {
                Row l = s.find("lecturers", "id", w.get("teacherid"));
                if (l == null) continue;
                Row item = r.stream().filter(x -> x.get("id").equals(l.get("id"))).findFirst().orElse(null);
                if (item == null) r.add(item = lecturer(q, l));
                item.kids.add(new Row("item").set("flag", "lecturerware").set("coursewareid", w.get("id")).set("coursewarename", w.get("title")));
            }
        } else {
            String cat = q.get("category"), key = q.get("key");
            for (Row l : s.table("lecturers")) if ((cat.isEmpty() || l.get("cate").equals(cat)) && l.get("name").contains(key)) r.add(lecturer(q, l));
            String f = q.get("flag");
            Comparator<Row> by = f.equals("recent") ? Comparator.comparing(l -> l.get("teachtime"))
                    : f.equals("level") ? Comparator.comparingInt(l -> List.of("初级", "中级", "高级", "特级").indexOf(l.get("grade")))
                    : f.equals("commonscore") ? Comparator.comparingDouble(l -> Double.parseDouble(l.get("commonscore")))
                    : f.equals("pv") ? Comparator.comparingInt(l -> Integer.parseInt(l.get("pv"))) : Comparator.comparingInt(l -> Integer.parseInt(l.get("teachcount")));
            if (mode.equals("flag")) r.sort(by.reversed());
        }
        Reply reply = Server.page(q, r);
        reply.root.set("catenamelist", "认证讲师,校外讲师,典型案例讲师,微课设计讲师").set("catetypelist", "certified,external,case,design");
        return reply;
    }

    static Reply own(Req q, Function<Row, Reply> f) {
        return with(q, "lecturers", "userid", l -> l.get("user").equals(me(q)) ? f.apply(l) : Reply.error(-17));
    }

    static List<Row> taught(Row l) { return projects(p -> in(p, "lecturers", l.get("id"))); }

    static String ym(String date) { return date.substring(0, 7).replace("-", ""); }

    static Row wares(Row p, Row item) {
        for (Row t : kids(p, "task")) item.kids.add(new Row("item").set("id", t.get("id")).set("title", t.get("title")));
        return item;
    }

    static Row schedule(String lecturer, String day) {
        for (Row x : s.table("schedules")) if (x.get("lecturer").equals(lecturer) && x.get("day").equals(day)) return x;
        int dow = LocalDate.parse(day, DateTimeFormatter.ofPattern("yyyyMMdd")).getDayOfWeek().getValue();
        return new Row("schedule").set("lecturer", lecturer).set("day", day).set("morning", dow == 2 ? 2 : 0).set("afternoon", dow == 4 ? 2 : 0).set("evening", 0);
    }

    // ------------------------------------------------------------------ subordinates
    static Reply subordinate(Req q, String kind) {
        return with(q, "learners", "relationId", l -> {
            if (!l.get("manager").equals(me(q))) return Reply.error(-17);
            List<Row> r = new ArrayList<>();
            for (Row x : kids(l, kind)) r.add(x.copy("item").set("flag", "sub" + kind));
            return Server.page(q, r);
        });
    }
}
