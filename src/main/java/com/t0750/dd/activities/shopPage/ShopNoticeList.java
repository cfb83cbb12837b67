/*
 * Shows notices in a list with pull-to-refresh and load-more, and a tapped notice opens
 * ShopBaseDetail for its supplier id. A NoticeSink loads the data, the adapter is built over
 * sink.getData(), and results come back through the IDataNotify callbacks. Each callback dismisses
 * the loading dialog, ends the list's refresh or load-more state, updates whether more can load
 * and toggles the empty image. The header options either clear the sink's key or set it to
 * location parameters, then reload.
 */
package com.t0750.dd.activities.shopPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.adapter.NoticeAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.model.NoticeModel;
import com.t0750.dd.sink.NoticeSink;
import com.t0750.dd.util.CustomListView;
import com.t0750.dd.util.LoadingDialog;

public class ShopNoticeList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, IDataNotify {

    private CustomListView listView;
    private NoticeAdapter adapter;
    private NoticeSink sink;
    private HeaderOptions headerOptions;
    private LoadingDialog loading;
    private ImageView no_data;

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
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_notice_list);
        // The sink gets this activity, and the adapter is built over the sink's data list.
        sink = new NoticeSink(this);
        adapter = new NoticeAdapter(this, sink.getData());
        listView = (CustomListView) findViewById(R.id.noticeList);
        // This anonymous listener handles taps; the activity's own onItemClick is never passed to
        // the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NoticeModel model = (NoticeModel) adapterView.getAdapter().getItem(position);
                Intent intent = new Intent(ShopNoticeList.this,ShopBaseDetail.class);
                intent.putExtra("id",model.getSupplier_id());
                startActivity(intent);

            }
        });
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                sink.loadMore();
            }
        });
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sink.reloadData();
            }
        });
        listView.LoadingMoreFinish(true);
        loading = new LoadingDialog(this);
        no_data = (ImageView) findViewById(R.id.no_data);

        init();
    }

    private void init() {
        setHeader();
        // The first load runs 200 ms after onCreate, and the dialog stays up until a sink callback
        // dismisses it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sink.reloadData();
                loading.show();
            }
        }, 200);

    }

    private void setHeader() {
        headerOptions = new HeaderOptions();
        headerOptions.headerBuild(this, R.id.header, 2);
        headerOptions.setPageTitle(getString(R.string.shopNoticeListTitle));
        headerOptions.setGoOptions(this, R.id.noticeListBody, R.layout.notice_options_layout, false);
        headerOptions.goOptions.setOnClickListener(this);
        headerOptions.getOptionsView().findViewById(R.id.newestNotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerOptions.getOptionsWindow().dismiss();
                // An empty key drops any location filter before reloading.
                sink.setKey("");
                sink.reloadData();
                loading.show();
            }
        });
        headerOptions.getOptionsView().findViewById(R.id.nearestNotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only when a location is known; otherwise the menu stays open and nothing
                // reloads. The key sends longitude as xpoint and latitude as ypoint, for example
                // "&xpoint=113.1&ypoint=22.5".
                if (Template.Ins.getLoc() != null) {
                    headerOptions.getOptionsWindow().dismiss();
                    String keyword = "&xpoint=" + Template.Ins.getLoc().getLon() + "&ypoint=" + Template.Ins.getLoc().getLat();
                    sink.setKey(keyword);
                    sink.reloadData();
                    loading.show();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the header options button is handled; it opens the options window below itself.
        if (view == headerOptions.goOptions) {
            headerOptions.getOptionsWindow().showAsDropDown(view);
        }
    }

    @Override
    public void OnKeywordChange(String key) {
    }

    @Override
    public void OnFilterChange(String filter) {
    }

    @Override
    public void OnCityChange(String cityName) {

    }

    @Override
    public void OnPreLoad() {
        if (loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Ends the pull-to-refresh, sets load-more from sink.canGetMore() and refreshes the adapter.
     * An empty result shows the empty image and ends load-more.
     */
    @Override
    public void OnReload() {
        if (loading.isShowing()) {
            loading.dismiss();
        }
        listView.onRefreshComplete();
        listView.setCanLoadMore(sink.canGetMore());
        adapter.notifyDataSetChanged();
        if (sink.getData().size() == 0) {
            no_data.setVisibility(View.VISIBLE);
            listView.LoadingMoreFinish(true);
        } else {
            no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Same as OnReload, but ends the load-more footer instead of the refresh header.
     */
    @Override
    public void OnLoadMore() {
        if (loading.isShowing()) {
            loading.dismiss();
        }
        listView.onLoadMoreComplete();
        listView.setCanLoadMore(sink.canGetMore());
        adapter.notifyDataSetChanged();
        if (sink.getData().size() == 0) {
            no_data.setVisibility(View.VISIBLE);
            listView.LoadingMoreFinish(true);
        } else {
            no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Ends both refresh and load-more, since the error can come from either; the adapter is left
     * unrefreshed, and the empty image depends on the data already held.
     */
    @Override
    public void OnLoadError() {
        if (loading.isShowing()) {
            loading.dismiss();
        }
        listView.onLoadMoreComplete();
        listView.onRefreshComplete();
        listView.setCanLoadMore(sink.canGetMore());
        if (sink.getData().size() == 0) {
            no_data.setVisibility(View.VISIBLE);
            listView.LoadingMoreFinish(true);
        } else {
            no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
