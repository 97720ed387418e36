/*
 * A Jackson bean for a help category that keeps the raw photo path and builds a display URL from
 * it in getCoverPath, which Jackson ignores on serialization. Boxed fields let a missing key stay
 * null.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String content;
	private String createdAt;
	/**
	 * The Integer and Boolean fields are null when their key is missing, so unboxing them in
	 * callers throws unless they check first.
	 */
	private Integer id;
	private Boolean isDelete;
	private Boolean isOpen;
	private Integer parentId;
	private String photo;
	private String title;
	
	public String getContent() {
		return content;
	}
	
	@JsonIgnore
	public String getCoverPath(){
		// The else binds to the inner if. A null photo skips both branches and reaches the final
		// return, giving null. A path containing "http" anywhere is returned unchanged. Any other
		// path gets the host prepended, so "/help/a.png" becomes the host followed by
		// "/help/a.png".
		if(getPhoto()!=null)
			if(getPhoto().indexOf("http")==-1)
				return "https://oss.mimaku.cn" + photo;
			else
				return photo;
		return photo;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public Boolean getDelete() {
		return isDelete;
	}
	
	public Integer getId() {
		return id;
	}
	
	public Boolean getOpen() {
		return isOpen;
	}
	
	public Integer getParentId() {
		return parentId;
	}
	
	public String getPhoto() {
		return photo;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	
	public void setDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public void setOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
}
