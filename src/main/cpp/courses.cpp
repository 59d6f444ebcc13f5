// Tabs, courses, courseware, comments, favourites, search, downloads, news, notices, push messages, live, special
// topics, version check: the handlers where the generic rules of core.cpp are wrong.
#include <sys/stat.h>
#include <unistd.h>

#include <algorithm>
#include <chrono>
#include <fstream>
#include <set>
#include <sstream>
#include <thread>

#include <tinyxml2.h>

#include "core.h"

using Lock = std::lock_guard<std::recursive_mutex>;

// generic lists hand out courses and news as the items the screens test for
static ItemClass courseItems("course", "TCoursewareItem");
static ItemClass newsItems("news", "TBrowserItem");
static ItemClass liveItems("live", "TLiveListItem");

static const char* kPkg = "com/soldenor/mlplayer/business/";

static std::string readFile(const std::string& path) {
    std::ifstream in(path, std::ios::binary);
    std::stringstream b;
    b << in.rdbuf();
    return b.str();
}

static void mkdirs(const std::string& dir) {
    for (size_t p = 1; p != std::string::npos; p = dir.find('/', p + 1)) mkdir(dir.substr(0, p).c_str(), 0755);
    mkdir(dir.c_str(), 0755);
}

static bool exists(const std::string& path) {
    struct stat st;
    return !path.empty() && stat(path.c_str(), &st) == 0;
}

static long long fileSize(const std::string& path) {
    struct stat st;
    return stat(path.c_str(), &st) == 0 ? (long long)st.st_size : 0;
}

static std::string baseName(const std::string& url) {
    std::string u = url.substr(0, url.find('?'));
    return u.substr(u.rfind('/') + 1);
}

// ---------------------------------------------------------------- items handed out by lists
// the Java class for a list item, by its flag (courses with model 1 are courseware)
static std::string classFor(const P& k) {
    std::string flag, model;
    {
        Lock l(g_data);
        flag = k->get("flag");
        model = k->get("model");
    }
    if (flag == "course") return model == "1" ? "TCoursewareItem" : "TClassItem";
    if (flag == "news") return "TBrowserItem";
    if (flag == "banner" || flag == "grid" || flag == "list" || flag == "category") return "CMCatItem";
    return "";
}

static jobject make(Call& c, const P& kid, std::string decl, const std::string& want) {
    if (!kid) return nullptr;
    if (!want.empty()) {
        jclass w = c.env->FindClass((kPkg + want).c_str());
        jclass d = c.env->FindClass(decl.c_str());
        if (w && d && c.env->IsAssignableFrom(w, d)) decl = kPkg + want;
        c.env->ExceptionClear();
        if (w) c.env->DeleteLocalRef(w);
        if (d) c.env->DeleteLocalRef(d);
    }
    return c.newItem(decl, kid);
}

// GetItem(i) hands out the item's own class where the declaration names a super class; GetItem(i, dst) makes dst view it
static Val ownItemAt(Call& c, const std::vector<P>& list, const std::string& want = "") {
    return itemAt(c, list, [&](const P& kid) { return make(c, kid, returnClass(c.sig), want.empty() ? classFor(kid) : want); });
}

static Reg homeItem("CMHomePage.GetItem", [](Call& c) { return ownItemAt(c, listOf(c.obj())); });
static Reg contentItem("CMContenthandler.GetItem", [](Call& c) { return ownItemAt(c, listOf(c.obj())); });
static Reg searchItem("CMSearchList.GetItem", [](Call& c) { return ownItemAt(c, listOf(c.obj())); });
static Reg favItem("CMFavorites.GetItem", [](Call& c) { return ownItemAt(c, listOf(c.obj())); });
static Reg materialItem("CMMaterialCategory.GetItem", [](Call& c) { return ownItemAt(c, listOf(c.obj())); });
// a category's children are categories, a comment's children are its replies; an item naming the
// class of its children (itemclass, e.g. the IDP's months of TActivityItem) hands out that class
static Reg catItem("CMCatItem.GetItem", [](Call& c) {
    std::string rt = c.runtimeClass(), own;
    {
        Lock l(g_data);
        own = c.obj()->get("itemclass");
    }
    return ownItemAt(c, listOf(c.obj()), !own.empty() ? own : rt == "CMCategoryItem" ? "CMCategoryItem" : rt == "TCommentItem" ? "TRepalymentItem" : "");
});
static Reg catAppend("CMCatItem.Append", [](Call& c) {
    P o = c.obj(), it = c.argObj(0);
    if (!it) return B(false);
    Lock l(g_data);
    P k = it->copy();
    k->tag = "item";
    o->kids.push_back(k);
    return B(true);
});
static Reg catClear("CMCatItem.Clear", [](Call& c) { Lock l(g_data); c.obj()->kids.clear(); return Val(); });
static Reg frontCount("CMCategoryItem.FrontChildItemCount", [](Call& c) { return I((long long)listOf(c.obj()).size()); });
// recommended courses of a course category: its <course> children
static Reg recCount("CMCategoryItem.RecommendedCourseCount", [](Call& c) { return I((long long)listOf(c.obj(), "course").size()); });
static Reg recItem("CMCategoryItem.GetRecommendedCourse", [](Call& c) { return ownItemAt(c, listOf(c.obj(), "course")); });

// ---------------------------------------------------------------- the device's own state of items
// what the user changed on an item (liked, rated, commented, favourite), kept by id so that another copy of the
// same item shows it after Refresh()
static std::map<std::string, std::map<std::string, std::string>> g_state;
static const char* kStateKeys[] = {"commentcount", "israted", "pv", "isfav", "mystar", "commonstar", "starcount"};

static void remember(const std::string& id, const std::map<std::string, std::string>& props) {
    if (id.empty()) return;
    for (const char* k : kStateKeys) {
        auto it = props.find(k);
        if (it != props.end()) g_state[id][k] = it->second;
    }
}

static void recall(const P& o) {
    auto it = g_state.find(o->get("id"));
    if (it != g_state.end())
        for (auto& kv : it->second) o->props[kv.first] = kv.second;
}

static Reg itemRefresh("TBrowserItem.Refresh", [](Call& c) { Lock l(g_data); recall(c.obj()); return B(true); });
static Reg itemUpdate("TBrowserItem.Update", [](Call& c) {
    Lock l(g_data);
    P o = c.obj();
    remember(o->get("id"), o->props);
    return B(true);
});

// Refresh(item) of a list: the item takes the list's data of the same id; Update(item): the list takes the item's
static Val listRefresh(Call& c) {
    P o = c.obj(), it = c.argObj(0);
    if (!it) return B(false);
    Lock l(g_data);
    recall(it);
    for (auto& k : o->kids) {
        if (k == it) return B(true);
        if (!it->get("id").empty() && k->get("id") == it->get("id")) {
            for (auto& kv : k->props) it->props.insert(kv);
            return B(true);
        }
    }
    return B(false);
}
static Val listUpdate(Call& c) {
    P o = c.obj(), it = c.argObj(0);
    if (!it) return B(false);
    Lock l(g_data);
    remember(it->get("id"), it->props);
    for (auto& k : o->kids)
        if (k == it || (!it->get("id").empty() && k->get("id") == it->get("id"))) {
            if (k != it) k->props = it->props;
            return B(true);
        }
    return B(false);
}
static int regLists = [] {
    for (const char* cls : {"CMCategory", "CMAdvert", "CMHomePage", "CMContenthandler", "CMCourseInfo", "CMComment", "CMPushMsg",
                            "CMNoticeList", "CMLiveList", "CMLivePlaybackList", "CMSpecialTopicList", "CMSpecialTopicTaskList",
                            "CMMaterialCategory"}) {
        Reg(std::string(cls).append(".Refresh").c_str(), listRefresh);
        Reg(std::string(cls).append(".Update").c_str(), listUpdate);
    }
    return 0;
}();

// ---------------------------------------------------------------- requests with their own results
using Apply = std::function<void(const P& o, Obj& reply, const std::string& body)>;

// sends act on a worker thread; on success `apply` changes the data (under the lock); calls back `what` with the
// result in arg1, or in arg2 where the listener is an IMRatingListener (OnRating(type, result))
static bool fetch(Call& c, const std::string& act, const Params& p, int what, Apply apply, bool inArg2 = false) {
    refreshFilesDir(c.env);
    P o = c.obj();
    int gen;
    {
        Lock l(g_data);
        o->running = true;
        gen = ++o->gen;
    }
    std::string url = buildUrl(act, p);
    async(c, [o, url, gen, apply, inArg2](int& arg2) {
        std::string body;
        Obj reply;
        int rc = httpGet(url, body);
        if (rc == 0) rc = parseReply(body, reply);
        Lock l(g_data);
        if (o->gen != gen) return kNoCallback;
        o->running = false;
        if (rc == 0 && apply) apply(o, reply, body);
        if (!inArg2) return rc;
        arg2 = rc;
        return 0;
    }, what);
    return true;
}

static void replaceList(const P& o, Obj& reply) {
    for (auto& kv : reply.props) o->props[kv.first] = kv.second;
    o->kids = reply.kids;
    o->total = reply.total;
    o->refresh = true;
    o->end = (int)o->kids.size() >= reply.total;
}

// ---------------------------------------------------------------- tabs (CMCategory), cached for offline start
static std::string categoryCache() { return filesDir() + "/cache/category.xml"; }

static Reg catCache("CMCategory.GetCacheData", [](Call& c) {
    refreshFilesDir(c.env);
    Obj cached;
    bool ok = parseReply(readFile(categoryCache()), cached) == 0;
    {
        Lock l(g_data);
        P o = c.obj();
        if (ok) o->kids = cached.kids;
        o->refresh = true;
    }
    notify(c, 2, 100, 0);
    return B(ok);
});
static Reg catUpdate("CMCategory.UpdateCategoryList", [](Call& c) {
    return B(fetch(c, "GetCategoryList", {}, 2, [](const P& o, Obj& reply, const std::string& body) {
        replaceList(o, reply);
        mkdirs(filesDir() + "/cache");
        std::ofstream(categoryCache(), std::ios::binary) << body;
    }));
});
static Reg catCourses("CMCategory.UpdateCourseCategoryAndRecommendData", [](Call& c) {
    return B(fetch(c, "GetCourseCategory", {}, 2, [](const P& o, Obj& reply, const std::string&) {
        for (auto& k : o->kids)
            if (k->get("type") == "course_category") k->kids = reply.kids;
        o->refresh = true;
    }));
});

// ---------------------------------------------------------------- lists whose operation names are too common
// requests named like getters
static Reg adverts("CMAdvert.GetAdvertList", [](Call& c) { return B(request(c, "GetAdvertList", {})); });
static Reg notices("CMNoticeList.GetNoticeList", [](Call& c) { return B(request(c, "GetNoticeList", {})); });
static Reg wetool("CMWetools.GetWetool", [](Call& c) { request(c, "GetWetool", {}); return Val(); });
static Reg homeRequest("CMHomePage.Request", [](Call& c) { return B(request(c, "GetHomePage", {})); });
// Request(type, id), as the callers pass them
static Reg browseRequest("CMBrowser.Request", [](Call& c) { return B(request(c, "BrowseCategory", {{"type", c.argStr(0)}, {"id", c.argStr(1)}})); });
static Reg shake("CMShake.Request", [](Call& c) { return B(request(c, "Shake", {})); });
static Reg liveList("CMLiveList.GetList", [](Call& c) { return B(request(c, "GetLiveList", {})); });
static Reg playback("CMLivePlaybackList.RequestList", [](Call& c) { return B(request(c, "GetLivePlaybackList", c.requestParams())); });
static Reg topics("CMSpecialTopicList.RequestList", [](Call& c) { return B(request(c, "GetSpecialTopicList", c.requestParams())); });
static Reg search("CMSearchList.Search", [](Call& c) { return B(request(c, "SearchContent", c.requestParams())); });
// GetNewContent(cmdID, cmdtype): the callers pass the id first
static Reg newContent("CMGetNewContent.GetNewContent", [](Call& c) {
    request(c, "GetNewContent", {{"type", c.argStr(1)}, {"id", c.argStr(0)}});
    return Val();
});
static Reg newCount("CMGetNewContent.GetItemCount", [](Call& c) { Lock l(g_data); return I((long long)c.obj()->kids.size()); });

// ---------------------------------------------------------------- course detail and its courseware
static Reg classItem("CMCourseInfo.GetClassItem", [](Call& c) {
    P o = c.obj(), dst = c.argObj(0);
    Lock l(g_data);
    if (!dst || o->get("id").empty()) return B(false);
    for (auto& kv : o->props) dst->props[kv.first] = kv.second;
    recall(dst);
    return B(true);
});
static Reg courseware("CMCourseInfo.GetCourseware", [](Call& c) { return itemAt(c, listOf(c.obj()), nullptr); });
static Reg wareCount("CMCourseInfo.CoursewareCount", [](Call& c) { return I((long long)listOf(c.obj()).size()); });
static Reg wareTotal("CMCourseInfo.GetTotalCoursewareCount", [](Call& c) {
    P o = c.obj();
    Lock l(g_data);
    return o->get("coursewarecount").empty() ? I((long long)o->total) : S(o->get("coursewarecount"));
});
static Reg wareFlag("CMCourseInfo.GetCoursewareFlag", [](Call& c) {
    auto list = listOf(c.obj());
    long long i = c.arg(0).num();
    Lock l(g_data);
    return I(i >= 0 && i < (long long)list.size() ? atoi(list[i]->get("dlflag").c_str()) : 0);
});
static Reg setWareFlag("CMCourseInfo.SetCoursewareFlag", [](Call& c) {
    auto list = listOf(c.obj());
    long long i = c.arg(0).num();
    Lock l(g_data);
    if (i >= 0 && i < (long long)list.size()) list[i]->props["dlflag"] = c.arg(1).str();
    return Val();
});
static Reg wareIndex("CMCourseInfo.IndexOf", [](Call& c) {
    P it = c.argObj(0);
    auto list = listOf(c.obj());
    Lock l(g_data);
    for (size_t i = 0; it && i < list.size(); i++)
        if (list[i] == it || list[i]->get("id") == it->get("id")) return I((long long)i);
    return I(-1);
});

// ---------------------------------------------------------------- likes, stars and comments of an item
static Val like(Call& c) {
    P o = c.obj();
    std::string id, flag;
    {
        Lock l(g_data);
        id = o->get("id");
        flag = o->get("flag");
    }
    return B(fetch(c, "Like", {{"id", id}, {"flag", flag}}, 6, [](const P& o, Obj& reply, const std::string&) {
        for (auto& kv : reply.props) o->props[kv.first] = kv.second;
        remember(o->get("id"), o->props);
    }, true));
}
static Reg rating("TBrowserItem.Rating", like);
static Reg ratingInfo("TBrowserItem.RatingCourseinfo", like);
static Val star(Call& c) {
    P o = c.obj();
    std::string id;
    {
        Lock l(g_data);
        id = o->get("id");
    }
    return B(fetch(c, "CommitStar", {{"id", id}, {"star", c.argStr(0)}}, 6, [](const P& o, Obj& reply, const std::string&) {
        for (auto& kv : reply.props) o->props[kv.first] = kv.second;
        remember(o->get("id"), o->props);
    }, true));
}
static Reg wareStar("TCoursewareItem.CommitStar", star);
static Reg classStar("TClassItem.CommitStar", star);
// SendComment(text, anonymous) of a news item, a course, or a courseware (a comment on its course)
static Reg itemComment("TBrowserItem.SendComment", [](Call& c) {
    P o = c.obj();
    Params p;
    {
        Lock l(g_data);
        std::string flag = o->get("flag").empty() ? "course" : o->get("flag"), id = o->get("id"), set = o->get("setid");
        bool ware = flag == "course" && !set.empty();
        p = {{"flag", flag}, {"id", ware ? set : id}, {"cwid", ware ? id : ""}, {"comment", c.argStr(0)}, {"anonymous", c.arg(1).str()}};
    }
    return B(fetch(c, "AddComment", p, 2, [](const P& o, Obj& reply, const std::string&) {
        o->props["commentcount"] = reply.props["commentcount"];
        remember(o->get("id"), o->props);
    }));
});
// CMComment(flag, id, coursewareId, ...), as the callers pass them
static Reg commentList("CMComment.RequestCommentList", [](Call& c) {
    return B(request(c, "GetCommentList", {{"flag", c.argStr(0)}, {"id", c.argStr(1)}, {"cwid", c.argStr(2)}}));
});
static Reg commentSend("CMComment.SendComment", [](Call& c) {
    return B(fetch(c, "AddComment", {{"flag", c.argStr(0)}, {"id", c.argStr(1)}, {"cwid", c.argStr(2)}, {"comment", c.argStr(3)},
                                     {"anonymous", c.arg(4).str()}}, 3, nullptr));
});
static Reg commentLike("CMComment.CommentLike", [](Call& c) {
    std::string id = c.argStr(3);
    return B(fetch(c, "LikeComment", {{"commentId", id}}, 6, [id](const P& o, Obj& reply, const std::string&) {
        for (auto& k : o->kids)
            if (k->get("id") == id) for (auto& kv : reply.props) k->props[kv.first] = kv.second;
    }, true));
});
static Reg commentTotal("CMComment.RequesetTotalDataCount", [](Call& c) { Lock l(g_data); return I(c.obj()->total); });
static Reg replyList("CMRepalycomment.RequestRepalyCommentList", [](Call& c) {
    return B(request(c, "GetCommentReplyList", {{"flag", c.argStr(0)}, {"replyId", c.argStr(1)}}));
});
static Reg replySend("CMRepalycomment.ReplyComment", [](Call& c) {
    return B(fetch(c, "AddReply", {{"flag", c.argStr(0)}, {"id", c.argStr(1)}, {"cwid", c.argStr(2)}, {"replyId", c.argStr(3)},
                                   {"content", c.argStr(4)}}, 3, nullptr));
});
static Reg replyTotal("CMRepalycomment.GetTotalCount", [](Call& c) { Lock l(g_data); return I(c.obj()->total); });

// ---------------------------------------------------------------- favourites, progress, notices
static Reg favList("CMFavorites.RequestList", [](Call& c) { return B(request(c, "GetFavorites", {})); });
// the reply is the new favourites list; copies of the course learn the new state through Refresh()
static Reg favToggle("CMFavorites.ToggleFavorite", [](Call& c) {
    return B(fetch(c, "ToggleFavorite", {{"id", c.argStr(0)}, {"isFav", c.arg(1).str()}}, 2, [](const P& o, Obj& reply, const std::string&) {
        g_state[reply.props["id"]]["isfav"] = reply.props["isfav"];
        reply.props.erase("id");
        reply.props.erase("isfav");
        replaceList(o, reply);
    }));
});
static Reg report("CMReportData.Report", [](Call& c) {
    P it = c.argObj(0);
    if (!it) return B(false);
    Params p;
    {
        Lock l(g_data);
        for (const char* k : {"id", "courseid", "type", "time", "progress", "levelid"}) p.emplace_back(k, it->get(k));
    }
    return B(fetch(c, "ReportProgress", p, 3, nullptr));
});
// marking a notice read changes nothing on screen: no callback
static Reg readNotice("CMNoticeList.ReadNotice", [](Call& c) {
    refreshFilesDir(c.env);
    std::string url = buildUrl("ReadNotice", c.requestParams());
    async(c, [url](int&) {
        std::string body;
        httpGet(url, body);
        return kNoCallback;
    }, 2);
    return B(true);
});

// ---------------------------------------------------------------- resume position and played state (on the device)
static std::map<std::string, std::string> g_cw;
static bool g_cwLoaded = false;
static std::string cwFile() { return filesDir() + "/cwstate.txt"; }

static std::string cwGet(Call& c, const std::string& key) {
    refreshFilesDir(c.env);
    Lock l(g_data);
    if (!g_cwLoaded) {
        std::istringstream in(readFile(cwFile()));
        std::string k, v;
        while (in >> k >> v) g_cw[k] = v;
        g_cwLoaded = true;
    }
    return g_cw[key];
}
static Val cwSet(Call& c, const std::string& key, const std::string& v) {
    cwGet(c, key);
    Lock l(g_data);
    g_cw[key] = v;
    std::ofstream out(cwFile());
    for (auto& kv : g_cw)
        if (!kv.second.empty()) out << kv.first << ' ' << kv.second << '\n';
    return B(true);
}
static Reg played("CMCourseWareState.GetIsPlayed", [](Call& c) { return B(cwGet(c, "played." + c.argStr(0)) == "1"); });
static Reg setPlayed("CMCourseWareState.UpdatePlayed", [](Call& c) { return cwSet(c, "played." + c.argStr(1), c.arg(0).z() ? "1" : "0"); });
static Reg playTime("CMCourseWareState.GetPlayTime", [](Call& c) { return I(atoll(cwGet(c, "time." + c.argStr(0)).c_str())); });
static Reg setPlayTime("CMCourseWareState.UpdatePlayTime", [](Call& c) { return cwSet(c, "time." + c.argStr(1), c.arg(0).str()); });

// ---------------------------------------------------------------- search history (on the device)
static std::vector<std::string> g_keys;
static std::string keyFile() { return filesDir() + "/searchkeys.txt"; }
static void saveKeys() {
    std::ofstream out(keyFile());
    for (auto& k : g_keys) out << k << '\n';
}
static Reg loadKey("CMSearchList.LoadKey", [](Call& c) {
    refreshFilesDir(c.env);
    Lock l(g_data);
    g_keys.clear();
    std::istringstream in(readFile(keyFile()));
    for (std::string k; std::getline(in, k);)
        if (!k.empty()) g_keys.push_back(k);
    return B(true);
});
static Reg saveKey("CMSearchList.SaveKey", [](Call& c) {
    refreshFilesDir(c.env);
    std::string k = c.argStr(0);
    if (k.empty()) return B(false);
    Lock l(g_data);
    g_keys.erase(std::remove(g_keys.begin(), g_keys.end(), k), g_keys.end());
    g_keys.insert(g_keys.begin(), k);
    if (g_keys.size() > 20) g_keys.resize(20);
    saveKeys();
    return B(true);
});
static Reg clearKey("CMSearchList.ClearKey", [](Call& c) {
    refreshFilesDir(c.env);
    Lock l(g_data);
    g_keys.clear();
    saveKeys();
    return Val();
});
static Reg keyCount("CMSearchList.GetKeyCount", [](Call&) { Lock l(g_data); return I((long long)g_keys.size()); });
static Reg keyItem("CMSearchList.GetKeyItem", [](Call& c) {
    Lock l(g_data);
    size_t i = (size_t)c.arg(0).num();
    return S(i < g_keys.size() ? g_keys[i] : "");
});
static Reg clearAll("CMSearchList.ClearAll", [](Call& c) {
    Lock l(g_data);
    P o = c.obj();
    o->kids.clear();
    o->total = 0;
    o->refresh = o->end = true;
    return Val();
});
static Reg searchTotal("CMSearchList.GetTotalDataCount", [](Call& c) { Lock l(g_data); return I(c.obj()->total); });

// ---------------------------------------------------------------- push messages: stored on the device, synced with the
// server's message centre; pubdate in milliseconds
static std::vector<P> g_push;
static bool g_pushLoaded = false;
static std::string pushFile() { return filesDir() + "/pushmsg.xml"; }

static void loadPush() {
    if (g_pushLoaded) return;
    Obj stored;
    if (parseReply(readFile(pushFile()), stored) == 0) g_push = stored.kids;
    g_pushLoaded = true;
}
static void savePush() {
    tinyxml2::XMLDocument doc;
    auto* root = doc.NewElement("root");
    doc.InsertEndChild(root);
    for (auto& m : g_push) {
        auto* e = doc.NewElement("item");
        for (auto& kv : m->props) e->SetAttribute(kv.first.c_str(), kv.second.c_str());
        root->InsertEndChild(e);
    }
    doc.SaveFile(pushFile().c_str());
}
// removed messages stay in the store (marked) so that the next sync does not bring them back
static std::vector<P> shownPush() {
    std::vector<P> r;
    for (auto& m : g_push)
        if (m->get("removed") != "1") r.push_back(m);
    std::stable_sort(r.begin(), r.end(), [](const P& a, const P& b) { return atoll(a->get("pubdate").c_str()) > atoll(b->get("pubdate").c_str()); });
    return r;
}
static void showPush(const P& o, int page) {
    auto all = shownPush();
    o->page = page;
    o->kids.assign(all.begin(), all.begin() + std::min(all.size(), (size_t)page * 20));
    o->total = (int)all.size();
    o->end = o->kids.size() >= all.size();
}
static Reg pushLoad("CMPushMsg.LoadFromDB", [](Call& c) {
    refreshFilesDir(c.env);
    {
        Lock l(g_data);
        loadPush();
        c.obj()->refresh = true;
        showPush(c.obj(), 1);
    }
    return B(fetch(c, "GetPushMsgList", {}, 2, [](const P& o, Obj& reply, const std::string&) {
        for (auto& m : reply.kids) {
            bool known = false;
            for (auto& k : g_push) known = known || k->get("id") == m->get("id");
            if (!known) g_push.push_back(m);
        }
        savePush();
        o->refresh = true;
        showPush(o, 1);
    }));
});
static Reg pushMore("CMPushMsg.LoadMore", [](Call& c) {
    {
        Lock l(g_data);
        P o = c.obj();
        o->refresh = false;
        showPush(o, o->page + 1);
    }
    notify(c, 2, 0, 0);
    return B(true);
});
static Reg pushAdd("CMPushMsg.AddPushMsg", [](Call& c) {
    refreshFilesDir(c.env);
    P it = c.argObj(0);
    if (!it) return B(false);
    Lock l(g_data);
    loadPush();
    for (auto& k : g_push)
        if (k->get("id") == it->get("id")) return B(false);
    P m = it->copy();
    m->tag = "item";
    g_push.push_back(m);
    savePush();
    return B(true);
});
static Reg pushRead("CMPushMsg.SetMsgRead", [](Call& c) {
    refreshFilesDir(c.env);
    Lock l(g_data);
    loadPush();
    bool found = false;
    for (auto& k : g_push)
        if (k->get("id") == c.argStr(0)) { k->props["isread"] = "1"; found = true; }
    if (found) savePush();
    return B(found);
});
static Reg pushUnread("CMPushMsg.GetUnReadCount", [](Call& c) {
    refreshFilesDir(c.env);
    Lock l(g_data);
    loadPush();
    long long n = 0;
    for (auto& k : shownPush()) n += k->get("isread") != "1";
    return I(n);
});
static Reg pushRemove("CMPushMsg.RemoveItem", [](Call& c) {
    refreshFilesDir(c.env);
    Lock l(g_data);
    P o = c.obj();
    size_t i = (size_t)c.arg(0).num();
    if (i >= o->kids.size()) return B(false);
    o->kids[i]->props["removed"] = "1";
    o->kids.erase(o->kids.begin() + i);
    savePush();
    return B(true);
});
static Reg pushClear("CMPushMsg.ClearCache", [](Call& c) {
    refreshFilesDir(c.env);
    Lock l(g_data);
    loadPush();
    for (auto& m : g_push) m->props["removed"] = "1";
    c.obj()->kids.clear();
    c.obj()->refresh = c.obj()->end = true;
    savePush();
    notify(c, 2, 0, 0);
    return B(true);
});

// ---------------------------------------------------------------- version check, update, images
// the server compares the installed version (the manifest's versionName/versionCode) with its own
static Reg version("CMVersionVerify.GetVersionMsg", [](Call& c) {
    JNIEnv* e = c.env;
    std::string name;
    int code = 0;
    jclass at = e->FindClass("android/app/ActivityThread");
    jobject app = at ? e->CallStaticObjectMethod(at, e->GetStaticMethodID(at, "currentApplication", "()Landroid/app/Application;")) : nullptr;
    if (app) {
        jclass ctx = e->GetObjectClass(app);
        jobject pm = e->CallObjectMethod(app, e->GetMethodID(ctx, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
        jobject pkg = e->CallObjectMethod(app, e->GetMethodID(ctx, "getPackageName", "()Ljava/lang/String;"));
        jobject info = pm && pkg ? e->CallObjectMethod(pm, e->GetMethodID(e->GetObjectClass(pm), "getPackageInfo", "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), pkg, 0) : nullptr;
        if (!e->ExceptionCheck() && info) {
            jclass ic = e->GetObjectClass(info);
            code = e->GetIntField(info, e->GetFieldID(ic, "versionCode", "I"));
            auto vn = (jstring)e->GetObjectField(info, e->GetFieldID(ic, "versionName", "Ljava/lang/String;"));
            if (vn) {
                const char* u = e->GetStringUTFChars(vn, nullptr);
                name = u;
                e->ReleaseStringUTFChars(vn, u);
            }
        }
    }
    e->ExceptionClear();
    return B(request(c, "GetVersionMsg", {{"version", name}, {"versioncode", std::to_string(code)}}));
});

// CMUpdate: downloads the new version's package into the files directory (progress 1, done 2)
static Reg update("CMUpdate.Update", [](Call& c) {
    refreshFilesDir(c.env);
    P o = c.obj();
    std::string url = buildUrl("GetVersionMsg", {{"versioncode", "0"}}), path = filesDir() + "/update.apk";
    {
        Lock l(g_data);
        o->running = true;
        o->props["pathname"] = path;
    }
    async(c, [o, url, path](int&) {
        std::string body;
        Obj reply;
        int rc = httpGet(url, body);
        if (rc == 0) rc = parseReply(body, reply);
        if (rc == 0) rc = httpDownload(reply.props["downurl"], path, [](int) {});
        Lock l(g_data);
        o->running = false;
        return rc;
    }, 2);
    return B(true);
});

// CMWebImage: true when the image is on the device; else fetches it and calls back 3 (result, type)
static std::string imagePath(const std::string& url) { return filesDir() + "/cache/img/" + std::to_string(std::hash<std::string>()(url)); }
static Reg imageFile("CMWebImage.GetFilePath", [](Call& c) {
    refreshFilesDir(c.env);
    std::string p = imagePath(c.argStr(0));
    return S(exists(p) ? p : "");
});
static Reg imageGet("CMWebImage.GetFromUrl", [](Call& c) {
    refreshFilesDir(c.env);
    std::string url = c.argStr(1), path = imagePath(url);
    if (exists(path)) return B(true);
    mkdirs(filesDir() + "/cache/img");
    int type = (int)c.arg(0).num();
    async(c, [url, path, type](int& arg2) {
        arg2 = type;
        return httpDownload(url, path, [](int) {});
    }, 3);
    return B(false);
});

// ---------------------------------------------------------------- downloads of courses (CMCourseDownload)
// entries: a course (its values) with the courseware to fetch; status 1 downloading, 2 waiting, 3 done, 4 paused.
// Kept in files/dld/downloads.xml; the files go to files/dld/download/<courseware id>/<file name>.
static bool g_dlLoaded = false, g_dlWorking = false;
static P g_dl;   // the download list (the CMCourseDownload object's data)

static std::string dlDir() { return filesDir() + "/dld"; }

static void dlSave() {
    tinyxml2::XMLDocument doc;
    auto* root = doc.NewElement("root");
    doc.InsertEndChild(root);
    for (auto& e : g_dl->kids) {
        auto* x = doc.NewElement("item");
        for (auto& kv : e->props) x->SetAttribute(kv.first.c_str(), kv.second.c_str());
        for (auto& w : e->kids) {
            auto* y = doc.NewElement("item");
            for (auto& kv : w->props) y->SetAttribute(kv.first.c_str(), kv.second.c_str());
            x->InsertEndChild(y);
        }
        root->InsertEndChild(x);
    }
    mkdirs(dlDir());
    doc.SaveFile((dlDir() + "/downloads.xml").c_str());
}

static P dlList(Call& c) {
    refreshFilesDir(c.env);
    Lock l(g_data);
    P o = c.obj();
    if (!g_dlLoaded) {
        Obj saved;
        if (parseReply(readFile(dlDir() + "/downloads.xml"), saved) == 0) o->kids = saved.kids;
        for (auto& e : o->kids)
            if (e->get("status") == "1") e->props["status"] = "2";
        g_dlLoaded = true;
    }
    g_dl = o;
    return o;
}

static P dlEntry(const P& o, long long i) { return i >= 0 && i < (long long)o->kids.size() ? o->kids[i] : P(); }
static P dlWare(const P& o, long long i, long long j) {
    P e = dlEntry(o, i);
    return e && j >= 0 && j < (long long)e->kids.size() ? e->kids[j] : P();
}

// one worker fetches the waiting courseware, one file at a time
static void dlWork() {
    if (g_dlWorking) return;
    g_dlWorking = true;
    std::thread([] {
        for (;;) {
            P entry, ware;
            std::string url, path;
            {
                Lock l(g_data);
                for (auto& e : g_dl->kids) {
                    std::string st = e->get("status");
                    if (st != "1" && st != "2") continue;
                    for (auto& w : e->kids)
                        if (w->get("complete") != "1") { ware = w; break; }
                    if (!ware) { e->props["status"] = "3"; continue; }
                    entry = e;
                    break;
                }
                if (!entry) { g_dlWorking = false; dlSave(); return; }
                entry->props["status"] = "1";
                url = ware->get("url");
                std::string dir = dlDir() + "/download/" + ware->get("id");
                mkdirs(dir);
                path = dir + "/" + baseName(url);
            }
            auto start = std::chrono::steady_clock::now();
            int rc = httpDownload(url, path, [&](int pct) {
                Lock l(g_data);
                long long n = fileSize(path), ms = std::chrono::duration_cast<std::chrono::milliseconds>(std::chrono::steady_clock::now() - start).count();
                ware->props["downed"] = std::to_string(n);
                if (pct > 0) ware->props["size"] = std::to_string(n * 100 / pct);
                ware->props["speed"] = std::to_string(ms > 0 ? n * 1000 / ms : n);
            });
            Lock l(g_data);
            if (rc == 0) {
                ware->props["complete"] = "1";
                ware->props["localpath"] = path;
                ware->props["entry"] = baseName(url);
                ware->props["size"] = ware->props["downed"] = std::to_string(fileSize(path));
            } else {
                entry->props["status"] = "4";
            }
            dlSave();
        }
    }).detach();
}

static P dlFind(const std::string& cwid, bool complete) {
    if (!g_dl) return P();
    for (auto& e : g_dl->kids)
        for (auto& w : e->kids)
            if (w->get("id") == cwid && (!complete || (w->get("complete") == "1" && exists(w->get("localpath"))))) return w;
    return P();
}

static int dlIndex(const P& o, const std::string& id) {
    for (size_t i = 0; i < o->kids.size(); i++)
        if (o->kids[i]->get("id") == id) return (int)i;
    return -1;
}

static Reg dl("CMCourseDownload.*", [](Call& c) -> Val {
    P o = dlList(c);
    const std::string& m = c.method;
    Lock l(g_data);
    if (m == "Append") {   // the course's courseware marked by SetCoursewareFlag (all when none is)
        P info = c.argObj(0);
        if (!info || info->get("id").empty()) return I(-1);
        int i = dlIndex(o, info->get("id"));
        if (i >= 0) return I(i);
        auto e = std::make_shared<Obj>();
        e->tag = "item";
        e->props = info->props;
        bool any = false;
        for (auto& w : info->kids) any = any || w->get("dlflag") == "1";
        for (auto& w : info->kids)
            if (!any || w->get("dlflag") == "1") {
                P x = w->copy();
                x->props["size"] = "0";
                x->props["downed"] = "0";
                e->kids.push_back(x);
            }
        if (e->kids.empty()) return I(-1);
        e->props["status"] = "2";
        o->kids.push_back(e);
        dlSave();
        dlWork();
        return I((long long)o->kids.size() - 1);
    }
    if (m == "GetItemCount") return I((long long)o->kids.size());
    if (m == "GetItem") {
        P e = dlEntry(o, c.arg(0).num());
        if (e) alias(c.argHandle(1), e);
        return B(e != nullptr);
    }
    if (m == "IndexOf") {
        P info = c.arg(0).k == Val::OBJ ? c.argObj(0) : P();
        return I(dlIndex(o, info ? info->get("id") : c.argStr(0)));
    }
    if (m == "Status") { P e = dlEntry(o, c.arg(0).num()); return I(e ? atoi(e->get("status").c_str()) : -1); }
    if (m == "Start" || m == "GoOnDownload") {
        P e = dlEntry(o, m == "Start" ? c.arg(0).num() : -1);
        for (auto& x : o->kids)
            if ((e == x || (!e && x->get("status") == "4")) && x->get("status") != "3") x->props["status"] = "2";
        dlWork();
        return B(true);
    }
    if (m == "Stop") {
        for (auto& x : o->kids)
            if (x->get("status") == "1" || x->get("status") == "2") x->props["status"] = "4";
        dlSave();
        return Val();
    }
    if (m == "Delete" || m == "Remove") {
        P e = dlEntry(o, c.arg(0).num());
        if (!e) return Val();
        for (auto& w : e->kids) unlink(w->get("localpath").c_str());
        o->kids.erase(std::find(o->kids.begin(), o->kids.end(), e));
        dlSave();
        return Val();
    }
    if (m == "IsDonwloaded") { P it = c.argObj(0); return B(it && dlFind(it->get("id"), true)); }
    if (m == "GetLocalFilePath" || m == "GetEntryFilePath") {
        P w = dlFind(c.argStr(0), true);
        return S(w ? w->get(m == "GetLocalFilePath" ? "localpath" : "entry") : "");
    }
    P w = dlWare(o, c.arg(0).num(), c.args.size() > 1 ? c.arg(1).num() : -1);
    if (m == "isComplete") return B(w && w->get("complete") == "1");
    if (m == "GetCourseWareSize") return S(w ? w->get("size") : "0");
    if (m == "GetCourseWareDownedSize") return S(w ? w->get("downed") : "0");
    if (m == "GetCourseWareSpeed") return S(w && !w->get("speed").empty() ? w->get("speed") : "0");
    if (m == "LoadFromFile" || m == "Refresh" || m == "Update") return B(true);
    if (m == "IsRunning") return B(g_dlWorking);
    return B(false);
});
