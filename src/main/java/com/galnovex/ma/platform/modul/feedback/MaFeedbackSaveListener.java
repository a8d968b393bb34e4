package com.galnovex.ma.platform.modul.feedback;

/**
 * The answer to saving a feedback or a reply: the thread's id, or the failure.
 */
public interface MaFeedbackSaveListener {
    void onSuccess(String fbid);

    void onFailure(int statusCode, String content, Throwable error);
}
