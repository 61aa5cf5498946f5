/*
 * Plain data holder for one device's identity, address, online, binding and manufacturing fields,
 * each with a getter and setter. instanceSubClass is its only logic: it creates an object of a
 * given class and copies every field into it through that class's public setters, found by name. A
 * subclass of Device inherits all these setters, so it receives a full copy.
 */
package com.calberio.device.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Device{
	
	String sysId;//id 标识
	String host;//地址
	boolean isOnline;//是否在线
	boolean isCurrent;
	boolean isRemote;//是否远程
	String version;//版本
	boolean isBind;//是否已绑定
	public boolean isBind() {
		return isBind;
	}
	/**
	 * Upper-case field name; setState writes it and instanceSubClass copies it under setState.
	 */
	int State;//状态
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}
	long id;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getSysId() {
		return sysId;
	}
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}
	public boolean isOnline() {
		return isOnline;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public boolean isCurrent() {
		return isCurrent;
	}
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	public boolean isRemote() {
		return isRemote;
	}
	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	String name;//名称
	int type;//类型
	
	
	public int getN_devType() {
		return n_devType;
	}
	public void setN_devType(int n_devType) {
		this.n_devType = n_devType;
	}
	public String getN_model() {
		return n_model;
	}
	public void setN_model(String n_model) {
		this.n_model = n_model;
	}
	/**
	 * n_devType, n_company and n_producteId, together with sysId, form the MQTT topic paths built
	 * in DeviceApiImpl.
	 */
	int n_devType;//生产类型
	String n_model;//生产型号
	String model;//型号
	String deviceId;
	//创建指定类的实例，并通过其setter复制本对象的字段
	public Object instanceSubClass(Class clazz) {
		try {
			// Needs an accessible no-argument constructor, or InstantiationException or
			// IllegalAccessException ends the copy and the method returns null.
			Object obj=clazz.newInstance();
			// getMethods returns public methods, inherited ones included, in no fixed order; order
			// does not matter because each setter is called on its own.
			Method[] methods=clazz.getMethods();
			for (int i = 0; i < methods.length; i++) {
				// Matching is by name suffix, so a public method such as "resetName" would also be
				// called with the name value. None of the listed names ends with another listed
				// name, so the order of this chain never picks the wrong branch.
				if(methods[i].getName().endsWith("setBind")) {
					// Primitive fields are boxed here and unboxed by invoke; if the target setter
					// takes a different type, IllegalArgumentException aborts the whole copy.
					methods[i].invoke(obj, isBind);
				}else if(methods[i].getName().endsWith("setState")) {
					methods[i].invoke(obj, State);
				}else if(methods[i].getName().endsWith("setId")) {
					//setId
					methods[i].invoke(obj, id);
				}else if(methods[i].getName().endsWith("setSysId")) {
					//setSysId
					methods[i].invoke(obj, sysId);
				}else if(methods[i].getName().endsWith("setOnline")) {
					//setOnline
					methods[i].invoke(obj, isOnline);
				}else if(methods[i].getName().endsWith("setCurrent")) {
					//setCurrent
					methods[i].invoke(obj, isCurrent);
				}else if(methods[i].getName().endsWith("setRemote")) {
					//setRemote
					methods[i].invoke(obj, isRemote);
				}else if(methods[i].getName().endsWith("setVersion")) {
					//setVersion
					methods[i].invoke(obj, version);
				}else if(methods[i].getName().endsWith("setHost")) {
					//setHost
					methods[i].invoke(obj, host);
				}else if(methods[i].getName().endsWith("setName")) {
					//setName
					methods[i].invoke(obj, name);
				}else if(methods[i].getName().endsWith("setType")) {
					//setType
					methods[i].invoke(obj, type);
				}else if(methods[i].getName().endsWith("setModel")) {
					//setModel
					methods[i].invoke(obj, model);
				}else if(methods[i].getName().endsWith("setN_devType")) {
					//setN_devType
					methods[i].invoke(obj, n_devType);
				}else if(methods[i].getName().endsWith("setN_company")) {
					//setN_company
					methods[i].invoke(obj, n_company);
				}else if(methods[i].getName().endsWith("setN_model")) {
					//setN_model
					methods[i].invoke(obj, n_model);
				}else if(methods[i].getName().endsWith("setN_producteId")) {
					//setN_producteId
					methods[i].invoke(obj, n_producteId);
				}else if(methods[i].getName().endsWith("setVersionCode")) {
					//setVersionCode
					methods[i].invoke(obj, versionCode);
				}else if(methods[i].getName().endsWith("setCompanyId")) {
					//setCompanyId
					methods[i].invoke(obj, companyId);
				}else if(methods[i].getName().endsWith("setProductId")) {
					//setProductId
					methods[i].invoke(obj, productId);
				}else if(methods[i].getName().endsWith("setDeviceId")) {
					//setDeviceId
					methods[i].invoke(obj, deviceId);
				}else if(methods[i].getName().endsWith("setNeedUpdate")) {
					//setNeedUpdate
					methods[i].invoke(obj, isNeedUpdate);
				}
			}
			// Reached only when construction and every matching setter call succeeded.
			return obj;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Any reflective failure discards the partly filled object, so callers must handle null.
		return null;
	}
	/**
	 * Read by DeviceApiImpl as the first segment of the device topic, e.g. company 3 gives
	 * "/3/...".
	 */
	public int getN_company() {
		return n_company;
	}
	public void setN_company(int n_company) {
		this.n_company = n_company;
	}
	int n_company;//生产厂商
	String n_producteId;//生产品类
	public String getN_producteId() {
		return n_producteId;
	}
	public void setN_producteId(String n_producteId) {
		this.n_producteId = n_producteId;
	}
	String productId;//产品Id
	String companyId;//公司Id
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	int versionCode;//版本号
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * Copied by instanceSubClass through setNeedUpdate, the last branch of its name chain.
	 */
	boolean isNeedUpdate;//是否需要更新
	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}
	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}
	
}
