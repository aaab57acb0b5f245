/*
 * Describes one task along with how it looks to the current receiver. It holds the sender, title,
 * content, receivers, status, times and reminder list, plus receiver-side fields (tuid, tid,
 * tstatus, tuname, timage, visted, send_status), the allowed buttons and the per-status counts.
 * All values are Strings or lists, and they are set and read only through accessors. Btn,
 * StatusCount and Time are non-static inner classes, so creating one needs an enclosing instance,
 * for example detail.new Btn(). Inside this class, the inner Btn and StatusCount hide the package
 * classes of the same names.
 */
package com.jaltalor.ding.model;

import java.util.List;

public class TaskDetail {

    private String id;
    private String uid;
    private String uname;
    private String title;
    private String content;
    /**
     * Receivers of the task. getReceiver returns this list itself, so edits to the returned list
     * change this TaskDetail.
     */
    private List<Receiver> receiver;
    private String status;
    /**
     * begintime, endtime and every other time here are Strings that are never parsed or checked,
     * so ordering and comparing them is up to the caller.
     */
    private String begintime;
    private String endtime;
    /**
     * Reminder times, each wrapped in a Time that holds one String t.
     */
    private List<Time> notifyCron;

    private String createtime;
    private String currentTime;
    private String level;
    private String classify;
    private String updatetime;
    private String mtype;

    private String tuid; //接收者id（当前用户）
    private String tid;
    private String tstatus; //是否存在receiver
    private String tuname;
    /**
     * Two fields share one declaration; both start null like the rest.
     */
    private String timage, visted;
    private String remark;
    private String send_status;//是否（小孩）已经处理

    /**
     * Btn here resolves to the inner TaskDetail.Btn, not the package-level Btn, so setBtn cannot
     * accept a package Btn.
     */
    private Btn btn;//当前是否可以按钮设置

    /**
     * Likewise typed as the inner TaskDetail.StatusCount.
     */
    private StatusCount statusCount;// 接收者数量图标

    public String getSend_status() {
        return send_status;
    }

    public void setSend_status(String send_status) {
        this.send_status = send_status;
    }

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTstatus() {
        return tstatus;
    }

    public void setTstatus(String tstatus) {
        this.tstatus = tstatus;
    }

    public String getTuname() {
        return tuname;
    }

    public void setTuname(String tuname) {
        this.tuname = tuname;
    }

    public String getTimage() {
        return timage;
    }

    public void setTimage(String timage) {
        this.timage = timage;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getVisted() {
        return visted;
    }

    public void setVisted(String visted) {
        this.visted = visted;
    }

    public String getBegintime() {
        return begintime;
    }

    /**
     * Non-static, so an instance needs a TaskDetail to create it, for example detail.new
     * StatusCount(). The sample below shows the counts as digits, but they are stored as Strings.
     */
    public class StatusCount {

        /**
         * compeletsize : 1
         * giveupsize : 1
         * refusesize : 0
         */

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

    /**
     * Sits apart from getBegintime, after the inner StatusCount class, and stores the value as
     * given without any format check.
     */
    public void setBegintime(String begintime) {

        this.begintime = begintime;

    }

    /**
     * Returns the inner StatusCount held here, or null if setStatusCount was never called.
     */
    public StatusCount getStatusCount() {
        return statusCount;
    }

    public void setStatusCount(StatusCount statusCount) {
        this.statusCount = statusCount;
    }

    public Btn getBtn() {
        return btn;
    }

    public void setBtn(Btn btn) {
        this.btn = btn;
    }

    /**
     * Has the same four flags as the package Btn, but the two are separate types that can't be
     * assigned to each other. Copying between them means moving each field by hand.
     */
    public class Btn {
        /**
         * canCancle : 0
         * canComplete : 0
         * canGiveup : 0
         * canRefuse : 0
         */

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Receiver> getReceiver() {
        return receiver;
    }

    public void setReceiver(List<Receiver> receiver) {
        this.receiver = receiver;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * Returns the stored list itself; it is null until setNotifyCron is called.
     */
    public List<Time> getNotifyCron() {
        return notifyCron;
    }

    public void setNotifyCron(List<Time> notifyCron) {
        this.notifyCron = notifyCron;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Wraps a single reminder time as a String. Like the other inner classes it is non-static, so
     * it needs an enclosing TaskDetail to be created.
     */
    public class Time {
        private String t;

        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }
    }

}
