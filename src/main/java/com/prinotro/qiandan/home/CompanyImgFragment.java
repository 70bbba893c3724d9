/*
 * Shows a company's non-empty introduction images, at most six, in a grid, and opens a single
 * image when one is tapped. onCreateView reads a CompanyDetailEntity from the host activity's
 * intent and collects the image URLs into imgUrl. PhotoGridAdapter renders imgUrl through
 * ImageLoader. The item click listener passes the same list and the tapped position to
 * CompanyImageShowFragment. initUi must run before initData and setClick, because both of those
 * use the views it looks up.
 */
package com.prinotro.qiandan.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户详情介绍图片列表
 */
public class CompanyImgFragment extends BaseFragment {
	private static final String TAG = CompanyImgFragment.class.getSimpleName();
	/**
	 * Intent key under which CompanydetailFragment puts the serialized entity before opening this
	 * screen.
	 */
	public static final String DATA_EXTRA = "data";

	private ImageView back;
	private TextView title;
	private TextView subTitle;
	private GridView photoGrid;

	/**
	 * Shared by the adapter and the click listener; it stays null when the intent carries no
	 * entity.
	 */
	private ArrayList<String> imgUrl;

	private PhotoGridAdapter gridAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepage_companyimgfragment_layout, container, false);
		// The order matters: views are found first, then filled, then given listeners, since the
		// later steps dereference the view fields.
		initUi(view);
		initData();
		setClick();
		return view;
	}

	private void setClick() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity rather than popping a fragment.
				getActivity().finish();
			}
		});
		photoGrid.setOnItemClickListener(itemClickListener);
	}

	private void initData() {
		subTitle.setVisibility(View.GONE);
		gridAdapter = new PhotoGridAdapter();
		photoGrid.setAdapter(gridAdapter);

		// The entity comes from the host activity's intent, not from fragment arguments.
		CompanyDetailEntity data = (CompanyDetailEntity) getActivity().getIntent().getSerializableExtra(DATA_EXTRA);
		Log.d(TAG,"data:" + data);
		if (data != null) {
			title.setText(data.getS_company());

			// Only non-null, non-empty URLs are kept, in slot order 1 to 6. A blank slot shifts
			// the later ones down: with slots 1, 3 and 5 set, slot 3 sits at grid position 1.
			imgUrl = new ArrayList<String>();
			if (data.getCompany_img_1() != null && data.getCompany_img_1().length() != 0) {
				imgUrl.add(data.getCompany_img_1());
			}

			if (data.getCompany_img_2() != null && data.getCompany_img_2().length() != 0) {
				imgUrl.add(data.getCompany_img_2());
			}

			if (data.getCompany_img_3() != null && data.getCompany_img_3().length() != 0) {
				imgUrl.add(data.getCompany_img_3());
			}

			if (data.getCompany_img_4() != null && data.getCompany_img_4().length() != 0) {
				imgUrl.add(data.getCompany_img_4());
			}

			if (data.getCompany_img_5() != null && data.getCompany_img_5().length() != 0) {
				imgUrl.add(data.getCompany_img_5());
			}

			if (data.getCompany_img_6() != null && data.getCompany_img_6().length() != 0) {
				imgUrl.add(data.getCompany_img_6());
			}
			// Hands the list to the adapter, which triggers a redraw. Without an entity this is
			// never called, so the grid stays empty.
			gridAdapter.setData(imgUrl);
		}
	}

	private void initUi(View view) {
		View topView = view.findViewById(R.id.cImgTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		photoGrid = (GridView) view.findViewById(R.id.photoGrid);
	}

	/**
	 * The grid position indexes straight into imgUrl, because the adapter shows the list in the
	 * same order.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("imgUrl",imgUrl);
			bundle.putInt("position",position);
			FragmentContainerActivity.startActivity(CompanyImgFragment.this, CompanyImageShowFragment.class,bundle);
		}
	};

	/**
	 * Adapter over a list of image URL strings. It shows nothing until setData supplies a list.
	 */
	private class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> mList;
		private Bitmap bm;

		public PhotoGridAdapter() {
			this.inflater = LayoutInflater.from(getActivity());
		}

		public void setData(List<String> urlList) {
			mList = urlList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returning 0 before setData keeps getView from indexing a null list.
			return mList == null ? 0 : mList.size();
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
		public View getView(int position, View convertView, final ViewGroup parent) {
			HolderView holderView;
			// New rows are inflated once and keep their ImageView in a HolderView tag. Recycled
			// rows reuse it, avoiding repeated findViewById calls.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = inflater.inflate(R.layout.homepage_imgfragment_griditemlayout, null);
				holderView.gridImage = (ImageView) convertView.findViewById(R.id.gridImage);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// The ImageView is tagged with the row position it currently shows.
			holderView.gridImage.setTag(position);
			//下载图片，并显示
			ImageLoader.getInstance().displayImage(mList.get(position), holderView.gridImage);
			return convertView;
		}

	}

	/**
	 * Per-row cache of the grid cell's ImageView, stored as the row view's tag.
	 */
	class HolderView {
		private ImageView gridImage;
	}
}
