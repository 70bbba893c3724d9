/*
 * Binds a list of MyFoucusEntity rows to item views showing logo, company, address and distance.
 * setData swaps the list and refreshes, and getView reuses rows through a holder kept in each
 * view's tag.
 */
package com.prinotro.qiandan.home;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.MyFoucusEntity;

/**
 * 首页热门、推荐商家列表的适配器
 */
public class ListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyFoucusEntity> mList;

	public ListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy; a null list makes the adapter empty.
	 */
	public void setData(List<MyFoucusEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyFoucusEntity entity = mList.get(position);
		HolderView holderView;
		// A recycled row already has its views found and stored in the tag; only a new row
		// inflates and looks them up.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.personalcenter_myfoucus_alfoucusitem_layout, parent, false);
			holderView.logo = (ImageView) convertView.findViewById(R.id.logo);
			holderView.company = (TextView) convertView.findViewById(R.id.company);
			holderView.address = (TextView) convertView.findViewById(R.id.address);
			holderView.distance = (TextView) convertView.findViewById(R.id.distance);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Every field is set on each bind, recycled rows too, so nothing from an earlier row
		// shows; the logo URL goes to the shared image loader.
		ImageLoader.getInstance().displayImage(entity.getS_logo(), holderView.logo);
		holderView.company.setText(entity.getS_company());
		holderView.address.setText(entity.getAddress());
		holderView.distance.setText(entity.getDistance());
		return convertView;
	}

	private static class HolderView {
		private TextView company;
		private TextView address;
		private TextView distance;
		private ImageView logo;
	}
}
