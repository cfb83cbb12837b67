/*
 * Maps an activity between server JSON and the app. The JSONObject constructor copies keys into
 * string fields, and toPostAjax turns those fields back into form parameters, attaching the image
 * as a file. Both paths share the same field state. The weekly list is read or sent only when
 * cycle_type equals "3" (ignoring case), so cycle_type must be known first. Some fields are parsed
 * but never posted: cateName, areaName, viewCount, discount_text, supplierName and
 * coupon_mixed_use.
 */
package com.t0750.dd.model;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 活动实体类
 */
public class ActiveModel {

    /**
     * 分类名称
     */
    private String cateName;

    /**
     * 地理区域
     */
    private String areaName;

    /**
     * 查看人数
     */
    private String viewCount;

    /**
     * 活动名称
     */
    private String activeName;

    /**
     * 折扣
     */
    private String discount;

    /**
     * 折扣文本
     */
    private String discount_text;
    /**
     * 开始日期
     */
    private String begin_date;
    /**
     * 结束日期
     */
    private String end_date;
    /**
     * 开始时间
     */
    private String begin_time;

    /**
     * 结束时间
     */
    private String end_time;

    /**
     * 优惠券开始时间
     */
    private String coupon_begin_time;

    /**
     * 优惠券结束时间
     */
    private String coupon_end_time;

    /**
     * 优惠券是否混合使用
     */
    private String coupon_mixed_use;

    /**
     * 活动状态
     */
    private String status;

    /**
     * 循环周
     */
    private String[] weekly;

    /**
     * 活动id
     */
    private String id;

    /**
     * 事件类型
     */
    private String eventType;

    /**
     * 最低消费
     */
    private String min_price;
    /**
     * 最大数量
     */
    private String max_count;

    /**
     * 活动预留人数
     */
    private String pre_user_count;

    /**
     * 是否部分折扣
     */
    private String is_part_discount;

    /**
     * 门店id
     */
    private String supplierId;

    /**
     * 供应商名称
     */
    private String supplierName;

    /**
     * 介绍
     */
    private String desc;

    /**
     * 活动图片
     */
    private String img;

    /**
     * 循环类型，"3" 为按周循环
     **/
    private String cycle_type;

    /**
     * Leaves every field null, so before toPostAjax a caller must set cycle_type, and also a
     * non-empty weekly when it is "3".
     */
    public ActiveModel() {

    }

    /**
     * Fills fields from one server record: three required keys first, then optional keys, each
     * read only when present. A JSON failure stops parsing at that point and leaves the remaining
     * fields null rather than failing construction.
     */
    public ActiveModel(JSONObject json) {
        try {

            // name, id and img are read without a has() check, so a missing one throws before any
            // optional key is read; a missing "name" leaves the whole object empty.
            setActiveName(json.getString("name"));
            setId(json.getString("id"));
            setImg(json.getString("img"));
            if (json.has("begin_date")) {
                setBegin_date(json.getString("begin_date"));
            }
            if (json.has("end_date")) {
                setEnd_date(json.getString("end_date"));
            }
            if (json.has("begin_time")) {
                setBegin_time(json.getString("begin_time"));
            }
            if (json.has("end_time")) {
                setEnd_time(json.getString("end_time"));
            }
            if (json.has("discount")) {
                setDiscount(json.getString("discount"));
            }
            if (json.has("min_price")) {
                setMin_price(json.getString("min_price"));
            }
            // cycle_type must be parsed before the weekly check further down, which reads this
            // field; moving that check above this line would always skip weekly.
            if (json.has("cycle_type")) {
                setCycle_type(json.getString("cycle_type"));
            }
            if (json.has("is_part_discount")) {
                setIs_part_discount(json.getString("is_part_discount"));
            }
            if (json.has("event_type")) {
                setEventType(json.getString("event_type"));
            }

            if (json.has("supplier_name")) {
                setSupplierName(json.getString("supplier_name"));
            }

            if (json.has("coupon_begin_time")) {
                setCoupon_begin_time(json.getString("coupon_begin_time"));
            }

            if (json.has("coupon_end_time")) {
                setCoupon_end_time(json.getString("coupon_end_time"));
            }

            // weekly is parsed only for the "3" cycle. Otherwise it stays null even when the key
            // is present.
            if (cycle_type != null && cycle_type.equalsIgnoreCase("3") && json.has("weekly")) {
                // Splits the comma-separated text, e.g. "1,3,5" becomes {"1","3","5"}; an empty
                // string yields a one-element array holding "".
                setWeekly(json.getString("weekly").split(","));
            }
            if (json.has("coupon_mixed_use")) {
                // Assigned to the field directly, which has the same effect as the setter.
                coupon_mixed_use = json.getString("coupon_mixed_use");
            }
            if (json.has("area_text")) {
                setAreaName(json.getString("area_text"));
            }
            if (json.has("cate_text")) {
                setCateName(json.getString("cate_text"));
            }
            if (json.has("view_count")) {
                setViewCount(json.getString("view_count"));
            }
            if (json.has("desc")) {
                setDesc(json.getString("desc"));
            }
            if (json.has("discount_text")) {
                setDiscount_text(json.getString("discount_text"));
            }
            if (json.has("status")) {
                setStatus(json.getString("status"));
            }
            if (json.has("pre_user_count")) {
                setPre_user_count(json.getString("pre_user_count"));
            }
            if (json.has("max_count")) {
                setMax_count(json.getString("max_count"));
            }
            if (json.has("supplier_id")) {
                setSupplierId(json.getString("supplier_id"));
            }

        } catch (Exception ex) {
            // Only the message is printed, and the partly filled object is still returned to the
            // caller.
            System.out.print(ex.getMessage());
        }
    }

    /**
     * Builds POST parameters from the current fields. The id goes in only when set; the other
     * scalar fields are put unconditionally; weekly is joined back into text for the "3" cycle;
     * img is attached as a file.
     */
    public AjaxParams toPostAjax() {

        AjaxParams param = new AjaxParams();
        // With no id, as after the no-arg constructor, the parameter set carries no "id" key at
        // all.
        if (getId() != null) {
            param.put("id", getId());
        }

        param.put("name", getActiveName());
        param.put("supplier_id", getSupplierId());
        param.put("begin_date", getBegin_date());
        param.put("end_date", getEnd_date());
        param.put("begin_time", getBegin_time());
        param.put("end_time", getEnd_time());
        param.put("coupon_begin_time", getCoupon_begin_time());
        param.put("coupon_end_time", getCoupon_end_time());
        param.put("event_type", getEventType());
        param.put("cycle_type", getCycle_type());

        param.put("desc", getDesc());
        param.put("discount", getDiscount());
        param.put("status", getStatus());
        param.put("pre_user_count", getPre_user_count());
        param.put("max_count", getMax_count());
        param.put("min_price", getMin_price());
        param.put("is_part_discount", getIs_part_discount());
        // cycle_type is dereferenced directly here, so it must be non-null when this method runs.
        if (getCycle_type().equalsIgnoreCase("3")) {
            // 按周循环时，把星期列表拼成逗号分隔的字符串
            String tmp = "";
            // Appends a comma after every element, e.g. {"1","3","5"} gives "1,3,5,".
            for (int i = 0; i < weekly.length; i++) {
                tmp += weekly[i] + ",";
            }
            // Drops the trailing comma, turning "1,3,5," into "1,3,5". This needs at least one
            // weekly element, since an empty array would give substring(0, -1).
            param.put("weekly", tmp.substring(0, tmp.length() - 1));
        }
        if (getImg() != null) {
            try {
                // img is treated as a local file path here. If the file is missing, the
                // FileNotFoundException is swallowed and the request simply goes out without
                // "files".
                param.put("files", new File(getImg()));
            } catch (FileNotFoundException e) {
            }
        }
        return param;
    }

    public String getIs_part_discount() {
        return is_part_discount;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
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

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public String getMax_count() {
        return max_count;
    }

    public void setMax_count(String max_count) {
        this.max_count = max_count;
    }

    public String getPre_user_count() {
        return pre_user_count;
    }

    public void setPre_user_count(String pre_user_count) {
        this.pre_user_count = pre_user_count;
    }

    public String getCoupon_begin_time() {
        return coupon_begin_time;
    }

    public void setCoupon_begin_time(String coupon_begin_time) {
        this.coupon_begin_time = coupon_begin_time;
    }

    public String getCoupon_end_time() {
        return coupon_end_time;
    }

    public void setCoupon_end_time(String coupon_end_time) {
        this.coupon_end_time = coupon_end_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setIs_part_discount(String is_part_discount) {
        this.is_part_discount = is_part_discount;
    }

    /**
     * 设置循环类型
     */
    public void setCycle_type(String cycle_type) {
        this.cycle_type = cycle_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getId() {
        return id;
    }

    public String getEventType() {
        return eventType;
    }

    public String getCycle_type() {
        return cycle_type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored array itself, so changes to it by the caller affect what toPostAjax later
     * sends.
     */
    public String[] getWeekly() {
        return weekly;
    }

    /**
     * Keeps the caller's array by reference rather than copying it; toPostAjax reads it only when
     * cycle_type is "3".
     */
    public void setWeekly(String[] weekly) {
        this.weekly = weekly;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getDiscount_text() {
        return discount_text;
    }

    public void setDiscount_text(String discount_text) {
        this.discount_text = discount_text;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    /**
     * 优惠券是否混合使用
     */
    public String getCoupon_mixed_use() {
        return coupon_mixed_use;
    }

    public void setCoupon_mixed_use(String coupon_mixed_use) {
        this.coupon_mixed_use = coupon_mixed_use;
    }
}
