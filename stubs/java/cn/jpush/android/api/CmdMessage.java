// Stand-in for the JPush SDK (not served by any registry): message object handed to JPushMessageReceiver.
package cn.jpush.android.api;

public class CmdMessage {
}
