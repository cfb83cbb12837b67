/*
 * Robolectric tests of the favourite-offers page, which is opened from the member screen. The
 * helper open waits until the list shows its single seeded row. The first test then uses that
 * row's shop button, the row itself and its cancel button, and checks the intents started, the
 * toast, the empty-state view and the favourites stored in the backend. The second test passes the
 * cancel button to the shared base-class check for removals that are refused or fail.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.memberPage.MyFavActivity;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class MyFavActivityTest extends AppTestBase {
    @Test
    public void listsFavouritesGoesToShopOpensOfferAndCancels() throws Exception {
        MyFavActivity page = open();
        ListView list = page.findViewById(R.id.activityList);
        View row = list.getChildAt(0);
        assertEquals("烧鹅9折", ((TextView) row.findViewById(R.id.activityName)).getText().toString());

        click(row.findViewById(R.id.goShop));
        // The shop button and the row click use the same row but start different pages: the shop
        // page gets the row's shop id "2", and the offer page gets the offer id "3".
        assertStarted(page, ShopBaseDetail.class, "2");
        list.performItemClick(row, 0, 0);
        assertStarted(page, ActiveDetailActivity.class, "3");

        click(row.findViewById(R.id.notFav));
        // Cancelling is answered asynchronously, so the test waits for the list to empty before it
        // checks the toast and the empty-state view.
        waitUntil(() -> list.getChildCount() == 0);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data).getVisibility());
        // This checks the backend state rather than the screen: the favourite with event_id 3 must
        // be gone from the stored "favs" array.
        assertFalse(Backend.state().getJSONArray("favs").toString().contains("\"event_id\":\"3\""));
    }

    @Test
    public void aRefusedOrFailedCancelClosesTheDialog() throws Exception {
        MyFavActivity page = open();
        View notFav = ((ListView) page.findViewById(R.id.activityList)).getChildAt(0).findViewById(R.id.notFav);
        assertRefusedAndFailedRemovalsCloseTheDialog(page, notFav, "favs", "未收藏", "user/eventFavDelete");
    }

    /**
     * Waiting for exactly one child means every test starts from the seeded single favourite, and
     * getChildAt(0) is that row.
     */
    private static MyFavActivity open() {
        MyFavActivity page = openMine(R.id.myFavActivity, MyFavActivity.class);
        ListView list = page.findViewById(R.id.activityList);
        waitUntil(() -> list.getChildCount() == 1);
        return page;
    }

    /**
     * Each call takes the next started intent off the activity's queue, so it must come straight
     * after the click whose result it checks.
     */
    private static void assertStarted(MyFavActivity from, Class<?> type, String id) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }
}
