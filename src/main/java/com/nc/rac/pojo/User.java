/*
 * Plain data holder for the signed-in user: the profile fields from the user info response plus
 * the cost share and bank account, with no logic beyond its getters and setters.
 */
package com.nc.rac.pojo;

import com.nc.rac.dao.model.TeamModel;

/**
 * The logged-in user as /user/userInfo sends it (Gson target, so field names are the JSON keys),
 * with the default cost share and bank account that the login adds.
 */
public class User {
    /**
     * Since the field names are the JSON keys, renaming any field here (for example userid to
     * userId) makes that value stay null after parsing, with no error.
     */
    private String userid;
    private String userName;
    private String phone;
    private String email;
    private String avatar;
    private String company;
    private String extraInfo;
    /**
     * Only set through its setter after parsing; until then it is null.
     */
    private OpportionModel opportionModel;
    /**
     * Held as a TeamModel; only set through its setter, so it is null until that happens.
     */
    private TeamModel bankAccount;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public OpportionModel getOpportionModel() {
        return opportionModel;
    }

    public void setOpportionModel(OpportionModel opportionModel) {
        this.opportionModel = opportionModel;
    }

    public TeamModel getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(TeamModel bankAccount) {
        this.bankAccount = bankAccount;
    }
}
