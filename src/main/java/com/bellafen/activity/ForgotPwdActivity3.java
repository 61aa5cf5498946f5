/*
 * Shows the last screen of a password-reset flow, where both the back arrow and the login text
 * lead to the login screen. Each click handler starts LoginActivity and then calls finish(), so
 * pressing back on the login screen does not return here.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;

public class ForgotPwdActivity3 extends BaseActivity {

    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvLogin2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView on the next line, because Android throws an
        // AndroidRuntimeException if a window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_pwd3);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack=(ImageView)findViewById(R.id.iv_back) ;
        tvLogin2 = (TextView) findViewById(R.id.tv_login2);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgotPwdActivity3.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        tvLogin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgotPwdActivity3.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

}
