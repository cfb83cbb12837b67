/*
 * Shows the saved search keywords in a list and returns a typed or chosen keyword to the activity
 * that started this one. A keyword comes either from the header search field through its search
 * button or from a tapped history row, which is first copied into that field. Both paths post the
 * same delayed runnable, which saves the keyword through CacheManager, URL-encodes it into the
 * result intent and finishes. The history list is one ArrayList shared with the adapter, so it is
 * cleared and refilled in place.
 */
package com.t0750.dd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.adapter.SearchHistoryListAdapter;
import com.t0750.dd.db.SearchModel;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.util.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Search extends FinalActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    @ViewInject(id = R.id.cleanHistoryList, click = "OnClick")
    private TextView cleanList;
    private Handler handler = new Handler();
    /**
     * Reads the keyword from the header search field at run time rather than at post time, so a
     * row tap that has just set the field text is what gets saved and returned.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SearchModel m = new SearchModel();
            m.setKeyword(headerOptions.txtSearch.getText().toString());
            CacheManager.getIns().saveSearchKeyword(m.getKeyword());
            Intent intent = new Intent(Search.this, Template.class);
            try {
                // The keyword is URL-encoded as UTF-8, so "a b" is returned as "a+b"; if the
                // encoding is reported unsupported, the raw text is returned instead.
                intent.putExtra("result", URLEncoder.encode(m.getKeyword(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                intent.putExtra("result", m.getKeyword());
            }
            // Result code 0 carries the keyword in the "result" extra, while the header back
            // button finishes with code -1 and no data, so the caller can tell the two apart by
            // code alone.
            setResult(0, intent);
            finish();
        }
    };
    /**
     * This same instance is handed to the adapter, so it must be mutated in place and never
     * replaced, or the list view stops reflecting it.
     */
    private List<String> list = new ArrayList<String>();
    private boolean cancel;
    private HeaderOptions headerOptions;
    private SearchHistoryListAdapter historyListAdapter;
    private LoadingDialog loading;

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search);
        loading = new LoadingDialog(this);
        init();
    }

    private void init() {
        setHeader();
        // The dialog is shown and then dismissed inside loadHistorySearch on the same thread,
        // since the history is read synchronously from CacheManager.
        loading.show();
        loadHistorySearch();
        cancel = false;
    }

    private void setHeader() {
        headerOptions = new HeaderOptions();
        // 7 selects the search header layout
        headerOptions.headerBuild(this, R.id.header, 7);
        headerOptions.doSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerOptions.txtSearch.clearFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(headerOptions.txtSearch.getWindowToken(), 0);
                // Posting with a 100 ms delay runs the save-and-finish step after this click
                // handler returns and after the keyboard-hide request has been issued.
                handler.postDelayed(runnable, 100);

            }
        });
        headerOptions.goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(-1);
                finish();
            }
        });
    }

    private void loadHistorySearch() {
        listView = (ListView)findViewById(R.id.historyList);
        listView.setOnItemClickListener(this);
        historyListAdapter = new SearchHistoryListAdapter(this, list);
        listView.setAdapter(historyListAdapter);
        // Clearing before addAll keeps the history from being duplicated if this method runs again
        // on the same list.
        list.clear();
        list.addAll(CacheManager.getIns().getSearchKeywords());
        historyListAdapter.notifyDataSetChanged();
        listView.invalidate();
        if (loading.isShowing()) loading.dismiss();
    }

    /**
     * Bound to the clean-history view by name through the ViewInject click attribute, so renaming
     * this method breaks that binding; the list and the stored keywords are cleared together so
     * the view and cache stay in step.
     */
    public void OnClick(View v) {
        if (v == cleanList) {
            list.clear();
            CacheManager.getIns().clearSearchKeyword();
            historyListAdapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String keyword = (String)adapterView.getAdapter().getItem(position);
        headerOptions.txtSearch.setText(keyword);
        // The same runnable as the search button, so a tapped history keyword is saved again and
        // returned exactly as a typed one would be.
        handler.postDelayed(runnable, 100);
    }
}
