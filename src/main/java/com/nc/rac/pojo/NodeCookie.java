/*
 * Carries four cookie values as strings (u_logints, token, u_usercode and tenantid) through plain
 * getters and setters. These store and return each value unchanged, with no trimming, parsing or
 * null checks. A new instance holds null in every field until its setter runs.
 */
package com.nc.rac.pojo;

/**
 * Desc:cookie信息 实体类
 **/
public class NodeCookie {
    private String u_logints;
    private String token;
    private String u_usercode;
    private String tenantid;

    public String getU_logints() {
        return u_logints;
    }

    public void setU_logints(String u_logints) {
        this.u_logints = u_logints;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getU_usercode() {
        return u_usercode;
    }

    public void setU_usercode(String u_usercode) {
        this.u_usercode = u_usercode;
    }

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }
}
