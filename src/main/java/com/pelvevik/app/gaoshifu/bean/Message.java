/*
 * Holder of one message: id, title, content, post time and read flag, all stored as text.
 */
package com.pelvevik.app.gaoshifu.bean;

/**
 * A message to the user; is_read is "0" while unread.
 */
public class Message {
    private String id;
    private String title;
    private String content;
    private String post_time;
    private String is_read;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getIs_read() {
        return is_read;
    }

    /**
     * This is the only setter, so is_read can be changed on this object in place without fetching
     * the message again.
     */
    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }
}
