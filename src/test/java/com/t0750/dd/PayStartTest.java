/*
 * Drives the payment start screen through Robolectric. The screen is launched either with only
 * shop extras or with the full set an offer sends. Amounts are typed into its fields, coupons are
 * picked and the submit button is pressed. Each test then checks the shown totals, the next
 * started activity and the matching order in the backend state. A helper types into a field and
 * then moves focus away with a touch elsewhere, so recalculation runs as it would on a device. One
 * test makes backend actions fail and checks that after finish no further toasts appear.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.payPage.Choose;
import com.t0750.dd.activities.payPage.Result;
import com.t0750.dd.activities.payPage.Start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import backend.Backend;

public class PayStartTest extends AppTestBase {

    /** The extras ActiveDetailActivity's pay button sends for an offer. */
    private static Start startForEvent(String id, String shop, String partDiscount, String type, String discount) {
        // Every extra is passed as a string, including the flags and amounts; minPrice is left
        // empty.
        Intent i = new Intent(app(), Start.class)
                .putExtra("event_id", id).putExtra("is_part_discount", partDiscount)
                .putExtra("supplierId", shop).putExtra("supplierName", "店")
                .putExtra("activeName", "活动").putExtra("activeType", type)
                .putExtra("activeDiscount", discount).putExtra("activeNotice", "说明").putExtra("minPrice", "");
        return Robolectric.buildActivity(Start.class, i).setup().get();
    }

    private static TextView text(Start a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** Types into a field, then touches elsewhere: the field loses focus, as after typing on a phone (Robolectric's activity keeps the focus it is told). */
    private static void type(Start a, int field, String value) {
        EditText e = (EditText) a.findViewById(field);
        e.requestFocus();
        // Typing waits until the most recent dialog has closed, so this helper is only called
        // after the screen has shown one; getLatestDialog is dereferenced directly.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        e.setText(value);
        // Robolectric does not move focus by itself, so the field is marked as the current focus
        // before the touch that should take focus away.
        shadowOf(a).setCurrentFocus(e);
        // A down event at (5000, 5000) lands far outside the field; idling the main looper
        // afterwards runs whatever the activity posted in response.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search of the backend's orders by string id; returns null when none matches, so a
     * caller's getString would then throw.
     */
    private static JSONObject order(String id) throws Exception {
        JSONArray all = Backend.state().getJSONArray("orders");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        return null;
    }

    @Test
    public void totalsFollowTheAmountAndCouponThenSubmitWaitsForTheShop() throws Exception {
        signIn();
        // Only shop extras are given, with no offer, so the total starts at 0.00 before any amount
        // is typed.
        Intent i = new Intent(app(), Start.class).putExtra("supplierId", "1")
                .putExtra("supplierName", "老街茶餐厅").putExtra("is_part_discount", "0");
        Start a = Robolectric.buildActivity(Start.class, i).setup().get();
        TextView total = text(a, R.id.payTotalMoney);
        waitUntil(() -> "0.00".equals(total.getText().toString()));

        type(a, R.id.payMoneyShouldPay, "100");
        waitUntil(() -> "100.00".equals(total.getText().toString()));

        // Opening the coupon chooser loads the user's coupons; exactly one is expected and the
        // selection layout must be visible.
        click(a.findViewById(R.id.useCoupon));
        ListView coupons = (ListView) a.findViewById(R.id.couponList);
        waitUntil(() -> coupons.getCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectCouponLayout).getVisibility());
        // Selecting the single coupon: 100 typed minus the coupon's 10 gives a total of 90.00 and
        // a sale of 10.00.
        coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
        assertEquals("10元代金券", text(a, R.id.couponName).getText().toString());
        waitUntil(() -> "90.00".equals(total.getText().toString()));
        assertEquals("10.00", text(a, R.id.paySaleMoney).getText().toString());

        // The arrow removes the chosen coupon, restoring the placeholder label and the 100.00
        // total.
        click(a.findViewById(R.id.arrowRight));
        assertEquals(a.getString(R.string.payUseCoupon), text(a, R.id.couponName).getText().toString());
        waitUntil(() -> "100.00".equals(total.getText().toString()));

        // Submitting starts the Choose screen with money 100.00 and an order id. That order has
        // supplier_status "1", status "0" and an empty coupon_id because the coupon was removed.
        click(a.findViewById(R.id.postMoney));
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Choose.class.getName(), next.getComponent().getClassName());
        assertEquals("100.00", next.getStringExtra("money"));
        JSONObject o = order(next.getStringExtra("orderId"));
        assertEquals("1", o.getString("supplier_status"));
        assertEquals("0", o.getString("status"));
        assertEquals("", o.getString("coupon_id"));
    }

    @Test
    public void aFreeOfferIsPaidAtOnceAndOpensTheResult() throws Exception {
        signIn();
        // Event 4 at shop 3 with type "3" and discount "0" gives a 0.00 total, and the test
        // expects it to be paid at once without the Choose step.
        Start a = startForEvent("4", "3", "0", "3", "0");
        waitUntil(() -> "0.00".equals(text(a, R.id.payTotalMoney).getText().toString()));
        click(a.findViewById(R.id.postMoney));
        // The button is disabled immediately after the click, before the order completes, so it
        // cannot be sent twice while waiting.
        assertFalse(a.findViewById(R.id.postMoney).isEnabled());
        waitUntil(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Result.class.getName(), next.getComponent().getClassName());
        JSONObject o = order(next.getStringExtra("orderId"));
        assertEquals("4", o.getString("event_id"));
        assertEquals("1", o.getString("status"));
    }

    @Test
    public void aFreeOrderThatFailsCanBeSentAgainAndLeavingStopsThePolls() throws Exception {
        signIn();
        // Both the completion action and the shop-status poll are made to fail, so the first
        // submit cannot finish.
        failActions("user/cartDone", "user/orderSupplierStatus");
        Start a = startForEvent("4", "3", "0", "3", "0");
        waitUntil(() -> "0.00".equals(text(a, R.id.payTotalMoney).getText().toString()));
        TextView post = text(a, R.id.postMoney);
        click(post);
        // Once the loading dialog closes, the button is enabled again and shows the submit label,
        // letting the user resend.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(post.isEnabled());
        assertEquals(a.getString(R.string.payPost), post.getText().toString());

        // Backend.reset followed by failActions leaves only the status poll failing; each failure
        // is expected to show a toast.
        Backend.reset();
        failActions("user/orderSupplierStatus");
        int before = ShadowToast.shownToastCount();
        click(post);
        waitUntil(() -> ShadowToast.shownToastCount() > before);
        // After finish, the looper is advanced in 100 ms steps for about three seconds of wall
        // time, and the toast count must not grow, meaning the polls stopped.
        a.finish();
        int shown = ShadowToast.shownToastCount();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void anExcludedAmountAboveTheTotalIsRefused() throws Exception {
        signIn();
        // Event 3 at shop 2 with flag "1", type "1" and discount "9": 50 becomes 45.00 (nine
        // tenths), and the excluded-amount panel is visible.
        Start a = startForEvent("3", "2", "1", "1", "9");
        TextView total = text(a, R.id.payTotalMoney);
        waitUntil(() -> "0.00".equals(total.getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unavailPanel).getVisibility());

        type(a, R.id.payMoneyShouldPay, "50");
        waitUntil(() -> "45.00".equals(total.getText().toString()));
        // An excluded 80 against a 50 amount is refused with a toast, and no loading dialog stays
        // open.
        type(a, R.id.payNotInclude, "80");
        assertEquals(a.getString(R.string.pay_money_must_more), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With 80 still excluded, 200 works out as 120 discounted to 108 plus 80, giving 188.00
        // with a sale of 12.00.
        type(a, R.id.payMoneyShouldPay, "200");
        waitUntil(() -> "188.00".equals(total.getText().toString()));
        assertEquals("12.00", text(a, R.id.paySaleMoney).getText().toString());
    }
}
