/*
 * Holds one course order as a serializable bean, read from JSON with unknown keys ignored. It
 * covers buyer contact, payment, delivery and activity details. Payment method and status are kept
 * as string codes. getPaymentmethodName and getPaymentstatusName turn those codes into Chinese
 * display labels and are kept out of JSON, so only the raw codes are serialized. As in Course,
 * equals and hashCode depend on id alone.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseOrder implements Serializable {
	/**
	 * Explicit version id; serialized orders stay readable only while it is unchanged.
	 */
	private static final long serialVersionUID = 7541364855957195758L;

	// 1 支付宝
	public static final String online_payment_mode_Alipay = "1";
	// 2 微信
	public static final String online_payment_mode_Tenpay = "2";
	// 3 银联
	public static final String online_payment_mode_UnionPay = "3";

	private String address;

	private Long activity_id;
	private String activity_title;

	private BigDecimal amount;
	private String channel_name;
	private Long channel_id;

	private String companyname;
	private String courier_firm; // 快递公司
	private String courier_number; // 物流单号
	private String courier_type; // 物流类型
	private String coverpath; // 活动封面
	private String intake;
	private String email;
	private Date enddate;
	private Integer id;
	private String message;
	private String mobilephone;
	private String name;
	private Integer num;
	/**
	 * Separate from amount above; this class computes neither value from the other or from num.
	 */
	private BigDecimal paymentamount;
	// 支付类型 支付宝微信第三方
	private String paymentmethod;
	// 支付状态 未支付 已支付
	private String paymentstatus;
	private Date paymenttime;
	/**
	 * A String kept apart from the Date created_at below. Nothing in this class derives it from
	 * created_at or keeps the two in step.
	 */
	private String query_created_at;
	// 订单时间
	private Date created_at;

	private Long member_id;

	private Date startdate;
	private String telephone;

	private Integer type;

	/**
	 * A plain stored value. Unlike the payment labels, it is not computed from a code.
	 */
	private String order_statusName;

	private String ordernumber;

	@Override
	public boolean equals(Object obj) {
		// As in Course, ids are compared through String.valueOf, so two orders with null ids are
		// equal. Any non-CourseOrder argument, including null, falls through to identity and
		// compares unequal.
		if (obj instanceof CourseOrder) {
			return String.valueOf(((CourseOrder) obj).getId()).equals(String.valueOf(this.getId()));
		} else {
			return super.equals(obj);
		}

	}

	public Long getActivity_id() {
		return activity_id;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public String getAddress() {
		return address;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public Long getChannel_id() {
		return channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public String getCompanyname() {
		return companyname;
	}

	public String getCourier_firm() {
		return courier_firm;
	}

	public String getCourier_number() {
		return courier_number;
	}

	public String getCourier_type() {
		return courier_type;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public String getEmail() {
		return email;
	}

	public Date getEnddate() {
		return enddate;
	}

	public Integer getId() {
		return id;
	}

	public String getIntake() {
		return intake;
	}

	public Long getMember_id() {
		return member_id;
	}

	public String getMessage() {
		return message;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getName() {
		return name;
	}

	public Integer getNum() {
		return num;
	}

	public String getOrder_statusName() {
		return order_statusName;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public BigDecimal getPaymentamount() {
		return paymentamount;
	}

	public String getPaymentmethod() {
		return paymentmethod;
	}

	@JsonIgnore
	public String getPaymentmethodName() {
		// Null is checked first because equals is called on the field below. Codes "1", "2" and
		// "3" each map to one label, matching the three public constants. Any other code, such as
		// "4", yields the empty string.
		if (paymentmethod == null) {
			return "";
		}
		if (this.paymentmethod.equals("1")) {
			return "支付宝";
		}
		if (this.paymentmethod.equals("2")) {
			return "微信";
		}
		if (this.paymentmethod.equals("3")) {
			return "银联";
		}
		return "";
	}

	public String getPaymentstatus() {
		return paymentstatus;
	}

	@JsonIgnore
	public String getPaymentstatusName() {
		// Only "1" for paid and "0" for unpaid are recognised. Null and any other status, such as
		// "2", give the empty string, so the result is never null.
		if (paymentstatus == null) {
			return "";
		}
		if (this.paymentstatus.equals("1")) {
			return "已支付";
		}
		if (this.paymentstatus.equals("0")) {
			return "未支付";
		}
		return "";
	}

	public Date getPaymenttime() {
		return paymenttime;
	}

	public String getQuery_created_at() {
		return query_created_at;
	}

	public Date getStartdate() {
		return startdate;
	}

	public String getTelephone() {
		return telephone;
	}

	public Integer getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only id, consistent with equals. Id 42 gives 31 + 42 = 73 and a null id gives 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setActivity_id(Long activity_id) {
		this.activity_id = activity_id;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setChannel_id(Long channel_id) {
		this.channel_id = channel_id;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public void setCourier_firm(String courier_firm) {
		this.courier_firm = courier_firm;
	}

	public void setCourier_number(String courier_number) {
		this.courier_number = courier_number;
	}

	public void setCourier_type(String courier_type) {
		this.courier_type = courier_type;
	}

	public void setCoverpath(String coverpath) {
		this.coverpath = coverpath;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIntake(String intake) {
		this.intake = intake;
	}

	public void setMember_id(Long member_id) {
		this.member_id = member_id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setOrder_statusName(String order_statusName) {
		this.order_statusName = order_statusName;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	public void setPaymentamount(BigDecimal paymentamount) {
		this.paymentamount = paymentamount;
	}

	public void setPaymentmethod(String paymentmethod) {
		this.paymentmethod = paymentmethod;
	}

	public void setPaymentstatus(String paymentstatus) {
		this.paymentstatus = paymentstatus;
	}

	public void setPaymenttime(Date paymenttime) {
		this.paymenttime = paymenttime;
	}

	public void setQuery_created_at(String query_created_at) {
		this.query_created_at = query_created_at;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
