/*
 * Serves both as a JSON model and as an ORMLite table row. cover, id, keyword and title are stored
 * columns, with id as the primary key. The item list travels only through JSON, and the nested
 * item class holds its entries.
 */
package net.syrivik.mima96.domain.xx;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseTixi implements Serializable {

	/**
	 * Java serialization compares this value on read, so keeping it fixed lets objects written
	 * earlier still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String cover;
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String keyword;
	@DatabaseField
	private String title;

	private List<CourseTixiItem> tixiItemList;

	public static class CourseTixiItem implements Serializable {
		public String courseID;
		public String phaseID;
		public String title;
		public String getCourseID() {
			return courseID;
		}
		public String getPhaseID() {
			return phaseID;
		}
		public String getTitle() {
			return title;
		}
		public void setCourseID(String courseID) {
			this.courseID = courseID;
		}
		public void setPhaseID(String phaseID) {
			this.phaseID = phaseID;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}

	public String getCover() {
		return cover;
	}

	public Integer getId() {
		return id;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getTitle() {
		return title;
	}

	public List<CourseTixiItem> getTixiItemList() {
		return tixiItemList;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTixiItemList(List<CourseTixiItem> tixiItemList) {
		this.tixiItemList = tixiItemList;
	}
}
