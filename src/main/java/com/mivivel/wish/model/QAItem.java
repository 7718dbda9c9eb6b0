/*
 * Pairs a question with its answer text; the no-arg constructor leaves both null.
 */
package com.mivivel.wish.model;

/**
 * 问答条目
 */

public class QAItem {

    public String question;
    public String anwser;

    public QAItem() {

    }

    public QAItem(String question, String anwser) {
        this.question = question;
        this.anwser = anwser;
    }
}
