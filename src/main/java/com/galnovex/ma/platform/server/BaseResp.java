package com.galnovex.ma.platform.server;

/**
 * The status of a platform reply; code "0" is success. data holds what the reply carried.
 */
public class BaseResp {
    public static final String SUCCESS = "0";
    public final String code;
    public final String desc;
    public Object data;

    public BaseResp(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public boolean isSuc() {
        return SUCCESS.equals(code);
    }
}
