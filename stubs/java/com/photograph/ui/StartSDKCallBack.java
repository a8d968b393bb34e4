/* Stand-in for the photo SDK (image system "siit"): the result of starting a photo session. */
package com.photograph.ui;

public interface StartSDKCallBack {
    void startResult(String result);
}
