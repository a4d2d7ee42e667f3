/*
 * Holder of one master: user id, real name, avatar, star level, phone, work type text, address and
 * the is_tui flag. is_tui is the only field with a setter, so it is the only value that can be
 * changed on a row after it is filled.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A master (craftsman) of the master lists; is_tui is 1 when recommended.
 */
public class Master {
    private long userid;
    private String real_name;
    private String user_logo;
    /**
     * starlevel is a float and reads 0.0 when never set.
     */
    private float starlevel;
    private String telphone;
    private String word_type;
    private String address;
    private int is_tui;

    public long getUserid() {
        return userid;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getUser_logo() {
        return user_logo;
    }

    public float getStarlevel() {
        return starlevel;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getWord_type() {
        return word_type;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_tui() {
        return is_tui;
    }

    public void setIs_tui(int is_tui) {
        this.is_tui = is_tui;
    }
}
