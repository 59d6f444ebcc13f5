// Minimal SCORM 1.2 / 2004 API for offline courseware: accepts every call, stores values in memory.
(function (w) {
  var data = {}, err = "0";
  function ok() { return "true"; }
  function get(k) { return data.hasOwnProperty(k) ? data[k] : ""; }
  function set(k, v) { data[k] = String(v); return "true"; }
  function code() { return err; }
  function str() { return ""; }
  w.API = { LMSInitialize: ok, LMSFinish: ok, LMSGetValue: get, LMSSetValue: set, LMSCommit: ok,
    LMSGetLastError: code, LMSGetErrorString: str, LMSGetDiagnostic: str };
  w.API_1484_11 = { Initialize: ok, Terminate: ok, GetValue: get, SetValue: set, Commit: ok,
    GetLastError: code, GetErrorString: str, GetDiagnostic: str };
})(window);
