/*
 * Tests the offer detail page. The helper open builds ActiveDetailActivity with an offer id and
 * waits until the title is filled, because the details load asynchronously. The helper next clicks
 * a view, takes the next started intent and checks its target, comparing the action when the
 * intent has no component, as with the share chooser. The tests cover showing the offer and
 * running its buttons, sale labels and the minimum price passed to payment, buttons doing nothing
 * when the details failed to load, and recycled rows in the grid of the shop's other offers.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.activities.payPage.Start;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.activities.shopPage.ShopPhotoActivity;
import com.t0750.dd.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class OfferDetailTest extends AppTestBase {
    @Test
    public void offerPageShowsTheOfferAndRunsItsActions() throws Exception {
        startTemplate();
        ActiveDetailActivity page = open("1");
        assertEquals("全场8折", text(page, R.id.activityTitle));
        assertEquals("优惠：8折", text(page, R.id.activitySale));
        assertEquals("老街茶餐厅", text(page, R.id.shopName));

        click(page.findViewById(R.id.addFavour));
        // The favourite button first needs sign-in. The click starts WXEntryActivity, and building
        // it from that intent signs in, after which the favourite is saved.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(holds("favs", "event_id", "1"));

        // The same session is still signed in, so following goes straight through without another
        // sign-in activity.
        click(page.findViewById(R.id.addFans));
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(holds("follows", "supplier_id", "1"));

        assertEquals("1", next(page, R.id.goShop, ShopBaseDetail.class.getName()).getStringExtra("id"));
        // Sharing starts a chooser. The intent it wraps carries text that starts with the shop
        // name in brackets followed by the offer title.
        assertTrue(next(page, R.id.share, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getStringExtra(Intent.EXTRA_TEXT).startsWith("[老街茶餐厅]全场8折"));
        assertEquals("http://media.example/event/1.png",
                next(page, R.id.activityImage, ShopPhotoActivity.class.getName()).getStringArrayListExtra("data").get(0));

        Intent pay = next(page, R.id.goPay, Start.class.getName());
        assertEquals("1", pay.getStringExtra("event_id"));
        assertEquals("1", pay.getStringExtra("supplierId"));
        assertEquals("1", pay.getStringExtra("activeType"));
        assertEquals("8", pay.getStringExtra("activeDiscount"));
        // Offer 1 has no minimum spend, so minPrice is passed as an empty string rather than left
        // out.
        assertEquals("", pay.getStringExtra("minPrice"));

        GridView others = page.findViewById(R.id.shopOtherActivitiesList);
        // Position 1 of the other offers is a coupon and opens CouponDetail with id 2. Position 0
        // is an offer and opens another offer page.
        others.performItemClick(null, 1, 0);
        Intent coupon = shadowOf(page).getNextStartedActivity();
        assertEquals(CouponDetail.class.getName(), coupon.getComponent().getClassName());
        assertEquals("2", coupon.getStringExtra("id"));
        others.performItemClick(null, 0, 0);
        assertEquals(ActiveDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saleLabelAndPayMinimumFollowTheOffer() {
        startTemplate();
        signIn();
        ActiveDetailActivity part = open("3");
        assertEquals("优惠：部分商品9折", text(part, R.id.activitySale));
        // Offer 3 is a discount on some items only, with no minimum. The label says so, the pay
        // intent sets is_part_discount to 1, and minPrice stays empty.
        assertEquals(part.getString(R.string.no_money_min), text(part, R.id.activityMinCost));
        Intent pay = next(part, R.id.goPay, Start.class.getName());
        assertEquals("1", pay.getStringExtra("is_part_discount"));
        assertEquals("", pay.getStringExtra("minPrice"));

        ActiveDetailActivity minus = open("5");
        assertEquals("立减20元", text(minus, R.id.activitySale));
        // Offer 5 takes off a fixed amount above a minimum. The minimum shows with the currency
        // suffix and is passed as minPrice "100".
        assertEquals("100" + minus.getString(R.string.moneyEx), text(minus, R.id.activityMinCost));
        assertEquals("100", next(minus, R.id.goPay, Start.class.getName()).getStringExtra("minPrice"));
    }

    @Test
    public void withoutTheOffersDetailsItsButtonsDoNothing() {
        startTemplate();
        // The detail action fails, so the page never has an offer. Every listed button must then
        // start nothing.
        failActions("user/eventDetail");
        ActiveDetailActivity page = Robolectric.buildActivity(ActiveDetailActivity.class,
                new Intent(app(), ActiveDetailActivity.class).putExtra("id", "1")).setup().get();
        // This uses waitLoaded instead of waiting for the title, because the title never fills
        // here.
        waitLoaded();
        for (int id : new int[] {R.id.goPay, R.id.addFavour, R.id.goShop, R.id.addFans, R.id.phoneCall, R.id.share})
            click(page.findViewById(id));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void recycledOtherOfferRowsShowOnlyTheirOwnOffer() throws Exception {
        JSONObject data = Backend.state();
        JSONArray events = data.getJSONArray("events");
        // Adds a copy of the first event with id 14 and type 2, which gives the grid a row of a
        // different type. The grid then shows three items.
        events.put(new JSONObject(events.getJSONObject(0).toString()).put("id", "14").put("event_type", "2"));
        Backend.load(data);
        startTemplate();
        GridView others = open("1").findViewById(R.id.shopOtherActivitiesList);
        assertEquals(3, others.getAdapter().getCount());
        assertRecycledRowsLookFresh(others, OfferDetailTest::look);
    }

    private static String look(View row) {
        // The sale text and the icon's background resource id both change with the offer type, so
        // together they reveal a row that kept a previous offer's look.
        return ((TextView) row.findViewById(R.id.activitySale)).getText() + "|" + resId(row.findViewById(R.id.activitySaleIcon).getBackground());
    }

    private static ActiveDetailActivity open(String id) {
        ActiveDetailActivity page = Robolectric.buildActivity(ActiveDetailActivity.class,
                new Intent(app(), ActiveDetailActivity.class).putExtra("id", id)).setup().get();
        waitUntil(() -> text(page, R.id.activityTitle).length() > 0);
        return page;
    }

    private static String text(ActiveDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent, so it must follow its own click. The fallback to the action
     * covers the share chooser, which has no component.
     */
    private static Intent next(ActiveDetailActivity page, int view, String started) {
        click(page.findViewById(view));
        Intent i = shadowOf(page).getNextStartedActivity();
        assertEquals(started, i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        return i;
    }
}
