/*
 * Builds and sends the user module's account, verification-code, device-binding, social-login and
 * version-check requests, and keeps the signed-in user's profile in memory and in app-private
 * files. Most public request methods first check their required strings with TextUtils.isEmpty. If
 * one is missing, they report an error through the callback and never reach the network. Otherwise
 * they pack the rest into a JSONObject and hand it to the shared ApiNetWork through one of the two
 * sendToNetWork overloads. Endpoints under /Users, /Auth and /Device get the flat JSON as a string
 * body with an action name, while /user and /version requests first wrap their fields in the
 * envelope from putPublicParams and go out as a POST. The cached user field ties the save, load
 * and logout methods together, so their call order decides what the two getters return.
 */
package com.calberio.user.api;

import android.content.Context;
import android.text.TextUtils;

import com.calberio.device.api.Device;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiNetWork;
import com.calberio.network.api.ApiRequest;
import com.calberio.network.impl.ApiNetWorkHttpImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method is void: server results come back only through the ApiCallBack passed to
 * that call, never as a return value.
 */
public class UserApiImpl implements UserApi{
	/**
	 * The single transport every request goes through; each constructor sets it once and nothing
	 * reassigns it afterwards.
	 */
	private ApiNetWork netWork;
	/**
	 * Filled lazily by getInstance only; an object built with the public constructor is never
	 * stored here, so it keeps its own user and devices state apart from the shared instance.
	 */
	private static UserApiImpl userApi;
	/**
	 * In-memory profile shared by both save methods, both logout methods and both getters; null
	 * means nothing was saved or loaded in this instance yet, or a logout cleared it.
	 */
	private UserInfo user;
	/**
	 * Name resolved inside the app's private files directory by openFileOutput and
	 * getFileStreamPath; written by saveUserInfoToLocal and deleted by logout, while getUsersInfo
	 * reads the other file.
	 */
	public static final String USERINFO_FILE_PATH = ".userInfo";
	/**
	 * Written by saveUsersInfoToLocal, read back by getUsersInfo and deleted by logout2.
	 */
	public static final String USERSINFO_FILE_PATH = ".usersInfo";
	
	/**
	 * Package-private and held only in memory; it is the exact list reference handed to
	 * saveDeviceList, and null until that is called.
	 */
	List<Device> devices;
	
	/**
	 * Lets the caller supply any ApiNetWork, for example a stub, instead of the HTTP singleton;
	 * such an instance is separate from the one getInstance returns.
	 */
	public UserApiImpl(ApiNetWork apiNetWork){
		this.netWork = apiNetWork;
	}
	
	/**
	 * Reached only through getInstance, so the shared instance always sends through
	 * ApiNetWorkHttpImpl.getInstance().
	 */
	private UserApiImpl(){
		this.netWork = ApiNetWorkHttpImpl.getInstance();
	}
	
	/**
	 * 返回单例，默认使用 HTTP 网络实现
	 */
	public static UserApi getInstance() {
		// The first call creates the instance and every later call returns that same object, so
		// all getInstance callers share one user cache and one device list.
		if(userApi!=null){
			return userApi;
		}else{
			userApi = new UserApiImpl();
			return userApi;
		}
	}
	
	/**
	 * Flat-body path: the ApiRequest already carries URL, action and the JSON text, and the
	 * callback goes to the transport unchanged.
	 */
	private void sendToNetWork(ApiRequest request,ApiCallBack callBack) {
		this.netWork.invoke(request, callBack);
	}

	/**
	 * Envelope path: besides the ApiRequest, the JSONObject itself and the post flag reach the
	 * transport; every caller in this class passes true.
	 */
	private void sendToNetWork(JSONObject reqdata,boolean post,ApiRequest request, ApiCallBack callBack) {
		this.netWork.invoke(reqdata,post,request, callBack);
	}
	
	
	public void userReg(String lang, String account, String password,
			String verificationCode, ApiCallBack callBack) {
		ApiRequest request = new ApiRequest();
		request.setUrl("/ApiHttpServer/Users");
		request.setAction("userReg");
		
		if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_ACCOUNT_ERR));
			return;
		}
	}
	
	public void userReg(UserInfo user,ApiCallBack callBack) {
		
	}

	/**
	 * Reports USER_LOGIN_ERR when userInput or pwd is null or empty. Otherwise it sends the
	 * envelope for method login to /ApiHttpServer/user. For example, login("u1","p1",s,c,cb) sends
	 * {"id":…,"key":9,"method":"login","version":"2.0","sign":s,"clientId":c,"clientType":1,"params":{"username":"u1","password":"p1"}}.
	 */
	@Override
	public void login(String userInput, String pwd, String sign, String clientid,ApiCallBack callBack) {	
		if(!TextUtils.isEmpty(userInput) && !TextUtils.isEmpty(pwd)){
			JSONObject reqdata = new JSONObject();
			try {
				reqdata.put("username", userInput);
				reqdata.put("password", pwd);
				// reqdata is replaced by the envelope here, so both the log line and the request
				// body below use the wrapped object, not the bare credentials.
				reqdata = putPublicParams(reqdata, "login", sign, clientid);
			} catch (JSONException e) {
				e.printStackTrace();
				// A failure while building the body becomes an ApiException on the callback, and
				// the return stops anything from being sent.
				ApiException aex = new ApiException(e.getStackTrace());
				callBack.exception(aex);
				return;
			}
			// Prints only the envelope's method field, "login", so the credentials inside params
			// are not written to standard output.
			System.out.println("remote login json ->"+reqdata.optString("method"));
			this.sendToNetWork(reqdata,true,new ApiRequest("/ApiHttpServer/user","login", reqdata.toString()), callBack);
			
		}else{
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_LOGIN_ERR));
		}
	}
	
	@Override
	public void resetPassword(String account, ApiCallBack callBack) {
			
		//未实现
	}


	/**
	 * Only the two passwords are checked; the session arguments go out as given, even when empty.
	 * The flat body goes to /ApiHttpServer/Users with action resetPassWord, the same action
	 * updatePwd uses.
	 */
	@Override
	public void resetPassword(String sessionId, String userToken, String oldPwd,
			String newPwd, ApiCallBack callBack) {
		
		if(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_RESETPWD_ERR));
			return;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("userId", sessionId);
			reqdata.put("sessionId", userToken);
			reqdata.put("oldPwd", oldPwd);
			reqdata.put("newPwd", newPwd);
			// A fixed brandId of 9, sent by most flat requests in this class.
			reqdata.put("brandId", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Users","resetPassWord", reqdata.toString()), callBack);
	}


	/**
	 * Takes no input to check: four fixed integers go to /ApiHttpServer/Auth with action getCode,
	 * the same action the SMS, email and registration code methods use.
	 */
	@Override
	public void getPicCode(ApiCallBack callBack) {
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("opreateType", 1);//操作类型
			reqdata.put("codeType", 0);//验证码类型
			reqdata.put("clientType", 1);//客户端类型
			reqdata.put("getPicCode", 9);//图形验证码
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToNetWork(new ApiRequest("/ApiHttpServer/Auth","getCode", reqdata.toString()), callBack);//发送验证请求
	}

	/**
	 * Only contactWay is required. A null areaCode or lang is simply left out of the body, because
	 * org.json's put removes the key when the value is null. codeType is fixed at 1 here, 2 in
	 * getEmailCode and 0 in getPicCode, while getRegCode takes it from the caller.
	 */
	@Override
	public void getSmsCode(String areaCode, String contactWay, String lang,
			int opreateType, ApiCallBack callBack) {
		if(TextUtils.isEmpty(contactWay)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_MOBILE_ERR));
			return;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("codeType", 1);
			reqdata.put("areaCode", areaCode);
			reqdata.put("contactWay", contactWay);
			reqdata.put("lang", lang);
			reqdata.put("opreateType", opreateType);
			reqdata.put("clientType", 1);
			reqdata.put("brandId", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Auth","getCode", reqdata.toString()), callBack);
	}


	/**
	 * Same getCode action as getSmsCode, but with no areaCode and codeType 2; an empty contactWay
	 * is reported as USER_EMAIL_ERR.
	 */
	@Override
	public void getEmailCode(String lang, String contactWay,
			int opreateType, ApiCallBack callBack) {
		
		if(TextUtils.isEmpty(contactWay)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_EMAIL_ERR));
			return;
		}
		
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("lang", lang);
			reqdata.put("contactWay", contactWay);
			reqdata.put("opreateType", opreateType);
			reqdata.put("brandId", 9);
			reqdata.put("clientType", 1);
			reqdata.put("codeType", 2);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Auth","getCode", reqdata.toString()), callBack);
	}


	/**
	 * All three identifiers must be non-empty, or USER_DEVICE_ERR is reported. The sessionId
	 * argument is sent under the key userId, as in unbindDevice, getBindDevice and updatePwd.
	 */
	@Override
	public void bindDevice(String userToken, String sessionId, String sysId, ApiCallBack callBack) {			

		if(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(userToken) ||TextUtils.isEmpty(sysId)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_DEVICE_ERR));
			return;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("userId", sessionId);
			reqdata.put("userToken", userToken);
			reqdata.put("sysId", sysId);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Users","bindDevice", reqdata.toString()), callBack);
	}


	/**
	 * Builds the same three-field body as bindDevice; only the action unbindDevice and the error
	 * code USER_UNBIND_DEVICE_ERR differ, so a change to one body shape belongs in both.
	 */
	@Override
	public void unbindDevice(String userToken, String sessionId, String sysId, ApiCallBack callBack) {
		
		if(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(userToken) ||TextUtils.isEmpty(sysId)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_UNBIND_DEVICE_ERR));
			return;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("userId", sessionId);
			reqdata.put("userToken", userToken);
			reqdata.put("sysId", sysId);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Users","unbindDevice", reqdata.toString()), callBack);
	}


	/**
	 * Needs both token and session id; the action string is the plural getBindDevices.
	 */
	@Override
	public void getBindDevice(String userToken, String sessionId, ApiCallBack callBack) {
		if(TextUtils.isEmpty(userToken) || TextUtils.isEmpty(sessionId)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_BIND_DEVICE_ERR));
			return;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("userToken", userToken);
			reqdata.put("userId", sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Users","getBindDevices", reqdata.toString()), callBack);
	}
	
	/**
	 * No argument is checked here: a null codeKey or code is dropped by put, so an incomplete body
	 * still reaches /Auth checkCode and only the server's reply reports it.
	 */
	@Override
	public void checkCode(int codeType, String codeKey, String code,
			ApiCallBack callBack) {
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("codeKey", codeKey);
			reqdata.put("codeType", codeType);
			reqdata.put("code", code);
			reqdata.put("brandId", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Auth","checkCode", reqdata.toString()), callBack);
	}
	
	/**
	 * General form of getSmsCode: codeType and clientType come from the caller instead of being
	 * fixed. The parameter contcatWay, spelled so in the signature, is sent as contactWay, and an
	 * empty value gives USER_MOBILE_ERR.
	 */
	@Override
	public void getRegCode(int codeType, String areaCode,
			String lang, String contcatWay, int clientType,int opreateType,
			ApiCallBack callBack) {
		ApiRequest request = new ApiRequest();
		
		if(TextUtils.isEmpty(contcatWay)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_MOBILE_ERR));
			return;
		}
		
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("codeType", codeType);
			reqdata.put("areaCode", areaCode);
			reqdata.put("lang", lang);
			reqdata.put("contactWay", contcatWay);
			reqdata.put("clientType", clientType);
			reqdata.put("opreateType", opreateType);
			reqdata.put("brandId", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Auth","getCode", reqdata.toString()),callBack);
	}

	/**
	 * Only mobile is checked; tempToken, pwd and imei are sent as given. Mobile and email
	 * registration share the action userReg on /Users, and their bodies differ only in carrying
	 * mobile plus areaCode versus email.
	 */
	@Override
	public void userMobileReg(String tempToken, String areaCode,
			String lang, String mobile, String pwd,
			String imei, ApiCallBack callBack) {
		if(TextUtils.isEmpty(mobile)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_MOBILE_ERR));
			return;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("tempToken", tempToken);
			reqdata.put("areaCode", areaCode);
			reqdata.put("mobile", mobile);
			reqdata.put("lang", lang);
			reqdata.put("pwd", pwd);
			reqdata.put("imei",imei);
			reqdata.put("brandId", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Users","userReg", reqdata.toString()), callBack);
	}


	/**
	 * Only email is checked before the body is built; tempToken, pwd and imei are sent as given to
	 * action userReg.
	 */
	@Override
	public void userEmailReg(String tempToken, String lang,
			String email, String pwd, String imei, ApiCallBack callBack) {
		
		if(TextUtils.isEmpty(email)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_MOBILE_ERR));
			return;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("tempToken", tempToken);
			reqdata.put("lang", lang);
			reqdata.put("email", email);
			reqdata.put("pwd", pwd);
			reqdata.put("imei", imei);
			reqdata.put("brandId", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Users","userReg", reqdata.toString()), callBack);
	}
	
	/**
	 * account, tempToken and newPwd must all be non-empty, or USER_RESETPWD_ERR is reported; the
	 * action string is forgetPassWord.
	 */
	@Override
	public void forgotPassWord(String tempToken, String account,
			String newPwd, ApiCallBack callBack) {
		if(TextUtils.isEmpty(account) || 
				TextUtils.isEmpty(tempToken)
				|| TextUtils.isEmpty(newPwd)){
			callBack.error(ApiError.ApiErrorInfo.getApiError(ApiError.ApiErrorInfo.USER_RESETPWD_ERR));
			return;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("tempToken", tempToken);
			reqdata.put("account", account);
			reqdata.put("newPwd", newPwd);
			reqdata.put("brandId", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			ApiException aex = new ApiException(e.getStackTrace());
			callBack.exception(aex);
			return;
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Users","forgetPassWord", reqdata.toString()), callBack);
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getDeviceList. The raw List type means no element type is checked.
	 */
	@Override
	public void saveDeviceList(List devices) {
		this.devices = devices;
	}

	/**
	 * Returns null until saveDeviceList has run on this instance; nothing here loads devices from
	 * disk or network.
	 */
	@Override
	public List getDeviceList() {
		return this.devices;
	}


	/**
	 * Uses netWork.uploadFile rather than sendToNetWork: the token travels in the URL query next
	 * to action=avatar, and the body text is an empty string. Only a null avatar is rejected;
	 * userToken goes into the query as given.
	 */
	@Override
	public void uploadIcon(String userToken, File avatar,
			ApiCallBack callBack) {
		if(avatar==null){
			callBack.error(new ApiError(ApiError.ApiErrorInfo.USER_UPLOAD_FILE_ERR));
			return;
		}
		this.netWork.uploadFile(new ApiRequest("/ApiHttpServer/uploadFile?action=avatar&userToken="+userToken, "avatar",""), avatar, callBack);
	}


	/**
	 * All four strings are required, or USER_ACCOUNT_ERR is reported. It uses the same
	 * resetPassWord action as the four-argument resetPassword, with the token under its own
	 * userToken key.
	 */
	@Override
	public void updatePwd(String userToken, String sessionId, String oldPwd,
			String newPwd, ApiCallBack callBack) {
		if(TextUtils.isEmpty(userToken)||TextUtils.isEmpty(sessionId)||TextUtils.isEmpty(oldPwd)||TextUtils.isEmpty(newPwd)){
			callBack.error(new ApiError(ApiError.ApiErrorInfo.USER_ACCOUNT_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("userToken", userToken);
			reqdata.put("userId", sessionId);
			reqdata.put("oldPwd", oldPwd);
			reqdata.put("newPwd", newPwd);
			reqdata.put("brandId", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.exception(new ApiException(e.getStackTrace()));
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Users","resetPassWord", reqdata.toString()), callBack);
	}

	/**
	 * Sends only the token to /ApiHttpServer/Auth with action newAuth; an empty token is reported
	 * as USER_TOKEN_OVERDUE_ERR.
	 */
	@Override
	public void updateToken(String userToken,ApiCallBack callBack) {
		if(TextUtils.isEmpty(userToken)){
			callBack.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("userToken", userToken);
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.exception(new ApiException(e.getStackTrace()));
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Auth","newAuth", reqdata.toString()), callBack);
	}


	//保存用户信息到本地
	@Override
	public boolean saveUserInfoToLocal(Context context, UserInfo user) {
		// The cache is set before the write is tried, so getUserInfo returns this user even when
		// the method returns false. The result is true only when open, serialize and both closes
		// finish without an IOException. A UserInfo that is not Serializable makes writeObject
		// throw NotSerializableException, which lands in the IOException branch.
		boolean result = true;
		this.user = user;
		try {
		
		// MODE_PRIVATE truncates an existing file, so the file always holds the single most
		// recently saved UserInfo.
		FileOutputStream fos = context.openFileOutput(USERINFO_FILE_PATH,Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		
		oos.writeObject(user);
		fos.close();
		oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	//保存用户信息到本地
	@Override
	public boolean saveUsersInfoToLocal(Context context, UserInfo user) {
		// Same steps as saveUserInfoToLocal but writes .usersInfo, the file getUsersInfo reads. It
		// also overwrites the shared user field, so whichever save ran last is what both getters
		// return.
		boolean result = true;
		this.user = user;
		try {
		
		FileOutputStream fos = context.openFileOutput(USERSINFO_FILE_PATH,Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		
		oos.writeObject(user);
		fos.close();
		oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("保存用户信息 异常1FileNotFoundException ->");
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("保存用户信息 异常2 IOException->");
			result = false;
		}
		return result;
	}


	@Override
	public void logout(Context context) {
		// The result of delete is ignored, so a missing file is not an error. Only .userInfo is
		// removed. For example: saveUsersInfoToLocal(u), then logout, then getUsersInfo finds user
		// null, reloads .usersInfo and returns u again.
		File file = context.getFileStreamPath(UserApiImpl.USERINFO_FILE_PATH);
		file.delete();
		this.user = null;
	}

	@Override
	public void logout2(Context context) {
		// Counterpart for .usersInfo: once the file is gone and the cache is null, getUsersInfo's
		// reload fails and it returns null.
		File file = context.getFileStreamPath(UserApiImpl.USERSINFO_FILE_PATH);
		file.delete();
		this.user = null;
	}


	@Override
	public UserInfo getUsersInfo(Context context) {
		// Disk is read only when the cache is null, so a user cached by either save method comes
		// back without reading. A failed load leaves user null, so every later call tries the file
		// again.
		if(user==null){
			user = this.loadUserInfoFromLocal(context, UserApiImpl.USERSINFO_FILE_PATH);
		}
		return user;
	}
	
	@Override
	public UserInfo getUserInfo(){
		return this.user;
	}
	
	private UserInfo loadUserInfoFromLocal(Context context,String fileName){
		
		// Every failure (missing file, corrupt stream, unknown class) is printed and turned into
		// null, so callers cannot tell "never saved" from "unreadable".
		UserInfo userTemp = null;
		

		try {
			FileInputStream fis = context.openFileInput(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Expects the stream to start with the single UserInfo object the save methods write.
			userTemp = (UserInfo)ois.readObject();
			fis.close();
			ois.close();
		} catch (StreamCorruptedException e) {
			userTemp = null;
			e.printStackTrace();
		} catch (OptionalDataException e) {
			userTemp = null;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			userTemp = null;
			e.printStackTrace();
		} catch (IOException e) {
			userTemp = null;
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			userTemp = null;
			e.printStackTrace();
		}
		
		return userTemp;
	}
	

	/**
	 * name, sysId and userToken are all required, and any missing one is reported as
	 * USER_TOKEN_OVERDUE_ERR. This is the only call here to the /ApiHttpServer/Device path, with
	 * action updateDeviceName.
	 */
	@Override
	public void renameDevice(String sysId, String userToken,
			String name, ApiCallBack callBack) {

		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(sysId) || TextUtils.isEmpty(userToken) ){
			callBack.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("sysId", sysId);
			reqdata.put("userToken", userToken);
			reqdata.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.exception(new ApiException(e.getStackTrace()));
		}
		this.sendToNetWork(new ApiRequest("/ApiHttpServer/Device","updateDeviceName", reqdata.toString()), callBack);
	}

	/**
	 * 第三方登录（QQ）
	 * 获取clientId、clientType、sign
	 * @param openid
	 * @param access_token
	 * @param expires_in
	 * @param gender
	 * @param nickname
	 * @param headimgurl
	 * @param acb
	 */
	@Override
	public void loginFromQQ(String openid, String access_token,String expires_in,
			String gender,String nickname,String headimgurl, String sign , String clientId,ApiCallBack acb) {
		// Requires openid and access_token. The other profile fields may be null and are then left
		// out of params by put. The fields become params of envelope method tencent_login, POSTed
		// to /ApiHttpServer/user.
		if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("openid", openid);
			reqdata.put("access_token", access_token);
			reqdata.put("expires_in", expires_in);
			reqdata.put("gender", gender);
			reqdata.put("nickname", nickname);
			reqdata.put("headimgurl", headimgurl);
			// The envelope method and the ApiRequest action below are the same string,
			// tencent_login.
			jrpcdata = putPublicParams(reqdata,"tencent_login", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		// Logs only the method name, so the access token inside params stays out of standard
		// output.
		System.out.println("QQ login json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","tencent_login", jrpcdata.toString()), acb);
	}
	
	/**
	 * 第：方登录（WeChat）
	 * 获取clientId、clientType、sign
	 * @param openid
	 * @param access_token
	 * @param expires_in
	 * @param gender
	 * @param nickname
	 * @param headimgurl
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	@Override
	public void loginFromWechat(String openid, String unionid,
			String access_token, String refresh_token, int sex, String nickname, 
			String headimgurl, String country, String province, String city,
			String language,
			String sign, String clientId,
			ApiCallBack acb) {
		// Requires openid and access_token; unionid and refresh_token are sent unchecked. sex is
		// an int, so it is always present in params, unlike the String fields, which vanish when
		// null.
		if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("openid", openid);
			reqdata.put("unionid", unionid);
			reqdata.put("access_token", access_token);
			reqdata.put("refresh_token", refresh_token);
			reqdata.put("sex", sex);
			reqdata.put("nickname", nickname);
			reqdata.put("headimgurl", headimgurl);
			reqdata.put("country", country);
			reqdata.put("province", province);
			reqdata.put("city", city);
			reqdata.put("language", language);
			// The method string weChat_login is repeated as the ApiRequest action below.
			jrpcdata = putPublicParams(reqdata,"weChat_login", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("WeChat login json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","weChat_login", jrpcdata.toString()), acb);
	}
	
	/**
	 * 第：方登录（FaceBook）
	 * 获取clientId、clientType、sign
	 * @param fid
	 * @param linkuri
	 * @param access_token
	 * @param nickname
	 * @param headimgurl
	 * @param expiration
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	@Override
	public void loginFromFacebook(String fid, String linkuri, 
			String access_token, String nickname, String headimgurl, 
			long expiration, String sign, String clientId,ApiCallBack acb){
		// Requires fid and access_token. expiration is a long, stored as a JSON number, and is
		// always present.
		if(TextUtils.isEmpty(fid) || TextUtils.isEmpty(access_token)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("fid", fid);
			reqdata.put("linkuri", linkuri);
			reqdata.put("access_token", access_token);
			reqdata.put("nickname", nickname);
			reqdata.put("headimgurl", headimgurl);
			reqdata.put("expiration", expiration);

			// The method string faceBook_login differs in case from bindFacebook's bindfaceBook;
			// each is used exactly as written.
			jrpcdata = putPublicParams(reqdata,"faceBook_login", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("Facebook login json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","faceBook_login", jrpcdata.toString()), acb);
	}
	
	/**
	 * 第：方登录（Twitter）
	 * 获取clientId、clientType、sign
	 * @param usid
	 * @param access_token_secret
	 * @param access_token
	 * @param nickname
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	@Override
	public void loginFromTwitter(String usid, String access_token_secret, 
			String access_token, String nickname,
			 String sign, String clientId,ApiCallBack acb){
		// Requires usid and access_token; access_token_secret and nickname are sent as given under
		// method twitter_login.
		if(TextUtils.isEmpty(usid) || TextUtils.isEmpty(access_token)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("usid", usid);
			reqdata.put("access_token_secret", access_token_secret);
			reqdata.put("access_token", access_token);
			reqdata.put("nickname", nickname);

			jrpcdata = putPublicParams(reqdata,"twitter_login", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("Twitter login json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","twitter_login", jrpcdata.toString()), acb);
	}
	
	/**
	 * 公共参数
	 */
	private JSONObject  putPublicParams(JSONObject reqdata,String userMethod,String sign,String clientId){
		// Builds the envelope every /user and /version request shares: a fresh id from
		// ApiNetWorkHttpImpl.JSONRPC_id(), fixed key 9, the method name, version "2.0", sign,
		// clientId, fixed clientType 1, and the caller's fields under params. Put errors are only
		// printed, never thrown, so it always returns a non-null object.
		JSONObject jrpcdata = new JSONObject();
		try {
			jrpcdata.put("id", ApiNetWorkHttpImpl.JSONRPC_id());
			jrpcdata.put("key", 9);
			jrpcdata.put("method", userMethod);
			jrpcdata.put("version", "2.0");
			jrpcdata.put("sign", sign);
			jrpcdata.put("clientId",clientId);
			jrpcdata.put("clientType", 1);
			// Stores the caller's JSONObject itself, not a copy, so a change made to reqdata after
			// this call would also appear inside the envelope.
			jrpcdata.put("params", reqdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrpcdata;
	}
	
	
	/**
	 * 账户绑定 （QQ）
	 * userid
	 * user_tken
	 * sign
	 * clientId
	 * @param openid
	 * @param userToken
	 * @param access_token
	 * @param expires_in
	 * @param gender
	 * @param nickname
	 * @param headimgurl
	 * @param sign
	 * @param clientId
	 * @param userid
	 * @param acb
	 */
	@Override
	public void bindQQ(String openid, String userToken, String access_token,
			String expires_in, String gender, String nickname,
			String headimgurl, String sign, String clientId,String userid,ApiCallBack acb){
		// Like loginFromQQ but also requires userid; user_token and userid are added to params,
		// user_token unchecked, under method bindQQ.
		if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token) || TextUtils.isEmpty(userid)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("openid", openid);
			reqdata.put("user_token", userToken);
			reqdata.put("access_token", access_token);
			reqdata.put("expires_in", expires_in);
			reqdata.put("gender", gender);
			reqdata.put("nickname", nickname);
			reqdata.put("headimgurl", headimgurl);
			reqdata.put("userid", userid);
			
			jrpcdata = putPublicParams(reqdata,"bindQQ", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("QQ bind json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","bindQQ", jrpcdata.toString()), acb);
	}
	
	
	/**
	 * 账户绑定 （WeChat）
	 * userid
	 * user_tken
	 * sign
	 * clientId
	 * @param openid
	 * @param unionid
	 * @param access_token
	 * @param refresh_token
	 * @param sex
	 * @param nickname
	 * @param headimgurl
	 * @param country
	 * @param province
	 * @param city
	 * @param language
	 * @param sign
	 * @param clientId
	 * @param userid
	 * @param acb
	 */
	@Override
	public void bindWeChat(String openid, String userToken, String unionid, 
			String access_token, String refresh_token, int sex, String nickname, 
			String headimgurl, String country, String province, String city,
			String language,
			String sign, String clientId,String userid,
			ApiCallBack acb){
		// userToken is the second parameter here, right after openid, unlike loginFromWechat.
		// openid, access_token and userid are required; sex is always sent as a number.
		if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token) || TextUtils.isEmpty(userid)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("openid", openid);
			reqdata.put("user_token", userToken);
			reqdata.put("unionid", unionid);
			reqdata.put("access_token", access_token);
			reqdata.put("refresh_token", refresh_token);
			reqdata.put("sex", sex);
			reqdata.put("nickname", nickname);
			reqdata.put("headimgurl", headimgurl);
			reqdata.put("country", country);
			reqdata.put("province", province);
			reqdata.put("city", city);
			reqdata.put("language", language);
			reqdata.put("userid", userid);
			
			jrpcdata = putPublicParams(reqdata,"bindWeChat", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("WeChat bind json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","bindWeChat", jrpcdata.toString()), acb);
	}
	
	/**
	 * 账户绑定 （FaceBook）
	 * userid
	 * user_tken
	 * sign
	 * clientId
	 * @param fid
	 * @param userToken
	 * @param linkuri
	 * @param access_token
	 * @param nickname
	 * @param headimgurl
	 * @param expiration
	 * @param sign
	 * @param clientId
	 * @param userid
	 * @param acb
	 */
	@Override
	public void bindFacebook(String fid, String userToken, String linkuri, 
			String access_token, String nickname, String headimgurl, 
			long expiration, String sign, String clientId,String userid,ApiCallBack acb){
		// Requires fid, access_token and userid; the envelope method is bindfaceBook, with that
		// casing.
		if(TextUtils.isEmpty(fid) || TextUtils.isEmpty(access_token) || TextUtils.isEmpty(userid)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("fid", fid);
			reqdata.put("user_token", userToken);
			reqdata.put("linkuri", linkuri);
			reqdata.put("access_token", access_token);
			reqdata.put("nickname", nickname);
			reqdata.put("headimgurl", headimgurl);
			reqdata.put("expiration", expiration);
			reqdata.put("userid", userid);

			jrpcdata = putPublicParams(reqdata,"bindfaceBook", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("Facebook bind json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","bindfaceBook", jrpcdata.toString()), acb);
	}
	
	/**
	 * 账户绑定 （Twitter）
	 * userid
	 * user_tken
	 * sign
	 * clientId
	 * @param usid
	 * @param userToken
	 * @param access_token_secret
	 * @param access_token
	 * @param nickname
	 * @param sign
	 * @param clientId
	 * @param userid
	 * @param acb
	 */
	@Override
	public void bindTwitter(String usid, String userToken, String access_token_secret,
			String access_token, String nickname,
			String sign, String clientId,String userid,ApiCallBack acb){
		// Requires usid, access_token and userid; user_token and access_token_secret go out as
		// given under method bindTwitter.
		if(TextUtils.isEmpty(usid) || TextUtils.isEmpty(access_token) || TextUtils.isEmpty(userid)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("usid", usid);
			reqdata.put("user_token", userToken);
			reqdata.put("access_token_secret", access_token_secret);
			reqdata.put("access_token", access_token);
			reqdata.put("nickname", nickname);
			reqdata.put("userid", userid);
			
			jrpcdata = putPublicParams(reqdata,"bindTwitter", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("Twitter bind json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","bindTwitter", jrpcdata.toString()), acb);
	}
	
	
	/**
	 * 账户绑定 (phoneNumber)
	 * userid
	 * user_tken
	 * sign
	 * clientId
	 * @param userid
	 * @param userToken
	 * @param zonenumber
	 * @param telphonenumber
	 * @param validationcode
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	public void bindPhoneNumber(String userid, String userToken, 
			int zonenumber, String telphonenumber, String validationcode,
			String sign, String clientId,ApiCallBack acb){
		// Requires userid and telphonenumber; userToken and validationcode are not checked.
		// zonenumber is an int and is always present. The method is bindtelPhoneNumber.
		if(TextUtils.isEmpty(userid) || TextUtils.isEmpty(telphonenumber)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("userid", userid);
			reqdata.put("user_token", userToken);
			reqdata.put("zonenumber", zonenumber);
			reqdata.put("telphonenumber", telphonenumber);
			reqdata.put("validationcode", validationcode);
			
			jrpcdata = putPublicParams(reqdata,"bindtelPhoneNumber", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("phoneNumber bind json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","bindtelPhoneNumber", jrpcdata.toString()), acb);
	}
	
	/**
	 * 账户绑定 (Email)
	 * userid
	 * user_tken
	 * sign
	 * clientId
	 * @param userid
	 * @param userToken
	 * @param email
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	public void bindEmail(String userid, String userToken, 
			String email,
			String sign, String clientId,ApiCallBack acb){
		// Requires userid and email; user_token is sent as given under method bindEmail.
		if(TextUtils.isEmpty(userid) || TextUtils.isEmpty(email)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("userid", userid);
			reqdata.put("user_token", userToken);
			reqdata.put("email", email);
			
			jrpcdata = putPublicParams(reqdata,"bindEmail", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("email bind json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","bindEmail", jrpcdata.toString()), acb);
	}
	
	/**
	 * 设置密码
	 * @param user_token
	 * @param password
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	public void setPassword(String user_token, String password, 
			String sign, String clientId,ApiCallBack acb){
		// Requires the token and the password. The password travels inside params, and the log
		// line prints only the method name.
		if(TextUtils.isEmpty(user_token) || TextUtils.isEmpty(password)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("user_token", user_token);
			reqdata.put("password", password);
			
			jrpcdata = putPublicParams(reqdata,"setPassword", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("set pwd json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","setPassword", jrpcdata.toString()), acb);
	}
	
	
	/**
	 * refresh_token 
	 * @param refresh_token
	 * @param userid
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	public void refreshToken(String refresh_token, String userid,
			String sign, String clientId,ApiCallBack acb){
		// Requires refresh_token and userid; the envelope method is refreshToken on the /user
		// path.
		if(TextUtils.isEmpty(refresh_token) || TextUtils.isEmpty(userid)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("refresh_token", refresh_token);
			reqdata.put("userid", userid);

			jrpcdata = putPublicParams(reqdata,"refreshToken", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("refresh_token json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","refreshToken", jrpcdata.toString()), acb);
	}
	
	/**
	 * bindtype		account_id 
	 * user_token	登录token
	 * sign 
	 * clientId
	 * @param bindtype
	 * @param user_token
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	public void unBindAccount(String userid,String bindtype, String user_token, 
			String sign, String clientId,ApiCallBack acb){
		// Requires userid and user_token; bindtype is sent even when empty or, if null, left out.
		// The envelope method is unBindOtherInfo.
		if(TextUtils.isEmpty(userid) || TextUtils.isEmpty(user_token)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("userid", userid);
			reqdata.put("bindtype", bindtype);
			reqdata.put("user_token", user_token);

			jrpcdata = putPublicParams(reqdata,"unBindOtherInfo", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("unBindOtherInfo json toString ->"+jrpcdata.optString("method"));
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/user","unBindOtherInfo", jrpcdata.toString()), acb);
	}
	
	/**
	 * 检测版本
	 * @param companyid
	 * @param version
	 * @param bundle_id
	 * @param acb
	 */
	public void appCheckVersion(String companyid, String version, int version_code,
			String bundle_id, 
			String sign, String clientId,ApiCallBack acb){
		// Goes to /ApiHttpServer/version instead of /user. companyid, version and bundle_id are
		// required. version_code is an int and always sent, so a call with version "1.2.0" and
		// version_code 12 carries both values side by side.
		if(TextUtils.isEmpty(companyid) ||TextUtils.isEmpty(version)|| TextUtils.isEmpty(bundle_id)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("companyid", companyid);
			reqdata.put("version", version);
			reqdata.put("version_code", version_code);
			reqdata.put("bundle_id", bundle_id);

			jrpcdata = putPublicParams(reqdata,"appVersionCheck", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		// Unlike the login and bind methods, this log prints the whole envelope, including sign
		// and clientId.
		System.out.println("appVersionCheck json toString ->"+jrpcdata.toString());
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/version","appVersionCheck", jrpcdata.toString()), acb);
	}
	
	/**
	 * 检测设备更新版本
	 * @param companyid
	 * @param productid
	 * @param deviceid
	 * @param acb
	 */
	public void deviceCheckVersion(String companyid, String productid,
			String deviceid,
			String sign, String clientId,ApiCallBack acb){
		// companyid, productid and deviceid are all required; the envelope method
		// deviceVersionCheck goes to the /version path.
		if(TextUtils.isEmpty(companyid) ||TextUtils.isEmpty(productid)|| TextUtils.isEmpty(deviceid)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("companyid", companyid);
			reqdata.put("productid", productid);
			reqdata.put("deviceid", deviceid);

			jrpcdata = putPublicParams(reqdata,"deviceVersionCheck", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("deviceVersionCheck json toString ->"+jrpcdata.toString());
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/version","deviceVersionCheck", jrpcdata.toString()), acb);
	}
	
	
	/**
	 * 局域网检查更新
	 * @param productid
	 * @param v_code
	 * @param sign
	 * @param clientId
	 * @param acb
	 */
	public void deviceCheckVersionToLan(String productid,int v_code,
			String sign, String clientId,ApiCallBack acb){
		// Only productid is checked, and v_code is an int that is always sent. The call goes
		// through netWork to the same /ApiHttpServer/version path as the other version checks,
		// with method deviceVersionCheckInLocal.
		if(TextUtils.isEmpty(productid)){
			acb.error(new ApiError(ApiError.ApiErrorInfo.USER_TOKEN_OVERDUE_ERR));
			return ;
		}
		
		JSONObject reqdata = new JSONObject();
		JSONObject jrpcdata = null;
		try {
			reqdata.put("productid", productid);
			reqdata.put("v_code", v_code);

			jrpcdata = putPublicParams(reqdata,"deviceVersionCheckInLocal", sign ,clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			acb.exception(new ApiException(e.getStackTrace()));
		}
		System.out.println("deviceVersionCheckInLocal json toString ->"+jrpcdata.toString());
		this.sendToNetWork(jrpcdata, true, new ApiRequest("/ApiHttpServer/version","deviceVersionCheckInLocal", jrpcdata.toString()), acb);
	}

}
