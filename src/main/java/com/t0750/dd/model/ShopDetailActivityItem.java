package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of a shop's event_list, the same JSON ActiveModel reads: name, id and img are
 * required, the rest stays null when absent.
 */
public class ShopDetailActivityItem {
    private String id;
    private String picUrl;
    private String title;
    private String endDate;
    private String eventType;
    /**
     * discount: 折数 for type 1, an amount for types 4 and 5
     */
    private String sale;

    public ShopDetailActivityItem(JSONObject json) throws JSONException {
        title = json.getString("name");
        id = json.getString("id");
        picUrl = json.getString("img");
        if (json.has("end_date")) {
            endDate = json.getString("end_date");
        }
        if (json.has("event_type")) {
            eventType = json.getString("event_type");
        }
        if (json.has("discount")) {
            sale = json.getString("discount");
        }
    }

    public String getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEventType() {
        return eventType;
    }

    public String getSale() {
        return sale;
    }
}
