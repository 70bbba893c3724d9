/*
 * Shows the full text of one message under a title bar reading 详情. The text comes from the host
 * activity's intent extras under CONTENT_EXTRA, and the back icon finishes that activity.
 * onCreateView binds the views before filling and wiring them, because both of those steps use the
 * bound fields.
 */
package com.prinotro.qiandan.navigationNews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;

public class SystemDetailMessge extends BaseFragment {
    /**
     * Key for the message text. NavigationNewsFragment2 puts the tapped entry's content under this
     * key when it opens this screen.
     */
    public final static String CONTENT_EXTRA = "content";

    private TextView title,subTitle,content;
    private ImageView back;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigationnews_systemdetaimessagefragment_layout, container,false);
        initUi(view);
        initData();
        setClick();
        return view;
    }
    private void setClick(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
    private void initData(){
        title.setText("详情");
        subTitle.setVisibility(View.GONE);
        Bundle bundle = getActivity().getIntent().getExtras();
        // Without extras, the content view keeps whatever text its layout gives it.
        if (bundle != null){
            content.setText(bundle.getString(CONTENT_EXTRA));
        }
    }
    private void initUi(View view){
        View topView = view.findViewById(R.id.systemTop);
        back = (ImageView) topView.findViewById(R.id.back);
        title = (TextView) topView.findViewById(R.id.title);
        subTitle = (TextView) topView.findViewById(R.id.subTitle);
        content = (TextView) view.findViewById(R.id.content);
    }
}
