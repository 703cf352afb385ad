/*
 * Data holder for one schedule entry. It holds a row id, creation date and time strings, an input
 * type code and input id, the content, main and child file names, the point-data table name, two
 * image byte arrays, a level string and a selection flag. Every field is private and is changed
 * only through its setter, which stores the value without checks. There is no explicit
 * constructor, so a new entry starts with ints at 0, strings and arrays null, and isSeleted false.
 * Unlike Classify and Page, this class does not implement Serializable.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

import java.util.Arrays;

public class Schedule {
    /*
     日程表：唯一标识  创建日期、创建时间
  * inputType：输入类别： 0代表笔记  1代表文档
  *  inputId ;输入类型ID
    contex ;输入内容
    mainFileName ：文件名（与文档一致,方便查找）
    childFileName ://文档分页名
    pointTableName :创建时写入
    shotCut :截图
    notes :日程级别： （ 0 一般  1提醒  2很急 3拖延  4完成）
     */
    private int id;//唯一标识
    private String createData;//创建日期
    private String createTime;//创建时间
    private int inputType;//输入类别： 0代表笔记  1代表文档
    private int inputId;//输入类型id
    private String context;//输入内容
    private String mainFileName;//文件名-书名
    private String childFileName;//文件名-分页名
    private String pointTableName;//点阵数据表名
    private byte [] shotCut;//截图
    /**
     * A second image array beside shotCut. Both getters return the stored arrays themselves, so
     * edits made by a caller change this entry.
     */
    private byte [] screenShot;//截图
    /**
     * The level is kept as a String, so the 0 to 4 codes beside it are stored as text such as "4",
     * not as ints, and nothing here checks the range.
     */
    private String notes;//日程级别： （ 0 一般  1提醒  2很急 3拖延  4完成）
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

    public String getMainFileName() {
        return mainFileName;
    }

    public void setMainFileName(String mainFileName) {
        this.mainFileName = mainFileName;
    }

    public String getChildFileName() {
        return childFileName;
    }

    public void setChildFileName(String childFileName) {
        this.childFileName = childFileName;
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
     * Prints both image arrays byte by byte through Arrays.toString, with a null array shown as
     * null.
     */
    @Override
    public String toString() {
        return "Schedule{" +
                "id=" + id +
                ", createData='" + createData + '\'' +
                ", createTime='" + createTime + '\'' +
                ", inputType=" + inputType +
                ", inputId=" + inputId +
                ", context='" + context + '\'' +
                ", mainFileName='" + mainFileName + '\'' +
                ", childFileName='" + childFileName + '\'' +
                ", pointTableName='" + pointTableName + '\'' +
                ", shotCut=" + Arrays.toString(shotCut) +
                ", screenShot=" + Arrays.toString(screenShot) +
                ", notes='" + notes + '\'' +
                ", isSeleted=" + isSeleted +
                '}';
    }
}
