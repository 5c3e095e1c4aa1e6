/*
 * Feeds a ViewPager with one page per image URL. The pager calls instantiateItem to add an
 * ImageView to the container and start Glide loading into it. The returned view is the page's key,
 * which isViewFromObject matches by identity and destroyItem removes.
 */
package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One page per image URL; each page is an ImageView filled by Glide.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    private ArrayList<String> imageUrls;
    private Context context;

    public SlidingImage_Adapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The page must be added to the container here; the pager does not add it itself.
        view.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Glide loads in the background and fills the view later. The page first shows empty.
        Glide.with(context).load(imageUrls.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works only because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
