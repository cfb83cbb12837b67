/*
 * Shows a swipeable gallery of photo URLs with a page counter, in one of two modes picked by the
 * "fromdetail" intent extra. In the default mode the URLs come from the intent's "data" list and
 * the header button is hidden. Otherwise the activity asks UserManager for the user's own shop
 * gallery, passing itself as listener, and OnReload builds the pager from UserManager's gallery
 * list. In that mode the header button deletes the photo at currentIndex, and a positive status in
 * OnOperateResult requests the gallery again. currentIndex is shared by the pager's item-change
 * listener and the delete handler.
 */
package com.t0750.dd.activities.shopPage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.t0750.dd.R;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ShopPhotoActivity extends Activity implements IUserOperate,IDataNotify
{
    private GalleryViewPager mViewPager;
    private HeaderOptions option;

    private TextView tuanphototitle,tuanphotoindex,tuanphotocontext;

    private LoadingDialog loading;

    /**
     * Zero-based position of the photo on screen. The pager listener updates it, OnReload resets
     * it to 0, and the delete button uses it as an index into UserManager's gallery list.
     */
    private int currentIndex;


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar feature has to be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tuanphoto);
        // setHeader creates option, so it must run before either branch touches option.postButton.
        setHeader(R.string.shop_photo);
        tuanphototitle=(TextView)this.findViewById(R.id.tuanphototitle);
        tuanphotoindex=(TextView)this.findViewById(R.id.tuanphotoindex);
        tuanphotocontext=(TextView)this.findViewById(R.id.tuanphotocontext);

        loading= new LoadingDialog(this);
        loading.show();
        loading.setText(getString(R.string.load_gallary));
        // A missing extra reads as true, so only an explicit false loads the user's own shop
        // gallery. The loading dialog shown above is dismissed at once in this branch.
        if(this.getIntent().getBooleanExtra("fromdetail",true))
        {
            //加载到某个展示的url走这里
            if(loading.isShowing())
                loading.dismiss();
            option.postButton.setVisibility(View.GONE);
            final List<String> photo= new ArrayList<String>();
            final ArrayList<String> items=this.getIntent().getStringArrayListExtra("data");
            // Each item is tried as a JSON object with an "img" field, and an item that fails is
            // used as the URL itself. For example, {"img":"a.jpg"} gives a.jpg and plain b.jpg
            // stays b.jpg, so photo gets one entry per item.
            for(int i=0;i<items.size();i++)
            {
                try
                {
                    JSONObject json=new JSONObject(items.get(i));
                    photo.add(json.getString("img"));
                }catch (JSONException ee){photo.add(items.get(i));}
            }

            UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, photo);
            pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                @Override
                public void onItemChange(int currentPosition) {
                    currentIndex=currentPosition;
                    // The counter is one-based: position 2 in a list of 5 reads "3/5".
                    tuanphotoindex.setText((currentPosition+1)+"/"+items.size());
                }
            });
            mViewPager = (GalleryViewPager)this.findViewById(R.id.tuanphotoGalleryViewPager);
            mViewPager.setAdapter(pagerAdapter);
            // Returning here keeps the delete button from being wired in this mode.
            return;
        }
        //加载自己商铺的图片
        UserManager.Ins.getMyShopGallary(""+UserManager.Ins.getMyShop().getId(), this);

        option.postButton.setText(getString(R.string.delete));
        option.postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.show();
                loading.setText(getString(R.string.delete_gallary));
                String link="http://api.shop.example/api.php?c=supplier&a=galleryDelete";
                AjaxParams param= new AjaxParams();
                try {
                    // The gallery entry at currentIndex is parsed as JSON and its "id" is posted.
                    // If parsing or the "id" lookup fails, no request is sent.
                    JSONObject json=new JSONObject(UserManager.Ins.getMyGallary().get(currentIndex));
                    param.put("id",json.getString("id"));
                    UserManager.Ins.UserOperate(ShopPhotoActivity.this,link,0,param);
                }catch (JSONException ee){}
            }
        });
    }
    /**
     * Builds the header into R.id.header, passing the mode value 5 as given, then sets the title
     * from a string resource.
     */
    private void setHeader(int title)
    {
        option= new HeaderOptions();
        option.headerBuild(this,R.id.header,5);
        option.setPageTitle(getString(title));
        //设置头部
    }
            /**
             * Dismisses the dialog, toasts the server's "info" text and, when "status" is above 0,
             * loads the gallery again. A reply missing "info" or "status" ends in the retry toast.
             */
            @Override
    public void OnOperateResult(JSONObject result, int what) {
        if(loading.isShowing())
        loading.dismiss();
        try
        {
            Toast.makeText(this,result.getString("info"),Toast.LENGTH_SHORT).show();
            if(result.getInt("status")>0)
            UserManager.Ins.getMyShopGallary(UserManager.Ins.getMyShop().getId(),this);
        }catch (JSONException ee){
            Toast.makeText(this,getString(R.string.error_retry),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnOperateFail(int what) {
        if(loading.isShowing())
            loading.dismiss();

        Toast.makeText(this,getString(R.string.error_retry),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnOperateResult(File result) {

    }



    @Override
    public void OnReload() {
        if(loading.isShowing())
            loading.dismiss();

        currentIndex=0;
        //重载
        List<String> photo= new ArrayList<String>();
        if(UserManager.Ins.getMyGallary().size()==0)
        {finish();}
        else
        {
            for(int i=0;i<UserManager.Ins.getMyGallary().size();i++)
            {

                // Entries that fail to parse or lack "img" are skipped, so photo can hold fewer
                // items than the gallery list. The counter below divides by the gallery list's
                // size.
                try
                {
                    JSONObject json=new JSONObject(UserManager.Ins.getMyGallary().get(i));
                    photo.add(json.getString("img"));
                }catch (JSONException ee){}
            }


            UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, photo);
            pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                @Override
                public void onItemChange(int currentPosition) {
                    currentIndex=currentPosition;
                    tuanphotoindex.setText((currentPosition+1)+"/"+UserManager.Ins.getMyGallary().size());
                }
            });
            mViewPager = (GalleryViewPager)this.findViewById(R.id.tuanphotoGalleryViewPager);
            mViewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public void OnLoadMore() {

    }

    @Override
    public void OnLoadError() {
        if(loading.isShowing())
            loading.dismiss();
    }

    @Override
    public void OnPreLoad() {

    }

    @Override
    public void OnCityChange(String newCity) {

    }

    @Override
    public void OnFilterChange(String newType) {

    }

    @Override
    public void OnKeywordChange(String newKey) {

    }
}
