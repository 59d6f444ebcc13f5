// Exams, exercises, surveys, evaluations and challenges (server side: stubs/server/mlserver/Exams.java).
// An exam or exercise (CMQuestionhandler and subclasses) holds its questions as "question" kids, a survey
// (CMSurvey) as "item" kids; each question holds its "option" kids and the answer state set on it, which
// the question at "curindex" receives. Commits send answers=qid:value;... (see Exams.java). Exercise
// progress and wrong questions stay on the device: filesDir()/exercises/<user>_<id>.xml; an exam's
// answers are kept in filesDir()/exams/<user>_<id>.xml until a commit succeeds (CMExamFailedList).
#include <sys/stat.h>
#include <tinyxml2.h>

#include <cstdio>
#include <fstream>
#include <sstream>

#include "core.h"

using Lock = std::lock_guard<std::recursive_mutex>;

static ItemClass examItem("exam", "TExamListItem"), exerciseItem("exercise", "TExerciseListItem"),
    surveyItem("survey", "TSurveyListItem"), evaluationItem("evaluation", "TSurveyListItem"),
    challengeItem("challenge", "TChallengeListItem");

// a request whose arguments go, in order, as the named parameters (nullptr: not sent)
static Handler send(const char* act, std::vector<const char*> names, Params fixed = {}, int what = 2) {
    return [=](Call& c) {
        Params p = fixed;
        for (size_t i = 0; i < names.size() && i < c.args.size(); i++)
            if (names[i]) p.emplace_back(names[i], c.argStr(i));
        return B(request(c, act, p, what));
    };
}
static Val yes(Call&) { return B(true); }

// ---------------------------------------------------------------- files
static std::string file(const char* dir, const std::string& id) {
    std::string d = filesDir() + "/" + dir;
    mkdir(d.c_str(), 0700);
    return d + "/" + setting("username") + "_" + id + ".xml";
}

static void put(tinyxml2::XMLPrinter& pr, const Obj& o, const char* tag) {
    pr.OpenElement(tag);
    for (auto& kv : o.props) pr.PushAttribute(kv.first.c_str(), kv.second.c_str());
    for (auto& k : o.kids) put(pr, *k, k->tag.empty() ? "item" : k->tag.c_str());
    pr.CloseElement();
}

static void save(const std::string& path, const Obj& o) {
    tinyxml2::XMLPrinter pr(nullptr, true);
    {
        Lock l(g_data);
        put(pr, o, "root");
    }
    std::ofstream(path, std::ios::trunc) << pr.CStr();
}

static bool load(const std::string& path, Obj& into) {
    std::ifstream in(path);
    std::stringstream b;
    b << in.rdbuf();
    return !b.str().empty() && parseReply(b.str(), into) == 0;
}

// ---------------------------------------------------------------- questions (callers hold g_data)
static std::vector<P> kidsOf(const Obj& o, const std::string& tag) {
    std::vector<P> r;
    for (auto& k : o.kids)
        if (k->tag == tag) r.push_back(k);
    return r;
}
static P at(const Obj& o, const std::string& tag, long long i) {
    auto v = kidsOf(o, tag);
    return i >= 0 && i < (long long)v.size() ? v[i] : P();
}
static std::string qtag(Call& c) { return c.cls == "CMSurvey" ? "item" : "question"; }
static P cur(Call& c) { P o = c.obj(); return at(*o, qtag(c), atoll(o->get("curindex").c_str())); }
static int type(const P& q) { return atoi(q->get("type").c_str()); }
static bool on(const P& q, const char* k) { std::string v = q->get(k); return !v.empty() && v != "0" && v != "false"; }

static std::string letters(const P& q) {
    std::string r;
    auto opts = kidsOf(*q, "option");
    for (size_t i = 0; i < opts.size(); i++)
        if (on(opts[i], "check")) r += (char)('A' + i);
    return r;
}
static bool answered(const P& q) {
    if (type(q) == 4 || type(q) == 5) return !q->get("answer").empty();
    if (type(q) != 6) return !letters(q).empty();
    for (auto& o : kidsOf(*q, "option"))
        if (o->get("score").empty()) return false;
    return true;
}
static std::string trim(std::string s) {
    s.erase(0, s.find_first_not_of(" \t\n"));
    s.erase(s.find_last_not_of(" \t\n") + 1);
    return s;
}
static bool right(const P& q) {
    if (!q || !answered(q)) return false;
    return type(q) >= 4 ? trim(q->get("answer")) == trim(q->get("rightanswer")) : letters(q) == q->get("rightanswer");
}
static std::string answers(const Obj& o, const std::string& tag) {
    std::string r;
    for (auto& q : kidsOf(o, tag)) {
        std::string v = type(q) == 4 || type(q) == 5 ? urlEncode(q->get("answer")) : letters(q);
        if (type(q) == 6) {
            v.clear();
            for (auto& opt : kidsOf(*q, "option")) v += (v.empty() ? "" : ",") + opt->get("score");
        }
        r += q->get("id") + ":" + v + ";";
    }
    return r;
}
static void clearAnswer(const P& q) {
    for (const char* k : {"answer", "schecked", "questionitemchecked", "sright", "exerciseanswer"}) q->props.erase(k);
    for (auto& opt : kidsOf(*q, "option")) opt->props.erase("check");
}

// one question (or survey question) at a time: the one at curindex
static Val question(Call& c) {
    const std::string& m = c.method;
    P o = c.obj();
    Lock l(g_data);
    std::string tag = qtag(c);
    P q = cur(c);
    long long n = (long long)kidsOf(*o, tag).size(), i = atoll(o->get("curindex").c_str());
    if (m == "GetItemCount") return I(n);
    if (m == "isFirst") return B(i <= 0);
    if (m == "isLast") return B(i >= n - 1);
    if (m == "Prev" || m == "Next") {
        long long j = i + (m == "Next" ? 1 : -1);
        if (j < 0 || j >= n) return B(false);
        o->props["curindex"] = std::to_string(j);
        return B(true);
    }
    if (m == "setExamId") { o->props["id"] = c.argStr(0); return Val(); }
    if (m == "GetDoneCount") {
        long long d = 0;
        for (auto& k : kidsOf(*o, tag)) d += answered(k);
        return I(d);
    }
    if (m == "IsQuestionComplete") { P k = at(*o, tag, c.arg(0).num()); return B(k && answered(k)); }
    if (m == "isOptionAnswerRight") return B(right(c.args.empty() ? q : at(*o, tag, c.arg(0).num())));
    if (!q) return m == "GetItemOptionCount" ? I(0) : m == "GetRightAnswer" ? S("") : B(false);
    auto opts = kidsOf(*q, "option");
    if (m == "GetItemOptionCount") return I((long long)opts.size());
    if (m == "GetItemOption") {
        long long k = c.arg(0).num();
        if (k < 0 || k >= (long long)opts.size()) return B(false);
        alias(c.argHandle(1), opts[k]);
        return B(true);
    }
    if (m == "GetCurItem") { alias(c.argHandle(0), q); return B(true); }
    if (m == "GetRightAnswer") return S(q->get("rightanswer"));
    if (m == "GetCurIsAchieve") return B(answered(q));
    if (m == "isWrong") return B(on(q, "swrong"));
    if (m == "SetWrong") { q->props["swrong"] = c.arg(0).z() ? "1" : "0"; return Val(); }
    if (m == "setRight") { q->props["sright"] = "1"; q->props["swrong"] = "0"; return Val(); }
    if (m == "SetIsChecked") { q->props["schecked"] = q->props["questionitemchecked"] = c.arg(0).z() ? "1" : "0"; return Val(); }
    if (m == "SetExerciseAnswer") { q->props["exerciseanswer"] = c.arg(0).z() ? "1" : "0"; return Val(); }
    if (m == "SetOptionScore") {
        long long k = c.arg(0).num();
        if (k >= 0 && k < (long long)opts.size()) opts[k]->props["score"] = c.argStr(1);
        return Val();
    }
    if (m == "SetAnswer" && c.args.size() == 1) { q->props["answer"] = c.argStr(0); return Val(); }
    if (m == "SetAnswer") {
        long long k = c.arg(0).num();
        bool checked = c.arg(1).z();
        for (long long j = 0; j < (long long)opts.size(); j++) {
            if (j == k) opts[j]->props["check"] = checked ? "1" : "0";
            else if (checked && type(q) != 2 && type(q) != 6) opts[j]->props["check"] = "0";
        }
        q->props["answer"] = letters(q);
        return Val();
    }
    return B(false);
}
static const char* kQuestion[] = {"GetItemCount", "isFirst", "isLast", "setExamId", "GetDoneCount", "IsQuestionComplete",
                                  "GetItemOptionCount", "GetItemOption", "SetAnswer", "SetExerciseAnswer", "SetIsChecked", "setRight"};
static const char* kWrong[] = {"GetRightAnswer", "isOptionAnswerRight", "isWrong", "SetWrong"};
static const char* kSurvey[] = {"GetItemOptionCount", "GetItemOption", "SetAnswer", "SetOptionScore", "Prev", "Next", "isFirst",
                                "isLast", "GetCurIsAchieve", "GetCurItem"};
static bool regs = [] {
    for (auto m : kQuestion) Reg r((std::string("CMQuestionhandler.") + m).c_str(), question);
    for (auto m : kWrong) Reg r((std::string("CMWrongQuestion.") + m).c_str(), question);
    for (auto m : kSurvey) Reg r((std::string("CMSurvey.") + m).c_str(), question);
    return true;
}();

// ---------------------------------------------------------------- loading and committing
// the answer state of saved questions on the same questions of o
static void merge(Obj& o, const Obj& saved) {
    for (auto& q : kidsOf(o, "question"))
        for (auto& s : kidsOf(saved, "question")) {
            if (s->get("id") != q->get("id")) continue;
            for (const char* k : {"answer", "schecked", "questionitemchecked", "swrong", "sright", "exerciseanswer"}) q->props[k] = s->get(k);
            auto a = kidsOf(*q, "option"), b = kidsOf(*s, "option");
            for (size_t i = 0; i < a.size() && i < b.size(); i++) a[i]->props["check"] = b[i]->get("check");
        }
}

// loads questions like request(), without paging; post runs on the reply (g_data held)
static void fetch(Call& c, const std::string& act, const Params& p, std::function<void(Obj&)> post = nullptr) {
    refreshFilesDir(c.env);
    P o = c.obj();
    int gen;
    {
        Lock l(g_data);
        o->running = true;
        o->refresh = true;
        o->act.clear();
        gen = ++o->gen;
    }
    std::string url = buildUrl(act, p);
    async(c, [o, url, gen, post](int&) {
        std::string body;
        Obj r;
        int rc = httpGet(url, body);
        if (rc == 0) rc = parseReply(body, r);
        Lock l(g_data);
        if (o->gen != gen) return kNoCallback;
        o->running = false;
        if (rc == 0) {
            for (auto& kv : r.props) o->props[kv.first] = kv.second;
            o->kids = r.kids;
            o->props["curindex"] = "0";
            o->end = true;
            if (post) post(*o);
        }
        return rc;
    }, 2);
}

// the CMChallengeLevelResult instance, which shows the result of a level committed elsewhere
static P levelResult(JNIEnv* env) {
    jclass k = env->FindClass("com/soldenor/mlplayer/business/CMChallengeLevelResult");
    if (!k) { env->ExceptionClear(); return P(); }
    jmethodID m = env->GetStaticMethodID(k, "GetInstance", "()Lcom/soldenor/mlplayer/business/CMChallengeLevelResult;");
    jobject o = m ? env->CallStaticObjectMethod(k, m) : nullptr;
    env->ExceptionClear();
    P d = o ? objOf(handleOf(env, o)) : P();
    if (o) env->DeleteLocalRef(o);
    env->DeleteLocalRef(k);
    return d;
}

// posts the answers held in the questions; callback 3
static Val commit(Call& c, const std::string& act, Params p, bool challenge) {
    refreshFilesDir(c.env);
    P o = c.obj(), result = challenge ? levelResult(c.env) : P();
    bool exam = c.runtimeClass() == "CMExam";
    std::string path;
    int gen;
    {
        Lock l(g_data);
        p.emplace_back("id", o->get("id"));
        p.emplace_back("answers", answers(*o, qtag(c)));
        if (exam) path = file("exams", o->get("id"));
        o->running = true;
        gen = ++o->gen;
    }
    if (exam) save(path, *o);
    std::string url = buildUrl(act, {});
    async(c, [o, url, p, gen, result, path](int&) {
        std::string body;
        Obj r;
        int rc = httpPost(url, p, {}, body);
        if (rc == 0) rc = parseReply(body, r);
        Lock l(g_data);
        if (o->gen != gen) return kNoCallback;
        o->running = false;
        if (rc == 0) {
            o->props["mode"] = "done";
            if (!path.empty()) remove(path.c_str());
            if (result)
                for (auto& kv : r.props) result->props[kv.first] = kv.second;
        }
        return rc;
    }, 3);
    return Val();
}

// an exam left unfinished goes on with the answers given so far
static Reg startExam("CMExam.StartExam", [](Call& c) {
    std::string id = c.argStr(0);
    fetch(c, "exam.start", {{"id", id}}, [id](Obj& o) {
        o.props["mode"] = "start";
        Obj saved;
        if (load(file("exams", id), saved)) merge(o, saved);
    });
    return Val();
});
static Reg viewExam("CMExam.ViewExamQuestion", [](Call& c) { fetch(c, "exam.view", {{"id", c.argStr(0)}}); return Val(); });
static Reg commitExam("CMWrongQuestion.Commit", [](Call& c) { return commit(c, "exam.commit", {}, false); });
static Reg commitChallenge("CMWrongQuestion.CommitChallenge", [](Call& c) {
    return commit(c, "challenge.commitexam", {{"levelid", c.argStr(0)}}, true);
});
// an exam's answers as they were left (SaveStatus), for committing again what could not be committed
static Reg saveStatus("CMQuestionhandler.SaveStatus", [](Call& c) {
    refreshFilesDir(c.env);
    P o = c.obj();
    std::string id;
    {
        Lock l(g_data);
        if (o->get("mode") != "start") return B(false);
        id = o->get("id");
    }
    save(file("exams", id), *o);
    return B(true);
});
static Reg loadExam("CMExam.LoadFromDB", [](Call& c) {
    refreshFilesDir(c.env);
    P o = c.obj();
    Obj saved;
    std::string id;
    {
        Lock l(g_data);
        id = o->get("id");
    }
    if (!load(file("exams", id), saved)) return B(false);
    Lock l(g_data);
    o->props = saved.props;
    o->kids = saved.kids;
    return B(true);
});

static std::map<std::string, int> g_cutScreen;   // times an exam's screen was left
static Reg cutUpdate("CMExam.UpdateExamCutScreenNum", [](Call& c) { Lock l(g_data); g_cutScreen[c.argStr(0)]++; return B(true); });
static Reg cutGet("CMExam.GetExamCutScreenNum", [](Call& c) { Lock l(g_data); return I(g_cutScreen[c.argStr(0)]); });
static Reg cutReset("CMExam.ResetExamCutScreenNum", [](Call&) { Lock l(g_data); g_cutScreen.clear(); return B(true); });

// ---------------------------------------------------------------- exercises and wrong questions
static Reg exerciseQuestions("CMExercise.GetExerciseQuestion", [](Call& c) {
    std::string id = c.argStr(0);
    fetch(c, "exercise.questions", {{"id", id}}, [id](Obj& o) {
        o.props["id"] = id;
        Obj saved;
        if (!load(file("exercises", id), saved)) return;
        o.props["curindex"] = saved.get("curindex");
        merge(o, saved);
    });
    return Val();
});

static void saveExercise(Call& c) {
    refreshFilesDir(c.env);
    P o = c.obj();
    std::string id;
    {
        Lock l(g_data);
        id = o->get("id");
    }
    if (!id.empty()) save(file("exercises", id), *o);
}
static Reg saveExerciseStatus("CMWrongQuestion.SaveExerciseStatus", [](Call& c) { saveExercise(c); return Val(); });
static Reg clearAnswers("CMWrongQuestion.ClearAnswer", [](Call& c) {
    {
        P o = c.obj();
        Lock l(g_data);
        for (auto& q : kidsOf(*o, "question")) clearAnswer(q);
        o->props["curindex"] = "0";
    }
    saveExercise(c);
    return B(true);
});
// the wrong questions of an exercise, to be answered again
static Reg wrongQuestions("CMWrongQuestion.GetWrongQuestion", [](Call& c) {
    refreshFilesDir(c.env);
    std::string id = c.argStr(0);
    Obj saved;
    load(file("exercises", id), saved);
    P o = c.obj();
    {
        Lock l(g_data);
        o->kids.clear();
        for (auto& q : kidsOf(saved, "question")) {
            if (!on(q, "swrong")) continue;
            clearAnswer(q);
            o->kids.push_back(q);
        }
        o->props["id"] = id;
        o->props["curindex"] = "0";
    }
    notify(c, 2, 0, 0);
    return Val();
});
// a question answered right in the wrong-question list leaves it
static Reg saveWrong("CMWrongQuestion.SaveWrongStatus", [](Call& c) {
    refreshFilesDir(c.env);
    P o = c.obj();
    std::string path;
    {
        Lock l(g_data);
        path = file("exercises", o->get("id"));
    }
    Obj saved;
    if (!load(path, saved)) return Val();
    {
        Lock l(g_data);
        for (auto& q : kidsOf(*o, "question"))
            for (auto& s : kidsOf(saved, "question"))
                if (s->get("id") == q->get("id")) s->props["swrong"] = q->get("swrong");
    }
    save(path, saved);
    return Val();
});
static Reg wrongTime("CMWrongQuestion.UpdateWrongTime", yes);

static long long countSaved(Call& c, bool wrong) {
    refreshFilesDir(c.env);
    Obj saved;
    load(file("exercises", c.argStr(0)), saved);
    long long n = 0;
    for (auto& q : kidsOf(saved, "question")) n += wrong ? on(q, "swrong") : right(q);
    return n;
}
static Reg rightCount("CMExercise.GetRightCountExcise", [](Call& c) { return I(countSaved(c, false)); });
static Reg wrongCount("CMExercise.GetWrongCountExcise", [](Call& c) { return I(countSaved(c, true)); });

// an exercise of the list shows the progress kept on the device
static Reg exerciseRefresh("CMExerciseList.Refresh", [](Call& c) {
    refreshFilesDir(c.env);
    P item = c.argObj(0);
    if (!item) return B(false);
    std::string id;
    {
        Lock l(g_data);
        id = item->get("id");
    }
    Obj saved;
    if (!load(file("exercises", id), saved)) return B(true);
    long long done = 0;
    for (auto& q : kidsOf(saved, "question")) done += answered(q);
    Lock l(g_data);
    item->props["completecount"] = std::to_string(done);
    item->props["curindex"] = saved.get("curindex");
    return B(true);
});

// ---------------------------------------------------------------- exams whose commit failed
static std::string failedFile() { return filesDir() + "/examfailed_" + setting("username") + ".xml"; }
static void saveFailed(const P& o) { save(failedFile(), *o); }
static Reg failedLoad("CMExamFailedList.LoadFromDB", [](Call& c) {
    refreshFilesDir(c.env);
    Obj saved;
    load(failedFile(), saved);
    P o = c.obj();
    Lock l(g_data);
    o->kids = saved.kids;
    return B(true);
});
static Val failedChange(Call& c) {
    refreshFilesDir(c.env);
    P o = c.obj(), item = c.argObj(0);
    {
        Lock l(g_data);
        std::string id = item ? item->get("id") : "";
        for (auto it = o->kids.begin(); it != o->kids.end();)
            it = c.method == "ClearAll" || (*it)->get("id") == id ? o->kids.erase(it) : it + 1;
        if (c.method == "AddExamFailed" && item) {
            P k = item->copy();
            k->tag = "item";
            o->kids.push_back(k);
        }
    }
    saveFailed(o);
    return B(true);
}
static Reg failedAdd("CMExamFailedList.AddExamFailed", failedChange), failedRemove("CMExamFailedList.RemoveItem", failedChange),
    failedClear("CMExamFailedList.ClearAll", failedChange);

// ---------------------------------------------------------------- lists
static Val removeItem(Call& c) {
    P o = c.obj();
    Lock l(g_data);
    long long i = c.arg(0).num(), n = 0;
    for (auto it = o->kids.begin(); it != o->kids.end(); ++it)
        if ((*it)->tag == "item" && n++ == i) { o->kids.erase(it); return B(true); }
    return B(false);
}
// an item changed elsewhere (another list's copy) replaces this list's item with the same id
static Val update(Call& c) {
    P o = c.obj(), item = c.argObj(0);
    Lock l(g_data);
    if (!item) return B(false);
    for (auto& k : o->kids)
        if (k->get("id") == item->get("id")) {
            if (k != item) k->props = item->props;
            return B(true);
        }
    return B(false);
}
static Reg examAll("CMExamList.GetList", [](Call& c) { return B(request(c, "exam.list", {{"kind", c.arg(0).z() ? "all" : "open"}})); });
static Reg examKind("CMExamList.GetExamList", [](Call& c) {
    return B(request(c, "exam.list", {{"kind", c.arg(0).z() ? "done" : c.arg(1).z() ? "outdated" : "open"}}));
});
static Reg examTrain("CMExamList.GetTrainList", [](Call& c) {
    return B(request(c, "exam.list", {{"trainid", c.argStr(0)}, {"kind", c.arg(1).z() ? "all" : "open"}}));
});
static Reg examById("CMExamList.GetExamById", send("exam.get", {"id"}));
static Reg examRefresh("CMExamList.Refresh", yes), examUpdate("CMExamList.Update", update), examRemove("CMExamList.RemoveItem", removeItem);
static Reg examRank("CMExamRankList.RequestExamRankByID", send("exam.rank", {"id"}));

static Reg exerciseList("CMExerciseList.GetList", send("exercise.list", {}));
static Reg exerciseKey("CMExerciseList.GetListWithKey", send("exercise.list", {"key"}));
static Reg exerciseTrain("CMExerciseList.GetTrainList", send("exercise.list", {"trainid"}));
static Reg exerciseById("CMExerciseList.GetExerciseById", send("exercise.get", {"id"}));

static Reg surveyList("CMSurveyList.GetList", send("survey.list", {"completed"}));
static Reg surveyTrain("CMSurveyList.GetTrainSurveyList", send("survey.list", {"trainid", "completed", "flag"}));
static Reg surveyProject("CMSurveyList.GetProjectSurveyList", send("survey.list", {"projectid", "completed", "flag"}));
static Reg surveyById("CMSurveyList.GetSurveyById", send("survey.get", {"id"}));
// a teaching form's evaluation column (CMColumnsFragment): the survey whose id is the column id
static Reg formById("CMSurveyList.GetFromSurveyById", send("survey.get", {nullptr, nullptr, "id"}));
static Reg surveyRefresh("CMSurveyList.Refresh", yes), surveyUpdate("CMSurveyList.Update", update),
    surveyRemove("CMSurveyList.RemoveItem", removeItem);

static Reg challengeList("CMChallengeList.RequestList", send("challenge.list", {}));
static Reg challengeById("CMChallengeList.GetChallengeById", send("challenge.get", {"id"}));
static Reg challengeRefresh("CMChallengeList.Refresh", yes), challengeUpdate("CMChallengeList.Update", update);
static Reg levels("CMChallengeLevelList.RequestList", send("challenge.levels", {"id"}));
static Reg rank("CMChallengeRank.RequestList", send("challenge.rank", {"id"}));
static Reg rankRefresh("CMChallengeRank.Refresh", yes), rankUpdate("CMChallengeRank.Update", update);
static Reg levelCheck("CMChallengeLevelResult.CheckChallengeResult", send("challenge.result", {"levelid", "type"}, {}, 3));
static Reg levelCourse("CMChallengeLevelResult.CommitChallengeCourse", send("challenge.course", {"levelid"}, {}, 3));

// ---------------------------------------------------------------- surveys
static Reg getSurvey("CMSurvey.GetSurvey", [](Call& c) {
    std::string id = c.argStr(0);
    fetch(c, "survey.questions", {{"id", id}}, [id](Obj& o) { o.props["id"] = id; });
    return Val();
});
static Reg formSurvey("CMSurvey.GetFormSurvey", [](Call& c) {
    std::string id = c.argStr(0);
    fetch(c, "survey.questions", {{"id", id}}, [id](Obj& o) { o.props["id"] = id; });
    return Val();
});
static Reg surveyStatus("CMSurvey.SaveStatus", yes);
static Val commitSurvey(Call& c) {
    if (c.method == "CommitChallengeAnswer") return commit(c, "challenge.commitsurvey", {{"levelid", c.argStr(0)}}, true);
    if (c.method == "CommitFormAnswer")
        return commit(c, "survey.commit", {{"activityid", c.argStr(0)}, {"stuid", c.argStr(1)}, {"cycleid", c.argStr(2)}, {"recordid", c.argStr(3)}}, false);
    return commit(c, "survey.commit", {}, false);
}
static Reg commitAnswer("CMSurvey.CommitAnswer", commitSurvey), commitTrain("CMSurvey.CommitAnswerTrainId", commitSurvey),
    commitLevel("CMSurvey.CommitChallengeAnswer", commitSurvey), commitForm("CMSurvey.CommitFormAnswer", commitSurvey);
