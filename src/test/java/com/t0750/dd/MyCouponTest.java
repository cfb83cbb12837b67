/*
 * Signs in, opens the coupon list from the "me" tab and checks its two rows. Tapping the used
 * coupon only shows a toast, while the usable one starts payment with the coupon and supplier ids.
 * The bottom button closes the page, and the home screen then shows three offers, all of event
 * type 4.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.memberPage.MyCoupon;
import com.t0750.dd.activities.payPage.Start;
import com.t0750.dd.model.ActiveModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MyCouponTest extends AppTestBase {
    @Test
    public void listsCouponsPaysWithAUsableOneAndGetsMore() {
        Template t = startTemplate();
        signIn();
        click(t.findViewById(R.id.goMe));
        click(t.findViewById(R.id.myCoupon));
        MyCoupon page = startNext(t, MyCoupon.class);
        ListView list = page.findViewById(R.id.couponList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Counts the rows the list has laid out, which is two once the coupon answer is bound.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("老街茶餐厅", ((TextView) list.getChildAt(0).findViewById(R.id.shopName)).getText().toString());
        assertEquals(page.getString(R.string.coupon_use_tip), ((TextView) list.getChildAt(1).findViewById(R.id.useTip)).getText().toString());

        // Row 1 is the used coupon: tapping it must show the used-coupon toast instead of starting
        // payment.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(page.getString(R.string.coupon_used_tip), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The payment page gets the usable coupon's id 2 and its supplier's id 1 as string extras.
        Intent pay = startNext(page, Start.class).getIntent();
        assertEquals("2", pay.getStringExtra("couponId"));
        assertEquals("1", pay.getStringExtra("supplierId"));

        click(page.findViewById(R.id.postButton));
        assertTrue(page.isFinishing());
        ListView offers = t.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.shopList);
        // After the page finishes, the home container's list must fill with exactly three offers,
        // each checked to be of event type 4.
        waitUntil(() -> offers.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++)
            assertEquals("4", ((ActiveModel) offers.getAdapter().getItem(i)).getEventType());
    }
}
