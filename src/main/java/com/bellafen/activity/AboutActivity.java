/*
 * Fills the about screen with its title, the app name and the installed version, then lets the
 * back arrow finish the screen. The version comes from the package manager's record of the app's
 * own package.
 */
package com.bellafen.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;

/**
 * Shows the app's name and its version, with a back arrow that closes the screen.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvAppName = (TextView) findViewById(R.id.tv_app_name);
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		tvTitle.setText(getResources().getString(R.string.about));
		tvAppName.setText(getResources().getString(R.string.app_name));
		try {
			// The label and versionName are joined with no separator; if the lookup throws, only
			// the stack trace is printed and the version view keeps its layout text.
			tvVersion.setText(getResources().getString(R.string.current_version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
