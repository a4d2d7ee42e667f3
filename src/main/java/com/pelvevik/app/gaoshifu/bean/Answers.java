package com.pelvevik.app.gaoshifu.bean;

/**
 * A question of the Q&A section with its answer.
 */
public class Answers {
    private String id;
    private String question;
    private String answer;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
