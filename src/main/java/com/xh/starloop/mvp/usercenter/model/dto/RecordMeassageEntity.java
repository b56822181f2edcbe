/*
 * Holds one message entry: an id, its content, a time string and an isLeft flag. All four are set
 * by the constructor, and there are no setters to change them later.
 */
package com.xh.starloop.mvp.usercenter.model.dto;

public class RecordMeassageEntity {
    private String id;
    private String content;
    private boolean isLeft;
    private String time;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public String getTime() {
        return time;
    }

    public RecordMeassageEntity(String id, String content, boolean isLeft, String time) {
        this.id = id;
        this.content = content;
        this.isLeft = isLeft;
        this.time = time;
    }
}
