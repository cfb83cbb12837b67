/*
 * Drives the coupon detail page for coupon 10 against the backend. One test signs in through the
 * flow that taking the coupon starts, then checks that take, favourite and follow each leave a row
 * for user 1 in the backend's tables. The other test makes the detail request fail and checks that
 * no button on the page starts an activity.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CouponDetailTest extends AppTestBase {
    @Test
    public void takeCouponAfterSignInThenFavouriteAndFollow() throws Exception {
        CouponDetail page = Robolectric.buildActivity(CouponDetail.class,
                new Intent(app(), CouponDetail.class).putExtra("id", "10")).setup().get();
        // Runs main-looper tasks posted with a delay, so the page's first load can start. The name
        // stays empty until the detail answer is bound, so the next lines poll its length instead
        // of asserting at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView name = page.findViewById(R.id.couponName);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("20元欢唱券", name.getText().toString());
        assertEquals(page.getString(R.string.canno_mix_use), ((TextView) page.findViewById(R.id.mixUse)).getText().toString());

        // The user is signed out here, so this tap starts the sign-in activity instead of taking
        // the coupon right away.
        click(page.findViewById(R.id.takeCoupon));
        // Building the sign-in activity from that intent completes sign-in; the test then expects
        // the take's success toast, so the take goes on after sign-in.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        waitUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(holds("coupons", "event_id", "10"));

        click(page.findViewById(R.id.addFavour));
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(holds("favs", "event_id", "10"));

        click(page.findViewById(R.id.addFans));
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // A follow is stored per supplier, not per event, so the row is matched on supplier_id 3,
        // the supplier this test expects for coupon 10.
        assertTrue(holds("follows", "supplier_id", "3"));
    }

    @Test
    public void withoutTheCouponsDetailsItsButtonsDoNothing() {
        // Set before the page is built, so its very first detail request already gets HTTP 503.
        failActions("user/eventDetail");
        CouponDetail page = Robolectric.buildActivity(CouponDetail.class,
                new Intent(app(), CouponDetail.class).putExtra("id", "10")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Lets the failed load's dialog close before the taps, so a tap cannot land on a page that
        // is still loading.
        waitLoaded();
        for (int id : new int[] {R.id.addFavour, R.id.takeCoupon, R.id.goShop, R.id.addFans, R.id.phoneCall, R.id.postButton})
            click(page.findViewById(id));
        // A null here means none of the six taps started anything, including takeCoupon, which
        // starts sign-in when the details did load.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
