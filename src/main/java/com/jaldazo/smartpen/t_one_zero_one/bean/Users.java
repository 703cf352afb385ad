package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One row of user_table: a local copy of an account that logged in on this device.
 */
public class Users {
    private int id;//sqlite编号
    private String userId;//服务器用户ID
    private String login;//登录名（手机号）
    private String password;//密码
    private String name;//昵称
    private String email;//邮箱
    /**
     * getSnapshop hands out this array itself, so changes a caller makes to it show up here too.
     */
    private byte[] snapshop;//头像 PNG

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public byte[] getSnapshop() {
        return snapshop;
    }

    public void setSnapshop(byte[] snapshop) {
        this.snapshop = snapshop;
    }

    /**
     * A 2048-byte image is logged as "2048 bytes", and a missing one as "null".
     */
    @Override
    public String toString() {
        // The password and the head image are left out of the log text.
        return "Users{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", login='" + login + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", snapshop=" + (snapshop == null ? "null" : snapshop.length + " bytes") +
                '}';
    }
}
