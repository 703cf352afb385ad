package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One file entry of an upload JSON file. fastjson writes it from the getters, so the getter names
 * are the JSON keys that JSONUtils reads back: dataType, fileName, showName, recordTime.
 */
public class FileInfo {
    private int dataType;//文件类型 1点阵表 2输入文本 3录音 4图片
    private String fileName;//文件名称
    /**
     * Meant for recordings (dataType 3); for other types it stays null unless set.
     */
    private String showName;//显示名称（录音）
    /**
     * A long, like Record.recordTime, so a recording's length copies in without a cast.
     */
    private long recordTime;//录音时长（录音）

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "dataType=" + dataType +
                ", fileName='" + fileName + '\'' +
                ", showName='" + showName + '\'' +
                ", recordTime=" + recordTime +
                '}';
    }
}
