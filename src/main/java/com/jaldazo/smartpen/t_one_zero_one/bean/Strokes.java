/*
 * Collects the points of one pen stroke: x and y coordinates as Float lists, z values, timestamps,
 * and a fixed 3000-slot array of point ids. Alongside these it keeps start and end points, colour,
 * width, a record id, a deletion flag and an id in the point table. The constructor calls
 * initArray to create every buffer. clearData later resets the counters and coordinate lists but
 * keeps the pointID array and the timestamp list. The setBuf1 methods and setRecordTimestamp take
 * the point index as an argument, while setPointID writes at the stored point_c, so point_c must
 * be kept in step through setPoint_c.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @usage  用于保存一个笔画
 */
public class Strokes implements Serializable {
    /**
     * Fixed capacity of the pointID array. Calling setPointID while point_c is 3000 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int NUMBER = 3000;
    private int point_c = 0;//点的个数
    private int[] pointID;//记录在点阵表中点的起始点
    private List<Float> buf1_x;//x坐标
    private List<Float> buf1_y;//y坐标
    private List<Integer> buf1_z = new ArrayList<>();//z坐标
    private int stroke_sp = 0;//起始点
    private int stroke_ep = 0;//结束点
    private int stroke_color = 0;//颜色
    private int stroke_width = 0;//宽度
    private String recordId = null;
    private List<Long> recordTimestamp = null;//点的时间戳
    private boolean isDelete = false;//橡皮擦删除
    private int stroksID;//笔迹点阵表ID

    public Strokes() {
        initArray();
    }

    private void initArray() {
        point_c = 0;
        pointID = new int[NUMBER];
        buf1_x = new ArrayList<>();
        buf1_y = new ArrayList<>();
        buf1_z = new ArrayList<>();
        recordTimestamp = new ArrayList<>();
        stroke_sp = 0;//起始点
        stroke_ep = 0;//结束点
        stroke_color = 0;//颜色
        stroke_width = 0;//宽度
    }
    /*清除数据*/
    public void clearData() {
        point_c = 0;
        buf1_x = new ArrayList<>();
        buf1_y = new ArrayList<>();
        buf1_z = new ArrayList<>();
        stroke_sp = 0;
        stroke_ep = 0;
        stroke_color = 0;
        stroke_width = 0;
    }

    public int[] getPointID() {
        return pointID;
    }

    /**
     * Stores at index point_c rather than at a passed index, so set point_c before each call; for
     * example, point_c 5 writes pointID[5].
     */
    public void setPointID(int pointID) {
        this.pointID[point_c] = pointID;
    }

    public int getPoint_c() {
        return point_c;
    }

    public void setPoint_c(int point_c) {
        this.point_c = point_c;
    }

    public List<Float> getBuf1_x() {
        return buf1_x;
    }

    /**
     * List.add(index, value) inserts the value and shifts later items. The index must lie between
     * 0 and the list's current size, so adding points in order means passing 0, 1, 2 and so on.
     */
    public void setBuf1_x(int point_c, float buf1_x) {
        this.buf1_x.add(point_c,buf1_x);
    }

    public List<Float> getBuf1_y() {
        return buf1_y;
    }

    public void setBuf1_y(int point_c, float buf1_y) {
        this.buf1_y.add(point_c,buf1_y);
    }

    public List<Integer> getBuf1_z() {
        return buf1_z;
    }

    public void setBuf1_z(int point_c, int buf1_z) {
        this.buf1_z.add(point_c,buf1_z);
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

    public int getStroke_color() {
        return stroke_color;
    }

    public void setStroke_color(int stroke_color) {
        this.stroke_color = stroke_color;
    }

    public int getStroke_width() {
        return stroke_width;
    }

    public void setStroke_width(int stroke_width) {
        this.stroke_width = stroke_width;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public List<Long> getRecordTimestamp() {
        return recordTimestamp;
    }

    public void setRecordTimestamp(int point_c,long recordTimestamp) {
        this.recordTimestamp.add(point_c,recordTimestamp);
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public int getStroksID() {
        return stroksID;
    }

    public void setStroksID(int stroksID) {
        this.stroksID = stroksID;
    }
}
