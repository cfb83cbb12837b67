/*
 * Checks the query strings that the shop list and activities list keep in CacheManager settings
 * after picks in their filter bars. The settings read are "lastQuery" for shops and "actLastParam"
 * for activities. The tests cover picks, "all" rows, a city switch, and restarts that destroy the
 * home screen and rebuild the singletons. On a restart the kept category and sort come back, while
 * area and sub-area picks are gone.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.IndexModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

public class FilterQueryTest extends AppTestBase {
    @Test
    public void shopFilterBuildsTheQueryDropsAllEntriesAndResetsTheAreaOnACitySwitch() {
        // With a last known location, the shop query carries xpoint as the longitude and ypoint as
        // the latitude. 22.5790 prints as 22.579, because a double drops the trailing zero.
        setLocation(22.5790, 113.0815);
        // Without the region and category caches, the filter lists would have no rows to pick.
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        Template t = startTemplate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        openShops(t);
        String near = "&xpoint=113.0815&ypoint=22.579";

        // Row 0 of each filter list is the "all" row. Category row 1 gives cate=1, area row 1
        // gives area=1, and that area's sub-area row 1 gives area2=101.
        pick(t, R.id.shopType, R.id.leftView, 1);
        pick(t, R.id.areaType, R.id.leftView2, 1);
        pick(t, -1, R.id.rightView, 1);
        // Sort row 3 adds no sort key to the query, while the location pair stays.
        pick(t, R.id.sortType, R.id.sortView, 3);
        assertEquals("&cate=1&area=1&area2=101" + near, query());
        pick(t, R.id.shopType, R.id.leftView, 0);
        pick(t, R.id.areaType, R.id.leftView2, 0);
        // Picking the "all" rows drops cate, area and area2 entirely instead of sending an empty
        // value.
        assertEquals(near, query());
        pick(t, R.id.sortType, R.id.sortView, 2);
        pick(t, R.id.areaType, R.id.leftView2, 2);
        pick(t, -1, R.id.rightView, 2);
        // Sort row 2 gives sort=follow, and the location pair is no longer sent. Area row 2's
        // second sub-area gives area2=202.
        assertEquals("&area=2&area2=202&sort=follow", query());

        // A city switch must reset the area filter: its label shows the city name, and area and
        // area2 leave the query while the sort stays.
        CacheManager.getIns().SwapCity("2");
        TextView area = (TextView) t.findViewById(R.id.filterPanel).findViewById(R.id.areaTypeText);
        waitUntil(() -> "广州".equals(area.getText().toString()));
        waitLoaded();
        assertEquals("&sort=follow", query());
        ListView list = (ListView) t.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.shopList);
        // A set is used so that only which shops are listed matters, not their order.
        TreeSet<String> ids = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((IndexModel) list.getAdapter().getItem(i)).getId());
        assertEquals(new TreeSet<>(Arrays.asList("10", "11", "12", "13")), ids);
    }

    @Test
    public void eachCategoryListHasOneAllRowAndTheQuerySendsTheNamedCategoryAlsoAfterARestart() throws Exception {
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        ActivityController<Template> first = Robolectric.buildActivity(Template.class).setup();
        Template t = openShops(first.get());
        pick(t, R.id.shopType, R.id.leftView, 2);
        // sort=event is already in the query even though no sort was picked in this test.
        assertEquals("&cate=2&sort=event", query());

        click(t.findViewById(R.id.goActivitiesList));
        waitLoaded();
        click(shown(t, R.id.filterPanel).findViewById(R.id.shopType));
        ListView acts = (ListView) shown(t, R.id.filterPanel).findViewById(R.id.leftView);
        // Exactly one "all" row heads the activities' category list, followed by the categories.
        assertEquals(Arrays.asList("全部分类", "美食", "休闲娱乐", "丽人", "购物"), names(acts));

        click(t.findViewById(R.id.goShopList));
        pick(t, R.id.sortType, R.id.sortView, 2);
        // The category picked earlier on the shop list stays when only the sort changes.
        assertEquals("&cate=2&sort=follow", query());

        // This restart inline waits only for the category cache, since this test checks the
        // category alone.
        first.pause().stop().destroy();
        resetSingletons();
        CacheManager.getIns().init();
        waitUntil(() -> CacheManager.getIns().getCacheCate().size() > 0);
        t = openShops(startTemplate());
        pick(t, R.id.sortType, R.id.sortView, 1);
        // After the restart, sort row 1 gives sort=member, and cate=2 and its label come back from
        // the stored settings.
        assertEquals("&cate=2&sort=member", query());
        assertEquals("休闲娱乐", ((TextView) shown(t, R.id.filterPanel).findViewById(R.id.shopTypeText)).getText().toString());
    }

    @Test
    public void aSubAreaGoesWithItsAreaInBothFiltersAlsoAfterARestart() throws Exception {
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        ActivityController<Template> first = Robolectric.buildActivity(Template.class).setup();
        Template t = openShops(first.get());
        pickSubAreaThenArea(t, R.id.viewStyle);
        // The sub-area picked under area 1 must not stay once area 2 is picked, so area2 is
        // absent.
        assertEquals("&area=2&sort=member", query());
        pick(t, R.id.areaType, R.id.leftView2, 0);
        openActivities(t);
        pickSubAreaThenArea(t, R.id.viewStyle2);
        // The activities query also ends with event_type=0.
        assertEquals("&area=2&sort=member&event_type=0", actQuery());
        pick(t, R.id.areaType, R.id.leftView2, 0);

        // After the restart, neither list's query keeps an area, so both carry only the sort (plus
        // event_type for activities).
        t = restart(first);
        pick(t, R.id.sortType, R.id.sortView, 2);
        assertEquals("&sort=follow", query());
        openActivities(t);
        pick(t, R.id.sortType, R.id.sortView, 2);
        assertEquals("&sort=follow&event_type=0", actQuery());
    }

    @Test
    public void aCitySwitchKeepsTheResetAreaOverARestart() throws Exception {
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        ActivityController<Template> first = Robolectric.buildActivity(Template.class).setup();
        Template t = openShops(first.get());
        pick(t, R.id.areaType, R.id.leftView2, 1);
        pick(t, -1, R.id.rightView, 1);
        openActivities(t);
        pick(t, R.id.areaType, R.id.leftView2, 1);
        pick(t, -1, R.id.rightView, 1);
        CacheManager.getIns().SwapCity("2");
        waitUntil(() -> "广州".equals(areaText(first.get())));
        waitLoaded();

        t = restart(first);
        pick(t, R.id.sortType, R.id.sortView, 2);
        assertEquals("&sort=follow", query());
        // The reset area label survives the restart in both filter bars.
        assertEquals("广州", areaText(t));
        openActivities(t);
        pick(t, R.id.sortType, R.id.sortView, 2);
        assertEquals("&sort=follow&event_type=0", actQuery());
        assertEquals("广州", areaText(t));
    }

    /** Picks area 1's first sub-area, then area 2 without a sub-area, closes the panel and picks a sort. */
    private static void pickSubAreaThenArea(Template t, int mask) {
        pick(t, R.id.areaType, R.id.leftView2, 1);
        pick(t, -1, R.id.rightView, 1);
        pick(t, R.id.areaType, R.id.leftView2, 2);
        click(t.findViewById(mask));
        pick(t, R.id.sortType, R.id.sortView, 1);
    }

    /**
     * The old activity is destroyed first, and resetSingletons waits for its pending requests to
     * finish. The fresh CacheManager must then be initialised and its caches filled before a new
     * home screen is built.
     */
    private Template restart(ActivityController<Template> first) throws Exception {
        first.pause().stop().destroy();
        resetSingletons();
        CacheManager.getIns().init();
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        return openShops(startTemplate());
    }

    private static void openActivities(Template t) {
        click(t.findViewById(R.id.goActivitiesList));
        waitLoaded();
    }

    private static String areaText(Template t) {
        return ((TextView) shown(t, R.id.filterPanel).findViewById(R.id.areaTypeText)).getText().toString();
    }

    private static String actQuery() {
        // Read through the fresh CacheManager after a restart, so a match shows the value was
        // stored as a setting, not only held in memory.
        return CacheManager.getIns().getSetting("actLastParam");
    }

    private static Template openShops(Template t) {
        openTab(t, R.id.goShopList);
        return t;
    }

    private static String query() {
        return CacheManager.getIns().getSetting("lastQuery");
    }
}
