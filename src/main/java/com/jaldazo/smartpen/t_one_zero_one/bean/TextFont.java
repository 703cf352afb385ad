/*
 * Holds one styled text or picture span as eight private fields, each with a getter and setter and
 * no logic. Nothing here checks that charType matches the fields that are filled or that start is
 * below end.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One styled piece of keyboard-note text: a character ("text") or a picture ("img") with its size,
 * font, colour and span [start, end) in the editor.
 */
public class TextFont {
    private int textSize;//字号
    private int textFont;//字体 1~3
    private int textColor;//颜色
    /**
     * Because this is a String, tests against text or img need equals rather than ==; any other
     * value is stored as given.
     */
    private String charType;//类型 text 或 img
    private String charData;//字符内容
    /**
     * With the end-exclusive span, the length is end - start: a single character at offset 4 has
     * start 4 and end 5.
     */
    private int start;//起始位置
    private int end;//结束位置
    private String picPath;//图片路径

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextFont() {
        return textFont;
    }

    public void setTextFont(int textFont) {
        this.textFont = textFont;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getCharType() {
        return charType;
    }

    public void setCharType(String charType) {
        this.charType = charType;
    }

    public String getCharData() {
        return charData;
    }

    public void setCharData(String charData) {
        this.charData = charData;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    @Override
    public String toString() {
        // Prints all eight fields with strings in single quotes, so when picPath is unset it shows
        // as picPath='null'.
        return "TextFont{" +
                "textSize=" + textSize +
                ", textFont=" + textFont +
                ", textColor=" + textColor +
                ", charType='" + charType + '\'' +
                ", charData='" + charData + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", picPath='" + picPath + '\'' +
                '}';
    }
}
