/*
 * Backs a list view of the entries under one current FileItem folder: it loads them, optionally
 * filtered by FileType and paged by LoadDefaultCount, sorts them, and binds each row through
 * subclass hooks. Loads run on ThreadManager workers and pass through getFileItems or loadMore
 * under one shared ReentrantLock, so a load that finds the lock held by another thread is skipped
 * rather than queued. Every sort path reads the shared sort and sortByDesc fields. A row is in
 * normal mode, where a tap opens a folder, contact, image pager or player and a long press enters
 * checkbox mode, or in checkbox mode, where taps toggle selection with a scale animation.
 */
package com.calberio.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberio.SingletonSetting;
import com.calberio.activity.ShowPhotoViewPagerActivity;
import com.calberio.callback.ActionCallBack;
import com.calberio.callback.PlayCallBack;
import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.service.play.PlayService;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.FileType;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.NetStateUtils;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.SortType;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * @category 文件管理适配器
 */
public abstract class HLBaseFileItemAdapter extends HLBaseAdapter{
	/**
	 * When null the folder is listed unfiltered; otherwise filterFiles keeps only files of this
	 * type, or only folders when it is DIR.
	 */
	public FileType fileType;
	/**
	 * Page size for refresh, refreshUseCache and each typed loadMore.
	 */
	public static final int LoadDefaultCount = 30;
	/**
	 * Read by the comparators: true puts folders and smaller names, sizes and older times first.
	 * Each sortLists(list, type, asc) call overwrites it with asc before sorting.
	 */
	public boolean sortByDesc;
	public SortType sort = SortType.FROM_A_TO_Z;
	public boolean isSearchMode = false;
	public PlayService playService = PlayServiceImpl.getInstance();
	public TransferService transferService = TransferServiceImpl.getInstance();
	/**
	 * Snapshot of the full list, taken by the first non-empty search and handed back when the
	 * keyword is emptied.
	 */
	private List<FileItem> searchList = new ArrayList<FileItem>();
	public int tOffset = 0;
	public int tCount = 0;
	public int offset = 0;
	/**
	 * Cleared by the dismiss listener, so it is non-null only while the popup is showing.
	 */
	private PopupWindow netstateToastPopwindow;

	/**
	 * Shared by every load path; tryLock callers skip their work when another thread holds it.
	 */
	Lock lock = new ReentrantLock();
	/**
	 * The folder whose entries are listed; changed by setFileItem, setData and backToParent.
	 */
	private FileItem fileItem;

	public HLBaseFileItemAdapter(Context context) {
		super(context);
	}

	public HLBaseFileItemAdapter(List list, Context context, FileType fileType){
		this(list , context);
		setList(list);
		this.fileType = fileType;
	}

	public HLBaseFileItemAdapter(List list, Context context) {
		super(list, context);
	}

	/**
	 * On a null item or context it returns with fileItem and fileType unset. With isLoadData the
	 * first refresh runs on a worker after a 500 ms pause, so the constructor returns before any
	 * listing is read.
	 */
	public HLBaseFileItemAdapter(final FileItem fileItem, Context context, FileType fileType,boolean isLoadData) {
		super(null, context);
		if (fileItem == null || context == null) {
			return;
		}
		this.fileItem = fileItem;
		this.fileType = fileType;
		if(isLoadData){
			ThreadManager.exec(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					refresh();
				}
			});
		}
	}

	public HLBaseFileItemAdapter(FileItem fileItem, Context context , boolean isLoadData) {
		this(fileItem, context, null,isLoadData);
	}
	/**
	 * Same as the four-argument form with isLoadData true, so the folder loads right after
	 * construction.
	 */
	public HLBaseFileItemAdapter(FileItem fileItem, Context context, FileType fileType) {

		this(fileItem, context, fileType,true);
		
	}

	/**
	 * millSec is unboxed by new Date, so a null value throws NullPointerException; the text uses
	 * the device's default time zone.
	 */
	public String transferLongToDate(String dateFormat, Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date(millSec);
		return sdf.format(date);
	}

	/**
	 * Fixed pattern, e.g. 24-hour time with seconds like "2000-01-02 13:04:05".
	 */
	public String transferLongToDate(Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(millSec);
		return sdf.format(date);
	}

	public void setSortType(SortType sortType) {
		sort = sortType;
		sort(getList(), sortType);
	}

	/* 是否降序 */
	public void setSortyByDesc(boolean sortByDesc) {
		this.sortByDesc = sortByDesc;
		sort(getList(), sort);
	}

	/**
	 * Filtering works off the snapshot: the first non-empty keyword copies the current list into
	 * searchList, then every snapshot entry whose name contains the keyword, ignoring case, is
	 * passed to addList. An empty keyword hands the snapshot to addAllList and clears it so the
	 * next search snapshots again. The list is resorted by the current sort either way.
	 */
	public void search(String keyWord) {
		if (!TextUtils.isEmpty(keyWord)) {
			if (searchList.isEmpty()) {
				searchList.addAll(getList());
			}
			for (int i = 0; i < searchList.size(); i++) {
				if (searchList.get(i).getName().toLowerCase()
						.contains(keyWord.toLowerCase())) {
					addList(searchList.get(i));
				}
			}
		} else {
			addAllList(searchList);
			searchList.clear();
		}
		sort(getList(), sort);
	}

	public void setSearchMode(boolean searchMode) {
		this.isSearchMode = searchMode;
	}

	public boolean isSearchMode() {
		return isSearchMode;
	}


	/**
	 * Each char with a pinyin4j reading is replaced by the first letter of its first reading; any
	 * other char is kept, so "ab1" stays "ab1".
	 */
	public static String getPinYinHeadChar(String str) {
		String convert = "";
		for (int j = 0; j < str.length(); j++) {
			char word = str.charAt(j);
			// 提取汉字的首字母
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				convert += pinyinArray[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert;
	}



	/**
	 * Sort key for names: chars in U+4E00–U+9FA5 become their first lowercase, toneless reading
	 * with ü written as v, and all other chars are copied. If pinyin4j rejects the format, the
	 * text built so far is returned.
	 */
	public static String getPingYin(String src) {
		char[] t1 = null;
		t1 = src.toCharArray();
		String[] t2 = new String[t1.length];
		HanyuPinyinOutputFormat t3 = new HanyuPinyinOutputFormat();
		t3.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		t3.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		t3.setVCharType(HanyuPinyinVCharType.WITH_V);
		String t4 = "";
		int t0 = t1.length;
		try {
			for (int i = 0; i < t0; i++) {
				// 判断是否为汉字字符
				if (java.lang.Character.toString(t1[i]).matches(
						"[\\u4E00-\\u9FA5]+")) {
					t2 = PinyinHelper.toHanyuPinyinStringArray(t1[i], t3);
					t4 += t2[0];
				} else
					t4 += java.lang.Character.toString(t1[i]);
			}
			return t4;
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		return t4;
	}


		/**
		 * Maps the sort type to a field code (0 name, 1 lastModified, 2 size, 3 file type index)
		 * and a direction flag. Collections.sort works in place, so the returned list is the one
		 * passed in.
		 */
		protected List sortLists(List<FileItem> listFiles, SortType sort) {
			switch (sort) {
			case FROM_A_TO_Z:

				listFiles = sortLists(listFiles, 0, true);
				break;
			case FROM_Z_TO_A:

				listFiles = sortLists(listFiles, 0, false);
				break;
			case FROM_BIG_TO_SMALL:
				listFiles = sortLists(listFiles, 2, false);
				break;
			case FROM_SMALL_TO_BIG:
				listFiles = sortLists(listFiles, 2, true);
				break;
			case FROM_NEW_TO_OLD:
				listFiles = sortLists(listFiles, 1, false);
				break;
			case FROM_OLD_TO_NEW:
				listFiles = sortLists(listFiles, 1, true);
				break;
			case FILE_TYPE:
				listFiles = sortLists(listFiles, 3, false);
				break;
			}
			return listFiles;
		}

		protected List sortLists(List<FileItem> listFiles, int type, boolean asc) {

			// The comparators below read the field, not the parameter, so the flag must be set
			// before sorting.
			sortByDesc = asc;
			switch (type) {
			case 0:
				Collections.sort(listFiles, new Comparator<FileItem>() {
					@Override
					public int compare(FileItem f1, FileItem f2) {
						// Two folders compare equal, and Collections.sort is stable, so folders
						// keep their listing order. With the flag true folders go first (A to Z),
						// with false they go last (Z to A).
						if (f1.isDir() && f2.isDir()) {
							return 0;
						} else if (f1.isDir() && !f2.isDir()) {
							return sortByDesc ? -1 : 1;
						} else if (f2.isDir() && !f1.isDir()) {
							return sortByDesc ? 1 : -1;
						} else {
							// String.compareTo compares UTF-16 code units, so "B" sorts before "a"
							// in A-to-Z order.
							String o1_str = getPingYin(f1.getName());
							String o2_str = getPingYin(f2.getName());
							return sortByDesc ? o1_str
									.compareTo(o2_str) : o2_str
									.compareTo(o1_str);
						}
					}
				});
				break;
			case 1:
				// Folders get no special place here; FROM_NEW_TO_OLD passes false, so the larger
				// lastModified comes first.
				Collections.sort(listFiles, new Comparator<FileItem>() {
					public int compare(FileItem f1, FileItem f2) {
						return sortByDesc ? Long.compare(f1.lastModified(),
								f2.lastModified()) : Long.compare(f2.lastModified(),
								f1.lastModified());
					};
				});
				break;
			case 2:
				// Same folder handling as the name comparator; FROM_BIG_TO_SMALL passes false, so
				// folders go last and the largest file leads.
				Collections.sort(listFiles, new Comparator<FileItem>() {
					public int compare(FileItem f1, FileItem f2) {
						if (f1.isDir() && f2.isDir()) {
							return 0;
						} else if (f1.isDir() && !f2.isDir()) {
							return sortByDesc ? -1 : 1;
						} else if (f2.isDir() && !f1.isDir()) {
							return sortByDesc ? 1 : -1;
						} else {
							return sortByDesc ? Long.compare(f1.getSize(),
									f2.getSize()) : Long.compare(f2.getSize(),
									f1.getSize());
						}
					};
				});
				break;
			case 3:
				// Folder placement is the reverse of the other comparators: FILE_TYPE passes
				// false, so folders come first, then files by descending type index.
				Collections.sort(listFiles, new Comparator<FileItem>() {
					public int compare(FileItem f1, FileItem f2) {
						if (f1.isDir() && f2.isDir()) {
							return 0;
						} else if (f1.isDir() && !f2.isDir()) {
							return sortByDesc ? 1 : -1;
						} else if (f2.isDir() && !f1.isDir()) {
							return sortByDesc ? -1 : 1;
						} else {
							return sortByDesc ? f1.getFileType().getIndex()
									- f2.getFileType().getIndex() : f2
									.getFileType().getIndex()
									- f1.getFileType().getIndex();
						}
					};
				});
				break;
			}
			return listFiles;
		};

		/**
		 * An empty result is not handed to setList, so the adapter keeps the list it had.
		 */
		private void sort(List<FileItem> listFiles, SortType sort) {
			sortLists(listFiles, sort);
			if (!listFiles.isEmpty()) {
				setList(listFiles);
			}
		}


		public boolean hasParent() {
			return fileItem != null && fileItem.getParent() != null;
		}

		public FileItem getFileItem() {
			return fileItem;
		}

		/**
		 * The parent becomes the current folder at once, while its listing is read on a worker.
		 */
		public void backToParent() {
			if (hasParent()) {
				fileItem = fileItem.getParent();
				ThreadManager.exec(new Runnable() {
					public void run() {
						refresh();
					}
				});
				
			}
		}

		/**
		 * Counts matching files in listing order and collects them only after startPostion matches
		 * have been passed, stopping once count are held; break ends only this folder's loop. With
		 * a null type the full listing comes back unpaged.
		 */
		private List<FileItem> filterFiles(FileItem fileItem, FileType type,
				int startPostion, int count, boolean useCache) {
			int curPostion = 0;
			List<FileItem> files = new ArrayList<FileItem>();
			List<FileItem> listFiles = fileItem.listFiles(useCache);
			if (type != null) {
				for (FileItem f : listFiles) {
					if (f.isFile()) {
						if (f.getFileType() == type) {
							if (startPostion < ++curPostion) {
								if (count > files.size()) {
									files.add(f);
								} else {
									break;
								}
							}
						}
					} else if (f.isDir()) {
						// With type DIR every folder is added, ignoring startPostion and count.
						if (type == FileType.DIR) {
							files.add(f);
						} else {
							// Subdirectories are searched recursively; their matches are counted
							// toward the start position, and only those past it are collected.
							// That way one page can span several folders.
							int skip = Math.max(0, startPostion - curPostion);
							// Example: startPostion 30, count 30, a first subfolder holding 40
							// images. skip is 30, the subfolder is asked for up to 60, returns 40,
							// curPostion becomes 40 and images 31–40 are added; the next direct
							// image file then counts as 41 and is added.
							List<FileItem> sub = filterFiles(f, type, 0,
									skip + count - files.size(), useCache);
							curPostion += sub.size();
							if (sub.size() > skip) {
								files.addAll(sub.subList(skip, sub.size()));
							}
						}
					}
				}
			} else {
				files = listFiles;
			}
			return files;
		}

		/**
		 * Returns null when the lock is held elsewhere or when fileType is null; in the null case
		 * the whole listing replaces the list. Otherwise the next page starts at the current list
		 * size, is appended unsorted and is returned.
		 */
		public List<FileItem> loadMore() {
			List<FileItem> filterFiles = null;
			if (lock.tryLock()) {
				if (this.fileType == null) {
					setList(this.fileItem.listFiles());
				} else {
					filterFiles = this.filterFiles(this.fileItem, this.fileType,
							this.getList().size(), LoadDefaultCount, true);
					this.addAllList(filterFiles);
				}
				lock.unlock();
			}
			return filterFiles;
		}

		/**
		 * tryLock then unlock only checks that no load is running, so no task is queued during
		 * one. On the worker, lock() waits for the lock and the inner tryLock in loadMore succeeds
		 * because ReentrantLock lets the holding thread reacquire. acb runs on the worker thread.
		 */
		public void loadMore(final ActionCallBack acb) {
			if (lock.tryLock()) {
				lock.unlock();
				ThreadManager.exec(new Runnable() {
					public void run() {
						lock.lock();
						loadMore();
						acb.onFinished(getList());
						lock.unlock();
					};
				});
			}
		}

		/**
		 * No lock check here; the callback runs on the worker after setData finishes.
		 */
		public void setData(final FileItem fileItem, final ActionCallBack acb) {
			ThreadManager.exec(new Runnable() {
				public void run() {
					setData(fileItem);
					acb.onFinished(getList());
				}
			});
		}

		/**
		 * 读取当前目录下的文件（按类型过滤）并排序
		 * 
		 * @param startPos
		 * @param count
		 * @param useCache
		 */
		private List<FileItem> getFileItems(int startPos, int count, boolean useCache) {
			List<FileItem> files = new ArrayList<FileItem>();
			if (fileItem != null) {
				if (lock.tryLock()) {
					if (this.fileType == null) {
						files = fileItem.listFiles(useCache);
					} else {
						files = filterFiles(this.fileItem, this.fileType, startPos,
								count, useCache);
					}
					sortLists(files, sort);
					lock.unlock();
				}
			}
			return files;
		}

		public void setFileItem(FileItem fileItem) {
			this.fileItem = fileItem;
		}

		/**
		 * Moving to a different folder reads the cached listing; a null or equal item rereads the
		 * current folder without the cache.
		 */
		public void setData(FileItem fileItem) {
			if (fileItem != null && !fileItem.equals(this.fileItem)) {
				this.setFileItem(fileItem);
				this.refreshUseCache();
			} else {
				this.refresh();
			}
		}

		public void refreshUseCache() {
			// getFileItems already sorted by sort; this second pass leaves the list A to Z and
			// sets sortByDesc to true, while sort keeps its value.
			setList(sortLists(getFileItems(0, LoadDefaultCount, true),SortType.FROM_A_TO_Z));
		}

		public void refresh() {
			System.out.println("refresh ----");
			// Unlike sort, refresh hands even an empty result to setList, so a skipped load clears
			// the list.
			List<FileItem> fileItems = getFileItems(0, LoadDefaultCount, false);
			setList(fileItems);
		}

		/**
		 * Same lock check and worker pattern as loadMore(ActionCallBack).
		 */
		public void refresh(final ActionCallBack acb) {
			if (lock.tryLock()) {
				lock.unlock();
				ThreadManager.exec(new Runnable() {
					public void run() {
						lock.lock();
						refresh();
						acb.onFinished(getList());
						lock.unlock();
					}
				});
			}
		}

		/**
		 * Used for entries whose names end in ".hlc".
		 */
		public abstract Intent getContactIntent(FileItem item);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getCoustomView(position, convertView, parent);
			
			// 添加preview显示
			if(getPreviewIcon(position, convertView, parent) != null
					&& getItem(position) instanceof FileItem){
				playService.getFileItemPreView(context,
						(FileItem)getItem(position), getPreviewIcon(position, convertView, parent));
			}
			
			CheckBox checkbox = getCheckBox(position, convertView, parent);
			if (isCheckboxMode()) {
				if (checkbox != null) {
					checkbox.setVisibility(View.VISIBLE);
				}
				setCheckBoxModeListener(position, convertView, parent);
			} else {
				if (checkbox != null) {
					checkbox.setVisibility(View.GONE);
				}
				setOnNomalMode(position, convertView, parent);
			}
			return convertView;
		}

		public void setOnNomalMode(final int position, final View convertView,
				final ViewGroup parent) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return setNomalConvertViewOnLongClickProcess(position,
							convertView, parent);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setNomalConvertViewOnClickProcess(position, convertView,
							parent);
				}
			});
		}

		/**
		 * 默认click 打开动作
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 */
		public void setNomalConvertViewOnClickProcess(int position,
				final View convertView, ViewGroup parent) {
			// Indexes getList() directly, so position must be within the current list.
			final FileItem fileItem = (FileItem) getList().get(position);
			if (fileItem == null) {
				HLToastUtil.createToast(context,context.getResources().getString(R.string.not_fileitem));
				return;
			}
			if (fileItem.isDir() ) {
				// Any dialog left open is stopped before a new one starts; the folder loads on a
				// worker and the dialog is closed back on the UI thread.
				LoadingDialog.stop();
				LoadingDialog.start(context, R.string.loading).show();
				ThreadManager.exec(new Runnable() {
					@Override
					public void run() {
						setData(fileItem);
						runOnUIThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.stop();
							}
						});

					}
				});
			} else if(fileItem.getName().endsWith(".hlc")){
				/**
				 * 联系人
				 * */
				context.startActivity(getContactIntent(fileItem));
			}else if(fileItem.getFileType() == FileType.IMG_FILE){
				context.startActivity(getImagesViewIntent(getList(), position));
			}else if(fileItem.getFileType() == FileType.AUDIO_FILE){
				// Unless getAPNType returns 1, the wifi-environment setting decides: when on,
				// playback waits for the popup's confirm; when off, audio plays at once.
				// playAudios gets the whole list and the tapped position.
				if(NetStateUtils.getAPNType(context) != 1){
					/**判断是否设置wifi环境*/
					boolean isWifiEnvironment = SingletonSetting.getInstance().isWifiEnvironment();
					if(!isWifiEnvironment){
						playService.playAudios(context, getList(), position, null);
					}else{
						showNetStateToastPopwindow(convertView,context,getList(),position,null,fileItem, true);
					}
				}else{
					if(NetStateUtils.getAPNType(context) == 0){
						HLToastUtil.createToast(context, R.string.current_net_is_no).show();
					}else{
						playService.playAudios(context, getList(), position, null);
					}
				}
			} else {
				// Same network and setting check as audio, but only the tapped item goes to play,
				// with an empty callback.
				if(NetStateUtils.getAPNType(context) != 1){
					/**判断是否设置wifi环境*/
					boolean isWifiEnvironment = SingletonSetting.getInstance().isWifiEnvironment();
					if(!isWifiEnvironment){
						playService.play(context, fileItem, new PlayCallBack() {
							@Override
							public void onFinished(Object info) {
							}
						});
					}else{
						showNetStateToastPopwindow(convertView,context,getList(),position,null,fileItem,false);
					}
				}else{
					if(NetStateUtils.getAPNType(context) == 0){
						HLToastUtil.createToast(context, R.string.current_net_is_no).show();
					}else{
						playService.play(context, fileItem, new PlayCallBack() {
							@Override
							public void onFinished(Object info) {
							}
						});
					}
				}
			}
		}

		private void showNetStateToastPopwindow(final View convertView, final Context context, final List list,final int position,final Object object,final FileItem fileItem, final boolean isAudio) {
			final View view = View.inflate(context, R.layout.show_net_state_dialog, null);
			// Full width, 148 dp tall, shown at the bottom of the window that holds convertView.
			netstateToastPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 148));
			netstateToastPopwindow.setFocusable(true);
			netstateToastPopwindow.setOutsideTouchable(true);
			netstateToastPopwindow.setBackgroundDrawable(new BitmapDrawable());
			//设置背景透明开启
			backgroundAlpha(0.5f);
			netstateToastPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					//关闭时透明度恢复 
					backgroundAlpha(1.0f);      
					netstateToastPopwindow = null;
				}
			});
			TextView tv_cansel = (TextView) view.findViewById(R.id.tv_cancel);
			TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
			tv_cansel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					netstateToastPopwindow.dismiss();
				}
			});
			tv_confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Playback reads getList() at tap time, not the list parameter.
					if(isAudio){
						playService.playAudios(context, getList(), position, null);
					} else{
						playService.play(context, fileItem, new PlayCallBack() {
							@Override
							public void onFinished(Object info) {
							}
						});
					}
					netstateToastPopwindow.dismiss();
				}
			});
			netstateToastPopwindow.showAtLocation(convertView, Gravity.BOTTOM, 0, 0);
		}

		/**
		 * 设置屏幕透明度
		 * @param alpha 透明度
		 */
		public void backgroundAlpha(float alpha){
			// context must be an Activity or this cast throws ClassCastException. The alpha
			// applies to the whole window, from 0.0 to 1.0.
			WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
			lp.alpha = alpha; //0.0-1.0
			((Activity)context).getWindow().setAttributes(lp);
		}

		/**
		 * 默认longclick 变成checkbox 选中模式
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return
		 */
		public boolean setNomalConvertViewOnLongClickProcess(int position,
				final View convertView, ViewGroup parent) {
			Object obj = getList().get(position);
			// Consumes the long press so no click follows.
			setCheckboxModeWithObj(obj);
			// Returning true consumes the long press.
			return true;
		}

		/**
		 * 获取checkbox组件,不同的控件需要自己传入不同的布局id
		 * 
		 * @return 返回checkbox
		 */
		public abstract CheckBox getCheckBox(int position, View convertView,
				ViewGroup parent);
		
		/**
		 * 默认checkbox 图标的小窗口动画
		 * 
		 * @param view
		 */
		private void addAnimation(View view) {
			// Keyframes grow the view from half size to 1.3 and settle at 1.0 over 150 ms, on both
			// axes.
			float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
					1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f }; // AnimatorSet类就是用来播放多个动画
			AnimatorSet set = new AnimatorSet(); // 这是属性动画类，获得ScaleX属性的动画
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),
					ObjectAnimator.ofFloat(view, "scaleY", vaules));
			set.setDuration(150);
			set.start();
		}

		/**
		 * 默认设置checkbox 监听
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 */
		public void setCheckBoxModeListener(final int position,
				final View convertView, final ViewGroup parent) {
			// position equal to the list size is skipped; getList().get(position) would throw for
			// it.
			if (getList().size() != position) {
				Object obj = getList().get(position);
				final CheckBox checkbox = getCheckBox(position,
						convertView, parent);
				if (checkbox != null) {
					checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							setCheckBoxModeCheckboxProcess(position,
									convertView, parent, check);
						}
					});
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						setCheckBoxModeConvertViewProcess(position,
								convertView, parent);
					}
				});
				// setChecked runs after the new listener is attached, so when a recycled checkbox
				// changes state the listener fires for this row with a value that matches
				// isChecked(obj).
				if (isChecked(obj)) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}

		/**
		 * 默认 convertview 点击时显示checkbox
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 */
		public void setCheckBoxModeConvertViewProcess(int position,
				final View convertView, final ViewGroup parent) {
			// checkbox.setChecked then fires the listener bound in setCheckBoxModeListener, which
			// repeats the add or remove for the same object and starts the animation again, so
			// addCheckedItem and removeCheckedItem receive it twice in a row.
			Object obj = getList().get(position);
			final CheckBox checkbox = getCheckBox(position, convertView, parent);
			if (!isChecked(obj)) {
				addCheckedItem(obj);
				addAnimation(checkbox);
				checkbox.setChecked(true);
			} else {
				removeCheckedItem(obj);
				addAnimation(checkbox);
				checkbox.setChecked(false);
			}
		}

		/**
		 * 默认checkbox 监听器监听到选中的回调时间
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @param isChecked
		 */
		public void setCheckBoxModeCheckboxProcess(int position,
				final View convertView, final ViewGroup parent,
				boolean isChecked) {
			Object obj = getList().get(position);
			CheckBox checkbox = getCheckBox(position, convertView, parent);
			// Reached both from direct checkbox taps and from setChecked calls made elsewhere in
			// this class.
			if (isChecked) {
				addAnimation(checkbox);
				addCheckedItem(obj);
			} else {
				addAnimation(checkbox);
				removeCheckedItem(obj);
			}
		}
		
		/**
		 * 获取预览图片view
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 */
		public abstract ImageView getPreviewIcon(int position,
				View convertView, ViewGroup parent);

		/**
		 * 获取自定义布局的View
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return
		 */
		public abstract View getCoustomView(int position, View convertView,
				ViewGroup parent);
		
		/**
		 * @param checked checkedList
		 * @param index 当前点击item索引
		 * @return
		 */
		public Intent getImagesViewIntent(List checked ,int index){
			
			// The list and index are stored in ParamsCached and only their keys travel as extras
			// "key" and "key2". The click path passes the whole current list and the tapped
			// position.
			Intent intent = new Intent(context, ShowPhotoViewPagerActivity.class);
			String key = ParamsCached.putPrams(checked);
			String key2 = ParamsCached.putPrams(index);
			intent.putExtra("key2", key2);
			intent.putExtra("key", key);
			return intent;
		}


		/**
		 * The sort last set by setSortType, or A to Z by default.
		 */
		public SortType getSortType() {
			return sort;
		}
}
