/*
 * Builds an article screen with a fixed header titled 文章详情 and no subtitle, where back closes the
 * host activity. The arguments' title, time and page are filled in once, in onCreateView.
 */
package com.prinotro.qiandan.navigationMessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;

/**
 * 文章详情：参数 "time"、"title" 显示在页头，"url" 的页面显示在 WebView 中
 */
public class MessageDetailFragment extends BaseFragment {

    private ImageView back;
    private TextView title;
    private TextView subTitle;
    private TextView adTitle;
    private TextView adTime;
    private WebView web;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigationmessage_messagedetailfragment_layout, container, false);
        View topView = view.findViewById(R.id.messageTop);
        back = (ImageView) topView.findViewById(R.id.back);
        title = (TextView) topView.findViewById(R.id.title);
        subTitle = (TextView) topView.findViewById(R.id.subTitle);
        adTitle = (TextView) view.findViewById(R.id.adTitle);
        adTime = (TextView) view.findViewById(R.id.adTime);
        web = (WebView) view.findViewById(R.id.web);

        title.setText("文章详情");
        subTitle.setVisibility(View.GONE);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Without arguments, the title and time views keep their layout text and the WebView stays
        // blank.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives null, which TextView shows as empty.
            adTitle.setText(bundle.getString("title"));
            adTime.setText(bundle.getString("time"));
            String url = bundle.getString("url");
            // A null or empty url skips loading, leaving the page blank while the header still
            // shows.
            if (url != null && !url.equals("")) {
                // Links then open inside this WebView; JavaScript stays at its default, off,
                // unlike ADDetailFragment, which turns it on.
                web.setWebViewClient(new WebViewClient());
                web.loadUrl(url);
            }
        }
        return view;
    }
}
