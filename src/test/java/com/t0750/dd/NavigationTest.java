/*
 * Tests the template screen. Footer tabs swap the fragment in the container, and each screen is
 * identified by the text of its title view. The member tab first starts WXEntryActivity, and once
 * that activity is built from the started intent, sign-in completes and the member fragment shows
 * the user's name. Pressing back opens an exit dialog, and its negative button sends a home-screen
 * intent.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppTestBase {
    @Test
    public void footerTabsSwitchScreensAndMeSignsInFirst() {
        // Waits for the cached categories and regions to load before the template starts.
        waitUntil(() -> CacheManager.getIns().getCacheCate().size() == 4 && CacheManager.getIns().getCacheRegion().size() == 6);
        Template t = startTemplate();
        assertEquals("城市优惠", title(t));
        click(t.findViewById(R.id.goActivitiesList));
        assertEquals("活动", title(t));
        click(t.findViewById(R.id.goShopList));
        assertEquals("商户", title(t));
        click(t.findViewById(R.id.goIndex));
        assertEquals("城市优惠", title(t));

        click(t.findViewById(R.id.goMe));
        // The home title stays in place, because the member screen only shows once sign-in
        // finishes.
        assertEquals("城市优惠", title(t));
        Intent wx = shadowOf(app()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Building WXEntryActivity from the intent it was started with is what completes sign-in
        // in this test.
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        waitUntil(() -> "我的".equals(title(t)));
        assertEquals("阿明", ((TextView) shown(t, R.id.container).findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void backAsksToExitAndExitGoesToTheHomeScreen() {
        Template t = startTemplate();
        // onKeyDown must return true, which means the back key is consumed rather than closing the
        // activity.
        assertTrue(t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", shadowOf(d).getMessage().toString());
        // In this dialog the negative button is the one that exits: it starts the home-screen
        // intent.
        click(d.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent home = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Every screen puts its title in a view with the same id, so one helper reads the title of any
     * tab.
     */
    private static String title(Template t) {
        return ((TextView) shown(t, R.id.container).findViewById(R.id.firstShopTitle)).getText().toString();
    }
}
