/*
 * Lists the user's orders from OrderModel items and gives each row one action button whose label
 * and click follow the same checks in the same order. A supplier status of "0" comes first and
 * only shows a waiting notice; otherwise an order status of "0" opens the Choose activity with the
 * order id and total; any other state opens ShopBaseDetail with the supplier id. The button's
 * listener is set once per inflated row and reads its order from the tag each bind updates.
 */
package com.t0750.dd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.payPage.Choose;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.model.OrderModel;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    /**
     * Used as the Context for inflating, string lookups, toasts and starting the Choose and
     * ShopBaseDetail activities.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private List<Object> listItems;

    public OrderAdapter(Activity activity, List<Object> requiredItems) {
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
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_list, parent, false);
            holder = new Holder();
            holder.orderId = (TextView) convertView.findViewById(R.id.orderIDText);
            holder.activeImg = (ImageView) convertView.findViewById(R.id.activityImage);
            holder.activeName = (TextView) convertView.findViewById(R.id.activityName);
            holder.orderDate = (TextView) convertView.findViewById(R.id.orderDate);
            holder.shopName = (TextView) convertView.findViewById(R.id.shopName);
            holder.money = (TextView) convertView.findViewById(R.id.finalMoney);
            holder.gotoDo = (Button) convertView.findViewById(R.id.goShop);
            holder.orderState = (TextView) convertView.findViewById(R.id.orderState);
            holder.gotoDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order matters: an unpaid order whose supplier status is "0" gets the waiting
                    // toast, not the payment screen, matching the label set in getView.
                    OrderModel model = (OrderModel) view.getTag();
                    if (model.getSupplierStatus().equals("0")){
                        Toast.makeText(activity, activity.getString(R.string.waitForSupplier), Toast.LENGTH_SHORT).show();
                    }else if (model.getStatus().equals("0")){
                        // Choose receives the order id under "orderId" and the total under
                        // "money", both taken from the tagged model.
                        Intent intent = new Intent(activity, Choose.class);
                        intent.putExtra("orderId", model.getId());
                        intent.putExtra("money", model.getTotalMoney());
                        activity.startActivity(intent);
                    }else{
                        Intent intent = new Intent(activity, ShopBaseDetail.class);
                        intent.putExtra("id", model.getSupplierId());
                        activity.startActivity(intent);
                    }

                }
            });
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        OrderModel m = (OrderModel) listItems.get(position);
        // Each text is a string resource label followed by the model's value, joined without a
        // separator.
        holder.orderId.setText(activity.getString(R.string.OrderSn) + m.getSn());
        Template.Ins.displayImage(holder.activeImg, m.getUserImg());
        holder.orderDate.setText(activity.getString(R.string.OrderDate) + m.getCreateTime());
        holder.activeName.setText(m.getEventName());
        holder.money.setText(activity.getString(R.string.moneyEx) + m.getTotalMoney());
        holder.orderState.setText(m.getStatus_text());
        holder.shopName.setText(m.getSupplierName());
        // Retagging on every bind keeps the shared click listener pointed at the order now shown
        // in this reused row.
        holder.gotoDo.setTag(m);
        // These checks mirror the click handler above; changing one without the other makes the
        // label disagree with the action.
        if (m.getSupplierStatus().equals("0")){
            holder.gotoDo.setText(activity.getString(R.string.waitForSupplier));
        }else if (m.getStatus().equals("0")){
            holder.gotoDo.setText(activity.getString(R.string.gotoPay));
        }else{
            holder.gotoDo.setText(activity.getString(R.string.myPayOrderGoShop));
        }
        // For event types 1, 3, 4 and 5 a bundled icon replaces the image requested from
        // displayImage above; any other type keeps that image. The bitmap is decoded again on
        // every bind.
        if (m.getEventType().equals("1")) {
            holder.activeImg.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ex_shop_inf_icon1));
        } else if (m.getEventType().equals("3")) {
            holder.activeImg.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ex_shop_inf_icon2));
        } else if (m.getEventType().equals("4")) {
            holder.activeImg.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ex_shop_inf_icon6));
        } else if (m.getEventType().equals("5")) {
            holder.activeImg.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ex_shop_inf_icon7));
        }
        return convertView;
    }

    class Holder {
        TextView orderId;
        ImageView activeImg;
        TextView activeName;
        TextView orderDate;
        TextView shopName;
        TextView money;
        Button gotoDo;
        TextView orderState;
    }
}
