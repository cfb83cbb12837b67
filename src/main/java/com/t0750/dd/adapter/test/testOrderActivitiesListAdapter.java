/*
 * Binds each ItemModel in the given list to an order_activities_list row with id, title, sale
 * text, area, shop type, a fans line, one authentication badge and a set of activity tags. getView
 * accepts recycled rows, so it hides all badges and tags before showing the ones the current item
 * picks. The list is kept by reference and read on every call, and each row's id is its position.
 */
package com.t0750.dd.adapter.test;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.t0750.dd.R;
import com.t0750.dd.model.ItemModel;

import java.util.List;

/**
 * Order-activity rows from ItemModel items, using the same badge and tag rules as the index list.
 */
public class testOrderActivitiesListAdapter extends BaseAdapter{

	private Activity activity;
	private LayoutInflater inflater;
	private List<ItemModel> listItems;

	public testOrderActivitiesListAdapter(Activity activity,List<ItemModel> requiredItems) {
		this.activity = activity;
		this.listItems = requiredItems;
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

		// The inflater is created lazily on the first bind and then reused.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.order_activities_list, parent, false);

		TextView activityID = (TextView) convertView.findViewById(R.id.activityID);
		TextView activityName = (TextView) convertView.findViewById(R.id.activityName);
		TextView activitySale = (TextView) convertView.findViewById(R.id.activitySale);

		View shopNotAuthentication = convertView.findViewById(R.id.shopNotAuthentication);
		View shopAuthentication = convertView.findViewById(R.id.shopAuthentication);

		View activityDiscount = convertView.findViewById(R.id.activityDiscount);
		View activityFree = convertView.findViewById(R.id.activityFree);
		View activityMinute = convertView.findViewById(R.id.activityMinute);
		View activityCoupon = convertView.findViewById(R.id.activityCoupon);
		// Every marker starts hidden so a reused row shows only what this item selects.
		shopNotAuthentication.setVisibility(View.GONE);
		shopAuthentication.setVisibility(View.GONE);
		activityDiscount.setVisibility(View.GONE);
		activityFree.setVisibility(View.GONE);
		activityMinute.setVisibility(View.GONE);
		activityCoupon.setVisibility(View.GONE);

		TextView activityArea = (TextView) convertView.findViewById(R.id.activityArea);
		TextView activityType = (TextView) convertView.findViewById(R.id.activityType);
		TextView activityPeople = (TextView) convertView.findViewById(R.id.activityPeople);

		ItemModel item = listItems.get(position);

		// The id becomes text by string concatenation before it is set.
		activityID.setText(item.getID() + "");
		activityName.setText(item.getTitle());
		activitySale.setText(item.getActivitySale());

		// An even authentication value shows the authenticated badge; any odd value, negative ones
		// included, shows the other badge.
		if (item.getIfAuthenticated() % 2 == 0)
			shopAuthentication.setVisibility(View.VISIBLE);
		else
			shopNotAuthentication.setVisibility(View.VISIBLE);

		// With Java's signed remainder, 3 shows discount only, 7 shows discount and free, 8 shows
		// minute and coupon, and only negative values not divisible by 3, such as -1, reach the
		// last branch and show all four tags.
		if (item.getPropertyID() % 3 == 0)
			activityDiscount.setVisibility(View.VISIBLE);
		else if (item.getPropertyID() % 3 == 1){
			activityDiscount.setVisibility(View.VISIBLE);
			activityFree.setVisibility(View.VISIBLE);
		}else if (item.getPropertyID() % 3 == 2){
			activityMinute.setVisibility(View.VISIBLE);
			activityCoupon.setVisibility(View.VISIBLE);
		}else {
			activityDiscount.setVisibility(View.VISIBLE);
			activityFree.setVisibility(View.VISIBLE);
			activityMinute.setVisibility(View.VISIBLE);
			activityCoupon.setVisibility(View.VISIBLE);
		}

		activityArea.setText(item.getShopBaseAddressAndDistance());
		activityType.setText(item.getShopType());
		// The joined resource string is appended right after the fans count.
		activityPeople.setText(item.getShopFans() + activity.getString(R.string.joined));

		return convertView;
	}

}
