package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;

/**
 * Account security: one row per sign-in way of the account, showing whether it is bound. A row
 * opens AccountBindActivity for its bind_type. All arrays are indexed by bind_type: 0 phone, 1 QQ,
 * 2 WeChat, 3 email, 4 Facebook, 5 Twitter.
 */
public class AccountSafeActivity extends BaseActivity {

	/**
	 * ROW_IDS, BOUND and NOT_BOUND must keep the same length and order. Their index is the
	 * bind_type passed to AccountBindActivity.
	 */
	private static final int[] ROW_IDS = { R.id.tv_bind_phone, R.id.tv_bind_qq, R.id.tv_bind_wechat,
			R.id.tv_bind_email, R.id.tv_bind_facebook, R.id.tv_bind_twitter };
	private static final int[] BOUND = { R.string.is_bind_phone_number, R.string.is_binded_QQ,
			R.string.is_binded_wechat, R.string.is_bind_email, R.string.register_bound_facebook,
			R.string.register_bound_twitter };
	private static final int[] NOT_BOUND = { R.string.not_bind_phone_number, R.string.not_bind_qq,
			R.string.not_bind_wechat, R.string.not_bind_email, R.string.not_bind_facebook,
			R.string.not_bind_twitter };

	private UserApi userApi;
	private TextView[] rows = new TextView[ROW_IDS.length];
	private boolean[] binded = new boolean[ROW_IDS.length];
	/** The bound phone number or email, or the bound platform account's name. */
	private String[] bindNames = new String[ROW_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_safe);
		userApi = UserApiImpl.getInstance();

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.acct_account_safe);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < ROW_IDS.length; i++) {
			// The listener reads binded and bindNames when clicked, so it sends the values of the
			// latest onResume rather than those at creation.
			final int bindType = i;
			rows[i] = (TextView) findViewById(ROW_IDS[i]);
			rows[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AccountSafeActivity.this, AccountBindActivity.class);
					intent.putExtra("bind_type", bindType);
					intent.putExtra("binded", binded[bindType]);
					intent.putExtra("bind_name", bindNames[bindType]);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Read on every resume, so a bind or unbind made in the screens opened from here shows on
	 * return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UserInfo userInfo = userApi.getUsersInfo(this);
		String[] ids = { userInfo.getMobile(), userInfo.getqId(), userInfo.getWeId(), userInfo.getEmail(),
				userInfo.getfId(), userInfo.gettId() };
		for (int type = 0; type < ROW_IDS.length; type++) {
			// A type counts as bound only when its id is neither null nor empty.
			binded[type] = !TextUtils.isEmpty(ids[type]);
			// Phone (0) and email (3) show the stored value itself. The other types show the bound
			// account's name, or "" when there is no bind info.
			if (type == 0 || type == 3) {
				bindNames[type] = ids[type];
			} else {
				UserInfo.BindInfo bindInfo = userInfo.getBindInfoByType(type);
				bindNames[type] = bindInfo == null ? "" : bindInfo.getName();
			}
			// A bound row shows its label followed directly by the name, with no separator.
			rows[type].setText(binded[type] ? getResources().getString(BOUND[type]) + bindNames[type]
					: getResources().getString(NOT_BOUND[type]));
		}
	}
}
