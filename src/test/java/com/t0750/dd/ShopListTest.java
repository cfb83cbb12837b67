/*
 * Drives the shop list tab of the Template activity through paging, a follow that needs sign-in,
 * opening a shop, keyword searches and a category filter. Shop ids are read straight from the
 * list's adapter. The test first waits for the cached regions and categories and turns on touch
 * mode before starting Template. A search helper goes through the Search activity and hands its
 * result back to Template by hand.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.t0750.dd.activities.Search;
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.IndexModel;
import com.t0750.dd.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

public class ShopListTest extends AppTestBase {
    @Test
    public void listPagesSearchesFiltersFollowsAndOpensAShop() throws Exception {
        // Waits until both region and category caches hold entries before the list and its filter
        // panel are built.
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        new Instrumentation().setInTouchMode(true);
        Template t = startTemplate();
        View page = openTab(t, R.id.goShopList);
        ListView list = (ListView) page.findViewById(R.id.shopList);
        // The first page holds 5 shops; selecting the last row, index 4, loads the next page,
        // giving 9 in all.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(list));
        list.setSelection(4);
        waitLoaded();
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"), ids(list));

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Follow on the first row needs sign-in; building WXEntryActivity from the started intent
        // signs in, after which the backend gains user 1 following supplier 1, written "1>1" by
        // follows().
        click(list.getChildAt(0).findViewById(R.id.followThis));
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserManager.Ins.isLogin());
        assertTrue(follows().contains("1>1"));

        // Clicking row 1 opens the detail page with id "2".
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent shop = shadowOf(t).getNextStartedActivity();
        assertEquals(ShopBaseDetail.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("id"));

        // This keyword matches only shop 2; a keyword with no match empties the adapter and shows
        // no_data.
        search(t, page, "烧鹅");
        assertEquals(Arrays.asList("2"), ids(list));
        search(t, page, "火星餐厅");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data).getVisibility());

        click(t.findViewById(R.id.filterPanel).findViewById(R.id.shopType));
        ((ListView) t.findViewById(R.id.filterPanel).findViewById(R.id.leftView)).performItemClick(null, 1, 0);
        waitLoaded();
        assertEquals(Arrays.asList("8", "5", "2", "1"), ids(list));
    }

    /**
     * Builds Search from the intent Template started, submits the keyword, and advances 150 ms so
     * Search finishes. Its result is passed to receiveResult, since Robolectric does not return
     * results by itself, and the helper then waits for the list to reload.
     */
    private static void search(Template t, View page, String keyword) {
        click(page.findViewById(R.id.goSingleSearch));
        Intent ask = shadowOf(t).getNextStartedActivity();
        Search search = Robolectric.buildActivity(Search.class, ask).setup().get();
        ((EditText) search.findViewById(R.id.searchText)).setText(keyword);
        click(search.findViewById(R.id.doSearch));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        shadowOf(t).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitLoaded();
    }

    /**
     * Each follow is reduced to "user_id>supplier_id", so membership can be checked with contains.
     */
    private static List<String> follows() throws Exception {
        JSONArray f = Backend.state().getJSONArray("follows");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f.length(); i++)
            out.add(f.getJSONObject(i).getString("user_id") + ">" + f.getJSONObject(i).getString("supplier_id"));
        return out;
    }

    /**
     * Reads ids from the adapter rather than from child views, so rows scrolled out of view still
     * count.
     */
    private static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((IndexModel) list.getAdapter().getItem(i)).getId());
        return out;
    }
}
