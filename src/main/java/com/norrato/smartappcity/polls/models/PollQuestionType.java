package com.norrato.smartappcity.polls.models;

/**
 * Type of a poll question (its type name says how it is answered).
 */
public class PollQuestionType {
    public String id;
    public String type;
    public String description;

    public PollQuestionType(String id, String type, String description) {
        this.id = id;
        this.type = type;
        this.description = description;
    }
}
