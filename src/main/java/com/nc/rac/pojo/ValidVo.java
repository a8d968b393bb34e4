/*
 * Keeps one lazily created ValidVo and one static map of User objects keyed by String, shared by
 * all callers.
 */
package com.nc.rac.pojo;

import java.util.HashMap;

public class ValidVo {
    private static ValidVo validVo;

    private static HashMap<String, User> loginUserMap = new HashMap<String, User>();

    public static ValidVo getVo(){
        // The instance is created on the first call, and later calls return that same object.
        if(null==validVo){
            validVo=new ValidVo();
        }
        return validVo;
    }

    /**
     * Returns the live static map rather than a copy, so every caller reads and writes the same
     * entries.
     */
    public static HashMap<String, User> getValidVoMap(){
        return loginUserMap;
    }
}
