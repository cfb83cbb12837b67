/*
 * Renders the home page shop list from IndexModel items, each row a fragment_index_shop_list view
 * whose child views are cached in a ViewHolder on first inflation. Every bind rewrites text,
 * image, distance and each badge's visibility, because rows are recycled between positions. The
 * follow button's listener is set once per row and reads the shop from the button's tag, which
 * each bind updates, then hands the shop id to the IShopFollow callback.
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
import com.t0750.dd.interfaces.IShopFollow;
import com.t0750.dd.model.IndexModel;

import java.util.List;

public class IndexShopListAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private IShopFollow target;
    /**
     * Every element must be an IndexModel; getView and getItemId cast without checks.
     */
    private List<Object> listItems;
    private Activity activity;

    public IndexShopListAdapter(Activity activity, List<Object> requiredItems, IShopFollow target) {
        this.activity = activity;
        this.listItems = requiredItems;
        this.target = target;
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
        // The id string is parsed as a long, so a non-numeric id throws NumberFormatException
        // here.
        return Long.parseLong(((IndexModel) listItems.get(position)).getId());
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        IndexModel m = (IndexModel) listItems.get(position);
        ViewHolder holder;
        if (convertView == null) {
            //第一次显示当前页面的时候
            convertView = inflater.inflate(R.layout.fragment_index_shop_list, parent, false);

            holder = new ViewHolder();
            holder.txtId = (TextView) convertView.findViewById(R.id.shopID);
            holder.txtName = (TextView) convertView.findViewById(R.id.shopName);
            holder.txtRegion = (TextView) convertView.findViewById(R.id.shopBaseAddressAndDistance);
            holder.imgShop = (ImageView) convertView.findViewById(R.id.shopImage);
            holder.txtSee = (TextView) convertView.findViewById(R.id.seeNumber);
            holder.txtFan = (TextView) convertView.findViewById(R.id.fansNumber);
            holder.hasDiscount = convertView.findViewById(R.id.discountSale);
            holder.hasFree = convertView.findViewById(R.id.freeSale);
            holder.unAuth = convertView.findViewById(R.id.unAuthenticated);
            holder.auth = convertView.findViewById(R.id.authenticated);
            holder.hasCoupon = convertView.findViewById(R.id.couponSale);
            holder.hasMinute = convertView.findViewById(R.id.minuteSale);
            holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
            View followThis = convertView.findViewById(R.id.followThis);
            followThis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IndexModel shop = (IndexModel) view.getTag();
                    target.OnFollow(shop.getId());
                }
            });
            convertView.setTag(holder);
        } else {
            //非第一次显示
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtId.setText(m.getId());

        holder.txtName.setText(m.getName());

        Template.Ins.displayImage(holder.imgShop, m.getImg());

        holder.txtSee.setText(m.getViewCount() + " " + activity.getString(R.string.activeVisitCount));

        holder.txtFan.setText(m.getFanCount()+activity.getString(R.string.fans));
        // Made visible on each bind because a recycled row may have been hidden by an earlier
        // unparseable distance.
        holder.txtDistance.setVisibility(View.VISIBLE);

        // The distance is truncated, not rounded, to whole metres: "152.8" shows as 152 followed
        // by the R.string.m text. A null or non-numeric value throws, and the catch hides the
        // distance view.
        try {
            int metres = (int) Double.parseDouble(m.getDistance());
            holder.txtDistance.setText(metres +activity.getString(R.string.m));
        } catch (Exception e) {
            holder.txtDistance.setVisibility(View.GONE);
        }


        View followThis = convertView.findViewById(R.id.followThis);
        // Retagged on every bind so the shared click listener reports the shop now shown, not the
        // one the row was first made for.
        followThis.setTag(m);


        // An isClaim of 0 hides both certification badges; any other value shows the certified
        // badge. The uncertified badge ends up hidden in both cases.
        if (m.getIsClaim() == 0) {
            holder.unAuth.setVisibility(View.GONE);
            holder.auth.setVisibility(View.GONE);
        } else {
            holder.auth.setVisibility(View.VISIBLE);
            holder.unAuth.setVisibility(View.GONE);
        }

        // Each offer flag works the same way: 0 hides its badge and any other value shows it, set
        // on both branches so recycled rows reset.
        if (m.getHasDiscount() == 0) {
            holder.hasDiscount.setVisibility(View.GONE);
        } else {
            holder.hasDiscount.setVisibility(View.VISIBLE);
        }

        if (m.getHasFree() == 0) {
            holder.hasFree.setVisibility(View.GONE);
        } else {
            holder.hasFree.setVisibility(View.VISIBLE);
        }

        if (m.getHasMinute() == 0) {
            holder.hasMinute.setVisibility(View.GONE);
        } else {
            holder.hasMinute.setVisibility(View.VISIBLE);
        }

        if (m.getHasCoupon() == 0) {
            holder.hasCoupon.setVisibility(View.GONE);
        } else {
            holder.hasCoupon.setVisibility(View.VISIBLE);
        }

        // Region and category share one line, joined by a single space.
        holder.txtRegion.setText(m.getRegion2() +" "+ m.getCateName());

        return convertView;
    }


    private final class ViewHolder {
        TextView txtId;
        TextView txtName;
        private ImageView imgShop;
        private TextView txtSee;
        private TextView txtFan;
        private TextView txtDistance;
        private View hasDiscount;
        private View hasMinute;
        private View hasFree;
        private View hasCoupon;
        private View unAuth;
        View auth;
        private TextView txtRegion;
    }
}
