/*
 * Pairs a text body with an int id, both passed through unchanged. The fixed serialVersionUID
 * keeps Java serialization compatible across recompiles while the fields stay compatible, and
 * toString prints both values.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

public class Content implements Serializable {

	private static final long serialVersionUID = 1L;

	private String zcontent;
	private int zcontent_id;

	public String getZcontent() {
		return zcontent;
	}

	public int getZcontent_id() {
		return zcontent_id;
	}

	public void setZcontent(String zcontent) {
		this.zcontent = zcontent;
	}

	public void setZcontent_id(int zcontent_id) {
		this.zcontent_id = zcontent_id;
	}

	@Override
	public String toString() {
		return "Content [zcontent=" + zcontent + ", zcontent_id=" + zcontent_id + "]";
	}

}
