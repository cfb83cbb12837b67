/*
 * Opens the shop detail page for backend shops and drives its actions. These are copying the
 * shop's chat id, opening and paging the photo viewer, and quick pay through sign-in. The options
 * popup supplies follow and share, and an unowned shop is claimed first without and then with a
 * signed-in user. Results are read from the page, the next started activity, a toast, the
 * clipboard or the backend's supplier records. The open helper makes sure a Template exists and
 * waits until the shop name is filled.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.payPage.Start;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.activities.shopPage.ShopPhotoActivity;
import com.t0750.dd.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class ShopDetailTest extends AppTestBase {
    @Test
    public void shopPageShowsTheShopAndRunsItsActions() throws Exception {
        ShopBaseDetail page = open("1");
        assertEquals("老街茶餐厅", text(page, R.id.shopName));
        assertEquals("0750-3221001", text(page, R.id.phoneText));
        assertEquals("laojie_cha", text(page, R.id.weChatText));
        assertEquals(2, ((GridView) page.findViewById(R.id.activitiesList)).getAdapter().getCount());
        assertEquals(3, ((GridView) page.findViewById(R.id.galleryList)).getAdapter().getCount());

        // Despite its id, clicking followThisShop copies the shop's chat id to the clipboard and
        // shows a toast.
        click(page.findViewById(R.id.followThisShop));
        ClipboardManager cb = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("laojie_cha", cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.copyWXComplete), ShadowToast.getTextOfLatestToast());

        click(page.findViewById(R.id.shop_detail_photo));
        ShopPhotoActivity photos = startNext(page, ShopPhotoActivity.class);
        TextView index = photos.findViewById(R.id.tuanphotoindex);
        assertEquals("1/3", index.getText().toString());
        // The index must also fit on screen: its laid-out width is at least the measured width of
        // its text.
        assertTrue(index.getWidth() >= index.getPaint().measureText("1/3"));
        ((ViewPager) photos.findViewById(R.id.tuanphotoGalleryViewPager)).setCurrentItem(1);
        // Idling the main looper runs the page-change handling that updates the index to 2/3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", index.getText().toString());
        assertTrue(index.getWidth() >= index.getPaint().measureText("2/3"));

        // Quick pay with no signed-in user first starts sign-in; building WXEntryActivity from
        // that intent completes it, after which the page starts Start with the shop's id and name.
        click(page.findViewById(R.id.quickPay));
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(Start.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("supplierId"));
        assertEquals("老街茶餐厅", pay.getStringExtra("supplierName"));

        click(option(page, R.id.shopBaseDetailFollow));
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The follow goes through the options popup, and supplier 1's follow_count is expected to
        // read "46" afterwards.
        assertEquals("46", shop(1).getString("follow_count"));

        click(option(page, R.id.shopBaseDetailShare));
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share opens a chooser whose wrapped intent carries text containing the shop name.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("老街茶餐厅"));
    }

    @Test
    public void claimAsksForSignInThenClaimsAndShopWithoutPhotosSaysSo() throws Exception {
        // Shop 8 shows the claim panel, and its second child is the control clicked to claim.
        ShopBaseDetail page = open("8");
        ViewGroup claim = page.findViewById(R.id.claimPanel);
        assertEquals(View.VISIBLE, claim.getVisibility());
        click(claim.getChildAt(1));
        // Without a user the claim is refused with a sign-in toast.
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        signIn();
        click(claim.getChildAt(1));
        // Once signed in, the claim finishes the page with RESULT_OK and sets supplier 8's
        // owner_id to "1".
        waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("1", shop(8).getString("owner_id"));

        // Shop 6 has no gallery, so the photo button only shows the no-gallery toast.
        ShopBaseDetail empty = open("6");
        click(empty.findViewById(R.id.shop_detail_photo));
        assertEquals(empty.getString(R.string.shop_no_gallary), ShadowToast.getTextOfLatestToast());
    }

    private static ShopBaseDetail open(String id) {
        // A Template activity is started first when Template.Ins is null, so each detail page runs
        // with one present.
        if (Template.Ins == null) startTemplate();
        ShopBaseDetail page = Robolectric.buildActivity(ShopBaseDetail.class,
                new Intent(app(), ShopBaseDetail.class).putExtra("id", id)).setup().get();
        waitUntil(() -> text(page, R.id.shopName).length() > 0);
        return page;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View option(Activity page, int id) {
        click(page.findViewById(R.id.goOptions));
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Looks suppliers up by position, so it assumes id n sits at index n-1 in the backend array.
     */
    private static JSONObject shop(int id) throws Exception {
        JSONArray s = Backend.state().getJSONArray("suppliers");
        return s.getJSONObject(id - 1);
    }
}
