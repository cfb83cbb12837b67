package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop notice from supplierNoticeList.
 */
public class NoticeModel {
    private String supplier_id;
    private String supplier_name;
    private String content;
    private String img;
    /**
     * Metres; null when absent or JSON null (the list was not asked by position).
     */
    private String distance;

    public NoticeModel(JSONObject json) throws JSONException {
        supplier_id = json.getString("supplier_id");
        supplier_name = json.getString("supplier_name");
        content = json.getString("content");
        img = json.getString("img");
        // isNull is also true for a missing key.
        if (!json.isNull("distance")) {
            distance = json.getString("distance");
        }
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getDistance() {
        return distance;
    }
}
