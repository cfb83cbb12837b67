/*
 * Two checks. First, CacheManager rebuilds its city, category and region lists from what it saved
 * earlier when the server's list actions are down and empty. Second, HeaderOptions shows a fixed
 * set of header controls for each header type, and its back button finishes the activity. The
 * cache test swaps the singleton through reflection so init runs again against the changed
 * backend.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.t0750.dd.activities.other.Feedback;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.manager.CacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import backend.Backend;

public class RulesShellTest extends AppTestBase {
    @Test
    public void cacheManagerFallsBackToTheSavedListsWhenTheServerFails() throws Exception {
        // First lets the startup instance fill and save its lists from the working backend: 2
        // cities, 4 categories and 6 regions.
        waitUntil(() -> CacheManager.getIns().getCacheCity().size() == 2 && CacheManager.getIns().getCacheCate().size() == 4
                && CacheManager.getIns().getCacheRegion().size() == 6);
        JSONObject down = Backend.state();
        // Empties the three tables and lists their actions under "down", then loads this state, so
        // any list the new instance gets must come from the earlier save.
        for (String table : new String[] {"cities", "cates", "areas"}) down.put(table, new JSONArray());
        down.put("down", new JSONArray(Arrays.asList("supplier/cityList", "supplier/cateList", "supplier/areaList")));
        Backend.load(down);

        // Reflection calls the private constructor and writes the result into the static Ins
        // field, so getIns returns a fresh, empty instance.
        Constructor<CacheManager> make = CacheManager.class.getDeclaredConstructor();
        make.setAccessible(true);
        Field ins = CacheManager.class.getDeclaredField("Ins");
        ins.setAccessible(true);
        ins.set(null, make.newInstance());
        CacheManager c = CacheManager.getIns();
        c.init();
        waitUntil(() -> c.getCacheCity().size() == 2 && c.getCacheCate().size() == 4 && c.getCacheRegion().size() == 6);
        assertEquals(names("广州", "江门"), names(c.getCacheCity()));
        assertEquals(names("丽人", "休闲娱乐", "美食", "购物"), names(c.getCacheCate()));
        // getRegionCate takes a city index; names are compared as sorted sets, so order does not
        // matter.
        assertEquals(names("江海区", "蓬江区"), names(c.getRegionCate(0)));
        assertEquals(names("环市", "白沙"), names(c.getRegionCate(1)));
    }

    @Test
    public void headerTypesShowTheirControls() {
        Feedback a = Robolectric.buildActivity(Feedback.class).setup().get();
        HeaderOptions h = new HeaderOptions();
        // Each character names the view at the same index in views, e.g. B is goBack, F is
        // firstShopTitle, p is pageTitle, and < and > are prev and next.
        String codes = "BASPsgOyFpLQN<>";
        // Each entry lists, in views order, the codes of the views expected VISIBLE; type 1 "Byp"
        // means back, yLine and page title, and type 12 shows none.
        String[] shownByType = {"F", "Byp", "BOyp", "BAyp", "BAsyp", "BPyp", "gFL", "ByQ", "F<>", "ByF>", "SF<", "gF", "", "ByQN"};
        for (int type = 0; type < shownByType.length; type++) {
            // The same HeaderOptions and header are rebuilt for every type, so the expected
            // strings hold only if each build sets every view's visibility itself.
            h.headerBuild(a, R.id.header, type);
            View[] views = {h.goBack, h.goAdd, h.goSave, h.postButton, h.goSearch, h.goSingleSearch, h.goOptions, h.yLine,
                    h.firstShopTitle, h.pageTitle, h.getExLocateLayout(), a.findViewById(R.id.searchPanel), h.searchSpinner,
                    h.prevButton, h.nextButton};
            StringBuilder shown = new StringBuilder();
            // Only VISIBLE counts; INVISIBLE and GONE both count as hidden.
            for (int i = 0; i < views.length; i++) if (views[i].getVisibility() == View.VISIBLE) shown.append(codes.charAt(i));
            assertEquals("type " + type, shownByType[type], shown.toString());
        }
        click(h.goBack);
        assertTrue(a.isFinishing());
    }

    private static TreeSet<String> names(String... n) {
        return new TreeSet<>(Arrays.asList(n));
    }

    /**
     * Reduces models to a sorted set of names, so order and duplicates are ignored.
     */
    private static TreeSet<String> names(List<IDataModel> l) {
        TreeSet<String> out = new TreeSet<>();
        for (IDataModel m : l) out.add(m.getName());
        return out;
    }
}
