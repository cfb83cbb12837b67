/*
 * Starts the Template activity at a set location and checks startup in time order. The city,
 * category and region caches fill, and the home title shows. After 1.6 s the nearby offers grid
 * holds five offers with no dialog yet. After a further 3.4 s the update dialog appears with the
 * version description and its update button.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.ActiveModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Backend;

public class StartupTest extends AppTestBase {
    @Test
    public void startLoadsListsShowsHomeFillsNearbyOffersAndOffersTheUpdate() throws Exception {
        // The location is set before Template starts, so the nearby offers are looked up from
        // these coordinates.
        setLocation(22.5790, 113.0815);
        Template t = startTemplate();
        CacheManager c = CacheManager.getIns();
        waitUntil(() -> c.getCacheCity().size() == 2 && c.getCacheCate().size() == 4 && c.getCacheRegion().size() == 6);
        // Index 1 of the cities is read here, so the cache order is part of what is checked, not
        // just the counts.
        assertEquals("广州", c.getCacheCity().get(1).getName());
        assertEquals("美食", c.getCacheCate().get(0).getName());
        assertEquals("蓬江区", c.getCacheRegion().get(0).getName());

        TextView title = (TextView) t.findViewById(R.id.firstShopTitle);
        assertTrue(title.isShown());
        assertEquals("城市优惠", title.getText().toString());

        GridView grid = (GridView) t.findViewById(R.id.nearShopActivitiesList);
        // The looper is advanced 1600 ms before the offers are awaited, and the update dialog must
        // still be absent at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        assertEquals("全场8折", ((ActiveModel) grid.getAdapter().getItem(0)).getActiveName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Another 3400 ms, 5000 ms from start in all, lets the update dialog show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Backend.state().getJSONObject("version").getString("desc"), shadowOf(d).getMessage().toString());
        assertEquals("立即更新", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
