/*
 * Carries one coupon record as public string fields, including its name, description, validity
 * times and state, on top of Entity.
 */
package com.example.administrator.xingruitong.entity;

import com.example.administrator.xingruitong.lrecyclcRecview.Entity;

public class CertificateModel extends Entity {
    public String add_time;
    public String id;
    public String end_time;
    public String coupon_info;
    public String coupon_des;
    public String coupon_name;
    public String state;
}
