/* Stand-in for Baidu's update SDK: called when the update check has finished. */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
