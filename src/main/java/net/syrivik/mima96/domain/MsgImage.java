/*
 * Image record stored through ORMLite with id as primary key, also read from JSON with unknown
 * keys ignored. path and thumb are stored as given and become absolute URLs only when read:
 * relative values get a fixed host prefix, while blank ones and those starting with "http" pass
 * through. equals and hashCode depend on id alone.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgImage implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private Integer msgId;
	// 图片路径
	@DatabaseField
	private String path;
	// 缩略图路径
	@DatabaseField
	private String thumb;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MsgImage) {
			return String.valueOf(((MsgImage) obj).getId()).equals(
					String.valueOf(this.getId()));
		}
		return super.equals(obj);
	}

	public Integer getId() {
		return id;
	}

	public Integer getMsgId() {
		return msgId;
	}

	public String getPath() {
		// The prefix is applied only when the value lacks "http", so a path already made absolute,
		// for example by a JSON round trip through this getter, is not prefixed twice.
		String pathUrl = path;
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

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setMsgId(Integer msgId) {
		this.msgId = msgId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
