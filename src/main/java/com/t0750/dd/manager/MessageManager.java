/*
 * Loads the user's messages page by page. getMore sends its request through
 * UserManager.UserOperate, so the cookie store that login fills goes with it. The answer comes
 * back through the IUserOperate callbacks: OnOperateResult passes the JSON to onResponse, which
 * builds the MessageModel entries and sets hasMore, and OnOperateFail goes to the inherited
 * onErrorResponse.
 */
package com.t0750.dd.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.model.MessageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager extends PageManager implements Response.Listener<JSONObject>, Response.ErrorListener, IUserOperate {

    public MessageManager(IDataComplete target) {
        super(target);
    }

    @Override
    protected void getMore(int index, String filter) {
        // Only the page number goes into the URL, and the filter argument is left out. The code 0
        // comes back unchanged in the callbacks.
        String url = domain + "&c=user&a=myMessage&p=" + index;
        UserManager.Ins.UserOperate(this, url, 0);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            List<Object> list = new ArrayList<Object>(10);
            int totalPage = jsonObject.getJSONObject("data").getInt("total_page");
            // When total_page is 0, an empty list is reported with the append flag false and
            // paging stops.
            if (totalPage == 0) {
                hasMore = false;
                target.OnSuccess(list, false);
            } else {
                JSONArray data = jsonObject.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < data.length(); i++) {
                    list.add(new MessageModel(data.getJSONObject(i)));
                }
                // The page just fetched is compared with total_page, so page 1 of 1 ends paging
                // and page 1 of 2 allows one more call.
                hasMore = index < jsonObject.getJSONObject("data").getInt("total_page");
                // The second argument is true only for pages after the first.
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
        // Transport failures and bodies that fail to parse both end here as OnError. The page
        // counter is stepped back as well.
        onErrorResponse(new VolleyError(""));
    }

    @Override
    public void OnOperateResult(File file) {

    }
}
