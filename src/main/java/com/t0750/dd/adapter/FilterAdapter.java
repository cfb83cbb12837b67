/*
 * Lists category or region filter entries by name, optionally putting an "all" entry at the top of
 * the caller's list. The constructor edits the given list in place before storing it, so the
 * caller sees the added entry and a second adapter built on the same list adds another. Item ids
 * come from each model's getId.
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
import com.t0750.dd.db.CateModel;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.db.RegionModel;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<IDataModel> listItems;
    private int curIndex;

    private Activity activity;

    /**
     * A pid of -1 adds an "all" entry with id 0 at the top of a non-empty list; a pid above 0 adds
     * a region entry with id pid at the top, even on an empty list; any other pid adds nothing.
     */
    public FilterAdapter(Activity activity, List<IDataModel> models, int pid) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.activity = activity;

        if (models.size() > 0 && pid == -1) {
            IDataModel dm = models.get(0);
            // The first element's exact class picks the entry type; a subclass or any other
            // IDataModel gets no entry.
            if (dm.getClass() == CateModel.class) {
                CateModel cm = new CateModel();
                cm.setName(activity.getString(R.string.activityCateAll));
                cm.setId(0);
                models.add(0, cm);
            } else if (dm.getClass() == RegionModel.class) {
                RegionModel rm = new RegionModel();
                rm.setName(activity.getString(R.string.activityAll));
                rm.setId(0);
                models.add(0, rm);
            }
        }

        if (pid > 0) {
            RegionModel tmp = new RegionModel();
            tmp.setId(pid);
            tmp.setName("全部");
            models.add(0, tmp);
        }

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
        // For the inserted entry this is 0 when pid was -1, or pid itself when pid was above 0.
        return listItems.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.filter_item, viewGroup, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            view.setTag(holder);
            view.setBackgroundResource(R.drawable.text_touch);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        IDataModel model = listItems.get(i);

        holder.txtName.setText(model.getName());

        return view;
    }


    /**
     * curIndex is only stored and read back here; getView does not use it.
     */
    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    final class ViewHolder {
        TextView txtName;
    }
}
