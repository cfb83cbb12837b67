/*
 * Opens the payment result screen for two orders from the backend data and checks its text fields
 * once the order number has loaded: the figures, whether the coupon panel shows, and an order's
 * status in the backend state.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.t0750.dd.activities.payPage.Result;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

public class PayResultTest extends AppTestBase {

    /**
     * Builds the result activity with the order id in the "orderId" extra, then blocks until the
     * order number field is non-empty, so callers read fields only after the order has arrived.
     */
    private static Result open(String orderId) {
        Intent i = new Intent(app(), Result.class).putExtra("orderId", orderId);
        Result r = Robolectric.buildActivity(Result.class, i).setup().get();
        waitUntil(() -> text(r, R.id.orderID).length() > 0);
        return r;
    }

    private static String text(Result r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrdersFiguresAndTheCouponLineOnlyWhenOneWasUsed() throws Exception {
        signIn();
        Result r = open("1");
        assertEquals("20250615123000001", text(r, R.id.orderID));
        assertEquals("30元代金券", text(r, R.id.orderName));
        assertEquals("100.00元", text(r, R.id.orderTotalMoney));
        assertEquals("30.00元", text(r, R.id.orderSale));
        assertEquals("70.00元", text(r, R.id.orderFinalMoney));
        assertEquals(View.VISIBLE, r.findViewById(R.id.couponPanel).getVisibility());
        // The coupon line is the amount followed by a string resource suffix, so it is compared
        // against getString rather than a literal.
        assertEquals("30.00" + r.getString(R.string.coupon_money_use), text(r, R.id.couponSale));

        // Order 2 has no coupon, so its panel is INVISIBLE rather than GONE and still keeps its
        // space in the layout.
        Result plain = open("2");
        assertEquals("185.00元", text(plain, R.id.orderFinalMoney));
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.couponPanel).getVisibility());
        // Reads the second entry of the backend's orders array, which the test expects to hold
        // status "1" once its result has been shown.
        assertEquals("1", Backend.state().getJSONArray("orders").getJSONObject(1).getString("status"));
    }
}
