/*
 * One step of the trace timeline, whose title, time and content are set once in the constructor.
 * TraceListAdapter hides the time or content view when that value is null or empty.
 */
package com.example.administrator.xingruitong.entity;

/**
 * 借款进度的一步
 */
public class TraceModel {
    private String title;
    private String time;
    private String content;

    public TraceModel(String title, String time, String content) {
        this.title = title;
        this.time = time;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
