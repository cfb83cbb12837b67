/*
 * Supplies the shop page gallery with one shop_detail_gallery_item cell per ShopDetailImgItem,
 * loading each picUrl into the cell's image. Cells are reused when offered, and each item's id is
 * its position.
 */
package com.t0750.dd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.model.ShopDetailImgItem;

import java.util.List;

/**
 * The shop's photos on the shop page, one picUrl per cell.
 */
public class ShopDetailGalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ShopDetailImgItem> listItems;

    public ShopDetailGalleryAdapter(Activity activity, List<ShopDetailImgItem> items) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItems = items;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Unlike the text adapters, no background is set here; the layout alone decides the
            // cell's look.
            view = inflater.inflate(R.layout.shop_detail_gallery_item, viewGroup, false);
        }
        // This runs on every bind, reused or new, so each cell asks for its own item's picUrl
        // instead of keeping the image of the item it last showed.
        Template.Ins.displayImage((ImageView) view.findViewById(R.id.galleryImage), listItems.get(i).picUrl);
        return view;
    }
}
