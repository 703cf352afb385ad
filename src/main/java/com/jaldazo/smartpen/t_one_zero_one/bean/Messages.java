/*
 * Holds one message as four stored values plus a selection flag, each with a getter and setter and
 * no logic.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One row of message_table, shown in the message centre.
 */
public class Messages {
    private int id;//sqlite编号
    /**
     * Date and time are separate strings, so ordering messages means comparing createDate first
     * and createTime only on a tie.
     */
    private String createDate;//创建日期
    private String createTime;//创建时间
    private String messageContent;//消息内容
    /**
     * Defaults to false; it is read with isSeleted() and written with setSeleted(), the boolean
     * bean-naming pair.
     */
    private boolean isSeleted;//是否选择

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    @Override
    public String toString() {
        // Prints the flag as isSeleted=true or isSeleted=false and strings in single quotes, so an
        // unset messageContent shows as 'null'.
        return "Messages{" +
                "id=" + id +
                ", createDate='" + createDate + '\'' +
                ", createTime='" + createTime + '\'' +
                ", messageContent='" + messageContent + '\'' +
                ", isSeleted=" + isSeleted +
                '}';
    }
}
