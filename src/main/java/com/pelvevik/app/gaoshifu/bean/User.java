/*
 * Holder of the logged-in user: a status id and msg, the user id, three names, the avatar URL in
 * user_log, the identity type and the points. The names, avatar and points have setters, so they
 * can be updated in place after login. id, msg, userid and identity_type can only be read.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * The logged-in user as the login calls return it; id is 1 on success, msg says why not.
 */
public class User {
    /**
     * id is a status code, not the user's id; the user's own id is userid.
     */
    private int id;
    private String msg;
    private long userid;
    private String user_name;
    private String nick_name;
    private String real_name;
    private String user_log;
    private int identity_type;
    private int point;

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public long getUserid() {
        return userid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getUser_log() {
        return user_log;
    }

    public void setUser_log(String user_log) {
        this.user_log = user_log;
    }

    public int getIdentity_type() {
        return identity_type;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
