/*
 * Fetches the supplier's employee list as one page. getMore sends the link through UserManager
 * with this object as the callback, and onResponse reads a top-level list array, not one under
 * data, into EmployeeModel items for the inherited target.
 */
package com.t0750.dd.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.model.EmployeeModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeManager  extends PageManager implements Response.Listener<JSONObject>, Response.ErrorListener, IUserOperate {

    public EmployeeManager(IDataComplete target) {
        super(target);
    }

    @Override
    protected void getMore(int index, String key) {
        String link = domain+"&c=supplier&a=employeeList&p="+index;
        UserManager.Ins.UserOperate(this, link, 0);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            List<Object> tmp = new ArrayList<Object>(10);

            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                tmp.add(new EmployeeModel(array.getJSONObject(i)));
            }
            // hasMore is cleared on every parsed response, and no total_page is read.
            hasMore = false;
            target.OnSuccess(tmp, index > 1);
        } catch (JSONException e) {
            // A missing list array or a malformed entry reports OnError and leaves hasMore
            // unchanged.
            target.OnError();
        }
    }

    @Override
    public void OnOperateResult(JSONObject result, int mode) {
        onResponse(result);
    }

    @Override
    public void OnOperateFail(int mode) {
        // Request failures go to onErrorResponse with an empty VolleyError.
        onErrorResponse(new VolleyError(""));
    }

    @Override
    public void OnOperateResult(File result) {

    }
}
