/*
 * Shop list tab backed by IndexSink, which loads pages and reports back through the IDataNotify
 * callbacks OnPreLoad, OnReload, OnLoadMore and OnLoadError. Pull-to-refresh calls reloadData and
 * reaching the list end calls loadMore. Each callback closes the loading dialog, ends the list's
 * refresh or load state, sets whether more can load from sink.canGetMore, and toggles the no-data
 * image. A search started from the header returns through onActivityResult with request code 0 and
 * sets the keyword. OnFollow posts a followAdd request through UserManager, or first logs in and
 * resumes the request in loginComplete.
 */
package com.t0750.dd.activities.root;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.activities.Search;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.adapter.IndexShopListAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.interfaces.ILoginResult;
import com.t0750.dd.interfaces.IShopFollow;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.IndexModel;
import com.t0750.dd.sink.IndexSink;
import com.t0750.dd.util.CustomListView;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShopList extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener
                        ,IUserOperate,IDataNotify,IShopFollow,ILoginResult{
    private HeaderOptions headerOptions=new HeaderOptions();
    private View view;
    private String keyword;
    private Context context;
    private Activity activity;
    private CustomListView customView;
    private ImageView no_data;
    /**
     * The sink owns the shop list that the adapter displays, so the callbacks only need to call
     * notifyDataSetChanged.
     */
    private IndexSink sink;
    private IndexShopListAdapter adapter;
    private LoadingDialog loading;
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

            // After 100 ms the first load runs, applying the saved lastQuery filter when it is
            // non-empty. The sink already exists because onCreateView runs before
            // onActivityCreated.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String lastQuery=CacheManager.getIns().getSetting("lastQuery");
                    if(lastQuery.length()>0){
                        sink.setCateRegion(lastQuery);
                    }
                    sink.reloadData();
                }
            },100);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_shop_list, container, false);
        activity=getActivity();
        context=this.getActivity().getApplicationContext();
        init();
        return view;
    }

    private void init() {
        setHeader();
        customView= (CustomListView) view.findViewById(R.id.shopList);
        sink=new IndexSink(this);
        // The adapter is given the sink's own list, so data loaded by the sink shows up without
        // copying.
        adapter=new IndexShopListAdapter(activity, sink.getData(),this);
        customView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sink.reloadData();
            }
        });
        customView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                sink.loadMore();
            }
        });
        customView.setAdapter(adapter);
        // Starts the footer in its finished state until the first load reports whether more pages
        // exist.
        customView.LoadingMoreFinish(true);
        customView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndexModel model=(IndexModel)(parent.getAdapter().getItem(position));
                Intent intent=new Intent(activity,ShopBaseDetail.class);
                intent.putExtra("id",model.getId()+"");
                // Request code 1 routes this detail page's result to the second branch of
                // onActivityResult.
                activity.startActivityFromFragment(FragmentShopList.this,intent,1);
            }
        });
        loading=new LoadingDialog(getActivity());
        no_data= (ImageView) view.findViewById(R.id.no_data);
    }
    private void setHeader() {
        headerOptions.headerBuild(view, R.id.header, 11);
        headerOptions.setFirstShopTitle(context.getString(R.string.shopListTitle));
        headerOptions.goSingleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Search.class);
                // Request code 0 makes the search result come back to the keyword branch of
                // onActivityResult.
                FragmentShopList.this.getActivity().startActivityFromFragment(FragmentShopList.this, intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==0){
            // The result is applied only when data is present and the result code is not
            // RESULT_OK. An empty result clears the keyword; otherwise it becomes a query
            // fragment, for example "pizza" becomes "&keyword=pizza".
            if(resultCode!=Activity.RESULT_OK && data!=null){
                String result = data.getStringExtra("result");
                if(result.equalsIgnoreCase("")){
                    sink.setKeyword("");
                }else{
                    sink.setKeyword("&keyword=" + data.getStringExtra("result"));
                }
                sink.reloadData();
            }
        }else if(requestCode==1){
            if(data!=null){
                data.getBooleanExtra("success",false);
            }
        }
    }
    private String param;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void OnReload() {
        if(loading.isShowing()){
            loading.dismiss();
        }
        // Unlike OnLoadMore, a reload also scrolls back to the first row.
        customView.onRefreshComplete();
        customView.setCanLoadMore(sink.canGetMore());
        adapter.notifyDataSetChanged();
        customView.setSelection(0);
        // An empty result shows the no-data image and marks loading as finished so the footer does
        // not keep asking for pages.
        if(sink.getData().size()==0){
            no_data.setVisibility(View.VISIBLE);
            customView.LoadingMoreFinish(true);
        }else{
            no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnLoadMore() {
        if(loading.isShowing()){
            loading.dismiss();
        }
        customView.onLoadMoreComplete();
        customView.setCanLoadMore(sink.canGetMore());
        adapter.notifyDataSetChanged();
        if(sink.getData().size()==0){
            no_data.setVisibility(View.VISIBLE);
            customView.LoadingMoreFinish(true);
        }else{
            no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnLoadError() {
        if(loading.isShowing()){
            loading.dismiss();
        }
        // Both the refresh and load-more states are completed, because the failed request could
        // have been either one.
        customView.onLoadMoreComplete();
        customView.onRefreshComplete();
        customView.setCanLoadMore(sink.canGetMore());
        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
        if(sink.getData().size()==0){
            no_data.setVisibility(View.VISIBLE);
            customView.LoadingMoreFinish(true);
        }else{
            no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnPreLoad() {
        if(!loading.isShowing()){
            loading.show();
        }
    }

    @Override
    public void OnKeywordChange(String keyword) {
        // The keyword is passed to the sink as given, without the "&keyword=" prefix that
        // onActivityResult adds.
        sink.setKeyword(keyword);
        sink.reloadData();
    }

    @Override
    public void OnFilterChange(String param) {
        // A filter change drops any search keyword, then applies the new category or region
        // parameter before reloading.
        sink.setKeyword("");
        this.param=param;
        sink.setCateRegion(param);
        sink.reloadData();
    }

    @Override
    public void OnCityChange(String city) {
        if(loading.isShowing()){
            loading.dismiss();
        }
        if(!city.equals("")){
            headerOptions.setLocateText(city);
        }
    }

    @Override
    public void OnFollow(String id) {
        if(UserManager.Ins.getUser()==null){
            // The shop id is kept so loginComplete can send the follow request once login
            // finishes.
            attentId=id;
            UserManager.Ins.Login(this);
        }else{
            loading.show();
            String url="http://api.citydeals.example/api.php?c=user&a=followAdd&id=" + id;
            // Code 0 is echoed back to OnOperateResult, which shows the server's "info" message as
            // a toast.
            UserManager.Ins.UserOperate(this,url,0);
        }
    }
    private String attentId;
    @Override
    public void OnOperateResult(JSONObject result, int code) {
        if(loading.isShowing()){
            loading.dismiss();
        }
        try {
            // If the reply has no "info" string, the JSONException is swallowed and no toast
            // appears.
            Toast.makeText(activity, result.getString("info"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
        }
    }

    @Override
    public void OnOperateFail(int code) {
        Toast.makeText(activity, R.string.error_retry, Toast.LENGTH_SHORT).show();
        if(loading.isShowing()){
            loading.dismiss();
        }
    }

    @Override
    public void OnOperateResult(File f) {

    }
    @Override
    public void loginComplete(int code) {
        // Re-sends the follow request for the id saved in OnFollow, whatever login code is passed.
        loading.show();
        String url = "http://api.citydeals.example/api.php?c=user&a=followAdd&id=" + attentId;
        UserManager.Ins.UserOperate(this, url, 0);
    }

    @Override
    public void loginFail(int code) {

    }
}
