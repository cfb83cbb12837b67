/*
 * Hosts the app's four main tabs as fragments in one container, switched through footer buttons,
 * and exposes itself through the static Ins so other classes can display images, read the location
 * or switch tabs. onCreate configures a shared image loader, starts a location client whose fix is
 * stored and announced through locationChange, opens tab 0, wires the footer and schedules an
 * update check five seconds later. setFragment resets every footer icon, hides each visible
 * fragment and then adds or shows the chosen one, attaching a filter panel for tabs 1 and 2.
 * Opening tab 3 needs a login, and the login callbacks close the loading dialog, with
 * loginComplete also showing that tab.
 */
package com.t0750.dd.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.t0750.dd.R;
import com.t0750.dd.activities.root.ActivityFilterFragment;
import com.t0750.dd.activities.root.FilterFragment;
import com.t0750.dd.activities.root.FragmentActivitiesList;
import com.t0750.dd.activities.root.FragmentIndex;
import com.t0750.dd.activities.root.FragmentMe;
import com.t0750.dd.activities.root.FragmentShopList;
import com.t0750.dd.app.AppController;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.interfaces.ILoginResult;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.LocationInfo;
import com.t0750.dd.service.DownloadService;
import com.t0750.dd.util.LoadingDialog;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class Template extends FragmentActivity implements BDLocationListener, ILoginResult {
    /**
     * Assigned in onCreate; other code uses it as the context for login and for starting the
     * download service, so it is only valid after this activity has been created.
     */
    public static Template Ins;
    /**
     * True only when tab 1 was opened through SwapActivityType; each footer click sets it back to
     * false before switching tabs.
     */
    public boolean isSwap;
    private FragmentManager fragmentManager;
    private FragmentIndex fragmentIndex = new FragmentIndex();
    private FragmentActivitiesList fragmentActivitiesList = new FragmentActivitiesList();
    private FragmentShopList fragmentShopList = new FragmentShopList();
    private FragmentMe fragmentMe = new FragmentMe();
    private FilterFragment fragmentFilter = new FilterFragment();
    public ActivityFilterFragment actFragmentFilter = new ActivityFilterFragment();
    private LocationClient client;
    private LocationInfo loc;
    /**
     * Callback invoked with OnReload each time a location fix has been stored in loc.
     */
    public IDataNotify locationChange;

    private FinalBitmap globalBmp;
    public void displayImage(ImageView img, String url) {
        if (img != null) {
            if (url != null && (url.contains("http://") || url.contains("https://"))) globalBmp.display(img, url);
            else img.setImageResource(R.mipmap.default_hint);
        }
    }

    public LoadingDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ins = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.template);
        // The loader is configured with three load threads, the default hint as both placeholder
        // and failure image, and a 400 by 400 decode limit.
        globalBmp = FinalBitmap.create(Ins);
        globalBmp.configBitmapLoadThreadSize(3);
        Bitmap defBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.default_hint);
        globalBmp.configLoadfailImage(defBmp);
        globalBmp.configLoadingImage(defBmp);
        globalBmp.configBitmapMaxHeight(400);
        globalBmp.configBitmapMaxWidth(400);
        globalBmp.configRecycleImmediately(true);
        client = new LocationClient(AppController.getInstance());
        client.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // Asks for a fix every 10000 ms with address lookup, although onReceiveLocation stops the
        // client after each fix, so later fixes need startLocation.
        option.setScanSpan(10000);
        option.setOpenGps(false);
        option.setNeedDeviceDirect(false);
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.setLocOption(option);
        client.start();
        dialog = new LoadingDialog(this);
        // The footer and first tab are set up after the dialog exists, because the tab 3 click
        // handler shows that dialog.
        startFragment();
        Handler handler = new Handler();
        // The update check runs 5000 ms after creation, once the first tab has been committed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, 5000);

    }

    private void checkUpdate() {
        // Requests the update status for version "1.0" and expects JSON with an int "status" and,
        // when status is above 0, a "data" object holding "desc" and "url".
        String url = "https://update.example/api.php?c=user&a=checkUpdate&version=" + "1.0";
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    int stat = new JSONObject(s).getInt("status");
                    // Any status of 1 or more offers the update; 0 or a negative value does
                    // nothing.
                    if (stat > 0) {
                        final JSONObject obj = new JSONObject(s).getJSONObject("data");
                        final AlertDialog.Builder builder = new AlertDialog.Builder(Template.this);
                        builder.setTitle(getString(R.string.exit_app))
                                .setMessage(obj.getString("desc"))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.cancel_exit),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();

                                            }
                                        })
                                .setNegativeButton(getString(R.string.update_now),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                // The download service receives the "url" from the
                                                // response and the app name; if "url" is absent, the
                                                // intent is sent without that extra.
                                                Intent intent = new Intent(Ins, DownloadService.class);
                                                try {
                                                    intent.putExtra("url", obj.getString("url"));
                                                } catch (JSONException e) {

                                                }
                                                intent.putExtra("name", getString(R.string.appName));
                                                startService(intent);

                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (Exception e) {
                    // Malformed JSON, a missing field or a failed dialog all end here and are only
                    // logged under the tag "EE".
                    Log.e("EE", e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private void startFragment() {
        fragmentManager = getFragmentManager();
        // Tab 0 is shown before the click listeners are set, so the index fragment is always the
        // first one visible.
        setFragment(0);
        setFooter(R.id.goIndex, 0);
        setFooter(R.id.goActivitiesList, 1);
        setFooter(R.id.goShopList, 2);
        setFooter(R.id.goMe, 3);
    }

    /**
     * Passes the city id to whichever filter panels are attached, then looks up that id in the
     * cached cities and pushes the matching name to the index tab. For example, id "12" matches a
     * cached model with id 12 and stops at the first match; an empty id or a missing cache skips
     * the lookup, and a non-empty id must parse as an int.
     */
    public void refreshCity(String id) {
        if (fragmentFilter.isAdded()) fragmentFilter.refreshCity(id);
        if (actFragmentFilter.isAdded()) actFragmentFilter.refreshCity(id);
        if (!id.isEmpty() && CacheManager.getIns().getCacheCity() != null) for (IDataModel m : CacheManager.getIns().getCacheCity()) {
            if (m.getId() == Integer.parseInt(id)) {
                fragmentIndex.OnCityChange(m.getName());
                break;
            }
        }
    }

    /**
     * Positions 0 to 3 select index, activities list, shop list and me; any other value leaves
     * every footer reset and every fragment hidden while still committing.
     */
    public void setFragment(int position) {
        resetFooter();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (position) {
            case 0:
                if (!fragmentIndex.isAdded()) {
                    transaction.add(R.id.container, fragmentIndex);
                    transaction.show(fragmentIndex);
                }
                else transaction.show(fragmentIndex);
                setFooter(R.id.footer, R.id.goIndexImage, R.mipmap.foot_index_selected, R.id.goIndexText, R.color.appLightOrange);
                break;
            case 1:
                if (!fragmentActivitiesList.isAdded()) {
                    // The filter is pointed at its list before either is added, so its first
                    // refresh reaches that list; later visits only show both fragments again.
                    actFragmentFilter.setTarget(fragmentActivitiesList);
                    transaction.add(R.id.container, fragmentActivitiesList);
                    transaction.add(R.id.filterPanel, actFragmentFilter);
                    transaction.show(fragmentActivitiesList);
                    transaction.show(actFragmentFilter);
                }
                else {
                    transaction.show(fragmentActivitiesList);
                    transaction.show(actFragmentFilter);
                }
                setFooter(R.id.footer, R.id.goActivitiesImage, R.mipmap.foot_activity_selected, R.id.goActivitiesText, R.color.appLightOrange);
                break;
            case 2:
                if (!fragmentShopList.isAdded()) {
                    fragmentFilter.setTarget(fragmentShopList);
                    transaction.add(R.id.container, fragmentShopList);
                    transaction.add(R.id.filterPanel, fragmentFilter);
                    transaction.show(fragmentShopList);
                    transaction.show(fragmentFilter);
                }
                else {
                    transaction.show(fragmentShopList);
                    transaction.show(fragmentFilter);
                }
                setFooter(R.id.footer, R.id.goShopImage, R.mipmap.foot_shop_selected, R.id.goShopText, R.color.appLightOrange);
                break;
            case 3:
                if (!fragmentMe.isAdded()) {
                    transaction.add(R.id.container, fragmentMe);
                    transaction.show(fragmentMe);
                }
                else {
                    transaction.show(fragmentMe);
                }
                setFooter(R.id.footer, R.id.goMeImage, R.mipmap.foot_me_selected, R.id.goMeText, R.color.appLightOrange);
                break;
        }
        transaction.commit();
    }

    /**
     * Each fragment, both filter panels included, is hidden unless it already is, so exactly the
     * chosen tab and its panel stay visible after setFragment.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (!fragmentIndex.isHidden()) transaction.hide(fragmentIndex);
        if (!fragmentActivitiesList.isHidden()) transaction.hide(fragmentActivitiesList);
        if (!fragmentShopList.isHidden()) transaction.hide(fragmentShopList);
        if (!fragmentMe.isHidden()) transaction.hide(fragmentMe);
        if (!fragmentFilter.isHidden()) transaction.hide(fragmentFilter);
        if (!actFragmentFilter.isHidden()) transaction.hide(actFragmentFilter);
    }

    /**
     * Looks up the image and text views inside the given footer layout and sets the icon resource
     * and text color, used both to highlight one tab and to reset all four.
     */
    private void setFooter(int layout, int resImg, int img, int resText, int txtColor) {
        ViewGroup viewGroup = (ViewGroup)findViewById(layout);
        ImageView imageView = (ImageView)viewGroup.findViewById(resImg);
        imageView.setImageResource(img);
        TextView textView = (TextView)viewGroup.findViewById(resText);
        textView.setTextColor(getResources().getColorStateList(txtColor));
    }

    private void resetFooter() {
        setFooter(R.id.footer, R.id.goIndexImage, R.mipmap.foot_index_default, R.id.goIndexText, R.color.appLightBlack);
        setFooter(R.id.footer, R.id.goActivitiesImage, R.mipmap.foot_activity_default, R.id.goActivitiesText, R.color.appLightBlack);
        setFooter(R.id.footer, R.id.goShopImage, R.mipmap.foot_shop_default, R.id.goShopText, R.color.appLightBlack);
        setFooter(R.id.footer, R.id.goMeImage, R.mipmap.foot_me_default, R.id.goMeText, R.color.appLightBlack);
    }

    /**
     * Attaches a click listener to one footer button; the id is the tab position that setFragment
     * receives.
     */
    private void setFooter(int layout, final int id) {
        ViewGroup viewGroup = (ViewGroup)findViewById(layout);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the "me" tab requires a login first
                if (id == 3) {
                    if (!UserManager.Ins.isLogin()) {
                        dialog.show();
                        // The tab switch is left to loginComplete, which shows tab 3 once the
                        // login succeeds.
                        UserManager.Ins.Login(Ins);
                        return;
                    }
                }
                isSwap = false;
                setFragment(id);
            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is always consumed here and answered with a confirmation dialog; other keys
                // fall through to the default handling.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.exit_app))
                        .setMessage(getString(R.string.exit_app_tip))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.cancel_exit),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(getString(R.string.exit_now),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Sends the home screen to the front instead of finishing,
                                        // so this activity and its tabs stay alive.
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(intent);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the activity is torn down, so no fix is delivered to a
        // destroyed listener.
        client.stop();
        super.onDestroy();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        bdLocation.getLocType();
        // The client is stopped after each fix, so loc holds one position until startLocation runs
        // again.
        client.stop();
        loc = new LocationInfo();
        loc.setLat(bdLocation.getLatitude());
        loc.setLon(bdLocation.getLongitude());
        // Address and city keep their LocationInfo defaults when the fix carries no such text.
        if (bdLocation.getAddrStr() != null) loc.setAddress(bdLocation.getAddrStr());
        if (bdLocation.getCity() != null) loc.setCity(bdLocation.getCity());
        try {
            // Errors thrown by the listener are swallowed so a failing reload cannot break
            // location handling.
            if (locationChange != null) locationChange.OnReload();
        } catch (Exception e) {

        }
    }

    public void startLocation() {
        client.start();
    }

    public LocationInfo getLoc() {
        return loc;
    }

    /**
     * Forwards the activity type to the activities filter and opens tab 1, marking the switch with
     * isSwap so code reading that flag can tell it from a footer click.
     */
    public void SwapActivityType(String activityType) {
        isSwap = true;
        actFragmentFilter.SwapActivityType(activityType);
        setFragment(1);
    }

    @Override
    public void loginComplete(int code) {
        // Repeats the tab 3 branch of setFragment, but commits allowing state loss, since this
        // callback can arrive after the activity state has been saved; any failure is ignored.
        try {
            resetFooter();
            if (this.dialog.isShowing()) this.dialog.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction);
            if (!fragmentMe.isAdded()) {
                transaction.add(R.id.container, fragmentMe);
                transaction.show(fragmentMe);
            }
            else {
                transaction.show(fragmentMe);
            }
            setFooter(R.id.footer, R.id.goMeImage, R.mipmap.foot_me_selected, R.id.goMeText, R.color.appLightOrange);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void loginFail(int code) {
        // Only closes the loading dialog; the current tab and footer stay as they were.
        if (this.dialog.isShowing()) this.dialog.dismiss();
    }
}
