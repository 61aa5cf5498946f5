package com.calberio.media.player;

/**
 * 自定义播放器接口
 * 
 * 
 */
public interface IMusic {

	/**
	 * 播放音乐
	 * 
	 */
	public void play();

	/**
	 * 暂停播放
	 * 
	 */
	public void pause();

	/**
	 * 停止播放
	 * 
	 */
	public void stop();

	/**
	 * 下一曲
	 * 
	 */
	public void next();

	/**
	 * 上一曲
	 * 
	 */
	public void last();

}
