/*
 * Loads the user's orders one page at a time. getMore calls UserManager.UserOperate, which sends
 * the session cookies. The JSON result comes back into onResponse through OnOperateResult, and
 * each data.list entry becomes an OrderModel. A failed request or an unreadable body arrives at
 * OnOperateFail and becomes an inherited onErrorResponse, which steps the page back.
 */
package com.t0750.dd.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.model.OrderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager extends PageManager implements Response.Listener<JSONObject>, Response.ErrorListener, IUserOperate {


    public OrderManager(IDataComplete target) {
        super(target);
    }

    @Override
    protected void getMore(int index, String filter) {
        // Only the page number is sent, and the filter argument goes unused.
        String url = domain + "&c=user&a=orderList&p=" + index;
        UserManager.Ins.UserOperate(this, url, 0);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            List<Object> list = new ArrayList<Object>(10);
            int totalPage = jsonObject.getJSONObject("data").getInt("total_page");
            // A total_page of 0 reports an empty list with the append flag false and stops further
            // paging.
            if (totalPage == 0) {
                hasMore = false;
                target.OnSuccess(list, false);
            } else {
                JSONArray data = jsonObject.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < data.length(); i++) {
                    list.add(new OrderModel(data.getJSONObject(i)));
                }
                // hasMore stays true while the fetched page is below total_page, so page 2 of 3
                // allows another call.
                hasMore = index < jsonObject.getJSONObject("data").getInt("total_page");
                target.OnSuccess(list, index > 1);
            }
        } catch (JSONException e) {
            target.OnError();
        }

    }

    @Override
    public void OnOperateResult(JSONObject obj, int code) {
        onResponse(obj);
    }

    @Override
    public void OnOperateFail(int code) {
        // Going through onErrorResponse steps the page counter back, so the next getMore asks for
        // the same page again.
        onErrorResponse(new VolleyError(""));
    }

    @Override
    public void OnOperateResult(File file) {

    }
}
