/*
 * Builds message list rows from MessageModel items, caching the row's views in a ViewHolder on
 * first inflation. The title string is split on spaces into a source label, a title and sometimes
 * an icon code, with the layout chosen by the message's module name, compared ignoring case. Read
 * and new markers come from string flags that count as set only when equal to "1".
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
import com.t0750.dd.model.MessageModel;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Object> listItems;

    /**
     * The list is kept as given; each element must be a MessageModel.
     */
    public MessageAdapter(Activity activity, List<Object> requiredItems) {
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
        ViewHolder holder;
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_message_list, parent, false);
            holder = new ViewHolder();
            holder.msgDate = (TextView) convertView.findViewById(R.id.msgDate);
            holder.msgImg = (ImageView) convertView.findViewById(R.id.messageImage);
            holder.msgTitle = (TextView) convertView.findViewById(R.id.messageText);
            holder.msgSource = (TextView) convertView.findViewById(R.id.messageSource);
            holder.isNew = (TextView) convertView.findViewById(R.id.isNew);
            holder.isRead = (TextView) convertView.findViewById(R.id.ifRead);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        MessageModel m = (MessageModel) listItems.get(position);
        // Any value other than "1" shows the unread text.
        if (m.getIs_readed().equalsIgnoreCase("1")) {
            holder.isRead.setText(activity.getString(R.string.hadRead));
        } else
            holder.isRead.setText(activity.getString(R.string.unRead));
        // The new marker is hidden for every value but "1", which also resets reused rows.
        if (m.getIs_new().equalsIgnoreCase("1")) {
            holder.isNew.setVisibility(View.VISIBLE);
        } else
            holder.isNew.setVisibility(View.GONE);
        // split(" ") cuts at every single space, so doubled spaces create empty parts and change
        // the count. For example, "Shop 3 Sale" gives source "Shop", the icon for code 3, and
        // title "Sale". A code other than 1, 3, 4 or 5 shows no icon. Rows are recycled, so source,
        // title and icon are cleared first, as a new row has them.
        holder.msgSource.setText("");
        holder.msgTitle.setText("");
        holder.msgImg.setBackgroundResource(0);
        if (m.getMsg_rec_module().equalsIgnoreCase("Event")) {
            String[] tips = m.getTitle().split(" ");
            if (tips.length == 3) {
                holder.msgSource.setText(tips[0]);
                holder.msgTitle.setText(tips[2]);
                if (tips[1].equalsIgnoreCase("1"))
                    holder.msgImg.setBackgroundResource(R.mipmap.ex_inf_icon1);
                else if (tips[1].equalsIgnoreCase("3"))
                    holder.msgImg.setBackgroundResource(R.mipmap.ex_inf_icon2);
                else if (tips[1].equalsIgnoreCase("4"))
                    holder.msgImg.setBackgroundResource(R.mipmap.ex_inf_icon4);
                else if (tips[1].equalsIgnoreCase("5"))
                    holder.msgImg.setBackgroundResource(R.mipmap.ex_inf_icon5);
            }
        } else if (m.getMsg_rec_module().equalsIgnoreCase("SupplierNotice")) {
            String[] tips = m.getTitle().split(" ");
            // Only a two-part title is split: "Shop Closed" gives source "Shop" and title
            // "Closed...". A three-part "Shop Closed today" leaves source and title empty from the
            // reset above, while the nav0 icon is still set.
            if (tips.length == 2) {
                holder.msgSource.setText(tips[0]);
                holder.msgTitle.setText(tips[1] + "...");
            }
            holder.msgImg.setBackgroundResource(R.mipmap.nav0);
        }else if (m.getMsg_rec_module().equalsIgnoreCase("Coupon")){
            String[] tip=m.getTitle().split(" ");
            // A three-part title like "Store 10 20" shows source "Store" and title "10-20"; any
            // other count puts the whole title in the source and leaves the title empty.
            if (tip.length==3){
                holder.msgSource.setText(tip[0]);
                holder.msgTitle.setText(tip[1]+"-"+tip[2]);
            }else{
                holder.msgSource.setText(m.getTitle());
                holder.msgTitle.setText("");
            }
            holder.msgImg.setBackgroundResource(R.mipmap.icon4);
        }
        else {
            // Any other module shows the whole title as source, with the ex_inf_icon7 icon.
            holder.msgSource.setText(m.getTitle());
            holder.msgTitle.setText("");
            holder.msgImg.setBackgroundResource(R.mipmap.ex_inf_icon7);
        }
        // The creation time is shown as received, without formatting.
        holder.msgDate.setText(m.getCreate_time());
        return convertView;
    }

    class ViewHolder {
        public TextView isNew;
        public TextView isRead;
        public TextView msgDate;
        public ImageView msgImg;
        public TextView msgSource;
        public TextView msgTitle;
    }

}
