/*
 * Read-only buyer review of a goods: avatar URL, user name, content, add time and score, each
 * exposed only through a getter.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A buyer's review of a goods.
 */
public class GoodsReviews {
    private String user_logo;
    private String geval_username;
    private String geval_content;
    private String geval_addtime;
    /**
     * geval_scores is the only numeric field, and it reads 0.0 when never set.
     */
    private float geval_scores;

    public String getUser_logo() {
        return user_logo;
    }

    public String getGeval_username() {
        return geval_username;
    }

    public String getGeval_content() {
        return geval_content;
    }

    public String getGeval_addtime() {
        return geval_addtime;
    }

    public float getGeval_scores() {
        return geval_scores;
    }
}
