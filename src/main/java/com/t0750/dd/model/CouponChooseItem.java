package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coupon offered on the pay page (cartCouponList); keys as in CouponModel.
 */
public class CouponChooseItem {
    /**
     * 优惠券id, sent back as coupon_id
     */
    private String id;
    private String event_name;

    public CouponChooseItem(JSONObject json) throws JSONException {
        id = json.getString("id");
        event_name = json.getString("event_name");
    }

    public String getId() {
        return id;
    }

    public String getEvent_name() {
        return event_name;
    }
}
