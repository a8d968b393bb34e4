/*
 * Serializable holder that pairs an organization TeamModel and a section TeamModel with an amount
 * kept as text, a pk and a double percentage. No checks tie the amount to percentum; the fields
 * are set and read independently.
 */
package com.nc.rac.pojo;

import com.nc.rac.dao.model.TeamModel;

import java.io.Serializable;

public class OpportionModel implements Serializable {
    /**
     * Java serialization of this object succeeds only if any non-null TeamModel held here is
     * itself Serializable.
     */
    private TeamModel organizationTeam;
    private TeamModel sectionTeam;
    private String opportionMoney;
    private String pk;
    /**
     * Primitive double, so it reads as 0.0 when never set, unlike the String fields, which read as
     * null.
     */
    private double percentum;


    public TeamModel getOrganizationTeam() {
        return organizationTeam;
    }

    public void setOrganizationTeam(TeamModel organizationTeam) {
        this.organizationTeam = organizationTeam;
    }

    public TeamModel getSectionTeam() {
        return sectionTeam;
    }

    public void setSectionTeam(TeamModel sectionTeam) {
        this.sectionTeam = sectionTeam;
    }

    public String getOpportionMoney() {
        return opportionMoney;
    }

    public void setOpportionMoney(String opportionMoney) {
        this.opportionMoney = opportionMoney;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public double getPercentum() {
        return percentum;
    }

    public void setPercentum(double percentum) {
        this.percentum = percentum;
    }
}
