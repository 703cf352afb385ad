/*
 * Holds one selectable colour entry: an integer colour ID paired with a flag saying whether it is
 * currently selected. Both values are set in the constructor and can be changed later through the
 * setters.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

public class ChangeColor {
    int colorID;//颜色ID
    boolean selectState;//选中状态


    public ChangeColor(int colorID, boolean selectState) {
        this.colorID = colorID;
        this.selectState = selectState;
    }

    public int getColorID() {
        return colorID;
    }

    public void setColorID(int colorID) {
        this.colorID = colorID;
    }

    public boolean isSelectState() {
        return selectState;
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
    }

    @Override
    public String toString() {
        return "ChangeColor{" +
                "colorID=" + colorID +
                ", selectState=" + selectState +
                '}';
    }
}
