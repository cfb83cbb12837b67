/*
 * Tests the shop-notice list, opened from the home screen. With a fixed location, the list shows
 * three notices newest first. The options popup switches the order to nearest first, with
 * distances shown, and back to newest, with the distance hidden. Tapping a notice opens its shop.
 * The helper row builds a fresh row view from the adapter instead of reading list children, so it
 * works for any position without layout.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.activities.shopPage.ShopNoticeList;

import org.junit.Test;

import java.time.Duration;

public class NoticeListTest extends AppTestBase {
    @Test
    public void noticesNewestAndNearestAndANoticeOpensItsShop() {
        // The nearest ordering and the distance text both depend on this set location.
        setLocation(22.5790, 113.0815);
        Template home = startTemplate();
        click(home.findViewById(R.id.indexBody).findViewById(R.id.goShopList));
        ShopNoticeList notices = startNext(home, ShopNoticeList.class);
        // Lets 600 ms of main-looper time pass, so delayed loading runs before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = notices.findViewById(R.id.noticeList);
        waitUntil(() -> list.getAdapter().getCount() == 3 && "海岸咖啡".equals(row(list, 0, R.id.shopName)));

        click(option(notices, R.id.nearestNotice));
        waitUntil(() -> "老街茶餐厅".equals(row(list, 0, R.id.shopName)));
        assertEquals("江畔烧鹅", row(list, 1, R.id.shopName));
        assertEquals("133m", row(list, 0, R.id.shopDistance));

        click(option(notices, R.id.newestNotice));
        waitUntil(() -> "海岸咖啡".equals(row(list, 0, R.id.shopName)));
        // In newest order the distance view is gone, so the row's layout changes with the sort.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.shopDistance).getVisibility());

        // Only the position is used, so no row view is passed.
        list.performItemClick(null, 0, 0);
        ShopBaseDetail shop = startNext(notices, ShopBaseDetail.class);
        waitUntil(() -> "海岸咖啡".equals(((TextView) shop.findViewById(R.id.shopName)).getText().toString()));
    }

    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Each choice needs the popup opened again, so this taps goOptions and then reads the newest
     * popup window.
     */
    private static View option(ShopNoticeList page, int id) {
        click(page.findViewById(R.id.goOptions));
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
