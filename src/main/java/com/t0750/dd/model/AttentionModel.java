/*
 * Builds a followed-supplier entry from a JSONObject, reading eight required keys in a fixed order
 * and then setting the four activity flags. Any JSONException is swallowed, so a missing key
 * leaves that field and every later one unset. Getters and setters only carry values.
 */
package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注实体类
 */
public class AttentionModel {
    /**
     * id
     */
    private String id;

    /**
     * 名称
     */
    private String name;

    /**
     * 图片
     */
    private String img;

    /**
     * 供应商id
     */
    private String supplierId;

    /**
     * 分类名称
     */
    private String cateName;

    /**
     * 区域名称
     */
    private String regionName;

    /**
     * 浏览量
     */
    private String viewCount;

    /**
     * 粉丝数量
     */
    private String fanCount;

    /**
     * 是否有折扣
     */
    private int hasDiscount;

    /**
     * 是否有优惠券
     */
    private int hasCoupon;

    /**
     * 是否有满减
     */
    private int hasMinute;

    /**
     * 是否有免费
     */
    private int hasFree;

    /**
     * Each key is required. If, say, "view_count" is absent, viewCount and fanCount stay null and
     * all four flags stay 0, because the flag setters run only after every read succeeds.
     */
    public AttentionModel(JSONObject json) {
        try {
            id = json.getString("id");
            name = json.getString("name");
            img = json.getString("img");
            supplierId = json.getString("supplier_id");
            setCateName(json.getString("cate_text"));
            setRegionName(json.getString("area_text"));
            setViewCount(json.getString("view_count"));
            // The fan count comes from the "member_follow_count" key, not a key named after the
            // field.
            setFanCount(json.getString("member_follow_count"));

            // The flags are always set to 1 and no JSON key is consulted, so after a successful
            // parse every flag reads 1 and after a failed one every flag reads 0.
            setHasDiscount(1);
            setHasMinute(1);
            setHasCoupon(1);
            setHasFree(1);

        } catch (JSONException e) {

        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getFanCount() {
        return fanCount;
    }

    public void setFanCount(String fanCount) {
        this.fanCount = fanCount;
    }

    public int getHasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(int hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public int getHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(int hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public int getHasMinute() {
        return hasMinute;
    }

    public void setHasMinute(int hasMinute) {
        this.hasMinute = hasMinute;
    }

    public int getHasFree() {
        return hasFree;
    }

    public void setHasFree(int hasFree) {
        this.hasFree = hasFree;
    }
}
