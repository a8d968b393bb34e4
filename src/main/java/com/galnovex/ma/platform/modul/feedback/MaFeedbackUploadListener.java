package com.galnovex.ma.platform.modul.feedback;

/**
 * The answer to uploading an image: the key that downloads it, or the failure.
 */
public interface MaFeedbackUploadListener {
    void onSuccess(String filekey);

    void onFailure(int statusCode, String content, Throwable error);
}
