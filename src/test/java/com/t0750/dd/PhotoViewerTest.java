/*
 * Opens the photo viewer for the signed-in user's own shop rather than from a detail page, pages
 * from the first photo to the second, and presses the header button. The index must then drop from
 * 2/3 to 1/2, a success toast must appear, and the backend gallery must keep ids 1 and 3.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.t0750.dd.activities.shopPage.ShopPhotoActivity;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.ShopDetailModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class PhotoViewerTest extends AppTestBase {
    @Test
    public void ownShopGalleryPagesAndDeletesTheShownPhoto() throws Exception {
        signIn();
        // The viewer reads the user's shop; only its id "1" is set, which matches the first
        // supplier in the backend state.
        UserManager.Ins.setMyShop(new ShopDetailModel(new JSONObject().put("id", "1")));
        ShopPhotoActivity viewer = Robolectric.buildActivity(ShopPhotoActivity.class,
                new Intent(app(), ShopPhotoActivity.class).putExtra("fromdetail", false)).setup().get();
        TextView index = viewer.findViewById(R.id.tuanphotoindex);
        waitUntil(() -> "1/3".equals(index.getText().toString()));

        ((ViewPager) viewer.findViewById(R.id.tuanphotoGalleryViewPager)).setCurrentItem(1);
        waitUntil(() -> "2/3".equals(index.getText().toString()));

        // The post button deletes the photo currently shown, the second one, so gallery id 2 is
        // the one removed.
        click(viewer.findViewById(R.id.postButton));
        waitUntil(() -> "1/2".equals(index.getText().toString()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        JSONArray left = Backend.state().getJSONArray("suppliers").getJSONObject(0).getJSONArray("gallery");
        assertEquals("1,3", left.getJSONObject(0).getString("id") + "," + left.getJSONObject(1).getString("id"));
    }
}
