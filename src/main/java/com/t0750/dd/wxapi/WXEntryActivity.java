package com.t0750.dd.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.t0750.dd.app.AppController;
import com.t0750.dd.manager.UserManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat calls back here; a sign-in answer is passed to UserManager and the page closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a granted sign-in carries a code; a cancel, a denial or any other answer fails it.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            UserManager.Ins.OnLoginComplete(((SendAuth.Resp) resp).code);
        } else {
            UserManager.Ins.OnLoginError();
        }
        finish();
    }
}
