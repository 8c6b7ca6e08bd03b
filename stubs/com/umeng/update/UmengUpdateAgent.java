// Stand-in for the Umeng update library (com.umeng.update), which no registry serves:
// there is no update service behind it, so update() always answers "no update" (status 1)
// to the listener, when one is set, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static UmengUpdateListener updateListener;

    // No update is ever offered, so there is nothing to pop up and nothing to hold back off Wi-Fi.
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(1, null);
            }
        });
    }

    // Only called for status 0 (an update), which this stand-in never reports.
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
