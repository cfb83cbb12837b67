/*
 * Loads supplier notices page by page through UserManager.UserOperate, so the request carries the
 * shared session cookies. OnOperateResult hands the parsed JSON to onResponse, which turns
 * data.list into NoticeModel entries and works out hasMore. OnOperateFail goes to the inherited
 * onErrorResponse, which steps the page counter back before reporting OnError.
 */
package com.t0750.dd.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.model.NoticeModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManager extends PageManager implements Response.Listener<JSONObject>, Response.ErrorListener, IUserOperate {

    public NoticeManager(IDataComplete target) {
        super(target);
    }

    @Override
    protected void getMore(int index, String filter) {
        // The filter is appended right after the page number, so it must bring its own leading &
        // to become a separate parameter.
        String url = domain + "&c=user&a=supplierNoticeList&p=" + index + filter;
        UserManager.Ins.UserOperate(this, url, 0);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            List<Object> list = new ArrayList<Object>(10);
            int totalPage = jsonObject.getJSONObject("data").getInt("total_page");
            // Zero pages in total means no notices: an empty, non-appending list is reported and
            // hasMore turns false.
            if (totalPage == 0) {
                hasMore = false;
                target.OnSuccess(list, false);
            } else {
                JSONArray data = jsonObject.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < data.length(); i++) {
                    list.add(new NoticeModel(data.getJSONObject(i)));
                }
                // For example, with a total_page of 2, page 1 keeps hasMore true and page 2 ends
                // it.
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
        // A failure reaches the target as OnError, and the page counter is stepped back.
        onErrorResponse(new VolleyError(""));
    }

    @Override
    public void OnOperateResult(File file) {

    }
}
