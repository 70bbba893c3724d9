/*
 * Lets the user change their nickname: the current name arrives as an intent extra and appears as
 * the field's hint, and the header's subtitle acts as the submit button. Submitting posts the
 * typed name with the stored csrf token to the user edit endpoint. A zero code finishes the
 * activity with RESULT_OK and the server's name under NAME_EXTRA for the caller.
 */
package com.prinotro.qiandan.personalCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ModifyNickNameFragment extends BaseFragment implements
		View.OnClickListener {
	private ImageView back;
	private TextView title, subTitle;
	private EditText nickEdit;
	/**
	 * Extra key used both to read the current name from the starting intent and to return the new
	 * name in the result intent.
	 */
	public final static String NAME_EXTRA="name";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.personalcenter_modifynicknamefragment_layout,
				container, false);
		initUi(view);
		initData();
		setClick();
		return view;
	}

	private void setClick() {
		back.setOnClickListener(this);
		subTitle.setOnClickListener(this);
	}

	private void initUi(View view) {
		View topView = view.findViewById(R.id.nickNameTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		nickEdit = (EditText) view.findViewById(R.id.nickEdit);
	}

	private void initData() {
		title.setText("修改昵称");
		subTitle.setText("完成");
		subTitle.setTextColor(Color.parseColor("#308acb"));
		// The extras come from the host activity's intent, not the fragment's arguments; the name
		// only fills the hint, so the field starts empty and the user types a whole new name.
		Bundle bundle=getActivity().getIntent().getExtras();
		if(bundle!=null)
		    nickEdit.setHint(bundle.getString(NAME_EXTRA));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back finishes without setting a result, so the caller receives RESULT_CANCELED and
			// no name.
			getActivity().finish();
			break;
		case R.id.subTitle:
			// An empty field shows the prompt in the else branch and sends no request.
			if (!nickEdit.getText().equals("") && nickEdit.getText().length()!=0 ) {
				RequestParams params=new RequestParams();
				params.put("_csrf", getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE).getString("csrf", ""));
				// The name is sent exactly as typed, without trimming, so leading or trailing
				// spaces reach the server.
				params.put("userName", nickEdit.getText().toString());
				AsyncHttpUtils.post("index.php?r=api/user/edit", params, new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int code, Header[] header, String body) {
						try {
						    if(getActivity()!=null){
						        JsonNode jsonNode=JacksonUtils.createJsonNode(body);
						        int ecode = JacksonUtils.readInt(jsonNode, "code");
						       // The name passed back is data.userName from the response, not the
						       // typed text. On a nonzero code nothing is shown and the screen stays
						       // open; a parse error or a failed request shows a retry toast.
						       if(ecode==0){//修改成功
						           String userNameString=JacksonUtils.readString(jsonNode, "data","userName");
						           Intent intent=new Intent();
						           intent.putExtra(NAME_EXTRA,userNameString);
						           getActivity().setResult(Activity.RESULT_OK,intent);
						           getActivity().finish();
						       }
						    }
						} catch (Exception e) {
						    Toast.makeText(getActivity(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						if(getActivity()!=null){
						    Toast.makeText(getActivity(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				Toast.makeText(getActivity(), "请填写昵称", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}
}
