// Projects, trainings and sign-in, forms, tutors, calendar, IDP, tasks, lecturers, subordinates (server side:
// stubs/server/mlserver/Projects.java): the handlers where the generic rules of core.cpp are wrong. Many method
// names are shared by several classes (Request, RequestList, GetList, Apply...) or their callers pass other
// arguments than the declared names say, so these go to operations of their own with positional parameters.
#include <algorithm>

#include "core.h"

using Lock = std::lock_guard<std::recursive_mutex>;

// lists handing out CMItem give these classes by the items' flag
static ItemClass projectItem("project", "TProjectItem"), columnItem("formcolumn", "TFormDetailCategoryItem"),
    teacherItem("missionteacher", "TMissionTeacherItem"), wareItem("lecturerware", "TSecondCoursewareItem"),
    fileItem("formfile", "TFormFileItem");

// the call's arguments in order as the named parameters; a name "k=v" is a fixed parameter taking no argument
static Params named(Call& c, const std::vector<const char*>& names) {
    Params p;
    size_t i = 0;
    for (const char* n : names) {
        std::string s = n;
        auto eq = s.find('=');
        if (eq != std::string::npos) p.emplace_back(s.substr(0, eq), s.substr(eq + 1));
        else p.emplace_back(s, c.argStr(i++));
    }
    return p;
}

// a request whose reply only sets values of this object (its list stays); calls back `what` (0: nothing)
static Val post(Call& c, const std::string& act, const Params& p, int what = 3, const std::string& file = "") {
    refreshFilesDir(c.env);
    P o = c.obj();
    std::string url = buildUrl(act, p);
    async(c, [o, url, file, what](int&) {
        std::string body;
        Obj r;
        int rc = file.empty() ? httpGet(url, body) : httpPost(url, {}, {{"file", file}}, body);
        if (rc == 0) rc = parseReply(body, r);
        if (rc == 0) {
            Lock l(g_data);
            for (auto& kv : r.props) o->props[kv.first] = kv.second;
        }
        return what ? rc : kNoCallback;
    }, what);
    return B(true);
}

static Handler list(const char* act, std::vector<const char*> names) {
    return [=](Call& c) { return B(request(c, act, named(c, names))); };
}
static Handler result(const char* act, std::vector<const char*> names, int what = 3) {
    return [=](Call& c) { return post(c, act, named(c, names), what); };
}
// a request about the item itself, sent with its id
static Handler self(const char* act, int what) {
    return [=](Call& c) {
        std::string id;
        {
            Lock l(g_data);
            id = c.obj()->get("id");
        }
        return what == 2 ? B(request(c, act, {{"id", id}})) : post(c, act, {{"id", id}}, what);
    };
}
static Val yes(Call&) { return B(true); }

// GetItem(i[, dst]) of a list whose items are of a class the declaration does not name
static Val itemAs(Call& c, const std::function<std::string(const P&)>& cls) {
    return itemAt(c, listOf(c.obj()), [&](const P& kid) { return c.newItem(cls(kid), kid); });
}
static Handler itemOf(const char* cls) {
    return [=](Call& c) { return itemAs(c, [=](const P&) { return std::string(cls); }); };
}
static std::string flagOf(const P& k) {
    Lock l(g_data);
    return k->get("flag");
}

static int regs = [] {
    std::vector<std::pair<const char*, Handler>> h = {
        // projects
        {"CMProjectList.RequestStudentProjectList", list("project.student", {"studentid"})},
        {"CMProjectTeamList.GetList", list("project.teams", {"projectid"})},
        {"CMProjectStasticInfo.GetList", list("project.stats", {"projectid"})},
        {"CMProjectStasticList.GetList", list("project.rank", {"id", "flag"})},
        {"CMProjectTeamList.PickTeam", result("project.pickteam", {"projectid", "teamid"})},
        {"CMProjectTaskList.EnterProjectTask", result("EnterProjectTask", {"existId", "doWhat", "mail"}, 0)},
        {"TProjectItem.RequestInfo", self("project.info", 2)},
        {"TProjectItem.Apply", self("project.apply", 3)},
        {"TProjectItem.CancelApply", self("project.cancelapply", 3)},
        {"TProjectItem.Refresh", yes},
        {"TProjectItem.Update", yes},
        {"CMLecturerProjectApplyDetail.Request", list("lproject.applydetail", {"projectid"})},
        {"CMLecturerProjectApplyPersonList.Request", list("lproject.applypersons", {"projectid", "flag", "key"})},
        {"CMLecturerProjectApplyPersonList.AuditApply", result("lproject.audit", {"projectid", "op", "ids"})},
        {"CMLecturerProjectApplyPersonList.NotifyNoApply", result("lproject.notify", {"projectid"})},
        {"CMLecturerProjectSigninPersonList.Request", list("lproject.signpersons", {"projectid", "signid", "flag", "key"})},
        {"CMLecturerProjectSigninPersonList.NotifyNoSignin", result("lproject.notify", {"projectid", "signid"})},
        {"CMLecturerProjectEvaluationStasticsList.Request", list("lproject.evaluations", {"projectid"})},
        {"CMLecturerProjectHomeworkList.Request", list("lproject.homeworks", {"projectid"})},
        {"CMLecturerProjectHomeworkPersonList.Request", list("lproject.workpersons", {"projectid", "workid", "flag", "key"})},
        {"CMLecturerProjectHomeworkPersonList.NotifyNoSumit", result("lproject.notify", {"projectid", "workid"})},
        {"CMLecturerProjectApplyDetail.GetItem", itemOf("TLecturerProjectApplyDetailItem")},
        {"CMLecturerProjectApplyPersonList.GetItem", itemOf("TLecturerProjectApplyPersonItem")},
        {"CMLecturerProjectSigninPersonList.GetItem", itemOf("TLecturerProjectSigninPersonItem")},
        {"CMLecturerProjectEvaluationStasticsList.GetItem", itemOf("TLecturerProjectEvaluationStasticsItem")},
        {"CMLecturerProjectHomeworkList.GetItem", itemOf("TLecturerProjectHomeworkItem")},
        {"CMLecturerProjectHomeworkPersonList.GetItem", itemOf("TLecturerProjectHomeworkPersonItem")},
        {"TLecturerProjectHomeworkItem.RequestDetail", result("lproject.homework", {"projectid", "workid"})},
        {"TLecturerProjectEvaluationStasticsItem.RequestDetail", [](Call& c) {
             Params p;
             {
                 Lock l(g_data);
                 p = {{"id", c.obj()->get("id")}, {"projectid", c.obj()->get("projectid")}};
             }
             return post(c, "lproject.evaluation", p);
         }},
        // trainings and sign-in
        {"CMMyTrainList.RequestTrainApplyList", list("train.mine", {})},
        {"TMyTrainItem.RequestInfo", self("train.class", 2)},
        {"CMTrainApplyList.RequestTrainApplyList", list("train.applylist", {"flag"})},
        {"TTrainApplyItem.RequestInfo", self("train.info", 2)},
        {"TTrainApplyItem.Apply", self("train.apply", 3)},
        {"TTrainApplyItem.CancelApply", self("train.cancelapply", 3)},
        {"TTrainApplyItem.Refresh", yes},
        {"TTrainApplyItem.Update", yes},
        {"CMTrainSignInList.RequestTrainApplyList", list("signin.list", {"flag"})},
        {"CMTrainSignInList.RequestApplyListByTrainID", list("signin.list", {"trainid"})},
        {"CMTrainSignInList.RequestApplyListByProjectID", list("signin.list", {"projectid"})},
        {"TTrainSignInItem.RequestInfo", self("signin.info", 2)},
        {"TTrainSignInItem.SignInTrain", self("signin.sign", 3)},
        {"TTrainSignInItem.Refresh", yes},
        {"TTrainSignInItem.Update", yes},
        {"CMUnDone.GetUnDone", list("GetUnDone", {})},
        // forms
        {"CMTaskFormList.RequestList", list("form.list", {"taskid"})},
        {"CMTaskFormDetailList.RequestList", list("form.process", {"taskid"})},
        {"CMTaskFormUpload.RequestList", list("form.records", {"activityid", "cycleid", "stuid"})},
        {"CMTaskFormUpload.SaveFormFile", result("form.save", {"activityid", "cycleid", "recordid", "stuid", "content"})},
        {"CMTaskFormUpload.SubmitFormFile", result("form.submit", {"activityid", "cycleid", "recordid", "stuid", "content"})},
        {"CMTaskFormUpload.RejectColumn", result("form.reject", {"currentid", "rejectid", "activityid", "cycleid", "content"})},
        {"CMTaskFormUpload.DeleteFile", result("form.deletefile", {"fileid"})},
        {"CMFormCycleList.ChangeFormCycleAdd", result("form.cycleadd", {"activityid"})},
        {"CMFormCycleList.ChangeFormCycleEnd", result("form.cycleend", {"activityid"})},
        {"CMMissionTeacherList.RequestList", list("form.tutors", {"projectid", "taskid"})},
        {"CMMissionTeacherList.RequestListForType", list("form.tutors", {"projectid", "instructid"})},
        {"CMFormMissionShareList.RequestList", list("form.share", {"activityid", "recordid", "stuid", "flag"})},
        {"CMSearchTutorList.RequestTutoredList", list("tutor.search", {"projectid", "instructid", "key"})},
        {"CMSearchTutorList.AddTutor", result("tutor.add", {"projectid", "instructid", "tutorid"})},
        // tutors
        {"CMTutorStudentList.RequestTutoredList", list("tutor.students", {"projectid", "formid", "columnid", "instructorid", "key"})},
        {"CMTutorCheckList.RejectStudentForm", result("tutor.goback", {"taskdetailid", "studentid"})},
        // calendar, IDP, career map
        {"CMCalendarActivityList.RequestList", list("calendar.list", {"start", "end"})},
        {"CMIDPTreeList.RequestIDPTree", list("idp.tree", {"year"})},
        {"CMIDPTreeList.GetItem", [](Call& c) { return itemAs(c, [](const P& k) { return std::string(flagOf(k) == "month" ? "CMCatItem" : "TActivityItem"); }); }},
        {"CMPromotionMap.GetItem", itemOf("TNodeItem")},
        // lecturers
        {"CMLecturerList.RequestByProjectID", list("lecturer.list", {"projectid", "mode=project"})},
        {"CMLecturerList.RequestByCourseId", list("lecturer.list", {"courseid", "projectid", "mode=course"})},
        {"CMLecturerList.RequestByFlag", list("lecturer.list", {"flag", "mode=flag"})},
        {"CMLecturerList.RequestByFlagAndType", list("lecturer.list", {"flag", "category", "mode=flag"})},
        {"CMLecturerList.SearchLecturer", list("lecturer.list", {"key", "mode=search"})},
        {"CMLecturerList.SearchAllUser", list("lecturer.list", {"key", "mode=user"})},
        {"CMLecturerList.SubmitIntroduction", result("lecturer.intro", {"introduction", "userid"})},
        {"CMLecturerList.UploadLecturerPhoto", [](Call& c) { return post(c, "lecturer.photo", {{"userid", c.argStr(1)}}, 3, c.argStr(0)); }},
        {"CMLecturerList.nativesetListener", [](Call&) { return Val(); }},
        {"CMLecturerList.Refresh", yes},
        {"CMLecturerList.Update", yes},
        {"CMLecturerFeeList.Request", list("lecturer.fees", {"id", "month"})},
        {"CMLecturerFeeList.GetItem", itemOf("TLecturerFeeCatItem")},
        {"CMLecturerScheduleList.Request", list("lecturer.schedule", {"id", "begin", "end"})},
        {"CMLecturerScheduleList.ToggleScheduleStatus", result("lecturer.toggle", {"userid", "day", "slot", "status"})},
        {"CMLecturerScheduleList.GetItem", itemOf("TLecturerScheduleItem")},
        {"CMLecturerLectureList.Request", list("lecturer.lectures", {"id", "key"})},
        {"CMLecturerLectureList.GetItem", itemOf("TLecturerLectureCatItem")},
        {"CMLecturerMaterialList.RequestMaterialListByCategory", list("lecturer.materials", {"category", "key"})},
        {"CMLecturerMaterialList.FavoriteMaterial", result("lecturer.favorite", {"id", "type"})},
        // subordinates
        {"CMSubordinateFilesList.RequestList", list("subordinate.list", {"post", "type", "key", "start", "end"})},
        {"CMSubordinateFilesDetailList.GetItem", [](Call& c) {
             return itemAs(c, [](const P& k) {
                 std::string f = flagOf(k);
                 return std::string(f == "subexam" ? "TSubordinateFilesDetailOfExamItem" : f == "subproject" ? "TSubordinateFilesDetailOfProjectItem"
                                                                                                           : "TSubordinateFilesDetailOfCourseItem");
             });
         }},
        {"CMSubordinateFilesDetailList.RequestTotalCount", [](Call& c) { Lock l(g_data); return I(c.obj()->total); }},
    };
    for (auto& x : h) Reg(x.first, x.second);
    return 0;
}();

// the count a "to do" entry carries
static Reg undoneCount("TUnDoneItem.GetItemCount", [](Call& c) { Lock l(g_data); return I(atoll(c.obj()->get("itemcount").c_str())); });

// a handled application or sign-in leaves the list: the screen refreshes it afterwards
static Val removeAt(Call& c) {
    P o = c.obj();
    auto list = listOf(o);
    long long i = c.arg(0).num();
    if (i < 0 || i >= (long long)list.size()) return B(false);
    Lock l(g_data);
    o->kids.erase(std::find(o->kids.begin(), o->kids.end(), list[i]));
    return B(true);
}
static Reg applyRemove("CMTrainApplyList.RemoveSuccessItem", removeAt);
static Reg signRemove("CMTrainSignInList.RemoveSuccessItem", removeAt);

// choosing tutors: a tutor is checked per kind (group); Commit sends kind:tutor pairs
static Reg checkTutor("CMMissionTeacherList.SetChecked", [](Call& c) {
    auto groups = listOf(c.obj());
    long long g = c.arg(0).num(), i = c.arg(1).num();
    if (g < 0 || g >= (long long)groups.size()) return Val();
    auto tutors = listOf(groups[g]);
    Lock l(g_data);
    for (long long k = 0; k < (long long)tutors.size(); k++) tutors[k]->props["checked"] = k == i && c.arg(2).z() ? "1" : "0";
    return Val();
});
static std::string chosenTutors(const P& o) {
    std::string r;
    for (auto& g : listOf(o))
        for (auto& t : listOf(g)) {
            Lock l(g_data);
            if (t->get("checked") == "1") r += (r.empty() ? "" : ",") + g->get("id") + ":" + t->get("id");
        }
    return r;
}
static Reg commitTutors("CMMissionTeacherList.Commit", [](Call& c) {
    return post(c, "form.committutor", {{"activityid", c.argStr(0)}, {"projectid", c.argStr(1)}, {"taskid", c.argStr(2)}, {"tutors", chosenTutors(c.obj())}});
});
static Reg reselectTutors("CMMissionTeacherList.ReselectTutor", [](Call& c) {
    return post(c, "form.committutor", {{"activityid", c.argStr(0)}, {"projectid", c.argStr(1)}, {"taskid", c.argStr(2)},
                                        {"rejectrecordid", c.argStr(3)}, {"tutors", chosenTutors(c.obj())}});
});

// who must not see a record: the selected people of the share list
static Reg selectShare("CMFormMissionShareList.SetSelect", [](Call& c) {
    auto l = listOf(c.obj());
    long long i = c.arg(0).num();
    if (i >= 0 && i < (long long)l.size()) {
        Lock k(g_data);
        l[i]->props["isblock"] = c.arg(1).z() ? "1" : "0";
    }
    return Val();
});
static Reg commitShare("CMFormMissionShareList.Commit", [](Call& c) {
    std::string ids;
    for (auto& k : listOf(c.obj())) {
        Lock l(g_data);
        if (k->get("isblock") == "1") ids += (ids.empty() ? "" : ",") + k->get("id");
    }
    return post(c, "form.block", {{"activityid", c.argStr(0)}, {"recordid", c.argStr(1)}, {"stuid", c.argStr(2)}, {"ids", ids}});
});

// the record being written is the last of the list; an uploaded file joins it at once
static Reg lastText("CMTaskFormUpload.GetLastTextItem", [](Call& c) {
    auto l = listOf(c.obj());
    if (l.empty()) return B(false);
    alias(c.argHandle(0), l.back());
    return B(true);
});
static Reg upload("CMTaskFormUpload.UploadFile", [](Call& c) {
    refreshFilesDir(c.env);
    auto l = listOf(c.obj());
    P rec = l.empty() ? P() : l.back();
    std::string id;
    if (rec) {
        Lock k(g_data);
        id = rec->get("id");
    }
    std::string url = buildUrl("form.upload", {{"recordid", id}, {"title", c.argStr(1)}}), path = c.argStr(0);
    async(c, [rec, url, path](int&) {
        std::string body;
        Obj r;
        int rc = httpPost(url, {}, {{"file", path}}, body);
        if (rc == 0) rc = parseReply(body, r);
        if (rc == 0 && rec) {
            auto f = std::make_shared<Obj>();
            f->tag = "item";
            f->props = r.props;
            f->props["flag"] = "formfile";
            Lock k(g_data);
            rec->kids.push_back(f);
        }
        return rc;
    }, 3);
    return B(true);
});

// a like counts once; the list's item shows it; OnRating(0, result)
static Reg like("CMLecturerList.LecturerLike", [](Call& c) {
    refreshFilesDir(c.env);
    P o = c.obj();
    std::string id = c.argStr(0), url = buildUrl("lecturer.like", {{"userid", id}});
    async(c, [o, id, url](int& a2) {
        std::string body;
        Obj r;
        int rc = httpGet(url, body);
        if (rc == 0) rc = parseReply(body, r);
        if (rc == 0) {
            Lock l(g_data);
            for (auto& k : o->kids)
                if (k->get("id") == id) k->props["islike"] = "1", k->props["pv"] = r.props["pv"];
        }
        a2 = rc;
        return 0;
    }, 6);
    return B(true);
});
