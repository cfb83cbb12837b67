/*
 * Tests the payment chooser. The helper payOrder builds Choose with an order id and an amount,
 * checks the amount shown and taps the Alipay button. ShadowPayTask replaces PayTask.pay only in
 * tests that install it with @Config, and returns the static answer each of those tests sets
 * first. The test without the shadow expects the SDK's own answer and shows its memo as a toast. A
 * paid answer finishes the page and opens the result page with the order id. An unreadable status
 * shows the retry error, and paying order 1 shows the server's refusal.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.t0750.dd.activities.payPage.Choose;
import com.t0750.dd.activities.payPage.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class PayChooseTest extends AppTestBase {

    /** Alipay answering as the SDK does; the answer is set by each test. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test cannot reach
         * it. Each shadowed test assigns it before paying.
         */
        static String answer;

        @Implementation
        protected String pay(String orderInfo) {
            return answer;
        }
    }

    /** Start's intent for seed order 2 (accepted by the shop, 185.00 to pay), after the tap on Alipay. */
    private static Choose payOrder(String id) {
        Intent i = new Intent(app(), Choose.class).putExtra("orderId", id).putExtra("money", "185.00");
        Choose c = Robolectric.buildActivity(Choose.class, i).setup().get();
        // The amount shown comes from the intent's money extra.
        assertEquals("185.00", ((TextView) c.findViewById(R.id.finalMoney)).getText().toString());
        click(c.findViewById(R.id.alipayButton));
        return c;
    }

    @Test
    public void anUnpaidAnswerShowsItsMemo() {
        signIn();
        Choose c = payOrder("2");
        waitUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid answer only shows a toast and starts no other page.
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void aPaidAnswerOpensTheResult() {
        // The test expects this answer to count as paid.
        ShadowPayTask.answer = "resultStatus={9000};memo={};result={partner=\"x\"}";
        signIn();
        Choose c = payOrder("2");
        // Choose finishes itself once payment succeeds, so waiting on isFinishing marks the point
        // where the result page has been started.
        waitUntil(c::isFinishing);
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(Result.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("orderId"));
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void anUnreadableAnswerOrARefusedOrderShowsAnError() {
        ShadowPayTask.answer = "resultStatus={4000}";
        signIn();
        Activity c = payOrder("2");
        waitUntil(() -> c.getString(R.string.error_retry).equals(ShadowToast.getTextOfLatestToast()));
        // Order 1 reaches the server, which refuses it with the already-paid message, and nothing
        // else is started.
        Activity paid = payOrder("1");
        waitUntil(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(paid).getNextStartedActivity());
    }
}
