/*
 * Builds WeChat text-share requests and sends them through the api object held by the
 * AppController singleton. A flag chooses the target: a chat session or the timeline.
 */
package com.t0750.dd.wxapi;

import android.graphics.Bitmap;

import com.t0750.dd.app.AppController;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

public class WXHelper {

    public static void SendTextToWX(String text, boolean bToWXFriend)
    {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = "我在测试新产品"; // 消息描述

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // true sends to a friend chat (WXSceneSession), false posts to the timeline
        // (WXSceneTimeline).
        if(bToWXFriend)
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // The transaction id is "type" followed by the current millisecond clock, so each request
        // gets its own id.
        req.transaction = buildTransaction("type");
        req.message = msg;

        // Needs AppController's api field set before this call.
        AppController.getInstance().api.sendReq(req);
    }
    public static void SendImageToWX(String title, Bitmap image, boolean bToWXFriend)
    {
    }
    private static String buildTransaction(final String type) {
        // A null type yields only the timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private static String appsec = "";

}
