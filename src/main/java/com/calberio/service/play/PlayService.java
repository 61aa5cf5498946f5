package com.calberio.service.play;

import android.content.Context;
import android.widget.ImageView;

import com.calberio.callback.PlayCallBack;
import com.calberio.file.FileItem;
import com.calberio.media.player.HLMediaPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 播放服务接口类
 *
 */
public interface PlayService {
	/**
	 * File suffix for contacts data; the contact backup in TransferService produces files that
	 * this suffix identifies.
	 */
	String CONTACTS_SUFFIX = ".hlc";
	/**
	 * 播放文件
	 * @param context
	 * @param fileItem
	 * @param playCallBack
	 */
	void play(Context context, FileItem fileItem, PlayCallBack playCallBack);
	
	/**
	 * 播放音频
	 * @param context
	 * @param fileItem
	 * @param playCallBack
	 */
	void playAudio(Context context, FileItem fileItem, PlayCallBack playCallBack);
	/**
	 * 播放多个音频
	 * @param context
	 * @param fileItem
	 * @param index
	 * @param playCallBack
	 */
	void playAudios(Context context, List<FileItem> fileItem,int index, PlayCallBack playCallBack);
	/**
	 * 播放图像
	 * @param context 上下文
	 * @param fileItem 图像文件
	 * @param view 显示图像的控件
	 */
	void playImage(Context context, FileItem fileItem,ImageView view);
	/**
	 * 播放图像
	 * @param context 上下文
	 * @param fileItem 图像文件
	 * @param view 显示图像的控件
	 * @param options 显示选项
	 */
	void playImage(Context context, FileItem fileItem,ImageView view, DisplayImageOptions options);
	
	/**
	 * 播放图像
	 * @param context 上下文
	 * @param uri 图像地址
	 * @param view 显示图像的控件
	 * @param options 显示选项
	 */
	void playImage(Context context, String uri, ImageView view, DisplayImageOptions options);
	
	/**
	 * 播放图像
	 * @param context 上下文
	 * @param fileItem 图像文件
	 * @param playCallBack 回调
	 */
	void playImage(Context context, FileItem fileItem, PlayCallBack playCallBack);
	/**
	 * 播放多张图像
	 * @param context 上下文
	 * @param fileItems 图像文件
	 * @param playCallBack 回调
	 */
	void playImages(Context context, FileItem[] fileItems, PlayCallBack playCallBack);
	
	/**
	 * 播放视频
	 * @param context 上下文
	 * @param fileItem 视频文件
	 * @param playCallBack 回调
	 */
	void playVideo(Context context, FileItem fileItem, PlayCallBack playCallBack);
	/**
	 * 播放多个视频
	 * @param context 上下文
	 * @param fileItems 视频文件
	 * @param playCallBack 回调
	 */
	public void playVideos(Context context, FileItem[] fileItems, PlayCallBack playCallBack);

	/**
	 * Cancels a pending image load for this view, so a recycled view does not later receive an
	 * image meant for an earlier item.
	 */
	public void cancelLoadImage(final Context context,final ImageView imageView);
	

	/**
	 * 获取影音文件播放器
	 * @return 影音播放器接口
	 */
	HLMediaPlayer getMediaPlayer();
	/**
	 * 后台播放
	 * @param context 上下文
	 * @param fileItem 播放文件
	 * @param playCallback 回调接口
	 */
	void playAudioOnBackground(Context context, FileItem fileItem,
			PlayCallBack playCallback);
	/**
	 * 后台播放
	 * @param context 上下文
	 * @param fileItems 播放文件列表
	 * @param playCallback 回调接口
	 */
	public void playAudiosOnBackground(Context context,FileItem[] fileItems, PlayCallBack playCallback);
	/**
	 * 设置是否预览
	 * @param isPreview	true预览模式，false播放模式
	 */
	public void setPreview(boolean isPreview);
	/**
	 * Returns the mode set by setPreview: true means preview mode and false means play mode. The
	 * method name is spelled as declared and implementers must match it.
	 */
	public boolean IsPoreView();
	/**
	 * 获取文件缩略图
	 */
	public void getFileItemPreView(final Context context, final FileItem item, final ImageView image);
	/**
	 * 获取文件缩略图视频预览
	 */
	public void getVideopreview(final Context context, final FileItem item, final ImageView image);
	/**
	 * 获取图像预览
	 */
	public void getImagePreview(final Context context, final FileItem item, final ImageView image);
}
