/*
 * Backs a list adapter with a single ArrayList: every count, item lookup and view request reads
 * that list, and the mutators edit it in place. The final getView passes the item at the position
 * to the abstract four-argument getView that subclasses implement. The inflate and dp/px helpers
 * use the inflater and screen density captured once from the constructor's Context. None of the
 * mutators call notifyDataSetChanged, so callers must do that after changing the data.
 */
package org.altavo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This simple Adapter holds its items in a list and passes the current item to {@link #getView(int, View, ViewGroup, Object)}.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class AgileAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final float density;
    /**
     * Created once and never replaced; getDataList returns this same instance, so edits to the
     * returned list change what the adapter shows.
     */
    private final List<T> dataList;

    public AgileAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        density = context.getResources().getDisplayMetrics().density;
        dataList = new ArrayList<T>();
    }

    @Override
    public final int getCount() {
        return dataList.size();
    }

    @Override
    public final T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads the list directly, so a position outside the list throws
        // IndexOutOfBoundsException.
        return getView(position, convertView, parent, getItem(position));
    }

    /**
     * Similar to {@link #getView(int, android.view.View, android.view.ViewGroup)} but with the current item argument.
     */
    public abstract View getView(int position, View convertView, ViewGroup parent, T item);

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public boolean hasStableIds() {
        return super.hasStableIds();
    }

    public void setData(List<T> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    public void addData(List<T> list) {
        dataList.addAll(list);
    }

    public void addData(T[] array) {
        Collections.addAll(dataList, array);
    }

    public void addData(T data) {
        dataList.add(data);
    }

    public void clearData() {
        dataList.clear();
    }

    public boolean containsData(T data) {
        return dataList.contains(data);
    }

    public void replaceData(T oldData, T newData) {
        // indexOf gives -1 when oldData is absent, and set(-1, ...) then throws; when several
        // elements are equal, only the first is replaced.
        int pos = dataList.indexOf(oldData);
        replaceDataByIndex(pos, newData);
    }

    public void replaceDataByIndex(int position, T data) {
        dataList.set(position, data);
    }

    public void removeData(T data) {
        // Removes only the first equal element and does nothing when none matches.
        dataList.remove(data);
    }

    public void removeDataByIndex(int position) {
        // Calls remove(int), so later items shift down one position.
        dataList.remove(position);
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Inflates the specified layout Id into a new View, but not attached to its parent.
     */
    public View inflate(int layoutId, ViewGroup root) {
        return inflater.inflate(layoutId, root, false);
    }

    /**
     * Inflates the specified layout Id into a new View, and optionally attaches it to the specified parent.
     */
    public View inflate(int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    public int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5. The context argument is not read.
        return (int) (dp * this.density + 0.5f);
    }

    public int px2dp(Context context, float px) {
        // Same rounding: 5 px at density 1.5 gives 3.33 + 0.5, which truncates to 3.
        return (int) (px / this.density + 0.5f);
    }
}
