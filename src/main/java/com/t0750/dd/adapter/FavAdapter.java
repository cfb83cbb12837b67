/*
 * Shows followed shops from a plain object list, each row built from the shop_list layout and
 * filled from an AttentionModel. Rows are reused by the list, so getView hides every badge and
 * retags the follow button on each bind. When the host activity's class is exactly MyFavShop, the
 * follow button is restyled as an unfollow button and a click passes the tagged shop's id to the
 * IShopFollow callback; for any other host no listener is set here.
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
import com.t0750.dd.activities.memberPage.MyFavShop;
import com.t0750.dd.interfaces.IShopFollow;
import com.t0750.dd.model.AttentionModel;

import java.util.List;

/**
 * Description: 收藏界面关注中的商户适配器
 * Project: DD
 */
public class FavAdapter extends BaseAdapter {

    /**
     * Supplies the inflater, resources and strings, and its class decides whether rows get the
     * unfollow button.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private IShopFollow target;
    /**
     * Stored as given rather than copied; every element must be an AttentionModel or the cast in
     * getView fails.
     */
    private List<Object> listItems;


    public FavAdapter(Activity activity, List<Object> requiredItems, IShopFollow target) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first bind and kept for all later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AttentionModel m = (AttentionModel) listItems.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_list, parent, false);

            // Compared with == on the class, so a subclass of MyFavShop does not get this setup.
            // The block runs only when a row is first inflated; recycled rows keep the style and
            // listener they got then.
            if (activity.getClass() == MyFavShop.class) {
                TextView button = (TextView) convertView.findViewById(R.id.followThis);
                button.setTextColor(activity.getResources().getColorStateList(R.color.appLightBlack));
                button.setBackgroundResource(R.drawable.white_button);
                button.setText(activity.getString(R.string.notFollow));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is attached once per row, so it reads the shop from the tag
                        // rewritten on every bind instead of capturing m.
                        AttentionModel am = (AttentionModel) view.getTag();
                        target.OnFollow(am.getId());
                    }
                });
            }

        }

        TextView shopId = (TextView) convertView.findViewById(R.id.shopID);
        TextView shopName = (TextView) convertView.findViewById(R.id.shopName);
        View shopNotAuthentication = convertView.findViewById(R.id.unAuthenticated);
        View shopAuthentication = convertView.findViewById(R.id.authenticated);
        View activityDiscount = convertView.findViewById(R.id.discountSale);
        View activityMinute = convertView.findViewById(R.id.minuteSale);
        View activityFree = convertView.findViewById(R.id.freeSale);
        View activityCoupon = convertView.findViewById(R.id.couponSale);
        // All status and offer badges are hidden on every bind whatever the model holds, so reused
        // rows never keep earlier badges.
        shopNotAuthentication.setVisibility(View.GONE);
        shopAuthentication.setVisibility(View.GONE);
        activityDiscount.setVisibility(View.GONE);
        activityFree.setVisibility(View.GONE);
        activityMinute.setVisibility(View.GONE);
        activityCoupon.setVisibility(View.GONE);
        View followThis = convertView.findViewById(R.id.followThis);
        followThis.setTag(m);
        TextView shopType = (TextView) convertView.findViewById(R.id.shopType);//商户类型
        TextView shopBaseAddressAndDistance = (TextView) convertView.findViewById(R.id.shopBaseAddressAndDistance);//商户地址和距离
        TextView seeNumber = (TextView) convertView.findViewById(R.id.seeNumber);
        TextView fansNumber = (TextView) convertView.findViewById(R.id.fansNumber);
        ImageView shopImage = (ImageView) convertView.findViewById(R.id.shopImage);

        Template.Ins.displayImage(shopImage, m.getImg());

        shopName.setText(m.getName());

        fansNumber.setText(m.getFanCount());//关注人数
        seeNumber.setText(m.getViewCount());//浏览数量
        shopType.setText(m.getCateName());//商户类型
        shopBaseAddressAndDistance.setText(m.getRegionName());//商户基本地址与距离
        return convertView;
    }
}
