/*
 * Loads the supplier list one page at a time for an IDataComplete target. PageManager.getMore
 * increments the page counter and refreshes domain with the current city, then calls getMore here.
 * That sends a Volley GET with this object as both the success and the error listener. onResponse
 * turns each entry of data.list into an IndexModel and reports the page, while a network error
 * reaches the inherited onErrorResponse, which steps the counter back.
 */
package com.t0750.dd.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.t0750.dd.app.AppController;
import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.model.IndexModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexPageManager extends PageManager implements Response.Listener<JSONObject>, Response.ErrorListener {

    public IndexPageManager(IDataComplete target) {
        super(target);
    }

    @Override
    protected void getMore(int index, String filter) {
        // The filter is appended directly after the page number, so it has to start with its own &
        // to form a separate query parameter.
        String url = domain + "&c=user&a=supplierList&p=" + index + filter;
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url, this, this);
        AppController.getInstance().addToRequestQueue(objRequest);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            List<Object> list = new ArrayList<Object>(10);
            int totalPage = jsonObject.getJSONObject("data").getInt("total_page");
            // A total_page of 0 means there are no results, so an empty list is reported and
            // paging stops.
            if (totalPage == 0) {
                hasMore = false;
                target.OnSuccess(list, false);
            } else {
                JSONArray data = jsonObject.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < data.length(); i++) {
                    list.add(new IndexModel(data.getJSONObject(i)));
                }
                // For example, with a total_page of 3, page 2 leaves hasMore true and page 3 sets
                // it false.
                hasMore = index < jsonObject.getJSONObject("data").getInt("total_page");
                target.OnSuccess(list, index > 1);
            }
        } catch (JSONException e) {
            target.OnError();
        }
    }
}
