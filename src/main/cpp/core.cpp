#include "core.h"

#include <curl/curl.h>
#include <tinyxml2.h>

#include <cstdio>
#include <fstream>
#include <sstream>
#include <thread>

std::recursive_mutex g_data;
static JavaVM* g_vm = nullptr;

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
    g_vm = vm;
    curl_global_init(CURL_GLOBAL_DEFAULT);
    return JNI_VERSION_1_6;
}

std::string lower(std::string s) {
    for (auto& ch : s) ch = (char)tolower((unsigned char)ch);
    return s;
}

std::string Val::str() const {
    switch (k) {
        case STR: return s;
        case INT: return std::to_string(i);
        case BOOL: return i ? "1" : "0";
        case DBL: { std::ostringstream o; o << d; return o.str(); }
        default: return "";
    }
}
long long Val::num() const {
    if (k == STR) return atoll(s.c_str());
    if (k == DBL) return (long long)d;
    return i;
}
Val S(const std::string& s) { Val v; v.k = Val::STR; v.s = s; return v; }
Val I(long long i) { Val v; v.k = Val::INT; v.i = i; return v; }
Val B(bool b) { Val v; v.k = Val::BOOL; v.i = b; return v; }

P Obj::copy() const {
    auto o = std::make_shared<Obj>();
    std::lock_guard<std::recursive_mutex> l(g_data);
    o->tag = tag;
    o->props = props;
    for (auto& k : kids) o->kids.push_back(k->copy());
    return o;
}

// ---------------------------------------------------------------- handles
struct Slot {
    P obj;
    jobject weak = nullptr;   // global ref to the Java WeakReference
    jclass cbcls = nullptr;   // global ref to the class declaring callback()
    jmethodID cb = nullptr;
    bool used = false;
};
static std::mutex g_tabmu;
static std::vector<Slot> g_tab(1);
static std::vector<int> g_free;
static std::map<std::string, int> g_singletons;   // objects of classes without mNativeObj

static int alloc(const P& o) {
    std::lock_guard<std::mutex> l(g_tabmu);
    int h;
    if (!g_free.empty()) { h = g_free.back(); g_free.pop_back(); }
    else { h = (int)g_tab.size(); g_tab.emplace_back(); }
    g_tab[h] = Slot();
    g_tab[h].obj = o;
    g_tab[h].used = true;
    return h;
}

static void release(JNIEnv* env, int h) {
    std::lock_guard<std::mutex> l(g_tabmu);
    if (h <= 0 || h >= (int)g_tab.size() || !g_tab[h].used) return;
    if (g_tab[h].weak) env->DeleteGlobalRef(g_tab[h].weak);
    if (g_tab[h].cbcls) env->DeleteGlobalRef(g_tab[h].cbcls);
    g_tab[h] = Slot();
    g_free.push_back(h);
}

static bool valid(int h) {
    std::lock_guard<std::mutex> l(g_tabmu);
    return h > 0 && h < (int)g_tab.size() && g_tab[h].used;
}

static jfieldID handleField(JNIEnv* env, jobject o) {
    jclass c = env->GetObjectClass(o);
    jfieldID f = env->GetFieldID(c, "mNativeObj", "I");
    env->DeleteLocalRef(c);
    if (!f) env->ExceptionClear();
    return f;
}

static std::string classNameOf(JNIEnv* env, jclass c) {
    jclass cc = env->GetObjectClass(c);
    jmethodID m = env->GetMethodID(cc, "getSimpleName", "()Ljava/lang/String;");
    jstring s = (jstring)env->CallObjectMethod(c, m);
    const char* u = env->GetStringUTFChars(s, nullptr);
    std::string r(u);
    env->ReleaseStringUTFChars(s, u);
    env->DeleteLocalRef(s);
    env->DeleteLocalRef(cc);
    return r;
}

int handleOf(JNIEnv* env, jobject o) {
    if (!o) return 0;
    jfieldID f = handleField(env, o);
    if (!f) {
        jclass c = env->GetObjectClass(o);
        std::string name = classNameOf(env, c);
        env->DeleteLocalRef(c);
        int& h = g_singletons[name];
        if (!valid(h)) h = alloc(std::make_shared<Obj>());
        return h;
    }
    int h = env->GetIntField(o, f);
    if (!valid(h)) {
        h = alloc(std::make_shared<Obj>());
        env->SetIntField(o, f, h);
    }
    return h;
}

P objOf(int h) {
    std::lock_guard<std::mutex> l(g_tabmu);
    return h > 0 && h < (int)g_tab.size() ? g_tab[h].obj : P();
}

void alias(int h, const P& data) {
    std::lock_guard<std::mutex> l(g_tabmu);
    if (h > 0 && h < (int)g_tab.size()) g_tab[h].obj = data;
}

// ---------------------------------------------------------------- Call
void Call::add(const char* n, jstring v) {
    Val x;
    x.k = Val::STR;
    if (v) {
        const char* u = env->GetStringUTFChars(v, nullptr);
        x.s = u;
        env->ReleaseStringUTFChars(v, u);
    }
    args.emplace_back(n, x);
}
void Call::add(const char* n, jobject v) { Val x; x.k = Val::OBJ; x.o = v; args.emplace_back(n, x); }

jstring Call::ret_jstring() {
    Val v = run();
    return v.k == Val::OBJ ? (jstring)v.o : env->NewStringUTF(v.str().c_str());
}
jfloat Call::ret_jfloat() { Val v = run(); return v.k == Val::STR ? (jfloat)atof(v.s.c_str()) : v.k == Val::DBL ? (jfloat)v.d : (jfloat)v.i; }
jdouble Call::ret_jdouble() { Val v = run(); return v.k == Val::STR ? atof(v.s.c_str()) : v.k == Val::DBL ? v.d : (jdouble)v.i; }

int Call::handle() { return handleOf(env, self); }
P Call::obj() { return objOf(handle()); }
int Call::argHandle(size_t i) { return i < args.size() && args[i].second.k == Val::OBJ ? handleOf(env, args[i].second.o) : 0; }
P Call::argObj(size_t i) { int h = argHandle(i); return h ? objOf(h) : P(); }

std::string Call::runtimeClass() {
    jclass c = env->GetObjectClass(self);
    std::string n = classNameOf(env, c);
    env->DeleteLocalRef(c);
    return n;
}

static std::map<std::string, std::string>& itemClasses() {
    static std::map<std::string, std::string> m;
    return m;
}
ItemClass::ItemClass(const char* flag, const char* javaClass) { itemClasses()[flag] = javaClass; }

static std::map<std::string, int>& defaultWhats() {
    static std::map<std::string, int> m;
    return m;
}
DefaultWhat::DefaultWhat(const char* javaClass, int what) { defaultWhats()[javaClass] = what; }

static std::string classPath(const std::string& javaClass) {
    return javaClass.find('/') == std::string::npos ? "com/soldenor/mlplayer/business/" + javaClass : javaClass;
}

jobject Call::newItem(const std::string& javaClass, const P& data) {
    if (!data) return nullptr;
    jclass c = env->FindClass(classPath(javaClass).c_str());
    if (!c) return nullptr;
    std::string flag;
    {
        std::lock_guard<std::recursive_mutex> l(g_data);
        flag = data->get("flag");
    }
    auto it = itemClasses().find(flag);
    if (it != itemClasses().end()) {
        jclass sub = env->FindClass(classPath(it->second).c_str());
        if (sub && env->IsAssignableFrom(sub, c)) { env->DeleteLocalRef(c); c = sub; }
        else if (sub) env->DeleteLocalRef(sub);
        else env->ExceptionClear();
    }
    int h = alloc(data);
    jmethodID ctor = env->GetMethodID(c, "<init>", "(I)V");
    jobject o;
    if (ctor) {
        o = env->NewObject(c, ctor, (jint)h);
    } else {
        env->ExceptionClear();
        o = env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
    }
    env->DeleteLocalRef(c);
    if (!o) { release(env, h); return nullptr; }
    jfieldID f = handleField(env, o);
    if (f) {
        int cur = env->GetIntField(o, f);
        if (cur != h) {
            release(env, cur);
            env->SetIntField(o, f, h);
        }
    }
    return o;
}

Params Call::requestParams() {
    Params p;
    for (size_t i = 0; i < args.size(); i++) {
        const Val& v = args[i].second;
        if (v.k == Val::OBJ) {
            if (!v.o) continue;
            jfieldID f = handleField(env, v.o);
            if (f) { P o = argObj(i); if (o) { std::lock_guard<std::recursive_mutex> l(g_data); p.emplace_back(args[i].first, o->get("id")); } }
        } else {
            p.emplace_back(args[i].first, v.str());
        }
    }
    return p;
}

static std::map<std::string, Handler>& handlers() {
    static std::map<std::string, Handler> h;
    return h;
}
Reg::Reg(const char* key, Handler h) { handlers()[key] = std::move(h); }


static bool startsWith(const std::string& s, const char* p) { return s.rfind(p, 0) == 0; }
static bool endsWith(const std::string& s, const std::string& e) {
    return s.size() >= e.size() && s.compare(s.size() - e.size(), e.size(), e) == 0;
}

std::vector<P> listOf(const P& o, const std::string& name) {
    std::vector<P> r;
    std::lock_guard<std::recursive_mutex> l(g_data);
    for (auto& k : o->kids)
        if (name.empty() ? (k->tag == "item" || k->tag.empty()) : k->tag == name) r.push_back(k);
    return r;
}

std::string returnClass(const std::string& sig) {
    auto p = sig.find(")L");
    if (p == std::string::npos) return "";
    return sig.substr(p + 2, sig.size() - p - 3);
}

Val itemAt(Call& c, const std::vector<P>& list, const std::function<jobject(const P&)>& make) {
    long long i = c.arg(0).num();
    P kid = i >= 0 && i < (long long)list.size() ? list[i] : P();
    if (c.args.size() == 2) {
        if (kid) alias(c.argHandle(1), kid);
        return B(kid != nullptr);
    }
    Val v;
    v.k = Val::OBJ;
    v.o = kid ? make(kid) : nullptr;
    return v;
}

static Val generic(Call& c) {
    const std::string& m = c.method;
    size_t n = c.args.size();
    if (m == "nativeConstructor") {
        int h = c.handle();
        if (n >= 1 && c.arg(0).k == Val::OBJ && c.arg(0).o) {
            jobject weak = c.env->NewGlobalRef(c.arg(0).o);
            jclass cls = c.env->GetObjectClass(c.self), found = nullptr;
            jmethodID cb = nullptr;
            for (jclass k = cls; k && !cb;) {
                cb = c.env->GetStaticMethodID(k, "callback", "(Ljava/lang/Object;III)V");
                if (cb) { found = (jclass)c.env->NewGlobalRef(k); break; }
                c.env->ExceptionClear();
                jclass sup = c.env->GetSuperclass(k);
                if (k != cls) c.env->DeleteLocalRef(k);
                k = sup;
            }
            c.env->DeleteLocalRef(cls);
            std::lock_guard<std::mutex> l(g_tabmu);
            Slot& s = g_tab[h];
            if (s.weak) c.env->DeleteGlobalRef(s.weak);
            if (s.cbcls) c.env->DeleteGlobalRef(s.cbcls);
            s.weak = weak; s.cbcls = found; s.cb = cb;
        }
        return Val();
    }
    if (m == "nativeDestructor") {
        jfieldID f = handleField(c.env, c.self);
        if (f) { release(c.env, c.env->GetIntField(c.self, f)); c.env->SetIntField(c.self, f, 0); }
        return Val();
    }
    if (m == "nativeSetListener") return Val();
    P o = c.obj();
    if (m == "Clone") return [&] { Val v; v.k = Val::OBJ; v.o = c.newItem(c.runtimeClass(), o->copy()); return v; }();
    if (startsWith(m, "CopyFrom") && n == 1) {
        P src = c.argObj(0);
        if (src) alias(c.handle(), src->copy());
        Val v; v.k = Val::OBJ; v.o = c.env->NewLocalRef(c.self);
        return v;
    }
    if (m == "IsEnd") { std::lock_guard<std::recursive_mutex> l(g_data); return B(o->end); }
    if (m == "IsRunning") { std::lock_guard<std::recursive_mutex> l(g_data); return B(o->running); }
    if (m == "IsRefresh") { std::lock_guard<std::recursive_mutex> l(g_data); return B(o->refresh); }
    if (m == "SetRequestType" && n == 1) { std::lock_guard<std::recursive_mutex> l(g_data); o->reqType = (int)c.arg(0).num(); return Val(); }
    if (startsWith(m, "Cancel") && n == 0) { std::lock_guard<std::recursive_mutex> l(g_data); o->gen++; o->running = false; return B(true); }
    if (m == "RequestMore" && n == 0) {
        std::string act; Params p;
        {
            std::lock_guard<std::recursive_mutex> l(g_data);
            if (o->act.empty() || o->end || o->running) return B(false);
            act = o->act; p = o->params;
        }
        return B(request(c, act, p, 2, true));
    }
    if (startsWith(m, "Get") && endsWith(m, "ItemCount") && n == 0)
        return I((long long)listOf(o, lower(m.substr(3, m.size() - 12))).size());
    if (startsWith(m, "Get") && endsWith(m, "Item") && n >= 1 && c.arg(0).k == Val::INT)
        return itemAt(c, listOf(o, lower(m.substr(3, m.size() - 7))), [&](const P& kid) { return c.newItem(returnClass(c.sig), kid); });
    if ((m == "Remove" || m == "nativeRemove") && n == 1 && c.arg(0).k == Val::INT) {
        std::lock_guard<std::recursive_mutex> l(g_data);
        auto list = listOf(o, "");
        long long i = c.arg(0).num();
        if (i < 0 || i >= (long long)list.size()) return B(false);
        for (auto it = o->kids.begin(); it != o->kids.end(); ++it)
            if (*it == list[i]) { o->kids.erase(it); break; }
        return B(true);
    }
    if (startsWith(m, "Get") && n == 0) { std::lock_guard<std::recursive_mutex> l(g_data); return S(o->get(lower(m.substr(3)))); }
    if (startsWith(m, "Set") && n == 1 && c.arg(0).k != Val::OBJ) {
        std::lock_guard<std::recursive_mutex> l(g_data);
        o->props[lower(m.substr(3))] = c.arg(0).str();
        return B(true);
    }
    auto w = defaultWhats().find(c.runtimeClass());
    return B(request(c, m, c.requestParams(), w == defaultWhats().end() ? 2 : w->second));
}

Val Call::run() {
    auto& h = handlers();
    auto it = h.find(cls + "." + method);
    if (it != h.end()) return it->second(*this);
    it = h.find(cls + ".*");
    if (it != h.end() && method != "nativeConstructor" && method != "nativeDestructor") return it->second(*this);
    return generic(*this);
}

// ---------------------------------------------------------------- settings
static std::mutex g_setmu;
static std::map<std::string, std::string> g_set;
static std::string g_dir;

static std::string settingsFile() { return g_dir + "/settings.cfg"; }

static void loadSettings() {
    g_set.clear();
    std::ifstream in(settingsFile());
    std::string line;
    while (std::getline(in, line)) {
        auto eq = line.find('=');
        if (eq == std::string::npos) continue;
        std::string v, raw = line.substr(eq + 1);
        for (size_t i = 0; i < raw.size(); i++) {
            if (raw[i] == '\\' && i + 1 < raw.size()) { v += raw[i + 1] == 'n' ? '\n' : raw[i + 1]; i++; }
            else v += raw[i];
        }
        g_set[line.substr(0, eq)] = v;
    }
}

static void saveSettings() {
    if (g_dir.empty()) return;
    std::ofstream out(settingsFile(), std::ios::trunc);
    for (auto& kv : g_set) {
        out << kv.first << '=';
        for (char ch : kv.second) {
            if (ch == '\n') out << "\\n";
            else if (ch == '\\') out << "\\\\";
            else out << ch;
        }
        out << '\n';
    }
}

void refreshFilesDir(JNIEnv* env) {
    jclass at = env->FindClass("android/app/ActivityThread");
    if (!at) { env->ExceptionClear(); return; }
    jmethodID cur = env->GetStaticMethodID(at, "currentApplication", "()Landroid/app/Application;");
    jobject app = cur ? env->CallStaticObjectMethod(at, cur) : nullptr;
    env->ExceptionClear();
    env->DeleteLocalRef(at);
    if (!app) return;
    jclass ctx = env->GetObjectClass(app);
    jobject file = env->CallObjectMethod(app, env->GetMethodID(ctx, "getFilesDir", "()Ljava/io/File;"));
    jclass fc = env->GetObjectClass(file);
    jstring path = (jstring)env->CallObjectMethod(file, env->GetMethodID(fc, "getAbsolutePath", "()Ljava/lang/String;"));
    const char* u = env->GetStringUTFChars(path, nullptr);
    std::string dir(u);
    env->ReleaseStringUTFChars(path, u);
    for (jobject r : {(jobject)path, (jobject)fc, file, (jobject)ctx, app}) env->DeleteLocalRef(r);
    std::lock_guard<std::mutex> l(g_setmu);
    if (dir != g_dir) {
        g_dir = dir;
        loadSettings();
    }
}

std::string filesDir() { std::lock_guard<std::mutex> l(g_setmu); return g_dir; }

std::string setting(const std::string& key) {
    std::lock_guard<std::mutex> l(g_setmu);
    auto it = g_set.find(key);
    return it == g_set.end() ? std::string() : it->second;
}

void setSetting(const std::string& key, const std::string& value) {
    std::lock_guard<std::mutex> l(g_setmu);
    g_set[key] = value;
    saveSettings();
}

// ---------------------------------------------------------------- server
std::string serverUrl() { return setting("serverurl"); }

std::string urlEncode(const std::string& s) {
    static const char* hex = "0123456789ABCDEF";
    std::string r;
    for (unsigned char ch : s) {
        if (isalnum(ch) || ch == '-' || ch == '_' || ch == '.' || ch == '~') r += (char)ch;
        else { r += '%'; r += hex[ch >> 4]; r += hex[ch & 15]; }
    }
    return r;
}

std::string buildUrl(const std::string& act, const Params& p) {
    std::string url = serverUrl() + "?act=" + urlEncode(act) + "&sid=" + urlEncode(setting("sid"));
    for (auto& kv : p) url += "&" + urlEncode(kv.first) + "=" + urlEncode(kv.second);
    return url;
}

static size_t toString(char* d, size_t s, size_t n, void* u) { ((std::string*)u)->append(d, s * n); return s * n; }
static size_t toFile(char* d, size_t s, size_t n, void* u) { return fwrite(d, s, n, (FILE*)u) * s; }

static int perform(CURL* h) {
    curl_easy_setopt(h, CURLOPT_CONNECTTIMEOUT, 10L);
    curl_easy_setopt(h, CURLOPT_TIMEOUT, 60L);
    curl_easy_setopt(h, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(h, CURLOPT_FOLLOWLOCATION, 1L);
    CURLcode rc = curl_easy_perform(h);
    long status = 0;
    curl_easy_getinfo(h, CURLINFO_RESPONSE_CODE, &status);
    curl_easy_cleanup(h);
    if (rc == CURLE_OPERATION_TIMEDOUT) return 2;   // ENetTimeout
    if (rc != CURLE_OK) return 1;                   // ENetDisconnect
    return status == 200 ? 0 : -1;                  // EUnknownError
}

int httpGet(const std::string& url, std::string& body) {
    if (url.rfind("http", 0) != 0) return 1;
    CURL* h = curl_easy_init();
    curl_easy_setopt(h, CURLOPT_URL, url.c_str());
    curl_easy_setopt(h, CURLOPT_WRITEFUNCTION, toString);
    curl_easy_setopt(h, CURLOPT_WRITEDATA, &body);
    return perform(h);
}

int httpPost(const std::string& url, const Params& fields, const Params& files, std::string& body) {
    CURL* h = curl_easy_init();
    curl_mime* mime = curl_mime_init(h);
    for (auto& kv : fields) {
        curl_mimepart* part = curl_mime_addpart(mime);
        curl_mime_name(part, kv.first.c_str());
        curl_mime_data(part, kv.second.c_str(), CURL_ZERO_TERMINATED);
    }
    for (auto& kv : files) {
        curl_mimepart* part = curl_mime_addpart(mime);
        curl_mime_name(part, kv.first.c_str());
        curl_mime_filedata(part, kv.second.c_str());
    }
    curl_easy_setopt(h, CURLOPT_URL, url.c_str());
    curl_easy_setopt(h, CURLOPT_MIMEPOST, mime);
    curl_easy_setopt(h, CURLOPT_WRITEFUNCTION, toString);
    curl_easy_setopt(h, CURLOPT_WRITEDATA, &body);
    int rc = perform(h);
    curl_mime_free(mime);
    return rc;
}

struct Progress { const std::function<void(int)>* cb; int last; };
static int onProgress(void* u, curl_off_t total, curl_off_t now, curl_off_t, curl_off_t) {
    auto* p = (Progress*)u;
    int pct = total > 0 ? (int)(now * 100 / total) : 0;
    if (pct != p->last) { p->last = pct; (*p->cb)(pct); }
    return 0;
}

int httpDownload(const std::string& url, const std::string& path, const std::function<void(int)>& progress) {
    FILE* f = fopen(path.c_str(), "wb");
    if (!f) return -1;
    CURL* h = curl_easy_init();
    Progress pr{&progress, -1};
    curl_easy_setopt(h, CURLOPT_URL, url.c_str());
    curl_easy_setopt(h, CURLOPT_WRITEFUNCTION, toFile);
    curl_easy_setopt(h, CURLOPT_WRITEDATA, f);
    curl_easy_setopt(h, CURLOPT_NOPROGRESS, 0L);
    curl_easy_setopt(h, CURLOPT_XFERINFOFUNCTION, onProgress);
    curl_easy_setopt(h, CURLOPT_XFERINFODATA, &pr);
    int rc = perform(h);
    fclose(f);
    if (rc != 0) remove(path.c_str());
    return rc;
}

static P fromElement(const tinyxml2::XMLElement* e) {
    auto o = std::make_shared<Obj>();
    o->tag = e->Name();
    for (auto* a = e->FirstAttribute(); a; a = a->Next()) o->props[lower(a->Name())] = a->Value();
    if (e->GetText()) o->props["text"] = e->GetText();
    for (auto* k = e->FirstChildElement(); k; k = k->NextSiblingElement()) o->kids.push_back(fromElement(k));
    return o;
}

int parseReply(const std::string& xml, Obj& into) {
    tinyxml2::XMLDocument doc;
    if (doc.Parse(xml.c_str(), xml.size()) != tinyxml2::XML_SUCCESS || !doc.RootElement()) return 7;  // EProtocolFormatError
    auto* root = doc.RootElement();
    P o = fromElement(root);
    into.total = root->IntAttribute("total", (int)o->kids.size());
    int err = root->IntAttribute("errno", 0);
    o->props.erase("errno");
    o->props.erase("total");
    into.props = o->props;
    into.kids = o->kids;
    return err;
}

// ---------------------------------------------------------------- requests
static JNIEnv* attach() {
    JNIEnv* env = nullptr;
    JavaVMAttachArgs a{JNI_VERSION_1_6, const_cast<char*>("mlplayer-native"), nullptr};
    g_vm->AttachCurrentThread(reinterpret_cast<void**>(&env), &a);
    return env;
}

void async(Call& c, std::function<int(int&)> work, int what) {
    jobject weak = nullptr;
    jclass cls = nullptr;
    jmethodID cb = nullptr;
    int h = c.handle();
    {
        std::lock_guard<std::mutex> l(g_tabmu);
        Slot& s = g_tab[h];
        if (s.weak && s.cbcls) {
            weak = c.env->NewGlobalRef(s.weak);
            cls = (jclass)c.env->NewGlobalRef(s.cbcls);
            cb = s.cb;
        }
    }
    std::thread([=] {
        int arg2 = 0;
        int r = work(arg2);
        JNIEnv* env = attach();
        if (r != kNoCallback && cb) {
            env->CallStaticVoidMethod(cls, cb, weak, what, r, arg2);
            if (env->ExceptionCheck()) { env->ExceptionDescribe(); env->ExceptionClear(); }
        }
        if (weak) env->DeleteGlobalRef(weak);
        if (cls) env->DeleteGlobalRef(cls);
        g_vm->DetachCurrentThread();
    }).detach();
}

void notify(Call& c, int what, int arg1, int arg2) {
    async(c, [=](int& a2) { a2 = arg2; return arg1; }, what);
}

bool request(Call& c, const std::string& act, const Params& params, int what, bool more) {
    refreshFilesDir(c.env);
    P o = c.obj();
    int gen, page;
    bool refresh;
    {
        std::lock_guard<std::recursive_mutex> l(g_data);
        if (more) o->page++;
        else { o->page = 1; o->act = act; o->params = params; }
        o->refresh = !more;
        o->running = true;
        gen = ++o->gen;
        page = o->page;
        refresh = o->refresh;
    }
    Params p = params;
    p.emplace_back("page", std::to_string(page));
    std::string url = buildUrl(act, p);
    async(c, [o, url, gen, refresh](int&) {
        std::string body;
        int rc = httpGet(url, body);
        Obj reply;
        if (rc == 0) rc = parseReply(body, reply);
        std::lock_guard<std::recursive_mutex> l(g_data);
        if (o->gen != gen) return kNoCallback;
        o->running = false;
        if (rc == 0) {
            for (auto& kv : reply.props) o->props[kv.first] = kv.second;
            if (refresh) o->kids = reply.kids;
            else o->kids.insert(o->kids.end(), reply.kids.begin(), reply.kids.end());
            o->total = reply.total;
            o->end = (int)o->kids.size() >= reply.total || reply.kids.empty();
        }
        return rc;
    }, what);
    return true;
}
