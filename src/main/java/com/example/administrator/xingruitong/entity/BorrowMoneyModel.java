/*
 * Holds one borrow record as three public string fields on top of Entity.
 */
package com.example.administrator.xingruitong.entity;

import com.example.administrator.xingruitong.lrecyclcRecview.Entity;

public class BorrowMoneyModel extends Entity {
    public String borrow_info;
    public String verify_time;
    public String id;
}
