/*
 * Lists category or region filter options by name, and uses each model's own id as the item id.
 * The constructor can prepend an "all" entry to the caller's list, changing that list in place.
 * With pid -1 and a non-empty list it adds an entry of the first item's exact class with id 0.
 * With pid above 0 it adds a RegionModel carrying pid. curIndex is only kept for callers.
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

public class ActivityFilterAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<IDataModel> listItems;

    private int curIndex;

    public ActivityFilterAdapter(Activity a, List<IDataModel> ls,int pid) {
            if (inflater == null)
                inflater = (LayoutInflater) a
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //在这里加入一个...是不是那个全部的选项
        activity=a;
        // The class test is exact, so a first item of any other class, subclasses included, gets
        // no "all" entry. Building twice from the same list adds two entries.
        if(ls.size()>0&&pid==-1)
        {

            IDataModel dm=ls.get(0);
            if(dm.getClass()==CateModel.class)
            {
                CateModel cm= new CateModel();
                cm.setName(a.getString(R.string.activityCateAll));
                cm.setId(0);
                ls.add(0, cm);
            }
            else if(dm.getClass()==RegionModel.class)
            {
                RegionModel rm= new RegionModel();
                rm.setName(a.getString(R.string.activityAll));
                rm.setId(0);
                ls.add(0,rm);
            }
        }
        // A positive pid adds a region entry whose id is pid itself. A pid of 0, or below -1, adds
        // nothing.
        if(pid>0)
        {
            RegionModel tmp= new RegionModel();
            tmp.setId(pid);
            tmp.setName("全部");
            ls.add(0,tmp);
        }
        listItems = ls;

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
        // Returns the model id, not the position: 0 for the category "all" entry, or pid for the
        // region one.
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
            // The touch background is set only on inflation, and recycled rows keep it.
            view.setBackgroundResource(R.drawable.text_touch);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        IDataModel model = listItems.get(i);
        holder.txtName.setText(model.getName());
        return view;
    }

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
