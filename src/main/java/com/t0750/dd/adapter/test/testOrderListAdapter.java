/*
 * Binds each ItemModel in the given list to an order_list row. The order-number line joins the
 * payOrderID label, the exDot separator and the item's rank, and the amount line joins the
 * payOrderFinalMoney label, the separator, the item's shop-see count and the money string. Every
 * text view in the row is rewritten on each bind, so recycled rows need no reset.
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
 * Order rows: each ItemModel item supplies the order number from its rank and the final amount
 * from its shop-see count.
 */
public class testOrderListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<ItemModel> listItems;
	
	public testOrderListAdapter(Activity activity, List<ItemModel> requiredItems) {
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
		// Positions serve as row ids, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The inflater is fetched on the first bind and kept.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.order_list, parent, false);

		TextView orderID = (TextView) convertView.findViewById(R.id.orderID);
		TextView orderIDText = (TextView) convertView.findViewById(R.id.orderIDText);
		TextView finalMoney = (TextView) convertView.findViewById(R.id.finalMoney);

		ItemModel item = listItems.get(position);

		// For rank 12 and shop-see 30, the two lines below read label, separator, 12 and label,
		// separator, 30, money.
		orderID.setText(item.getID()+"");
		orderIDText.setText(activity.getString(R.string.payOrderID) + activity.getString(R.string.exDot) + item.getRank());
		finalMoney.setText(activity.getString(R.string.payOrderFinalMoney) + activity.getString(R.string.exDot) + item.getShopSee() + activity.getString(R.string.money));

		return convertView;
	}
}
