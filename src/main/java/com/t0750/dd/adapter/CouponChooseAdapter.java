/*
 * Feeds the pay page's coupon list, one filter_item row per CouponChooseItem, showing its
 * event_name. Rows are reused when the list offers one, and the item id is just the row position.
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
import com.t0750.dd.model.CouponChooseItem;

import java.util.List;

/**
 * The coupon picker of the pay page: one row per coupon, showing its event name.
 */
public class CouponChooseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CouponChooseItem> listItems;

	public CouponChooseAdapter(Activity activity, List<CouponChooseItem> requiredItems) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// This is the position, not the coupon's id; the id to send back is read through
		// getItem(position).getId().
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The background is set only when a row is inflated; a reused row already has it, so only
		// the text changes.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_item, parent, false);
			convertView.setBackgroundResource(R.drawable.text_touch);
		}
		((TextView) convertView.findViewById(R.id.txtName)).setText(listItems.get(position).getEvent_name());
		return convertView;
	}
}
