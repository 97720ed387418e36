/*
 * Keyword tag with a font color, two float sizes and two image references, filled from JSON with
 * unknown keys ignored. path and thumb are resolved the same way at read time: a non-blank value
 * not starting with "http" gets the fixed host prefix, and anything else is returned unchanged.
 * Float fields stay 0 when absent from the input.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MzyTag implements Serializable {
	private String fontColor;
	private float fontSize;
	private String keyword;
	private String path;
	private String thumb;
	private float thumbSize;

	public String getFontColor() {
		return fontColor;
	}

	public float getFontSize() {
		return fontSize;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getPath() {
		String pathUrl = path;
		// A null path returns null and a blank one returns as is; only non-blank relative values
		// change.
		if (StringUtils.isNotBlank(path) && !path.startsWith("http")) {
			pathUrl = "https://oss.example" + path;
		}
		return pathUrl;
	}

	public String getThumb() {
		String thumbUrl = thumb;
		if (StringUtils.isNotBlank(thumb) && !thumb.startsWith("http")) {
			thumbUrl = "https://oss.example" + thumb;
		}
		return thumbUrl;
	}

	public float getThumbSize() {
		return thumbSize;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setThumbSize(float thumbSize) {
		this.thumbSize = thumbSize;
	}

}
