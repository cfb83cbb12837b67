package com.t0750.dd.model;

import com.t0750.dd.db.IDataModel;

/**
 * Sort or activity-type choice built by CacheManager.init; key is the value sent to the server.
 * id is never set and reads 0.
 */
public class SortModel implements IDataModel {
    private int id;
    private String name;
    private String key;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toStr() {
        return id + "|" + name + "|" + key;
    }

    @Override
    public void fromStr(String str) {
        // split drops a trailing empty key, so it is read back as "".
        String[] param = str.split("\\|");
        this.id = Integer.parseInt(param[0]);
        this.name = param[1];
        this.key = param.length > 2 ? param[2] : "";
    }
}
