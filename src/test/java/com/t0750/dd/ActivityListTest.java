/*
 * Robolectric tests of Template's activities list, run on the data held by Backend. The first test
 * follows one session: the first page of five ids, opening a row, appending the next page, pulling
 * back to page one, narrowing the list through the shop type, area, sort and activity type
 * filters, and checking that a new Template shows the same filtered list. The second test edits
 * the Backend data before loading, then checks recycled rows with look. openTab, pull and ids are
 * the shared steps, and ids reads the adapter rather than the rows on screen.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.ActiveModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

public class ActivityListTest extends AppTestBase {
    @Test
    public void listPagesFiltersKeepsTheFilterAndOpensItems() {
        // The position and the filled region and category caches are set up before the activity
        // starts, so the page first loads with both.
        setLocation(22.5790, 113.0815);
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        ActivityController<Template> first = Robolectric.buildActivity(Template.class).setup();
        Template t = first.get();
        // Runs the posted main-looper work for 600 ms of simulated time before the tab is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = openTab(t);
        assertEquals(Arrays.asList("10", "9", "8", "7", "6"), ids(list));
        // Position 1 is the second row, so the detail page must be asked for id "9".
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(t).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("id"));

        // Selecting row 4, the last of five, brings the end into view; the list then holds ten
        // ids, with 5 down to 1 appended.
        list.setSelection(4);
        waitLoaded();
        assertEquals(Arrays.asList("10", "9", "8", "7", "6", "5", "4", "3", "2", "1"), ids(list));

        // After a pull the list holds only the first page again, not the ten ids it had.
        pull(list);
        assertEquals(Arrays.asList("10", "9", "8", "7", "6"), ids(list));

        pick(t, R.id.shopType, R.id.leftView, 1);
        assertEquals(Arrays.asList("8", "5", "3", "2", "1"), ids(list));
        // The area filter takes two picks: leftView2 first, then rightView with -1 as the first
        // argument.
        pick(t, R.id.areaType, R.id.leftView2, 1);
        pick(t, -1, R.id.rightView, 0);
        // Each filter narrows the previous result: 8,5,3,2,1 becomes 8,3,2,1, and then 8,2,1.
        assertEquals(Arrays.asList("8", "3", "2", "1"), ids(list));
        pick(t, R.id.areaType, R.id.leftView2, 1);
        pick(t, -1, R.id.rightView, 1);
        assertEquals(Arrays.asList("8", "2", "1"), ids(list));
        pick(t, R.id.sortType, R.id.sortView, 3);
        // Sort choice 3 returns the same three ids in ascending order: 1, 2, 8.
        assertEquals(Arrays.asList("1", "2", "8"), ids(list));
        pick(t, R.id.activityType, R.id.activityView, 2);
        assertEquals(Arrays.asList("2"), ids(list));

        // The first activity is fully destroyed, so the new Template must get the chosen filters
        // and their label from saved state, not from the old instance.
        first.pause().stop().destroy();
        Template again = startTemplate();
        list = openTab(again);
        assertEquals(Arrays.asList("2"), ids(list));
        assertEquals("抢红包", ((TextView) again.findViewById(R.id.activityTypeText)).getText().toString());

        // The item left by the filters opens CouponDetail rather than ActiveDetailActivity, so the
        // page opened depends on the item.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent coupon = shadowOf(again).getNextStartedActivity();
        assertEquals(CouponDetail.class.getName(), coupon.getComponent().getClassName());
        assertEquals("2", coupon.getStringExtra("id"));
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnItem() throws Exception {
        JSONObject data = Backend.state();
        // Blanking the third supplier's name and changing the ninth event's type makes
        // neighbouring rows differ, so a recycled row that kept old content would show it.
        data.getJSONArray("suppliers").getJSONObject(2).put("name", "");
        data.getJSONArray("events").getJSONObject(8).put("event_type", "2");
        Backend.load(data);
        ListView list = openTab(startTemplate());
        assertEquals(Arrays.asList("10", "9", "8", "7", "6"), ids(list));
        assertRecycledRowsLookFresh(list, ActivityListTest::look);
    }

    /**
     * Builds a row signature from the sale text plus the visibility of five views, using "none"
     * when a view is absent, for example "x|0|8|8|8|0" where 0 is VISIBLE and 8 is GONE.
     */
    private static String look(View row) {
        String s = ((TextView) row.findViewById(R.id.activitySale)).getText().toString();
        for (int id : new int[] {R.id.activityFree, R.id.activityDiscount, R.id.activityMinute, R.id.activityCoupon, R.id.shopBlock})
            s += "|" + (row.findViewById(id) == null ? "none" : row.findViewById(id).getVisibility());
        return s;
    }

    private static ListView openTab(Template t) {
        click(t.findViewById(R.id.goActivitiesList));
        waitLoaded();
        // The list is found inside the fragment in R.id.container, so if another fragment were
        // there this lookup would fail.
        return (ListView) t.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.shopList);
    }

    /**
     * Scrolls to the top and idles first so the drag starts with the first row in place, then
     * drags from y 10 to 400, a 390-pixel pull.
     */
    private static void pull(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        waitLoaded();
    }

    /**
     * ids walks the adapter, so it lists every loaded item, not only the rows on screen; every
     * item must be an ActiveModel, or the cast fails.
     */
    private static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((ActiveModel) list.getAdapter().getItem(i)).getId());
        return out;
    }
}
