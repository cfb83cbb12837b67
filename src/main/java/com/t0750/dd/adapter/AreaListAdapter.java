/*
 * Feeds city names to a list widget, one filter_item row per IDataModel. The constructor keeps the
 * caller's list itself, so the count and the rows always follow that list. Row ids come from each
 * model's own id rather than from its position.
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
import com.t0750.dd.db.IDataModel;

import java.util.List;

/**
 * City names for the city picker of the home header; keeps the caller's list by reference.
 */
public class AreaListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The list is shared with the caller, so an item the caller adds or removes shows up after
     * notifyDataSetChanged.
     */
    private List<IDataModel> listItems;

    public AreaListAdapter(Activity activity, List<IDataModel> models) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItems = models;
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
        // The id follows the city, not the row: a city with id 5 shown first reports 5, not 0.
        return listItems.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a new row gets its touch background; a recycled row keeps that background and has
        // only its text rewritten below.
        if (view == null) {
            view = inflater.inflate(R.layout.filter_item, viewGroup, false);
            view.setBackgroundResource(R.drawable.text_touch);
        }
        ((TextView) view.findViewById(R.id.txtName)).setText(listItems.get(i).getName());
        return view;
    }
}
