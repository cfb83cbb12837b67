/*
 * Builds a home-page supplier record from a JSONObject, reading every key as required in a fixed
 * order. Four activity flags and the claim flag come in as ints, and three display texts are
 * normalised so that a value reading "null" becomes an empty string. A JSONException is swallowed
 * and leaves the remaining fields unset. Fields are protected, so subclasses in this package or
 * elsewhere can read them without the getters.
 */
package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页供应商实体类
 */
public class IndexModel {
    /**
     * 供应商名称
     */
    protected String name;

    /**
     * 供应商分类名称
     */
    protected String cateName;

    /**
     * 供应商主分类名称
     */
    protected String sumCateName;

    /**
     * 区域
     */
    protected String region;

    /**
     * 照片
     */
    protected String photo;

    /**
     * 地址
     */
    protected String address;

    /**
     * 供应商id
     */
    protected String id;

    /**
     * 距离
     */
    protected String distance;

    /**
     * 供应商分类id
     */
    protected String cateId;

    /**
     * 供应商区域id
     */
    protected String regionId;

    /**
     * 供应商区域第二id
     */
    protected String regionSubId;

    /**
     * 图片
     */
    protected String img;

    /**
     * 粉丝数量
     */
    protected String fanCount;

    /**
     * 浏览量
     */
    protected String viewCount;

    /**
     * 是否已认领
     */
    protected int isClaim;

    /**
     * 电话号码
     */
    protected String tel;

    /**
     * 营业时间
     */
    protected String hour;

    /**
     * 是否有折扣活动
     */
    protected int hasDiscount;

    /**
     * 是否有免费活动
     */
    protected int hasFree;

    /**
     * 二区域名称
     */
    protected String region2;

    /**
     * 是否有优惠券活动
     */
    protected int hasCoupon;

    /**
     * 是否有满减活动
     */
    protected int hasMinute;


    /**
     * Leaves all strings null and all flags 0, for callers that fill the record through setters.
     */
    public IndexModel() {

    }

    /**
     * Reads keys in order and stops silently at the first missing or mistyped one. Example:
     * without "tel", tel, hour, the three normalised texts and distance stay null, while
     * everything read before it is kept.
     */
    public IndexModel(JSONObject json) {
        try {
            setName(json.getString("name"));
            setAddress(json.getString("address"));
            setId(json.getString("id"));
            setCateId(json.getString("supplier_cate_id"));
            setRegionId(json.getString("region_id"));
            setRegionSubId(json.getString("region_id2"));
            setImg(json.getString("img"));
            setViewCount(json.getString("view_count"));
            setFanCount(json.getString("follow_count"));
            // getInt throws if a value cannot be read as a number, which is caught and ends
            // parsing with the later fields left unset or 0.
            setHasDiscount(json.getInt("discount_event"));
            setHasMinute(json.getInt("reduce_event"));
            setHasCoupon(json.getInt("coupon_event"));
            setHasFree(json.getInt("free_event"));
            setIsClaim(json.getInt("is_claim"));
            setTel(json.getString("tel"));
            setHour(json.getString("hour"));
            // Text equal to "null" in any letter case is stored as "", e.g. "NULL" gives "" while
            // "Downtown" is kept, so the display never shows the word null.
            if (json.getString("region_text") != null && !json.getString("region_text").equalsIgnoreCase("null")) {
                setRegion(json.getString("region_text"));
            } else {
                setRegion("");
            }
            if (json.getString("region2_text") != null && !json.getString("region2_text").equalsIgnoreCase("null")) {
                setRegion2(json.getString("region2_text"));
            } else {
                setRegion2("");
            }
            if (json.getString("cate_text") != null && !json.getString("cate_text").equalsIgnoreCase("null")) {
                setCateName(json.getString("cate_text"));
            } else {
                setCateName("");
            }

            // distance is read last, so any earlier failure leaves it null even when the key
            // exists.
            setDistance(json.getString("distance"));

        } catch (JSONException e) {

        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    /**
     * sumCateName is never filled by the JSON constructor; only setSumCateName sets it.
     */
    public String getSumCateName() {
        return sumCateName;
    }

    public void setSumCateName(String sumCateName) {
        this.sumCateName = sumCateName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * photo is likewise never filled by the JSON constructor, unlike img.
     */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }


    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionSubId() {
        return regionSubId;
    }

    public void setRegionSubId(String regionSubId) {
        this.regionSubId = regionSubId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFanCount() {
        return fanCount;
    }

    public void setFanCount(String fanCount) {
        this.fanCount = fanCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public int getHasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(int hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public int getHasFree() {
        return hasFree;
    }

    public void setHasFree(int hasFree) {
        this.hasFree = hasFree;
    }

    public int getIsClaim() {
        return isClaim;
    }

    public void setIsClaim(int isClaim) {
        this.isClaim = isClaim;
    }

    public String getRegion2() {
        return region2;
    }

    public void setRegion2(String region2) {
        this.region2 = region2;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }
}
