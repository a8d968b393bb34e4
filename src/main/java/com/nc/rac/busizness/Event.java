package com.nc.rac.busizness;

/**
 * Base of every message posted on EventBus: a payload, an id telling which call answered, and the
 * more and success flags that list screens read.
 */
public class Event {
    private Object object;
    private int id;
    private boolean isMore;
    private boolean isSuccess;

    public Event() {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setIsMore(boolean isMore) {
        this.isMore = isMore;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * 1 is success, anything else failure.
     */
    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess == 1;
    }
}
