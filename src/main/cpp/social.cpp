// Q&A, forum, contacts and groups, chat pictures, votes, co-reading, feedback: the handlers where the generic rules of
// core.cpp are wrong (other callback codes, parameter names by the callers' order, local lookups, uploads).
#include <sys/stat.h>

#include <tinyxml2.h>

#include "core.h"

using Lock = std::lock_guard<std::recursive_mutex>;

static ItemClass qaItem("qaitem", "TQAItem"), qaCategory("qacategory", "CMQACategoryItem"), forumPost("forumpost", "TPostItem"),
    forumTop("forumtop", "CMCatItem"), pollOption("polloption", "TPollOption"), secondReply("secondreply", "TSecondReplyItem"),
    readPic("readpic", "TPathItem");
static DefaultWhat feedback("CMFeedback", 3);

// LIST: a paged list; MERGE: an action whose reply adds to this object's values and to its items of the same id;
// ITEM: an action whose reply is this item again, with its own list
enum Mode { LIST, MERGE, ITEM };

// what the replies said about posts, replies and people, by "flag:id": Refresh() of an item made from an id finds it here
static std::map<std::string, P> g_seen;
// pictures picked for the next upload, by handle
static std::map<int, std::vector<std::string>> g_pics;

static void remember(const P& k) {
    std::string f = k->get("flag"), id = k->get("id");
    if (!id.empty() && (f == "forumpost" || f == "forumreply")) g_seen[f + ":" + id] = k;
    for (auto& x : k->kids) remember(x);
}

static void patch(const std::vector<P>& in, const P& by) {
    for (auto& k : in) {
        if (k->get("id") == by->get("id"))
            for (auto& kv : by->props) k->props[kv.first] = kv.second;
        patch(k->kids, by);
    }
}

static void apply(const P& o, Obj& r, Mode mode, bool more) {
    std::vector<P> kids;
    for (auto& k : r.kids) {
        if (k->tag == "person") g_seen["person:" + k->get("id")] = k;
        else kids.push_back(k);
    }
    for (auto& kv : r.props) o->props[kv.first] = kv.second;
    if (mode == MERGE) {
        for (auto& k : kids) patch(o->kids, k);
    } else if (!more) {
        o->kids = kids;
    } else {
        for (auto& k : kids)
            if (k->tag != "best") o->kids.push_back(k);
    }
    if (mode == LIST) {
        int n = 0;
        for (auto& k : o->kids) n += k->tag == "item";
        o->total = r.total;
        o->end = n >= r.total || kids.empty();
    }
    remember(o);
}

static bool exists(const std::string& path) {
    struct stat st;
    return !path.empty() && stat(path.c_str(), &st) == 0;
}

// sends act with p (and the files as a multipart upload); the callback: (what, errno) or, for what 6, (what, code, errno)
static Val send(Call& c, std::string act, Params p, Mode mode, int what, int code, Params files, bool more = false) {
    refreshFilesDir(c.env);
    P o = c.obj();
    int gen;
    {
        Lock l(g_data);
        if (more) {
            if (o->act.empty() || o->end || o->running) return B(false);
            act = o->act;
            p = o->params;
            o->page++;
        } else if (mode == LIST) {
            o->page = 1;
            o->act = act;
            o->params = p;
        }
        if (mode == LIST) {
            o->refresh = !more;
            p.emplace_back("page", std::to_string(o->page));
        }
        o->running = true;
        gen = ++o->gen;
    }
    std::string url = buildUrl(act, p);
    async(c, [=](int& arg2) {
        std::string body;
        int rc = files.empty() ? httpGet(url, body) : httpPost(url, {}, files, body);
        Obj r;
        if (rc == 0) rc = parseReply(body, r);
        Lock l(g_data);
        if (o->gen != gen) return kNoCallback;
        o->running = false;
        if (rc == 0) apply(o, r, mode, more);
        if (what != 6) return rc;
        arg2 = rc;
        return code;
    }, what);
    return B(true);
}

// a request whose parameters are the callers' arguments by position: a name takes the next argument ("" skips it,
// "#" sends it as a picture file), "name=value" adds a fixed value ("name=@x": this object's value x);
// `form` adds the pictures picked with AddPic
static Handler to(const char* act, std::vector<std::string> names, Mode mode = LIST, int what = 2, int code = 0, bool form = false) {
    return [=](Call& c) {
        Params p, files;
        size_t i = 0;
        for (auto& n : names) {
            auto eq = n.find('=');
            if (eq == std::string::npos) {
                std::string v = c.argStr(i++);
                if (n == "#") {
                    if (exists(v)) files.emplace_back("pic0", v);
                } else if (!n.empty()) {
                    p.emplace_back(n, v);
                }
                continue;
            }
            std::string v = n.substr(eq + 1);
            if (v[0] == '@') {
                Lock l(g_data);
                v = c.obj()->get(v.substr(1));
            }
            p.emplace_back(n.substr(0, eq), v);
        }
        if (form) {
            Lock l(g_data);
            for (auto& f : g_pics[c.handle()])
                if (exists(f)) files.emplace_back("pic" + std::to_string(files.size()), f);
        }
        return send(c, act, p, mode, what, code, files);
    };
}

static Val more(Call& c) { return send(c, "", {}, LIST, 2, 0, {}, true); }
static Val yes(Call&) { return B(true); }

// ---------------------------------------------------------------- Q&A
static Reg qaCats("CMQACategory.UpdateData", to("GetQACategoryList", {}));
static Reg qaTrainCats("CMTrainFriendsCategory.UpdateData", to("GetQACategoryList", {}));
static Reg qaNew("CMQAList.GetNew", to("GetQAList", {"type=new"}));
static Reg qaHot("CMQAList.GetHot", to("GetQAList", {"type=hot"}));
static Reg qaCat("CMQAList.GetAllQAByCategoryId", to("GetQAList", {"categoryid"}));
static Reg qaTrain("CMQAList.GetAllByTrainID", to("GetQAList", {"trainid"}));
static Reg qaTrainCat("CMQAList.GetAllByTrainIDAndCategoryID", to("GetQAList", {"trainid", "categoryid"}));
static Reg qaMine("CMQAList.GetMyQuestion", to("GetQAList", {"flag=myquestion"}));
static Reg qaMineTrain("CMQAList.GetMyQuestionByTrainID", to("GetQAList", {"trainid", "flag=myquestion"}));
static Reg qaAnswered("CMQAList.GetMyAnswer", to("GetQAList", {"flag=myanswer"}));
static Reg qaAnsweredTrain("CMQAList.GetMyAnswerByTrainID", to("GetQAList", {"trainid", "flag=myanswer"}));
static Reg qaFollowed("CMQAList.GetMyAttention", to("GetQAList", {"flag=myattention"}));
static Reg qaFollowedTrain("CMQAList.GetMyAttentionByTrainID", to("GetQAList", {"trainid", "flag=myattention"}));
static Reg qaMore("CMQAList.RequestMore", more);
static Reg qaAsk("CMQAList.AskQuestion", to("AskQuestion", {"categoryid", "anonymous", "value", "content", "#", "experts"}, MERGE, 3));
static Reg qaAskTrain("CMQAList.AskQuestionByTrainID",
                      to("AskQuestion", {"trainid", "categoryid", "anonymous", "value", "content", "#", "experts"}, MERGE, 3));
static Reg qaRefresh("CMQAList.Refresh", yes);
static Reg qaDetail("CMQuestionDetail.GetDetail", to("GetQADetail", {"id"}));
static Reg qaDetailMore("CMQuestionDetail.RequestMore", more);
static Reg qaBest("CMQuestionDetail.SetBestAnswer", to("SetBestAnswer", {"questionid", "answerid"}, MERGE, 3));
static Reg qaLike("CMQuestionDetail.LikeAnswer", to("LikeAnswer", {"questionid", "answerid"}, MERGE, 6));
static Reg qaAnswerRefresh("CMQuestionDetail.Refresh", yes);
static Reg qaInfo("TQAItem.RequestInfo", to("GetQAInfo", {"id=@id"}, MERGE));
static Reg qaAnswer("TQAItem.AnswerQuestion", to("AnswerQuestion", {"questionid", "anonymous", "answer", "#"}, MERGE, 3));
static Reg qaFollow("TQAItem.AttentionQuestion", to("AttentionQuestion", {"id=@id"}, MERGE, 6));
static Reg qaUpdate("TQAItem.Update", yes);

// the best answer or reply stands apart from the list
static P best(const P& o) {
    Lock l(g_data);
    for (auto& k : o->kids)
        if (k->tag == "best") return k;
    return P();
}
static Reg qaHasBest("CMQuestionDetail.HasAnswerFlag", [](Call& c) { return B(best(c.obj()) != nullptr); });
static Reg qaGetBest("CMQuestionDetail.GetHasFlagAnswerItem", [](Call& c) {
    P b = best(c.obj());
    if (b) alias(c.argHandle(0), b);
    return B(b != nullptr);
});

// ---------------------------------------------------------------- forum: plates
static Reg plates("CMForumCategory.UpdateData", to("GetPlateList", {"key"}));
static Reg hotPlates("CMForumCategory.GetHotData", to("GetPlateList", {"hot=1"}));
static Reg trainPlates("CMTrainForumCategory.UpdateData", to("GetPlateList", {"train=1"}));
static Reg projectPlates("CMTrainForumCategory.UpdateProjectData", to("GetPlateList", {"projectid"}));
static Reg plate("CMPlateContentList.RequestDetailById", to("GetPlateDetail", {"flag", "id"}));
static Reg myPlates("CMPlateContentList.RequestList", to("GetMyPlates", {"flag", "status", "key"}));
static Reg platesMore("CMPlateContentList.RequestMore", more);
static Reg plateOp("CMPlateContentList.operatingPlate", to("OperatePlate", {"flag", "op", "id"}, MERGE, 3));
static Reg plateImage("CMPlateContentList.changeImg", to("ChangePlateImage", {"id", "flag", "field"}, MERGE, 3, 0, true));
static Reg plateSave("CMPlateContentList.creatOrEditPlate",
                     to("SavePlate", {"id", "flag", "title", "desc", "visible", "anonymous", "ispublic"}, MERGE, 3, 0, true));

// pictures picked for an upload
static Val clearPics(Call& c) { Lock l(g_data); g_pics[c.handle()].clear(); return Val(); }
static Val addPic(Call& c) { Lock l(g_data); g_pics[c.handle()].push_back(c.argStr(0)); return B(true); }
static Reg plateClear("CMPlateContentList.ClearFormData", clearPics);
static Reg plateImg("CMPlateContentList.AddImage", addPic);
static Reg platePic("CMPlateContentList.AddPic", addPic);
static Reg postsClear("CMPostList.ClearFormData", clearPics);
static Reg postsPic("CMPostList.AddPic", addPic);
static Reg postClear("TPostItem.ClearFormData", clearPics);
static Reg postPic("TPostItem.AddPic", addPic);
static Reg expClear("CMAddExperience.ClearFormData", clearPics);
static Reg expPic("CMAddExperience.AddPic", addPic);

// ---------------------------------------------------------------- forum: posts
static const char* kPosts = "GetPostList";
static Reg byFlag("CMPostList.RequestByFlag", [](Call& c) {
    return to(kPosts, c.args.size() == 1 ? std::vector<std::string>{"flag"} : std::vector<std::string>{"flag", "type", "order"})(c);
});
static Reg byCategory("CMPostList.RequestByFlagAndCategory", [](Call& c) {
    return to(kPosts, c.args.size() == 3 ? std::vector<std::string>{"flag", "categoryid", "key"}
                                         : std::vector<std::string>{"flag", "categoryid", "type", "order"})(c);
});
static Reg byProject("CMPostList.RequestByFlagAndProjectid", to(kPosts, {"flag", "trainid", "order"}));
static Reg byTrain("CMPostList.RequestByFlagAndTrainid", to(kPosts, {"flag", "trainid", "order"}));
static Reg byProjectCategory("CMPostList.RequestByFlagAndProjectCategory", to(kPosts, {"flag", "categoryid", "trainid", "order"}));
static Reg byTrainCategory("CMPostList.RequestByFlagAndTrainCategory", to(kPosts, {"flag", "categoryid", "trainid", "order"}));
static Reg search("CMPostList.Search", to(kPosts, {"key"}));
static Reg searchCategory("CMPostList.SearchByCategoryid", to(kPosts, {"key", "categoryid"}));
static Reg searchProject("CMPostList.SearchByProjectid", to(kPosts, {"key", "trainid"}));
static Reg searchTrain("CMPostList.SearchByTrainid", to(kPosts, {"key", "trainid"}));
static Reg postsMore("CMPostList.RequestMore", more);
static Reg postsTotal("CMPostList.getPostTotalCount", [](Call& c) { Lock l(g_data); return I(c.obj()->total); });
static Reg publish("CMPostList.PublishPost", [](Call& c) {
    return to("PublishPost", c.args.size() == 10
                                 ? std::vector<std::string>{"title", "content", "trainid", "categoryid", "experts", "anonymous", "istrain",
                                                            "isproject", "ispublic", "value"}
                                 : std::vector<std::string>{"title", "content", "trainid", "categoryid", "experts", "options", "validday",
                                                            "ismulti", "istrain", "isproject", "ispublic", "value"},
              MERGE, 3, 0, true)(c);
});
static Reg recommend("CMPostList.RecommendPosts", to("ManagePosts", {"value", "ids", "op=recommend"}, MERGE, 3));
static Reg top("CMPostList.TopPosts", to("ManagePosts", {"value", "ids", "op=top"}, MERGE, 3));
static Reg deletePosts("CMPostList.DeletePosts", to("ManagePosts", {"ids", "op=delete"}, MERGE, 3));
static Reg postsRefresh("CMPostList.Refresh", yes);

static Reg postInfo("TPostItem.RequestInfo", to("GetPostInfo", {"id=@id"}, ITEM));
static Reg postLike("TPostItem.Like", to("LikePost", {"id=@id"}, MERGE, 6, 1131));
static Reg postFollow("TPostItem.ToggleAttention", to("AttentionPost", {"id=@id"}, MERGE, 6, 1133));
static Reg authorFollow("TPostItem.ToggleAttentionForumer", to("AttentionForumer", {"id=@id"}, MERGE, 6, 1134));
static Reg postDelete("TPostItem.DeletePost", to("DeletePost", {"id=@id"}, MERGE, 6, 1124));
static Reg postPoll("TPostItem.CommitPoll", [](Call& c) {
    std::string chosen;
    {
        Lock l(g_data);
        for (auto& k : c.obj()->kids)
            if (k->get("isselected") == "1" || k->get("isselected") == "true") chosen += (chosen.empty() ? "" : ",") + k->get("id");
    }
    return to("CommitPoll", {"id=@id", "options=" + chosen}, ITEM, 6, 1130)(c);
});
static Reg postReply("TPostItem.ReplyPost", to("ReplyPost", {"content", "anonymous", "experts", "postid=@id"}, MERGE, 6, 1121, true));
static Reg postAlter("TPostItem.AlertPost", [](Call& c) {
    return to("AlertPost", c.args.size() == 5 ? std::vector<std::string>{"content", "isproject", "trainid", "ispublic", "value", "id=@id"}
                                              : std::vector<std::string>{"content", "options", "validday", "isproject", "trainid",
                                                                         "ispublic", "value", "id=@id"},
              ITEM, 6, 1123)(c);
});

// an item made from an id (SetID, then Refresh) views what the last replies said about it; Update() tells the others
static Val refresh(Call& c, const char* flag) {
    P o = c.obj();
    Lock l(g_data);
    std::string key = std::string(flag) + ":" + o->get("id");
    auto it = g_seen.find(key);
    if (it == g_seen.end()) {
        if (o->get("title").empty() && o->get("desc").empty()) return B(false);
        g_seen[key] = o;
    } else if (it->second != o) {
        alias(c.handle(), it->second);
    }
    return B(true);
}
static Val update(Call& c, const char* flag) {
    P o = c.obj();
    Lock l(g_data);
    P& seen = g_seen[std::string(flag) + ":" + o->get("id")];
    if (seen && seen != o) for (auto& kv : o->props) seen->props[kv.first] = kv.second;
    else seen = o;
    return B(true);
}
static Reg postRefresh("TPostItem.Refresh", [](Call& c) { return refresh(c, "forumpost"); });
static Reg postUpdate("TPostItem.Update", [](Call& c) { return update(c, "forumpost"); });
static Reg replyRefresh("TPostReplyItem.Refresh", [](Call& c) { return refresh(c, "forumreply"); });
static Reg replyUpdate("TPostReplyItem.Update", [](Call& c) { return update(c, "forumreply"); });
static Reg person("TPersonItem.Refresh", [](Call& c) { return refresh(c, "person"); });
static Reg optionRefresh("TPollOption.Refresh", yes);
static Reg optionUpdate("TPollOption.Update", yes);

// ---------------------------------------------------------------- forum: replies
static Reg replies("CMPostReplyList.RequestList", to("GetReplyList", {"postid=@setid"}));
static Reg topicReplies("CMPostReplyList.RequestSpecialTopicList", to("GetReplyList", {"postid"}));
static Reg searchReplies("CMPostReplyList.SearchReply", to("GetReplyList", {"key", "postid=@setid"}));
static Reg repliesMore("CMPostReplyList.RequestMore", more);
static Reg bestReply("CMPostReplyList.SetBestAnswer", to("SetBestReply", {"postid", "replyid", "projectid"}, MERGE, 3));
static Reg repliesRefresh("CMPostReplyList.Refresh", yes);
static Reg hasBestReply("CMPostReplyList.HasAnswerFlag", [](Call& c) { return B(best(c.obj()) != nullptr); });
static Reg getBestReply("CMPostReplyList.GetHasFlagAnswerItem", [](Call& c) {
    P b = best(c.obj());
    if (b) alias(c.argHandle(0), b);
    return I(b != nullptr);
});
static Reg replyLike("TPostReplyItem.Like", to("LikeReply", {"id=@id"}, MERGE, 6, 1131));
static Reg replyDelete("TPostReplyItem.DeleteReply", to("DeleteReply", {"id=@id"}, MERGE, 6, 1124));
static Reg replyPay("TPostReplyItem.PaidIntegral", to("PayReply", {"integral", "id=@id"}, MERGE, 6, 1132));
static Reg replySecond("TPostReplyItem.PublishSecondReply", [](Call& c) {
    return to("PublishSecondReply", c.args.size() == 3 ? std::vector<std::string>{"content", "anonymous", "experts", "replyid=@id"}
                                                       : std::vector<std::string>{"", "content", "anonymous", "experts", "replyid=@id"},
              ITEM, 6, 1122)(c);
});
static Reg replyCache("TPostReplyItem.GetCacheFromDb", yes);
static Reg seconds("CMPostSecondReplyList.RequestList", to("GetSecondReplyList", {"key", "replyid=@setid"}));
static Reg secondsMore("CMPostSecondReplyList.RequestMore", more);
static Reg projectForum("CMProjectForum.RequestPublicDetail", to("GetProjectForum", {"projectid"}));

// ---------------------------------------------------------------- contacts and groups
static Reg quick("CMContacts.QuickSearch", to("SearchContacts", {"key"}));
static Reg byName("CMContacts.Search", to("SearchContacts", {"key"}));
static Reg experts("CMContacts.SearchByCategory", to("SearchContacts", {"flag", "category"}));
static Reg quickExperts("CMContacts.QuickSearchByAuthority", to("SearchContacts", {"key", "flag", "category"}));
static Reg byJid("CMContacts.RequestByJid", to("SearchContacts", {"jid"}));
static Reg occupants("CMContacts.RequestOccupantsList", to("GetGroupMembers", {"id"}));
static Reg trainees("CMContacts.RequestTrainList", to("GetTrainMembers", {"trainid"}));
static Reg contactsMore("CMContacts.RequestMore", more);
static Reg contactsRefresh("CMContacts.Refresh", yes);

// recent contacts: kept on the device in files/recentcontacts.xml, newest first
static std::vector<P> loadRecent() {
    std::vector<P> r;
    tinyxml2::XMLDocument doc;
    if (doc.LoadFile((filesDir() + "/recentcontacts.xml").c_str()) != tinyxml2::XML_SUCCESS || !doc.RootElement()) return r;
    for (auto* e = doc.RootElement()->FirstChildElement(); e; e = e->NextSiblingElement()) {
        auto o = std::make_shared<Obj>();
        o->tag = "item";
        for (auto* a = e->FirstAttribute(); a; a = a->Next()) o->props[a->Name()] = a->Value();
        r.push_back(o);
    }
    return r;
}
static Reg recent("CMContacts.getRecentContacts", [](Call& c) {
    refreshFilesDir(c.env);
    P o = c.obj();
    {
        Lock l(g_data);
        o->kids = loadRecent();
        o->gen++;
        o->refresh = o->end = true;
        o->running = false;
        o->total = (int)o->kids.size();
    }
    notify(c, 2, 0, 0);
    return B(true);
});
static Reg isRecent("CMContacts.isAdded", [](Call& c) {
    refreshFilesDir(c.env);
    P it = c.argObj(0);
    Lock l(g_data);
    for (auto& k : loadRecent())
        if (it && k->get("id") == it->get("id")) return B(true);
    return B(false);
});
static Reg addRecent("CMContacts.addRecentContact", [](Call& c) {
    refreshFilesDir(c.env);
    P it = c.argObj(0);
    if (!it) return B(false);
    Lock l(g_data);
    std::vector<P> list = loadRecent();
    tinyxml2::XMLDocument doc;
    auto* root = doc.NewElement("recent");
    doc.InsertEndChild(root);
    list.insert(list.begin(), it);
    for (size_t i = 0, n = 0; i < list.size() && n < 20; i++) {
        if (i > 0 && list[i]->get("id") == it->get("id")) continue;
        auto* e = doc.NewElement("item");
        for (auto& kv : list[i]->props) e->SetAttribute(kv.first.c_str(), kv.second.c_str());
        root->InsertEndChild(e);
        n++;
    }
    return B(doc.SaveFile((filesDir() + "/recentcontacts.xml").c_str()) == tinyxml2::XML_SUCCESS);
});

static Reg myGroups("CMGroup.RequestMyGroup", to("GetGroupList", {"mine=1"}));
static Reg findGroups("CMGroup.SearchGroup", to("GetGroupList", {"key"}));
static Reg groupsMore("CMGroup.RequestMore", more);
static Reg createGroup("CMGroup.CreateNewGroup", to("CreateGroup", {"name", "description", "", "flag"}, MERGE, 3));
static Reg groupsRefresh("CMGroup.Refresh", yes);
static Reg groupInfo("TGroupInfoItem.RequestDetailInfo", to("GetGroupInfo", {"id=@id"}, MERGE));
static Reg joinGroup("TGroupInfoItem.RequestEnterGroup", to("JoinGroup", {"password", "id=@id"}, MERGE));
static Reg applyGroup("TGroupInfoItem.ApplyEnterGroup", to("ApplyGroup", {"reason", "id=@id"}, MERGE));
static Reg acceptApply("TGroupInfoItem.AcceptUserApply", to("AcceptApply", {"user", "id=@id"}, MERGE));
static Reg refuseApply("TGroupInfoItem.RefuseUserApply", to("RefuseApply", {"user", "reason", "id=@id"}, MERGE));
static Reg invite("TGroupInfoItem.InviteToGroup", to("InviteToGroup", {"users", "id=@id"}, MERGE));
static Reg disband("TGroupInfoItem.DisbandGroup", to("DisbandGroup", {"id=@id"}, MERGE));
static Reg leave("TGroupInfoItem.ExitGroup", to("ExitGroup", {"id=@id"}, MERGE));
static Reg renameGroup("TGroupInfoItem.updateGruopInfoWithName", to("UpdateGroup", {"name", "id=@id"}, MERGE));
static Reg describe("TGroupInfoItem.updateGruopInfoWithDesc", to("UpdateGroup", {"description", "id=@id"}, MERGE));
static Reg permit("TGroupInfoItem.updateGruopInfoWithPermis", to("UpdateGroup", {"flag", "id=@id"}, MERGE));
static Reg groupHead("TGroupInfoItem.UploadHead", to("UploadGroupHead", {"#", "id=@id"}, MERGE, 3));
static Reg chatPic("CMMessage.UploadPic", to("UploadChatPic", {"#"}, MERGE, 3));

// ---------------------------------------------------------------- votes
static Reg votes("CMVoteList.RequestVoteList", to("GetVoteList", {}));
static Reg voteDetail("CMVoteList.RequestVoteDetail", to("GetVoteList", {"id"}));
static Reg voteRecords("CMVoteRecordList.RequestList", to("GetVoteRecords", {"voteid"}));
static Reg voteOptions("CmVoteContentList.RequestVoteList", to("GetVoteOptions", {"voteid"}));
static Reg voteSearch("CmVoteContentList.RequestVoteListWithOptionNum", to("GetVoteOptions", {"voteid", "key"}));
static Reg voteOptionsMore("CmVoteContentList.RequestMore", more);
static Reg castVote("CmVoteContentList.GetUserVote", to("Vote", {"voteid", "optionid"}, MERGE, 3));

// ---------------------------------------------------------------- co-reading
static Reg readAuthority("CMReadTogetherList.RequestAuthority", to("GetReadingAuthority", {}, MERGE, 3));
static Reg readings("CMReadTogetherList.RequestReadTogetherList", to("GetReadingList", {}));
static Reg readingsMore("CMReadTogetherList.RequestMore", more);
static Reg readHome("CMReadingHomeContent.RequestReadingRecordsList", to("GetReadingHome", {"id"}));
static Reg readBooks("CMTogetherBookingList.RequestList", to("GetReadingBooks", {"id"}));
static Reg readBook("CMTogetherBookingList.updateStatus", to("UpdateBookStatus", {"bookid"}, MERGE, 3));
static Reg readTasks("CMReadingMissionList.RequestList", to("GetReadingTasks", {"id"}));
static Reg readNotes("CMBookExperienceList.RequestList", to("GetExperiences", {"readingid", "bookid", "key"}));
static Reg readNotesMore("CMBookExperienceList.RequestMore", more);
static Reg noteLike("TBookExperienceListItem.Like", to("LikeExperience", {"id=@id"}, MERGE, 6, 3409));
static Reg noteUnlike("TBookExperienceListItem.CancelLike", to("UnlikeExperience", {"id=@id"}, MERGE, 6, 3410));
static Reg noteDelete("TBookExperienceListItem.DeleteExperience", to("DeleteExperience", {"id=@id"}, MERGE, 3));
static Reg readSigns("CMReadingCalendarList.RequestList", to("GetReadingSigns", {"id", "month"}));
static Reg readComments("CMReadingCommentList.RequestList", to("GetReadingComments", {"id", "key"}));
static Reg readCommentsMore("CMReadingCommentList.RequestMore", more);
static Reg readComment("CMReadingCommentList.EditCommentContent", to("AddReadingComment", {"id", "content", "extra"}, MERGE, 3));
static Reg readUncomment("CMReadingCommentList.DeleComment", to("DeleteReadingComment", {"id"}, MERGE, 3));
static Reg readReport("CMReadingCommentList.ReportCommentOrExperience", to("ReportReading", {"readingid", "id", "content", "type"}, MERGE, 3));
static Reg noteDetail("CMReadingExpDetailList.RequestList", to("GetExperienceDetail", {"id"}));
static Reg bookDetail("CMReadingBookDetailList.RequestList", to("GetBookDetail", {"bookid"}));
static Reg addNote("CMAddExperience.PublishPost", to("AddExperience", {"readingid", "bookid", "content"}, MERGE, 3, 0, true));
static Reg editNote("CMAddExperience.EditPost", to("EditExperience", {"id", "content"}, MERGE, 3));
static Reg readRank("CMReadingRankList.RequestList", to("GetReadingRank", {"id"}));
static Reg readRankMore("CMReadingRankList.RequestMore", more);
static Reg readRecords("CMReadingRecordsList.RequestReadingRecordsList", to("GetReadingRecords", {}));
static Reg readRecordsMore("CMReadingRecordsList.RequestMore", more);
