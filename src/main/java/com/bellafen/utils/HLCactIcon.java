/*
 * Keeps one shared instance that, once given a Context, lazily builds a map of file-category
 * entries; until a context is set, the map getter returns null.
 */
package com.bellafen.utils;

import android.content.Context;
import android.widget.TextView;

import com.calberio.nassdk.R;
import com.calberio.utils.FileType;
import com.bellafen.bean.TextViewInfo;

import java.util.HashMap;
import java.util.Map;

public class HLCactIcon {
	HashMap<Integer,TextViewInfo> FileTypeList;
	Context ctx;
	private TextView textView;
	protected boolean isConfigred=false;
	/**
	 * Null is ignored, so a context once set cannot be cleared here.
	 */
	public void setContext(Context ctx){
		if(ctx!=null){
			
			this.ctx=ctx;
		}
		
	}
	public boolean isConfigred(){
		return ctx!=null;
	}
	
	protected static HLCactIcon single=null;
	
	
	
	/**
	 * Checks first without a lock, then checks again inside the class lock, so concurrent first
	 * calls create only one instance.
	 */
	public static HLCactIcon getInstance() {
		if(single!=null){
			return single;
		}
		synchronized (HLCactIcon.class) {
			if(single==null){
				single=new HLCactIcon();
			}
		}
		return single;
	}
	private TextViewInfo getTextView(int iconImgViewId,String name,FileType fileType){
		TextViewInfo textView;
		textView= new TextViewInfo();
		textView.setName(name);
		textView.setIconId(iconImgViewId);
		textView.setFiletype( fileType );
		return textView;
	}
	/**
	 * Built once and reused. Key 1 holds the audio entry, key 3 the text entry, and key 4 an entry
	 * with a null FileType. Every entry uses the same launcher icon.
	 */
	public Map<Integer,TextViewInfo> getTextView(){
		
		if(!isConfigred()){
			return null;
		}
		if(FileTypeList==null){
			TextViewInfo textView=getTextView(R.drawable.ic_launcher, "文档", FileType.TEXT_FILE);
			TextViewInfo textView1=getTextView(R.drawable.ic_launcher, "音乐", FileType.AUDIO_FILE);
			TextViewInfo all=getTextView(R.drawable.ic_launcher, "全部", null);
			FileTypeList=new HashMap<Integer,TextViewInfo>();
			FileTypeList.put(1, textView1);
			FileTypeList.put(3, textView);
			FileTypeList.put(4, all);
		}
		return FileTypeList;
	}

}
