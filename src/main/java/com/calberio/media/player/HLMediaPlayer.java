/*
 * Extends the platform MediaPlayer with a playlist and a current item, and plays FileItems of
 * several kinds by turning each into a Uri or URL. playFileItems replaces the playlist and starts
 * one item, while next and last step circularly through the list from currentFileItem. Each load
 * runs as a ThreadManager task: if the item equals the current one it resumes with start(),
 * otherwise it resets, sets the data source, installs listeners and prepares. The list,
 * currentFileItem and context are shared between callers and those tasks.
 */
package com.calberio.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.file.RemoteFileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.http.HLNanoRemoteFileHttpd;
import com.calberio.http.HLNanoSmbFileHttpd;
import com.calberio.user.api.UserApiImpl;
import com.calberio.utils.ThreadManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaPlayer 音频，视频播放器
 *
 */
public class HLMediaPlayer extends MediaPlayer{

	/**
	 * Replaced as a whole by playFileItems, and locked by next/last while they search it; the
	 * getter returns this same list object.
	 */
	private List<FileItem> list = new ArrayList<FileItem>();
	/**
	 * Set inside playFileItem's task right after setDataSource, even if that call failed, and used
	 * both to find neighbours and to choose between resuming and reloading.
	 */
	private FileItem currentFileItem;
	private Context context;

	public int getPlayListSize() {
		return list.size();
	}

	public FileItem getCurrentFileItem() {
		return currentFileItem;
	}

	public List<FileItem> getPlayListFileItem() {
		return list;
	}

	/**
	 * 取得文件播放的Uri
	 */
	public static Uri getFileItemUri(FileItem fileItem) {
		// Any FileItem subtype other than these three yields null.
		if (fileItem instanceof SMBFileItem) {
			return HLNanoSmbFileHttpd.getRequestUri(fileItem);
		} else if (fileItem instanceof LocalFileItem) {
			return Uri.fromFile(((LocalFileItem) fileItem).getFile());
		} else if (fileItem instanceof RemoteFileItem) {
			return HLNanoRemoteFileHttpd.getRequestUri(fileItem);
		} else {
			return null;
		}

	}

	/**
	 * A null item is ignored. Remote items get an HTTP URL built from the user id and NAS fields
	 * instead of getFileItemUri. Exceptions are printed and swallowed, so callers get no sign of
	 * failure.
	 */
	public void setDataSource(Context context, FileItem fileItem) {
		if (fileItem != null){
			try {

			if (fileItem instanceof RemoteFileItem) {
				RemoteFileItem ffileItem = (RemoteFileItem) fileItem;
				// The path is URL-encoded with the default-charset overload, so a path "/a b"
				// becomes "%2Fa+b".
				String uriPath = "http://media.example/HLPlayFile/PlayFile?userId="
						+ UserApiImpl.getInstance().getUserInfo().getUserId()
						+ "&sysId="
						+ ffileItem.getNas().getSysId()
						+ "&r_session="
						+ ffileItem.getNas().getR_session()
						+ "&filePaths="
						+ URLEncoder.encode(new String(ffileItem.getPath()
								.getBytes(), "utf-8"))
						+ "&isMqtt=true&taskId=undefined"
						+ "&size="
						+ ffileItem.getSize()
						+ "&isOpen=true"
						+ "&pubTopic=/user/pub/"
						+ ffileItem.getNas().getN_company()
						+ "/"
						+ ffileItem.getNas().getN_producteId()
						+ "/"
						+ ffileItem.getNas().getSysId();
				System.out.println("sysId uriPath ->" + ffileItem.getNas().getSysId() + " " + ffileItem.getPath());
				setDataSource(context, Uri.parse(uriPath));
			} else {
				setDataSource(context, getFileItemUri(fileItem));
			}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Matching uses equals and the first match wins. For example, with [A,B,C] and current C this
	 * returns A. If there is no current item or it is not in the list, it returns the first
	 * element, or null if the list is empty.
	 */
	private FileItem getNextFileItem() {
		synchronized (list) {
			if (currentFileItem != null) {
				for (int i = 0; i < list.size(); i++) {
					if (currentFileItem.equals(list.get(i))) {
						System.out.println("current item count -> " + i
								+ ",current name -> " + currentFileItem.getName());
						if (i == list.size() - 1) {
							return list.get(0);
						} else {
							return list.get(i + 1);
						}
					}
				}
			}
			return (list.size() > 0) ? list.get(0) : null;
		}
	}

	/**
	 * This mirrors getNextFileItem. With [A,B,C] and current A it returns C, and the fallback is
	 * the last element.
	 */
	private FileItem getLastFileItem() {
		synchronized (list) {
			if (currentFileItem != null) {
				for (int i = 0; i < list.size(); i++) {
					if (currentFileItem.equals(list.get(i))) {
						System.out.println("last current item count -> " + i
								+ ",current name -> " + currentFileItem.getName());
						if (i == 0) {
							return list.get(list.size() - 1);
						} else {
							return list.get(i - 1);
						}
					}
				}
			}
			return (list.size() > 0) ? list.get(list.size() - 1) : null;
		}
	}

	public void last(Context context) {
		playFileItem(context, getLastFileItem());
	}

	public void next(Context context) {
		playFileItem(context, getNextFileItem());
	}

	/**
	 * The item to play does not have to be in the new list.
	 */
	public void playFileItems(Context context, List<FileItem> fileItems,
			FileItem fileItem) {
		list.clear();
		list.addAll(fileItems);
		playFileItem(context, fileItem);
	}


	/**
	 * The start item is computed against the old playlist, because the argument is evaluated
	 * before the three-argument overload clears the list.
	 */
	public void playFileItems(Context context, List<FileItem> fileItems) {
		playFileItems(context, fileItems, getNextFileItem());
	}


	public void play(Context context) {
		if (currentFileItem != null) {
			System.out.println("来自  play->");
			playFileItem(context, currentFileItem);
		}
	}

	/**
	 * The work runs on another thread, so this returns before playback changes.
	 */
	public void playFileItem(final Context context, final FileItem fItem) {
		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {
				if (fItem == null) {
					return;
				}
				// Resuming the same item keeps its playback position instead of reloading it.
				if (currentFileItem != null && fItem.equals(currentFileItem)) {
					start();
				} else {
					// reset returns the player to the idle state, which setDataSource requires.
					reset();
					setDataSource(context, fItem);

					currentFileItem = fItem;
					System.out.println("play item name -> "
							+ currentFileItem.getName());
					HLMediaPlayer.this.context = context;// 记录当前playList上下文
					try {
						// prepare is synchronous, so the listeners are registered before it
						// and the prepared listener starts this item.
						setOnPreparedListener(new OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								start();
							}
						});
						setOnErrorListener(new OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								// Returning false lets MediaPlayer go on to call any completion
								// listener.
								reset();
								return false;
							}
						});
						setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp,
									int per) {
								System.err.println(" buff per -> " + per);
							}
						});
						// This blocks the worker thread until the source is ready; failures here
						// are only printed.
						prepare();

					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
