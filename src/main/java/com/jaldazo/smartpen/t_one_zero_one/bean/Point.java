/*
 * Holds one pen dot as eleven private fields: float coordinates, int pressure, stroke ids, colour
 * and width, plus a link to a recording. Every field but time has a getter and setter; time has
 * only a setter, so it can be read back only through toString.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One dot of a point table p_<customerId>_<pageId>.
 */
public class Point {
    /**
     * Coordinates are float while pressure, colour and width are int, so x and y can keep
     * fractions such as 12.5 that the other values cannot.
     */
    private float x_value;//X坐标
    private float y_value;//Y坐标
    private int z_value;//压力值
    private int stroke_id;//笔画ID
    private int stroke_sp;//笔画起点
    private int stroke_ep;//笔画终点
    private int color;//颜色
    private int width;//笔宽
    private int time;//时间（不存表）
    private String recordID;//录音ID
    /**
     * recordTime is an int here but a long in Record, so an offset copied from a Record has to be
     * narrowed.
     */
    private int recordTime;//录音时间点

    public float getX_value() {
        return x_value;
    }

    public void setX_value(float x_value) {
        this.x_value = x_value;
    }

    public float getY_value() {
        return y_value;
    }

    public void setY_value(float y_value) {
        this.y_value = y_value;
    }

    public int getZ_value() {
        return z_value;
    }

    public void setZ_value(int z_value) {
        this.z_value = z_value;
    }

    public int getStroke_id() {
        return stroke_id;
    }

    public void setStroke_id(int stroke_id) {
        this.stroke_id = stroke_id;
    }

    public int getStroke_sp() {
        return stroke_sp;
    }

    public void setStroke_sp(int stroke_sp) {
        this.stroke_sp = stroke_sp;
    }

    public int getStroke_ep() {
        return stroke_ep;
    }

    public void setStroke_ep(int stroke_ep) {
        this.stroke_ep = stroke_ep;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * This setter is the only way to write time, and with no getter, code that reads a Point
     * cannot get the value back.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public String toString() {
        // recordID prints in single quotes, so a dot with no recording set shows recordID='null'
        // and recordTime=0.
        return "Point{" +
                "x_value=" + x_value +
                ", y_value=" + y_value +
                ", z_value=" + z_value +
                ", stroke_id=" + stroke_id +
                ", stroke_sp=" + stroke_sp +
                ", stroke_ep=" + stroke_ep +
                ", color=" + color +
                ", width=" + width +
                ", time=" + time +
                ", recordID='" + recordID + '\'' +
                ", recordTime=" + recordTime +
                '}';
    }
}
