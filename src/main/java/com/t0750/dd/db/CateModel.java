/*
 * Holds one category record (id, name, key) built from JSON or restored from a pipe-separated
 * string. Build returns null if "name" or "id" is missing, and it never sets key, which stays 0
 * until setKey or fromStr.
 */
package com.t0750.dd.db;

import org.json.JSONException;
import org.json.JSONObject;

public class CateModel implements IDataModel {
    private int id;
    private String name;
    private int key;

    public static CateModel Build(JSONObject obj) {
        CateModel model = new CateModel();
        try {
            model.setName(obj.getString("name"));
            model.setId(Integer.parseInt(obj.getString("id")));
        } catch (JSONException ex) {
            model = null;
        }
        return model;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public String toStr() {
        // Writes the fields in the same order fromStr reads them back. For example, id 12, name
        // "Food" and key 3 give "12|Food|3".
        return id + "|" + name + "|" + key;
    }

    @Override
    public void fromStr(String str) {
        // split takes a regex, so the pipe must be escaped.
        String[] param = str.split("\\|");
        try {
            // If the id field is not numeric, the exception is swallowed and id keeps its previous
            // value. The key field below works the same way.
            this.id = Integer.parseInt(param[0]);
        } catch (Exception ex) { }
        this.name = param[1];
        try {
            this.key = Integer.parseInt(param[2]);
        } catch (Exception ex) { }
    }
}
