/*
 * Holds per-user task counts by status (refused, cancelled, given up, completed, normal, history)
 * plus an id, on top of the BasicResult fields. Each count is a String even though the sample
 * below shows digits, so callers must parse a count before adding or comparing it.
 */
package com.jaltalor.ding.model;

public class UserDataCount extends BasicResult {

    /**
     * refusesize : 0
     * canclesize : 0
     * giveupsize : 0
     * compeletsize : 2
     * normalsize : 1
     * historysize : 16
     * id : 1427341936941
     */

    private String refusesize;
    private String canclesize;
    private String giveupsize;
    private String compeletsize;
    private String normalsize;
    private String historysize;
    /**
     * Unlike the counts, id is a long (13 digits, past an int), so it reads 0 until set.
     */
    private long id;

    /**
     * Each count getter returns the stored String, or null (not "0") if it was never set. A parse
     * such as Integer.parseInt(getRefusesize()) therefore needs a null check first.
     */
    public String getRefusesize() {
        return refusesize;
    }

    public void setRefusesize(String refusesize) {
        this.refusesize = refusesize;
    }

    public String getCanclesize() {
        return canclesize;
    }

    public void setCanclesize(String canclesize) {
        this.canclesize = canclesize;
    }

    public String getGiveupsize() {
        return giveupsize;
    }

    public void setGiveupsize(String giveupsize) {
        this.giveupsize = giveupsize;
    }

    public String getCompeletsize() {
        return compeletsize;
    }

    public void setCompeletsize(String compeletsize) {
        this.compeletsize = compeletsize;
    }

    public String getNormalsize() {
        return normalsize;
    }

    public void setNormalsize(String normalsize) {
        this.normalsize = normalsize;
    }

    public String getHistorysize() {
        return historysize;
    }

    public void setHistorysize(String historysize) {
        this.historysize = historysize;
    }

    public long getId() {
        return id;
    }

    /**
     * Takes a primitive long, so null can't be stored; leaving the id at 0 is the only way to mark
     * it as absent.
     */
    public void setId(long id) {
        this.id = id;
    }
}
