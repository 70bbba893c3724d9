/*
 * Company detail screen. It reads a CompanyDetailEntity and its list position from the host
 * activity's intent, then fills in name, logo, industry, first image, image count, business text
 * and follow state. One click handler serves every control. Follow and unfollow post to the server
 * and update the UI only after a success code. The summary, image grid and client-submission
 * screens are opened through FragmentContainerActivity. Contact shows a dialog whose confirm
 * button places a phone call. Pressing back returns the list position and the current follow flag
 * as the activity result.
 */
package com.prinotro.qiandan.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

/**
 * 客户信息详情
 * 
 */
public class CompanydetailFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = CompanydetailFragment.class.getSimpleName();
	/**
	 * Key for the serialized entity in the incoming intent.
	 */
	public static final String DATA_EXTRA = "dataExtra";
	public static final String DATA_POSITION = "position";

	/**
	 * Each of these keys is added to the call intent with the int value 2.
	 */
	public static final String[] dualSimTypes = { "subscription", "Subscription","com.android.phone.extra.slot", "phone","com.android.phone.DialingMode", "simId", "simnum","phone_type","simSlot" };

	private ImageView back;
	private TextView title;
	private TextView subTitle;
	private TextView rnFoucus;

	private TextView cImgTextShow;
	private TextView cSummary;
	private TextView cmClient;
	private TextView cContect;
	private TextView cName;
	private ImageView cLogo;
	private TextView tradeShow;
	private ImageView cImgShow;
	private TextView cFoucus;
	private TextView contentShow;
	private TextView tips;
	private TextView deductShow;

	private View toastView;
	private TextView toastContent;

	private Dialog connectDialog;
	private View dialogView;
	private TextView phoneNo;
	private TextView cancel;
	private TextView sure;

	private CompanyDetailEntity data;
	/**
	 * List position of this company in the caller. It is -1 when the intent lacks it and is sent
	 * back unchanged on back.
	 */
	private int dataPosition;
	/**
	 * Follow state used to gate the client-submission and contact actions and returned on back.
	 * Only a successful follow or unfollow response changes it after initData.
	 */
	private boolean isFoucus = false;

	private String urlArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.companydetailfragment_layout,
				container, false);
		initUi(view);
		initData();
		setClick();
		return view;
	}

	private void setClick() {
		back.setOnClickListener(this);
		rnFoucus.setOnClickListener(this);
		cImgTextShow.setOnClickListener(this);
		cSummary.setOnClickListener(this);
		cmClient.setOnClickListener(this);
		cContect.setOnClickListener(this);
		cFoucus.setOnClickListener(this);
		cImgShow.setOnClickListener(this);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	private void initData() {
		subTitle.setVisibility(View.GONE);
		data = (CompanyDetailEntity) getActivity().getIntent()
				.getSerializableExtra(DATA_EXTRA);
		dataPosition = getActivity().getIntent().getIntExtra(DATA_POSITION, -1);
		if (data != null) {
			title.setText(data.getS_company());
			cName.setText(data.getS_company());
			ImageLoader.getInstance().displayImage(data.getS_logo(), cLogo);
			tradeShow.setText(data.getIndustry());
			ImageLoader.getInstance().displayImage(data.getCompany_img_1(),
					cImgShow);

			// A status of 1 means not followed and 2 means followed. Any other value leaves the
			// layout's defaults and isFoucus false.
			if (data.getCollect_status() == 1) {// 未关注
				rnFoucus.setBackgroundResource(R.drawable.blue_bg);
				rnFoucus.setText("立即关注");
				rnFoucus.setTextColor(Color.parseColor("#ffffff"));
				tips.setVisibility(View.VISIBLE);
				cFoucus.setVisibility(View.VISIBLE);
				deductShow.setVisibility(View.GONE);
				isFoucus = false;
			} else if (data.getCollect_status() == 2) {// 已关注
				rnFoucus.setText("取消关注");
				rnFoucus.setBackgroundResource(R.drawable.four_border);
				cFoucus.setVisibility(View.INVISIBLE);
				rnFoucus.setTextColor(Color.parseColor("#999999"));
				tips.setVisibility(View.GONE);
				deductShow.setVisibility(View.VISIBLE);
				deductShow.setText(data.getCommission_info());
				isFoucus = true;
			}
			// 设置图片数量
			int imgSize = 0;
			if (data.getCompany_img_1() != null
					&& data.getCompany_img_1().length() != 0) {
				imgSize = imgSize + 1;
			}

			if (data.getCompany_img_2() != null
					&& data.getCompany_img_2().length() != 0) {
				imgSize = imgSize + 1;
			}

			if (data.getCompany_img_3() != null
					&& data.getCompany_img_3().length() != 0) {
				imgSize = imgSize + 1;
			}
			
			if (data.getCompany_img_4() != null
					&& data.getCompany_img_4().length() != 0) {
				imgSize = imgSize + 1;
			}

			if (data.getCompany_img_5() != null
					&& data.getCompany_img_5().length() != 0) {
				imgSize = imgSize + 1;
			}
			
			if (data.getCompany_img_6() != null
					&& data.getCompany_img_6().length() != 0) {
				imgSize = imgSize + 1;
			}
			cImgTextShow.setText("共" + imgSize + "张");
			contentShow.setText(data.getBusiness_info());
		}
	}

	private void initUi(View view) {
		View top = view.findViewById(R.id.cDetailTop);
		back = (ImageView) top.findViewById(R.id.back);
		title = (TextView) top.findViewById(R.id.title);
		subTitle = (TextView) top.findViewById(R.id.subTitle);
		rnFoucus = (TextView) view.findViewById(R.id.rnFoucus);

		// The toast layout is inflated once. Both follow and unfollow toasts reuse it, changing
		// only toastContent.
		toastView = LayoutInflater.from(getActivity()).inflate(
				R.layout.toast_view_layout, null);
		toastContent = (TextView) toastView.findViewById(R.id.content);

		cImgTextShow = (TextView) view.findViewById(R.id.cImgTextShow);
		cSummary = (TextView) view.findViewById(R.id.cSummary);
		cmClient = (TextView) view.findViewById(R.id.cmClient);
		cContect = (TextView) view.findViewById(R.id.cContect);
		cName = (TextView) view.findViewById(R.id.cName);
		cLogo = (ImageView) view.findViewById(R.id.cLogo);
		tradeShow = (TextView) view.findViewById(R.id.tradeShow);
		cImgShow = (ImageView) view.findViewById(R.id.cImgShow);
		cFoucus = (TextView) view.findViewById(R.id.cFoucus);
		contentShow = (TextView) view.findViewById(R.id.contentShow);
		tips = (TextView) view.findViewById(R.id.tips);
		deductShow = (TextView) view.findViewById(R.id.deductShow);

		// The contact dialog's content is inflated here, but the Dialog itself is only created on
		// the first contact tap.
		dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.contectdialogfragment_layout, null);
		phoneNo = (TextView) dialogView.findViewById(R.id.phoneNo);
		cancel = (TextView) dialogView.findViewById(R.id.cancel);
		sure = (TextView) dialogView.findViewById(R.id.sure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The result is always RESULT_CANCELED. It still carries the position and the boolean
			// "stage" follow flag, so the caller can update that row.
			Intent intent = new Intent();
			intent.putExtra(DATA_POSITION, dataPosition);
			intent.putExtra("stage", isFoucus);
			getActivity().setResult(Activity.RESULT_CANCELED, intent);
			getActivity().finish();
			break;
		case R.id.rnFoucus:
		case R.id.cFoucus:
			RequestParams params = new RequestParams();
			SharedPreferences sp = getActivity().getSharedPreferences(
					"csrfInfo", Context.MODE_PRIVATE);
			// The CSRF token is read from the "csrfInfo" preferences, falling back to an empty
			// string when absent.
			params.put("_csrf", sp.getString("csrf", ""));
			params.put("sId", data.getShop_id());
			String url = null;
			// The button text decides the request. "立即关注" posts a follow, and any other text posts
			// a cancel.
			if (rnFoucus.getText().equals("立即关注")) {
				url = "index.php?r=api/collect/company";
			} else {
				url = "index.php?r=api/collect/cancel";
			}
			AsyncHttpUtils.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					try {
						// The response may arrive after the fragment has detached. A null activity
						// skips all UI work.
						if (getActivity() != null) {
							JsonNode jsonNode = JacksonUtils
									.createJsonNode(responseString);
							int code = JacksonUtils.readInt(jsonNode, "code");
							// A code of 0 is success; any other code shows the server's "msg"
							// text.
							if (code == 0) {
								// The button text still reflects the state before the request,
								// since it changes only here. So this check picks the same branch
								// as the URL choice.
								if (rnFoucus.getText().equals("立即关注")) {
									Toast toast = new Toast(getActivity());
									toast.setGravity(Gravity.CENTER, 0, -getActivity().getResources()
											.getDimensionPixelOffset(R.dimen.toastTipseYOffset));
									toast.setDuration(Toast.LENGTH_SHORT);
									toastContent.setText("关注成功");
									toast.setView(toastView);
									toast.show();

									deductShow.setVisibility(View.VISIBLE);
									deductShow.setText(data.getCommission_info());
									rnFoucus.setText("取消关注");
									rnFoucus.setTextColor(Color.parseColor("#999999"));
									rnFoucus.setBackgroundResource(R.drawable.four_border);
									cFoucus.setVisibility(View.INVISIBLE);
									tips.setVisibility(View.GONE);
									isFoucus = true;
								} else {
									rnFoucus.setBackgroundResource(R.drawable.blue_bg);
									rnFoucus.setText("立即关注");
									rnFoucus.setTextColor(Color.parseColor("#ffffff"));
									tips.setVisibility(View.VISIBLE);
									cFoucus.setVisibility(View.VISIBLE);

									Toast toast = new Toast(getActivity());
									deductShow.setVisibility(View.GONE);

									toast.setGravity(Gravity.CENTER, 0, -getActivity().getResources()
											.getDimensionPixelOffset(R.dimen.toastTipseYOffset));
									toast.setDuration(Toast.LENGTH_SHORT);
									toastContent.setText("已取消关注");
									toast.setView(toastView);
									toast.show();
									isFoucus = false;
								}
							} else {
								Toast.makeText(
										getActivity(),
										JacksonUtils.readString(jsonNode, "msg"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "操作失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "操作失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		// Opens the summary page with the company URL and name, under the keys that
		// CompanySummryFragment reads.
		case R.id.cSummary:
			Bundle cSummaryBundle = new Bundle();
			cSummaryBundle.putString(CompanySummryFragment.DATA_EXTRA,
					data.getCompany_url());
			cSummaryBundle.putString(
					CompanySummryFragment.COMPANYNAME_EXTRA,
					data.getS_company());
			FragmentContainerActivity.startActivity(this,
					CompanySummryFragment.class, cSummaryBundle);
			break;
		case R.id.cImgTextShow:
		case R.id.cImgShow:
			Bundle imgBundle = new Bundle();
			// The image screen receives the whole entity and extracts the image URLs itself.
			imgBundle.putSerializable(CompanyImgFragment.DATA_EXTRA, data);
			FragmentContainerActivity.startActivity(this,
					CompanyImgFragment.class, imgBundle);
			break;
		case R.id.cmClient:
			SharedPreferences csp = getActivity().getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);
			// Submission requires following first, then realNameStage equal to 2 in the "userInfo"
			// preferences. A missing value defaults to 4, which is rejected.
			if (!isFoucus) {
				Toast.makeText(getActivity(), "请先关注", Toast.LENGTH_SHORT)
						.show();
			} else if (csp.getInt("realNameStage", 4) == 2) {
				Bundle cmClientBundle = new Bundle();
				cmClientBundle.putString("id",
						data.getShop_id());
				cmClientBundle.putString(
						"name",
						data.getS_company());
				FragmentContainerActivity.startActivity(this,
						CommitClientFragment.class, cmClientBundle);
			} else {
				Toast.makeText(getActivity(), "通过实名认证才可提交",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cContect:
			if (!isFoucus) {
				Toast.makeText(getActivity(), "请先关注", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The Dialog is created once and reused, since dialogView can only belong to one
				// dialog.
				if (connectDialog == null) {
					connectDialog = new Dialog(getActivity());
					connectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					connectDialog.setContentView(dialogView);
				}
				WindowManager m = getActivity().getWindowManager();
				Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
				WindowManager.LayoutParams p = connectDialog.getWindow()
						.getAttributes();
				// Dialog width is the screen width minus the detailTextwidth2 dimension,
				// recomputed on every show.
				p.width = d.getWidth() - getActivity().getResources().getDimensionPixelOffset(R.dimen.detailTextwidth2);
				connectDialog.getWindow().setAttributes(p);
				// The displayed number is later read back by the confirm button for the call.
				phoneNo.setText(data.getLink_number());
				connectDialog.show();

			}
			break;
		case R.id.cancel:
			connectDialog.cancel();
			break;
		case R.id.sure:
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Dials the number shown in the dialog via ACTION_CALL, so the call is placed directly
			// rather than through the dialer screen.
			callIntent.setData(Uri.parse("tel:" + phoneNo.getText()));
			for (int i = 0; i < CompanydetailFragment.dualSimTypes.length; i++)
				callIntent.putExtra(CompanydetailFragment.dualSimTypes[i], 2);
			startActivity(callIntent);
			break;
		}

	}
}
