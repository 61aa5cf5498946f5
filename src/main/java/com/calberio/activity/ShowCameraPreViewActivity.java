/*
 * Shows the preview of one file: onCreate reads the string extra "fileItem" as a key and fetches
 * the FileItem from ParamsCached. initView then puts the item's name in the text view and has
 * PlayServiceImpl load the preview into the image view.
 */
package com.calberio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.utils.ParamsCached;

public class ShowCameraPreViewActivity extends Activity{

	private FileItem fileItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_camera_pre_view);
		
		String key = getIntent().getStringExtra("fileItem");
		fileItem = (FileItem) ParamsCached.getParams(key);
		initView();
	}
	private void initView(){
		// If nothing is cached under the key, the layout is left empty instead of failing.
		if(fileItem != null){
			ImageView ivImage = (ImageView) findViewById(R.id.item_img);
			TextView tvName = (TextView) findViewById(R.id.tv_name);
			tvName.setText(fileItem.getName());
			PlayServiceImpl.getInstance().getFileItemPreView(this, fileItem, ivImage);
		}
	}
}
