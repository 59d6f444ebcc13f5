// Personal centre, statistics, credits and titles, credit mall, lucky draw, certificates, password recovery and
// change: the handlers where the generic rules of core.cpp are wrong (shared method names such as RequestList get
// their own operation; parameters named otherwise than the callers use them; callback codes other than 2; local work).
#include "core.h"

using Lock = std::lock_guard<std::recursive_mutex>;

// generic lists hand out these items as the classes the screens cast them to
static ItemClass statistic("statistic", "CMCatItem");
static ItemClass statValue("statvalue", "TStatisticItem");
static ItemClass recommend("recommend", "CMCatItem");
static ItemClass goods("goods", "TMallGoodsItem");
static ItemClass excitationRule("excitationrule", "TExcitationRuleItem");

// the call's arguments as request parameters named by position
static Params named(Call& c, std::initializer_list<const char*> names) {
    Params p;
    size_t i = 0;
    for (const char* n : names) p.emplace_back(n, c.argStr(i++));
    return p;
}

static Val list(Call& c, const char* act, std::initializer_list<const char*> names = {}) { return B(request(c, act, named(c, names))); }

// a request that only answers: the reply's root attributes merge into the object's values (its list stays), then the
// callback `what` carries the result; with files it is a multipart POST
static Val action(Call& c, const char* act, const Params& p, int what = 3, const Params& files = {}) {
    refreshFilesDir(c.env);
    P o = c.obj();
    int gen;
    {
        Lock l(g_data);
        o->running = true;
        gen = ++o->gen;
    }
    std::string url = buildUrl(act, files.empty() ? p : Params());
    async(c, [o, url, gen, p, files](int&) {
        std::string body;
        int rc = files.empty() ? httpGet(url, body) : httpPost(url, p, files, body);
        Obj reply;
        if (rc == 0) rc = parseReply(body, reply);
        Lock l(g_data);
        if (o->gen != gen) return kNoCallback;
        o->running = false;
        if (rc == 0)
            for (auto& kv : reply.props) o->props[kv.first] = kv.second;
        return rc;
    }, what);
    return B(true);
}

// ---------------------------------------------------------------- personal centre, statistics
static Reg myInfo("CMMyInfo.UpdateData", [](Call& c) { return list(c, "GetMyInfo"); });
static Reg fetched("CMMyInfo.isFetched", [](Call& c) { Lock l(g_data); return B(!c.obj()->get("username").empty()); });
static Reg photo("CMMyInfo.UpheadPhoto", [](Call& c) { return action(c, "UploadHeadPhoto", {}, 3, {{"file", c.argStr(0)}}); });
// the push alias (uid) and tags last handed to JPush: true while they are unchanged
static Val samePush(Call& c, const char* key, const char* value) {
    refreshFilesDir(c.env);
    std::string v;
    {
        Lock l(g_data);
        v = c.obj()->get(value);
    }
    if (setting(key) == v) return B(true);
    setSetting(key, v);
    return B(false);
}
static Reg pushAlias("CMMyInfo.CompareAlias", [](Call& c) { return samePush(c, "pushalias", "uid"); });
static Reg pushTags("CMMyInfo.CompareTags", [](Call& c) { return samePush(c, "pushtags", "tags"); });
static Val clearPush(Call& c) {
    refreshFilesDir(c.env);
    setSetting("pushalias", "");
    setSetting("pushtags", "");
    return B(true);
}
static Reg clearTags("CMMyInfo.ClearTagsAlias", clearPush);
static Reg clearAll("CMMyInfo.ClearAllTagsAlias", clearPush);
static Reg myStatistic("CMMyStatistic.Request", [](Call& c) { return list(c, "GetMyStatistic"); });
static Reg statistics("CMStatistic.Request", [](Call& c) { return list(c, "GetStatistic"); });
// CMStudyTimeNewFragment passes the period's first and last day
static Reg hours("CMHoursList.RequestList", [](Call& c) { return list(c, "GetStudyTimeList", {"starttime", "endtime"}); });
static Reg learnTime("CMLearnTimeList.RequestList", [](Call& c) { return list(c, "GetLearnTimeList"); });
static Reg learnCredit("CMLearnCreditList.RequestList", [](Call& c) { return list(c, "GetLearnCreditList"); });
static Reg certificates("CMCertificateList.RequestList", [](Call& c) { return list(c, "GetCertificateList"); });

// ---------------------------------------------------------------- credit mall
static Reg goodsList("CMMallGoodsList.RequestList", [](Call& c) { return list(c, "GetMallGoodsList"); });
static Reg goodsInfo("CMMallGoodsList.RequestInfo", [](Call& c) { return list(c, "GetMallGoodsInfo", {"id"}); });
// CMCreditMallGoodsExchangeFragment passes the goods id, the phone and the post address
static Reg exchange("CMMallGoodsList.ExchangeGoods", [](Call& c) { return action(c, "ExchangeGoods", named(c, {"id", "phone", "address"})); });
static Reg records("CMMallExchangeRecordList.RequestList", [](Call& c) { return list(c, "GetMallExchangeRecords"); });
static Reg record("CMMallExchangeRecordList.RequestInfo", [](Call& c) { return list(c, "GetMallExchangeRecord", {"id"}); });
static Reg receive("CMMallExchangeRecordList.ConformReceiveGoods", [](Call& c) { return action(c, "ConformReceiveGoods", named(c, {"id"})); });
static Reg goldList("CMMallGoldExchangeList.RequestList", [](Call& c) { return list(c, "GetMallGoldList"); });
// CMCreditMallExchangeGoldFragment passes the rule's flag, the amount it costs and the gold wanted
static Reg goldExchange("CMMallGoldExchangeList.CommitExchangeGold", [](Call& c) {
    return action(c, "CommitExchangeGold", named(c, {"flag", "value", "gold"}));
});
static Reg exchangeRules("CMMallCreditExchangeRuleList.RequestList", [](Call& c) { return list(c, "GetMallExchangeRules"); });

// ---------------------------------------------------------------- lucky draw
static Reg prizes("CMPrizeList.RequestList", [](Call& c) { return list(c, "GetPrizeList"); });
static Reg draw("CMPrizeList.DrawPrize", [](Call& c) { return action(c, "DrawPrize", {}); });
static Reg prizeHistory("CMPrizeHistory.RequestList", [](Call& c) { return list(c, "GetPrizeHistory"); });

// ---------------------------------------------------------------- passwords (recovery works without a session)
static Reg captcha("CMRetrievePass.getCaptcha", [](Call& c) { return action(c, "GetCaptcha", named(c, {"phone"})); });
static Reg smsCode("CMRetrievePass.CommitPhone", [](Call& c) { return action(c, "SendSmsCode", named(c, {"phone", "type", "code"})); });
static Reg findPwd("CMRetrievePass.FindPWD", [](Call& c) { return action(c, "FindPassword", named(c, {"phone", "code"})); });
static Reg mailPwd("CMRetrievePass.Commit", [](Call& c) { return action(c, "MailPassword", named(c, {"email"})); });
static Reg pCaptcha("CMRetrievePass.getPCaptcha", [](Call& c) { Lock l(g_data); return S(c.obj()->get("pcaptcha")); });
static Reg pMsg("CMRetrievePass.getPMsg", [](Call& c) { Lock l(g_data); return S(c.obj()->get("pmsg")); });
static Reg resend("CMVerifyCode.ResendVerifyCode", [](Call& c) { return action(c, "ResendVerifyCode", c.requestParams()); });
static Reg modify("CMModifyPassword.Commit", [](Call& c) { return action(c, "ModifyPassword", c.requestParams()); });
