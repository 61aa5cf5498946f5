/*
 * Lets the user browse folders from a starting item passed through ParamsCached and pick one as a
 * target. The list adapter reports each folder tap through a callback. That callback records the
 * adapter's current item as targetFileItem and shows its path. The select button then returns that
 * item to the caller under a new ParamsCached key.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.ParamsCached;
import com.bellafen.adapter.HLListViewAdapter;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.FlowLayout;

public class SelectActivity extends BaseActivity implements View.OnClickListener {

	private FlowLayout mFlowLayout;
	private ListView lvPath;
	private HLListViewAdapter adapter;
	private TextView tvEdit;
	private TextView tvSelect;
	private TextView tvNew;
	private FileItem fileItem;
	public FileItem targetFileItem;
	private TextView tvUploadPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select);
		String key = getIntent().getStringExtra("paramsKey");
		Object params = ParamsCached.getParams(key);
		// Without a cached item, fileItem stays null and is passed to the adapter as is.
		if(params!=null){
			fileItem = (FileItem) params;
		}
		initView();

	}
	private void initView() {
		mFlowLayout = (FlowLayout)findViewById(R.id.flowLayout);
		lvPath = (ListView) findViewById(R.id.lv_path);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		tvSelect = (TextView) findViewById(R.id.tv_select);
		tvNew = (TextView) findViewById(R.id.tv_new);
		tvUploadPath = (TextView) findViewById(R.id.tv_upload_path);
		
		// Edit is hidden and new is shown; the upload-path label also gets this listener but falls
		// to the default case.
		tvEdit.setVisibility(View.GONE);
		tvNew.setVisibility(View.VISIBLE);
		tvUploadPath.setOnClickListener(this);
		tvSelect.setOnClickListener(this);
		tvNew.setOnClickListener(this);
			adapter= new HLListViewAdapter(fileItem,SelectActivity.this,lvPath);
			adapter.setListFileItemOnClickCallBack(new HlinkCallBack() {
				@Override
				public void success(Object result) {
					// The path comes from the adapter's current item after the tap, not from the
					// callback's result argument.
					String path  = adapter.getFileItem().getPath();
					targetFileItem = adapter.getFileItem();
					tvUploadPath.setText(path);
				}
				
				@Override
				public void exception(Exception exception) {
				}
				
				@Override
				public void error(Object error) {
				}
			});
			lvPath.setAdapter(adapter);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select:
			// The last tapped folder goes back to the caller as a ParamsCached key, as this screen
			// takes its own folder; with nothing tapped the screen closes without a result.
			if(targetFileItem != null){
				setResult(RESULT_OK, new Intent().putExtra("paramsKey", ParamsCached.putPrams(targetFileItem)));
			}
			finish();
			break;
		case R.id.tv_new:
			ToastUtils.showToast(this, getResources().getString(R.string.new_folder));
			break;
		default:
			break;
		}
		
	}


	
}
