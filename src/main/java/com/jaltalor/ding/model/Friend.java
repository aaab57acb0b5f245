/*
 * Holds either one friend relation or one friend group, depending on which constructor fills it.
 * The six-argument constructor sets the group view (name, ring, member count), and the
 * ten-argument one sets the friend view (ids, inviter, login name, contact details). Every value
 * is kept as a String, and any field a constructor doesn't set stays null until a setter fills it.
 * The two public booleans, cbstatus and isLastGroup, start false and can be read or written
 * directly as well as through their accessors.
 */
package com.jaltalor.ding.model;

import java.util.List;

public class Friend {

    private String id;
    private String uid;
    private String fid;
    private String createtime;
    private String updatetime;
    private String inviterid;

    private String loginName;
    private String name;
    private String sq_name;
    private String sq_loginName;
    private String sq_tel;
    private String sq_image;
    public boolean cbstatus = false;//复选框选择状态

    private String tel;
    private String image;

    private String status;
    private String remark;//昵称

    private String groupName;//分组名称
    private String ring;
    /**
     * Member count of a group, kept as a String like every other value, so callers must parse it
     * before doing arithmetic.
     */
    private String usersize;
    /**
     * Public and false by default; isLastGroup() reads it and setLastGroup() writes it. The method
     * and the field can share a name because Java keeps method and field names apart.
     */
    public boolean isLastGroup = false;

    //获取所有分组及分组中好友
    private List<GroupUsers> users;

    /**
     * Leaves every String null and both flags false, so setters must fill everything else.
     */
    public Friend() {
        super();
    }

    //获取分组信息
    public Friend(String id, String uid, String groupName, String remark, String ring, String usersize) {
        // Group constructor: fid, loginName, name, tel, image, createtime, inviterid, issq and
        // users stay null. Note that id comes first in the arguments and groupName third.
        super();
        this.uid = uid;
        this.groupName = groupName;
        this.remark = remark;
        this.ring = ring;
        this.id = id;
        this.usersize = usersize;
    }

    public Friend(String id, String uid, String fid, String createtime, String inviterid, String remark, String loginName, String name, String tel, String image) {
        // Friend constructor: groupName, ring, usersize, status, updatetime, issq, users and every
        // sq_ field stay null. All ten arguments are Strings, so swapped arguments still compile
        // and quietly store values in the wrong fields.
        super();
        this.id = id;
        this.uid = uid;
        this.fid = fid;
        this.createtime = createtime;
        this.inviterid = inviterid;
        this.remark = remark;
        this.loginName = loginName;
        this.name = name;
        this.tel = tel;
        this.image = image;
    }

    public boolean isLastGroup() {
        return isLastGroup;
    }

    public void setLastGroup(boolean isLastGroup) {
        this.isLastGroup = isLastGroup;
    }

    public boolean isCbstatus() {
        return cbstatus;
    }

    public void setCbstatus(boolean cbstatus) {
        this.cbstatus = cbstatus;
    }

    /**
     * issq is declared further down, after its accessors, and no constructor sets it, so it stays
     * null until setIssq is called.
     */
    public String getIssq() {
        return issq;
    }

    public void setIssq(String issq) {
        this.issq = issq;
    }

    private String issq;//是否是社区成员0 不是 1是


    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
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

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getInviterid() {
        return inviterid;
    }

    public void setInviterid(String inviterid) {
        this.inviterid = inviterid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSq_loginName() {
        return sq_loginName;
    }

    public void setSq_loginName(String sq_loginName) {
        this.sq_loginName = sq_loginName;
    }

    public String getSq_name() {
        return sq_name;
    }

    public void setSq_name(String sq_name) {
        this.sq_name = sq_name;
    }

    public String getSq_tel() {
        return sq_tel;
    }

    public void setSq_tel(String sq_tel) {
        this.sq_tel = sq_tel;
    }

    public String getSq_image() {
        return sq_image;
    }

    public void setSq_image(String sq_image) {
        this.sq_image = sq_image;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String getUsersize() {
        return usersize;
    }

    public void setUsersize(String usersize) {
        this.usersize = usersize;
    }

    /**
     * Returns the stored list itself, so changes made through it reach this Friend. It is null
     * unless setUsers was called, because no constructor fills it.
     */
    public List<GroupUsers> getUsers() {
        return users;
    }

    public void setUsers(List<GroupUsers> users) {
        this.users = users;
    }


}
