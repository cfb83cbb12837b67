/*
 * Builds one message record from a JSONObject by reading seven required string keys in order. A
 * JSONException is swallowed, so a missing key leaves that field and every later field null. Read
 * state and newness are kept as the raw strings the server sent.
 */
package com.t0750.dd.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel {

    /**
     * 消息id
     */
    private String id;

    private String title;

    /**
     * 是否已读状态
     */
    private String is_readed;

    /**
     * 创建时间
     */
    private String create_time;

    /**
     * 消息链接id
     */
    private String msg_rec_id;

    /**
     * 消息链接模块
     */
    private String msg_rec_module;

    /**
     * 是否为最新
     */
    private String is_new;


    /**
     * Example: if "msg_rec_id" is missing, id, title, is_readed and create_time are set, while
     * msg_rec_id, msg_rec_module and is_new stay null.
     */
    public MessageModel(JSONObject json) {
        try {
            setId(json.getString("id"));
            setTitle(json.getString("title"));
            // Stored as a string rather than a boolean, so callers compare against the server's
            // text.
            setIs_readed(json.getString("is_readed"));
            setCreate_time(json.getString("create_time"));
            setMsg_rec_id(json.getString("msg_rec_id"));
            setMsg_rec_module(json.getString("msg_rec_module"));
            setIs_new(json.getString("is_new"));
        } catch (JSONException e) {

        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIs_readed() {
        return is_readed;
    }

    public void setIs_readed(String is_readed) {
        this.is_readed = is_readed;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMsg_rec_id() {
        return msg_rec_id;
    }

    public void setMsg_rec_id(String msg_rec_id) {
        this.msg_rec_id = msg_rec_id;
    }

    public String getMsg_rec_module() {
        return msg_rec_module;
    }

    public void setMsg_rec_module(String msg_rec_module) {
        this.msg_rec_module = msg_rec_module;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }
}
