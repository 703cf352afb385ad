/*
 * Data holder for one classification record. It carries an sqlite row id, creation date and time
 * strings, an input type code with its input ID, a notebook ID, a textbook number and page number,
 * a child file name, content or a path, the names of the point-data and voice tables, two image
 * byte arrays, a selection flag and an online/offline flag. Every field is private and is set
 * through a setter that stores the value without checks, so any int, null string or null array is
 * accepted as given. Implementing Serializable lets a whole record, byte arrays included, go
 * through Java serialization.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

import java.io.Serializable;
import java.util.Arrays;

public class Classify implements Serializable{
    /*
分类表：id标识唯一  日期、时间可用作排序
inputType：输入类型  0代表笔记  1代表照片涂鸦  2代表文档
inputID : 输入id 可以绑定其他表
pageGroupId：笔记本ID
bookCustomerId：教材号
pageNO：笔记本页码
isSeleted：是否选择
childFileName：子文件名称
context：输入内容或者路径
pointTableName : 表名
shotCut：截图
recordTableName：语音数据
*/
        private int id;//sqlite编号
        private String createDate;//创建日期
        private String createTime;//创建时间
        private int inputType;//输入类型  0代表笔记  1代表照片涂鸦  2代表文档
        private int inputID;//输入ID
        private String pageGroupId;//笔记本ID
        private String bookCustomerId;//教材号
        private int pageNO;//笔记本页码
        private String childFileName;//子文件名称
        private String context;//输入内容或者路径
        private String pointTableName;//点阵数据表名
        /**
         * Image bytes are stored as passed, and the getter returns this same array rather than a
         * copy, so changes a caller makes to it show up in this record.
         */
        private byte [] shotCut;
        /**
         * A second image byte array, stored and returned by reference like shotCut.
         */
        private byte [] screenShot;
        private String recordTableName;//语音数据表名
        private boolean isSeleted;//是否选择


    /**
     * Nothing in this class assigns it, so a new record reads 0 here until setOffLineFlag is
     * called.
     */
    private int offLineFlag;//1代表线上分类信息，0线下
    public int getOffLineFlag() {
        return offLineFlag;
    }

    public void setOffLineFlag(int offLineFlag) {
        this.offLineFlag = offLineFlag;
    }

    /**
     * This constructor leaves the ints at 0, both flags false, and all strings and arrays null, so
     * callers fill in the record through the setters.
     */
    public Classify() {
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }


    public int getInputID() {
        return inputID;
    }

    public void setInputID(int inputID) {
        this.inputID = inputID;
    }

    public String getPageGroupId() {
        return pageGroupId;
    }

    public void setPageGroupId(String pageGroupId) {
        this.pageGroupId = pageGroupId;
    }

    public String getBookCustomerId() {
        return bookCustomerId;
    }

    public void setBookCustomerId(String bookCustomerId) {
        this.bookCustomerId = bookCustomerId;
    }

    public int getPageNO() {
        return pageNO;
    }

    public void setPageNO(int pageNO) {
        this.pageNO = pageNO;
    }

    public String getChildFileName() {
        return childFileName;
    }

    public void setChildFileName(String childFileName) {
        this.childFileName = childFileName;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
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

    public String getRecordTableName() {
        return recordTableName;
    }

    public void setRecordTableName(String recordTableName) {
        this.recordTableName = recordTableName;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    /**
     * Lists every field. Arrays.toString writes out each byte of both image arrays, so the text
     * grows with image size; a null array prints as null.
     */
    @Override
    public String toString() {
        return "Classify{" +
                "id=" + id +
                ", createDate='" + createDate + '\'' +
                ", createTime='" + createTime + '\'' +
                ", inputType=" + inputType +
                ", inputID=" + inputID +
                ", pageGroupId='" + pageGroupId + '\'' +
                ", bookCustomerId='" + bookCustomerId + '\'' +
                ", pageNO=" + pageNO +
                ", childFileName='" + childFileName + '\'' +
                ", context='" + context + '\'' +
                ", pointTableName='" + pointTableName + '\'' +
                ", shotCut=" + Arrays.toString(shotCut) +
                ", screenShot=" + Arrays.toString(screenShot) +
                ", recordTableName='" + recordTableName + '\'' +
                ", isSeleted=" + isSeleted +
                '}';
    }
}
