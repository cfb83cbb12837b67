/*
 * Signs in, opens the "me" tab and checks the user's name, sex icon and face image. It then taps
 * six entries in turn and checks the activity each one asks to start. The face image is loaded
 * asynchronously, so the test polls for it.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.memberPage.MyCoupon;
import com.t0750.dd.activities.memberPage.MyFavActivity;
import com.t0750.dd.activities.memberPage.MyFavShop;
import com.t0750.dd.activities.memberPage.MyMessage;
import com.t0750.dd.activities.memberPage.MyPayOrder;
import com.t0750.dd.activities.other.Other;

import org.junit.Test;

public class MeTest extends AppTestBase {
    @Test
    public void showsNameFaceAndSexAndEachEntryOpensItsPage() {
        // Signing in before the home screen is built lets the "me" tab bind the user when it is
        // first shown.
        signIn();
        Template t = startTemplate();
        click(t.findViewById(R.id.goMe));
        View me = shown(t);
        assertEquals("阿明", ((TextView) me.findViewById(R.id.userName)).getText().toString());
        // The icon is checked by the resource its background drawable was created from.
        assertEquals(R.mipmap.sex_man, shadowOf(me.findViewById(R.id.userSex).getBackground()).getCreatedFromResId());
        ImageView face = (ImageView) me.findViewById(R.id.userImage);
        // The face arrives asynchronously, so the test polls until the shown bitmap is 8 pixels
        // wide, the image the backend serves.
        waitUntil(() -> ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 8);

        // The two arrays are paired by index; for example, goBack is expected to start MyMessage
        // and goSingleSearch to start Other.
        int[] entries = {R.id.myFavShop, R.id.myPayOrder, R.id.myFavActivity, R.id.myCoupon, R.id.goBack, R.id.goSingleSearch};
        Class<?>[] pages = {MyFavShop.class, MyPayOrder.class, MyFavActivity.class, MyCoupon.class, MyMessage.class, Other.class};
        for (int i = 0; i < entries.length; i++) {
            click(me.findViewById(entries[i]));
            assertEquals(pages[i].getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Returns the first visible child of the home screen's container, or null; it matches the base
     * class's shown with the container fixed.
     */
    private static View shown(Template t) {
        ViewGroup container = (ViewGroup) t.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) return container.getChildAt(i);
        return null;
    }
}
