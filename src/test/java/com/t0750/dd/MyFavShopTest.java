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

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
        assertFalse(Backend.state().getJSONArray("follows").toString().contains("\"supplier_id\":\"5\""));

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
}
