/*
 * Keeps a vertical list of item views, inflated from one layout resource, inside a given
 * container. The constructor reuses an inner LinearLayout tagged with the class's simple name, or
 * creates and adds one. It throws if the container holds anything else. setItems inflates only the
 * views that are missing and hides any surplus, so views are reused rather than removed. The
 * listener hears of each newly inflated view together with its index.
 */
package org.altavo.android.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class VerticalViewCreator {
    
    private static final String TAG = VerticalViewCreator.class.getSimpleName();

    public static interface ItemViewListener {
        void onItemViewAdded(View itemView, int itemIndex);
    }
    
    private LayoutInflater inflater;
    /**
     * Tagged vertical LinearLayout holding every item view. Counts and indexes include hidden
     * items.
     */
    private LinearLayout itemContainer;
    private int layoutResId;
    private ItemViewListener itemViewListener;
    
    /**
     * 在一个{@link ViewGroup}中添加多个item, 后续通过{@link #setItems(int)}动态增加或减少Item
     * @param container 一般在onCreateView中使用{@link LayoutInflater}获取该对象, 请确保除该用法外不添加其他子{@link View}
     * @param layoutResId item的布局资源ID
     */
    public VerticalViewCreator(ViewGroup container, int layoutResId) {
        // Example: an empty container gets a new tagged layout, and a single child tagged with TAG
        // is reused. Two or more children, or one untagged child, throw.
        int childCount = container.getChildCount();
        if (childCount >= 2) {
            throw new IllegalStateException(TAG + " container should not contains other child layout.");
        } else if (childCount == 1) {
            View child = container.getChildAt(0);
            Object tag = child.getTag();
            if (child instanceof LinearLayout && (tag instanceof String) && TAG.equals(tag)) {
                itemContainer = (LinearLayout)child;
            } else {
                throw new IllegalStateException(TAG + " container should not contains other child layout.");
            }
        } else {
            itemContainer = new LinearLayout(container.getContext());
            itemContainer.setOrientation(LinearLayout.VERTICAL);
            itemContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            itemContainer.setTag(TAG);
            container.addView(itemContainer);
        }
        inflater = LayoutInflater.from(container.getContext());
        this.layoutResId = layoutResId;
    }
    
    /**
     * Example: with 5 items and count 3, nothing is inflated, items 0–2 are shown and items 3–4
     * set GONE. With count 7, two more are inflated and all seven shown. Zero or a negative count
     * hides all.
     */
    public final void setItems(int count) {
        int currentCount = itemContainer.getChildCount();
        int missingCount = count - currentCount;
        if (missingCount > 0) {
            for (int i=0; i<missingCount; i++) {
                addItem();
            }
        }
        currentCount = itemContainer.getChildCount();
        for (int i=0; i<currentCount; i++) {
            if (i < count) {
                itemContainer.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                itemContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
    
    public final void addItem() {
        // Inflating against the container gives the item its layout params, and attachToRoot false
        // leaves the adding to the next lines. The listener's index is taken before adding, so it
        // is the new item's position.
        View child = inflater.inflate(layoutResId, itemContainer, false);
        int index = itemContainer.getChildCount();
        itemContainer.addView(child);
        if (itemViewListener != null) {
            itemViewListener.onItemViewAdded(child, index);
        }
    }
    
    public final View getFirstItem() {
        View itemView = null;
        // The count includes GONE items, so this and getLastItem can return a hidden view.
        if (getCount() > 0) {
            itemView = itemContainer.getChildAt(0);
        }
        return itemView;
    }
    
    public final View getLastItem() {
        View itemView = null;
        int count = getCount();
        if (count > 0) {
            itemView = itemContainer.getChildAt(count - 1);
        }
        return itemView;
    }
    
    public final View getItem(int index) {
        // Returns null for an index out of range, as getChildAt does.
        return itemContainer.getChildAt(index);
    }
    
    public final int getCount() {
        return itemContainer.getChildCount();
    }
    
    public final LinearLayout getItemContainer() {
        return itemContainer;
    }

    public final void setItemViewListener(ItemViewListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

}
