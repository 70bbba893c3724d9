package org.altavo.android.support.v4.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pager adapter that shows one full-size ImageView per page.
 */
public class BannerPagerAdapter extends BasePagerAdapter {
    /**
     * Number of pages only. The adapter holds no images, and onBannerReady fills each page.
     */
    private int count;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    private Context mContext;

    public BannerPagerAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Sets the item count this Adapter will holds.
     */
    public void setCount(int count, boolean notifyDataSetChanged) {
        // With notifyDataSetChanged false, the new count is seen only once the caller notifies the
        // pager later.
        this.count = count;
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the scale type to be used with this ImageView. See {@link ImageView.ScaleType}.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Called when the ImageView for the given position is ready to be filled.
     */
    public void onBannerReady(int position, ImageView imageView) {

    }

    @Override
    public View instantiateView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ImageView imageView = new ImageView(mContext);
            convertView = imageView;
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The scale type is applied only when a view is created, so calling setImageScaleType
            // afterwards affects only views created later.
            imageView.setScaleType(scaleType);
        }
        // Called on every bind, including reused views, so the callback must replace whatever
        // image the view showed before.
        onBannerReady(position, (ImageView) convertView);
        return convertView;
    }

    @Override
    public void destroyView(int position, View view) {
        // Every page view is assumed to be an ImageView. Clearing the bitmap drops this page's
        // reference to it.
        if (view != null) {
            ((ImageView) view).setImageBitmap(null);
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
