package com.calberio.media.player;

import com.calberio.file.FileItem;
import com.calberio.service.play.PlayServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Music play list of the shared player of PlayServiceImpl.
 */
public class MusicService {

	/**
	 * Returns a new list with one MusicData per entry of the player's play list, in play order.
	 */
	public static List<MusicData> getMusicDatas() {
		List<FileItem> playList = PlayServiceImpl.getInstance().getMediaPlayer().getPlayListFileItem();
		// A copy, so callers can walk it without holding the player's lock.
		List<MusicData> musicDatas = new ArrayList<MusicData>();
		// HLMediaPlayer locks its list while it walks it for next and last.
		synchronized (playList) {
			for (FileItem fileItem : playList) {
				musicDatas.add(new MusicData(fileItem));
			}
		}
		return musicDatas;
	}
}
