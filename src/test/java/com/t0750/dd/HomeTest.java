/*
 * Walks the home screen with a location set: the five-item grid near the top, the discount and
 * shop tiles that switch tabs, the notice tile that starts ShopNoticeList, and the grid rows that
 * open an offer or a coupon. It ends with the city picker. Picking the second city must relabel
 * the location, reload the region cache for that city and refill the grid with that city's items.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.activities.shopPage.ShopNoticeList;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.ActiveModel;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTestBase {
    @Test
    public void typeTilesNoticeTileOffersAndCityPicker() {
        setLocation(22.5790, 113.0815);
        CacheManager c = CacheManager.getIns();
        // Waits for both cities and six regions in the cache, so the picker and region lists are
        // complete before the screen is built.
        waitUntil(() -> c.getCacheCity().size() == 2 && c.getCacheRegion().size() == 6);
        Template t = startTemplate();
        View home = t.findViewById(R.id.indexBody);
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.nearShopActivitiesList);
        // Runs main-looper tasks posted with a delay of up to 1.6 s, so the home screen's first
        // loads are sent before polling.
        idle(1600);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);

        click(home.findViewById(R.id.goDiscountActivitiesList));
        AdapterView<?> list = (AdapterView<?>) t.findViewById(R.id.container).findViewById(R.id.shopList);
        // The discount tile's list must show exactly offers 7, 3 and 1 in that order, and the type
        // label must show the discount type.
        waitUntil(() -> Arrays.asList("7", "3", "1").equals(ids(list)));
        assertEquals("会员折扣", ((TextView) t.findViewById(R.id.activityTypeText)).getText().toString());

        click(t.findViewById(R.id.goIndex));
        click(home.findViewById(R.id.goShopNearList));
        // The near-shops tile switches to the shop tab, whose first title is checked before its
        // load finishes.
        assertEquals("商户", ((TextView) shown(t, R.id.container).findViewById(R.id.firstShopTitle)).getText().toString());
        waitLoaded();
        click(t.findViewById(R.id.goIndex));
        click(home.findViewById(R.id.goShopList));
        startNext(t, ShopNoticeList.class);
        // Grid row 0 is an offer and opens its detail page with id 1. Row 1 is a coupon and opens
        // CouponDetail with id 2, so the row's kind picks the page.
        grid.performItemClick(null, 0, 0);
        Intent offer = shadowOf(t).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("1", offer.getStringExtra("id"));
        grid.performItemClick(null, 1, 0);
        Intent coupon = shadowOf(t).getNextStartedActivity();
        assertEquals(CouponDetail.class.getName(), coupon.getComponent().getClassName());
        assertEquals("2", coupon.getStringExtra("id"));

        click(home.findViewById(R.id.exLocateLayout));
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        AdapterView<?> cities = (AdapterView<?>) picker.getContentView().findViewById(R.id.areaList);
        assertEquals(Arrays.asList("江门", "广州"), names(cities));
        // Row 1 picks the second city; its regions are read from region cache 0 once the label
        // changes.
        cities.performItemClick(null, 1, 0);
        idle(1000);
        waitUntil(() -> "广州".equals(((TextView) home.findViewById(R.id.locateText)).getText().toString()));
        assertEquals(Arrays.asList("天河区", "越秀区"), names(c.getRegionCate(0)));
        waitUntil(() -> ids(grid).containsAll(Arrays.asList("11", "12", "13")));
    }

    private static List<String> ids(AdapterView<?> v) {
        List<String> out = new ArrayList<>();
        // A null adapter gives an empty list, and rows that are not ActiveModel are skipped, so
        // polling can begin before the grid is filled.
        for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++)
            if (v.getAdapter().getItem(i) instanceof ActiveModel) out.add(((ActiveModel) v.getAdapter().getItem(i)).getId());
        return out;
    }

    private static List<String> names(List<IDataModel> l) {
        List<String> out = new ArrayList<>();
        for (IDataModel m : l) out.add(m.getName());
        return out;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
