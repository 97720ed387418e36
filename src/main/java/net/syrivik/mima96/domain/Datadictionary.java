/*
 * Holds one dictionary entry that ORMLite persists through its annotated fields, with id as the
 * primary key, and that Jackson reads from JSON while skipping unknown properties. Fields without
 * @DatabaseField (currency, ext5, firstTimeBuyer, isSale, queryOrderBy, shortName, tag) travel
 * only in memory and JSON, not in the table. hashCode depends on id alone.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Datadictionary implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 课程币种
	 */
	private String currency;

	@DatabaseField
	private String description;

	@DatabaseField
	private String ext1;

	@DatabaseField
	private String ext2;

	@DatabaseField
	private String ext3;

	@DatabaseField
	private String ext4;

	private String ext5;

	private Boolean firstTimeBuyer;

	/**
	 * id = true makes this column the ORMLite identifier, which ORMLite uses for lookups and
	 * updates by id.
	 */
	@DatabaseField(id = true)
	private String id;

	/**
	 * 是否在售
	 */
	private boolean isSale;

	@DatabaseField
	private String name;

	@DatabaseField
	private Integer orderby;

	@DatabaseField
	private String parent_id;

	private String queryOrderBy;

	private String shortName;

	private String tag;

	/**
	 * When o is a Course, equality compares the String.valueOf text of both ids, so a null id on
	 * both sides matches as "null". Any other argument, another Datadictionary included, falls
	 * back to Object identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Course) {
			return String.valueOf(((Course) o).getId()).equals(
					String.valueOf(this.getId()));
		}
		return super.equals(o);
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public String getExt1() {
		return ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public Boolean getFirstTimeBuyer() {
		return firstTimeBuyer;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getOrderby() {
		return orderby;
	}

	public String getParent_id() {
		return parent_id;
	}

	public String getQueryOrderBy() {
		return queryOrderBy;
	}

	public String getShortName() {
		return shortName;
	}

	public String getTag() {
		return tag;
	}
	/**
	 * Hash of id alone: a null id gives 31 * 1 + 0 = 31, otherwise the result is 31 +
	 * id.hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Jackson derives the property name isSale from this getter and setIsSale. The field is
	 * primitive, so it reads false until it is set.
	 */
	public boolean isIsSale() {
		return isSale;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	public void setFirstTimeBuyer(Boolean firstTimeBuyer) {
		this.firstTimeBuyer = firstTimeBuyer;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsSale(boolean isSale) {
		this.isSale = isSale;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderby(Integer orderby) {
		this.orderby = orderby;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setQueryOrderBy(String queryOrderBy) {
		this.queryOrderBy = queryOrderBy;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
