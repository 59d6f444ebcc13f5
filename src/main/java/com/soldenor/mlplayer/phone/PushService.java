/*
 * Empty JCommonService subclass; the JPush SDK supplies all its behavior.
 */
package com.soldenor.mlplayer.phone;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
