/*
 * Represents one person record that is stored through ORMLite and also read from JSON, and whose
 * identity rests on the id alone. ORMLite persists only the fields marked as database fields, so
 * the photo fields and category_name live only on objects built from JSON or setters. Several
 * photo getters and getCoverPath turn stored relative paths into absolute addresses on a fixed
 * host.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamousPerson implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Two persons are equal when their ids print the same: ids 7 and 7 match, and two null ids
	 * also match because both become the text null. An object of another type, or null, falls back
	 * to Object identity and is never equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof FamousPerson){
			return String.valueOf(((FamousPerson) o).getId()).equals(String.valueOf(this.getId()));
		}else{
			return super.equals(o);
		}
	}

	/**
	 * This is the ORMLite primary key, and equals and hashCode depend on it. Changing it after the
	 * object is placed in a HashSet or used as a HashMap key leaves the object unfindable.
	 */
	@DatabaseField(id=true)
	private Integer id;
	
	@DatabaseField
	private String name;
	
	@DatabaseField
	private String category;
	
	/**
	 * Unlike categoryName, this field is not a database field, and nothing here copies one into
	 * the other.
	 */
	private String category_name;
	
	@DatabaseField
	private String categoryName;
	
	@DatabaseField
	private String g0;
	
	@DatabaseField
	private String g1;
	
	@DatabaseField
	private String g2;
	
	@DatabaseField
	private String g3;
	
	@DatabaseField
	private String g4;
	
	@DatabaseField
	private String g5;
	
	@DatabaseField
	private String g6;
	
	@DatabaseField
	private String g7;
	
	@DatabaseField
	private String g8;
	
	@DatabaseField
	private String g9;
	
	@DatabaseField
	private String g10;
	
	@DatabaseField
	private String g11;
	
	@DatabaseField
	private String g12;
	
	@DatabaseField
	private String birthday;
	
	/**
	 * None of the six photo fields is persisted, so a person loaded through ORMLite has all of
	 * them null.
	 */
	private String photoL;
	private String photoM;
	private String photoS;
	
	private String photo_s;
	private String photo_m;
	private String photo_l;
	
	@DatabaseField
	private String introduction;

	public String getBirthday() {
		return birthday;
	}

	public String getCategory() {
		return category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategory_name() {
		return category_name;
	}
	/**
	 * This reads photoS raw and applies the prefix itself, because getPhotoS does not. Persons
	 * loaded through ORMLite take the id-based branch unless photoS is set afterwards.
	 */
	@JsonIgnore
	public String getCoverPath(){
		 if(StringUtils.isNotBlank(getPhotoS())){
			 if(getPhotoS().startsWith("http")){
				 return getPhotoS();
			 }else{
				 return "https://oss.photos.example"+getPhotoS();
			 }
		 }else{
			 // This branch needs a non-null id, since toString on a null id throws
			 // NullPointerException. For id 42 it yields the prefix plus a path ending in
			 // 42_M.jpg.
			 return "https://oss.photos.example/upload/app/photo/"+this.getId().toString()+"_M.jpg";
		 }
	}
	public String getG0() {
		return g0;
	}

	public String getG1() {
		return g1;
	}

	public String getG10() {
		return g10;
	}

	public String getG11() {
		return g11;
	}

	public String getG12() {
		return g12;
	}

	public String getG2() {
		return g2;
	}

	public String getG3() {
		return g3;
	}

	public String getG4() {
		return g4;
	}

	public String getG5() {
		return g5;
	}

	public String getG6() {
		return g6;
	}

	public String getG7() {
		return g7;
	}

	public String getG8() {
		return g8;
	}

	public String getG9() {
		return g9;
	}

	public Integer getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getName() {
		return name;
	}

	/**
	 * Unlike getPhotoM and getPhotoS, which return their fields raw, this getter prefixes a
	 * non-blank value that does not start with http.
	 */
	public String getPhotoL() {
		if(StringUtils.isNotBlank(photoL)&& !photoL.startsWith("http")){
			 return "https://oss.photos.example"+photoL;
		 }
		return photoL;
	}

	public String getPhotoM() {
		return photoM;
	}

	
	
	public String getPhotoS() {
		return photoS;
	}

	public String getPhoto_l() {
		if(StringUtils.isNotBlank(photo_l)&& !photo_l.startsWith("http")){
			 return "https://oss.photos.example"+photo_l;
		 }
		return photo_l;
	}

	public String getPhoto_m() {
		if(StringUtils.isNotBlank(photo_m)&& !photo_m.startsWith("http")){
			 return "https://oss.photos.example"+photo_m;
		 }
		return photo_m;
	}

	/**
	 * All three underscore getters use the same rule, and blank or null values come back
	 * unchanged.
	 */
	public String getPhoto_s() {
		if(StringUtils.isNotBlank(photo_s)&& !photo_s.startsWith("http")){
			 return "https://oss.photos.example"+photo_s;
		 }
		
		return photo_s;
	}

	@Override
	public int hashCode() {
		// The hash is built from id only, matching equals: id 5 gives 31 * 1 + 5 = 36, and a null
		// id gives 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public void setG0(String g0) {
		this.g0 = g0;
	}

	public void setG1(String g1) {
		this.g1 = g1;
	}

	public void setG10(String g10) {
		this.g10 = g10;
	}

	public void setG11(String g11) {
		this.g11 = g11;
	}

	public void setG12(String g12) {
		this.g12 = g12;
	}

	public void setG2(String g2) {
		this.g2 = g2;
	}

	public void setG3(String g3) {
		this.g3 = g3;
	}

	public void setG4(String g4) {
		this.g4 = g4;
	}

	public void setG5(String g5) {
		this.g5 = g5;
	}

	public void setG6(String g6) {
		this.g6 = g6;
	}

	public void setG7(String g7) {
		this.g7 = g7;
	}

	public void setG8(String g8) {
		this.g8 = g8;
	}

	public void setG9(String g9) {
		this.g9 = g9;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhotoL(String photoL) {
		this.photoL = photoL;
	}

	public void setPhotoM(String photoM) {
		this.photoM = photoM;
	}

	public void setPhotoS(String photoS) {
		this.photoS = photoS;
	}

	public void setPhoto_l(String photo_l) {
		this.photo_l = photo_l;
	}

	public void setPhoto_m(String photo_m) {
		this.photo_m = photo_m;
	}

	/**
	 * The value is stored raw, and only the getter adds the prefix.
	 */
	public void setPhoto_s(String photo_s) {
		this.photo_s = photo_s;
	}

	
}
