/*
 * Carries one record of string fields from JSON, with unknown keys ignored and no derived values.
 * Unlike the neighbouring beans, it does not implement Serializable.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class College {
	private String id;
	private String name;
	/**
	 * The snake_case accessor names make Jackson map the JSON key "name_full" directly.
	 */
	private String name_full;
	/**
	 * orderby is text, so sorting on it compares characters and "10" sorts before "9". id is text
	 * too, so "01" and "1" are different ids.
	 */
	private String orderby;
	private String pext1;
	private String phase;
	private String pname;
	private String xybh;
	private String xymc;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getName_full() {
		return name_full;
	}

	public String getOrderby() {
		return orderby;
	}

	public String getPext1() {
		return pext1;
	}

	public String getPhase() {
		return phase;
	}

	public String getPname() {
		return pname;
	}

	public String getXybh() {
		return xybh;
	}

	public String getXymc() {
		return xymc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setName_full(String name_full) {
		this.name_full = name_full;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public void setPext1(String pext1) {
		this.pext1 = pext1;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setXybh(String xybh) {
		this.xybh = xybh;
	}

	public void setXymc(String xymc) {
		this.xymc = xymc;
	}
}
