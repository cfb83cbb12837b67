/*
 * Binds CouponModel entries to coupon rows showing shop, image, name, value, a date line, a tip
 * and a mixed-use note. The availability field picks the state shown. "1" gives the end date and a
 * use prompt, "2" gives the begin date with the server's status text, and any other value gives
 * the use time on a dark panel. Every state sets the date, tip and panel background, and the other
 * fields are also set on each bind, so a recycled row keeps nothing from its previous coupon.
 */
package com.t0750.dd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.model.CouponModel;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Object> listItems;

    public CouponAdapter(Activity a, List<Object> ls) {
        activity = a;
        // The caller's list is kept by reference and read live by getCount and getItem.
        listItems = ls;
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
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Holder holder;
        // Views are looked up once per inflated row and cached in a Holder stored as the row's
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coupon_list, parent, false);
            holder = new Holder();
            holder.shopName=(TextView)convertView.findViewById(R.id.shopName);
            holder.couponName=(TextView)convertView.findViewById(R.id.couponName);
            holder.couponDate=(TextView)convertView.findViewById(R.id.couponUsingTime);
            holder.couponValue=(TextView)convertView.findViewById(R.id.couponValue);
            holder.couponImg=(ImageView)convertView.findViewById(R.id.shopImage);
            holder.useTip=(TextView)convertView.findViewById(R.id.useTip);
            holder.rightPanel=(LinearLayout)convertView.findViewById(R.id.rightBlock);
            holder.mixUse=(TextView)convertView.findViewById(R.id.mixUse);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Items must be CouponModel instances, or this cast throws.
        CouponModel m=(CouponModel)listItems.get(position);

        holder.shopName.setText(m.getSupplier_name());
        Template.Ins.displayImage(holder.couponImg,m.getImg());
        // The name line is the activity label, a colon, then the event name.
        holder.couponName.setText(activity.getString(R.string.AddCouponActivityEx)+":"+m.getEvent_name());
        // The amount is shown as the model's raw string.
        holder.couponValue.setText(m.getMoney());
        // getAvailable must be non-null. The comparison is exact, so values such as "01" fall to
        // the final state.
        if(m.getAvailable().equals("1"))
        {holder.couponDate.setText(activity.getString(R.string.CouponAvailDate)+m.getEnd_time());
            holder.useTip.setText(activity.getString(R.string.myCouponUseIt));
            holder.rightPanel.setBackgroundResource(R.mipmap.coupon_fill_bg);
        }
        else if(m.getAvailable().equals("2"))
        {
            holder.useTip.setText(m.getStatus_text());
            holder.couponDate.setText(activity.getString(R.string.CouponBeginUseDate)+m.getBegin_time());
            holder.rightPanel.setBackgroundResource(R.mipmap.coupon_fill_bg);
        }
        else
        {holder.couponDate.setText(activity.getString(R.string.CouponUseDate)+m.getUse_time());
            holder.useTip.setText(activity.getString(R.string.coupon_use_tip));
            holder.rightPanel.setBackgroundResource(R.color.lightBlack);}

        // The check is null-safe and ignores case. Only "1" shows the can-mix text, and null or
        // anything else shows the cannot-mix text.
        if(m.getIs_mixed_use()!=null&&m.getIs_mixed_use().equalsIgnoreCase("1"))
            holder.mixUse.setText(activity.getString(R.string.can_mix_use));
        else
            holder.mixUse.setText(activity.getString(R.string.canno_mix_use));

        return convertView;

    }

    class Holder{
        TextView shopName,couponName,couponDate,couponValue,useTip,mixUse;
        ImageView couponImg;
        LinearLayout rightPanel;

    }
}
