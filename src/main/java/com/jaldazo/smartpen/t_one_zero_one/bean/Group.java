/*
 * Plain data holder for a group record: an auto-increment row id, a group ID string built from a
 * date and time, a type string, a description, an integer update state and a change time. Fields
 * are read and written only through getters and setters, with no checks. There is no explicit
 * constructor, so a new Group has id 0, state 0 and null strings.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * @usage  组别的实体类
 */
public class Group {
    private int id;//唯一标识ID ，主键，Auto
    private String groupID;//分组ID ，分组唯一标识 ，由日期和时间构成。命名方式例如：“2018-12-17-15-53-32”
    private String groupType;//分组类型 （预留能用项）。默认为0x00_00_00_01
    private String groupDescribe;//分组描述 ，默认内容为该ID所属本地用户ID
    private int groupUpdataStates;//更新状态 ，0表示上传成功，1表示上传失败，2表示添加分组到服务器成功，3删除分组服务器成功
    private String groupChangeTime;//更新时间 ，每更新一次就要对这个更新一次


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupDescribe() {
        return groupDescribe;
    }

    public void setGroupDescribe(String groupDescribe) {
        this.groupDescribe = groupDescribe;
    }

    public int getGroupUpdataStates() {
        return groupUpdataStates;
    }

    public void setGroupUpdataStates(int groupUpdataStates) {
        this.groupUpdataStates = groupUpdataStates;
    }

    public String getGroupChangeTime() {
        return groupChangeTime;
    }

    public void setGroupChangeTime(String groupChangeTime) {
        this.groupChangeTime = groupChangeTime;
    }

    /**
     * The change time is printed under the label groupUpdataTime rather than the field name
     * groupChangeTime, so log text names it differently from the code.
     */
    @Override
    public String toString() {
        return "Group{" +
                "id=" + id +
                ", groupID='" + groupID + '\'' +
                ", groupType='" + groupType + '\'' +
                ", groupDescribe='" + groupDescribe + '\'' +
                ", groupUpdataStates=" + groupUpdataStates +
                ", groupUpdataTime='" + groupChangeTime + '\'' +
                '}';
    }
}
