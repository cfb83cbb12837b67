/*
 * Builds a coupon record from a JSONObject by reading eleven required keys in a fixed order, plus
 * one optional key. A JSONException is swallowed, so a missing required key leaves that field and
 * every field read after it null. Besides that constructor, the class has only plain getters and
 * setters.
 */
package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券实体类
 */
public class CouponModel {
    /**
     * 优惠券id
     */
    private String id;

    /**
     * 优惠券金额
     */
    private String money;

    /**
     * 活动名称
     */
    private String event_name;

    /**
     * 供应商id
     */
    private String supplier_id;

    /**
     * 供应商名称
     */
    private String supplier_name;

    /**
     * 图片
     */
    private String img;

    /**
     * 是否可用
     */
    private String available;

    /**
     * 状态名称
     */
    private String status_text;

    /**
     * 使用时间
     */
    private String use_time;

    /**
     * 开始时间
     */
    private String begin_time;

    /**
     * 结束时间
     */
    private String end_time;

    /**
     * 是否混合使用
     */
    private String is_mixed_use;

    /**
     * Read order matters. A missing "use_time" still leaves id, money, event_name and supplier_id
     * set, but use_time, the two times, supplier_name, available, status_text and img stay null.
     */
    public CouponModel(JSONObject json) {
        try {
            id = json.getString("id");
            money = json.getString("money");

            event_name = json.getString("event_name");
            supplier_id = json.getString("supplier_id");
            use_time = json.getString("use_time");
            begin_time = json.getString("begin_time");
            // begin_time and end_time are copied as raw strings with no parsing or validation.
            end_time = json.getString("end_time");

            supplier_name = json.getString("supplier_name");
            available = json.getString("available");
            status_text = json.getString("status_text");
            img = json.getString("img");

            // is_mixed_use is the only optional key. It stays null when absent and is also never
            // reached if an earlier required key failed.
            if (json.has("is_mixed_use")) {
                is_mixed_use = json.getString("is_mixed_use");
            }

        } catch (JSONException e) {

        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getUse_time() {
        return use_time;
    }

    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getIs_mixed_use() {
        return is_mixed_use;
    }

    public void setIs_mixed_use(String is_mixed_use) {
        this.is_mixed_use = is_mixed_use;
    }
}
