package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One entry of the history list: a Classify row together with the class table it came from.
 */
public class CommonBean {
    /**
     * A separate copy: setting it does not change classify, so the two must be set together.
     */
    private int type;//输入类型 与Classify.inputType相同
    /**
     * Holds the class table name, not the display name kept in ClassType.className.
     */
    private String className;//所在的分类表名
    private Classify classify;//分类数据

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Classify getClassify() {
        return classify;
    }

    public void setClassify(Classify classify) {
        this.classify = classify;
    }

    @Override
    public String toString() {
        return "CommonBean{" +
                "type=" + type +
                ", className='" + className + '\'' +
                ", classify=" + classify +
                '}';
    }
}
