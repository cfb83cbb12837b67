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

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

public class FilterQueryTest extends AppTestBase {
    @Test
    public void shopFilterBuildsTheQueryDropsAllEntriesAndResetsTheAreaOnACitySwitch() {
        setLocation(22.5790, 113.0815);
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        Template t = startTemplate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(t.findViewById(R.id.goShopList));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitLoaded();
        String near = "&xpoint=113.0815&ypoint=22.579";

        pick(t, R.id.shopType, R.id.leftView, 1);
        pick(t, R.id.areaType, R.id.leftView2, 1);
        pick(t, -1, R.id.rightView, 1);
        pick(t, R.id.sortType, R.id.sortView, 3);
        assertEquals("&cate=1&area=1&area2=101" + near, query());
        pick(t, R.id.shopType, R.id.leftView, 0);
        pick(t, R.id.areaType, R.id.leftView2, 0);
        assertEquals(near, query());
        pick(t, R.id.sortType, R.id.sortView, 2);
        pick(t, R.id.areaType, R.id.leftView2, 2);
        pick(t, -1, R.id.rightView, 2);
        assertEquals("&area=2&area2=202&sort=follow", query());

        CacheManager.getIns().SwapCity("2");
        TextView area = (TextView) t.findViewById(R.id.filterPanel).findViewById(R.id.areaTypeText);
        waitUntil(() -> "广州".equals(area.getText().toString()));
        waitLoaded();
        assertEquals("&sort=follow", query());
        ListView list = (ListView) t.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.shopList);
        TreeSet<String> ids = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((IndexModel) list.getAdapter().getItem(i)).getId());
        assertEquals(new TreeSet<>(Arrays.asList("10", "11", "12", "13")), ids);
    }

    private static String query() {
        return CacheManager.getIns().getSetting("lastQuery");
    }
}
