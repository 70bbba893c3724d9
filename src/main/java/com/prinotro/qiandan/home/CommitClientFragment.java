/*
 * Collects a client referral (name, gender, client type, last four phone digits and a requirement)
 * and posts it for the company named in the hosting activity's intent extras. onCreateView builds
 * the screen in a fixed order: initUi finds every view, initData sets defaults and the title, and
 * setClick wires the listeners. Pressing submit validates the fields and opens a confirmation
 * dialog whose text is built from the date and the user's stored name and ID. Confirming sends the
 * form, with a CSRF token from shared preferences, through AsyncHttpUtils, and a response code of
 * 0 closes the activity.
 */
package com.prinotro.qiandan.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.apache.http.Header;

/**
 * 委托客户的页面
 * 
 */
public class CommitClientFragment extends BaseFragment implements
		View.OnClickListener {
	private ImageView back;
	/** 名称 */
	private TextView title;// 标题
	private TextView subTitle;// 副标题
	private EditText clientNameEdit;// 客户名称
	private TextView cCommit;// 提交
	/** custom dialog */
	private View dialogView;// dialog布局
	private TextView tips;// tips
	private TextView cancel;// 取消
	private TextView sure;// 确定
	private RadioButton man;// 男
	private RadioButton women;// 女
	private RadioButton company;// 公司
	private RadioButton personal;// 个人
	private EditText lastFourEdit;// 手机号后四位
	private EditText needEdit;// 需求
	private RadioGroup genderGroup;// 性别
	private RadioGroup typeGroup;// 类型

	/**
	 * Sent as sex_id; the default of 0 matches the man button that initData checks before the
	 * group listener exists.
	 */
	private int genderInt = 0;// 0是男，1是女
	private int typeInt = 0;// 0是公司，1是个人

	/**
	 * Built lazily on the first submit that passes validation and reused after that; the cancel
	 * and sure handlers only run once it has been shown.
	 */
	private Dialog commitDialog;// 提交委托前的提示信息dialog

	public static final String CID_EXTRA = "id";
	public static final String NAME_EXTRA = "name";

	/**
	 * Intent extras of the hosting activity: NAME_EXTRA feeds the title and the dialog text, and
	 * CID_EXTRA is sent as company_id.
	 */
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initUi must run first because initData and setClick dereference the fields it fills.
		View view = inflater.inflate(
				R.layout.homepage_commitclientfragment_layout, container, false);
		initUi(view);
		initData();
		setClick();
		return view;
	}

	private void setClick() {
		back.setOnClickListener(this);
		cCommit.setOnClickListener(this);
		// Maps the checked button id to 0 or 1; an id outside the switch leaves the previous value
		// in place.
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.man:
					genderInt = 0;
					break;
				case R.id.women:
					genderInt = 1;
					break;
				}
			}
		});

		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.company:
					typeInt = 0;
					break;
				case R.id.personal:
					typeInt = 1;
					break;
				}
			}
		});

		// sure and cancel sit inside dialogView, so registering them here routes dialog clicks to
		// this fragment's onClick.
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void initData() {
		// 设置不可见
		subTitle.setVisibility(View.GONE);
		clientNameEdit.addTextChangedListener(textWatcher);
		// Both buttons are checked before setClick adds the group listeners, so genderInt and
		// typeInt keep their matching defaults of 0.
		man.setChecked(true);
		company.setChecked(true);

		// Read from the activity's intent, not from fragment arguments.
		bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			title.setText(bundle.getString(NAME_EXTRA));
		}

	}

	/** edittext事件监听 如果输入内容改变，那么button显示颜色改变 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only changes how the button looks: blue with white text once the name has at least
			// one character, grey otherwise; onClick still validates on its own.
			if (!clientNameEdit.getText().equals("")
					&& clientNameEdit.getText().length() > 0) {
				cCommit.setBackgroundColor(Color.parseColor("#308acb"));
				cCommit.setTextColor(Color.parseColor("#ffffff"));
			} else {
				cCommit.setBackgroundColor(Color.parseColor("#cccccc"));
				cCommit.setTextColor(Color.parseColor("#999999"));
			}
		}
	};

	private void initUi(View view) {
		// back, title and subTitle come from the included top bar, so they are looked up inside
		// cClientTop.
		View topView = view.findViewById(R.id.cClientTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		clientNameEdit = (EditText) view.findViewById(R.id.clientNameEdit);
		cCommit = (TextView) view.findViewById(R.id.cCommit);
		// Inflated with no parent because it becomes the dialog's content view.
		dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.commitclient_dialogfragment_layout, null);
		tips = (TextView) dialogView.findViewById(R.id.tips);
		cancel = (TextView) dialogView.findViewById(R.id.cancel);
		sure = (TextView) dialogView.findViewById(R.id.sure);
		man = (RadioButton) view.findViewById(R.id.man);
		women = (RadioButton) view.findViewById(R.id.women);
		company = (RadioButton) view.findViewById(R.id.company);
		personal = (RadioButton) view.findViewById(R.id.personal);
		lastFourEdit = (EditText) view.findViewById(R.id.lastFourEdit);
		needEdit = (EditText) view.findViewById(R.id.needEdit);
		genderGroup = (RadioGroup) view.findViewById(R.id.genderGroup);
		typeGroup = (RadioGroup) view.findViewById(R.id.typeGroup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回按钮
			getActivity().finish();
			break;
		case R.id.cCommit:// 提交
			// Checks name, then last four digits, then requirement; the first empty one shows a
			// toast and stops. After that the digits must be exactly 4 characters long, so "123"
			// gives the "请完善手机信息" toast.
			if (clientNameEdit.getText().equals("")
					|| clientNameEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请填写客户名称", Toast.LENGTH_SHORT)
						.show();
			} else if (lastFourEdit.getText().equals("")
					|| lastFourEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请填写手机后四位", Toast.LENGTH_SHORT)
						.show();
			} else if (needEdit.getText().equals("")
					|| needEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请填写需求", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (lastFourEdit.getText().length() != 4) {
					Toast.makeText(getActivity(), "请完善手机信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Creating the dialog once means dialogView is attached to a dialog window
					// only one time.
					if (commitDialog == null) {
						commitDialog = new Dialog(getActivity());
						commitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						commitDialog.setContentView(dialogView);
					}

					WindowManager m = getActivity().getWindowManager();
					Display d = m.getDefaultDisplay();
					android.view.WindowManager.LayoutParams p = commitDialog
							.getWindow().getAttributes();
					// Recomputed on each show: screen width minus the detailTextwidth2 offset, so
					// a 1080 px display with a 60 px offset gives a 1020 px dialog.
					p.width = d.getWidth()
							- getActivity()
									.getResources()
									.getDimensionPixelOffset(
											R.dimen.detailTextwidth2);
					commitDialog.getWindow().setAttributes(p);

					SharedPreferences sharedPreferences = getActivity()
							.getSharedPreferences("userInfo",
									Context.MODE_PRIVATE);
					// Reads realName and realNameId from the "userInfo" preferences; if a key is
					// missing, an empty string is put into the sentence.
					tips.setText(getTime()
							+ sharedPreferences.getString("realName", "")
							+ "(身份证号码"
							+ sharedPreferences
									.getString("realNameId", "") + ")"
							+ "提交一个客户信息给" + bundle.getString(NAME_EXTRA)
							+ "（客户手机末四位" + lastFourEdit.getText() + ")");

					commitDialog.show();
				}
			}
			break;
		case R.id.cancel:// 取消
			commitDialog.cancel();
			break;
		case R.id.sure:// 确定
			// The CSRF token comes from a separate "csrfInfo" preferences file and is empty if it
			// was never stored.
			SharedPreferences sp = getActivity().getSharedPreferences(
					"csrfInfo", Context.MODE_PRIVATE);
			// Shown before the request starts and closed in whichever callback runs.
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage("正在提交...");

			dialog.show();

			// telephone carries only the four digits checked above; sex_id and userType are the
			// 0/1 values the radio listeners keep.
			RequestParams params = new RequestParams();
			params.put("_csrf", sp.getString("csrf", ""));
			params.put("company_id", bundle.get(CID_EXTRA));
			params.put("userName", clientNameEdit.getText());
			params.put("sex_id", genderInt);
			params.put("userType", typeInt);
			params.put("telephone", lastFourEdit.getText());
			params.put("requirement", needEdit.getText());

			// The post is asynchronous, so the confirmation dialog is cancelled right after the
			// request is queued, without waiting for the reply.
			AsyncHttpUtils
					.post("index.php?r=api/user/applytrade",
							params, new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										String responseString) {
									try {
										// The reply can arrive after the fragment has left its
										// activity; then the toast and finish steps are skipped.
										if (getActivity() != null) {
											JsonNode jsonNode = JacksonUtils
													.createJsonNode(responseString);
											int code = JacksonUtils.readInt(
													jsonNode, "code");
											String msg = JacksonUtils
													.readString(jsonNode,
															"msg");
											Toast.makeText(getActivity(), msg,
													Toast.LENGTH_SHORT).show();
											// The server's msg is shown for any code, and only
											// code 0 closes the activity.
											if (code == 0) {
												// 提交成功
												getActivity().finish();
											}
											dialog.cancel();
										}
									} catch (Exception e) {
										// Unparseable responses dismiss the progress dialog and
										// show the failure message.
										Toast.makeText(getActivity(), "提交失败，请稍后再试",
												Toast.LENGTH_SHORT).show();
										dialog.cancel();
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										String arg2, Throwable arg3) {
									// The toast needs a live activity, but the progress dialog is
									// cancelled either way.
									if (getActivity() != null) {
										Toast.makeText(getActivity(), "提交失败，请稍后再试",
												Toast.LENGTH_SHORT).show();
									}
									dialog.cancel();
								}
							});
			// 提交后关闭提示dialog
			commitDialog.cancel();
			break;

		}
	}

	/** 获取年月日，时间格式为yyyy年MM月dd日 */
	private String getTime() {
		// Formats the current time in the default time zone as a four-digit year, two-digit month
		// and two-digit day, each followed by its Chinese unit character.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date(System.currentTimeMillis());

		return sdf.format(date);
	}
}
