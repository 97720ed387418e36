/*
 * Holds one article row persisted by ORMLite and read from JSON by Jackson, with every column
 * apart from id kept as text. getCoverPath derives an image address from keyword and is kept out
 * of JSON output. Equality and hashing both use only id.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Article implements Serializable{

	private static final long serialVersionUID = 7541364855957195758L;
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String category;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String createdtime;
	@DatabaseField
	private String account;
	@DatabaseField
	private String synopsis;
	@DatabaseField
	private String keyword;
	@DatabaseField
	private String num;
	@DatabaseField
	private String company;
	@DatabaseField
	private String position;

	public String getAccount() {
		return account;
	}


	public String getCategory() {
		return category;
	}


	public String getCompany() {
		return company;
	}


	public String getContent() {
		return content;
	}
	/**
	 * Returns keyword with a fixed storage host put in front when keyword contains no "http",
	 * treating it as a relative path; otherwise keyword comes back unchanged, including null. For
	 * example "/img/a.jpg" gets the host prepended, while a value that already holds "http" is
	 * passed through as is.
	 */
	@JsonIgnore
	public String getCoverPath() {
		// indexOf looks anywhere in the string, not just at the start, so a value with "http" in
		// its middle is also left untouched.
		if(this.getKeyword()!=null&&this.getKeyword().indexOf("http")==-1)
		{
	        return "https://oss.mimaku.cn"+keyword;
		}else
		{
			return keyword;
		}

    }


	public String getCreatedtime() {
		return createdtime;
	}

	public Integer getId() {
		return id;
	}


	public String getKeyword() {
		return keyword;
	}
	public String getNum() {
		return num;
	}

	public String getPosition() {
		return position;
	}

	public String getSynopsis() {
		return synopsis;
	}
	public String getTitle() {
		return title;
	}

	@Override
    public int hashCode() {
        // Only id feeds the hash, consistent with equals; a null id gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

	public void setAccount(String account) {
		this.account = account;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreatedtime(String createdtime) {
		this.createdtime = createdtime;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setPosition(String position) {
		this.position = position;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}
	public void setTitle(String title) {
		this.title = title;
	}


	@Override
	public boolean equals(Object o) {
		// Comparing ids as strings makes two articles with null ids equal; a non-Article argument
		// gets Object's identity check.
		if(o instanceof Article){
			return String.valueOf(((Article) o).getId()).equals(String.valueOf(this.getId()));
		}

		return super.equals(o);
	}
}
