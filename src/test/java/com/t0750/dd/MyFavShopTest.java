package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.memberPage.MyFavShop;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.model.AttentionModel;

import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

public class MyFavShopTest extends AppTestBase {
    @Test
    public void listsFollowedShopsUnfollowsAndOpensOne() throws Exception {
        Template t = startTemplate();
        signIn();
        click(t.findViewById(R.id.goMe));
        click(t.findViewById(R.id.myFavShop));
        MyFavShop page = startNext(t, MyFavShop.class);
        ListView list = page.findViewById(R.id.shopList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("江畔烧鹅", ((TextView) list.getChildAt(0).findViewById(R.id.shopName)).getText().toString());
        assertEquals("海岸咖啡", ((TextView) list.getChildAt(1).findViewById(R.id.shopName)).getText().toString());

        click(list.getChildAt(1).findViewById(R.id.followThis));
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.state().getJSONArray("follows").toString().contains("\"supplier_id\":\"5\""));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopBaseDetail.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("id"));
    }

    @Test
    public void afterAFailedReloadTheNextLoadAsksPageOneAgain() throws Exception {
        JSONObject data = Backend.state();
        for (String id : new String[]{"1", "3", "4", "6"}) data.getJSONArray("follows").put(new JSONObject().put("user_id", "1").put("supplier_id", id));
        Backend.load(data);
        Template t = startTemplate();
        signIn();
        click(t.findViewById(R.id.goMe));
        click(t.findViewById(R.id.myFavShop));
        ListView list = startNext(t, MyFavShop.class).findViewById(R.id.shopList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitLoaded();
        failActions("user/followList");
        click(list.getChildAt(0).findViewById(R.id.followThis));
        waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        waitAnswered();
        data = Backend.state();
        data.remove("down");
        Backend.load(data);
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        waitAnswered();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((AttentionModel) list.getAdapter().getItem(i)).getName());
        assertEquals(Arrays.asList("海岸咖啡", "老街茶餐厅", "星光KTV", "悦容美发", "乐购便利店"), names);
    }

    /** Waits until FinalHttp's requests have answered and their callbacks have run: this page shows no sign of a load. */
    private static void waitAnswered() throws Exception {
        Field f = FinalHttp.class.getDeclaredField("workers");
        f.setAccessible(true);
        ThreadPoolExecutor http = (ThreadPoolExecutor) f.get(null);
        waitUntil(() -> http.getActiveCount() == 0 && http.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
