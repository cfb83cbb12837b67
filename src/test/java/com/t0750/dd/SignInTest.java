/*
 * Signs in through the shared helper, then checks that UserManager reports a logged-in user with
 * the nick the backend serves.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.t0750.dd.manager.UserManager;

import org.junit.Test;

public class SignInTest extends AppTestBase {
    @Test
    public void signInThroughWeChatBringsTheServersUser() {
        signIn();
        assertTrue(UserManager.Ins.isLogin());
        assertEquals("阿明", UserManager.Ins.getUser().getNick());
    }
}
