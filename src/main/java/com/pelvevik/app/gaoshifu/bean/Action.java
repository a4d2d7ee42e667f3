package com.pelvevik.app.gaoshifu.bean;

/**
 * A sample action row with an id, a type, a title and a start and end date.
 */
public class Action {
    private int id;
    private int type;
    private String title;
    private String start;
    private String end;

    public Action(int id, int type, String title, String start, String end) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
