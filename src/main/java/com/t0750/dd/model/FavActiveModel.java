/*
 * Reads one eventFavList JSON item into ten string fields, which have getters only. Every key is
 * required: getString throws JSONException on any missing key, so a single absent key rejects the
 * whole item. Numbers arrive as their text, for example 12 becomes "12".
 */
package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A favourite event from eventFavList. id is the favourite entry (sent to eventFavDelete);
 * event_id opens the event.
 */
public class FavActiveModel {
    private String id;
    private String event_id;
    private String supplier_id;
    private String name;
    private String img;
    private String event_type;
    /**
     * 折扣或金额, by event_type as in ActiveModel
     */
    private String discount;
    private String area_text;
    private String cate_text;
    /**
     * 参与人数
     */
    private String event_count;

    /**
     * getString does not reject a JSON null value; such a value becomes the four-letter text
     * "null" rather than throwing.
     */
    public FavActiveModel(JSONObject json) throws JSONException {
        id = json.getString("id");
        event_id = json.getString("event_id");
        supplier_id = json.getString("supplier_id");
        name = json.getString("name");
        img = json.getString("img");
        event_type = json.getString("event_type");
        discount = json.getString("discount");
        area_text = json.getString("area_text");
        cate_text = json.getString("cate_text");
        event_count = json.getString("event_count");
    }

    public String getId() {
        return id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getDiscount() {
        return discount;
    }

    public String getArea_text() {
        return area_text;
    }

    public String getCate_text() {
        return cate_text;
    }

    public String getEvent_count() {
        return event_count;
    }
}
