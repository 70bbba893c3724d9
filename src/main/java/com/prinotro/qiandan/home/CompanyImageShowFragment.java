/*
 * Shows company images full screen in a swipeable pager and closes the activity when any image is
 * tapped. initData reads a URL list and a start index from the activity's intent extras. It
 * inflates one page per URL for lists of one to six, keeping each page's ImageView in cImg0 to
 * cImg5. Images load lazily through ImageLoader: the start page's image at setup, and each other
 * page's image when onPageSelected reports it. The adapter's constructor stores its page list in
 * the fragment's own views field, so the fragment and the adapter read the same list.
 */
package com.prinotro.qiandan.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司图集点击显示大图
 * 
 */
public class CompanyImageShowFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	/**
	 * Extras keys: a string list of image URLs and the index of the image to open first.
	 */
	public static final String IMGURL_EXTRA = "imgUrl";
	public static final String POSITION_EXTRA = "position";
	
	private static final String TAG = CompanyImageShowFragment.class
			.getSimpleName();

	private ViewPager imgPage;
	private ImageView cImg;
	/**
	 * cImg0 to cImg5 hold the ImageView of pages 0 to 5; onPageSelected and the imgs array pick
	 * among them by page index.
	 */
	private ImageView cImg0;
	private ImageView cImg1;
	private ImageView cImg2;
	private ImageView cImg3;
	private ImageView cImg4;
	private ImageView cImg5;

	private ArrayList<String> dataArrayList;

	/**
	 * Page roots in display order; ImgViewPagerAdapter's constructor assigns this same field.
	 */
	private List<View> views;
	private ImgViewPagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.companyimgviewpage_layout,
				container, false);

		imgPage = (ViewPager) view.findViewById(R.id.imgPage);
		// Registered before the adapter is set, so selections made during setup reach
		// onPageSelected.
		imgPage.setOnPageChangeListener(this);

		initData();

		return view;
	}

	private void initData() {
		Bundle bundle = getActivity().getIntent().getExtras();
		
		dataArrayList = bundle.getStringArrayList(IMGURL_EXTRA);
		
		// Bundle.getInt returns 0 when the key is missing, so the pager then opens on the first
		// image.
		int showPosition = bundle.getInt(POSITION_EXTRA);
		views = new ArrayList<View>();
		int size = dataArrayList.size();
		LayoutInflater miInflater = LayoutInflater.from(getActivity());
	
		// Each size branch inflates exactly that many pages from the same layout; if the size is
		// not between 1 and 6, no branch matches and views stays empty.
		if(size == 1){
			View view0 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg0 = (ImageView) view0
					.findViewById(R.id.cImg);
			
			cImg0.setOnClickListener(clickListener);
			views.add(view0);
			// With one image the picture is loaded here right away.
			ImageLoader.getInstance().displayImage(dataArrayList.get(0),
					cImg0);
		}
		
		 
		// Pages are added in list order, so page i holds cImg i and shows URL i.
		if(size == 2){
			View view0 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg0 = (ImageView) view0
					.findViewById(R.id.cImg);
			views.add(view0);
			View view1 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg1 = (ImageView) view1
					.findViewById(R.id.cImg);
			views.add(view1);			
			
			cImg0.setOnClickListener(clickListener);
			cImg1.setOnClickListener(clickListener);
			
		}
		
		
		if(size == 3){
			View view0 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg0 = (ImageView) view0
					.findViewById(R.id.cImg);
			views.add(view0);
			View view1 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg1 = (ImageView) view1
					.findViewById(R.id.cImg);
			views.add(view1);
			View view2 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg2 = (ImageView) view2
					.findViewById(R.id.cImg);
			views.add(view2);
			
			cImg0.setOnClickListener(clickListener);
			cImg1.setOnClickListener(clickListener);
			cImg2.setOnClickListener(clickListener);
		}
		
		
		if(size == 4){
			View view0 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg0 = (ImageView) view0
					.findViewById(R.id.cImg);
			views.add(view0);
			View view1 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg1 = (ImageView) view1
					.findViewById(R.id.cImg);
			views.add(view1);
			View view2 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg2 = (ImageView) view2
					.findViewById(R.id.cImg);
			views.add(view2);
			View view3 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg3 = (ImageView) view3
					.findViewById(R.id.cImg);
			views.add(view3);
			
			cImg0.setOnClickListener(clickListener);
			cImg1.setOnClickListener(clickListener);
			cImg2.setOnClickListener(clickListener);
			cImg3.setOnClickListener(clickListener);
		}
		

		if(size == 5){
			View view0 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg0 = (ImageView) view0
					.findViewById(R.id.cImg);
			views.add(view0);
			View view1 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg1 = (ImageView) view1
					.findViewById(R.id.cImg);
			views.add(view1);
			View view2 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg2 = (ImageView) view2
					.findViewById(R.id.cImg);
			views.add(view2);
			View view3 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg3 = (ImageView) view3
					.findViewById(R.id.cImg);
			views.add(view3);
			View view4 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg4 = (ImageView) view4
					.findViewById(R.id.cImg);
			views.add(view4);

			cImg0.setOnClickListener(clickListener);
			cImg1.setOnClickListener(clickListener);
			cImg2.setOnClickListener(clickListener);
			cImg3.setOnClickListener(clickListener);
			cImg4.setOnClickListener(clickListener);
		}
		
		
		if(size == 6){
			View view0 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg0 = (ImageView) view0
					.findViewById(R.id.cImg);
			views.add(view0);
			View view1 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg1 = (ImageView) view1
					.findViewById(R.id.cImg);
			views.add(view1);
			View view2 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg2 = (ImageView) view2
					.findViewById(R.id.cImg);
			views.add(view2);
			View view3 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg3 = (ImageView) view3
					.findViewById(R.id.cImg);
			views.add(view3);
			View view4 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg4 = (ImageView) view4
					.findViewById(R.id.cImg);
			views.add(view4);
			View view5 = miInflater.inflate(
					R.layout.homepage_companyimageshowfragment_layout, null);
			cImg5 = (ImageView) view5
					.findViewById(R.id.cImg);
			views.add(view5);
			
			cImg0.setOnClickListener(clickListener);
			cImg1.setOnClickListener(clickListener);
			cImg2.setOnClickListener(clickListener);
			cImg3.setOnClickListener(clickListener);
			cImg4.setOnClickListener(clickListener);
			cImg5.setOnClickListener(clickListener);
		}


		// Indexes the ImageViews by page; for three images, entries 3 to 5 are null, so
		// showPosition must be smaller than the list size.
		ImageView imgs[] = { cImg0, cImg1, cImg2, cImg3, cImg4, cImg5 };

		adapter = new ImgViewPagerAdapter(views);
		imgPage.setAdapter(adapter);
		// The explicit load below requests the start page's image without relying on a selection
		// callback for the initial page.
		imgPage.setCurrentItem(showPosition);

		// For a start index of 2, URL 2 is loaded into cImg2. The other pages stay empty until
		// they are selected.
		ImageLoader.getInstance().displayImage(dataArrayList.get(showPosition),
					imgs[showPosition]);
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Picks the ImageView for the selected page and loads its URL again on every selection;
		// indexes above 5 match no branch.
		if (position == 0) {
			ImageLoader.getInstance().displayImage(dataArrayList.get(position),
					cImg0);
		} else if (position == 1) {
			ImageLoader.getInstance().displayImage(dataArrayList.get(position),
					cImg1);
		} else if (position == 2) {
			ImageLoader.getInstance().displayImage(dataArrayList.get(position),
					cImg2);
		} else if (position == 3) {
			ImageLoader.getInstance().displayImage(dataArrayList.get(position),
					cImg3);
		} else if (position == 4) {
			ImageLoader.getInstance().displayImage(dataArrayList.get(position),
					cImg4);
		} else if (position == 5) {
			ImageLoader.getInstance().displayImage(dataArrayList.get(position),
					cImg5);
		}
	}

	/**
	 * Shared by every page's image, so a tap anywhere on a picture finishes the activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};

	/**
	 * Serves prebuilt pages instead of creating new ones: instantiateItem adds the stored view and
	 * returns it as the page key, so isViewFromObject compares identity.
	 */
	private class ImgViewPagerAdapter extends PagerAdapter {

		public ImgViewPagerAdapter(List<View> list) {
			// Writes the outer fragment's views field, not a field of the adapter.
			views = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages taken out of the pager stay in views with their loaded image and are added back by
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

	}

}
