/*
 * Holds app-wide session and preference state in one instance, which is created when the class
 * loads and returned by getInstance. That state covers login details, the bound device list, the
 * current device, backup toggles, sort order, preview mode and the local download folder. A device
 * list arrives either as a JSON array, parsed into Device objects that become NasDevice, or as a
 * ready-made list; both replace the earlier contents of the same list object. Camera and contacts
 * backups are kept in static fields and are started only when none is held and a current device is
 * set. The remaining methods are helpers for package info, storage volumes, locale, folder-name
 * clashes, description splitting and APK install.
 */
package com.calberio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.EditText;

import com.calberio.device.api.Device;
import com.calberio.file.Backup;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.nassdk.R;
import com.calberio.service.play.PlayService;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.NetStateUtils;
import com.calberio.utils.SortType;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingletonSetting {
	/**
	 * Static, so it is shared with the play service. The constructor reads it while the class is
	 * still initialising, so the play service starts with false.
	 */
	private static boolean ispreView;
	public static final String GUEST_USER_NAME = "guest";
	public static final String FEED_BACK = "http://bbs.nas-forum.example"; //问题反馈地址
	/**
	 * Eagerly built during class initialisation, which also runs the constructor and fetches the
	 * play service.
	 */
	private static final SingletonSetting globalContent = new SingletonSetting();
	/**
	 * Default folder is the external storage root plus "/HL/"; setDownloadFolderPath keeps paths
	 * that already end with this suffix as they are.
	 */
	public static final String defaultDownloadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HL/";
	/**
	 * These backup handles are static, so they outlive any use of the instance; the setters let
	 * callers clear them so a backup can be started again.
	 */
	private static Backup cameraBackup = null;
	private static Backup contactsBackup = null;
	private static Backup folderBackup = null;
	public String downloadFolderPath;
	public FileItem downloadFolderFileItem;

	public static final String PREVIEW_AUTO = "preview_auto";
	public static final String PHOTO_AUTO = "auto_photo";
	public static final String CONTACT_AUTO = "auto_contact";
	public static final String CAMERA_AUTO = "auto_camera";
	public static final String DELETE_AUTO = "auto_delete";
	public static final int BIND_TYPE_MOBIL = 0;
	public static final int BIND_TYPE_QQ = 1;
	public static final int BIND_TYPE_WECHAT = 2;
	public static final int BIND_TYPE_EMAIL = 3;
	public static final int BIND_TYPE_FACEBOOK = 4;
	public static final int BIND_TYPE_TWITTER = 5;

	private String userName;
	private String passWord;
	private String sysId;
	
	private String ip;

	/**
	 * Folder backup defaults to on, while photo, contact and delete toggles default to false.
	 */
	private boolean isAutoFolderBackup = true;

	private boolean isAutoPhotoBackup;
	private boolean isAutoContactBackup;
	private boolean isAutoDelete;

	private boolean isRemote = false;

	private boolean isIncrementalBackup = false; // 是否开启增量备份

	private boolean isWifiEnvironment = false;// 流量下备份提醒

	private String deviceVersion;// 设备版本

	private List<Device> devs;
	private SortType sortType;
	private boolean sortByDesc;
	/**
	 * Null until setCurrentDevice is called; the photo, backup and version helpers below depend on
	 * it.
	 */
	private NasDevice currentDevice;
	private Context ctx;

	private PlayService playService;

	private SingletonSetting() {
		this.devs = new ArrayList<Device>();
		playService = PlayServiceImpl.getInstance();
		playService.setPreview(SingletonSetting.ispreView);
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isIncrementalBackup() {
		return isIncrementalBackup;
	}

	public void setIncrementalBackup(boolean isIncrementalBackup) {
		this.isIncrementalBackup = isIncrementalBackup;
	}

	/**
	 * True whenever NetStateUtils.getAPNType returns any value other than 1.
	 */
	public boolean isWifi(Context ctx) {
		return NetStateUtils.getAPNType(ctx) != 1;
	}

	public boolean isWifiEnvironment() {
		return isWifiEnvironment;
	}

	public void setWifiEnvironment(boolean isWifiEnvironment) {
		this.isWifiEnvironment = isWifiEnvironment;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public boolean isRemote() {
		return isRemote;
	}

	/**
	 * The list is cleared first, so a null array leaves it empty. A JSONException from any entry
	 * ends the loop: devices parsed before it stay, and the rest are dropped. Every key read here
	 * is required; only isNeedUpdate is optional and defaults to false.
	 */
	public void saveDeivces(JSONArray jsonDevices) {
		devs.clear();
		if (jsonDevices != null) {
			try {
				for (int i = 0; i < jsonDevices.length(); i++) {
					JSONObject jsonDevice = jsonDevices.getJSONObject(i);
					String deviceId = jsonDevice.getString("deviceId");
					String name = jsonDevice.getString("name");
					JSONObject product = jsonDevice.getJSONObject("product");
					JSONObject company = product.getJSONObject("company");
					// The company fields and the product "desc" are read and thrown away, so a
					// missing one still throws and ends parsing.
					company.getString("name");
					company.getString("officeSite");
					company.getString("shortName");
					int companyId = product.getInt("companyId");
					product.getString("desc");
					int deviceTypeId = product.getInt("deviceTypeId");
					String model = product.getString("model");
					String productId = jsonDevice.getString("productId");
					int state = jsonDevice.getInt("state");
					String sysId = jsonDevice.getString("sysId");
					int versionCode = jsonDevice.getInt("versionCode");
					String version = jsonDevice.getString("version");
					boolean isNeedUpdate = false;
					if(jsonDevice.has("isNeedUpdate")){
						isNeedUpdate = jsonDevice.getBoolean("isNeedUpdate");
					}

					Device dev = new Device();
					// Devices from this source are always marked as bound and remote.
					dev.setBind(true);
					dev.setName(name);
					dev.setN_devType(deviceTypeId);
					dev.setN_model(model);
					dev.setState(state);
					dev.setRemote(true);
					dev.setN_company(companyId);
					dev.setN_producteId(productId);
					dev.setSysId(sysId);
					dev.setVersionCode(versionCode);
					dev.setVersion(version);
					dev.setDeviceId(deviceId);
					dev.setProductId(productId);
					dev.setCompanyId(companyId + "");
					dev.setNeedUpdate(isNeedUpdate);
					// Each Device is turned into a NasDevice before storing, so this list holds
					// NasDevice objects that later callers can cast.
					NasDevice nas = (NasDevice) dev.instanceSubClass(NasDevice.class);
					devs.add(nas);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveDeivces(List<Device> devList) {

		// Copies into the existing list rather than swapping the reference, so a list obtained
		// earlier from getDevice sees the new contents.
		devs.clear();
		devs.addAll(devList);
	}

	public List<Device> getDevice() {
		// Returns the live internal list; changes made by a caller change the stored devices, and
		// the next save clears them.
		return devs;
	}

	public static SingletonSetting getInstance() {
		return globalContent;
	}

	public boolean isAutoDelete() {
		return isAutoDelete;
	}

	public void setAutoDelete(boolean isAutoDelete) {
		this.isAutoDelete = isAutoDelete;
	}

	public boolean isPreview() {
		return SingletonSetting.ispreView;
	}

	public void setPreview(boolean preiview) {
		SingletonSetting.ispreView = preiview;
		playService.setPreview(preiview);
	}

	public NasDevice getCurrentDevice() {
		return currentDevice;
	}

	public void setCurrentDevice(NasDevice currentDevice) {
		this.currentDevice = currentDevice;
	}

	public void setAutoPhotoBackup(boolean isAutoPhotoBackup) {
		this.isAutoPhotoBackup = isAutoPhotoBackup;
	}

	public void setAutoFolderBackup(boolean isAutoFolderBackup) {
		this.isAutoFolderBackup = isAutoFolderBackup;
	}

	public void setAutoContactBackup(boolean isAutoContactBackup) {
		this.isAutoContactBackup = isAutoContactBackup;
	}

	public FileItem getDownloadFolderFileItem() {
		// Lazily falls back to the default folder on first use, which also creates the directory.
		if (downloadFolderFileItem == null) {
			setDownloadFolderPath(defaultDownloadFolder);
		}
		return downloadFolderFileItem;
	}

	public String getDownloadFolderPath() {
		if (downloadFolderPath == null) {
			setDownloadFolderPath(defaultDownloadFolder);
		}
		return downloadFolderPath;
	}

	/**
	 * A null path returns false and changes nothing. Otherwise "/HL/" is appended unless already
	 * present: "/sdcard/Download" becomes "/sdcard/Download/HL/". The path and file item are
	 * stored before the directory is created, and true is returned only if the item then reports a
	 * directory.
	 */
	public boolean setDownloadFolderPath(String downloadFolderPath) {
		boolean result = false;
		if (downloadFolderPath != null) {
			if (!downloadFolderPath.endsWith("/HL/")) {
				downloadFolderPath = downloadFolderPath + "/HL/";
			}
			this.downloadFolderPath = downloadFolderPath;
			downloadFolderFileItem = new LocalFileItem(downloadFolderPath);
			File file = new File(downloadFolderPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (downloadFolderFileItem.isDir()) {
				result = true;
			}
		}
		return result;
	}

	public void setSortType(int type, boolean desc) {
		// Only the descending flag is stored by this overload.
		this.sortByDesc = desc;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	public SortType getSortType() {
		return sortType;
	}

	public boolean isSortByDesc() {
		return sortByDesc;
	}

	public FileItem getRootMoblieFileItem() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return new LocalFileItem(path);
	}

	public FileItem getLoaclPhotoFolderPath() {
		File photoFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Points at the DCIM "Camera" subfolder; the item is created whether or not that folder
		// exists.
		FileItem loaclFileItem = new LocalFileItem(photoFile.getAbsolutePath() + "/Camera");
		return loaclFileItem;
	}

	/**
	 * Returns an empty or partial list when the reflective call fails.
	 */
	public List<FileItem> getMountedCards(Context ctx) {
		StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		List<FileItem> list = new ArrayList<FileItem>();
		try {
			// hidden API, looked up by reflection
			Method method = sm.getClass().getMethod("getVolumePaths");
			String[] paths = (String[]) method.invoke(sm);
			for (int i = 0; i < paths.length; i++) {
				File f = new File(paths[i]);
				// A volume is kept only if it exists, can be read and written, and reports a total
				// size above zero.
				if (f.exists() && f.canWrite() && f.canRead()) {
					if (f.getTotalSpace() > 0) {
						list.add(new LocalFileItem(f));
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return list;
	}

	public boolean isAutoPhotoBackup() {
		return isAutoPhotoBackup;
	}

	public boolean isAutoFolderBackup() {
		return isAutoFolderBackup;
	}

	public boolean isAutoContactBackup() {
		return isAutoContactBackup;
	}

	public Backup startContactsBackup(Context ctx, boolean isRefresh) {
		// Because the last test also requires a null handle, isRefresh cannot restart a backup
		// already held; call setContactsBackup(null) first. With no current device, the stored
		// handle, possibly null, is returned.
		if ((contactsBackup == null || isRefresh)&& getCurrentDevice() != null && contactsBackup ==null) {
			contactsBackup = TransferServiceImpl.getInstance().startContactBackup(ctx, getCurrentDevice().getBackupContactFileItem(), isAutoContactBackup());
		}
		return contactsBackup;
	}

	public static void setCameraBackup(Backup cameraBackup) {
		SingletonSetting.cameraBackup = cameraBackup;
	}

	public Backup startCameraBackup(boolean isRefresh) {
		// Same rule as the contacts backup: the job starts only when no camera backup is held and
		// a current device exists. It copies from the local DCIM/Camera item to the device's photo
		// backup item.
		if ((cameraBackup == null || isRefresh) && getCurrentDevice() != null && cameraBackup ==null) {
			cameraBackup = TransferServiceImpl.getInstance().startCameraBackup(getLoaclPhotoFolderPath(), getCurrentDevice().getBackupPhotoFileItem(),
					isAutoPhotoBackup());
		}
		return cameraBackup;
	}

	public static void setContactsBackup(Backup contactsBackup) {
		SingletonSetting.contactsBackup = contactsBackup;
	}

	public static Backup getFolderBackup() {
		return folderBackup;
	}

	public static void setFolderBackup(Backup folderBackup) {
		SingletonSetting.folderBackup = folderBackup;
	}

	public FileItem getPhotoAlbumFileItem() {
		// Needs a current device; getCurrentDevice returns null until one is set.
		return getCurrentDevice().getBackupPhotoFileItem();
	}

	public FileItem getTakePhotoFileItem() {
		return getCurrentDevice().getTakePhotoSaveFileItem();
	}

	public static String getAppName(Context context) {
		String appname = null;
		int resId;
		PackageManager packageManager;
		try {
			packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// The app name comes from the manifest label resource id; if the package lookup fails,
			// null is returned.
			resId = packageInfo.applicationInfo.labelRes;
			appname = context.getResources().getString(resId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appname;
	}

	/**
	 * 检查手机上是否安装了指定的软件
	 * 
	 * @param context
	 * @param packageName：应用包名
	 * @return
	 */
	public boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// Scans every installed package and matches the name without regard to case.
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true both on a clash, after showing a toast, and when any argument is null, with no
	 * toast. The match ignores case and one trailing slash on either side. For example, an
	 * existing "Photos/" clashes with the input "photos".
	 */
	public boolean checkNewfolderName(Context context, EditText et_name, List<FileItem> itemList) {
		if (context == null || et_name == null || itemList == null) {
			return true;
		} else {
			for (int i = 0; i < itemList.size(); i++) {
				String name = itemList.get(i).getName();
				if (et_name.getText().toString().equalsIgnoreCase(name)) {
					HLToastUtil.createToast(context, R.string.folder_name_existence).show();
					return true;
				} else {
					// Both names end in a slash: everything up to the last slash is compared, so
					// only that one trailing slash is ignored.
					if (name.endsWith("/") && et_name.getText().toString().endsWith("/")) {
						String temp_name = name.substring(0, name.lastIndexOf("/"));
						String temp_etName = et_name.getText().toString().substring(0, et_name.getText().toString().lastIndexOf("/"));
						if (temp_etName.equalsIgnoreCase(temp_name)) {
							HLToastUtil.createToast(context, R.string.folder_name_existence).show();
							return true;
						}
					} else if (name.endsWith("/") && !et_name.getText().toString().endsWith("/")) {
						String temp_name = name.substring(0, name.lastIndexOf("/"));
						if (et_name.getText().toString().equalsIgnoreCase(temp_name)) {
							HLToastUtil.createToast(context, R.string.folder_name_existence).show();
							return true;
						}
					} else if (!name.endsWith("/") && !et_name.getText().toString().endsWith("/")) {
						if (et_name.getText().toString().equalsIgnoreCase(name)) {
							HLToastUtil.createToast(context, R.string.folder_name_existence).show();
							return true;
						}
					} else if (!name.endsWith("/") && et_name.getText().toString().endsWith("/")) {
						String temp_etName = et_name.getText().toString().substring(0, et_name.getText().toString().lastIndexOf("/"));
						if (temp_etName.equalsIgnoreCase(name)) {
							HLToastUtil.createToast(context, R.string.folder_name_existence).show();
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	
	
	public boolean isZh(Context context) { 
			Locale locale = context.getResources().getConfiguration().locale; 
			String language = locale.getLanguage(); 
			// Tests whether the current configuration's language code ends with "zh".
			if (language.endsWith("zh")) 
			return true; 
			else 
			return false; 
	} 
	
	
	public void setLanguage(Context context,Locale locale){
		// A null locale is ignored. Otherwise both the process default and the resources are
		// switched, using a fresh Configuration that sets only the locale.
		if(locale!=null){
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale  = locale;
			context.getResources().updateConfiguration(config,null);
		}
	}

	public  boolean isVersionCode(){
	      NasDevice nas=getInstance().getCurrentDevice();
	    	  if(nas!=null){
	    		  // True only when a current device exists and its version code is 23 or higher.
	    		  if(nas.getVersionCode()>=23)
	    			  return true;
	    		  else
	    			  return false;
	    	  }
	      return false;
	}
	
	/**
	 * 获取手机IMEI号码  
	 * @param context
	 * @return
	 */
	public String getPhoneImei(Context context){
		TelephonyManager  telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the phone-state permission the id cannot be read; null is sent, as for a phone
		// without one.
		try {
			return telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public boolean isAdmin() {
		// The match is exact and case-sensitive; a null user name gives false.
		if( userName!=null && userName.equals("admin")){
			return true;
		}
		return false;
	}
	

	/**
	 * 获取当前版本名称
	 * @return
	 */
	public String getVersionName(Context context) {
		// getPackageInfo returns null if the lookup throws, and this line, like the two getters
		// below, reads a field from that result directly.
		return getPackageInfo(context).versionName;
	}

	/**
	 * 获取当前版本编号
	 * @return
	 */
	public int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}
	
	/**
	 * 获取当前应用包名
	 * @param context
	 * @return
	 */
	public String getPackageName(Context context)
	{
		return getPackageInfo(context).packageName;
	}

	/**
	 * 获取版本信息
	 * @return
	 */
	private PackageInfo getPackageInfo(Context context) {
		// Any exception during the lookup is printed and null is returned.
		PackageInfo pi = null;

		try {

			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			return pi;

		} catch (Exception e) {
		
			e.printStackTrace();
		}
		return pi;
	}
	
	/**
	 * 设置窗口背景透明度
	 * @param bgAlpha
	 * @param mActivity
	 */
	public void backgroundAlpha(float bgAlpha,Activity mActivity)
	{//bgAlpha 透明度  
	    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
	    // The alpha applies to the whole window: 1.0 is opaque and smaller values fade it.
	    lp.alpha = bgAlpha;
	    mActivity.getWindow().setAttributes(lp);
	}
	

	/**
	 * 将信息按"1*"、"2*"等序号分割并放进集合中
	 * @param str
	 * @return
	 */
	public List<String> getDesc(String str){
      // Splits text numbered with markers "1*", "2*" and so on, turning each asterisk into a dot.
      // For example, "1*foo2*bar3*baz" gives "1.foo", "2.bar", "3.baz". Null input returns null.
      int count = 1;
      List<String> strList  = new ArrayList<String>();
      if(str!=null){
    	  // Finds the first missing marker number, checking at most 50. For "1*foo2*bar3*baz",
    	  // "4*" is absent, so count ends at 4.
    	  for(int i=0;i<50;i++){
    		  boolean b = str.contains(count+"*");
    		  if(b){
    			  count++;
    			  continue;
    		  }
    		break;
    	  }
    	  // Each item runs from marker i up to marker i+1. In the example, i=1 takes indexes 0 to
    	  // 5 ("1*foo") and i=2 takes 5 to 10 ("2*bar"). At i=3 no "4*" exists, so the loop stops.
    	  for(int i=1;i<count;i++){
    		 int k = str.indexOf(i+"*");
    		 int v =str.indexOf((i+1)+"*");
    		 if(k==v)
    			 break;
    		 if(v==-1){
    			 break;
    		 }
    		 String kv = str.substring(k, v);
    		 if(kv.contains("*")){
    			 kv = kv.replace("*", ".");
             }
    		 strList.add(kv);
    	  }
    	//最后一选项
    	  String  trim = str.substring(count > 1 ? str.indexOf(count-1+"*") : 0,str.length());
    	  // The last item runs from the highest marker found to the end, here "3*baz" from index
    	  // 10. With no markers the whole string becomes the single item.
    	  if(trim.contains("*")){
    		  trim = trim.replace("*", ".");
          }
    	  strList.add(trim);
      }else{
    	  return null;
      }
	
		return strList;
	}
	
	
	/**
	 * 安装apk
	 * @param file
	 * @param ctx
	 */
	public void installapk(File file,Activity ctx){
	    // Opens the file through a file URI with the APK MIME type, started from the given
	    // activity so the system installer can handle it.
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	    ctx.startActivity(intent);
	}
}
