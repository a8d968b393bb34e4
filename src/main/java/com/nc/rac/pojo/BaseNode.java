/*
 * A base bean for expense notes: plain fields with getters and setters and no logic. The booleans
 * and longs default to false and 0 until they are set.
 */
package com.nc.rac.pojo;

import com.nc.rac.dao.model.UserTag;
import java.util.List;

/**
 * Fields every expense note shares. Gson reads the server's JSON into the subclasses, so the field
 * names are the JSON keys; check and baseDate are only set by the lists.
 */
public class BaseNode {
    private String pk;
    private String type;
    private String category;
    private String note;
    /**
     * tagContent and tags both describe a note's tags, and nothing here keeps them in step, so
     * code that changes one must update the other.
     */
    private String tagContent;
    private List<UserTag> tags;
    private String filepath;
    private String imageSystemType;
    private boolean check;
    private long baseDate;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTagContent() {
        return tagContent;
    }

    public void setTagContent(String tagContent) {
        this.tagContent = tagContent;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the note.
     */
    public List<UserTag> getTags() {
        return tags;
    }

    /**
     * Stores the list passed in without copying it.
     */
    public void setTags(List<UserTag> tags) {
        this.tags = tags;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getImageSystemType() {
        return imageSystemType;
    }

    public void setImageSystemType(String imageSystemType) {
        this.imageSystemType = imageSystemType;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public long getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(long baseDate) {
        this.baseDate = baseDate;
    }
}
