/*
 * Tests list paging when actions fail. In these tests, failActions makes the named backend actions
 * fail and Backend.reset lets them answer again. The shop-list test goes through a failed first
 * load, a pull-down reload, a failed next page that keeps five rows, and a retried next page that
 * brings the list to nine rows. The failed-reload test picks a category while the list fails, then
 * scrolls, and the ids show page one was asked again. The last test drives each of the other
 * PageManager subclasses directly through its IDataComplete callback.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.manager.CouponManager;
import com.t0750.dd.manager.EmployeeManager;
import com.t0750.dd.manager.FavActiveManager;
import com.t0750.dd.manager.FollowManager;
import com.t0750.dd.manager.MessageManager;
import com.t0750.dd.manager.NoticeManager;
import com.t0750.dd.manager.OrderManager;
import com.t0750.dd.manager.PageManager;
import com.t0750.dd.model.ActiveModel;
import com.t0750.dd.model.IndexModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** "Server down": the backend answers the shop list with HTTP 503. */
public class PagingTest extends AppTestBase {
    @Test
    public void shopListShowsTheNetworkTipAndAsksAFailedPageAgain() throws Exception {
        // The shop tab needs the region categories cached before it opens.
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0);
        failActions("user/supplierList");
        Template t = startTemplate();
        View page = openTab(t, R.id.goShopList);
        ListView list = (ListView) page.findViewById(R.id.shopList);
        assertEquals(t.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data).getVisibility());

        Backend.reset();
        // A drag from y 10 to y 400 within 100 ms is a pull-down, which asks for the list again.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        waitLoaded();
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(list));
        assertEquals(View.GONE, page.findViewById(R.id.no_data).getVisibility());

        // Clearing toasts here means the count that follows covers only the failed next page,
        // which must show exactly one.
        ShadowToast.reset();
        failActions("user/supplierList");
        list.setSelection(4);
        waitLoaded();
        assertEquals(1, ShadowToast.shownToastCount());
        // The failed page adds no rows and leaves the first five in place.
        assertEquals(5, list.getAdapter().getCount());

        Backend.reset();
        // Scrolling back to the top first makes the second jump to position 4 a new scroll that
        // can ask for a page again.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(4);
        waitLoaded();
        // The failed page was asked for again and not skipped, which adds rows 6 to 9.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"), ids(list));
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the end with no more pages must not leave a loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void afterAFailedReloadTheNextLoadAsksPageOneAgain() {
        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0 && CacheManager.getIns().getCacheCate().size() > 0);
        Template t = startTemplate();
        // After the failed reload of category 1, these ids can only appear if loading restarted at
        // page one for that category.
        assertEquals(Arrays.asList("8", "5", "2", "1"), ids(failedReloadThenNextRows(t, R.id.goShopList, "user/supplierList")));

        ListView events = failedReloadThenNextRows(t, R.id.goActivitiesList, "user/eventList");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < events.getAdapter().getCount(); i++) out.add(((ActiveModel) events.getAdapter().getItem(i)).getId());
        assertEquals(Arrays.asList("8", "5", "3", "2", "1"), out);
    }

    /** Opens the tab, picks a category while its list fails to load, then scrolls to the end once the list answers again. */
    private static ListView failedReloadThenNextRows(Template t, int tab, String action) {
        // The activities tab reuses the same shopList id for its list, so one helper serves both
        // tabs.
        ListView list = (ListView) openTab(t, tab).findViewById(R.id.shopList);
        failActions(action);
        // Picks entry 1 of the shopType chooser's left view while the list action fails, so the
        // reload for the new category fails.
        pick(t, R.id.shopType, R.id.leftView, 1);
        Backend.reset();
        list.setSelection(4);
        waitLoaded();
        return list;
    }

    /** The other lists' managers, which the tests above do not reach through a failed reload. */
    @Test
    public void everyOtherListAsksAFailedFirstPageAgain() throws Exception {
        signIn();
        for (Class<? extends PageManager> type : Arrays.asList(CouponManager.class, FavActiveManager.class, FollowManager.class,
                MessageManager.class, NoticeManager.class, OrderManager.class, EmployeeManager.class)) {
            // One-element arrays let the anonymous callback store results. later stays null until
            // a success arrives, so waiting on it separates the retry's answer from the earlier
            // failure.
            Boolean[] later = {null};
            boolean[] failed = {false};
            PageManager m = type.getConstructor(IDataComplete.class).newInstance(new IDataComplete() {
                @Override
                public void OnSuccess(List<Object> items, boolean canGetMore) {
                    later[0] = canGetMore;
                }

                @Override
                public void OnError() {
                    failed[0] = true;
                }
            });
            // Fails every listed action, so whichever action this manager uses will fail.
            failActions("user/couponList", "user/eventFavList", "supplier/supplierMemberList", "user/myMessage", "user/supplierNoticeList", "user/orderList", "supplier/employeeList");
            m.getMore("");
            waitUntil(() -> failed[0]);
            Backend.reset();
            m.getMore("");
            waitUntil(() -> later[0] != null);
            // The retry's answer must report no more rows. The message names the manager that
            // broke.
            assertFalse(type.getSimpleName(), later[0]);
        }
    }

    /**
     * Reads ids through the adapter instead of visible children, so rows off screen count too.
     */
    private static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((IndexModel) list.getAdapter().getItem(i)).getId());
        return out;
    }
}
