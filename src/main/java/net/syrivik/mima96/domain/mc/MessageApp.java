/*
 * Describes one source of app messages with its name, icon, template and unread count for JSON
 * output, keeping likein and orderByClause out of the JSON through @JsonIgnore on their getters.
 */
package net.syrivik.mima96.domain.mc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
* APP消息来源
*
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageApp implements Serializable {

	private static final long serialVersionUID = -7223167566459104736L;

	private Integer id;

	private String name; // 名称

	private String icon; // 图标

	private String template; // 模板

	private String createdAt; // 创建时间

	private String content; // 内容

	/**
	 * Null unless set, since it is a boxed Integer.
	 */
	private Integer num; // 未读消息数量

	private String likein; // 模糊查询

	private String orderByClause; // 排序

	public String getContent() {
		return content;
	}

	public String getCoverPath() {
		if (getIcon() != null && getIcon().indexOf("http") == -1) {
			return "https://files.example" + icon;
		}
		return icon;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getIcon() {
		return icon;
	}

	public Integer getId() {
		return id;
	}

	@JsonIgnore
	public String getLikein() {
		return likein;
	}

	public String getName() {
		return name;
	}

	public Integer getNum() {
		return num;
	}

	@JsonIgnore
	public String getOrderByClause() {
		return orderByClause;
	}

	public String getTemplate() {
		return template;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

}
