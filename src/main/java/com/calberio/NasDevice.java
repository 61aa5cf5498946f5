/*
 * Wraps one storage router as a Device and turns each operation into a named method plus JSON
 * params, sent asynchronously through the shared DeviceApi. Results come back only through
 * callbacks. login or remoteLogin must succeed first: it stores r_session and sets isLogin, and
 * buildRequest then attaches that session to every later request. Most methods check isLogin and
 * report an ApiError through the callback without contacting the device. getMountedDisk logs in if
 * needed, then fills the shared diskList cache. The getXxxFileItem helpers read the first disk
 * from that cache.
 */
package com.calberio;

import android.util.Log;

import com.calberio.callback.ActionCallBack;
import com.calberio.device.api.Device;
import com.calberio.device.api.DeviceApi;
import com.calberio.device.api.DeviceApiImpl;
import com.calberio.device.api.DeviceRequest;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.file.FileItem;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.MD5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NasDevice extends Device {

	// DeviceApi api
	DeviceApi deviceApi;
	/**
	 * Stays null until a login response contains it. Once set, buildRequest attaches it to every
	 * request.
	 */
	private String r_session;
	/**
	 * Used only by getDisk and setDisk. The path helpers below read diskList, not this field.
	 */
	private Disk disk;
	/**
	 * Sent in place of the caller's password for every username other than the exact string
	 * "admin", both in login and getMountedDisk.
	 */
	private final String GUEST_PASSWORD = "guest";// 访客密码
	/**
	 * Becomes true only when a login response carries r_session. Nothing in this class resets it,
	 * so guarded methods keep sending requests once it is set.
	 */
	private boolean isLogin = false;// login or not
	/**
	 * Null until getMountedDisk runs. getMountedDisk replaces it with a new empty list whenever it
	 * skips the cache, and getMountedDiskRequest fills it.
	 */
	List<Disk> diskList;

	/**
	 * Both constructors take the DeviceApiImpl singleton, so every NasDevice sends through the
	 * same DeviceApi.
	 */
	public NasDevice() {
		deviceApi = DeviceApiImpl.getInstance();
	}

	/**
	 * name, version and state go through the Device setters, and toString reports these three
	 * values.
	 */
	public NasDevice(String name, String version, int state) {
		deviceApi = DeviceApiImpl.getInstance();
		this.setName(name);
		this.setVersion(version);
		this.setState(state);
	}

	public Disk getDisk() {
		return disk;
	}

	public void setDisk(Disk disk) {
		this.disk = disk;
	}

	public String getR_session() {
		return r_session;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public boolean isConnectedInternet(ActionCallBack acb) {
		return false;// stub
	}

	private void buildRequest(String url, String method, JSONObject params,
			DeviceRequestCallback dcb) {
		// One fresh request per call; nothing is reused between requests.
		DeviceRequest req = new DeviceRequest();
		// if login just add the r_session term else no
		if (r_session != null)
			req.setSession(r_session);
		req.setMethod(method);
		req.setParams(params);
		// A null url selects the default endpoint. For a local device it is an HTTP URL on
		// getHost(); for a remote one the URL is set to null. Every caller in this class passes
		// null.
		if (url == null) {
			// if device in local LAN
			if (!this.isRemote())
				req.setUrl("http://" + this.getHost() + "/kimax.cgi");
			else
				req.setUrl(null);// stub
		} else {

			req.setUrl(url);
		}
		// Dispatch is asynchronous, so the outcome reaches the caller only through dcb and never
		// as a return value.
		deviceApi.execFunc(this, req, dcb);
	}

	public void login(String userName, String password, final ActionCallBack acb) {
		// With a null userName nothing is sent and acb is never called.
		if (userName != null) {
			JSONObject params = new JSONObject();
			try {
				params.put("username", userName);
				// 判断是否使用guest登陆
				if (userName.equals("admin")) {
					// The given password is used only for "admin". For example, "Admin" or "user"
					// both send GUEST_PASSWORD.
					params.put("password", password);
				} else {
					params.put("password", GUEST_PASSWORD);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			buildRequest(null, "router_login", params,
					new DeviceRequestCallback() {

						@Override
						public void success(DeviceResponse response) {
							// A response that is not successful becomes onFinished(false). A
							// transport failure arrives through error() below instead.
							if (response.isSuccess()) {
								String result = response.getResult();
								try {
									JSONObject resultJson = new JSONObject(
											result);
									// A successful response without r_session still reports
									// onFinished(true) but leaves isLogin false, so guarded
									// methods will keep reporting ApiError.
									if (resultJson.has("r_session")) {
										isLogin = true;
										r_session = resultJson
												.getString("r_session");
									}
									// Runs after the session fields are updated, so a listener
									// that sends a request right away (as getMountedDisk does)
									// already has the session attached.
									acb.onFinished(true);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								acb.onFinished(false);
							}
						}

						@Override
						public void exception(ApiException e) {
							acb.onException(e);
						}

						@Override
						public void error(ApiError error) {
							// The ApiError itself is passed to onFinished instead of a Boolean.
							// getMountedDisk's listener treats any value other than true as
							// failure.
							acb.onFinished(error);
						}
					});
		}
	}

	public void remoteLogin(String sysId, final ActionCallBack acb) {
		JSONObject params = new JSONObject();
		try {
			// The token is MD5.encrypt applied to sysId, and it is the only parameter sent.
			String token = MD5.encrypt(sysId);
			params.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The response handling matches login exactly: r_session present sets isLogin and the
		// session, then onFinished(true).
		buildRequest(null, "router_gen_token", params,
				new DeviceRequestCallback() {

					@Override
					public void success(DeviceResponse response) {
						if (response.isSuccess()) {
							String result = response.getResult();
							try {
								JSONObject resultJson = new JSONObject(result);
								if (resultJson.has("r_session")) {
									isLogin = true;
									r_session = resultJson
											.getString("r_session");
								}
								acb.onFinished(true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							acb.onFinished(false);
						}
					}

					@Override
					public void exception(ApiException e) {
						acb.onException(e);
					}

					@Override
					public void error(ApiError error) {
						acb.onFinished(error);
					}
				});

	}

	public String getSummaryInfo(ActionCallBack acb) {
		// Stub
		return null;
	}

	public AssociatedDevice getAssociatedDevice(ActionCallBack acb) {
		// Stub
		return null;
	}

	// get disk request
	private void getMountedDiskRequest(final HlinkCallBack hcb) {
		// router disk detail
		final NasDevice device = this;
		// Sends empty params. The result is expected to be a JSON array with one object per disk.
		buildRequest(null, "router_disk_detail", new JSONObject(),
				new DeviceRequestCallback() {

					@Override
					public void success(DeviceResponse response) {
						// Prints the raw result to standard output before the success check.
						System.out.println("result router_disk_detail -> "
								+ response.getResult());
						if (response.isSuccess()) {
							String result = response.getResult();
							// Clearing before parsing makes a refresh replace the entries instead
							// of appending to them. This needs diskList to be non-null, which
							// getMountedDisk guarantees before calling here.
							diskList.clear();
							try {
								JSONArray jsonArray = new JSONArray(result);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									// The optional disk_size_unit multiplies total, free and used.
									// For example, total 500 with unit 1024 gives 512000. Without
									// the key the multiplier stays 1 and the raw values are kept.
									// The int unit is widened to long, so the products are
									// computed in long.
									long unitSize = 1;
									if (jsonObject.has("disk_size_unit")) {
										int unit = jsonObject
												.getInt("disk_size_unit");
										unitSize *= unit;
									}
									// Each Disk gets dev, the three scaled sizes, filesystem and a
									// back-reference to this device.
									Disk disk = new Disk(
											jsonObject.getString("dev"),
											jsonObject.getLong("total")
													* unitSize, jsonObject
													.getLong("free")
													* unitSize, jsonObject
													.getLong("used")
													* unitSize, jsonObject
													.getString("filesystem"),
											device);
									diskList.add(disk);
								}
								// Hands over the shared list itself, so a later refresh that
								// clears it also changes what earlier callers hold.
								hcb.success(diskList);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Failure reported by the device is passed on with the response's own
							// error object.
							hcb.error(response.getError());
						}
					}

					@Override
					public void exception(ApiException e) {
						hcb.exception(e);
					}

					@Override
					public void error(ApiError error) {
						hcb.error(error);
					}
				});

	}

	/**
	 * With useCache, a non-empty cached list is returned synchronously through hcb. An empty or
	 * null cache always causes a fetch.
	 */
	public void getMountedDisk(final HlinkCallBack hcb, boolean useCache) {
		if (useCache && diskList != null && diskList.size() > 0) {
			hcb.success(diskList);
		} else {
			// The new list is installed before logging in so that getMountedDiskRequest has a list
			// to clear and fill. List objects already given to earlier callers are left as they
			// were.
			diskList = new ArrayList<Disk>();
			// Connects the login result to the disk fetch: the disks are requested only after a
			// successful login.
			final ActionCallBack acb = new ActionCallBack() {

				@Override
				public void onProcessing(Object obj) {
					Log.i("mountedisk", "onPregress obj");
				}

				// obj.equals(true) holds only for a Boolean true. Both false and the ApiError from
				// login's error path lead to hcb.error(null), so hcb must accept a null error.
				@Override
				public void onFinished(Object obj) {
					// 登陆状况
					if (obj.equals(true)) {
						// 获取硬盘信息 List
						getMountedDiskRequest(hcb);
					} else {
						hcb.error(null);
					}
				}

				@Override
				public void onException(Exception e) {
					Log.i("mountedisk",
							"excpeption" + e.getStackTrace().toString());
					// Only an ApiException is forwarded as an exception. Any other exception is
					// reduced to error(null).
					if (e instanceof ApiException) {
						hcb.exception((ApiException) e);
					} else {
						hcb.error(null);
					}
				}
			};
			// 是否已经登陆？
			if (!isLogin()) {
				// Remote devices log in with a token built from getSysId(). Local ones use the
				// user name and password stored in SingletonSetting.
				if (isRemote()) {
					remoteLogin(getSysId(), acb);
				} else {
					String userName = SingletonSetting.getInstance()
							.getUserName();
					String pwd = SingletonSetting.getInstance().getPassWord();
					// Repeats the admin-or-guest choice that login also makes, so a non-admin user
					// sends GUEST_PASSWORD either way.
					if (userName.equals("admin")) {
						login(userName, pwd, acb);
					} else {
						login(userName, GUEST_PASSWORD, acb);
					}
				}
			} else {
				// 获取硬盘信息 List
				 getMountedDiskRequest(hcb);
			}
		}
	}

	/**
	 * Same as the four-argument diskCopy with type 0. In this and every other isLogin-guarded
	 * method, a logged-out device gets a new ApiError through dcb.error synchronously, and no
	 * request is sent.
	 */
	public void diskCopy(String src, String dest, DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("src", src);
				json.put("dest", dest);
				// type defaults to 0
				json.put("type", 0);
				buildRequest(null, "router_disk_copy", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * src, dest and type are sent unchanged as router_disk_copy.
	 */
	public void diskCopy(String src, String dest, int type,
			DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("src", src);
				json.put("dest", dest);
				json.put("type", type);
				buildRequest(null, "router_disk_copy", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends empty params. The reply reaches dcb as is.
	 */
	public void getDiskCopyInfo(DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			buildRequest(null, "router_disk_copy_info", json, dcb);
		}
	}

	public FileItem getRootFileItem(ActionCallBack acb) {
		// Stub
		return null;
	}

	public void reboot(ActionCallBack acb) {
		// Stub
	}

	public boolean internetSetting(ActionCallBack acb) {
		// Stub
		return false;
	}

	public void getInternetSetting(DeviceRequest request, ActionCallBack acb) {
		// Stub

	}

	/**
	 * There is no isLogin check here. The session also goes into the params, besides the request
	 * field that buildRequest sets. confirm_pwd is sent to the device as is, with no local
	 * comparison against newPwd.
	 */
	public void adminPasswdSetting(String userName, String oldPwd,
			String newPwd, String confirm_pwd, DeviceRequestCallback dcb) {
		JSONObject json = new JSONObject();
		try {
			json.put("r_session", getR_session());
			json.put("username", userName);
			json.put("old_pwd", oldPwd);
			json.put("new_pwd", newPwd);
			json.put("confirm_pwd", confirm_pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		buildRequest(null, "router_admin_password", json, dcb);
	}

	public boolean factoryRestore(ActionCallBack acb) {
		// Stub
		return false;
	}

	public boolean versionUpdate(ActionCallBack acb) {
		// Stub
		return false;
	}

	@Override
	public String toString() {
		// Uses only the three values set by the second constructor.
		return "NasDevices [name=" + getName() + ", version=" + getVersion()
				+ ", state=" + getState() + "]";
	}

	/**
	 * 获取备份照片的存储目录
	 */
	public FileItem getBackupPhotoFileItem() {
		// Only the first disk is consulted. The result is null until getMountedDisk has filled the
		// list.
		if (diskList == null || diskList.size() == 0)
			return null;
		Disk disk = diskList.get(0);
		return disk.getBackupPhotoPath();
	}

	/**
	 * 获取拍照存储的目录
	 * 
	 * @return 保存FileItem
	 */
	public FileItem getTakePhotoSaveFileItem() {

		// Same first-disk rule as getBackupPhotoFileItem, returning that disk's photo-save
		// location.
		if (diskList == null || diskList.size() == 0)
			return null;
		else {
			Disk disk = diskList.get(0);
			return disk.getTakePhotoSavePath();
		}
	}

	public FileItem getBackupContactsFileItem() {
		// Returns null on an empty or unfilled cache, otherwise the first disk's contacts item.
		if (diskList == null || diskList.size() == 0)
			return null;
		Disk disk = diskList.get(0);
		return disk.getBackupContactsItem();
	}

	public FileItem getBackupContactFileItem() {
		// Returns the same first-disk contacts item as getBackupContactsFileItem.
		if (diskList == null || diskList.size() == 0)
			return null;
		Disk disk = diskList.get(0);
		return disk.getBackupContactsItem();
	}

	/**
	 * Sends empty params under router_wifi_info.
	 */
	public void getWifiInfo(DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			buildRequest(null, "router_wifi_info", json, dcb);
		}

	}

	/**
	 * authMode and hide are sent as plain ints. Nothing here checks their range.
	 */
	public void setWifiSetting(String ssid, int authMode, String password,
			int hide, DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("ssid", ssid);
				json.put("authMode", authMode);
				json.put("password", password);
				json.put("hide", hide);
				buildRequest(null, "router_wifi_setting", json, dcb);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends empty params under router_wan_info.
	 */
	public void getNetworkSetting(DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			buildRequest(null, "router_wan_info", json, dcb);
		}
	}

	/**
	 * Sends the PPPoE fields and the static fields together under router_wan_setting. The
	 * setRouterWANTo* methods below each send only the subset for their type to the same method.
	 */
	public void setNetworkSetting(int type, String pppoe_name,
			String pppoe_password, String static_ip, String static_netmask,
			String static_gateway, String static_dns,
			DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("pppoe_name", pppoe_name);
				json.put("pppoe_password", pppoe_password);
				json.put("static_ip", static_ip);
				json.put("static_netmask", static_netmask);
				json.put("static_gateway", static_gateway);
				json.put("static_dns", static_dns);
				buildRequest(null, "router_wan_setting", json, dcb);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends empty params under router_apclient_scanning.
	 */
	public void setScan(DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			buildRequest(null, "router_apclient_scanning", json, dcb);
		}
	}

	/**
	 * All six values go unchanged into router_apclient_setting.
	 */
	public void setScanSetting(String ssid, String bssid, String security,
			String channel, String key, int action, DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("ssid", ssid);
				json.put("bssid", bssid);
				json.put("security", security);
				json.put("channel", channel);
				json.put("key", key);
				json.put("action", action);
				buildRequest(null, "router_apclient_setting", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends empty params under router_assoc_dev_info. getConnDevice uses the same method with a
	 * mac added.
	 */
	public void getOnlineDevice(DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			buildRequest(null, "router_assoc_dev_info", json, dcb);
		}

	}

	/**
	 * Same method as getOnlineDevice, with mac as the only parameter.
	 */
	public void getConnDevice(String mac, DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("mac", mac);
				buildRequest(null, "router_assoc_dev_info", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * mac and sw are sent unchanged under router_equip_internet.
	 */
	public void setNetworkPermission(String mac, int sw,
			DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("mac", mac);
				json.put("sw", sw);
				buildRequest(null, "router_equip_internet", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same shape as setNetworkPermission, sent under router_equip_storage.
	 */
	public void setStoragePermission(String mac, int sw,
			DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("mac", mac);
				json.put("sw", sw);
				buildRequest(null, "router_equip_storage", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * path is sent as given, without the coverToNasPath conversion.
	 */
	public void fileList(String path, DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("path", path);
				buildRequest(null, "router_file_list", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Action codes used by these wrappers: mkDir 0, delete 1, download and play 2, upload 3,
	 * rename 5.
	 */
	public void deleteFile(String path, DeviceRequestCallback dcb) {
		fileAction(path, 1, null, 0, null, dcb);
	}

	public void renameFile(String path, String newPath, DeviceRequestCallback dcb) {
		fileAction(path, 5, null, 0, newPath, dcb);
	}

	public void mkDir(String path, String name, DeviceRequestCallback dcb) {
		fileAction(path, 0, name, 0, null, dcb);
	}

	/**
	 * Sends the same request as playFile; only the method name differs.
	 */
	public void downloadFile(String path, int taskId, DeviceRequestCallback dcb) {
		fileAction(path, 2, null, taskId, null, dcb);
	}

	public void playFile(String path, int taskId, DeviceRequestCallback dcb) {
		fileAction(path, 2, null, taskId, null, dcb);
	}

	/**
	 * Reaches fileAction with action 3, passing on path, name and taskId.
	 */
	public void uploadFile(String path, String name, int taskId, String md5,
			long size, DeviceRequestCallback dcb) {
		fileAction(path, 3, name, taskId, null, dcb);
	}

	/**
	 * A null path, name or newPath is left out of the request, while taskId and action are always
	 * sent. For example, renameFile("/a", "/b", dcb) sends path "/a", newPath "/b", taskId 0 and
	 * action 5.
	 */
	public void fileAction(String path, int action, String name, int taskId,String newPath,
			DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				if(null != path)
					json.put("path", path);
				if(null != name)
					json.put("name", name);
				if(null != newPath)
					json.put("newPath", newPath);
				json.put("taskId", taskId);
				json.put("action", action);
				buildRequest(null, "router_file_action", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends router_restart with empty params and no isLogin check.
	 */
	public void reoterReset(DeviceRequestCallback dcb) {
		JSONObject json = new JSONObject();
		buildRequest(null, "router_restart", json, dcb);

	}

	// 路由器WAN口配置为动态IP
	public void setRouterWANToDynamicIp(int type, DeviceRequestCallback dcb) {
		// Only type is sent. The caller chooses the type value; nothing here fixes it.
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				buildRequest(null, "router_wan_setting", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 配置成静态ip
	public void setRouterWANToStaticIp(int type, String static_ip,
			String static_netmask, String static_gateway, String static_dns,
			DeviceRequestCallback dcb) {
		// Sends the four static fields with the caller's type, leaving out the PPPoE fields.
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("static_ip", static_ip);
				json.put("static_netmask", static_netmask);
				json.put("static_gateway", static_gateway);
				json.put("static_dns", static_dns);
				buildRequest(null, "router_wan_setting", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 配置成pppoe 拨号
	public void setRouterWANToPPPoe(int type, String pppoe_name,
			String pppoe_pasword, DeviceRequestCallback dcb) {
		// Sends the PPPoE name and password with the caller's type, leaving out the static fields.
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("pppoe_name", pppoe_name);
				json.put("pppoe_password", pppoe_pasword);
				buildRequest(null, "router_wan_setting", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setRouterWANToRelay(int type, String apcli_ssid,
			DeviceRequestCallback dcb) {
		// Sends type and apcli_ssid to the same router_wan_setting method.
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("apcli_ssid", apcli_ssid);
				buildRequest(null, "router_wan_setting", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// replace backslashes with forward slashes
	public String coverToNasPath(String path) {
		// The regex literal matches one backslash, so "a\b\c" becomes "a/b/c". path must not be
		// null.
		return path.replaceAll("\\\\", "/");
	}

	public void moveTo(String[] files, String target, int copy, int sync,
			DeviceRequestCallback dcb) {
		// The check is written positively here, but the effect is the same as in the other guarded
		// methods.
		if (isLogin) {
			JSONObject json = new JSONObject();
			JSONArray ja = new JSONArray();
			// Every source path is converted with coverToNasPath. An empty array is sent as an
			// empty "files" list.
			for (int i = 0; i < files.length; i++) {
				ja.put(coverToNasPath(files[i]));
			}
			try {
				json.put("files", ja);
				json.put("target", coverToNasPath(target));
				json.put("sync", sync);
				json.put("copy", copy);
				buildRequest(null, "router_file_move", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			dcb.error(new ApiError());
		}
	}

	/**
	 * Sends empty params under router_file_move_state.
	 */
	public void queryFileState(DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			buildRequest(null, "router_file_move_state", json, dcb);
		}
	}

	/**
	 * Paging uses offset and length. dir_path is sent without the backslash conversion that moveTo
	 * applies.
	 */
	public void searchToNas(String dir_path, String key, int recursion,
			int regular, int offset, int length, int sync,
			DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("dir_path", dir_path);
				json.put("key", key);
				json.put("recursion", recursion);
				json.put("regular", regular);
				json.put("offset", offset);
				json.put("length", length);
				json.put("sync", sync);
				buildRequest(null, "router_file_search", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends empty params under router_file_search_state.
	 */
	public void searchState(DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			buildRequest(null, "router_file_search_state", json, dcb);
		}
	}

	public void shareFile(String[] files, int share_type, long valid_time,
			DeviceRequestCallback dcb) {
		if (isLogin) {
			JSONObject json = new JSONObject();
			JSONArray ja = new JSONArray();
			// Paths are converted the same way as in moveTo. valid_time is a long and is sent
			// unchanged.
			for (int i = 0; i < files.length; i++) {
				ja.put(coverToNasPath(files[i]));
			}
			try {
				json.put("files", ja);
				json.put("share_type", share_type);
				json.put("valid_time", valid_time);
				buildRequest(null, "router_file_share", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			dcb.error(new ApiError());
		}

	}

	/**
	 * share_id is the only parameter.
	 */
	public void shareFileInfo(String share_id, DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("share_id", share_id);
				buildRequest(null, "router_file_share_info", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same shape as shareFileInfo, sent under router_file_share_del.
	 */
	public void shareFileDelete(String share_id, DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("share_id", share_id);
				buildRequest(null, "router_file_share_del", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * share_id, code and file are sent unchanged.
	 */
	public void shareFileDownload(String share_id, String code, String file,
			DeviceRequestCallback dcb) {
		if (!isLogin)
			dcb.error(new ApiError());
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("share_id", share_id);
				json.put("code", code);
				json.put("file", file);
				buildRequest(null, "router_file_share_download", json, dcb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void getCheckFirmwareVersionInfo(int action, String upgrade_path,
			String md5, DeviceRequestCallback dcb) {
		// There is no isLogin check. action, upgrade_path and md5 are sent as given.
		JSONObject json = new JSONObject();
		try {
			json.put("action", action);
			json.put("upgrade_path", upgrade_path);
			json.put("md5", md5);
			buildRequest(null, "router_lan_version", json, dcb);
			// Logs the parameters after dispatch. The request has already been handed to DeviceApi
			// by this point.
			Log.i("NasDevice", "router_lan_version ->" + json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * There is no isLogin check. action is the only parameter, and it is logged after dispatch.
	 */
	public void getRouterVersionInfo(int action, DeviceRequestCallback dcb) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", action);
			buildRequest(null, "router_version", json, dcb);
			Log.i("NasDevice", "router_version ->" + json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
