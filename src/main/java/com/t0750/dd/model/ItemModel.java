/*
 * Holds the values for one listed item, filled only through setters and read back through getters,
 * with no parsing or derived values. Counts, rank, status and the ID fields are ints, while sale,
 * time, address and property texts are strings. A few accessors use names that differ from their
 * fields, so callers must use the accessor names.
 */
package com.t0750.dd.model;

/**
 * Has only the implicit constructor, so ints start at 0 and strings at null until set.
 */
public class ItemModel {

    private int id;

    private String title;

    /**
     * Reached through setThumbnail and getThumbnail; there is no getImageID or setImageID.
     */
    private int imageID;
    /**
     * Kept separately from imageID, so an item can carry both an int reference and a URL string;
     * nothing here chooses between them.
     */
    private String imageURL;

    private String activitySale;
    private String state;
    private String activityUsingTime;

    private String activityEndTime;

    private int activityStatus;

    private String propertyFree;
    private String propertyDiscount;
    private String propertyName;
    private int propertyID;

    private int rank;
    private String shopType;
    private int shopFans;
    private int shopSee;
    /**
     * A single pre-built string; this class does not combine or split its address and distance
     * parts.
     */
    private String shopBaseAddressAndDistance;
    private int ifAuthenticated;


    /**
     * Writes the field id; the accessor pair is spelled setID and getID.
     */
    public void setID(int ID) {
        this.id = ID;
    }

    public int getID() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores into imageID; getThumbnail returns the same value unchanged.
     */
    public void setThumbnail(int imageID) {
        this.imageID = imageID;
    }

    public int getThumbnail() {
        return imageID;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageURL() {
        return imageURL;
    }


    public void setActivitySale(String activitySale) {
        this.activitySale = activitySale;
    }

    public String getActivitySale() {
        return activitySale;
    }

    public void setActivityUsingTime(String activityUsingTime) {
        this.activityUsingTime = activityUsingTime;
    }

    public String getActivityUsingTime() {
        return activityUsingTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    /**
     * Stored as given, with no range check on the status number.
     */
    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopFans(int shopFans) {
        this.shopFans = shopFans;
    }

    public int getShopFans() {
        return shopFans;
    }

    public void setShopSee(int shopSee) {
        this.shopSee = shopSee;
    }

    public int getShopSee() {
        return shopSee;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setShopBaseAddressAndDistance(String shopBaseAddressAndDistance) {
        this.shopBaseAddressAndDistance = shopBaseAddressAndDistance;
    }

    public String getShopBaseAddressAndDistance() {
        return shopBaseAddressAndDistance;
    }

    public void setIfAuthenticated(int ifAuthenticated) {
        this.ifAuthenticated = ifAuthenticated;
    }

    public int getIfAuthenticated() {
        return ifAuthenticated;
    }

    public void setPropertyDiscount(String propertyDiscount) {
        this.propertyDiscount = propertyDiscount;
    }

    public String getPropertyDiscount() {
        return propertyDiscount;
    }

    public void setPropertyFree(String propertyFree) {
        this.propertyFree = propertyFree;
    }

    public String getPropertyFree() {
        return propertyFree;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * propertyID is a plain int with no link to propertyName or the other property strings.
     */
    public void setPropertyID(int propertyID) {
        this.propertyID = propertyID;
    }

    public int getPropertyID() {
        return propertyID;
    }

}
