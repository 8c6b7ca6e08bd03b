// Stand-in for the Umeng analytics library (com.umeng.analytics), which no registry serves:
// the app reports page and activity visits here; this stand-in sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
