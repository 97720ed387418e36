/*
 * Contact entry stored by ORMLite and read from JSON by Jackson. It holds a birthday both as year,
 * month and day integers and as a yyyy-MM-dd string. Its methods turn that birthday into padded
 * display strings, Chinese month-and-day text, lunar dates through LunarDate and numerology
 * results through BirthNumerology. The day-count methods find the next yearly occurrence of a
 * birthday from today or from a given date, taking the lunar route when a lunar flag is set.
 * Relationship names come either from four fixed codes or from group JSON kept in the
 * application's properties.
 */
package net.syrivik.mima96.domain;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import app.util.BirthNumerology;
import app.util.LunarDate;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.syrivik.mima96.activity.CrashApplication;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

import app.common.DateUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressBook implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * String primary key, which getPhoto also uses to build the picture address.
     */
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public Integer userid;

    @DatabaseField
    public String name;

    @DatabaseField
    public String pinyin;

    @DatabaseField
    public String tel;

    @DatabaseField
    public String email;

    @DatabaseField
    public String company;

    @DatabaseField
    public String disposition;

    @DatabaseField
    public Integer day;

    @DatabaseField
    public Integer month;

    @DatabaseField
    public Integer year;


    /**
     * Lunar birthday text in which 年 separates the year from the month and day;
     * getLunarBirthdayName and getLunarBrithdayShort return the part after it.
     */
    @DatabaseField
    public String lunarbirthday;

    @DatabaseField
    private Boolean favorite;

    @DatabaseField
    public String gender;

    /**
     * Not persisted, and getPhoto ignores this field, building the address from id instead.
     */
    public String photo;

    public String username;

    /**
     * Persisted lunar flag; the lunar branches of diffdays and getBrithdayShort read the
     * unpersisted isLunar field, not this one.
     */
    @DatabaseField
    public boolean is_lunar;

    /**
     * Birthday as dash-separated year-month-day text; getDay, getMonth and getYear parse it when
     * their int fields are null, and diffdays and getComputationalFormula split it on dashes.
     */
    @DatabaseField
    public String birthday;

    @DatabaseField
    public String nbirthday;

    //关系
    @DatabaseField
    public String relationship;

    @DatabaseField
    public String idcard;

    @DatabaseField
    public String weixin;

    @DatabaseField
    public String createdAt;

    @DatabaseField
    public String sina;
    
    /**
     * Persisted as given; getG0 reports a blank value as "0".
     */
    @DatabaseField
    public String g0;

    /**
     * Stored as text in yyyy-MM-dd HH:mm:ss form rather than as a numeric timestamp, and read back
     * into a Date.
     */
    @DatabaseField(dataType= DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
    public Date backup_at;

    /**
     * 是否显示农历
     */
    public boolean isLunar;

    /**
     * This field and the one below are not persisted; when set to non-empty text they override the
     * names getBirthdayName and getLunarBirthdayName would otherwise build.
     */
    private String birthdayName;

    private String lunarBirthdayName;

    private Integer groupId;
    
    
    /**
     * 人格运算
     */
    private boolean isPersonality;
    /**
     * 人际关系运算
     */
    private boolean isInterpersonal;
    /**
     * 职业运算
     */
    private boolean isCareer;
    /**
     * 简易九年流年运算
     */
    private boolean isLiunian;
    
    
    /**
     * Years from the birth year to the middle year of a range written as a/b/c. For example, range
     * 2015/2024/2033 with date 1990-05-03 gives 2024 - 1990 = 34. If the date does not parse, the
     * calendar keeps the current time, so the current year is subtracted instead.
     */
    private int getAge(String range,String date){
    	String str[]=range.split("/");
    	Calendar birthCal_Now = Calendar.getInstance();
    	Date birthDay =null;
        try{
        	DateFormat dateFormat;
    		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    		dateFormat.parse(date);//必须捕获异常
    		birthDay = dateFormat.parse(date);
    		birthCal_Now.setTime(birthDay);
        }catch(Exception e){
        }
        int year_birth = birthCal_Now.get(Calendar.YEAR);
        return Integer.parseInt(str[1])-year_birth;
    }
    
    /**
     * Builds a date from the range's middle year plus the birth month and day, then hands it to
     * BirthNumerology. For example, range 2015/2024/2033 and 1990-05-03 give 2024-05-03. An
     * unparseable date leaves today's month and day in place.
     */
    private BirthNumerology getData(String range,String date){
    	String str[]=range.split("/");
    	Calendar birthCal_Now = Calendar.getInstance();
    	Date birthDay =null;
        try{
        	DateFormat dateFormat;
    		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    		dateFormat.parse(date);//必须捕获异常
    		birthDay = dateFormat.parse(date);
    		birthCal_Now.setTime(birthDay);
        }catch(Exception e){
        }
        int year_birth = Integer.parseInt(str[1]);
        int month_birth = birthCal_Now.get(Calendar.MONTH);
        int day_birth = birthCal_Now.get(Calendar.DAY_OF_MONTH);
        Calendar temp=Calendar.getInstance();
        temp.set(year_birth, month_birth, day_birth);
        return new BirthNumerology(temp.getTime());
    }
    
    /**
     * Days from today to the next birthday, or 0 when today's month and day match it. The solar
     * path reads the birthday string, while the lunar path, chosen by isLunar, first finds this
     * year's solar date of the lunar birthday. A target that has already passed is moved into next
     * year, and DateUtils.daysBetween measures the gap. Solar example: today 2024-06-10 with
     * birthday 1990-03-05 gives target 2025-3-5.
     */
    public int diffdays() {
        String today = DateUtils.todayDate();
        int todayyear = Integer.parseInt(today.split("-")[0]);
        int todaymonth = Integer.parseInt(today.split("-")[1]);
        int todayday = Integer.parseInt(today.split("-")[2]);
        int secondYear = 0;
        int secondmonth = 0;
        int secondday = 0;
        String secondDate = null;
        if (isLunar) {
            // Converts the stored solar birthday to lunar, keeps its lunar month and day, and puts
            // them on the current year. Converting that back gives this year's solar date of the
            // lunar birthday.
            secondDate = toCalendar(todayyear + "-" + tolunarBirthday(this.birthday).split("-")[1] + "-" + tolunarBirthday(this.birthday).split("-")[2]);
            secondYear = Integer.parseInt(secondDate.split("-")[0]);
            secondmonth = Integer.parseInt(secondDate.split("-")[1]);
            secondday = Integer.parseInt(secondDate.split("-")[2]);
        } else {
            secondYear = Integer.parseInt(this.birthday.split("-")[0]);
            secondmonth = Integer.parseInt(this.birthday.split("-")[1]);
            secondday = Integer.parseInt(this.birthday.split("-")[2]);
        }
        if (todaymonth == secondmonth && todayday == secondday) {
            return 0;
        } else {
            // A solar birth year after the current year is not rolled forward; this year's month and
            // day are used. A lunar date converted into next year is kept as converted.
            if (todayyear >= secondYear) {
                if (todaymonth < secondmonth) {
                    secondDate = todayyear + "-" + secondmonth + "-" + secondday;
                } else if (todaymonth > secondmonth) {
                    // The lunar birthday has passed this year, so toCalendarBirthday, which adds
                    // one to the year, gives next year's solar date for the same lunar month and
                    // day.
                    if (isLunar) {
                        secondDate = toCalendarBirthday(todayyear + "-" + tolunarBirthday(this.birthday).split("-")[1] + "-" + tolunarBirthday(this.birthday).split("-")[2]);
                    } else {
                        secondDate = (todayyear + 1) + "-" + secondmonth + "-" + secondday;
                    }
                } else if (todaymonth == secondmonth) {
                    if (secondday < todayday) {
                        if (isLunar) {
                            // Turns the passed solar date back into lunar form and moves it one
                            // lunar year on, so the target follows the lunar calendar instead of
                            // repeating the same solar date.
                            secondDate = toCalendarBirthday(tolunarBirthday(todayyear + "-" + secondmonth + "-" + secondday));
                        } else {
                            secondDate = (todayyear + 1) + "-" + secondmonth + "-" + secondday;

                        }

                    } else if (secondday > todayday) {
                        secondDate = todayyear + "-" + secondmonth + "-" + secondday;
                    }
                }

            } else if (!isLunar) {
                secondDate = todayyear + "-" + secondmonth + "-" + secondday;
            }
            // daysBetween answers with a string, which is parsed here into the int result.
            return Integer.parseInt(DateUtils.daysBetween(today, secondDate));
        }

    }

    /**
     * Built from the int fields, not the birthday string, with month and day padded to two digits:
     * year 1990, month 3, day 5 give 1990-03-05. Month and day must be set, because they are
     * unboxed for the comparisons.
     */
    public String getBirthday() {
        if (this.month < 10) {
            if (this.day < 10) {
                return this.year + "-" + "0" + this.month + "-" + "0" + this.day;
            } else {
                return this.year + "-" + "0" + this.month + "-" + this.day;
            }
        } else {
            if (this.day < 10) {
                return this.year + "-" + this.month + "-" + "0" + this.day;
            }
        }
        return this.year + "-" + this.month + "-" + this.day;
    }

    /**
     * Day, month and year run together with no separators, with day and month padded to two
     * digits. Day 5, month 3, year 1990 give 05031990; day 15, month 11 give 15111990.
     */
    public String getBirthday2() {
        if (this.month < 10) {
            if (this.day < 10) {
                return "0" + this.day + "0" + this.month + this.year;
            } else {
                return this.day + "0" + this.month + this.year;
            }
        } else {
            if (this.day < 10) {
                return "0" + this.day + this.month + this.year;
            }
        }
        return this.day + "" + this.month + "" + this.year;
    }

    /**
     * Returns the override when one is set. Otherwise it formats month and day as MM月DD日, so month
     * 3, day 5 give 03月05日.
     */
    public String getBirthdayName() {
        if (birthdayName != null && !"".equals(birthdayName))
            return birthdayName;
        if (this.month < 10) {
            if (this.day < 10) {
                return "0" + this.month + "月0" + this.day + "日";
            } else {
                return "0" + this.month + "月" + this.day + "日";
            }
        } else {
            if (this.day < 10) {
                return this.month + "月0" + this.day + "日";
            }
        }
        return this.month + "月" + this.day + "日";
    }

    @JsonIgnore
    public String getBrithdayShort() {
        if (this.isLunar) {
            return getLunarBrithdayShort();
        } else {
            if (this.month < 10) {
                if (this.day < 10) {
                    return "0" + this.month + "月0" + this.day + "日";
                } else {
                    return "0" + this.month + "月" + this.day + "日";
                }
            } else {
                if (this.day < 10) {
                    return this.month + "月0" + this.day + "日";
                }
            }
        }
        return this.month + "月" + this.day + "日";
    }

    /**
     * Maps a single digit 0 to 9 to its Chinese numeral; any other value yields null.
     */
    public String getChinese(int data) {
        switch (data) {

            case 0:
                return "零";
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
        }
        return null;
    }

    /**
     * Renders a numeric lunar date as Chinese text. A three-part string is read as year, month and
     * day. A four-part one takes year, month and day from parts 0, 2 and 3 and marks the month as
     * leap with 闰. Month and day must have two digits, since their second character is read; for
     * example, 1990-05-05 becomes 一九九零年五月初五.
     */
    public String getChineseDate(String lunar) {
        String year = "";
        char[] nianchar;
        char[] monthchar;
        char[] daychar;
        if (lunar.split("-").length == 4) {
            nianchar = lunar.split("-")[0].toCharArray();
            monthchar = lunar.split("-")[2].toCharArray();
            daychar = lunar.split("-")[3].toCharArray();

        } else {
            nianchar = lunar.split("-")[0].toCharArray();
            monthchar = lunar.split("-")[1].toCharArray();
            daychar = lunar.split("-")[2].toCharArray();
        }
        // Subtracting 48, the character code of '0', turns each digit character into its value,
        // and the year is spelled digit by digit: 2024 becomes 二零二四.
        for (int i = 0; i < nianchar.length; i++)
            year = year + getChinese(nianchar[i] - 48);
        String month;
        // Month 01 becomes 正 rather than 一, 05 becomes 五, 10 becomes 十 and 12 becomes 十二.
        if ((monthchar[0] - 48) == 0) {
            if ((monthchar[1] - 48) == 1) {
                month = "正";
            } else {
                month = getChinese(monthchar[1] - 48);
            }
        } else {
            if ((monthchar[1] - 48) == 0) {
                month = "十";
            } else {
                month = "十" + getChinese(monthchar[1] - 48);
            }
        }
        String day;
        // Day 05 becomes 初五, 20 becomes 二十, 15 becomes 十五 and 23 becomes 二十三. Day 10 becomes
        // 初十.
        if ((daychar[0] - 48) == 0) {

            day = "初" + getChinese(daychar[1] - 48);
        } else {
            if ((daychar[1] - 48) == 0) {
                day = (daychar[0] - 48) == 1 ? "初十" : getChinese(daychar[0] - 48) + "十";
            } else {
                if ((daychar[0] - 48) == 1) {
                    day = "十" + getChinese(daychar[1] - 48);
                } else {
                    day = getChinese(daychar[0] - 48) + "十" + getChinese(daychar[1] - 48);
                }
            }
        }
        if (lunar.split("-").length == 4) {
            lunar = year + "年" + "闰" + month + "月" + day;
        } else {
            lunar = year + "年" + month + "月" + day;
        }
        return lunar;
    }


    /**
     * Reorders the birthday string from year-month-day into day, month and year with no
     * separators, so 1990-05-03 becomes 03051990, and passes it to BirthNumerology. A null
     * birthday, a string with fewer than three parts or any exception from the constructor yields
     * null.
     */
    @JsonIgnore
    public BirthNumerology getComputationalFormula() {
        BirthNumerology number = null;
        if (birthday != null) {
            try {
                String birth = birthday.split("-")[2] + birthday.split("-")[1] + birthday.split("-")[0];
                number = new BirthNumerology(birth);
            } catch (Exception e) {
            	number=null;
            }
        }
        return number;
    }

    /**
     * Falls back to the day part of the birthday string when the field is null, so 1990-05-03
     * gives 3. With a null field and a blank birthday it returns null.
     */
    public Integer getDay() {
        if (day == null && StringUtils.isNotBlank(birthday))
            return Integer.valueOf(birthday.split("-")[2]);
        else
            return day;
    }
    public String getG0(){
    	if (StringUtils.isNotBlank(g0))
    		return g0;
    	else
    		return "0";
    }

    /**
     * Maps M and F, in either case, to 男 and 女; null or any other code gives an empty string.
     */
    @JsonIgnore
    public String getGenderName() {
        if (gender == null)
            return "";
        if ("M".equalsIgnoreCase(gender))
            return "男";
        if ("F".equalsIgnoreCase(gender))
            return "女";
        return "";
    }

    public Integer getGroupId() {
        return groupId;
    }

    public boolean getIsCareer() {
        return isCareer;
    }

    public boolean getIsInterpersonal() {
        return isInterpersonal;
    }

    public boolean getIsLiunian() {
        return isLiunian;
    }

    public boolean getIsPersonality() {
        return isPersonality;
    }

    /**
     * Without an override, returns the text after 年 in lunarbirthday, so 一九九零年五月初五 gives 五月初五. If
     * there is no 年, the override itself, null or empty, is returned. lunarbirthday must be
     * non-null on that path.
     */
    public String getLunarBirthdayName() {
        if (lunarBirthdayName == null || "".equals(lunarBirthdayName)) {
            String str[] = this.lunarbirthday.split("年");
            if (str.length > 1) {
                return str[1];
            } else {
                return lunarBirthdayName;
            }
        }
        return lunarBirthdayName;
    }

    /**
     * Prefers the stored lunar text when it splits on 年 into exactly two parts. Otherwise, if a
     * birthday string exists, it rebuilds the date from the int fields, converts it to lunar and
     * renders the month and day in Chinese. With neither it returns an empty string.
     */
    @JsonIgnore
    public String getLunarBrithdayShort() {
        if (this.lunarbirthday != null && this.lunarbirthday.split("年").length == 2) {
            return this.lunarbirthday.split("年")[1];

        } else if (this.birthday != null) {
            String birthday = null;
            if (this.month < 10) {
                if (this.day < 10) {
                    birthday = this.year + "-" + "0" + this.month + "-" + "0" + this.day;
                } else {
                    birthday = this.year + "-" + "0" + this.month + "-" + this.day;
                }
            } else {
                if (this.day < 10) {
                    birthday = this.year + "-" + this.month + "-" + "0" + this.day;
                } else {
                    birthday = this.year + "-" + this.month + "-" + this.day;
                }
            }
            // tolunarBirthday formats with yyyy-MM-dd, so the result has three parts with
            // two-digit month and day, as getChineseDate needs.
            birthday = tolunarBirthday(birthday);
            if (birthday != null)
                return getChineseDate(birthday).split("年")[1];
            else
                return "";
        }
        return "";
    }

    /**
     * Same fallback as getDay, using the middle part of the birthday string.
     */
    public Integer getMonth() {
        if (month == null && StringUtils.isNotBlank(birthday))
            return Integer.valueOf(birthday.split("-")[1]);
        else
            return month;
    }

    /**
     * Picks a target year, the current one or the next from October on, and builds a range nine
     * years either side of it. It then returns the core number that BirthNumerology derives for
     * the birthday's month and day in that year. For example, in November 2024 the year is 2025
     * and the range is 2016/2025/2034. For a 3 May birthday the number comes from 2025-05-03.
     */
    @JsonIgnore
    public String getNineyear() {
        //当前日期
        Calendar nowcal = Calendar.getInstance();
        int year = nowcal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 9 is October.
        if (nowcal.get(Calendar.MONTH) >= 9) {
            year++;
        }
        String range = (year - 9) + "/" + year + "/" + (year + 9);
        String birthday = this.year + "-" + this.month + "-" + this.day;
        getAge(range, birthday);
        BirthNumerology number = this.getData(range, birthday);
        return number.getCoreNumber();
    }

    /**
     * The address is built from the id with a .jpg ending, and the photo field is not consulted.
     */
    @JsonIgnore
    public String getPhoto() {
    	return "https://oss.photos.example/upload/addressbook/" + id + ".jpg";
    }

    /**
     * Codes 1 to 4 map to fixed names: spouse, family, colleague and friend. Any other code is
     * looked up as a group id among groups stored as a JSON array under LOCAL_ADDRESS_BOOK_GROUP,
     * and that group's name is returned. No match, no stored groups or any exception gives an
     * empty string.
     */
    @JsonIgnore
    public String getRelationshipName() {
    	if (StringUtils.isBlank(relationship))
    		return "";
    	
        if ("1".equals(relationship)) {
            return "夫妻";
        } else if ("2".equals(relationship)) {
            return "家人";
        } else if ("3".equals(relationship)) {
            return "同事";
        } else if ("4".equals(relationship)) {
            return "朋友";
        } else {
        	try {
        		String groupJsons = CrashApplication.getInstance().getProperty("LOCAL_ADDRESS_BOOK_GROUP");
    			if (StringUtils.isNotBlank(groupJsons)){
    				JSONArray jsonArrays = new JSONArray(groupJsons);
    				ObjectMapper mapper = new ObjectMapper();    
    				// Unknown JSON fields are skipped rather than failing the read, in line with
    				// the annotation on AddressBookGroup.
    				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					for(int i = 0 ; i < jsonArrays.length(); i++ ){
						AddressBookGroup store = mapper.readValue(jsonArrays.getJSONObject(i).toString(), AddressBookGroup.class);
						if ((store.getId()).toString().equals(relationship)) {
	        				return  store.getGroupName();
	        			}
					}
    			}
        	} catch (Exception e) {
    			e.printStackTrace();
    		}
            return "";
        }
    }

    /**
     * Gives the same padded year-month-day as getBirthday, built from the int fields, but returns
     * null when the birthday string is null.
     */
    @JsonIgnore
    public String getSolarBrithdayShort() {

        if (this.birthday != null) {
            if (this.month < 10) {
                if (this.day < 10) {
                    return this.year + "-" + "0" + this.month + "-" + "0" + this.day;
                } else {
                    return this.year + "-" + "0" + this.month + "-" + this.day;
                }
            } else {
                if (this.day < 10) {
                    return this.year + "-" + this.month + "-" + "0" + this.day;
                }
            }
            return this.year + "-" + this.month + "-" + this.day;
        }
        return null;
    }

    /**
     * Same fallback as getDay, using the first part of the birthday string.
     */
    public Integer getYear() {
        if (year == null && StringUtils.isNotBlank(birthday))
            return Integer.valueOf(birthday.split("-")[0]);
        else
            return year;
    }

    /**
     * Gives the next occurrence, counted from today, of the given date's month and day, with the
     * day of month lowered by one; values are not zero-padded. If today is that month and day,
     * next year's date is used. A year later than the current one is returned unchanged. For
     * example, today 2024-06-10 with 1990-03-05 gives 2025-3-4.
     */
    public String getbeforebirthday(String secondday) {
        String today = DateUtils.todayDate();
        int todayyear = Integer.parseInt(today.split("-")[0]);
        int todaymonth = Integer.parseInt(today.split("-")[1]);
        int todayday = Integer.parseInt(today.split("-")[2]);

        int secondYear = Integer.parseInt(secondday.split("-")[0]);
        int secondmonth = Integer.parseInt(secondday.split("-")[1]);
        int secondDayOfMonth = Integer.parseInt(secondday.split("-")[2]);
        if (todaymonth == secondmonth && todayday == secondDayOfMonth) {
            secondday = (todayyear + 1) + "-" + secondmonth + "-" + (secondDayOfMonth - 1);
        } else {
            if (todayyear >= secondYear) {
                if (todaymonth < secondmonth) {
                    secondday = todayyear + "-" + secondmonth + "-" + (secondDayOfMonth - 1);
                } else if (todaymonth > secondmonth) {
                    secondday = (todayyear + 1) + "-" + secondmonth + "-" + (secondDayOfMonth - 1);

                } else if (todaymonth == secondmonth) {
                    if (secondDayOfMonth < todayday) {
                        secondday = (todayyear + 1) + "-" + secondmonth + "-" + (secondDayOfMonth - 1);
                    } else if (secondDayOfMonth > todayday) {
                        secondday = todayyear + "-" + secondmonth + "-" + (secondDayOfMonth - 1);
                    }
                }
            }
        }
        return secondday;
    }

    /**
     * Gives the next occurrence, counted from today, of the given date's month and day: this year
     * if it is still ahead, otherwise next year. The input is returned unchanged when today
     * matches it or its year is later than the current one. For example, today 2024-06-10 with
     * 1990-08-20 gives 2024-8-20.
     */
    public String getbirthday(String secondday) {

        String today = DateUtils.todayDate();
        int todayyear = Integer.parseInt(today.split("-")[0]);
        int todaymonth = Integer.parseInt(today.split("-")[1]);
        int todayday = Integer.parseInt(today.split("-")[2]);

        int secondYear = Integer.parseInt(secondday.split("-")[0]);
        int secondmonth = Integer.parseInt(secondday.split("-")[1]);
        int secondDayOfMonth = Integer.parseInt(secondday.split("-")[2]);
        if ((todaymonth != secondmonth || todayday != secondDayOfMonth) && todayyear >= secondYear) {
            if (todaymonth < secondmonth) {
                secondday = todayyear + "-" + secondmonth + "-" + secondDayOfMonth;
            } else if (todaymonth > secondmonth) {
                secondday = (todayyear + 1) + "-" + secondmonth + "-" + secondDayOfMonth;
            } else if (todaymonth == secondmonth) {
                if (secondDayOfMonth < todayday) {
                    secondday = (todayyear + 1) + "-" + secondmonth + "-" + secondDayOfMonth;
                } else if (secondDayOfMonth > todayday) {
                    secondday = todayyear + "-" + secondmonth + "-" + secondDayOfMonth;
                }
            }
        }
        return secondday;
    }

    /**
     * Works like diffdays, but measures from begindate and takes the lunar choice as a parameter.
     * It returns the days to the next occurrence of date's month and day as DateUtils.daysBetween
     * text. It returns null, not 0, when month and day match, and uses date unchanged when its
     * year is later than begindate's. For example, begindate 2024-06-10 with solar date 1990-03-05
     * gives the days to 2025-3-5.
     */
    public String getdateforbirthday(String begindate, String date, boolean isLunar) {
        String firstday = begindate;
        String secondday = date;
        int year = Integer.parseInt(begindate.split("-")[0]);
        int month = Integer.parseInt(begindate.split("-")[1]);
        int day = Integer.parseInt(begindate.split("-")[2]);

        int secondYear = Integer.parseInt(date.split("-")[0]);
        int secondmonth = Integer.parseInt(date.split("-")[1]);
        int secondDayOfMonth = Integer.parseInt(date.split("-")[2]);

        if (month == secondmonth && day == secondDayOfMonth) {
            return null;
        } else {
            if (year >= secondYear) {

                if (month < secondmonth) {

                    secondday = year + "-" + secondmonth + "-" + secondDayOfMonth;
                } else if (month > secondmonth) {

                    if (isLunar) {
                        secondday = tolunarBirthday(year + "-" + secondmonth + "-" + secondDayOfMonth);
                        secondday = toCalendarBirthday(secondday);
                    } else {
                        secondday = (year + 1) + "-" + secondmonth + "-" + secondDayOfMonth;
                    }
                } else if (month == secondmonth) {
                    if (secondDayOfMonth < day) {
                        if (isLunar) {
                            secondday = tolunarBirthday(year + "-" + secondmonth + "-" + secondDayOfMonth);
                            secondday = toCalendarBirthday(secondday);
                        } else {
                            secondday = (year + 1) + "-" + secondmonth + "-" + secondDayOfMonth;
                        }

                    } else if (secondDayOfMonth > day) {
                        secondday = year + "-" + secondmonth + "-" + secondDayOfMonth;
                    }
                }
            }
        }

        DateUtils du = new DateUtils();
        return du.daysBetween(firstday, secondday);
    }

    public void setBirthdayName(String birthdayName) {
        this.birthdayName = birthdayName;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setIsCareer(boolean isCareer) {
        this.isCareer = isCareer;
    }

    public void setIsInterpersonal(boolean isInterpersonal) {
        this.isInterpersonal = isInterpersonal;
    }

    public void setIsLiunian(boolean isLiunian) {
        this.isLiunian = isLiunian;
    }

    public void setIsPersonality(boolean isPersonality) {
        this.isPersonality = isPersonality;
    }

    public void setLunarBirthdayName(String lunarBirthdayName) {
        this.lunarBirthdayName = lunarBirthdayName;
    }

    /**
     * Constructs a LunarDate with the true flag from the parsed year, month and day, and copies
     * its year, month and day into a calendar formatted as yyyy-MM-dd. diffdays feeds it lunar
     * dates from tolunarBirthday to get this year's solar date. Only the date fields are set, and
     * the pattern drops the time.
     */
    public String toCalendar(String chaxunshijian) {
        Calendar cd = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        LunarDate lc = new LunarDate(true, Integer.parseInt(chaxunshijian.split("-")[0]), Integer.parseInt(chaxunshijian.split("-")[1]), Integer.parseInt(chaxunshijian.split("-")[2]));
        cd.set(Calendar.YEAR, lc.get(Calendar.YEAR));
        cd.set(Calendar.MONTH, lc.get(Calendar.MONTH));
        cd.set(Calendar.DAY_OF_MONTH, lc.get(Calendar.DAY_OF_MONTH));

        return dateFormat.format(cd.getTime());
    }


    /**
     * Same as toCalendar, but one is added to the year first: 2024-05-05 is read as 2025, 5, 5,
     * giving the date one year on.
     */
    public String toCalendarBirthday(String chaxunshijian) {
        Calendar cd = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int nianweishu = Integer.parseInt(chaxunshijian.split("-")[0]);
        int yueweishu = Integer.parseInt(chaxunshijian.split("-")[1]);
        int riweishu = Integer.parseInt(chaxunshijian.split("-")[2]);
        LunarDate lc = new LunarDate(true, (nianweishu + 1), yueweishu, riweishu);
        cd.set(Calendar.YEAR, lc.get(Calendar.YEAR));
        cd.set(Calendar.MONTH, lc.get(Calendar.MONTH));
        cd.set(Calendar.DAY_OF_MONTH, lc.get(Calendar.DAY_OF_MONTH));

        return dateFormat.format(cd.getTime());
    }

    /**
     * Converts a dash-separated solar date to lunar and formats the lunar year, month and day with
     * the yyyy-MM-dd pattern, so month and day always come out as two digits.
     */
    @SuppressLint("WrongConstant")
    public String tolunarBirthday(String chaxunshijian) {
        Calendar cd = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The month is passed in lowered by one. The lunar month read back is also lowered by one
        // before it is set as Calendar.MONTH, which counts from zero, and formatting then prints
        // it one-based again.
        LunarDate lc = new LunarDate(Integer.parseInt(chaxunshijian.split("-")[0]), Integer.parseInt(chaxunshijian.split("-")[1]) - 1, Integer.parseInt(chaxunshijian.split("-")[2]));
        // 801/802/803: 农历的年、月、日字段
        cd.set(Calendar.YEAR, lc.get(801));
        cd.set(Calendar.MONTH, lc.get(802) - 1);
        cd.set(Calendar.DAY_OF_MONTH, lc.get(803));

        return dateFormat.format(cd.getTime());
    }

}
