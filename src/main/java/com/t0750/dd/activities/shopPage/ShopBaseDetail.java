/*
 * Shows one shop's details, loaded by the "id" extra of the launching Intent, and offers calling,
 * copying the WeChat text, sharing, following, claiming and paying. Each request goes through
 * UserManager.Ins.UserOperate with a type code (0 claim, 1 detail, 2 follow), and its answer comes
 * back through OnOperateResult or OnOperateFail, which branch on that code. The detail answer
 * fills the shared model field, which the share, call, photo and pay handlers read later, so those
 * actions need the detail load to have finished. Pay and follow check login first; this activity
 * or the inner AddFavHandler gets the login callback and carries the action on. Leaving through
 * the back key or the header back button returns result code 2 with "success" false.
 */
package com.t0750.dd.activities.shopPage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.activities.payPage.Start;
import com.t0750.dd.adapter.ActivitiesListAdapter;
import com.t0750.dd.adapter.ShopDetailGalleryAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.ILoginResult;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.ActiveModel;
import com.t0750.dd.model.ShopDetailImgItem;
import com.t0750.dd.model.ShopDetailModel;
import com.t0750.dd.util.LoadingDialog;
import com.t0750.dd.util.ExpandedGridView;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBaseDetail extends FinalActivity implements IUserOperate, View.OnClickListener, ILoginResult {

    @ViewInject(id = R.id.shopName)
    private TextView shopName;

    @ViewInject(id = R.id.shopImage,click = "onClick")
    private ImageView shopImage;

    @ViewInject(id = R.id.locateMapText)
    private TextView locateText;

    @ViewInject(id = R.id.phoneText)
    private TextView phoneText;

    @ViewInject(id = R.id.weChatText)
    private TextView wechatText;

    @ViewInject(id = R.id.shopSee)
    private TextView shopSee;

    @ViewInject(id = R.id.shopFans)
    private TextView shopFans;

    @ViewInject(id = R.id.shopStatus)
    private TextView shopStatus;

    @ViewInject(click = "onClick", id = R.id.goPhone)
    private RelativeLayout goTel;

    @ViewInject(id = R.id.shopNotice)
    private TextView shopNotice;

    @ViewInject(id = R.id.shopHour)
    private TextView shopHour;

    @ViewInject(id = R.id.activitiesList)
    private ExpandedGridView activitiesList;

    @ViewInject(id = R.id.galleryList)
    private ExpandedGridView galleryList;

    @ViewInject(click = "onClick", id = R.id.shop_detail_photo)
    private RelativeLayout photoList;

    private RelativeLayout shopAuth;

    @ViewInject(click = "takeIt", id = R.id.followThisShop)
    private Button followThis;

    @ViewInject(id = R.id.quickPay)
    private Button quickPay;

    @ViewInject(id = R.id.scrollPanel)
    private ScrollView scrollPanel;

    @ViewInject(id = R.id.payPanel)
    private RelativeLayout payPanel;

    @ViewInject(id = R.id.claimPanel)
    private RelativeLayout claimPanel;

    /**
     * Null until a type 1 answer arrives; the share, call, photo and pay handlers read it
     * afterwards.
     */
    private ShopDetailModel model;

    /**
     * Created in init before setDetail, which shows it at once; shown before each request and
     * dismissed in the result and fail callbacks.
     */
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws; the injected
        // view fields are used only after setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_detail);
        // Logged in: goes straight to loginComplete(0), the same path a finished login takes.
        // Otherwise this activity is passed as the ILoginResult, so loginComplete runs once the
        // login succeeds.
        payPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!UserManager.Ins.isLogin()){
                    UserManager.Ins.Login(ShopBaseDetail.this);
                }else{
                    loginComplete(0);
                }
            }
        });
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Numbers of 7 characters or fewer count as missing: "1234567" shows the no-phone
                // toast, while an 8-character number is dialed directly with ACTION_CALL.
                if (phoneText.getText().length() > 7) {
                    Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneText.getText().toString()));
                    startActivity(intent);
                }else{
                    Toast.makeText(ShopBaseDetail.this,getString(R.string.shop_no_tel),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same login-then-pay flow as the pay panel above.
        quickPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!UserManager.Ins.isLogin()){
                    UserManager.Ins.Login(ShopBaseDetail.this);
                }else{
                    loginComplete(0);
                }
            }
        });
        // With empty WeChat text the click does nothing; otherwise the text goes to the clipboard
        // as plain text and a toast confirms it.
        followThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wechatText.getText().length() != 0) {
                    //获得剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData

                    ClipData mClipData = ClipData.newPlainText("text", wechatText.getText());
                    // 将ClipData内容放到系统剪贴板里。
                    cmb.setPrimaryClip(mClipData);
                    Toast.makeText(ShopBaseDetail.this, getString(R.string.copyWXComplete), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs after every listener is attached, so the detail request starts only once the screen
        // can react to it.
        init();
    }

    private void init() {
        setHeader();
        loading = new LoadingDialog(ShopBaseDetail.this);
        setDetail();
    }

    /**
     * Builds the header with its drop-down options window and wires back, share and follow; the
     * options view must exist before the share and follow buttons can be looked up in it.
     */
    private void setHeader() {
        final HeaderOptions headerOptions = new HeaderOptions();
        headerOptions.headerBuild(this, R.id.header, 2);
        headerOptions.setPageTitle(getString(R.string.shopBaseDetailTitle));
        headerOptions.setGoOptions(this, R.id.shopBaseDetailBody, R.layout.shop_base_detail_options_layout, false);
        headerOptions.goOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerOptions.getOptionsWindow().showAsDropDown(v);
            }
        });

        // Mirrors the back key in onKeyDown: result code 2 with "success" false, then finish.
        headerOptions.goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopBaseDetail.this, Template.class);
                intent.putExtra("success", false);
                setResult(2, intent);
                ShopBaseDetail.this.finish();
            }
        });



        ViewGroup btn = (ViewGroup) headerOptions.getOptionsView().findViewById(R.id.shopBaseDetailShare);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception is swallowed; if model is still null because details have not
                // loaded, the share is silently skipped.
                try {
                    headerOptions.getOptionsWindow().dismiss();
                    OnekeyShare oks = new OnekeyShare();
                        oks.setText(shopName.getText().toString());
                        oks.setTitle(shopName.getText().toString());
                    if (model.getImg() != null && model.getImg().contains("http://")) {
                        oks.setImageUrl(model.getImg());
                    } else {
                        oks.setImageUrl("http://media.example/uploads/ic_launcher.png");
                    }
                        // The shared page link is built from the loaded model's id.
                        oks.setUrl("http://media.example/Html/Supplier/Supplier-" + model.getId() + ".html");
                    //启动分享GUI
                    oks.show(ShopBaseDetail.this);
                } catch (Exception e) {
                }
            }
        });

        ViewGroup attentBtn = (ViewGroup) headerOptions.getOptionsView().findViewById(R.id.shopBaseDetailFollow);
        attentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerOptions.getOptionsWindow().dismiss();
                try {
                    // Not logged in: AddFavHandler is the login callback, so the follow request
                    // runs after login instead of this activity's pay flow.
                    if (UserManager.Ins.getUser() == null) {
                        UserManager.Ins.Login(new AddFavHandler());
                    } else {
                        loading.show();
                        loading.setText(getString(R.string.dialog_tip_handle));
                        // The follow request uses the Intent's id, not model's, so it works before
                        // details load; its answer arrives as type 2.
                        String link = "http://api.example/api.php?c=user&a=followAdd&id=" + getIntent().getStringExtra("id");
                        UserManager.Ins.UserOperate(ShopBaseDetail.this, link, 2);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends the type 1 request; OnOperateResult then fills every view from the answer.
     */
    private void setDetail() {
        loading.show();
        String shopid = getIntent().getStringExtra("id");
        if (shopid != null) {
            String link = "http://api.example/api.php?c=user&a=supplierDetail&id=" + shopid;
            UserManager.Ins.UserOperate(this, link, 1);
        }
    }

    /**
     * The back key finishes with result code 2 and "success" false, like the header back button;
     * other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            //监听返回键
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(ShopBaseDetail.this, Template.class);
                intent.putExtra("success", false);
                setResult(2, intent);
                this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the claim request for the Intent's shop id as type 0; the outcome comes back through
     * OnOperateResult or OnOperateFail.
     */
    public void takeIt(View v) {
        loading.show();
        String shopid = getIntent().getStringExtra("id");
        if (shopid != null) {
            String link = "http://api.example/api.php?c=supplier&a=supplierClaim&id=" + shopid;
            UserManager.Ins.UserOperate(this, link, 0);
        }
    }

    // type: 0 = claim shop, 1 = shop detail, 2 = follow shop
    @Override
    public void OnOperateResult(JSONObject result, int type) {
        // Dismissed first for every type, so the dialog closes even when the body below throws.
        if (loading.isShowing()) {
            loading.dismiss();
        }
        try {
            // A null answer is ignored with no message.
            if (result != null) {
                if (type == 0) {
                    // A status below 1 is a refused claim: for example status 0 shows the server's
                    // "info" text and the page stays open. Otherwise RESULT_OK with "success" true
                    // is returned and the activity finishes.
                    if (result.getInt("status") < 1) {
                        Toast.makeText(ShopBaseDetail.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (shopAuth != null) {
                            shopAuth.setVisibility(View.GONE);
                        }
                        Intent intent = new Intent(ShopBaseDetail.this, Template.class);
                        intent.putExtra("success", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (type == 1) {
                    // A missing "data" object throws JSONException, caught at the bottom, which
                    // leaves the page unfilled.
                    model = new ShopDetailModel(result.getJSONObject("data"));
                    Template.Ins.displayImage(shopImage, model.getImg());
                    shopImage.setOnClickListener(this);
                    shopName.setText(model.getName());
                    locateText.setText(model.getAddress());
                    phoneText.setText(model.getTel());
                    shopSee.setText(model.getAccessCount());
                    shopFans.setText(model.getFollowCount());
                    shopStatus.setText(model.getCateName());
                    shopHour.setText(model.getHour());
                    // An empty notice shows the placeholder string instead of a blank line.
                    if (model.getNotice().length() == 0) {
                        shopNotice.setText(getString(R.string.no_notice));
                    } else {
                        shopNotice.setText(model.getNotice());
                    }
                    wechatText.setText(model.getWeixin());
                    // Hides the whole WeChat row when the shop has no WeChat text.
                    if (wechatText.getText().length() == 0) {
                        findViewById(R.id.wxPanel).setVisibility(View.GONE);
                    }
                    // The claim panel is shown only for the exact value "1", in any letter case;
                    // otherwise it keeps its layout visibility.
                    if (model.getIs_claim().equalsIgnoreCase("1")) {
                        claimPanel.setVisibility(View.VISIBLE);
                    }
                    // Exceptions while building the two grids are swallowed, so the dialog dismiss
                    // and focus request below still run.
                    try {
                        if (model.getGallay() != null) {
                            ShopDetailGalleryAdapter galleryAdapter = new ShopDetailGalleryAdapter(this, model.getGallay());
                            galleryList.setAdapter(galleryAdapter);
                            galleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // onClick(null) matches none of the goTel, photoList or
                                    // shopImage checks, so it always reaches the final branch and
                                    // opens the viewer with the whole gallery.
                                    onClick(null);
                                }
                            });
                        }
                        if (model.getActivies() != null) {
                            ActivitiesListAdapter activitiesAdapter = new ActivitiesListAdapter(this, model.getActivies());
                            activitiesAdapter.isFromShopDetail=true;
                            activitiesList.setAdapter(activitiesAdapter);
                            activitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    ActiveModel active=(ActiveModel)adapterView.getAdapter().getItem(position);
                                    // Event type "4" opens the coupon screen; any other type opens
                                    // the activity detail screen; in both the id is passed as a
                                    // String.
                                    if(active.getEventType().equals("4")){
                                        Intent intent = new Intent(ShopBaseDetail.this,CouponDetail.class);
                                        intent.putExtra("id","" +  active.getId());
                                        startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(ShopBaseDetail.this, ActiveDetailActivity.class);
                                        intent.putExtra("id", "" + active.getId());
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }catch (Exception e){}

                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    findViewById(R.id.scrollTop).requestFocus();
                } else if (type == 2) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    try {
                        // Follow answers show the server's "info" text whatever the status is.
                        Toast.makeText(ShopBaseDetail.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnOperateFail(int type) {
        if (loading.isShowing()) {
            loading.dismiss();
        }


        if (type == 0) {
            Toast.makeText(ShopBaseDetail.this, getString(R.string.rec_shop_fail), Toast.LENGTH_SHORT).show();
        } else if (type == 1) {
            Toast.makeText(ShopBaseDetail.this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
        } else if (type == 2) {
            Toast.makeText(ShopBaseDetail.this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnOperateResult(final File file) {

    }

    @Override
    public void onClick(View view) {
        if (view == goTel) {
            if (model != null && model.getTel() != null && model.getTel().length() > 7) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + model.getTel()));
                startActivity(intent);
            }
        }else if (view == photoList&&(model==null||model.getGallay()==null||model.getGallay().size()==0)){
            Toast.makeText(ShopBaseDetail.this, getString(R.string.shop_no_gallary), Toast.LENGTH_SHORT).show();
        }else if(view==shopImage){
            if(model!=null&&model.getImg()!=null&&model.getImg().contains("http://")){
                Intent intent = new Intent(ShopBaseDetail.this, ShopPhotoActivity.class);
                intent.putExtra("fromdetail", true);
                ArrayList<String> photos=new ArrayList<>();
                photos.add(model.getImg());
                intent.putStringArrayListExtra("data", photos);
                startActivity(intent);
            }

        } else{
            // Reached by photoList with a non-empty gallery and by gallery taps through
            // onClick(null); passes each gallery item's json string to the viewer.
            Intent intent = new Intent(ShopBaseDetail.this, ShopPhotoActivity.class);
            intent.putExtra("fromdetail", true);
            ArrayList<String> photos=new ArrayList<>();
            for(ShopDetailImgItem item:model.getGallay()){
                photos.add(item.json);
            }
            intent.putStringArrayListExtra("data", photos);
            startActivity(intent);
        }
    }

    @Override
    public void loginComplete(int code) {
        //登录成功后的处理
        if (model != null) {
            Intent intent = new Intent(ShopBaseDetail.this,Start.class);
            try{
                intent.putExtra("supplierId",model.getId());
                intent.putExtra("supplierName",model.getName());
                intent.putExtra("is_part_discount","0");
            }catch (Exception e){}
            startActivity(intent);
        }

    }

    @Override
    public void loginFail(int code) {
        //登录失败后的处理
    }

    /**
     * Login callback for the follow action: after a successful login it sends the same type 2
     * follow request as the header button and shows the dialog; a failed login does nothing.
     */
    class AddFavHandler implements ILoginResult {

        @Override
        public void loginComplete(int code) {
            String link = "http://api.example/api.php?c=user&a=followAdd&id=" + getIntent().getStringExtra("id");
            UserManager.Ins.UserOperate(ShopBaseDetail.this, link, 2);
            loading.show();
        }

        @Override
        public void loginFail(int code) {

        }
    }
}
