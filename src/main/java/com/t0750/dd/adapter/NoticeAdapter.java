/*
 * Shows shop notices from NoticeModel items: shop name, notice content with a trailing ellipsis,
 * shop image and an optional distance in metres. Row views are cached in a Holder on first
 * inflation and every field is rewritten on each bind.
 */
package com.t0750.dd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.model.NoticeModel;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Object> listItems;

    public NoticeAdapter(Activity activity, List<Object> listItems) {
        this.activity = activity;
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int location) {
        return listItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notice_list, parent, false);
            holder =new Holder();
            holder.shopName=(TextView)convertView.findViewById(R.id.shopName);
            holder.shopNotice=(TextView)convertView.findViewById(R.id.shopNotice);
            holder.imgShop=(ImageView)convertView.findViewById(R.id.shopImage);
            holder.shopDistance=(TextView)convertView.findViewById(R.id.shopDistance);
            convertView.setTag(holder);
        }else
            holder=(Holder)convertView.getTag();


        // Elements must be NoticeModel instances or this cast fails.
        NoticeModel m = (NoticeModel) listItems.get(position);
        holder.shopName.setText(m.getSupplier_name());
        // The ellipsis is appended whatever the content's length.
        holder.shopNotice.setText(m.getContent()+"...");
        // A null distance hides the view; otherwise it is made visible again, since a recycled row
        // may have been hidden.
        if (m.getDistance()!=null) {
            holder.shopDistance.setVisibility(View.VISIBLE);
            // The parsed value is truncated to whole metres, so "88.6" shows "88m"; a value that
            // does not parse is shown as is with "m" appended.
            try {
                holder.shopDistance.setText((int) Float.parseFloat(m.getDistance()) + "m");
            }catch (Exception e){
                holder.shopDistance.setText(m.getDistance()+"m");
            }
        }
        else
            holder.shopDistance.setVisibility(View.GONE);

        Template.Ins.displayImage(holder.imgShop, m.getImg());

        return convertView;
    }

    class Holder{
        TextView shopNotice;
        TextView shopName;
        ImageView imgShop;
        TextView shopDistance;
    }
}
