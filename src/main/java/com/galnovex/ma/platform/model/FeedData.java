package com.galnovex.ma.platform.model;

/**
 * One message of a feedback thread; personsides "0" is the user, "1" is support.
 */
public class FeedData {
    public String fbid;
    public String content;
    public String fbtime;
    public String filekey;
    public String filename;
    public String personsides;

    public FeedData(String fbid, String content, String fbtime, String filekey, String filename, String personsides) {
        this.fbid = fbid;
        this.content = content;
        this.fbtime = fbtime;
        this.filekey = filekey;
        this.filename = filename;
        this.personsides = personsides;
    }
}
