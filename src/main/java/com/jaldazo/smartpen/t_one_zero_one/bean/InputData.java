/*
 * Holds one input record as seven private fields. customerId, createDate and createTime have
 * setters but no getters, so once set they can be read back only through toString; the other four
 * have getter and setter pairs.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One row of input_table: a keyboard note or to-do text; the text itself lives in a file named
 * after childFileName.
 */
public class InputData {
    private int id;//sqlite编号
    private String customerId;//唯一标识
    private String createDate;//创建日期
    private String createTime;//创建时间
    /**
     * Child and main file names are held separately, and no rule here ties one to the other.
     */
    private String childFileName;//子文件名称
    private String mainFileName;//主文件名称
    /**
     * Only a stored string; nothing here checks that it matches the start of the text file or
     * limits its length.
     */
    private String context;//输入内容（前几个字）

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // Strings print in single quotes and id without them, so a new object shows id=0 and
        // childFileName='null'.
        return "InputData{" +
                "id=" + id +
                ", customerId='" + customerId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", createTime='" + createTime + '\'' +
                ", childFileName='" + childFileName + '\'' +
                ", mainFileName='" + mainFileName + '\'' +
                ", context='" + context + '\'' +
                '}';
    }
}
