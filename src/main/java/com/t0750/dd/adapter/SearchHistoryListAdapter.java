/*
 * Shows past search keywords, one filter_item row per string, taken from the caller's list without
 * copying it. The id of each row is its position, and reused rows get only their text rewritten.
 */
package com.t0750.dd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.t0750.dd.R;

import java.util.List;

/**
 * Past search keywords; keeps the caller's list by reference.
 */
public class SearchHistoryListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This is the caller's list, so later changes to it appear after notifyDataSetChanged without
     * a new adapter.
     */
    private List<String> listItems;

    public SearchHistoryListAdapter(Activity activity, List<String> keywords) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItems = keywords;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Keywords have no ids of their own, so the position serves; it changes when an earlier
        // keyword is removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.filter_item, viewGroup, false);
            view.setBackgroundResource(R.drawable.text_touch);
        }
        ((TextView) view.findViewById(R.id.txtName)).setText(listItems.get(i));
        return view;
    }
}
