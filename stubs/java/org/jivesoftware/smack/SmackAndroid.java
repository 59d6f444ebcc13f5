// Stand-in for Smack's SmackAndroid (absent from the served Smack 4.0.7 jars): makes sure Smack's configuration is loaded.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    public static void init(Context context) {
        SmackConfiguration.getVersion();
    }
}
