/*
 * Holds one channel record read from JSON, ignoring unknown keys, with counts and flags as
 * primitive ints.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuDao implements Serializable {

	/**
	 * 渠道发展会员数
	 */
	private int dev_count;
	/**
	 * 是否是合作机构
	 */
	private int is_organization;
	/**
	 * 渠道手机号
	 */
	private String mobilephone;
	/**
	 * 渠道姓名
	 */
	private String name;
	/**
	 * 注册日期
	 */
	private String reg_date;
	/**
	 * tid, dev_count and is_organization are primitives, so a key missing from the JSON leaves
	 * them at 0, indistinguishable from an explicit 0.
	 */
	private int tid;

	public int getDev_count() {
		return dev_count;
	}

	public int getIs_organization() {
		return is_organization;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getName() {
		return name;
	}

	public String getReg_date() {
		return reg_date;
	}

	public int getTid() {
		return tid;
	}

	public void setDev_count(int dev_count) {
		this.dev_count = dev_count;
	}

	public void setIs_organization(int is_organization) {
		this.is_organization = is_organization;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

}
