package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * A text range chosen in the note editor: the text and its [start, end) offsets in the editor.
 */
public class SelectData {
    private String dataStr;//选中的文字
    private int start;//起始位置
    /**
     * Exclusive: the length is end - start, e.g. 3 to 7 covers 4 characters.
     */
    private int end;//结束位置

    /**
     * The fields are set only here and have no setters, so a SelectData never changes.
     */
    public SelectData(String dataStr, int start, int end) {
        this.dataStr = dataStr;
        this.start = start;
        this.end = end;
    }

    public String getDataStr() {
        return dataStr;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "SelectData{" +
                "dataStr='" + dataStr + '\'' +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
