/*
 * Checks that UserManager reports failure when an answer is not JSON, is an HTTP error or holds no
 * user. Each test calls UserManager.Ins.UserOperate or Login with callbacks that write the latest
 * result into the shared outcome slot, such as "fail 3" or "loginFail", then polls that slot with
 * waitUntil. login() must start WXEntryActivity from the intent Login fires, since that page
 * passes the sign-in answer back.
 */
package com.t0750.dd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.t0750.dd.interfaces.ILoginResult;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.wxapi.WXEntryActivity;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

public class UserManagerTest extends AppTestBase {
    private final String[] outcome = {null};

    @Test
    public void aNonJsonAnswerFailsTheOperationAndAnUnknownAccountIsNotSignedIn() {
        // An image URL answers with no JSON, so the operation fails with its type 3.
        UserManager.Ins.UserOperate(operation(), "http://media.example/face/1.png", 3);
        waitUntil(() -> "fail 3".equals(outcome[0]));

        String account = System.getProperty("wechat.account");
        PrintStream err = System.err;
        // Neither login callback need fire for an unknown account, so the wait ends instead on a
        // stderr line naming UserManager, captured here.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setProperty("wechat.account", "nobody");
        System.setErr(new PrintStream(log, true));
        try {
            login();
            waitUntil(() -> log.toString().contains("UserManager"));
        } finally {
            // Restored in finally so a timeout does not leave stderr or the account setting
            // changed for later tests.
            System.setErr(err);
            if (account == null) System.clearProperty("wechat.account");
            else System.setProperty("wechat.account", account);
        }
        assertFalse(UserManager.Ins.isLogin());
        assertNull(UserManager.Ins.getUser());
        // The slot may still read "fail 3" from the first half, so only a completed login is ruled
        // out.
        assertNotEquals("loginComplete", outcome[0]);
    }

    @Test
    public void operationAndLoginFailOnAnHttpError() {
        // These actions answer HTTP 503 until the next test's reset.
        failActions("user/followList", "user/login");
        UserManager.Ins.UserOperate(operation(), "http://api.example/api.php?c=user&a=followList", 5);
        waitUntil(() -> "fail 5".equals(outcome[0]));
        login();
        waitUntil(() -> "loginFail".equals(outcome[0]));
        assertFalse(UserManager.Ins.isLogin());
    }

    @Test
    public void aLoginAnswerWithoutAUserFailsTheLogin() {
        String account = System.getProperty("wechat.account");
        System.setProperty("wechat.account", "nobody");
        try {
            login();
            waitUntil(() -> "loginFail".equals(outcome[0]));
        } finally {
            if (account == null) System.clearProperty("wechat.account");
            else System.setProperty("wechat.account", account);
        }
    }

    private void login() {
        UserManager.Ins.Login(new ILoginResult() {
            @Override
            public void loginComplete(int code) {
                outcome[0] = "loginComplete";
            }

            @Override
            public void loginFail(int code) {
                outcome[0] = "loginFail";
            }
        });
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
    }

    private IUserOperate operation() {
        return new IUserOperate() {
            @Override
            public void OnOperateResult(JSONObject json, int type) {
                outcome[0] = "result " + type;
            }

            @Override
            public void OnOperateFail(int type) {
                outcome[0] = "fail " + type;
            }

            @Override
            public void OnOperateResult(File file) {
            }
        };
    }
}
