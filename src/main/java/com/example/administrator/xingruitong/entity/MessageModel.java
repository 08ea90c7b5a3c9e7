/*
 * Carries one message record as public strings: id, title, content and add time.
 */
package com.example.administrator.xingruitong.entity;

import com.example.administrator.xingruitong.lrecyclcRecview.Entity;

public class MessageModel extends Entity {
    public String add_time;
    public String id;
    public String content;
    public String title;
}
