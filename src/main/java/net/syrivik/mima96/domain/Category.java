/*
 * Serializable category with its own id, a parent id and a name; toString lists all three fields.
 * Both ids are primitive ints, so an unset id reads as 0.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

public class Category  implements Serializable{

	private static final long serialVersionUID = 1L;
	private int zcategory_id;
	private int zparent_id;
	private String zname;
	public int getZcategory_id() {
		return zcategory_id;
	}
	public String getZname() {
		return zname;
	}
	public int getZparent_id() {
		return zparent_id;
	}
	public void setZcategory_id(int zcategory_id) {
		this.zcategory_id = zcategory_id;
	}
	public void setZname(String zname) {
		this.zname = zname;
	}
	public void setZparent_id(int zparent_id) {
		this.zparent_id = zparent_id;
	}
	@Override
	public String toString() {
		return "Category [zcategory_id=" + zcategory_id + ", zparent_id=" + zparent_id + ", zname=" + zname + "]";
	}
}
