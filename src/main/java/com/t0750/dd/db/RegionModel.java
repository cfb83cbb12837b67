/*
 * Turns one region JSON object and its optional "sub" array into a flat list: the parent comes
 * first with pid 0, then each child with pid set to the parent's id. Any JSONException makes the
 * whole result null rather than a partial list. Build never sets key. toStr and fromStr exchange
 * four pipe-separated fields.
 */
package com.t0750.dd.db;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionModel implements IDataModel {
    private int id;
    private String name;
    private int pid;
    private int key;

    public static List<RegionModel> Build(JSONObject obj) {
        List<RegionModel> models = new ArrayList<>();
        try {
            RegionModel model = new RegionModel();
            model.setId(Integer.parseInt(obj.getString("id")));
            model.setName(obj.getString("name"));
            model.setPid(0);
            models.add(model);
            if (obj.has("sub")) {
                JSONArray sub = obj.getJSONArray("sub");
                for (int i = 0; i < sub.length(); i++) {
                    JSONObject objSub = sub.getJSONObject(i);
                    RegionModel subModel = new RegionModel();
                    subModel.setId(Integer.parseInt(objSub.getString("id")));
                    subModel.setName(objSub.getString("name"));
                    // Links each child to its parent. For example, parent 5 with subs 51 and 52
                    // yields [5 (pid 0), 51 (pid 5), 52 (pid 5)].
                    subModel.setPid(model.getId());
                    models.add(subModel);
                }
            }
        } catch (JSONException ex) {
            models = null;
        }
        return models;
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

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public String toStr() {
        // Key comes third and pid fourth, which is the order fromStr parses. Region 7 named
        // "North" with key 0 and pid 0 gives "7|North|0|0".
        return id + "|" + name + "|" + key + "|" + pid;
    }

    @Override
    public void fromStr(String str) {
        // Unlike CateModel, no parse errors are caught here. A non-numeric id, key or pid throws
        // NumberFormatException out of fromStr.
        String[] param = str.split("\\|");
        this.id = Integer.parseInt(param[0]);
        this.name = param[1];
        this.key = Integer.parseInt(param[2]);
        this.pid = Integer.parseInt(param[3]);
    }
}
