/*
 * Holds four String flags that say whether cancel, complete, give-up or refuse is offered.
 * TaskDetail declares its own inner Btn of the same shape, and its btn field resolves to that
 * inner type, not to this class.
 */
package com.jaltalor.ding.model;

public class Btn {
    private String canCancle;
    private String canComplete;
    private String canGiveup;
    private String canRefuse;

    public String getCanCancle() {
        return canCancle;
    }

    public void setCanCancle(String canCancle) {
        this.canCancle = canCancle;
    }

    public String getCanComplete() {
        return canComplete;
    }

    public void setCanComplete(String canComplete) {
        this.canComplete = canComplete;
    }

    public String getCanGiveup() {
        return canGiveup;
    }

    public void setCanGiveup(String canGiveup) {
        this.canGiveup = canGiveup;
    }

    public String getCanRefuse() {
        return canRefuse;
    }

    public void setCanRefuse(String canRefuse) {
        this.canRefuse = canRefuse;
    }
}
