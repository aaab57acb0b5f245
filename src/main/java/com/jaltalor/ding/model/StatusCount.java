/*
 * Holds three per-status counts as Strings. TaskDetail declares its own inner StatusCount with the
 * same fields, and its statusCount field uses that inner type, not this class.
 */
package com.jaltalor.ding.model;

public class StatusCount {

    private String compeletsize;
    private String giveupsize;
    private String refusesize;

    public String getCompeletsize() {
        return compeletsize;
    }

    public void setCompeletsize(String compeletsize) {
        this.compeletsize = compeletsize;
    }

    public String getGiveupsize() {
        return giveupsize;
    }

    public void setGiveupsize(String giveupsize) {
        this.giveupsize = giveupsize;
    }

    public String getRefusesize() {
        return refusesize;
    }

    public void setRefusesize(String refusesize) {
        this.refusesize = refusesize;
    }

}
