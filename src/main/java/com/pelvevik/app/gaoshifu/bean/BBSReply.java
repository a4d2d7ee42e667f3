/*
 * Holds a reply's author name, logo, text and time. Each of these fields can be set as well as
 * read, so a reply can be filled in by code. user_id has a setter but no getter.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A reply to a forum topic.
 */
public class BBSReply {
    private long user_id;
    private String nick_name;
    private String user_logo;
    private String content;
    private String add_time;

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_logo() {
        return user_logo;
    }

    public void setUser_logo(String user_logo) {
        this.user_logo = user_logo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
