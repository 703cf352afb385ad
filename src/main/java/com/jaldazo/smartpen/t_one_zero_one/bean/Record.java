/*
 * Holds one recording as ten private fields, each with a getter and setter pair and no checks, so
 * the values are only what callers set. bookId, pageId and classId are ints that read 0 until set,
 * and isSeleted reads false.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One voice recording: a row of record_table or of a per-note r_ table. The audio is the file
 * saveName + ".amr" in the record folder.
 */
public class Record {
    private int id;//sqlite编号
    private String customerId;//唯一标识
    private int bookId;//笔记本ID
    private int pageId;//页码ID
    private int classId;//分类ID
    private String showName;//显示名称
    /**
     * showName and saveName are kept apart, so changing showName leaves saveName, and with it the
     * file name, unchanged.
     */
    private String saveName;//保存的文件名
    /**
     * Holds only the table name as a string; no table is created or checked here.
     */
    private String childRecordTableName;//子录音表名
    /**
     * Milliseconds in a long. Point.recordTime is an int, so a value such as 90000 for a 90-second
     * clip fits both, but passing it to Point needs a narrowing cast.
     */
    private long recordTime;//录音时长（毫秒）
    private boolean isSeleted;//是否选择

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getChildRecordTableName() {
        return childRecordTableName;
    }

    public void setChildRecordTableName(String childRecordTableName) {
        this.childRecordTableName = childRecordTableName;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    @Override
    public String toString() {
        // Prints every field with strings in single quotes, so an unset childRecordTableName shows
        // as 'null' and recordTime as 0.
        return "Record{" +
                "id=" + id +
                ", customerId='" + customerId + '\'' +
                ", bookId=" + bookId +
                ", pageId=" + pageId +
                ", classId=" + classId +
                ", showName='" + showName + '\'' +
                ", saveName='" + saveName + '\'' +
                ", childRecordTableName='" + childRecordTableName + '\'' +
                ", recordTime=" + recordTime +
                ", isSeleted=" + isSeleted +
                '}';
    }
}
