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
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.IndexModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** "Server down": the shop list's Volley requests go through a gateway that drops every connection. */
public class PagingTest extends AppTestBase {
    private final ProxySelector system = ProxySelector.getDefault();
    private volatile boolean down;
    private ServerSocket gateway;

    @After
    public void restoreNetwork() throws IOException {
        ProxySelector.setDefault(system);
        gateway.close();
    }

    @Test
    public void shopListShowsTheNetworkTipAndAsksAFailedPageAgain() throws Exception {
        gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread drop = new Thread(() -> {
            try {
                while (true) gateway.accept().close();
            } catch (IOException e) {
            }
        });
        drop.setDaemon(true);
        drop.start();
        Proxy via = new Proxy(Proxy.Type.HTTP, gateway.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(down ? via : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

        waitUntil(() -> CacheManager.getIns().getRegionCate().size() > 0);
        down = true;
        Template t = startTemplate();
        click(t.findViewById(R.id.goShopList));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitLoaded();
        View page = t.getFragmentManager().findFragmentById(R.id.container).getView();
        ListView list = (ListView) page.findViewById(R.id.shopList);
        assertEquals(t.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data).getVisibility());

        down = false;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        waitLoaded();
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(list));
        assertEquals(View.GONE, page.findViewById(R.id.no_data).getVisibility());

        down = true;
        list.setSelection(4);
        waitLoaded();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(5, list.getAdapter().getCount());

        down = false;
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(4);
        waitLoaded();
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"), ids(list));
        list.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void waitLoaded() {
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((IndexModel) list.getAdapter().getItem(i)).getId());
        return out;
    }
}
