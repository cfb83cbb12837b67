/*
 * Tests of the followed-shops page. The helper open waits for the two seeded rows. Individual
 * tests unfollow a row, open a shop, pass the unfollow button to the shared refusal check, and
 * check paging after a failed reload. The paging test adds four follows to the backend state
 * before the page opens. It makes the list action fail while an unfollow triggers a reload, then
 * lets the action answer again and scrolls down. The exact five names in the adapter show that the
 * next load started again from page one.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.memberPage.MyFavShop;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.model.AttentionModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

public class MyFavShopTest extends AppTestBase {
    @Test
    public void listsFollowedShopsUnfollowsAndOpensOne() throws Exception {
        MyFavShop page = open();
        ListView list = page.findViewById(R.id.shopList);
        assertEquals("江畔烧鹅", ((TextView) list.getChildAt(0).findViewById(R.id.shopName)).getText().toString());
        assertEquals("海岸咖啡", ((TextView) list.getChildAt(1).findViewById(R.id.shopName)).getText().toString());

        click(list.getChildAt(1).findViewById(R.id.followThis));
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        // Unfollowing row 1 must delete supplier 5's follow from the backend as well as drop the
        // row.
        assertFalse(Backend.state().getJSONArray("follows").toString().contains("\"supplier_id\":\"5\""));

        // After the unfollow, the remaining row is shop 2, and clicking it starts the shop page
        // with that id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopBaseDetail.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("id"));
    }

    @Test
    public void aRefusedOrFailedUnfollowClosesTheDialog() throws Exception {
        MyFavShop page = open();
        View unfollow = ((ListView) page.findViewById(R.id.shopList)).getChildAt(0).findViewById(R.id.followThis);
        assertRefusedAndFailedRemovalsCloseTheDialog(page, unfollow, "follows", "未关注", "user/followDelete");
    }

    private static MyFavShop open() {
        MyFavShop page = openMine(R.id.myFavShop, MyFavShop.class);
        ListView list = page.findViewById(R.id.shopList);
        waitUntil(() -> list.getChildCount() == 2);
        return page;
    }

    @Test
    public void afterAFailedReloadTheNextLoadAsksPageOneAgain() throws Exception {
        JSONObject data = Backend.state();
        // The four extra follows for user 1 give the list more rows to ask for when it scrolls to
        // position 4.
        for (String id : new String[]{"1", "3", "4", "6"}) data.getJSONArray("follows").put(new JSONObject().put("user_id", "1").put("supplier_id", id));
        Backend.load(data);
        ListView list = openMine(R.id.myFavShop, MyFavShop.class).findViewById(R.id.shopList);
        waitLoaded();
        // Only the list action fails. The unfollow itself still succeeds, which is why its toast
        // appears, and the reload that follows it is the one that fails.
        failActions("user/followList");
        click(list.getChildAt(0).findViewById(R.id.followThis));
        waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        // This waits for the failed reload to be answered before the backend is changed, so the
        // failure really happens first.
        waitAnswered();
        data = Backend.state();
        // Only the "down" entry is removed, so the added follows and the unfollow stay in the
        // reloaded state.
        data.remove("down");
        Backend.load(data);
        // Scrolling to the end asks for more rows. After the failed reload, that request must be
        // page one again, otherwise rows would be missing or repeated.
        list.setSelection(4);
        waitAnswered();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((AttentionModel) list.getAdapter().getItem(i)).getName());
        assertEquals(Arrays.asList("海岸咖啡", "老街茶餐厅", "星光KTV", "悦容美发", "乐购便利店"), names);
    }
}
