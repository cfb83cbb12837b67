/*
 * Fetches the user's event list one page at a time. getMore sends a paged link through UserManager
 * with this object as the callback, and OnOperateResult hands the JSON to onResponse, which builds
 * ActiveModel items, updates hasMore and reports each page to the inherited target.
 */
package com.t0750.dd.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.model.ActiveModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivePageManager extends PageManager implements Response.Listener<JSONObject>, Response.ErrorListener, IUserOperate {

    public ActivePageManager(IDataComplete target) {
        super(target);
    }

    @Override
    protected void getMore(int index, String key) {
        // The key follows the page number directly, so a non-empty key must begin with & to form a
        // separate parameter.
        String link = domain+"&c=user&a=eventList&p="+index + key;
        UserManager.Ins.UserOperate(this, link, 0);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            List<Object> tmp = new ArrayList<Object>(10);
            if(jsonObject.getJSONObject("data").getInt("total_page") == 0)
            {
                hasMore = false;
                target.OnSuccess(tmp,false);
            }
            else {
                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    tmp.add(new ActiveModel(array.getJSONObject(i)));
                }
                // Page 2 of 3 leaves hasMore true and page 3 of 3 makes it false; a total_page of
                // 0 takes the branch above instead, and index > 1 is true for every page after the
                // first.
                hasMore = index < jsonObject.getJSONObject("data").getInt("total_page");
                target.OnSuccess(tmp, index > 1);
            }
        } catch (JSONException e) {
            target.OnError();
        }
    }

    @Override
    public void OnOperateResult(JSONObject result, int mode) {
        onResponse(result);
    }

    @Override
    public void OnOperateFail(int mode) {
        onErrorResponse(new VolleyError(""));
    }

    @Override
    public void OnOperateResult(File result) {

    }
}
