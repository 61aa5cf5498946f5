/*
 * Shows a help page bundled with the app inside a WebView, with a back arrow that closes the
 * screen. onCreate calls initView only after setContentView, because every findViewById call needs
 * the inflated layout. initView sets up the WebView before loadUrl, so the settings already apply
 * when the page loads.
 */
package com.bellafen.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;

public class HLUserHelpActivity extends BaseActivity{

    private ImageView ivBack;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hl_user_help);
        initView();
    }

    private void initView() {
        ivBack  = (ImageView)findViewById(R.id.iv_back);
        TextView tvTitle =(TextView)findViewById(R.id.tv_title);
        webview = (WebView)findViewById(R.id.webview);
        //设置是否支持js脚本
        webview.getSettings().setJavaScriptEnabled(true);
        //设置单列布局
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(true);
        //设置是否支持缩放功能
        webview.getSettings().setSupportZoom(true);
        webview.loadUrl("file:///android_asset/user_help.html");
        tvTitle.setText(getResources().getString(R.string.user_help));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
