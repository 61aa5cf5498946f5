/*
 * Shows the signed-in user's avatar and account name, uploads a new avatar picked from the
 * gallery, opens the password and account-safety screens, and logs out. onResume reloads user info
 * from userApi every time the screen comes to the front, so changes made on other screens show up.
 * A tap on the avatar row starts a gallery pick with request code IMAGE. onActivityResult turns
 * the returned content Uri into a file path, previews it at once, and uploads it on a
 * ThreadManager worker. When the upload succeeds, the returned URL is saved into the local user
 * info and sent to the handler as message 0, which redraws the avatar.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.file.LocalFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.ThreadManager;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvTitle;
	private ImageView ivBack;
	private RelativeLayout rlUserIcon;
	private RelativeLayout rlChangePwd;
	private LinearLayout llCancel;
	private RelativeLayout rlAccountSafe;
	/**
	 * Request code for the gallery pick; onActivityResult only acts on results that carry this
	 * code.
	 */
	private static final int IMAGE = 1;
	private ImageView ivUserIcon;
	private TextView tvUserAccount;
	private UserApi userApi;
	/**
	 * Written on the main thread in onActivityResult before the worker starts; the worker reads it
	 * to build the upload File.
	 */
	private String filePath = null;
	private UserInfo userInfo;
	private View l_change_pwd;
	
	/**
	 * Created as a field on the main thread, so message 0 (whose obj is the new avatar URL)
	 * redraws the ImageView on that thread whichever thread the upload callback runs on.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:String url = (String) msg.obj;
				   System.out.println("update icon handler path -> "+url);
				   PlayServiceImpl.getInstance().playImage(UserInfoActivity.this, url, ivUserIcon, options);
				break;
			}
		}
	};
	
	/**
	 * Avatar display options, shared by the remote and the local image: cached in memory and on
	 * disk, drawn as a circle, decoded as RGB_565 (2 bytes per pixel instead of 4).
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).
			resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		userApi = UserApiImpl.getInstance();
		initView();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume rather than once in onCreate, so a saved avatar or password
		// change shows when the user returns here.
		userInfo = userApi.getUsersInfo(this);
		PlayServiceImpl.getInstance().playImage(this, userInfo.getAvatar(), ivUserIcon, options);
		System.out.println("update icon UserInfoActivity onResume ->"+userInfo.getAvatar());
		boolean password_had_set = userInfo.isPassword_had_set();
		
		// The change-password row and its divider are shown only while no password has been set.
		if(password_had_set){
			rlChangePwd.setVisibility(View.GONE);
			l_change_pwd.setVisibility(View.GONE);
		}else {
			rlChangePwd.setVisibility(View.VISIBLE);
			l_change_pwd.setVisibility(View.VISIBLE);
		}
		
		tvUserAccount.setText(userInfo.getUserName());
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rlUserIcon = (RelativeLayout) findViewById(R.id.rl_user_icon);
		rlChangePwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon1);
		tvUserAccount = (TextView) findViewById(R.id.tv_user_account);
		llCancel = (LinearLayout) findViewById(R.id.ll_cancel);
		rlAccountSafe = (RelativeLayout) findViewById(R.id.rl_account_safe);
		
		tvTitle.setText(getResources().getString(R.string.userinfo));
		
		l_change_pwd = findViewById(R.id.l_change_pwd);
		
		ivBack.setOnClickListener(this);
		rlUserIcon.setOnClickListener(this);
		rlChangePwd.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		rlAccountSafe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_user_icon:
			// ACTION_PICK on external images; the chosen Uri comes back to onActivityResult under
			// request code IMAGE.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
			startActivityForResult(intent, IMAGE);
			break;
		case R.id.rl_change_pwd:
			startActivity(new Intent(this,ChangePwdActivity.class));
			
			break;
		case R.id.rl_account_safe:
			startActivity(new Intent(this,AccountSafeActivity.class));
			
			break;
		case R.id.ll_cancel:
			finish();
			// Logout order: finish this screen, log out, clear the current device so later screens
			// do not reuse it, then open LoginActivity.
			userApi.logout2(this);
			GlobalContent.getInstance().setCurrentDevice(null);
			startActivity(new Intent(this,LoginActivity.class));
			break;
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and a missing Intent are ignored.
		if (requestCode == IMAGE && resultCode == RESULT_OK && null != data) {  
			final Uri selectedImage = data.getData();
			// The DATA column holds the file system path that the preview and File upload need.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };  
            Cursor cursor = getContentResolver().query(selectedImage,  
                    filePathColumn, null, null, null);  
            // No row means no path; the cursor is closed on every exit path below.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
  
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
            // A missing column gives index -1, which is turned into null and ends the handling.
            String imaePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            if (imaePath == null) {
                cursor.close();
                return;
            }
            this.filePath = imaePath;
            showImage(imaePath);
            cursor.close();  
            
            ThreadManager.exec(new Runnable() {
				
				@Override
				public void run() {
		            // The upload token comes from getUserInfo(), while the avatar is later saved
		            // through getUsersInfo/saveUsersInfoToLocal.
		            UserInfo userInfo = userApi.getUserInfo();
		            
		            userApi.uploadIcon(userInfo.getToken(), new File(filePath), new ApiCallBack() {
						
						@Override
						public void success(ApiResponse response) {
							// The success toast is shown before parsing, so it appears even if the
							// response JSON is malformed.
							ToastUtils.showToastOnUiThread(UserInfoActivity.this, getResources().getString(R.string.update_succ));
							try {
								// The response message must be a JSON object whose "result" holds
								// the new avatar URL. If parsing fails, only the stack trace is
								// printed and local info is not updated.
								JSONObject jsonObject = new JSONObject(response.getMessage());
								String userIconUrl = jsonObject.getString("result");
								UserInfo info = userApi.getUsersInfo(UserInfoActivity.this);
								System.out.println("update icon success url -> "+userIconUrl);
								// Saved locally so that the next onResume, which reads
								// getUsersInfo, shows the new avatar.
								info.setAvatar(userIconUrl);
								userApi.saveUsersInfoToLocal(UserInfoActivity.this, info);
								Message msg = handler.obtainMessage(0, userIconUrl);
								handler.sendMessage(msg);
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
						}
						
						@Override
						public void exception(ApiException exception) {
							// Exceptions and errors get separate toasts; the local preview set
							// earlier stays on screen either way.
							ToastUtils.showToastOnUiThread(UserInfoActivity.this, getResources().getString(R.string.upload_head_exception));
							
						}
						
						@Override
						public void error(ApiError error) {
							ToastUtils.showToastOnUiThread(UserInfoActivity.this, getResources().getString(R.string.upload_head_error));
							
						}
					});
		      
				}
			});
            
		}
	}
	
	
	/**
	 * Local preview of the picked file wrapped as a LocalFileItem, shown before the upload
	 * finishes.
	 */
	private void showImage(String imaePath){
		
		PlayServiceImpl.getInstance().playImage(this, new LocalFileItem(imaePath), ivUserIcon, options);
	}
	
}
