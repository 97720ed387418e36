/*
 * Describes one phase entry read from JSON, with equality and hashing keyed on orderby rather than
 * on phase or name, so two entries with the same orderby count as one in sets and maps.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape and any
 * change to the fields alters it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Phase implements Serializable {

	private String name;
	private Integer orderby;
	private Integer pext1;
	private Integer phase;
	private String pname;

	@Override
	public boolean equals(Object object) {
		if (object instanceof Phase) {
			Phase other = (Phase) object;
			return String.valueOf(other.getOrderby()).equals(String.valueOf(getOrderby()));
		} else {
			return super.equals(object);
		}
	}
	public String getName() {
		return name;
	}

	public Integer getOrderby() {
		return orderby;
	}

	public Integer getPext1() {
		return pext1;
	}

	public Integer getPhase() {
		return phase;
	}

	public String getPname() {
		return pname;
	}

	@Override
	public int hashCode() {
		return 31 + (orderby == null ? 0 : orderby.hashCode());
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderby(Integer orderby) {
		this.orderby = orderby;
	}

	public void setPext1(Integer pext1) {
		this.pext1 = pext1;
	}

	public void setPhase(Integer phase) {
		this.phase = phase;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

}
