/*
 * Models a news message that can contain child news messages, for JSON output. Each entry may hold
 * a messageList of further MessageNews, so serialization recurses through the tree. parentId,
 * likein and orderByClause stay out of JSON through @JsonIgnore on their getters. getCoverPath
 * derives a full image address from picurl.
 */
package net.syrivik.mima96.domain.mc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageNews implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Integer parentId; // 父级ID

	private String title; // 标题

	private String content; // 显示内容

	private String picurl; // 图标URL

	private String url; // URL

	private Integer messageTypeId; // 消息类型

	private String recordId; // 记录ID

	private String tableName; // 关联的表名(与record_id相关联字段)

	private String createdAt; // 创建时间

	private String likein; // 模糊查询

	private String orderByClause; // 排序

	/**
	 * Nested entries of the same type; a null list is written as null, and each child is
	 * serialized with its own messageList in turn.
	 */
	private List<MessageNews> messageList; // 消息列表

	public String getContent() {
		return content;
	}

	public String getCoverPath() {
		if (getPicurl() != null && getPicurl().indexOf("http") == -1) {
			return "https://files.example" + picurl;
		}
		return picurl;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public Integer getId() {
		return id;
	}

	@JsonIgnore
	public String getLikein() {
		return likein;
	}

	public List<MessageNews> getMessageList() {
		return messageList;
	}

	public Integer getMessageTypeId() {
		return messageTypeId;
	}

	@JsonIgnore
	public String getOrderByClause() {
		return orderByClause;
	}

	/**
	 * Hidden from JSON, so clients see nesting only through messageList and not through a parent
	 * id.
	 */
	@JsonIgnore
	public Integer getParentId() {
		return parentId;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setMessageList(List<MessageNews> messageList) {
		this.messageList = messageList;
	}

	public void setMessageTypeId(Integer messageTypeId) {
		this.messageTypeId = messageTypeId;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
