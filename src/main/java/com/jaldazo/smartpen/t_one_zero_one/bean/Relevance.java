/*
 * Data holder for a link between two records. It holds its own id, the ids of a main item and a
 * child item, and the names of the tables each belongs to, so one row can join records kept in
 * different tables. Fields are plain ints and strings set through setters without checks. With no
 * explicit constructor, a new link has all ids at 0 and both table names null.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

import java.io.Serializable;

/**
 * @usage id标识：唯一表识
 *         主关联项ID：非空
 *         主关联项表名称
 *         子关联项ID：非空
 *         子关联项表名称
 *         集合主要表
 */
public class Relevance implements Serializable{
    private int id;
    private int mainClassID;
    private int childClassID;
    /**
     * Table name paired with mainClassID; the id alone does not say which table to look in.
     */
    private String mainClassTableName;
    private String childClassTableName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMainClassID() {
        return mainClassID;
    }

    public void setMainClassID(int mainClassID) {
        this.mainClassID = mainClassID;
    }

    public int getChildClassID() {
        return childClassID;
    }

    public void setChildClassID(int childClassID) {
        this.childClassID = childClassID;
    }

    public String getMainClassTableName() {
        return mainClassTableName;
    }

    public void setMainClassTableName(String mainClassTableName) {
        this.mainClassTableName = mainClassTableName;
    }

    public String getChildClassTableName() {
        return childClassTableName;
    }

    public void setChildClassTableName(String childClassTableName) {
        this.childClassTableName = childClassTableName;
    }

    @Override
    public String toString() {
        return "Relevance{" +
                "id=" + id +
                ", mainClassID=" + mainClassID +
                ", childClassID=" + childClassID +
                ", mainClassTableName='" + mainClassTableName + '\'' +
                ", childClassTableName='" + childClassTableName + '\'' +
                '}';
    }
}
