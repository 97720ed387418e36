/*
 * Represents one message passed from a sender to a recipient, together with query helpers, for
 * both JSON output and internal use. Several getters are hidden from JSON with @JsonIgnore, so
 * sender and recipient ids, table names, push data and query fields stay internal, while title,
 * content, type and read state are exposed. Two getters derive values instead of returning fields:
 * getCoverPath builds a full image address from picurl, and getIsRead turns a missing flag into
 * false.
 */
package net.syrivik.mima96.domain.mc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
* 消息表
*
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String title; // 标题

	private String type; // 对像类型

	private String recordId; // 记录ID

	private String tableName; // 关联的表名(与record_id相关联字段)

	private String content; // 显示内容

	private String picurl; // 图标URL

	private String url; // URL

	private Integer messageTypeId; // 消息类型

	private String createdAt; // 创建时间

	private String fromUserTable; // 来源用户表

	private Integer fromUserId; // 来源用户ID

	private String fromUserName; // 来源用户名称

	private String toUserTable; // 发向用户表

	private Integer toUserId; // 发向用户ID

	private String toUserName; // 发向用户名称

	private Boolean isRead; // 是否查看

	private String likein; // 模糊查询

	private String orderByClause; // 排序

	private String jpushPayload; // 推送传递参数

	private Long jpushMsgId; // 推送发出消息后的ID

	public String getContent() {
		return content;
	}

	public String getCoverPath() {
		if (StringUtils.isNotBlank(picurl) && picurl.indexOf("http") == -1) {
			return "https://files.example" + picurl;
		}
		return picurl;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	@JsonIgnore
	public Integer getFromUserId() {
		return fromUserId;
	}

	/**
	 * The sender's name is exposed while the sender's id and table are hidden; toUserName below is
	 * hidden as well.
	 */
	public String getFromUserName() {
		return fromUserName;
	}

	@JsonIgnore
	public String getFromUserTable() {
		return fromUserTable;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * A null flag reads as false, so callers and JSON output never see null here.
	 */
	public Boolean getIsRead() {
		return (isRead == null ? false : isRead);
	}

	@JsonIgnore
	public Long getJpushMsgId() {
		return jpushMsgId;
	}

	@JsonIgnore
	public String getJpushPayload() {
		return jpushPayload;
	}

	@JsonIgnore
	public String getLikein() {
		return likein;
	}

	public Integer getMessageTypeId() {
		return messageTypeId;
	}

	@JsonIgnore
	public String getOrderByClause() {
		return orderByClause;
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

	@JsonIgnore
	public Integer getToUserId() {
		return toUserId;
	}

	@JsonIgnore
	public String getToUserName() {
		return toUserName;
	}

	@JsonIgnore
	public String getToUserTable() {
		return toUserTable;
	}

	public String getType() {
		return type;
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

	public void setFromUserId(Integer fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public void setFromUserTable(String fromUserTable) {
		this.fromUserTable = fromUserTable;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public void setJpushMsgId(Long jpushMsgId) {
		this.jpushMsgId = jpushMsgId;
	}

	public void setJpushPayload(String jpushPayload) {
		this.jpushPayload = jpushPayload;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setMessageTypeId(Integer messageTypeId) {
		this.messageTypeId = messageTypeId;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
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

	public void setToUserId(Integer toUserId) {
		this.toUserId = toUserId;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public void setToUserTable(String toUserTable) {
		this.toUserTable = toUserTable;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
