/*
 * Entity stored through ORMLite and read from JSON, keyed by id, which DatabaseField(id = true)
 * makes the table's primary key. equals and hashCode use only id, so records with the same id
 * behave as one in sets and maps regardless of title or text.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MimaExplication implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField
	private String explication;
	@DatabaseField(id = true)
	private Long id;// 密码编号
	@DatabaseField
	private String introduction;
	@DatabaseField
	private String title;// 密码名称

	@Override
	public boolean equals(Object obj) {
		// Ids are compared via String.valueOf, so two null ids count as equal, consistent with
		// hashCode giving both 31.
		if (obj instanceof MimaExplication) {
			return String.valueOf(((MimaExplication) obj).getId()).equals(
					String.valueOf(this.getId()));
		}
		return super.equals(obj);
	}

	public String getExplication() {
		return explication;
	}

	public Long getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setExplication(String explication) {
		this.explication = explication;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
