/*
 * Feeds a ViewPager with one image page per URL in the array, where each page is a FrameLayout
 * holding a full-size ImageView that the given ImageUrlLoader fills. update replaces the URL array
 * and forces every page to be rebuilt. While a page exists, its ImageView can be fetched by
 * position.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import eu.zalmelio.simpleviewpager.ImageUrlLoader;

import java.util.HashMap;
import java.util.Map;

public class ImageViewPagerAdapterUrls extends PagerAdapter
{
    private final ImageUrlLoader imageUrlLoader;
    private final ImageView.ScaleType scaleType;
    /**
     * Holds position-to-ImageView entries: instantiateItem adds them, destroyItem removes them and
     * update clears them all, so a lookup for a page that is not currently created returns null.
     */
    private final Map imageViewsByPositions = new HashMap<>();
    private String[] imageUrls = new String[0];

    public ImageViewPagerAdapterUrls(ImageUrlLoader imageUrlLoader, ImageView.ScaleType scaleType)
    {
        this.imageUrlLoader = imageUrlLoader;
        this.scaleType = scaleType;
    }

    public ImageViewPagerAdapterUrls(ImageUrlLoader imageUrlLoader)
    {
        this(imageUrlLoader, null);
    }

    public void update(String[] imageUrls)
    {
        this.imageUrls = imageUrls;
        // Old entries are dropped before notifyDataSetChanged, because their positions may point
        // at different URLs in the new array.
        imageViewsByPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return imageUrls.length;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Pages are rebuilt after update so they show the new URLs.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The object is the FrameLayout returned by instantiateItem, so a page matches only its
        // own view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
        imageViewsByPositions.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ViewGroup viewGroup = new FrameLayout(container.getContext());
        ImageView imageView = new ImageView(container.getContext());
        if (scaleType != null)
        {
            imageView.setScaleType(scaleType);
        }
        viewGroup.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(viewGroup);
        // The loader receives the position together with the view and URL; the position must be
        // below imageUrls.length.
        imageUrlLoader.loadImage(imageView, imageUrls[position], position);
        imageViewsByPositions.put(position, imageView);
        return viewGroup;
    }

    public ImageView getImageViewByPosition(int position)
    {
        return (ImageView) imageViewsByPositions.get(position);
    }
}
