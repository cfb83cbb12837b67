/*
 * Reads an employee's name from one employeeList JSON item. If the "name" key is missing, the
 * constructor throws JSONException.
 */
package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop employee from employeeList.
 */
public class EmployeeModel {
    private String name;

    public EmployeeModel(JSONObject json) throws JSONException {
        name = json.getString("name");
    }

    public String getName() {
        return name;
    }
}
