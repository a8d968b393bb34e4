package com.galnovex.ma.platform.modul.feedback;

import com.galnovex.ma.platform.model.FeedData;

import java.util.List;

/**
 * The messages of a feedback thread.
 */
public interface MaFeedbackDetailListener {
    void onSuccess(List<FeedData> list);
}
