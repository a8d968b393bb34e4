/*
 * Carries one feedback thread's nine text fields, all public and mutable. FeedbackDao builds one
 * per row and reads the fields back for inserts.
 */
package com.galnovex.ma.platform.model;

/**
 * One feedback thread as stored on the device (table feedback).
 */
public class Feedback {
    public String appkey;
    public String fbid;
    public String pid;
    public String userkey;
    public String systemos;
    public String feedmemo;
    public String content;
    public String contact;
    public String fbtime;

    /**
     * Parameters follow the SELECT order in FeedbackDao.queryList. Because they are all Strings,
     * reordering them would compile and silently swap fields.
     */
    public Feedback(String appkey, String fbid, String pid, String userkey, String systemos, String feedmemo,
                    String content, String contact, String fbtime) {
        this.appkey = appkey;
        this.fbid = fbid;
        this.pid = pid;
        this.userkey = userkey;
        this.systemos = systemos;
        this.feedmemo = feedmemo;
        this.content = content;
        this.contact = contact;
        this.fbtime = fbtime;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }
}
