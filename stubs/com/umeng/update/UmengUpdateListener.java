// Stand-in for the Umeng update library (com.umeng.update), which no registry serves:
// the answer of an update check (status 0 update, 1 no update, 3 time-out).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
