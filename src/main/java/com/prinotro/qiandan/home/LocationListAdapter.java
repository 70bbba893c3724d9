/*
 * Shows the flat list that LocationFragment builds as letter headers and city rows: entries tagged
 * "0" use the title layout and cannot be clicked, and all other entries use the content layout.
 * getPositionForSection maps a letter to the first entry whose city name starts with it and posts
 * that index as an AppEventBus event, which LocationFragment.onEvent uses to scroll. getItem and
 * getItemId return nothing useful, so callers read the list they passed in by position.
 */
package com.prinotro.qiandan.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customInterface.AppEventBus;

import de.greenrobot.event.EventBus;

import java.util.List;

/** 城市列表适配器 */
public class LocationListAdapter extends BaseAdapter implements SectionIndexer {
    private List<CityDetailEntity> mList;
    private LayoutInflater mInflater;
    private ListView mListView;
    /**
     * TYPE_COUNT is the number of view types, and getItemViewType only returns TITLE_TYPE or
     * CONTENT_TYPE, both below TYPE_COUNT.
     */
    private static final int TITLE_TYPE = 0, CONTENT_TYPE = 1, TYPE_COUNT = 2;
    private ScrollView mScrollView;
    private int[] pos = new int[2];

    public LocationListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public LocationListAdapter(Context context, ScrollView sView) {
        mInflater = LayoutInflater.from(context);
        mScrollView = sView;
    }

    @Override
    public int getItemViewType(int position) {
        // A null tag counts as a city row.
        if (mList.get(position).getTag() != null && mList.get(position).getTag().equals("0")) {
            return TITLE_TYPE;
        } else {
            return CONTENT_TYPE;
        }
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    public void setListData(List<CityDetailEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        CityDetailEntity entity = mList.get(position);
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            switch (type) {
                case TITLE_TYPE:
                    convertView = mInflater.inflate(R.layout.location_listview_title_layout, null);
                    holder.contentTextView = (TextView) convertView.findViewById(R.id.lContent);
                    convertView.getLocationInWindow(pos);
                    break;
                case CONTENT_TYPE:
                    convertView =
                            mInflater.inflate(R.layout.location_listview_content_layout, null);
                    holder.contentTextView = (TextView) convertView.findViewById(R.id.lContent);
                    convertView.getLocationInWindow(pos);
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Both layouts expose R.id.lContent, so one holder field serves both row types.
        holder.contentTextView.setText(entity.getCity());
        return convertView;
    }

    private static class HolderView {
        private TextView contentTextView;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // '#' jumps to the first row without posting an event.
        if (sectionIndex == '#') {
            return 0;
        } else {
            for (int i = 0; i < mList.size(); i++) {
                CityDetailEntity city = mList.get(i);
                // Header rows hold the group key as their city. In a list A, a1, a2, B, b1, the
                // letter 'B' therefore matches the header at index 3 before its cities.
                char first = city.getCity().toUpperCase().charAt(0);
                Log.d("TAG", "first:" + first);
                if (first == sectionIndex) {
                    Log.d("TAG", "i:" + i);
                    // This post is what makes LocationFragment.onEvent scroll the list to the row.
                    EventBus.getDefault().post(new AppEventBus(i));
                    return i;
                }
            }
            // When no entry matches, the method returns -1 and posts no event.
            return -1;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows return false, so the list ignores taps on them.
        if (mList.get(position).getTag() != null && mList.get(position).getTag().equals("0")) {
            return false;
        } else {
            return true;
        }
    }

}
