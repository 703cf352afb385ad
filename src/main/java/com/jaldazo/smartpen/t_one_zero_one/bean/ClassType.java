package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One row of class_type_table: a category (built-in notebook or user folder) and the name of the
 * class table that holds its entries.
 */
public class ClassType {
    private int id;//sqlite编号
    private String customerId;//唯一标识 MAC_id
    private String className;//分类名称
    /**
     * Derived from customerId, e.g. customerId "abc" gives the table name "class_abc".
     */
    private String classTableName;//分类表名 class_customerId
    /**
     * A new object defaults to 0, which reads as a notebook until setClassType is called.
     */
    private int classType;//分类类型 0笔记本 1用户文件夹
    /**
     * The accessor names isSeleted and setSeleted follow this spelling, so rename all three
     * together.
     */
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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassTableName() {
        return classTableName;
    }

    public void setClassTableName(String classTableName) {
        this.classTableName = classTableName;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    @Override
    public String toString() {
        return "ClassType{" +
                "id=" + id +
                ", customerId='" + customerId + '\'' +
                ", className='" + className + '\'' +
                ", classTableName='" + classTableName + '\'' +
                ", classType=" + classType +
                ", isSeleted=" + isSeleted +
                '}';
    }
}
