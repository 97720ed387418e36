/*
 * Holds one play-history record read from JSON with snake_case keys, with unknown keys ignored,
 * and adds two computed values: a cover URL built from image and a coarse recency label built from
 * latest_at. getTime takes the date part of latest_at, passes it through DateUtils.parseDateOnly
 * and then to getDays. getDays counts calendar days in GMT+08:00 between that date and the current
 * moment, and getTime maps the count to a Chinese label.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

import app.common.DateUtils;

/**
 * Jackson names properties from the accessors, so getCategory_id maps to the key category_id and
 * isIs_delete to is_delete. The computed getters getCoverpath and getTime also appear in written
 * JSON, as coverpath and time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FMPlayHistory implements Serializable {
	private int category_id;
	private String created_at;
	private int created_userid;
	private int id;
	private String image;
	private String intro;
	private boolean is_delete;
	private boolean is_paid;
	private boolean is_public;
	private boolean is_records_desc;
	private String latest_at;
	private int play_count;
	private String sound_title;
	private String status;
	private String tag1;
	private String tag2;
	private String title;
	private int track_count;
	private String user_source;
	private boolean vip;
	private int vip_price;

	// Whole days between the two dates, counted by calendar day in GMT+08:00
	public static long getDays(Date currentDate, Date startDate) {
		// Formatting to a date-only pattern and parsing back truncates both instants to midnight
		// in that zone. The difference is then a whole number of days and the time of day drops
		// out, so 23:30 one evening and 00:10 the next morning give 1, though they are only forty
		// minutes apart.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String currentDayText = formatter.format(currentDate);
		String startDayText = formatter.format(startDate);
		Date currentDay = null;
		Date startDay = null;
		try {
			currentDay = formatter.parse(currentDayText);
			startDay = formatter.parse(startDayText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A start date later than the current date gives a negative count, which getTime reports
		// as unknown.
		long diffMillis = currentDay.getTime() - startDay.getTime();
		return diffMillis / (1000 * 60 * 60 * 24);
	}


	public int getCategory_id() {
		return category_id;
	}

	/**
	 * Adds the static host prefix only when image is non-blank and contains no 'http' anywhere in
	 * it. Null, blank values and values already containing 'http' are returned unchanged.
	 */
	public String getCoverpath() {
		if(StringUtils.isNotBlank(image)&&image.indexOf("http")==-1) {
			return "https://static.example"+image;
		}
		return image;
	}

	public String getCreated_at() {
		return created_at;
	}

	public int getCreated_userid() {
		return created_userid;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getIntro() {
		return intro;
	}

	public String getLatest_at() {
		return latest_at;
	}

	public int getPlay_count() {
		return play_count;
	}

	public String getSound_title() {
		return sound_title;
	}

	public String getStatus() {
		return status;
	}

	public String getTag1() {
		return tag1;
	}

	public String getTag2() {
		return tag2;
	}

	/**
	 * Labels: a null latest_at or a negative day count gives 未知 (unknown), 0 gives 今天 (today), 1
	 * to 6 give 一周内 (within a week), and 7 or more give 更早 (earlier).
	 */
	public String getTime() {
		if (latest_at == null) {
			return "未知";
		}
		// Only the text before the first space is parsed, so a value holding a date followed by a
		// time keeps just the date part before the day count is taken.
		long days = getDays(new Date(),DateUtils.parseDateOnly(latest_at.split(" ")[0]));
		String result="";
		if(days<0) {
			result= "未知";
		}else if(days==0) {
			result= "今天";
		}else if(days<7) {
			result= "一周内";
		}else {
			result= "更早";
		}
		return result;
	}

	public String getTitle() {
		return title;
	}

	public int getTrack_count() {
		return track_count;
	}

	public String getUser_source() {
		return user_source;
	}

	public int getVip_price() {
		return vip_price;
	}

	public boolean isIs_delete() {
		return is_delete;
	}

	public boolean isIs_paid() {
		return is_paid;
	}

	public boolean isIs_public() {
		return is_public;
	}

	public boolean isIs_records_desc() {
		return is_records_desc;
	}

	public boolean isVip() {
		return vip;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setCreated_userid(int created_userid) {
		this.created_userid = created_userid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setIs_delete(boolean is_delete) {
		this.is_delete = is_delete;
	}

	public void setIs_paid(boolean is_paid) {
		this.is_paid = is_paid;
	}

	public void setIs_public(boolean is_public) {
		this.is_public = is_public;
	}

	public void setIs_records_desc(boolean is_records_desc) {
		this.is_records_desc = is_records_desc;
	}

	public void setLatest_at(String latest_at) {
		this.latest_at = latest_at;
	}

	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}

	public void setSound_title(String sound_title) {
		this.sound_title = sound_title;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTag1(String tag1) {
		this.tag1 = tag1;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrack_count(int track_count) {
		this.track_count = track_count;
	}

	public void setUser_source(String user_source) {
		this.user_source = user_source;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public void setVip_price(int vip_price) {
		this.vip_price = vip_price;
	}
}
