/*
 * Shared loading dialog pinned to the bottom of the screen, showing an animated image and a
 * message. One static instance is kept: start reuses it for the same context or builds a new one,
 * then sets the message and starts the animation. stop and dismiss halt the animation, close the
 * dialog and clear the shared instance.
 */
package com.calberio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nassdk.R;

public class LoadingDialog extends Dialog{
	AnimationDrawable mAnimation=null;
	ImageView ivLoading=null;
	TextView tvLoadingMsg=null;
	
	private static LoadingDialog ld=null;
	
	private Context mContext=null;
	
	private LoadingDialog(Context context) {
		super(context);
		mContext=context;
		initView(context);
	}
	
	public static LoadingDialog getInstance(Context context){
		if(ld!=null)
			return ld;
		ld=new LoadingDialog(context);
		return ld;
	}
	
	private View initView(Context context){
		View view=View.inflate(context, R.layout.loading_dialog, null);
		setContentView(view);
		Window window=getWindow();
		WindowManager wm=window.getWindowManager();
		Display d=wm.getDefaultDisplay();
		WindowManager.LayoutParams p=getWindow().getAttributes();
		// Height is 30% of the display width, so a 1080 px-wide screen gives 324 px, while the
		// width fills the parent.
		p.height=(int) (d.getWidth()*0.3);
		p.width=WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		
		tvLoadingMsg=(TextView) view.findViewById(R.id.tv_loadingmsg);
		ivLoading=(ImageView) view.findViewById(R.id.iv_loading);
		//组件加载完之后才可以访问mAnimation
		mAnimation=(AnimationDrawable) ivLoading.getBackground();
		return view;
	}
	
	public static LoadingDialog start(Context context, int msgId){
		String msg=context.getResources().getString(msgId);
		return start(context, msg);
	}
	
	public static LoadingDialog start(Context context,String msg){
		// Compared by identity, so a call from a different context gets a fresh dialog bound to
		// that context.
		if(ld==null||ld.mContext!=context)
			ld=new LoadingDialog(context);
		ld.tvLoadingMsg.setText(msg);
		// start only sets the text and starts the animation; it does not call show, so the caller
		// shows the returned dialog.
		ld.mAnimation.start();
		
		return ld;
	}
	
	public static void stop(){
		if(ld!=null)
			ld.dismiss();
	}
	
	@Override
	public void dismiss() {
		mAnimation.stop();
		super.dismiss();
		// Clears the shared reference only if it still points here, so dismissing an older dialog
		// keeps a newer one.
		if(ld==this)
			ld=null;
	}
}
