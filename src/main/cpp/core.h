// libmlplayer-jni: the native core behind the business/ classes.
// Every Java object of business/ holds in its int field mNativeObj a handle into a table of slots;
// a slot points to the object's data (Obj) and keeps the Java side's WeakReference and static
// callback(weakRef, what, arg1, arg2). Items are named values (Get<X>/Set<X> read and write the
// value "x"), filled from the attributes of the server's XML replies; child elements are the
// item's own list. Requests go to the server on a worker thread and report back through callback.
#pragma once
#include <jni.h>

#include <functional>
#include <map>
#include <memory>
#include <mutex>
#include <string>
#include <vector>

struct Obj;
using P = std::shared_ptr<Obj>;
using Params = std::vector<std::pair<std::string, std::string>>;

struct Obj {
    std::string tag;                              // element name it was parsed from
    std::map<std::string, std::string> props;     // lower-case property -> value
    std::vector<P> kids;                          // list items / child elements
    // request state of a list or request object
    bool running = false, refresh = true, end = true;
    int reqType = 0, page = 1, total = 0, gen = 0;
    std::string act;
    Params params;
    std::string get(const std::string& k) const {
        auto it = props.find(k);
        return it == props.end() ? std::string() : it->second;
    }
    P copy() const;
};

struct Val {
    enum Kind { NONE, STR, INT, BOOL, DBL, OBJ } k = NONE;
    std::string s;
    long long i = 0;
    double d = 0;
    jobject o = nullptr;
    bool z() const { return k == BOOL || k == INT ? i != 0 : (k == STR ? !s.empty() && s != "0" && s != "false" : o != nullptr); }
    std::string str() const;
    long long num() const;
};

Val S(const std::string& s);
Val I(long long i);
Val B(bool b);

struct Call {
    JNIEnv* env;
    jobject self;
    std::string cls, method, sig;
    std::vector<std::pair<std::string, Val>> args;
    Call(JNIEnv* e, jobject s, const char* c, const char* m, const char* g) : env(e), self(s), cls(c), method(m), sig(g) {}
    void add(const char* n, jstring v);
    void add(const char* n, jobject v);
    void add(const char* n, jint v) { Val x; x.k = Val::INT; x.i = v; args.emplace_back(n, x); }
    void add(const char* n, jlong v) { Val x; x.k = Val::INT; x.i = v; args.emplace_back(n, x); }
    void add(const char* n, jboolean v) { Val x; x.k = Val::BOOL; x.i = v; args.emplace_back(n, x); }
    void add(const char* n, jfloat v) { Val x; x.k = Val::DBL; x.d = v; args.emplace_back(n, x); }
    void add(const char* n, jdouble v) { Val x; x.k = Val::DBL; x.d = v; args.emplace_back(n, x); }
    Val run();
    void ret_void() { run(); }
    jstring ret_jstring();
    jint ret_jint() { return (jint)run().num(); }
    jlong ret_jlong() { return (jlong)run().num(); }
    jboolean ret_jboolean() { return run().z() ? JNI_TRUE : JNI_FALSE; }
    jfloat ret_jfloat();
    jdouble ret_jdouble();
    jobject ret_jobject() { return run().o; }
    jobjectArray ret_jobjectArray() { return (jobjectArray)run().o; }

    // helpers for handlers
    int handle();                       // this object's handle (allocated on first use)
    P obj();                            // this object's data
    const Val& arg(size_t i) const { return args[i].second; }
    std::string argStr(size_t i) const { return i < args.size() ? args[i].second.str() : std::string(); }
    P argObj(size_t i);                 // data of an item argument
    int argHandle(size_t i);
    std::string runtimeClass();         // simple name of self's class
    jobject newItem(const std::string& javaClass, const P& data);  // a Java item viewing `data`
    Params requestParams();             // the call's arguments as request parameters
};

using Handler = std::function<Val(Call&)>;
struct Reg { Reg(const char* key, Handler h); };   // registers "Class.Method" (declaring class) or "Class.*"
// the callback code of the generic request for a class whose handleMessage finishes on another code than 2
struct DefaultWhat { DefaultWhat(const char* javaClass, int what); };
// the Java class of a list item whose flag attribute is `flag`, where the caller asks for a super class
struct ItemClass { ItemClass(const char* flag, const char* javaClass); };

// lists: the kids of `o` that form the list named `name` ("" = the default list of "item" elements)
std::vector<P> listOf(const P& o, const std::string& name = "");
// GetItem(i) hands out list[i] as `make` makes it; GetItem(i, dst) makes dst view list[i]
Val itemAt(Call& c, const std::vector<P>& list, const std::function<jobject(const P&)>& make);
std::string returnClass(const std::string& sig);   // the class path a method signature returns

// handles
int handleOf(JNIEnv* env, jobject o);
P objOf(int h);
void alias(int h, const P& data);       // makes handle h view `data`

// settings (the file settings.cfg under the app's files directory)
std::string setting(const std::string& key);
void setSetting(const std::string& key, const std::string& value);
void refreshFilesDir(JNIEnv* env);      // call on a Java thread before file work
std::string filesDir();

// server
std::string serverUrl();
std::string buildUrl(const std::string& act, const Params& p);
int httpGet(const std::string& url, std::string& body);    // returns an IMCommon.TResult code
int httpPost(const std::string& url, const Params& fields, const Params& files, std::string& body);
int httpDownload(const std::string& url, const std::string& path, const std::function<void(int)>& progress);
// parses <root errno=".." total=".."> into `into` (root attributes -> props, children -> kids); returns errno
int parseReply(const std::string& xml, Obj& into);

// requests: runs `work` on a worker thread, then calls the Java callback(weak, what, result, arg2)
void async(Call& c, std::function<int(int& arg2)> work, int what);
void notify(Call& c, int what, int arg1, int arg2);   // posts the callback from a new thread
// the generic list/request: sends act with params, fills this object's list, calls back `what`
bool request(Call& c, const std::string& act, const Params& params, int what = 2, bool more = false);

std::string lower(std::string s);
std::string urlEncode(const std::string& s);
extern std::recursive_mutex g_data;     // guards every Obj
const int kNoCallback = 0x7fffffff;     // a worker result that calls nothing back (cancelled)
