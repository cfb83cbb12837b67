package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, built from the whole login answer; the fields are read from its "data".
 */
public class UserModel {
    private String nick;
    /**
     * 头像地址
     */
    private String faceUrl;
    /**
     * "1" = male, as WeChat reports it
     */
    private String sex;

    public UserModel(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        nick = data.getString("nick");
        faceUrl = data.getString("face_url");
        sex = data.getString("sex");
    }

    public String getNick() {
        return nick;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getSex() {
        return sex;
    }
}
