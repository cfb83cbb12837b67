package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop employee from employeeList.
 */
public class EmployeeModel {
    private String id;
    private String name;

    public EmployeeModel(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
