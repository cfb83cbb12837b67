/*
 * Binds favourite activities to rows with three buttons that hand the row's item to an IActiveItem
 * target. Cancel passes the id, shop passes the supplier id, and share passes the whole model. The
 * button listeners are made once per inflated row and read the model from each button's tag, which
 * is reset on every bind. All other views are looked up again on every bind rather than cached.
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
import com.t0750.dd.interfaces.IActiveItem;
import com.t0750.dd.model.FavActiveModel;

import java.util.List;

public class FavActiveAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Object> listItems;
    private IActiveItem target;

    /**
     * The target receives every button action, and the adapter itself starts nothing.
     */
    public FavActiveAdapter(Activity a, List<Object> ls,IActiveItem t) {
        activity = a;
        listItems = ls;
        target=t;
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
        // Items must be FavActiveModel instances, or this cast throws.
        FavActiveModel m=(FavActiveModel)listItems.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_activities_list,parent,false);


            // These listeners capture no item; each reads whatever model the clicked button is
            // tagged with.
            convertView.findViewById(R.id.notFav).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavActiveModel am=(FavActiveModel)v.getTag();
                    target.OnCancel(am.getId());
                }
            });
            convertView.findViewById(R.id.goShop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavActiveModel am=(FavActiveModel)v.getTag();
                    target.OnGotoShop(am.getSupplier_id());
                }
            });

            convertView.findViewById(R.id.goShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavActiveModel am=(FavActiveModel)v.getTag();
                    target.OnShare(am);
                }
            });

        }

        // Tagging on every bind, not just on inflation, keeps a recycled row's buttons pointing at
        // its current item.
        convertView.findViewById(R.id.notFav).setTag(m);
        convertView.findViewById(R.id.goShare).setTag(m);
        convertView.findViewById(R.id.goShop).setTag(m);


        TextView activityId = (TextView) convertView.findViewById(R.id.activityID);
        TextView activityName = (TextView) convertView.findViewById(R.id.activityName);
        TextView activitySale = (TextView) convertView.findViewById(R.id.activitySale);
        View shopNotAuthentication = convertView.findViewById(R.id.shopNotAuthentication);
        View shopAuthentication = convertView.findViewById(R.id.shopAuthentication);
        View activityDiscount = convertView.findViewById(R.id.activityDiscount);
        View activityFree = convertView.findViewById(R.id.activityFree);
        View activityMinute = convertView.findViewById(R.id.activityMinute);
        View activityCoupon = convertView.findViewById(R.id.activityCoupon);
        // Both authentication markers and all four type badges are hidden on every bind, and
        // nothing in this adapter shows them again.
        shopNotAuthentication.setVisibility(View.GONE);
        shopAuthentication.setVisibility(View.GONE);
        activityDiscount.setVisibility(View.GONE);
        activityFree.setVisibility(View.GONE);
        activityMinute.setVisibility(View.GONE);
        activityCoupon.setVisibility(View.GONE);
        TextView activityArea = (TextView) convertView.findViewById(R.id.activityArea);
        TextView activityType = (TextView) convertView.findViewById(R.id.activityType);
        TextView activityPeople = (TextView) convertView.findViewById(R.id.activityPeople);
        ImageView actImage = (ImageView) convertView.findViewById(R.id.activityImage);



        Template.Ins.displayImage(actImage, m.getImg());
        activityName.setText(m.getName());
        // getEvent_type must be non-null. Type "1" always uses the full-discount label, and its
        // discount is parsed as a float, so "8" prints as "8.0" and a non-numeric discount throws.
        if (m.getEvent_type().equals("1")) {
            activitySale.setText(activity.getString(R.string.fullTip) + Float.parseFloat(m.getDiscount()) + activity.getString(R.string.zhe));
        } else if (m.getEvent_type().equals("3")) {
            activitySale.setText(activity.getString(R.string.fullFree));
        } else if (m.getEvent_type().equals("4")) {
            // Coupon and amount-off texts put the raw discount between a label and the money unit.
            activitySale.setText(activity.getString(R.string.fullCoupon) + m.getDiscount() + activity.getString(R.string.money));
        } else if (m.getEvent_type().equals("5")) {
            activitySale.setText(activity.getString(R.string.fullMinute) + m.getDiscount() + activity.getString(R.string.money));
        }
        // Area and category come straight from the model's ready-made text fields.
        activityArea.setText(m.getArea_text());
        activityType.setText(m.getCate_text());
        // The event count is followed by the joined label.
        activityPeople.setText(m.getEvent_count()+ activity.getString(R.string.joined));
        return convertView;

    }


}
