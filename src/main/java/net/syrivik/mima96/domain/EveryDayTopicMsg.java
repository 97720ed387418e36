/*
 * Holds one topic message, with a reply list and a zan list, as plain mutable beans that a JSON
 * library fills in and that Java serialization can carry. The outer message owns both lists, and
 * their nested beans repeat most of the message's own author, content, counter and flag fields.
 * Every getter returns its field unchanged except the three userPhoto getters, which add a fixed
 * host prefix to a stored relative path. No accessor touches any field but its own, so setters can
 * be called in any order.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * When Jackson reads this type it skips unknown properties, so input with extra keys still parses.
 * The nested bean classes below do not carry this annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EveryDayTopicMsg implements Serializable {

	/**
	 * Changing this value makes messages serialized before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The primitive counters default to 0, so a count missing from the input cannot be told apart
	 * from a real zero.
	 */
	private int agreeCount;
	private int commentCount;
	private int commentedCount;
	private String content;
	private String createdAt;
	private String createdDateName;
	private String createdTimeName;
	private int createdUserId;
	private String createdUsername;
	private String diff;
	private int id;
	/**
	 * This field is reached through isIsPublic and setIsPublic, so Jackson names the property
	 * isPublic. It is a separate flag from publicX below, and nothing here keeps the two in step.
	 */
	private boolean isPublic;
	private boolean isTop;
	private int itemId;
	private String liveName;
	private String liveUrl;
	private String product;
	/**
	 * The list stays null until it is set or parsed, and nothing here replaces a missing list with
	 * an empty one, so callers must check before iterating.
	 */
	private List<ReplyListBean> replyList;
	private int transferCount;
	private int transferredCount;
	private String type;
	private String userName;
	private String userPhoto;
	/**
	 * With the isIsZan and setIsZan pair, the bean property name equals the field name isZan.
	 * Jackson and Gson therefore both use the key isZan.
	 */
	private boolean isZan;
	public boolean isIsZan() {
		return isZan;
	}

	public void setIsZan(boolean isZan) {
		this.isZan = isZan;
	}

	private List<ZanListBean> zanList;
	/**
	 * The JSON key public is a Java keyword, so Gson maps it onto publicX. Jackson does not read
	 * this Gson annotation and takes the name publicX from isPublicX.
	 */
	@SerializedName("public")
	private boolean publicX;

	/**
	 * Because the field is transient, Java serialization and Gson's default field mapping both
	 * skip it. A message restored through Java serialization has a null image list until
	 * setImageList is called again.
	 */
	private transient List<MsgImage> imageList;

	public List<MsgImage> getImageList() {
		return imageList;
	}

	public int getAgreeCount() {
		return agreeCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public int getCommentedCount() {
		return commentedCount;
	}
	public String getContent() {
		return content;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public String getCreatedDateName() {
		return createdDateName;
	}
	public String getCreatedTimeName() {
		return createdTimeName;
	}
	public int getCreatedUserId() {
		return createdUserId;
	}
	public String getCreatedUsername() {
		return createdUsername;
	}
	public String getDiff() {
		return diff;
	}
	public int getId() {
		return id;
	}
	public int getItemId() {
		return itemId;
	}

	public String getLiveName() {
		return liveName;
	}
	public String getLiveUrl() {
		return liveUrl;
	}
	public String getProduct() {
		return product;
	}

	public List<ReplyListBean> getReplyList() {
		return replyList;
	}

	public int getTransferCount() {
		return transferCount;
	}
	public int getTransferredCount() {
		return transferredCount;
	}
	public String getType() {
		return type;
	}
	public String getUserName() {
		return userName;
	}
	/**
	 * Only a non-blank value that does not start with http gets the host prefix. Absolute values,
	 * https ones included, pass through unchanged, and null, empty or blank values come back as
	 * stored. Jackson serializes through getters and writes this prefixed form, while Gson reads
	 * the field and writes the raw one.
	 */
	public String getUserPhoto() {
		 if(StringUtils.isNotBlank(userPhoto)&& !userPhoto.startsWith("http")){
			 // For example, a stored /img/u1.png returns the prefix followed by /img/u1.png. The
			 // prefix has no trailing slash, so a stored path without a leading slash would run
			 // straight into the host name.
			 return "https://oss.photos.example"+userPhoto;
		 }
		return userPhoto;
	}

	public List<ZanListBean> getZanList() {
		return zanList;
	}
	public boolean isIsPublic() {
		return isPublic;
	}
	public boolean isIsTop() {
		return isTop;
	}

	public boolean isPublicX() {
		return publicX;
	}
	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public void setCommentedCount(int commentedCount) {
		this.commentedCount = commentedCount;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public void setCreatedDateName(String createdDateName) {
		this.createdDateName = createdDateName;
	}
	public void setCreatedTimeName(String createdTimeName) {
		this.createdTimeName = createdTimeName;
	}
	public void setCreatedUserId(int createdUserId) {
		this.createdUserId = createdUserId;
	}

	public void setCreatedUsername(String createdUsername) {
		this.createdUsername = createdUsername;
	}
	public void setDiff(String diff) {
		this.diff = diff;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImageList(List<MsgImage> imageList) {
		this.imageList = imageList;
	}
	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public void setLiveName(String liveName) {
		this.liveName = liveName;
	}
	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}
	public void setProduct(String product) {
		this.product = product;
	}

	public void setPublicX(boolean publicX) {
		this.publicX = publicX;
	}
	public void setReplyList(List<ReplyListBean> replyList) {
		this.replyList = replyList;
	}
	public void setTransferCount(int transferCount) {
		this.transferCount = transferCount;
	}
	public void setTransferredCount(int transferredCount) {
		this.transferredCount = transferredCount;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * The setter stores the raw value and the prefix is added only on read. A value read back
	 * through getUserPhoto and set again is not prefixed twice, because it then starts with http.
	 */
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public void setZanList(List<ZanListBean> zanList) {
		this.zanList = zanList;
	}


	/**
	 * Each element of replyList is one of these. It has the message's author, content, counter and
	 * flag fields but no item, live, product or list fields.
	 */
	public static class ReplyListBean implements Serializable{

		private int agreeCount;
		private int commentCount;
		private int commentedCount;
		private String content;
		private String createdAt;
		private String createdDateName;
		private String createdTimeName;
		private int createdUserId;
		private String createdUsername;
		private String diff;
		private int id;
		private boolean isPublic;
		private boolean isTop;
		
		private int transferCount;
		private int transferredCount;
		private String type;
		private String userName;
		private String userPhoto;
		/**
		 * The JSON key public maps onto publicX here, as in the outer class.
		 */
		@SerializedName("public")
		private boolean publicX;

		public int getAgreeCount() {
			return agreeCount;
		}
	
		public int getCommentCount() {
			return commentCount;
		}
	
		public int getCommentedCount() {
			return commentedCount;
		}
	
		public String getContent() {
			return content;
		}

		public String getCreatedAt() {
			return createdAt;
		}
	
		public String getCreatedDateName() {
			return createdDateName;
		}
	
		public String getCreatedTimeName() {
			return createdTimeName;
		}
	
		public int getCreatedUserId() {
			return createdUserId;
		}
	
		public String getCreatedUsername() {
			return createdUsername;
		}
	
		public String getDiff() {
			return diff;
		}
	
		public int getId() {
			return id;
		}

		public int getTransferCount() {
			return transferCount;
		}
	
		public int getTransferredCount() {
			return transferredCount;
		}
	
		public String getType() {
			return type;
		}
	
		public String getUserName() {
			return userName;
		}
	
		/**
		 * This applies the same prefix rule as the outer getUserPhoto. Any change to the prefix
		 * must be repeated in all three userPhoto getters, since each holds its own copy.
		 */
		public String getUserPhoto() {
			if(StringUtils.isNotBlank(userPhoto)&& !userPhoto.startsWith("http")){
				 return "https://oss.photos.example"+userPhoto;
			 }
			return userPhoto;
		}
	
	
		public boolean isIsPublic() {
			return isPublic;
		}
	
		public boolean isIsTop() {
			return isTop;
		}
	
		public boolean isPublicX() {
			return publicX;
		}
	
		public void setAgreeCount(int agreeCount) {
			this.agreeCount = agreeCount;
		}
	
		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}
	
		public void setCommentedCount(int commentedCount) {
			this.commentedCount = commentedCount;
		}
	
		public void setContent(String content) {
			this.content = content;
		}
	
		public void setCreatedAt(String createdAt) {
			this.createdAt = createdAt;
		}
	
		public void setCreatedDateName(String createdDateName) {
			this.createdDateName = createdDateName;
		}
	
		public void setCreatedTimeName(String createdTimeName) {
			this.createdTimeName = createdTimeName;
		}
	
		public void setCreatedUserId(int createdUserId) {
			this.createdUserId = createdUserId;
		}
	
		public void setCreatedUsername(String createdUsername) {
			this.createdUsername = createdUsername;
		}
	
		public void setDiff(String diff) {
			this.diff = diff;
		}
	
		public void setId(int id) {
			this.id = id;
		}
	
	
		public void setIsPublic(boolean isPublic) {
			this.isPublic = isPublic;
		}
	
		public void setIsTop(boolean isTop) {
			this.isTop = isTop;
		}


	
		public void setPublicX(boolean publicX) {
			this.publicX = publicX;
		}
	
		
		public void setTransferCount(int transferCount) {
			this.transferCount = transferCount;
		}
	
		public void setTransferredCount(int transferredCount) {
			this.transferredCount = transferredCount;
		}
	
		public void setType(String type) {
			this.type = type;
		}
	
		public void setUserName(String userName) {
			this.userName = userName;
		}
	
		public void setUserPhoto(String userPhoto) {
			this.userPhoto = userPhoto;
		}
	
		


	}

	/**
	 * Each element of zanList is one of these. Its fields match ReplyListBean one for one, but the
	 * two are distinct types, so an instance of one cannot go into the other's list.
	 */
	public static class ZanListBean implements Serializable {

		private int agreeCount;
		private int commentCount;
		private int commentedCount;
		private String content;
		private String createdAt;
		private String createdDateName;
		private String createdTimeName;
		private int createdUserId;
		private String createdUsername;
		private String diff;
		private int id;
		private boolean isPublic;
		private boolean isTop;
		private int transferCount;
		private int transferredCount;
		private String type;
		private String userName;
		private String userPhoto;
		/**
		 * The JSON key public maps onto publicX, as in the other two classes.
		 */
		@SerializedName("public")
		private boolean publicX;

		public int getAgreeCount() {
			return agreeCount;
		}
	
		public int getCommentCount() {
			return commentCount;
		}
	
		public int getCommentedCount() {
			return commentedCount;
		}
	
		public String getContent() {
			return content;
		}

		public String getCreatedAt() {
			return createdAt;
		}
	
		public String getCreatedDateName() {
			return createdDateName;
		}
	
		public String getCreatedTimeName() {
			return createdTimeName;
		}
	
		public int getCreatedUserId() {
			return createdUserId;
		}
	
		public String getCreatedUsername() {
			return createdUsername;
		}
	
		public String getDiff() {
			return diff;
		}
	
		public int getId() {
			return id;
		}
	
		public int getTransferCount() {
			return transferCount;
		}
	
		public int getTransferredCount() {
			return transferredCount;
		}
	
		public String getType() {
			return type;
		}
	
		public String getUserName() {
			return userName;
		}
	
		/**
		 * A non-blank value not starting with http is prefixed, and anything else is returned as
		 * stored.
		 */
		public String getUserPhoto() {
			if(StringUtils.isNotBlank(userPhoto)&& !userPhoto.startsWith("http")){
				 return "https://oss.photos.example"+userPhoto;
			 }
			return userPhoto;
		}
	
		public boolean isIsPublic() {
			return isPublic;
		}
	
		public boolean isIsTop() {
			return isTop;
		}
	
		public boolean isPublicX() {
			return publicX;
		}
	
		public void setAgreeCount(int agreeCount) {
			this.agreeCount = agreeCount;
		}
	
		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}
	
		public void setCommentedCount(int commentedCount) {
			this.commentedCount = commentedCount;
		}
	
		public void setContent(String content) {
			this.content = content;
		}
	
		public void setCreatedAt(String createdAt) {
			this.createdAt = createdAt;
		}
	
		public void setCreatedDateName(String createdDateName) {
			this.createdDateName = createdDateName;
		}
	
		public void setCreatedTimeName(String createdTimeName) {
			this.createdTimeName = createdTimeName;
		}
	
		public void setCreatedUserId(int createdUserId) {
			this.createdUserId = createdUserId;
		}
	
		public void setCreatedUsername(String createdUsername) {
			this.createdUsername = createdUsername;
		}
	
		public void setDiff(String diff) {
			this.diff = diff;
		}
	
		public void setId(int id) {
			this.id = id;
		}
	
		public void setIsPublic(boolean isPublic) {
			this.isPublic = isPublic;
		}
	
		public void setIsTop(boolean isTop) {
			this.isTop = isTop;
		}
	
		public void setPublicX(boolean publicX) {
			this.publicX = publicX;
		}
	
		public void setTransferCount(int transferCount) {
			this.transferCount = transferCount;
		}
	
		public void setTransferredCount(int transferredCount) {
			this.transferredCount = transferredCount;
		}
	
		public void setType(String type) {
			this.type = type;
		}
	
		public void setUserName(String userName) {
			this.userName = userName;
		}
	
		/**
		 * The value is stored raw, and only getUserPhoto adds the prefix.
		 */
		public void setUserPhoto(String userPhoto) {
			this.userPhoto = userPhoto;
		}
	

	}
}
