/*
 * Binds each ItemModel in the given list to a shop_list row showing name, id, shop type, address
 * with distance, view count, fan count, an authentication badge and a set of activity tags. When
 * the adapter's activity is MyFavShop, the follow button of each row is restyled as an unfollow
 * button. Recycled rows are accepted, and each bind hides every badge and tag before showing the
 * ones the item selects. The list is held by reference and each row's id is its position.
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
import com.t0750.dd.activities.memberPage.MyFavShop;
import com.t0750.dd.model.ItemModel;

import java.util.List;

/**
 * Shop list rows from ItemModel items, with authentication badge, activity tags, view count and
 * fan count.
 */
public class testShopListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<ItemModel> listItems;

	public testShopListAdapter(Activity activity,List<ItemModel> requiredItems) {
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

		// The inflater is looked up once, on the first bind.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.shop_list, parent, false);

		// The check compares exact classes, so a subclass of MyFavShop keeps the default button
		// look; since the adapter's activity never changes, every bind of one adapter takes the
		// same branch.
		if(activity.getClass() == MyFavShop.class){
			TextView button = (TextView)convertView.findViewById(R.id.followThis);
			button.setTextColor(activity.getResources().getColorStateList(R.color.appLightBlack));
			button.setBackgroundResource(R.drawable.white_button);
			button.setText(activity.getString(R.string.notFollow));
		}

		TextView shopID = (TextView) convertView.findViewById(R.id.shopID);
		TextView shopName = (TextView) convertView.findViewById(R.id.shopName);

		//shopNotAuthentication,shopAuthentication ：未认证，已认证
		View shopNotAuthentication = convertView.findViewById(R.id.unAuthenticated);
		View shopAuthentication = convertView.findViewById(R.id.authenticated);

		//活动标志：折扣，返现，满减，优惠券
		View activityDiscount = convertView.findViewById(R.id.discountSale);
		View activityFree = convertView.findViewById(R.id.freeSale);
		View activityMinute = convertView.findViewById(R.id.minuteSale);
		View activityCoupon = convertView.findViewById(R.id.couponSale);
		// All badges and tags start hidden so a recycled row shows only this item's markers.
		shopNotAuthentication.setVisibility(View.GONE);
		shopAuthentication.setVisibility(View.GONE);
		activityDiscount.setVisibility(View.GONE);
		activityFree.setVisibility(View.GONE);
		activityMinute.setVisibility(View.GONE);
		activityCoupon.setVisibility(View.GONE);

		TextView shopType = (TextView) convertView.findViewById(R.id.shopType);
		TextView shopBaseAddressAndDistance = (TextView) convertView.findViewById(R.id.shopBaseAddressAndDistance);
		TextView seeNumber = (TextView) convertView.findViewById(R.id.seeNumber);
		TextView fansNumber = (TextView) convertView.findViewById(R.id.fansNumber);

		ItemModel item = listItems.get(position);

		shopID.setText(item.getID() + "");
		shopName.setText(item.getTitle());
		// Even values show the authenticated badge; odd values, negative ones included, show the
		// unauthenticated one.
		if (item.getIfAuthenticated() % 2 == 0)
			shopAuthentication.setVisibility(View.VISIBLE);
		else
			shopNotAuthentication.setVisibility(View.VISIBLE);

		// With Java's signed remainder, 7 gives 1 and shows discount, free and coupon, 8 gives 2
		// and shows minute and coupon, 9 gives 0 and shows discount only, and only a negative
		// value not divisible by 3, such as -2, reaches the last branch, which shows discount,
		// free and minute.
		if (item.getPropertyID() % 3 == 0)
			activityDiscount.setVisibility(View.VISIBLE);
		else if (item.getPropertyID() % 3 == 1){
			activityDiscount.setVisibility(View.VISIBLE);
			activityFree.setVisibility(View.VISIBLE);
			activityCoupon.setVisibility(View.VISIBLE);
		}else if (item.getPropertyID() % 3 == 2){
			activityMinute.setVisibility(View.VISIBLE);
			activityCoupon.setVisibility(View.VISIBLE);
		}else {
			activityDiscount.setVisibility(View.VISIBLE);
			activityFree.setVisibility(View.VISIBLE);
			activityMinute.setVisibility(View.VISIBLE);
		}

		shopType.setText(item.getShopType());
		shopBaseAddressAndDistance.setText(item.getShopBaseAddressAndDistance());
		// Both counts are turned into text by appending an empty string.
		seeNumber.setText(item.getShopSee()+"");
		fansNumber.setText(item.getShopFans()+"");

		return convertView;
	}

}
