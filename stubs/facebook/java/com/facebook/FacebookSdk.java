/* Stand-in for the Facebook SDK 4.x (a sign-in service that is not rebuilt here): only the members the app calls. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /* The stand-in's own settings: the account that signs in (JVM system properties). */
    static String setting(String key, String fallback) {
        return System.getProperty("facebook." + key, fallback);
    }

    public static void sdkInitialize(Context context) {
    }
}
