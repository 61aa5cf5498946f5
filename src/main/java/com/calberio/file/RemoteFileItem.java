/*
 * Represents a file or directory on a NasDevice, holding its path, kind, size and modification
 * time locally and asking the device for everything else. Listings call nas.fileList inside
 * ThreadManager.syncNetwork and turn each JSON entry into a child RemoteFileItem carrying its own
 * size and mtime. The getSize and lastModified values of a child are therefore only as current as
 * its parent's listing. The synchronous listFiles waits on the isRecved flag that the device
 * callback sets. Streams are opened by announcing a random task id with nas.playFile and building
 * an FT stream with the same id, reused while it stays open.
 */
package com.calberio.file;

import com.calberio.NasDevice;
import com.calberio.callback.ActionCallBack;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.remotefile2.FTInputStream;
import com.calberio.remotefile2.FTOutputStream;
import com.calberio.user.api.UserApiImpl;
import com.calberio.utils.ThreadManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFileItem extends FileItem implements Serializable{
	private static final long serialVersionUID = -6077316365572455337L;
	/**
	 * Defaults to true, so items built without an explicit kind are treated as directories.
	 */
	boolean isDir = true;
	NasDevice nas;
	/**
	 * Set by the fileList callbacks in listFiles() and polled by its wait loop; recveTimeOut
	 * counts the 100 ms waits of that loop.
	 */
	boolean isRecved = false;
	int recveTimeOut = 0;
	/**
	 * The last streams opened by getOutputStream and getInputStream, reused while not closed.
	 */
	FTOutputStream outputStream = null;
	FTInputStream inputStream = null;

	/**
	 * A null path or one not starting with "/" leaves path and nas unset; this form marks the item
	 * as a directory.
	 */
	public RemoteFileItem(String path, NasDevice nas) {
		if (path == null || !path.startsWith("/")) {
			return;
		}
		this.path = path;
		isDir = true;
		this.nas = nas;
	}

	public RemoteFileItem(String path, boolean isDir, NasDevice nas) {
		if (path == null || !path.startsWith("/")) {
			return;
		}
		this.path = path;
		this.isDir = isDir;
		this.nas = nas;
	}
	

	/**
	 * The mtime argument is stored multiplied by 1000, the same scaling the listings apply to the
	 * mtime field.
	 */
	public RemoteFileItem(String path, boolean isDir, NasDevice nas,long mtime,long size) {
		if (path == null || !path.startsWith("/")) {
			return;
		}
		this.path = path;
		this.isDir = isDir;
		this.nas = nas;
		setMtime(mtime*1000);
		setSize(size);
	}
	
	public NasDevice getNas() {
		return nas;
	}

	public void setNas(NasDevice nas) {
		this.nas = nas;
	}

	@Override
	public void listFiles(final ActionCallBack acb) {
		// The cached list is cleared before the request, and acb.onFinished receives the rebuilt
		// list, even partly filled if the JSON stops parsing midway.
		list.clear();
		final FileItem item = this;
		ThreadManager.syncNetwork(new Callable<List>() {
			@Override
			public List call() throws Exception {
				nas.fileList(path, new DeviceRequestCallback() {

					@Override
					public void success(DeviceResponse response) {
						acb.onProcessing(null);
						try {
							JSONArray result = new JSONArray(response.getResult());
							for (int i = 0; i < result.length(); i++) {
								JSONObject stoneJson = result.getJSONObject(i);
								String name = stoneJson.getString("name");
								// Joins parent and name with one slash: "/photos" and "a.jpg" give
								// "/photos/a.jpg", while "/" and "a.jpg" give "/a.jpg".
								String filePath = path;
								if (!path.endsWith("/")) {
									filePath = filePath + "/";
								}
								filePath += name;
								int type = stoneJson.getInt("type");
								FileItem fileItem = null;
								// Entry type 0 becomes a directory item and type 1 a file item.
								if (type == 0) {
									fileItem = new RemoteFileItem(filePath, true, nas);
								} else if (type == 1) {
									fileItem = new RemoteFileItem(filePath, false, nas);
								}
								fileItem.setParent(item);
								if(stoneJson.has("size"))
									fileItem.setSize(stoneJson.getLong("size"));
								if(stoneJson.has("mtime"))
									fileItem.setMtime(stoneJson.getLong("mtime")*1000);
								list.add(fileItem);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						acb.onFinished(list);
					}

					@Override
					public void exception(ApiException apiException) {
						acb.onException(apiException);
					}

					@Override
					public void error(ApiError apiError) {
						// Device errors reach the callback as an exception with a null argument,
						// while an ApiException is passed on.
						acb.onException(null);
					}
				});
				return list;
			}
		});
	}

	@Override
	public void getSize(ActionCallBack acb) {
		acb.onFinished(getSize());
	}

	@Override
	public void isDir(ActionCallBack acb) {
		acb.onFinished(isDir());
	}

	@Override
	public void exist(ActionCallBack acb) {
		acb.onFinished(exist());
	}

	@Override
	public void mkDirs(final String dirName, final ActionCallBack acb) {

		ThreadManager.syncNetwork(new Callable<String>() {
			@Override
			public String call() throws Exception {
				nas.mkDir(path, dirName, new DeviceRequestCallback() {

					@Override
					public void success(DeviceResponse response) {
						acb.onFinished(response);
					}

					@Override
					public void exception(ApiException apiException) {
						acb.onException(apiException);
					}

					@Override
					public void error(ApiError apiError) {
						acb.onException(null);
					}
				});
				return null;
			}
		});

	}

	@Override
	public void detele(final ActionCallBack acb

	) {
		ThreadManager.syncNetwork(new Callable<String>() {
			@Override
			public String call() throws Exception {
				nas.deleteFile(path, new DeviceRequestCallback() {

					@Override
					public void success(DeviceResponse response) {
						acb.onFinished(response);
					}

					@Override
					public void exception(ApiException apiException) {
						acb.onException(apiException);
					}

					@Override
					public void error(ApiError apiError) {
						acb.onException(null);
					}
				});
				return null;
			}
		});
	}

	@Override
	public void rename(String name, ActionCallBack acb) {
		String newPath = null;
		// The new path swaps the trailing name: "/a/b.jpg" renamed to "c.jpg" gives "/a/c.jpg"; if
		// the path does not end with getName(), a null new path is sent.
		if (getPath().endsWith(getName())) {
			String str = getPath().substring(0,
					getPath().length() - getName().length());
			newPath = str + name;
		}
		nas.renameFile(getPath(), newPath, new DeviceRequestCallback() {

			@Override
			public void success(DeviceResponse response) {
				acb.onFinished(response);
			}

			@Override
			public void exception(ApiException apiException) {
				acb.onException(apiException);
			}

			@Override
			public void error(ApiError apiError) {
				acb.onException(null);
			}
		});
	}

	@Override
	public void rename(String name) {
		String newPath = null;
		if (getPath().endsWith(getName())) {
			String str = getPath().substring(0,
					getPath().length() - getName().length());
			newPath = str + name;
		}
		// Same path derivation as the callback form, but the device's reply is ignored.
		nas.renameFile(getPath(), newPath, new DeviceRequestCallback() {

			@Override
			public void success(DeviceResponse response) {
				
			}

			@Override
			public void exception(ApiException apiException) {
				
			}

			@Override
			public void error(ApiError apiError) {
				
			}
		});
	}
	
	@Override
	public void lastModified(final ActionCallBack acb) {
		acb.onFinished(getMtime());
	}

	@Override
	public void mkSubDirs(String subDirName, ActionCallBack acb) {
		
	}

	@Override
	public void forceListFiles(ActionCallBack acb) {
		
	}

	@Override
	public void moveTo(LocalFileItem localFileItem, ActionCallBack acb) {
		
	}

	@Override
	public void moveTo(String destDirectory, ActionCallBack acb) {
		
	}
	
	@Override
	public long getSize() {
		// Only the value set by the constructor or a parent listing; no request is made.
		return this.size;
	}

	@Override
	public long lastModified() {
		return getMtime();
	}
	
	@Override
	public synchronized List<FileItem> listFiles() {
		// The wait state is reset on each call, before the cache check.
		isRecved = false;
		recveTimeOut = 0;
		if(!list.isEmpty()){
			return list;
		}
		final FileItem item = this;
		ThreadManager.syncNetwork(new Callable<List>() {
			@Override
			public List call() throws Exception {
				list.clear();
				nas.fileList(path, new DeviceRequestCallback() {
					@Override
					public void success(DeviceResponse response) {
						System.out.println(" file list -> " + response.getResult());
						try {
							JSONArray result = new JSONArray(response.getResult());
							for (int i = 0; i < result.length(); i++) {
								JSONObject stoneJson = result.getJSONObject(i);
								String name = stoneJson.getString("name");
								String filePath = path;
								if (!path.endsWith("/")) {
									filePath = filePath + "/";
								}
								filePath += name;
								int type = stoneJson.getInt("type");
								FileItem fileItem = null;
								if (type == 0) {
									fileItem = new RemoteFileItem(filePath, true, nas);
								} else if (type == 1) {
									fileItem = new RemoteFileItem(filePath, false, nas);
								}
								fileItem.setParent(item);
								if(stoneJson.has("size"))
									fileItem.setSize(stoneJson.getLong("size"));
								if(stoneJson.has("mtime"))
									fileItem.setMtime(stoneJson.getLong("mtime")*1000);
								list.add(fileItem);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						isRecved = true;
					}

					@Override
					public void exception(ApiException apiException) {
						isRecved = true;
					}

					@Override
					public void error(ApiError apiError) {
						isRecved = true;
					}

				});
				// Waits in 100 ms steps until a callback sets isRecved or 100 steps pass, about
				// ten seconds; after that the list is returned without waiting further.
				while (!isRecved && recveTimeOut < 100) {
					Thread.sleep(100);
					recveTimeOut++;
				}
				return list;
			}
		});
		return list;
	}

	public boolean isDir() {
		return isDir;
	}

	@Override
	public String getName() {
		if (path != null) {
			// "/" names itself; otherwise a trailing slash is dropped and the last segment taken,
			// so "/a/b/" gives "b". The result is stored in the inherited name field.
			if (path.equals("/")) {
				name = path;
			} else {
				String tPath = path;
				if(path.endsWith("/")){
					tPath = path.substring(0, path.length()-1);
				}
				int p = tPath.lastIndexOf("/");
				name = tPath.substring(p + 1);
			}
		}
		return name;
	}

	@Override
	public String getRelativePath() {
		return path;
	}

	public boolean exist() {
		// Always reports true without asking the device.
		return true;
	}

	@Override
	public void listFiles(final ActionCallBack acb, boolean iscache) {
		// Exactly one path runs here: either the cached list or a fresh device listing.
		if(iscache && !list.isEmpty()){
			acb.onFinished(list);
		}else{
			listFiles(acb);
		}
	}

	/**
	 * Returns the last stream from the three-argument form, or null if none was opened.
	 */
	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}
	
	public OutputStream getOutputStream (String md5, String name, long fileSize){
		if (outputStream == null || outputStream.isClosed()) {
			Random random = new Random();
			// Task ids are drawn from 0 to 9999; the same id is sent to playFile and passed to
			// FTOutputStream.
			int taskId = random.nextInt(10000);
			getNas().playFile(getPath(), taskId, new DeviceRequestCallback() {

				@Override
				public void success(DeviceResponse response) {
					System.out.println("success!!!");
				}

				@Override
				public void exception(ApiException apiException) {

				}

				@Override
				public void error(ApiError apiError) {
				}
			});
			outputStream = new FTOutputStream(UserApiImpl.getInstance().getUserInfo().getUserId(), getNas().getSysId(), taskId,
					getPath(), name, md5, fileSize);
		}
		return outputStream;
	}

	@Override
	public InputStream getInputStream() {
		Random random = new Random();
		int taskId = random.nextInt(10000);
		return getInputStream(taskId);
	}

	public InputStream getInputStream(int taskId) {
		// While an earlier stream is still open it is returned, and the given taskId is not used.
		if (inputStream == null || inputStream.isClosed()) {
			getNas().playFile(getPath(), taskId, new DeviceRequestCallback() {

				@Override
				public void success(DeviceResponse response) {
					System.out.println("success!!!");
				}

				@Override
				public void exception(ApiException apiException) {

				}

				@Override
				public void error(ApiError apiError) {
				}
			});
			// The stream receives getSize(), the size known from the listing or constructor.
			inputStream = new FTInputStream(UserApiImpl.getInstance().getUserInfo().getUserId(), getNas().getSysId(), taskId,
					getPath(), getSize());
		}
		return inputStream;
	}
	
	@Override
	public void mkDirs() {
	}

	@Override
	public void detele() {
		ThreadManager.syncNetwork(new Callable<String>() {
			@Override
			public String call() throws Exception {
				nas.deleteFile(path, new DeviceRequestCallback() {

					@Override
					public void success(DeviceResponse response) {
						
					}

					@Override
					public void exception(ApiException apiException) {
						
					}

					@Override
					public void error(ApiError apiError) {
						
					}
				});
				return null;
			}
		});
	}

	@Override
	public FileItem getChildItem(String name) {
		if (isFile())
			return null;
		String childPath = path + "/" + name;
		// The two-argument constructor marks the child as a directory, whatever it is on the
		// device.
		RemoteFileItem childItem = new RemoteFileItem(childPath, nas);
		return childItem;
	}
}
