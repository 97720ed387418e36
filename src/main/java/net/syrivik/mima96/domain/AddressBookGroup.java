/*
 * Contact group with an id, owner id, name and sort order, persisted by ORMLite and deserialized
 * from JSON by Jackson, as AddressBook does when resolving relationship names. Equality and
 * hashing both depend only on id.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressBookGroup implements Serializable {

	private static final long serialVersionUID = 1183815496929145799L;
	
	
	/**
	 * Not persisted, as it has no database annotation; only its getter and setter touch it.
	 */
	private Integer cou;

	@DatabaseField
	private Integer orderBy;

	@DatabaseField(id = true)
	private Integer id;
	
	@DatabaseField
	private Integer userId;
	
	@DatabaseField
	private String groupName;


	

	/**
	 * Equal to an AddressBookGroup whose id has the same string form, so two null ids both read "null" and
	 * match. Any other object falls back to identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof AddressBookGroup){
			return String.valueOf(((AddressBookGroup)obj).getId()).equals(String.valueOf(this.getId()));
		}
		return super.equals(obj);
	}

	public Integer getCou() {
		return cou;
	}

	public String getGroupName() {
		return groupName;
	}

	public Integer getId() {
		return id;
	}

	public Integer getOrderBy() {
		return orderBy;
	}

	public Integer getUserId() {
		return userId;
	}

	/**
	 * Only id feeds the hash, so groups that are equal by id hash alike; a null id gives 31 * 1 +
	 * 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setCou(Integer cou) {
		this.cou = cou;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setOrderBy(Integer orderBy) {
		this.orderBy = orderBy;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	
	
	
}
