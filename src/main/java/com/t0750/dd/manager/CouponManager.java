/*
 * Fetches the user's coupon list one page at a time. getMore sends a paged link through
 * UserManager with this object as the callback, and OnOperateResult hands the JSON to onResponse,
 * which builds CouponModel items from data.list and reports each page to the inherited target.
 */
package com.t0750.dd.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.model.CouponModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponManager  extends PageManager implements Response.Listener<JSONObject>, Response.ErrorListener, IUserOperate {

    public CouponManager(IDataComplete target) {
        super(target);
    }

    @Override
    protected void getMore(int index, String key) {
        String link = domain+"&c=user&a=couponList&p="+index;
        UserManager.Ins.UserOperate(this, link, 0);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            List<Object> tmp = new ArrayList<Object>(10);
            // Zero pages sends an empty list with false and clears hasMore, leaving data.list
            // unread.
            if(jsonObject.getJSONObject("data").getInt("total_page") == 0)
            {
                hasMore = false;
                target.OnSuccess(tmp,false);
            }
            else {
                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    tmp.add(new CouponModel(array.getJSONObject(i)));
                }
                // With 4 pages, index 3 keeps hasMore true and index 4 clears it; index > 1 is
                // true after the first page.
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
