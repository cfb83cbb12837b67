/*
 * Builds an order from a JSON object by passing each of its sixteen keys through read, which
 * yields null for an absent or JSON-null key instead of throwing. The fields stay fixed after
 * construction and are exposed through getters, and money values stay as the strings the server
 * sent. Callers must null-check any field they use, because which keys are present depends on the
 * answer being read.
 */
package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order, from orderList items and from the orderPaySuccess answer. The two answers carry
 * different keys, so every key is optional and a missing or JSON-null one reads as null.
 */
public class OrderModel {
    private String id;
    /**
     * 订单号
     */
    private String sn;
    private String user_img;
    private String create_time;
    private String update_time;
    private String event_name;
    private String event_type;
    private String supplier_id;
    private String supplier_name;
    /**
     * "0" = not paid
     */
    private String status;
    private String status_text;
    /**
     * "0" = the shop has not accepted the order yet
     */
    private String supplier_status;
    /**
     * The amounts are strings: parse them before comparing or summing, because as text "10" sorts
     * before "9.5".
     */
    private String total_money;
    private String ori_money;
    private String discount_money;
    private String coupon_money;

    public OrderModel(JSONObject json) throws JSONException {
        id = read(json, "id");
        sn = read(json, "sn");
        user_img = read(json, "user_img");
        create_time = read(json, "create_time");
        update_time = read(json, "update_time");
        event_name = read(json, "event_name");
        event_type = read(json, "event_type");
        supplier_id = read(json, "supplier_id");
        supplier_name = read(json, "supplier_name");
        status = read(json, "status");
        status_text = read(json, "status_text");
        supplier_status = read(json, "supplier_status");
        total_money = read(json, "total_money");
        ori_money = read(json, "ori_money");
        discount_money = read(json, "discount_money");
        coupon_money = read(json, "coupon_money");
    }

    /**
     * isNull is true both for a missing key and for JSON null, so getString runs only on a
     * present, non-null value. A number comes back as its text, for example 12.5 becomes "12.5".
     */
    private static String read(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getUserImg() {
        return user_img;
    }

    public String getCreateTime() {
        return create_time;
    }

    public String getUpdateTime() {
        return update_time;
    }

    public String getEventName() {
        return event_name;
    }

    public String getEventType() {
        return event_type;
    }

    public String getSupplierId() {
        return supplier_id;
    }

    public String getSupplierName() {
        return supplier_name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getSupplierStatus() {
        return supplier_status;
    }

    public String getTotalMoney() {
        return total_money;
    }

    public String getOriMoney() {
        return ori_money;
    }

    public String getDiscountMoney() {
        return discount_money;
    }

    public String getCouponMoney() {
        return coupon_money;
    }
}
