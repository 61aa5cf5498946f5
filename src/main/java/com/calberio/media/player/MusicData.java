package com.calberio.media.player;

import com.calberio.file.FileItem;

/**
 * One entry of the music play list: the file that is played.
 */
public class MusicData {

	private final FileItem fileItem;

	public MusicData(FileItem fileItem) {
		// Kept as given, not copied.
		this.fileItem = fileItem;
	}
}
