/*
 * Holds a topic that is read through getters only: its id, author nick_name and user_logo, tite,
 * add_time, the two counts pingcount and zancount, and imglist. Each entry of imglist carries one
 * img_url in the nested Images class.
 */
package com.pelvevik.app.gaoshifu.bean;

import java.util.ArrayList;

/**
 * A forum topic with its author, text, counts and images.
 */
public class BBSTopic {
    private long id;
    private String nick_name;
    private String user_logo;
    private String tite;
    private String add_time;
    private int pingcount;
    private int zancount;
    /**
     * No member here assigns it, so it stays null unless filled from outside.
     */
    private ArrayList<Images> imglist;

    public long getId() {
        return id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_logo() {
        return user_logo;
    }

    public String getTite() {
        return tite;
    }

    public String getAdd_time() {
        return add_time;
    }

    public int getPingcount() {
        return pingcount;
    }

    public int getZancount() {
        return zancount;
    }

    public ArrayList<Images> getImglist() {
        return imglist;
    }

    /**
     * One image of a topic.
     */
    public static class Images {
        private String img_url;

        public String getImg_url() {
            return img_url;
        }
    }
}
