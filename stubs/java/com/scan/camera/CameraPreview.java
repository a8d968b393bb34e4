/*
 * Stand-in for the device camera's preview, which this host doesn't have: it hands the scanner the
 * picture the camera would see, the frame last set with setFrame, or null when there is none.
 */
package com.scan.camera;

import android.graphics.Bitmap;

public class CameraPreview {
    private static Bitmap frame;

    public static synchronized void setFrame(Bitmap picture) {
        frame = picture;
    }

    public static synchronized Bitmap takeFrame() {
        return frame;
    }
}
