package com.galnovex.ma.platform.modul.feedback;

/**
 * The answer to downloading an image: where it was stored, or the failure.
 */
public interface MaFeedbackDownloadListener {
    void onSuccess(String localPath);

    void onFailure(int statusCode, String content, Throwable error);
}
