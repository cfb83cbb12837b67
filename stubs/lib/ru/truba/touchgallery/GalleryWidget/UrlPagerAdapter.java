// Stand-in for touchgallery's UrlPagerAdapter (ru.truba.touchgallery.GalleryWidget): one
// ImageView page per image URL, loaded with FinalBitmap.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {
    private final FinalBitmap bitmaps;

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
        bitmaps = FinalBitmap.create(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unlike touchgallery's zoomable UrlTouchImageView pages, each page here is a plain
        // ImageView.
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(image);
        bitmaps.display(image, mResources.get(position));
        return image;
    }
}
