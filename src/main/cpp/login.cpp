// Settings, session and login: CMSettings, CMGeneral, CMLogin.
#include <dirent.h>
#include <sys/stat.h>
#include <unistd.h>

#include <sstream>

#include "core.h"

static bool g_offline = false;

// CMSettings: Get<X>/Set<X> read and write the setting "x" of settings.cfg.
static Reg settings("CMSettings.*", [](Call& c) -> Val {
    refreshFilesDir(c.env);
    const std::string& m = c.method;
    if (m == "Upgrade") {   // the app's settings file (res/raw/mlplayer): key=value lines
        std::istringstream in(c.argStr(0));
        std::string line;
        while (std::getline(in, line)) {
            auto eq = line.find('=');
            if (eq == std::string::npos || line[0] == '#') continue;
            std::string v = line.substr(eq + 1);
            while (!v.empty() && (v.back() == '\r' || v.back() == ' ')) v.pop_back();
            setSetting(lower(line.substr(0, eq)), v);
        }
        return B(true);
    }
    if (m == "Save" || m == "Logout") return B(true);   // every change is saved when made; the session stays
    if (m == "LogoutWithClearSid") { setSetting("sid", ""); return Val(); }
    if (m == "GetConfig") return S(setting(lower(c.argStr(0))));
    if (m.size() > 3 && lower(m.substr(0, 3)) == "get") return S(setting(lower(m.substr(3))));
    if (m.size() > 3 && lower(m.substr(0, 3)) == "set") { setSetting(lower(m.substr(3)), c.arg(0).str()); return B(true); }
    return B(false);
});

static bool removeTree(const std::string& path) {
    DIR* d = opendir(path.c_str());
    if (!d) return unlink(path.c_str()) == 0;
    while (dirent* e = readdir(d)) {
        std::string n = e->d_name;
        if (n != "." && n != "..") removeTree(path + "/" + n);
    }
    closedir(d);
    return rmdir(path.c_str()) == 0;
}

static Reg isSid("CMGeneral.IsSidExist", [](Call& c) { refreshFilesDir(c.env); return B(!setting("sid").empty()); });
static Reg isOffline("CMGeneral.IsOffline", [](Call&) { return B(g_offline); });
static Reg setOffline("CMGeneral.setOffline", [](Call& c) { g_offline = c.arg(0).z(); return Val(); });
static Reg resetPwd("CMGeneral.ResetPasswordEnabled", [](Call& c) { refreshFilesDir(c.env); return B(setting("resetpassword") == "1"); });
static Reg smsPwd("CMGeneral.SmsFindPasswordEnabled", [](Call& c) { refreshFilesDir(c.env); return B(setting("smsfindpassword") == "1"); });
static Reg clearCache("CMGeneral.ClearCache", [](Call& c) {
    refreshFilesDir(c.env);
    removeTree(filesDir() + "/cache");
    return B(true);
});
// a web link of the server, signed with the session
static Reg formatUrl("CMGeneral.FormatUrlBySID", [](Call& c) {
    refreshFilesDir(c.env);
    std::string url = c.argStr(0), sid = "sid=" + urlEncode(setting("sid"));
    if (url.empty()) return S(url);
    size_t q = url.find('?'), at = url.find("sid=", q == std::string::npos ? url.size() : q);
    if (at != std::string::npos && (url[at - 1] == '?' || url[at - 1] == '&')) {   // signed already: renew
        size_t end = url.find('&', at);
        return S(url.substr(0, at) + sid + (end == std::string::npos ? "" : url.substr(end)));
    }
    return S(url + (q == std::string::npos ? "?" : "&") + sid);
});

// Login(enterpriseCode, userName, password, appId, rememberAccount[, verifyCode]), as CMLoginUI calls it:
// the server checks the password and answers a session id; callback 4 carries the result.
static Val login(Call& c) {
    refreshFilesDir(c.env);
    setSetting("customer", c.argStr(0));
    setSetting("username", c.argStr(1));
    Params p{{"customer", c.argStr(0)}, {"username", c.argStr(1)}, {"password", c.argStr(2)},
             {"appid", c.argStr(3)}, {"verifycode", c.argStr(5)}, {"cer", setting("cer")}};
    std::string url = buildUrl("login", p);
    P o = c.obj();
    int gen;
    {
        std::lock_guard<std::recursive_mutex> l(g_data);
        o->running = true;
        gen = ++o->gen;
    }
    async(c, [o, url, gen](int&) {
        std::string body;
        Obj reply;
        int rc = httpGet(url, body);
        if (rc == 0) rc = parseReply(body, reply);
        std::lock_guard<std::recursive_mutex> l(g_data);
        if (o->gen != gen) return kNoCallback;
        o->running = false;
        if (rc == 0) {
            o->props = reply.props;
            o->kids = reply.kids;
            setSetting("sid", reply.props["sid"]);
            setSetting("realusername", reply.props["username"]);
            setSetting("enterprisetitle", reply.props["title"]);
            setSetting("enterpriseslogan", reply.props["slogan"]);
        }
        return rc;
    }, 4);
    return Val();
}
static Reg login5("CMLogin.Login", login);
static Reg loadDbs("CMLogin.LoadFromDbs", [](Call& c) { refreshFilesDir(c.env); return Val(); });
// the enterprise of the last login, as it was saved
static Reg enterprise("CMLogin.GetEnterpriseInfo", [](Call& c) {
    refreshFilesDir(c.env);
    P dst = c.argObj(0);
    if (!dst || setting("enterprisetitle").empty()) return B(false);
    std::lock_guard<std::recursive_mutex> l(g_data);
    if (!dst->get("id").empty() && dst->get("id") != setting("customer")) return B(false);
    dst->props["title"] = setting("enterprisetitle");
    dst->props["slogan"] = setting("enterpriseslogan");
    return B(true);
});
