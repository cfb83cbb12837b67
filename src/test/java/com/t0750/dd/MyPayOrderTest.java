/*
 * Tests the order list. It first shows five orders, and scrolling to position 4 loads a sixth.
 * Each row's goShop button then acts on its order's state: a toast for an order still waiting on
 * the shop, the payment chooser with order id and amount for order 2, and the shop page for the
 * last row.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.activities.memberPage.MyPayOrder;
import com.t0750.dd.activities.payPage.Choose;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyPayOrderTest extends AppTestBase {
    @Test
    public void pagesTheUsersOrdersAndEachRowButtonActsOnItsState() {
        MyPayOrder page = openMine(R.id.myPayOrder, MyPayOrder.class);
        ListView list = page.findViewById(R.id.orderList);
        waitUntil(() -> list.getCount() == 5);
        list.setSelection(4);
        // Position 4 is the end of the first page, so selecting it loads the next page, which here
        // holds one order.
        waitUntil(() -> list.getCount() == 6);
        assertEquals("30元代金券", ((TextView) row(list, 5).findViewById(R.id.activityName)).getText().toString());

        click(row(list, 3).findViewById(R.id.goShop));
        assertEquals(page.getString(R.string.waitForSupplier), ShadowToast.getTextOfLatestToast());
        click(row(list, 4).findViewById(R.id.goShop));
        // startNext returns the started chooser, so the extras are read from that activity's own
        // intent.
        Intent pay = startNext(page, Choose.class).getIntent();
        assertEquals("2", pay.getStringExtra("orderId"));
        assertEquals("185.00", pay.getStringExtra("money"));
        click(row(list, 5).findViewById(R.id.goShop));
        assertEquals("4", startNext(page, ShopBaseDetail.class).getIntent().getStringExtra("id"));
    }

    /**
     * The list only has children for visible rows. So after scrolling, this idles and then
     * subtracts the first visible position to find the child.
     */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
