/*
 * Hosts one upload fragment chosen by the file type passed in the intent, and holds the FileItem
 * that was left in the parameter cache under the passed key. On each resume the type is mapped to
 * a tag, and a new fragment for that tag replaces the contents of the upload container and is
 * recorded in a map by tag. The Back key goes to the generic file fragment when it is current;
 * otherwise it closes the activity.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.CheckPermissionsUtils;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.bellafen.fragment.MusicUploadFragment;
import com.bellafen.fragment.PhotoUploadFragment;
import com.bellafen.fragment.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class UploadActivity extends FragmentActivity{

	private FileItem fileItem;
	public boolean isFenLei = false;
	private FileType fileType;
	private Map<String,BaseFragment> mFragmentPagers = new HashMap<String,BaseFragment>();
	private String tag;
	private FragmentManager fragmentManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload);
		//获取存储权限
		CheckPermissionsUtils.verifyStoragePermissions(this);

		Intent intent = getIntent();
		fileType = (FileType) intent.getSerializableExtra("fileType");
		String key = intent.getStringExtra("paramsKey");
		Object paramsV=ParamsCached.getParams(key);
		// fileItem stays null when the key has no cached value.
		if (paramsV!=null){
			fileItem = (FileItem) paramsV;
		}
	}

	public FileItem getFileItem() {
		return fileItem;
	}
	public Fragment getCurrentFragment(){
		return mFragmentPagers.get(getUploadFragmentTag(fileType));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragment is rebuilt on every resume, so coming back to this screen creates a new
		// instance and replaces its map entry.
		String uploadFragmentTag = getUploadFragmentTag(fileType);
		showUploadFragment(uploadFragmentTag,fileType);
	}

	/**
	 * Maps the type to a tag and stores it in the tag field, so getCurrentFragment also updates
	 * that field. Text and application files share "document"; a type that matches no branch
	 * returns the tag already stored, which may have come from setTag.
	 */
	private String getUploadFragmentTag(FileType fileType) {
		if (fileType==null){
			// no file type: use the "file" tag without touching the stored tag
			return "file";
		}
		if (fileType == FileType.IMG_FILE){
			tag = "photo";
		}else if(fileType == FileType.MEDIA_FILE){
			tag = "video";
		}else if(fileType == FileType.AUDIO_FILE){
			tag = "music";
		}else if (fileType == null){
			tag = "file";
		}else if(fileType == FileType.ZIP_FILE){
			tag = "zip";
		}else if(fileType == FileType.TEXT_FILE || fileType == FileType.APPLICATION_FILE){
			tag = "document";
		}
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private void showUploadFragment(String tag, FileType fileType) {
		fragmentManager = getSupportFragmentManager();
		// Photo gets its own fragment class; every other tag uses MusicUploadFragment with the
		// type, and "file" gets one with a null type.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (tag.equals("photo")){
			PhotoUploadFragment photoUploadFragment = new PhotoUploadFragment();
			ft.replace(R.id.ll_upload,photoUploadFragment,"photo");
			mFragmentPagers.put("photo",photoUploadFragment);
		} else if(tag.equals("music")){
			MusicUploadFragment musicUploadFragment = new MusicUploadFragment(fileType);
			ft.replace(R.id.ll_upload,musicUploadFragment,"music");
			mFragmentPagers.put("music",musicUploadFragment);
		} else if(tag.equals("video")) {
			MusicUploadFragment videoUploadFragment = new  MusicUploadFragment(fileType);
			ft.replace(R.id.ll_upload,videoUploadFragment,"video");
			mFragmentPagers.put("video",videoUploadFragment);
		} else if(tag.equals("document")) {
			MusicUploadFragment documentUploadFragment = new MusicUploadFragment(fileType);
			ft.replace(R.id.ll_upload,documentUploadFragment,"document");
			mFragmentPagers.put("document",documentUploadFragment);
		} else if(tag.equals("zip")) {
			MusicUploadFragment zipUploadFragment = new MusicUploadFragment(fileType);
			ft.replace(R.id.ll_upload,zipUploadFragment,"zip");
			mFragmentPagers.put("zip",zipUploadFragment);
		} else if(tag.equals("file")) {
			MusicUploadFragment fileUploadFragment = new MusicUploadFragment(null);
			ft.replace(R.id.ll_upload,fileUploadFragment,"file");
			mFragmentPagers.put("file",fileUploadFragment);
		}

		// Lets the commit go through even after the activity state was saved, accepting that the
		// change may be lost on restore.
		ft.commitAllowingStateLoss();
	}

	public void Back() {
		finish();
	}

	public Fragment getFileFragment() {
		MusicUploadFragment fragment = (MusicUploadFragment) mFragmentPagers.get("file");
		return fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			boolean b;
			Fragment currentFragment = getCurrentFragment();
			// Only the generic file fragment decides for itself; the activity closes when its
			// onKeyDown returns true.
			if (currentFragment instanceof MusicUploadFragment && currentFragment.equals(getFileFragment())){
				b  = ((MusicUploadFragment) currentFragment).onKeyDown(keyCode, event);
				if (b)finish();
			}else if (currentFragment instanceof PhotoUploadFragment && currentFragment.equals(getFileFragment())){
				b = false;
			}else {
				finish();
			}
			// Back is always reported as handled here, whether or not the activity finished.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
