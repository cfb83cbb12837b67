/*
 * Tests of the message list, reached through the template's member screen. The fields page and
 * list are set by open, which every test calls after any backend seeding and which waits for five
 * rows. The helpers tap and row scroll a position into view before using it, because the ListView
 * only has children for visible positions. The helper message reads one message back from the
 * backend state, so tests can check read flags and deletions. The tests cover routing, marking a
 * message read, deleting with a long press, a long press not also opening the message, and
 * recycled rows.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.activities.memberPage.MyCoupon;
import com.t0750.dd.activities.memberPage.MyMessage;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

public class MyMessageTest extends AppTestBase {
    /**
     * Set by open, and null until it runs.
     */
    private MyMessage page;
    private ListView list;

    @Test
    public void tappingMarksReadAndOpensTheEventLongPressDeletes() {
        open();
        // Row 4 holds message 1. The tap opens event 1, and the read flag is saved on the backend
        // asynchronously, hence the wait.
        tap(4);
        assertOpened(ActiveDetailActivity.class, "1");
        waitUntil(() -> message("1").optString("is_readed").equals("1"));

        // The long-click listener is called directly. Deleting row 0 must remove message 5 from
        // the backend and leave four rows.
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, list.getItemIdAtPosition(0));
        waitUntil(() -> list.getCount() == 4);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, message("5"));
    }

    @Test
    public void aLongPressDoesNotAlsoOpenTheMessage() {
        new Instrumentation().setInTouchMode(true);
        open();
        // Deletion fails, so the long-pressed row stays in place and message 1 is still there to
        // check afterwards.
        failActions("user/messageDelete");
        View r = row(4);
        float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        // The press is held for twice the long-press timeout before release, which makes it a long
        // press. The release must not also count as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        waitLoaded();
        assertNull(shadowOf(page).getNextStartedActivity());
        // Message 1 is still unread, which shows the tap path did not run.
        assertEquals("0", message("1").optString("is_readed"));
    }

    @Test
    public void routesByModuleAndTitle() {
        open();
        // The target depends on each row's module and title. Row 0 opens the coupon list, row 1
        // opens shop 2, and row 3 opens coupon 2.
        tap(0);
        assertEquals(MyCoupon.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        tap(1);
        assertOpened(ShopBaseDetail.class, "2");
        tap(3);
        assertOpened(CouponDetail.class, "2");
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnMessage() throws Exception {
        JSONObject data = Backend.state();
        JSONArray all = data.getJSONArray("messages");
        // Each entry copies the first message and changes only its id, module and title, so the
        // rows differ only in what those fields decide.
        String[][] more = {{"7", "Order", "订单已支付"}, {"8", "Event", "老街茶餐厅新活动"}, {"9", "Event", "老街茶餐厅 2 新活动"}, {"10", "SupplierNotice", "江畔烧鹅今晚半价"}};
        for (String[] m : more)
            all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", m[0]).put("msg_rec_module", m[1]).put("title", m[2]));
        Backend.load(data);
        open();
        assertRecycledRowsLookFresh(list, MyMessageTest::look);
    }

    /**
     * Sums up a row as its source, text, and the resource ids of the icon's background and image.
     * Two rows compare equal only when they show the same things.
     */
    private static String look(View row) {
        ImageView icon = row.findViewById(R.id.messageImage);
        return ((TextView) row.findViewById(R.id.messageSource)).getText() + "|" + ((TextView) row.findViewById(R.id.messageText)).getText()
                + "|" + resId(icon.getBackground()) + "|" + resId(icon.getDrawable());
    }

    private void open() {
        Template t = startTemplate();
        signIn();
        click(t.findViewById(R.id.goMe));
        // The goBack button in the member fragment's view is the one that starts the message page
        // here.
        click(t.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.goBack));
        page = startNext(t, MyMessage.class);
        list = page.findViewById(R.id.messageList);
        // Lets 100 ms of main-looper time pass, so delayed work after startup runs before the wait
        // for five rows begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> list.getCount() == 5);
    }

    private void tap(int position) {
        list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Scrolls, then idles so layout runs, then turns the adapter position into a child index. For
     * example, position 4 with first visible position 2 is child 2.
     */
    private View row(int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void assertOpened(Class<?> type, String id) {
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    /**
     * Returns null when no message has the id, which the deletion check relies on.
     */
    private static JSONObject message(String id) {
        JSONArray all = Backend.state().optJSONArray("messages");
        for (int i = 0; i < all.length(); i++)
            if (all.optJSONObject(i).optString("id").equals(id)) return all.optJSONObject(i);
        return null;
    }
}
