/*
 * Holds one course record that Jackson binds from JSON, with a plain getter and setter per field
 * and no logic of its own. Unknown JSON keys are skipped, so extra fields from the sender do not
 * make binding fail. Nothing is computed or checked. Because the class is Serializable, instances
 * can also pass through Java serialization.
 */
package net.syrivik.mima96.domain.cp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollegeCourseOrder implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 4432163004405082543L;

	private String accid;
	private String activityIntro;
	/**
	 * Declared as Object, so Jackson stores whatever JSON shape arrives: a string stays a String,
	 * an object becomes a Map and an array a List, and callers must check the type before casting.
	 */
	private Object categoryName;
	private String childId;
	/**
	 * The primitive int, long and boolean fields default to 0 or false when their key is absent,
	 * so a missing value cannot be told apart from a real zero or false.
	 */
	private int coursePackageId;
	private long createdAt;
	private String filetimes;
	private int hits;
	private int id;
	private String keyword;
	private String lecturer;
	private String lecturerIntro;
	private String onlineUrl;
	private String outline;
	/**
	 * Like categoryName, this holds any JSON shape; type below behaves the same way.
	 */
	private Object parentCategoryName;
	private String parentId;
	private String parentName;
	private String path;
	private String photo;
	private String status;
	private String studyPoint;
	private String targetGroups;
	private String title;
	private Object type;
	private boolean is_buy;
	private boolean is_paid;

	public String getAccid() {
		return accid;
	}

	public String getActivityIntro() {
		return activityIntro;
	}

	public Object getCategoryName() {
		return categoryName;
	}

	public String getChildId() {
		return childId;
	}

	public int getCoursePackageId() {
		return coursePackageId;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getFiletimes() {
		return filetimes;
	}

	public int getHits() {
		return hits;
	}

	public int getId() {
		return id;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getLecturerIntro() {
		return lecturerIntro;
	}

	public String getOnlineUrl() {
		return onlineUrl;
	}

	public String getOutline() {
		return outline;
	}

	public Object getParentCategoryName() {
		return parentCategoryName;
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public String getPath() {
		return path;
	}

	public String getPhoto() {
		return photo;
	}

	public String getStatus() {
		return status;
	}

	public String getStudyPoint() {
		return studyPoint;
	}

	public String getTargetGroups() {
		return targetGroups;
	}

	public String getTitle() {
		return title;
	}

	public Object getType() {
		return type;
	}

	/**
	 * Jackson drops the is prefix and lowercases what remains, so this getter and setIs_buy both
	 * map to the JSON key is_buy, matching the field name.
	 */
	public boolean isIs_buy() {
		return is_buy;
	}

	/**
	 * Maps to the JSON key is_paid by the same naming rule.
	 */
	public boolean isIs_paid() {
		return is_paid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public void setActivityIntro(String activityIntro) {
		this.activityIntro = activityIntro;
	}

	public void setCategoryName(Object categoryName) {
		this.categoryName = categoryName;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public void setCoursePackageId(int coursePackageId) {
		this.coursePackageId = coursePackageId;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setFiletimes(String filetimes) {
		this.filetimes = filetimes;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_buy(boolean is_buy) {
		this.is_buy = is_buy;
	}

	public void setIs_paid(boolean is_paid) {
		this.is_paid = is_paid;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public void setLecturerIntro(String lecturerIntro) {
		this.lecturerIntro = lecturerIntro;
	}

	public void setOnlineUrl(String onlineUrl) {
		this.onlineUrl = onlineUrl;
	}

	public void setOutline(String outline) {
		this.outline = outline;
	}

	public void setParentCategoryName(Object parentCategoryName) {
		this.parentCategoryName = parentCategoryName;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStudyPoint(String studyPoint) {
		this.studyPoint = studyPoint;
	}

	public void setTargetGroups(String targetGroups) {
		this.targetGroups = targetGroups;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(Object type) {
		this.type = type;
	}

}
