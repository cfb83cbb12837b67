/*
 * Binds ActiveModel entries, held as plain objects, to list rows in one of two layouts. Each row
 * shows an image, a name, a visit count, a place or end date, and a sale text with one badge
 * chosen by event type. Rows whose model has a supplier name get a shop block. Its click listener,
 * made once per inflated row, reads the model stored in the block's tag on every bind and opens
 * ShopBaseDetail with the supplier id. The caller sets the public isFromShopDetail flag, which
 * swaps area and category for the end date.
 */
package com.t0750.dd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.model.ActiveModel;

import java.util.List;

public class ActivitiesListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Object> listItems;
    /**
     * False from the constructor. When true, rows show the end date in the area field and blank
     * the category.
     */
    public boolean isFromShopDetail;

    public ActivitiesListAdapter(Activity a, List<Object> ls) {
        activity = a;
        // The caller's list is kept by reference, and getCount and getItem read it live.
        listItems = ls;
        isFromShopDetail=false;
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
        // Made once, on the first bind, from the activity's inflater service.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Holder holder;
        // Every item must be an ActiveModel, or this cast throws.
        final ActiveModel model = (ActiveModel) listItems.get(position);

        // A null, empty or literal "null" supplier name selects the shop-style layout. A recycled
        // row of the other layout, told by its shopBlock, is not reused but inflated anew.
        boolean hasSupplier = model.getSupplierName()!=null&&!model.getSupplierName().equalsIgnoreCase("null")&&!model.getSupplierName().equalsIgnoreCase("");
        // The tag cast assumes any recycled row was inflated here and carries a Holder.
        if (convertView == null || (((Holder) convertView.getTag()).shopBlock != null) != hasSupplier) {
            holder = new Holder();
            if(hasSupplier) {
                convertView = inflater.inflate(R.layout.activities_list, parent, false);
            }else {
                convertView = inflater.inflate(R.layout.activities_list_shop_style, parent, false);
            }
            holder.$image = (ImageView) convertView.findViewById(R.id.activityImage);
            holder.$title = (TextView) convertView.findViewById(R.id.activityName);
            holder.$sale = (TextView) convertView.findViewById(R.id.activitySale);
            holder.$area = (TextView) convertView.findViewById(R.id.activityArea);
            holder.$cate = (TextView) convertView.findViewById(R.id.activityType);
            holder.$person = (TextView) convertView.findViewById(R.id.activityPeople);
            holder.actFree = convertView.findViewById(R.id.activityFree);
            holder.actDiscount = convertView.findViewById(R.id.activityDiscount);
            holder.actMinute = convertView.findViewById(R.id.activityMinute);
            holder.actCoupon = convertView.findViewById(R.id.activityCoupon);
            // Views missing from the chosen layout come back null. The shop-style layout is the
            // one whose shopBlock is null, and the recycling check above relies on that.
            holder.shopBlock = (ViewGroup) convertView.findViewById(R.id.shopBlock);
            holder.shopName = (TextView) convertView.findViewById(R.id.shopName);

            // One listener per inflated row is enough, since it reads the row's current model from
            // the tag set below rather than capturing one.
            if (holder.shopBlock != null)
                holder.shopBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActiveModel item = (ActiveModel) v.getTag();
                        Intent in = new Intent(activity, ShopBaseDetail.class);
                        in.putExtra("id",item.getSupplierId());
                        activity.startActivity(in);

                    }
                });

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (holder.shopBlock != null) {
            // Re-tagging on every bind keeps a recycled row's click pointing at its new item.
            holder.shopBlock.setTag(model);
            holder.shopName.setText(model.getSupplierName());
        }

        // Rows are recycled, so all four badges are hidden and the sale text cleared first, and the
        // switch re-shows only the matching one.
        holder.$sale.setText("");
        holder.actCoupon.setVisibility(View.GONE);
        holder.actDiscount.setVisibility(View.GONE);
        holder.actFree.setVisibility(View.GONE);
        holder.actMinute.setVisibility(View.GONE);
        // The remote image is requested first. The cases below swap in a bundled icon when the
        // model has no image URL; for example, type "3" with an empty img shows ex_shop_inf_icon2.
        Template.Ins.displayImage(holder.$image, model.getImg());
        holder.$title.setText(model.getActiveName());
        if(this.isFromShopDetail)
        {   holder.$area.setText(activity.getString(R.string.activityEndTime)+model.getEnd_date());
            holder.$cate.setText("");
        }
        else
        {
            holder.$cate.setText(model.getCateName());
            holder.$area.setText(model.getAreaName());
        }
        // The visit count is followed by its label: a count of 12 gives "12" plus the
        // activeVisitCount text.
        holder.$person.setText(model.getViewCount()+activity.getString(R.string.activeVisitCount));
        // Type "1" is a discount, "3" free, "4" coupon and "5" an amount off. "2" and unknown
        // types show no sale text and no badge.
        switch (model.getEventType()) {
            case "2":
                break;
            case "3":
                //限时免费
                holder.$sale.setText(activity.getString(R.string.fullFree));
                holder.actFree.setVisibility(View.VISIBLE);
                if (model.getImg()==null||model.getImg().equals("")) {
                    holder.$image.setImageResource(R.mipmap.ex_shop_inf_icon2);
                }

                break;
            case "4":
                // Coupon and amount-off texts put the raw discount string between a label and the
                // money unit.
                holder.$sale.setText(activity.getString(R.string.fullCoupon) + model.getDiscount() + activity.getString(R.string.money));
                // A coupon_mixed_use of "1", in any letter case, appends the can-mix note. Null or
                // other values leave it out.
                if(model.getCoupon_mixed_use()!=null&&model.getCoupon_mixed_use().equalsIgnoreCase("1"))
                     holder.$sale.setText(holder.$sale.getText()+activity.getString(R.string.can_mix_other));
                if (model.getImg()==null||model.getImg().equals("")) {
                    holder.$image.setImageResource(R.mipmap.icon4);
                }
                holder.actCoupon.setVisibility(View.VISIBLE);

                break;
            case "5":
                holder.$sale.setText(activity.getString(R.string.fullMinute) + model.getDiscount() + activity.getString(R.string.money));
                holder.actMinute.setVisibility(View.VISIBLE);
                if (model.getImg()==null||model.getImg().equals("")) {
                    holder.$image.setImageResource(R.mipmap.ex_shop_inf_icon7);
                }
                break;

            case "1":
                holder.actDiscount.setVisibility(View.VISIBLE);
                // Is_part_discount must be non-null here. The discount is parsed as a float, so
                // "8" prints as "8.0" between the label and the unit, and a non-numeric discount
                // throws.
                if(model.getIs_part_discount().equalsIgnoreCase("1")) {
                    holder.$sale.setText(activity.getString(R.string.partTip) + Float.parseFloat(model.getDiscount()) + activity.getString(R.string.zhe));
                }else
                {
                    holder.$sale.setText(activity.getString(R.string.fullTip) + Float.parseFloat(model.getDiscount()) + activity.getString(R.string.zhe));
                }
                if (model.getImg()==null||model.getImg().equals("")) {
                    holder.$image.setImageResource(R.mipmap.ex_shop_inf_icon1);
                }
                break;
        }


        return convertView;

    }

    /**
     * Caches one row's views. shopBlock and shopName stay null for the shop-style layout.
     */
    class Holder {
        ImageView $image;
        TextView $title;
        TextView $sale;
        TextView $area;
        TextView $cate;
        TextView $person;
        View actFree;
        View actDiscount;
        View actMinute;
        View actCoupon;
        ViewGroup shopBlock;
        TextView shopName;
    }



}
