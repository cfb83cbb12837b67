package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.t0750.dd.activities.Template;
import com.t0750.dd.app.AppController;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.interfaces.ILoginResult;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.wxapi.WXEntryActivity;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import backend.Backend;

/** Starts the backend replacement once and resets its data before each test; waits for the app's async work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void resetBackend() {
        Backend.reset();
    }

    /**
     * The app's singletons outlive a test in Robolectric's class loader: start the next test afresh,
     * once this test's requests and image loads have answered here and not in the next test.
     */
    @After
    public void resetSingletons() throws Exception {
        settle();
        field(CacheManager.class, "Ins").set(null, fresh(CacheManager.class));
        UserManager.Ins = fresh(UserManager.class);
        Template.Ins = null;
    }

    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    /** Whether the app's Volley queue, FinalHttp's workers or Template's image loaders still have work. */
    private static boolean busy() throws Exception {
        Object queue = field(AppController.class, "requestQueue").get(AppController.getInstance());
        if (queue != null) {
            Set<?> current = (Set<?>) field(RequestQueue.class, "mCurrentRequests").get(queue);
            synchronized (current) {
                if (!current.isEmpty()) return true;
            }
        }
        Object bitmaps = Template.Ins == null ? null : field(Template.class, "globalBmp").get(Template.Ins);
        return working(field(FinalHttp.class, "workers").get(null))
                || bitmaps != null && working(field(FinalBitmap.class, "loaders").get(bitmaps));
    }

    private static boolean working(Object pool) {
        ThreadPoolExecutor p = (ThreadPoolExecutor) pool;
        return p != null && (p.getActiveCount() > 0 || !p.getQueue().isEmpty());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** Signs in as the WeChat stand-in's account: the request goes out, WXEntryActivity gets the answer. */
    protected static void signIn() {
        final boolean[] done = {false};
        UserManager.Ins.Login(new ILoginResult() {
            @Override
            public void loginComplete(int code) {
                done[0] = true;
            }

            @Override
            public void loginFail(int code) {
            }
        });
        Intent wx = shadowOf(app()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        waitUntil(() -> done[0]);
    }

    /** Makes the backend answer these actions ("c/a") with HTTP 503 until the next reset. */
    protected static void failActions(String... actions) {
        try {
            JSONObject data = Backend.state();
            data.put("down", new JSONArray(Arrays.asList(actions)));
            Backend.load(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the device a last known location, as a phone has one. */
    protected static void setLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** Runs the main looper and lets the background HTTP calls answer until cond holds. */
    protected static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Runs the main looper until the app's requests have answered, for a page that shows no sign of a load. */
    protected static void waitAnswered() {
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> {
            try {
                return !busy();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the screen's loading dialog, if one was shown, is gone. */
    protected static void waitLoaded() {
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps a bottom tab of the home screen, waits until its list has answered and returns the tab's page. */
    protected static View openTab(Template t, int tab) {
        click(t.findViewById(tab));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitLoaded();
        return t.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Opens a filter tab of the shown filter bar (header -1: the list is open already) and picks a row. */
    protected static void pick(Template t, int header, int listId, int position) {
        if (header != -1) click(shown(t, R.id.filterPanel).findViewById(header));
        ((ListView) shown(t, R.id.filterPanel).findViewById(listId)).performItemClick(null, position, 0);
        waitLoaded();
    }

    /** The names of a list's rows, top to bottom. */
    protected static List<String> names(AdapterView<?> v) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) out.add(((IDataModel) v.getAdapter().getItem(i)).getName());
        return out;
    }

    /** Binds each row into a row recycled from each other row: it must look as the same row made afresh. */
    protected static void assertRecycledRowsLookFresh(AdapterView<?> list, Function<View, String> look) {
        Adapter ad = list.getAdapter();
        for (int a = 0; a < ad.getCount(); a++)
            for (int b = 0; b < ad.getCount(); b++)
                assertEquals(a + "->" + b, look.apply(ad.getView(b, null, list)), look.apply(ad.getView(b, ad.getView(a, null, list), list)));
    }

    /** The resource a drawable was made from, 0 for none. */
    protected static int resId(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The visible tab fragment's view in one of Template's containers. */
    protected static View shown(Template t, int containerId) {
        ViewGroup container = (ViewGroup) t.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) return container.getChildAt(i);
        return null;
    }

    /** Whether the backend's table holds a row of the signed-in user (id 1) with key = value. */
    protected static boolean holds(String table, String key, String value) throws Exception {
        JSONArray rows = Backend.state().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("user_id").equals("1") && rows.getJSONObject(i).getString(key).equals(value)) return true;
        return false;
    }

    protected static Template startTemplate() {
        return Robolectric.buildActivity(Template.class).setup().get();
    }

    /** Signs in and opens one of the 我的 tab's pages by its button, letting its first load start. */
    protected static <T extends Activity> T openMine(int button, Class<T> type) {
        Template t = startTemplate();
        signIn();
        click(t.findViewById(R.id.goMe));
        click(t.findViewById(button));
        T page = startNext(t, type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    /** Taps a row's remove button once the server has no such row (it refuses), then while the action fails: the loading dialog closes each time. */
    protected static void assertRefusedAndFailedRemovalsCloseTheDialog(Activity page, View remove, String table, String refusal, String action) throws Exception {
        Backend.load(Backend.state().put(table, new JSONArray()));
        click(remove);
        waitUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        failActions(action);
        click(remove);
        waitUntil(() -> page.getString(R.string.error_retry).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Starts the activity a caller has asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            fail("expected " + type.getSimpleName() + " to be started, got " + next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
