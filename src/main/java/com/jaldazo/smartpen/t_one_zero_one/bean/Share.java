/*
 * Data holder for one share record. It holds an id, creation date and time strings, a share type,
 * an input type and input id, the content, child and main file names, the point-table name, two
 * image byte arrays, a notes string and a selection flag. Most fields are public and also have
 * getters and setters, so they can be changed either directly or through a setter. The two image
 * arrays and the selection flag are private and reachable only through their accessors. There is
 * no explicit constructor, so new records start with ints at 0, strings and arrays null, and
 * isSeleted false.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

import java.util.Arrays;

/**
 *  分享表：唯一标识  创建日期、创建时间
 ShareType：分享类型  (0本地，1分组分享)
 InputType：输入类型  (0本地文件夹 1笔记)
 InputID：输入ID
 context  ：输入内容
 ChildFileName：子文件名称
 MainFileName：主文件名称
 pointTableName  创建时写入
 shotCut: 截图
 notes:备注  0：自己分享 ，1:共享别人的
 */
public class Share {
    /**
     * Public, like most fields below. Direct writes skip the setters, which in this class only
     * store the value anyway.
     */
    public int id;//唯一标识
    public String createData;//创建日期
    public String createTime;//创建时间
    public int shareType;//分享类型  (0本地，1分组分享)
    public int inputType;//输入类型  (0本地文件夹 1笔记)
    public int inputId;//输入id    笔记id
    public String context;//输入内容
    public String childFileName;//子文件名
    public String mainFileName;//主文件名
    public String pointTableName;//创建点阵名
    /**
     * Private, unlike the fields above. The getter returns this same array, not a copy.
     */
    private byte [] shotCut;
    private byte [] screenShot;
    /**
     * Holds the 0 or 1 code as text, for example "1" for a record shared from someone else, with
     * no range check.
     */
    public String notes;//备注 ,0：自己分享 1:共享别人的
    private boolean isSeleted;//是否选中

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateData() {
        return createData;
    }

    public void setCreateData(String createData) {
        this.createData = createData;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getInputId() {
        return inputId;
    }

    public void setInputId(int inputId) {
        this.inputId = inputId;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getChildFileName() {
        return childFileName;
    }

    public void setChildFileName(String childFileName) {
        this.childFileName = childFileName;
    }

    public String getMainFileName() {
        return mainFileName;
    }

    public void setMainFileName(String mainFileName) {
        this.mainFileName = mainFileName;
    }

    public String getPointTableName() {
        return pointTableName;
    }

    public void setPointTableName(String pointTableName) {
        this.pointTableName = pointTableName;
    }

    public byte[] getShotCut() {
        return shotCut;
    }

    public void setShotCut(byte[] shotCut) {
        this.shotCut = shotCut;
    }

    public byte[] getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(byte[] screenShot) {
        this.screenShot = screenShot;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    /**
     * Writes every byte of both image arrays through Arrays.toString, so the output grows with
     * image size.
     */
    @Override
    public String toString() {
        return "Share{" +
                "id=" + id +
                ", createData='" + createData + '\'' +
                ", createTime='" + createTime + '\'' +
                ", shareType=" + shareType +
                ", inputType=" + inputType +
                ", inputId=" + inputId +
                ", context='" + context + '\'' +
                ", childFileName='" + childFileName + '\'' +
                ", mainFileName='" + mainFileName + '\'' +
                ", pointTableName='" + pointTableName + '\'' +
                ", shotCut=" + Arrays.toString(shotCut) +
                ", screenShot=" + Arrays.toString(screenShot) +
                ", notes='" + notes + '\'' +
                ", isSeleted=" + isSeleted +
                '}';
    }
}
