/*
 * Serializable card with a title, path, thumbnail, likein text and category, identified by id
 * alone. The title setter trims its input. equals and hashCode both go through String.valueOf(id),
 * so they always agree, and a null id acts as the string "null".
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

public class Card implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Integer id;
    private String title;
    
    private String path;
    
    private String thumb;
    
    private String likein;
    
    private String category;
    
	public Integer getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getLikein() {
		return likein;
	}

	public String getPath() {
		return path;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title == null ? null : title.trim();
	}


	@Override
	public boolean equals(Object o) {
		// Two cards with null ids are equal, since both become "null"; anything that is not a Card
		// falls back to identity.
		if(o instanceof Card){
			return String.valueOf(((Card) o).getId()).equals(String.valueOf(this.getId()));
		}

		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return String.valueOf(this.getId()).hashCode();
	}
}
