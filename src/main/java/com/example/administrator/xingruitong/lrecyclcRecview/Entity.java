/*
 * Serializable abstract base giving subclasses a public integer id and type.
 */
package com.example.administrator.xingruitong.lrecyclcRecview;

import java.io.Serializable;

/**
 * 自定义多种布局公共的实体类
 */
public abstract class Entity implements Serializable {
    public int id;
    public int type;
}
