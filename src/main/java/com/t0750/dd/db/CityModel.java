/*
 * Turns a city JSON object into an id and a name, giving null when "name" or "id" is absent, and
 * saves or restores them as "id|name" text through toStr and fromStr.
 */
package com.t0750.dd.db;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * City entry from cityList; saved in the "city" preferences through toStr.
 */
public class CityModel implements IDataModel {
    private int id;
    private String name;

    public static CityModel Build(JSONObject obj) {
        CityModel model = new CityModel();
        try {
            model.name = obj.getString("name");
            model.id = Integer.parseInt(obj.getString("id"));
        } catch (JSONException ex) {
            model = null;
        }
        return model;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toStr() {
        // e.g. id 1, name "Beijing" gives "1|Beijing".
        return id + "|" + name;
    }

    @Override
    public void fromStr(String str) {
        // The pipe is escaped because split takes a regex, and a bare "|" would split between
        // every character.
        String[] param = str.split("\\|");
        this.id = Integer.parseInt(param[0]);
        this.name = param[1];
    }
}
