/*
 * Feeds a list view with one row per ShopDetailActivityItem, showing its id, remote picture,
 * title, end date and an event-type badge with a matching sale text. The constructor keeps the
 * caller's list by reference, and every count, item lookup and row bind reads that list directly,
 * so the list must not change size between getCount and getView. Pictures load through the
 * ImageLoader held by the AppController singleton. getView reuses rows handed back by the list
 * view and resets the badge and sale text before each bind.
 */
package com.t0750.dd.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.t0750.dd.R;
import com.t0750.dd.app.AppController;
import com.t0750.dd.model.ShopDetailActivityItem;

import java.util.List;

public class ShopDetailActivityAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<ShopDetailActivityItem> listItems;
	/**
	 * Taken from the AppController singleton when the adapter is built; getView fetches it again
	 * if it is null at bind time.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	public ShopDetailActivityAdapter(Activity activity,
									 List<ShopDetailActivityItem> requiredItems) {
		this.activity = activity;
		this.listItems = requiredItems;
	}

	/**
	 * A null observer is ignored here instead of being passed on to the base class.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int location) {
		return listItems.get(location);
	}

	/**
	 * Row ids are just positions, so a row's id changes when items are inserted or removed ahead
	 * of it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is looked up on the first bind and reused for all later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as it is, so every field below must be rewritten on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_base_detail_activities_list, parent, false);
		}

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		TextView activityId = (TextView) convertView.findViewById(R.id.activityID);
		NetworkImageView activityImage = (NetworkImageView) convertView.findViewById(R.id.activityImage);
		TextView activityName = (TextView) convertView.findViewById(R.id.activityName);
		TextView activitySale = (TextView) convertView.findViewById(R.id.activitySale);
		TextView activityEndTime = (TextView) convertView.findViewById(R.id.activityEndTime);
		View activitySaleImage = convertView.findViewById(R.id.activitySaleIcon);

		ShopDetailActivityItem item = listItems.get(position);

		activityId.setText(item.getId());

		activityImage.setImageUrl(item.getPicUrl(), imageLoader);
		activityName.setText(item.getTitle());
		// The end date is appended straight after the activityEndDate resource string, with no
		// separator added in code.
		activityEndTime.setText(activity.getString(R.string.activityEndDate) + item.getEndDate());

		/**
		 * Determines which type of the activity it is
		 * Sets UI
		 */
		activitySaleImage.setBackgroundResource(0);
		// Clearing the badge and text first keeps a recycled row from showing the previous item's
		// event when this item's type matches no branch.
		activitySale.setText("");
		if (item.getEventType().equalsIgnoreCase("1")) {
			// Event types are compared as strings, so a null type throws here. Types other than 1,
			// 3, 4 and 5 show neither the badge nor the sale text.
			activitySaleImage.setBackgroundResource(R.mipmap.ex_shop_inf_icon1_long);
			// For example, type "1" with sale 8 shows the fullTip string, then 8, then the zhe
			// string.
			activitySale.setText(activity.getString(R.string.fullTip) + item.getSale() + activity.getString(R.string.zhe));
		} else if (item.getEventType().equalsIgnoreCase("3")) {
			activitySaleImage.setBackgroundResource(R.mipmap.ex_shop_inf_icon2_long);
			activitySale.setText("" + item.getSale());
			// For type 3 only the fullFree string stays visible, because this call replaces the
			// text set on the line before.
			activitySale.setText(activity.getString(R.string.fullFree));
		} else if (item.getEventType().equalsIgnoreCase("4")) {
			activitySaleImage.setBackgroundResource(R.mipmap.ex_shop_inf_icon6_long);
			// The sale value comes first here, followed by the money and fullCoupon strings.
			activitySale.setText(item.getSale() + activity.getString(R.string.money) + activity.getString(R.string.fullCoupon));
		} else if (item.getEventType().equalsIgnoreCase("5")) {
			activitySaleImage.setBackgroundResource(R.mipmap.ex_shop_inf_icon7_long);
			activitySale.setText(activity.getString(R.string.fullMinute) + item.getSale() + activity.getString(R.string.money));
		}

		return convertView;
	}

}
