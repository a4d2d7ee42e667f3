/*
 * Read-only user review of a master: nickname, avatar URL, content, score and add time, each
 * exposed only through a getter.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A user's review of a master.
 */
public class Reviews {
    private String nick_name;
    private String user_logo;
    private String evalcontent;
    /**
     * evalscore is a float and reads 0.0 when never set.
     */
    private float evalscore;
    private String add_time;

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_logo() {
        return user_logo;
    }

    public String getEvalcontent() {
        return evalcontent;
    }

    public float getEvalscore() {
        return evalscore;
    }

    public String getAdd_time() {
        return add_time;
    }
}
