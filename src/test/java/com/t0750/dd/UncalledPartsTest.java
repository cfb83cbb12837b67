/*
 * Drives four parts directly rather than through screens: the employee and follower data sinks,
 * sending text to a chat with WXHelper, downloading an image through UserManager, and the adapters
 * in the adapter.test package. Callbacks are small local implementations: a notify listener that
 * counts reloads, an IWXAPI on AppController that records requests, and an IUserOperate that keeps
 * the downloaded file.
 */
package com.t0750.dd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.t0750.dd.adapter.test.testIndexListAdapter;
import com.t0750.dd.adapter.test.testOrderActivitiesListAdapter;
import com.t0750.dd.adapter.test.testOrderListAdapter;
import com.t0750.dd.adapter.test.testShopListAdapter;
import com.t0750.dd.app.AppController;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.ActiveModel;
import com.t0750.dd.model.EmployeeModel;
import com.t0750.dd.model.ItemModel;
import com.t0750.dd.sink.EmployeeSink;
import com.t0750.dd.sink.FollowSink;
import com.t0750.dd.wxapi.WXHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

public class UncalledPartsTest extends AppTestBase {

    /**
     * Listener shared by both sinks; only OnReload does anything, counting calls so the test can
     * wait for both loads.
     */
    private static class Notify implements IDataNotify {
        int reloads;

        public void OnPreLoad() {}
        public void OnLoadMore() {}
        public void OnLoadError() {}
        public void OnReload() { reloads++; }
        public void OnCityChange(String cityID) {}
        public void OnKeywordChange(String keywords) {}
        public void OnFilterChange(String order) {}
    }

    @Test
    public void shopOwnersEmployeeAndFollowerPagesLoad() {
        signIn();
        Notify n = new Notify();
        EmployeeSink employees = new EmployeeSink(n);
        FollowSink followers = new FollowSink(n);
        employees.reloadData();
        followers.reloadData();
        // One listener serves both sinks, so a count of 2 means each has reloaded once.
        waitUntil(() -> n.reloads == 2);
        assertEquals(2, employees.getData().size());
        assertEquals("陈伟", ((EmployeeModel) employees.getData().get(0)).getName());
        assertEquals(1, followers.getData().size());
        // The follower entry is read as an ActiveModel, and its active name holds the follower's
        // name.
        assertEquals("小红", ((ActiveModel) followers.getData().get(0)).getActiveName());
    }

    @Test
    public void textGoesToAWeChatChat() {
        BaseReq[] sent = {null};
        // Replaces the api field on the app controller with one that keeps the last request
        // instead of sending it.
        AppController.getInstance().api = new IWXAPI() {
            public boolean registerApp(String appId) { return true; }
            public boolean sendReq(BaseReq req) { sent[0] = req; return true; }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
        // Passing true selects the chat scene, which the assertion checks as WXSceneSession.
        WXHelper.SendTextToWX("到老街茶餐厅吃饭", true);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent[0];
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("到老街茶餐厅吃饭", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void anImageDownloadsToAFile() throws Exception {
        signIn();
        File[] got = {null};
        // Only the File overload of OnOperateResult records anything; the test waits until it has
        // been called.
        UserManager.Ins.UserOperateGetImage(new IUserOperate() {
            public void OnOperateResult(JSONObject result, int code) {}
            public void OnOperateFail(int code) {}
            public void OnOperateResult(File f) { got[0] = f; }
        }, "http://media.example/face/1.png", 0);
        waitUntil(() -> got[0] != null);
        // The downloaded bytes must equal placeholder.png in the directory named by the
        // backend.data system property.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("backend.data"), "placeholder.png")),
                Files.readAllBytes(got[0].toPath()));
    }

    @Test
    public void theTestAdaptersRenderItemRows() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ItemModel item = new ItemModel();
        // One item feeds all four adapters: rank 20250615 shows as the order number, shop-see 70
        // as both final money and view count, and fans 12 as the joined count.
        item.setID(7);
        item.setTitle("老街茶餐厅");
        item.setActivitySale("8折");
        item.setIfAuthenticated(1);
        item.setPropertyID(5);
        item.setRank(20250615);
        item.setShopSee(70);
        item.setShopFans(12);
        List<ItemModel> items = Collections.singletonList(item);
        FrameLayout parent = new FrameLayout(a);

        // The index and order-activities adapters are expected to render the same row: name,
        // joined count, visible unauthenticated badge and coupon, and discount GONE.
        for (BaseAdapter ad : new BaseAdapter[] {new testIndexListAdapter(a, items), new testOrderActivitiesListAdapter(a, items)}) {
            View row = ad.getView(0, null, parent);
            assertEquals("老街茶餐厅", text(row, R.id.activityName));
            assertEquals("12" + a.getString(R.string.joined), text(row, R.id.activityPeople));
            assertEquals(View.VISIBLE, row.findViewById(R.id.shopNotAuthentication).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.activityCoupon).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.activityDiscount).getVisibility());
        }
        // Order and shop rows use their own layouts and are checked field by field.
        View order = new testOrderListAdapter(a, items).getView(0, null, parent);
        assertEquals(a.getString(R.string.payOrderID) + "：20250615", text(order, R.id.orderIDText));
        assertEquals(a.getString(R.string.payOrderFinalMoney) + "：70元", text(order, R.id.finalMoney));
        View shop = new testShopListAdapter(a, items).getView(0, null, parent);
        assertEquals("老街茶餐厅", text(shop, R.id.shopName));
        assertEquals("70", text(shop, R.id.seeNumber));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.couponSale).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
