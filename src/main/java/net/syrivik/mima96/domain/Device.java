/*
 * Holds one mobile device registration: the app running on it, its identifiers and push token, its
 * push alert, badge and sound switches, and the account fields of the user tied to it. It is a
 * plain Serializable bean whose getters and setters store and return values unchanged. Jackson
 * maps it from JSON and skips unknown properties.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 手机对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device implements Serializable {
	/**
	 * Fixed serialization version; keep it unchanged so that previously serialized Device objects
	 * still deserialize.
	 */
	private static final long serialVersionUID = 4733464888738356502L;
	/**
	 * 应用名称
	 */
	private String appname;
	/**
	 * 应用版本号
	 */

	private String appversion;

	/**
	 * 应用ID
	 */
	private String clientid;
	/**
	 * 创建时间
	 */
	private Date created;

	/**
	 * 设备模式
	 */
	private String devicemodel;

	/**
	 * 设备型号
	 */
	private String devicename;

	/**
	 * 设备推播钥匙
	 */
	private String devicetoken;

	/**
	 * 设备ID
	 */
	private String deviceuid;

	/**
	 * 当前设备系统版本号
	 */
	private String deviceversion;

	/**
	 * 邮箱
	 */
	private String email;

	/**
	 * 唯一索引
	 */
	private Long id;

	/**
	 * 来源
	 */
	private String likein;

	/**
	 * 手机
	 */
	private String mobile;

	/**
	 * 用户名称
	 */
	private String name;
	/**
	 * 是否在线
	 */
	private boolean online;
	/**
	 * 密码
	 */
	private String password;

	/**
	 * 是否启用弹框
	 */
	private String pushalert;
	/**
	 * 是否启用Badge
	 */
	private String pushbadge;

	/**
	 * 是否启用声音
	 */
	private String pushsound;
	/**
	 * 状态
	 */
	private String status;
	/**
	 * 用户账户
	 */
	private String username;

	public String getAppname() {
		return appname;
	}

	public String getAppversion() {
		return appversion;
	}

	public String getClientid() {
		return clientid;
	}

	/**
	 * Returns the stored Date object itself, so changes a caller makes to it show up in this
	 * Device.
	 */
	public Date getCreated() {
		return created;
	}

	public String getDevicemodel() {
		return devicemodel;
	}

	public String getDevicename() {
		return devicename;
	}

	public String getDevicetoken() {
		return devicetoken;
	}

	public String getDeviceuid() {
		return deviceuid;
	}

	public String getDeviceversion() {
		return deviceversion;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Long wrapper, so this is null until an id is assigned, unlike the primitive online flag.
	 */
	public Long getId() {
		return id;
	}

	public String getLikein() {
		return likein;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the value exactly as setPassword stored it; the bean does no transformation.
	 */
	public String getPassword() {
		return password;
	}

	public String getPushalert() {
		return pushalert;
	}

	public String getPushbadge() {
		return pushbadge;
	}

	public String getPushsound() {
		return pushsound;
	}

	public String getStatus() {
		return status;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * The field is primitive, so this reads false until setOnline is called. Jackson exposes it as
	 * the property online.
	 */
	public boolean isOnline() {
		return online;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	/**
	 * Stores the caller's Date reference, not a copy.
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	public void setDevicemodel(String devicemodel) {
		this.devicemodel = devicemodel;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}

	public void setDeviceuid(String deviceuid) {
		this.deviceuid = deviceuid;
	}

	public void setDeviceversion(String deviceversion) {
		this.deviceversion = deviceversion;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The push switches are kept as text, so whatever string arrives is stored as is, with no
	 * conversion to a boolean; the badge and sound setters behave the same way.
	 */
	public void setPushalert(String pushalert) {
		this.pushalert = pushalert;
	}

	public void setPushbadge(String pushbadge) {
		this.pushbadge = pushbadge;
	}

	public void setPushsound(String pushsound) {
		this.pushsound = pushsound;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
