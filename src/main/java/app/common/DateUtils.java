/*
 * Static helpers that format, parse and shift dates and times as strings, mostly in the fixed
 * "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" layouts, plus generators of timestamp-based numeric IDs.
 * Most methods build a fresh SimpleDateFormat pinned to GMT+08:00, so their results do not follow
 * the device zone. The Calendar-based week and month helpers, and a few formatters, use the
 * default zone and locale instead. Results of one helper feed others: parseDateOnly underlies the
 * weekday, day-shift and month-start logic, monthEndDate asks isLeapYear, and listMonthsBetween
 * leans on monthStart. The only shared state is the generatedIds list used by uniqueId; since
 * SimpleDateFormat is not thread-safe, no formatter instance is kept between calls.
 */
package app.common;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang.RandomStringUtils;

public class DateUtils
{
  /**
   * Date-only layout; parseToEpochMillis reads it, while the other methods spell the same pattern
   * inline.
   */
  public static final String datePattern = "yyyy-MM-dd";
  public static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
  /**
   * Remembers IDs handed out by uniqueId so that repeats are retried; it is public and mutable,
   * and it is emptied once it holds more than 10000 entries, so uniqueness is checked only against
   * recent IDs.
   */
  public static List<String> generatedIds = new ArrayList<>();

  /**
   * Returns an ID absent from checkset and adds it there, so the caller's list is changed; a null
   * list yields "" without generating anything.
   */
  public static String generateUniqueWithin (int len, List <String> checkset)
  {
    if (checkset == null)
      return "";

    String seedValue = uniqueId (len);

    // uniqueId already avoids its own recent IDs; this loop also avoids any value that the
    // caller's set holds.
    while (checkset.contains (seedValue))
      seedValue = uniqueId (len);

    checkset.add (seedValue);
    return seedValue;
  }

  /**
   * The result is a 14-digit GMT+08:00 timestamp followed by len random digits, so len 4 gives 18
   * characters.
   */
  public static String uniqueId (int len)
  {
    // Clearing bounds the memory and the linear contains scan; after a clear, an earlier ID can be
    // produced again.
    if (generatedIds.size() > 10000)
      generatedIds.clear();

    String seedValue = timestampId (len);

    while (generatedIds.contains (seedValue))
      seedValue = timestampId (len);

    generatedIds.add (seedValue);
    return seedValue;
  }

  public static String timestampId (int len)
  {
    try
    {
      // Sleeping a millisecond spaces successive calls apart, but the second-resolution prefix
      // still repeats within a second, so the random tail is what separates IDs there.
      Thread.sleep (1);
    }

    catch (InterruptedException e1)
    {
      e1.printStackTrace();
    }

    String datepart = formatNow ("yyyyMMddHHmmss");
    String randompart = RandomStringUtils.randomNumeric (len);
    return "" + datepart + randompart;
  }

  public static Date now()
  {
    return new Date();
  }

  /**
   * Returns the current instant cut to whole seconds: formatting and reparsing with the same
   * GMT+08:00 pattern drops the milliseconds.
   */
  public static Date nowDateTime()
  {
    Date date = new Date();
    String pattern = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.parse (sdf.format (date), new ParsePosition (0));
  }

  /**
   * Returns midnight of the current GMT+08:00 day as a Date, by formatting only the date part and
   * parsing it back.
   */
  public static Date today()
  {
    Date date = new Date();
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.parse (sdf.format (date), new ParsePosition (0));
  }

  /**
   * Goes to the first of the month named in datestr (its first 8 characters "yyyy-MM-" plus "01")
   * and steps back to the Sunday on or before it, since DAY_OF_WEEK counts Sunday as 1. If the 1st
   * is a Wednesday (4), diff is 1 - 4 = -3 and addDays returns the date three days earlier; if the
   * 1st is a Sunday, diff is 0.
   */
  public static String mondayOfWeek (String datestr)
  {
    String firstdayString = datestr.substring (0, 8) + "01";
    Date currentDate = DateUtils.parseDateOnly (firstdayString);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime (currentDate);
    int weekday = calendar.get (Calendar.DAY_OF_WEEK);
    int diff = 1 - weekday;
    return DateUtils.addDays (firstdayString, "" + diff);
  }

  /**
   * Adds a signed whole number of minutes to a "yyyy-MM-dd HH:mm:ss" string at GMT+08:00.
   * "…10:50:00" with "15" gives "…11:05:00", rolling the hour and, if needed, the date. Unparsable
   * text or a non-integer minutes string returns "".
   */
  public static String addMinutes (String datetimestr, String minutes)
  {
    DateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));

    try
    {
      Date date = sdf.parse (datetimestr);
      // Works in seconds: getTime()/1000 drops milliseconds, which the output pattern does not
      // show anyway.
      long tmpTime = (long) (date.getTime() / 1000 + Integer.parseInt (minutes) * 60);
      date.setTime (tmpTime * 1000L);
      return sdf.format (date);
    }

    catch (Exception e)
    {
      return "";
    }
  }

  /**
   * Each character is a separate nextInt(10) digit, so leading zeros are kept; a length of zero or
   * less returns "".
   */
  public static String randomDigits (int length)
  {
    Random rg = new Random();
    String result = "";
    if (length == 0)
    {
      return "";
    }

    for (int i = 0; i < length; i++)
    {
      result += (rg.nextInt (10));
    }

    return result;
  }

  /**
   * 取得当前年份与周
   */
  public static String currentYearWeek ()
  {
    // Locale.CHINA decides the first day of the week and how many days week 1 needs, and so which
    // week number is reported.
    Calendar calendar = Calendar.getInstance (Locale.CHINA);
    String weekstr = Integer.toString (calendar.get (Calendar.WEEK_OF_YEAR));

    // Pads to two digits so that week 7 becomes "07" and the result is always the year followed by
    // a two-digit week.
    if (weekstr.length() == 1)
    {
      weekstr = "0" + weekstr;
    }

    // Late December days can fall in week 1 of the following year; in that case the year is raised
    // by one, so the pair reads next year plus "01".
    String yearweek = Integer.toString (calendar.get (Calendar.YEAR) + ((calendar.get (Calendar.MONTH) == Calendar.DECEMBER && calendar.get (Calendar.WEEK_OF_YEAR) == 1) ? 1 : 0)) + weekstr;
    return yearweek;
  }

  public static String currentDateTimeString ()
  {
    Date date = new Date();
    String pattern = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (date);
  }

  /**
   * Upper-case Y is SimpleDateFormat's week year, which in the days around New Year can differ
   * from the calendar year given by y; "YY" prints its last two digits.
   */
  public static String nowYearUpperPattern ()
  {
    Date date = new Date();
    String pattern = "YY-MM-dd HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (date);
  }

  public static String nowYearUpperPatternAlt ()
  {
    Date date = new Date();
    String pattern = "YY-MM-dd HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (date);
  }

  public static String todayDate ()
  {
    Date date = new Date();
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (date);
  }

  public static String currentCompactTimestamp ()
  {
    Date date = new Date();
    String pattern = "yyyyMMddHHmmss";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (date);
  }

  /**
   * Formats the current instant with any caller pattern at GMT+08:00; an invalid pattern makes the
   * SimpleDateFormat constructor throw IllegalArgumentException.
   */
  public static String currentFormatted (String pattern)
  {
    Date date = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (date);
  }

  /**
   * Characters 14 to 16 of "yyyy-MM-dd HH:mm:ss" are the minutes, so this yields two digits such
   * as "05".
   */
  public static String currentMinuteString ()
  {
    String pattern = "yyyy-MM-dd HH:mm:ss";
    Date date = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (date).substring (14, 16);
  }

  public static String currentTimeOfDay ()
  {
    String pattern = "HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (new Date());
  }

  /**
   * 计算两日期（yyyy-MM-dd）相差的天数（绝对值），解析失败时返回"1"
   */
  public static String daysBetween (String date1, String date2)
  {
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    // Whole days come from dividing by 86400000, which truncates; the fixed GMT+08:00 offset has
    // no daylight saving, so two parsed midnights differ by exact multiples of a day.
    long diff = 0;

    try
    {
      Date d1 = sdf.parse (date1);
      Date d2 = sdf.parse (date2);
      long time1 = d1.getTime();
      long time2 = d2.getTime();

      // Swapping makes the result non-negative whatever the argument order, so dates 3 days apart
      // give "3" either way.
      if (time1 < time2)
      {
        long tmp = time1;
        time1 = time2;
        time2 = tmp;
      }

      diff = (time1 - time2) / (1000 * 60 * 60 * 24);
    }

    catch (Exception e)
    {
      e.printStackTrace();
      return "1";
    }

    return diff + "";
  }

  /**
   * Takes two "HH:mm" times and returns time1 minus time2 in decimal hours, or "0" when that is
   * not positive. "10:30" and "09:15" give 10.5 - 9.25 = "1.25"; "09:40" and "09:50" pass the hour
   * test but give a negative value, and so "0". An argument without a colon makes items[1] throw.
   */
  public static String hoursDifference (String time1, String time2)
  {
    String[] items1 = time1.split (":");
    String[] items2 = time2.split (":");

    if (Integer.parseInt (items1[0]) < Integer.parseInt (items2[0]))
    {
      return "0";
    }

    double result = Double.parseDouble (items1[0]) + Double.parseDouble (items1[1]) / 60 - (Double.parseDouble (items2[0]) + Double.parseDouble (items2[1]) / 60);

    if (result > 0)
    {
      return "" + result;
    }
    else
    {
      return "0";
    }
  }

  /**
   * Same steps as currentFormatted; timestampId relies on it for the compact date prefix of each
   * ID.
   */
  public static String formatNow (String pattern)
  {
    Date date = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.format (date);
  }

  /**
   * Returns the full day name, such as "Monday"; the Calendar and the formatter use the default
   * zone, while the date was parsed as GMT+08:00 midnight.
   */
  public static String englishWeekdayName (String datestr)
  {
    Date date = DateUtils.parseDateOnly (datestr);
    // The day name is always in English.
    SimpleDateFormat formatter = new SimpleDateFormat ("EEEE", Locale.ENGLISH);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime (date);
    return formatter.format (calendar.getTime());
  }

  /**
   * Moves datestr to the given weekday, "0" for Sunday through "6" for Saturday, mapped to
   * Calendar's 1 to 7; the target lies in the same Calendar week, whose first day comes from the
   * default locale. "1" sets DAY_OF_WEEK 2, the Monday of that week. Any other weekday string
   * leaves the date as parsed.
   */
  public static String dateForWeekday (String datestr, String weekday)
  {
    Date date = DateUtils.parseDateOnly (datestr);
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat df = new SimpleDateFormat (pattern);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime (date);

    if (weekday.equals ("1"))
    {
      calendar.set (Calendar.DAY_OF_WEEK, 2);
    }

    else if (weekday.equals ("2"))
    {
      calendar.set (Calendar.DAY_OF_WEEK, 3);
    }

    else if (weekday.equals ("3"))
    {
      calendar.set (Calendar.DAY_OF_WEEK, 4);
    }

    else if (weekday.equals ("4"))
    {
      calendar.set (Calendar.DAY_OF_WEEK, 5);
    }

    else if (weekday.equals ("5"))
    {
      calendar.set (Calendar.DAY_OF_WEEK, 6);
    }

    else if (weekday.equals ("6"))
    {
      calendar.set (Calendar.DAY_OF_WEEK, 7);
    }

    else if (weekday.equals ("0"))
    {
      calendar.set (Calendar.DAY_OF_WEEK, 1);
    }

    return df.format (calendar.getTime());
  }

  /**
   * Returns Calendar's number, "1" for Sunday up to "7" for Saturday. A string that does not parse
   * yields a null Date, and setTime then throws.
   */
  public static String dayOfWeekNumber (String datestr)
  {
    Date date = DateUtils.parseDateOnly (datestr);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime (date);
    return String.valueOf (calendar.get (Calendar.DAY_OF_WEEK));
  }

  /**
   * Maps the Calendar day number to the Chinese day name, "1" being Sunday; any other value is
   * returned unchanged.
   */
  public static String chineseWeekday (String datestr)
  {
    String w = DateUtils.dayOfWeekNumber (datestr);

    if ("1".equals (w))
    {
      return "星期日";
    }

    if ("2".equals (w))
    {
      return "星期一";
    }

    if ("3".equals (w))
    {
      return "星期二";
    }

    if ("4".equals (w))
    {
      return "星期三";
    }

    if ("5".equals (w))
    {
      return "星期四";
    }

    if ("6".equals (w))
    {
      return "星期五";
    }

    if ("7".equals (w))
    {
      return "星期六";
    }

    return w;
  }

  /**
   * 判断是否闰年
   */
  public static boolean isLeapYear (String datestr)
  {
    // A string that does not parse gives a null Date, and setTime then throws; the year is read in
    // the default zone from a GMT+08:00 midnight.
    Date date = DateUtils.parseDateOnly (datestr);
    GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
    gc.setTime (date);
    // 2000 is leap by the 400 rule; 1900 is not, by the 100 rule. The cast needs the default
    // calendar to be Gregorian.
    int year = gc.get (Calendar.YEAR);

    if ((year % 400) == 0)
    {
      return true;
    }
    else if ((year % 4) == 0)
    {
      if ((year % 100) == 0)
      {
        return false;
      }
      else
      {
        return true;
      }
    }

    else
    {
      return false;
    }
  }

  /**
   * 返回checkday是否在referday的一周之内
   *
   * @param checkday Date
   * @param referday Date
   * @return boolean
   */
  public static boolean isSameWeek (Date checkday, Date referday)
  {
    // Both calendars use the default locale, which sets where weeks start and which late-December
    // days count as week 1.
    Calendar ck1 = Calendar.getInstance();
    Calendar ck2 = Calendar.getInstance();
    ck1.setTime (checkday);
    ck2.setTime (referday);
    int yearDif = ck1.get (Calendar.YEAR) - ck2.get (Calendar.YEAR);

    if (yearDif == 0)
    { //在同一年
      if (ck1.get (Calendar.WEEK_OF_YEAR) == ck2.get (Calendar.WEEK_OF_YEAR))
      { //在同一周
        return true;
      }
    }

    else if (1 == yearDif)
    { //checkday为第2年
      // A January checkday and a December referday share a week only when the December day already
      // reports the new year's week 1, since both must give the same WEEK_OF_YEAR.
      if ((Calendar.DECEMBER == ck2.get (Calendar.MONTH)) && (ck1.get (Calendar.WEEK_OF_YEAR) == ck2.get (Calendar.WEEK_OF_YEAR)))
      {
        return true;
      }
    }

    else if (-1 == yearDif)
    { //checkday为第1年
      // Mirror case: checkday is the December date and referday lies in the following year.
      if ((Calendar.DECEMBER == ck1.get (Calendar.MONTH)) && (ck1.get (Calendar.WEEK_OF_YEAR) == ck2.get (Calendar.WEEK_OF_YEAR)))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Splits a millisecond span into days, hours, minutes and seconds and puts the fixed text before
   * them. Days appear only when positive, and hours, minutes and seconds below 10 get a leading 0.
   * 90061000 ms is 90061 s: 1 day, 1 hour, 1 minute and 1 second, giving "距离开领还剩1天01:01:01".
   * Milliseconds under a second are dropped.
   */
  public static String formatCountdown (long countdown_ms)
  {
    long gap_second = countdown_ms / 1000; //间隔时间（秒）

    long day = gap_second / (24 * 60 * 60); //天
    gap_second = (gap_second - day * 24 * 60 * 60);

    long hour = gap_second / (60 * 60); //小时
    gap_second = (gap_second - hour * 60 * 60);

    long minute = gap_second / (60); //分
    gap_second = (gap_second - minute * 60);

    long second = gap_second; //秒

    // In the day branch, hours from 10 up are printed as they are, without padding.
    if (day > 0)
    {
      if ((hour >= 0) && (hour < 10))
      {
        if ((minute < 10) && (second < 10))
        {
          return "距离开领还剩" + day + "天0" + hour + ":0" + minute + ":0" + second;
        }
        else if (minute < 10)
        {
          return "距离开领还剩" + day + "天0" + hour + ":0" + minute + ":" + second;
        }
        else if (second < 10)
        {
          return "距离开领还剩" + day + "天0" + hour + ":" + minute + ":0" + second;
        }
        else
        {
          return "距离开领还剩" + day + "天0" + hour + ":" + minute + ":" + second;
        }
      }
      else
      {
        if ((minute < 10) && (second < 10))
        {
          return "距离开领还剩" + day + "天" + hour + ":0" + minute + ":0" + second;
        }
        else if (minute < 10)
        {
          return "距离开领还剩" + day + "天" + hour + ":0" + minute + ":" + second;
        }
        else if (second < 10)
        {
          return "距离开领还剩" + day + "天" + hour + ":" + minute + ":0" + second;
        }
        else
        {
          return "距离开领还剩" + day + "天" + hour + ":" + minute + ":" + second;
        }
      }
    }
    else if (hour >= 0)
    {
      if ((hour >= 0) && (hour < 10))
      {
        if ((minute < 10) && (second < 10))
        {
          return "距离开领还剩0" + hour + ":0" + minute + ":0" + second;
        }
        else if (minute < 10)
        {
          return "距离开领还剩0" + hour + ":0" + minute + ":" + second;
        }
        else if (second < 10)
        {
          return "距离开领还剩0" + hour + ":" + minute + ":0" + second;
        }
        else
        {
          return "距离开领还剩0" + hour + ":" + minute + ":" + second;
        }
      }
      else
      {
        if ((minute < 10) && (second < 10))
        {
          return "距离开领还剩" + hour + ":0" + minute + ":0" + second;
        }
        else if (minute < 10)
        {
          return "距离开领还剩" + hour + ":0" + minute + ":" + second;
        }
        else if (second < 10)
        {
          return "距离开领还剩" + hour + ":" + minute + ":0" + second;
        }
        else
        {
          return "距离开领还剩" + hour + ":" + minute + ":" + second;
        }
      }
    }
    else if (minute >= 0)
    {
      if ((minute < 10) && (second < 10))
      {
        return "距离开领还剩0:0" + minute + ":0" + second;
      }
      else if (minute < 10)
      {
        return "距离开领还剩0:0" + minute + ":" + second;
      }
      else if (second < 10)
      {
        return "距离开领还剩0:" + minute + ":0" + second;
      }
      else
      {
        return "距离开领还剩0:" + minute + ":" + second;
      }
    }
    else if (second >= 0)
    {
      if (second < 10)
      {
        return "距离开领还剩0:0:0" + second;
      }
      else
      {
        return "距离开领还剩0:0:" + second;
      }
    }
    else
    {
      return "";
    }
  }

  public static Date toDate (long timeStampMillis)
  {
    return new Date (timeStampMillis);
  }

  /**
   * Returns false for null. Input longer than 10 characters must match the date-time pattern, and
   * shorter input the date-only one. Only a ParseException counts as invalid, and DateFormat.parse
   * accepts trailing characters after a match.
   */
  public static boolean isValidDate (String datestr)
  {
    SimpleDateFormat sdf;
    // Replaced below in both branches.
    sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

    if (datestr == null)
    {
      return false;
    }

    if (datestr.length() > 10)
    {
      sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    }

    else
    {
      sdf = new SimpleDateFormat ("yyyy-MM-dd");
    }

    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));

    try
    {
      sdf.parse (datestr);
      return true;
    }

    catch (ParseException e)
    {
      return false;
    }
  }

  /**
   * Prints the epoch millis of a sample date-time parsed with the date-only pattern; the time part
   * is ignored because parsing stops after the date.
   */
  public static void main (String args[]) throws Exception
  {
    System.out.println (parseToEpochMillis ("2016-01-01 12:12:12"));
  }

  /**
   * Returns the signed minutes from timestamp1 to timestamp2, truncated toward zero; a span under
   * one minute, equal times included, returns 1 instead of 0. Unparsable input gives a null Date
   * and throws on getTime.
   */
  public static int minutesBetween (String timestamp1, String timestamp2)
  {
    Date date1 = DateUtils.parseDateTimeAlt (timestamp1);
    Date date2 = DateUtils.parseDateTimeAlt (timestamp2);
    // The long difference is cast to int, so spans beyond Integer.MAX_VALUE minutes, about 4080
    // years, wrap around.
    int minutes = (int) ((date2.getTime() - date1.getTime()) / 1000L / 60L);

    if (minutes == 0)
    {
      return 1;
    }

    return minutes;
  }

  /**
   * 对参数格式为yyyy-MM-dd的日期字符形式进行解析,也就是将一个日期的字符串转换成java.util.Date对象.
   * (注意:不能对带时分秒的字符串进行解析)
   *
   * @param date 参数格式为yyyy-MM-dd的日期字符串
   * @return java.util.Date
   */
  public static Date parseDateOnly (String date)
  {
    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    // Uses the ParsePosition overload, so a failed parse returns null instead of throwing; callers
    // that dereference the result then throw NullPointerException.
    return sdf.parse (date, new ParsePosition (0));
  }

  /**
   * 计算两日期相差的分钟
   *
   * @cstart yyyy-MM-dd
   * @cend yyyy-MM-dd
   * @return 相差分钟数
   */
  public static int minutesDifference (String cstart, String cend)
  {
    // Both dates parse to GMT+08:00 midnights, so the result is 1440 times the day count: dates 2
    // days apart give 2880, and the result is negative when cend comes before cstart.
    Date date1 = DateUtils.parseDateOnlyAlt (cstart);
    Date date2 = DateUtils.parseDateOnlyAlt (cend);
    return (int) ((date2.getTime() - date1.getTime()) / 1000L / 60L);
  }

  public static Date parseDateTime (String date)
  {
    //当日期时间形式大都为yyyy-MM-dd HH:mm:ss类似的
    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    // Returns null when the text does not match; trailing text after the seconds is ignored.
    return sdf.parse (date, new ParsePosition (0));
  }

  /**
   * 参数单位毫秒，返回不足一分钟的剩余秒数
   */
  public static String secondsOfMinute (long second)
  {
    // Divides by 1000 and keeps the remainder of 60, which the earlier % 86400 and % 3600 do not
    // change. 125000 ms gives 125 s and "5"; a negative input keeps its sign, so -5000 gives "-5".
    second = second / 1000;

    second = second % 86400; //剩余秒数

    second = second % 3600; //剩余秒数

    second = second % 60; //剩余秒数

    return second + "";
  }

  public static Date parseDateTimeAlt (String date)
  {
    //当日期时间形式大都为yyyy-MM-dd HH:mm:ss类似的
    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.parse (date, new ParsePosition (0));
  }

  /**
   * 格式化为yyyy-MM-dd
   */
  public static String formatDate (Date sDate)
  {
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat sdfInput = new SimpleDateFormat (pattern);
    sdfInput.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdfInput.format (sDate);
  }

  /**
   * parseDateOnly的别名，意思其实一样.
   */
  public static Date parseDateOnlyAlt (String date)
  {
    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.parse (date, new ParsePosition (0));
  }

  public static String formatDateTime (Date sDate)
  {
    String pattern = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat sdfInput = new SimpleDateFormat (pattern);
    sdfInput.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    String dateString = sdfInput.format (sDate);
    return dateString;
  }

  /**
   * Parses with any caller pattern at GMT+08:00; a ParseException is printed and turned into null.
   */
  public static Date parseWithPattern (String dateString, String pattern)
  {
    DateFormat df = new SimpleDateFormat (pattern);
    df.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    Date date = null;

    try
    {
      date = df.parse (dateString);
    }

    catch (ParseException e)
    {
      e.printStackTrace();
      return null;
    }

    return date;
  }

  public static String formatMonthDay (Date date)
  {
    String pattern = "MM月dd日";
    // Goes through formatWithPattern, so the month and day are read at GMT+08:00.
    return formatWithPattern (date, pattern);
  }

  public static long parseDateTimeMillis (String datetime)
  {
    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    // getTime is called on the parse result directly, so text that does not parse throws
    // NullPointerException instead of returning a value.
    return sdf.parse (datetime, new ParsePosition (0)).getTime();
  }

  public static String formatWithPattern (Date sDate, String pattern)
  {
    SimpleDateFormat sdfInput = new SimpleDateFormat (pattern);
    sdfInput.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    String dateString = sdfInput.format (sDate);
    return dateString;
  }

  public static long parseDateMillis (String date)
  {
    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.parse (date, new ParsePosition (0)).getTime();
  }

  public static String formatChineseDate (Date sDate)
  {
    String pattern = "yyyy年MM月dd日";
    SimpleDateFormat sdfInput = new SimpleDateFormat (pattern);
    sdfInput.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdfInput.format (sDate);
  }

  public static long parseCompactDateMillis (String datetime)
  {
    SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.parse (datetime, new ParsePosition (0)).getTime();
  }

  public static String formatSlashDate (Date sDate)
  {
    String pattern = "yyyy/MM/dd";
    SimpleDateFormat sdfInput = new SimpleDateFormat (pattern);
    sdfInput.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdfInput.format (sDate);
  }

  public static long parseDateTimeEpoch (String datetime)
  {
    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdf.parse (datetime, new ParsePosition (0)).getTime();
  }

  public static String formatIsoDay (Date sDate)
  {
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat sdfInput = new SimpleDateFormat (pattern);
    sdfInput.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    return sdfInput.format (sDate);
  }

  /**
   * Reparses "yyyy-MM-dd" text and emits "MM.dd"; the second formatter uses the default zone.
   */
  public static String monthDotDay (String datestr)
  {
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    Date date = null;

    try
    {
      // On a parse failure an empty string is returned.
      date = sdf.parse (datestr);
    }

    catch (ParseException e)
    {
      e.printStackTrace();
      return "";
    }

    SimpleDateFormat sf = new SimpleDateFormat ("MM.dd");
    return sf.format (date);
  }

  public static String currentDayOfMonth ()
  {
    Date date = new Date();
    String pattern = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    // Characters 8 to 10 of the date-time string are the day of the month, such as "07".
    return sdf.format (date).substring (8, 10);
  }

  public static String formatMonthDayChinese (String datestring)
  {
    Date date = DateUtils.parseDateOnlyAlt (datestring);
    String pattern = "MM月dd日";
    return formatWithPattern (date, pattern);
  }

  /**
   * 计算两时间相差天数
   *
   * @cstart yyyy-MM-dd
   * @cend yyyy-MM-dd
   * @return 相差天数
   */
  public static long dayDifference (String strDate, String endDate)
  {
    // Either argument null or empty returns 0 without parsing, while a parse failure returns 1.
    if (strDate != null && !strDate.equals ("") && endDate != null && !endDate.equals (""))
    {
      long day = 0;
      Date date = null;
      String pattern = "yyyy-MM-dd";
      SimpleDateFormat sdf = new SimpleDateFormat (pattern);
      sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
      Date date2 = null;

      try
      {
        date = sdf.parse (strDate);
        date2 = sdf.parse (endDate);
      }

      catch (Exception e)
      {
        e.printStackTrace();
        return 1;
      }

      Log.i ("date=", "" + date2.getTime());
      // Positive when strDate is later than endDate; the integer division truncates to whole days.
      day = (date.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);
      return day;
    }

    return 0;
  }

  /**
   * Reads epoch as a decimal millisecond count, which DateFormat.format accepts as a Number;
   * non-numeric text throws NumberFormatException. The formatter uses the default zone.
   */
  public static String formatEpochMonthDay (String epoch)
  {
    Long d = new Long (epoch);
    SimpleDateFormat sf = new SimpleDateFormat ("MM.dd");
    return sf.format (d);
  }

  /**
   * yyyy-mm-dd to 数字式 如 26JUN10
   */
  public static String dateCodeFromString (String tmpdate)
  {
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    // An unparsable string gives null, and toString then throws.
    Date d = sdf.parse (tmpdate, new ParsePosition (0));
    // Date.toString renders "EEE MMM dd HH:mm:ss zzz yyyy" in the default zone, so split parts 2,
    // 1 and 5 are the day, the month abbreviation and the year; the month is upper-cased and only
    // the last two digits of the year are kept.
    String[] dp = d.toString().split (" ");
    String result = dp[2] + dp[1].toUpperCase() + dp[5].substring (2, 4);
    return result;
  }

  /**
   * Parses with datePattern; a failure makes parseWithPattern return null, and getTime then throws
   * NullPointerException.
   */
  public static Long parseToEpochMillis (String datestr)
  {
    String pattern = DateUtils.datePattern;
    Date result = parseWithPattern (datestr, pattern);
    return result.getTime();
  }

  public static String currentMonthEnd ()
  {
    return DateUtils.monthEndDate (DateUtils.todayDate());
  }

  /**
   * Splits a dash-separated date: posi 1 gives "MM.dd", posi 2 gives "MM/dd", and any other value
   * gives "yyyy.MM.dd"; fewer than three parts returns "". The parts are copied as text, without
   * validation.
   */
  public static String formatVersionDate (String data, int posi)
  {
    String[] items = data.split ("-");

    if (items.length > 2)
    {
      if (posi == 1)
      {
        return items[1] + "." + items[2];
      }

      if (posi == 2)
      {
        return items[1] + "/" + items[2];
      }

      return items[0] + "." + items[1]+"."+items[2];
    }

    return "";
  }

  /**
   * Expects "yyyy-MM-dd": keeps the first 8 characters "yyyy-MM-" and appends the month's last
   * day, found from the month number at characters 5 to 7. February asks isLeapYear, which parses
   * the whole field, so "…-02-10" in a leap year becomes "…-02-29".
   */
  public static String monthEndDate (String field)
  {
    String syear = field.substring (0, 8); //取到（年 + -+月+-）的文本串
    int month = Integer.parseInt (field.substring (5, 7)); //把月字段转换成数值型

    //判断31天的月份
    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
    {
      return syear + "31";
    }

    //判断30天的月份
    else if (month == 4 || month == 6 || month == 9 || month == 11)
    {
      return syear + "30";
    }

    //判断闰平年月份的天数
    else
    {
      if (DateUtils.isLeapYear (field)) //闰年
      {
        return syear + "29"; //把天数也拼接上
      }

      else //平年
      {
        return syear + "28"; //把天数也拼接上
      }
    }
  }

  public static Date parseUtcTimestamp (String utctime) throws ParseException
  {
    DateFormat df = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
    DateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    // Every "Z" becomes " UTC", so the trailing Z letter in the pattern can parse the zone name;
    // the input also needs a literal T and milliseconds.
    utctime = utctime.replace ("Z", " UTC");
    System.out.println (utctime);
    Date d = df.parse (utctime);
    // Formatting and reparsing with the same default-zone pattern keeps the instant to the second
    // but drops the milliseconds.
    String text = sdf.format (d);
    d = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse (text);
    return d;
  }

  /**
   * 取得当月的第一天
   */
  public static String currentMonthStart()
  {
    // The year and month come from the GMT+08:00 clock through formatNow.
    return DateUtils.formatNow ("yyyy-MM") + "-01";
  }

  /**
   * 取得某月的第一天
   */
  public static String monthStart(int year,int month)
  {
    // month is zero-based like Calendar.MONTH, so 0 is January; values past 11 roll into later
    // years, which listMonthsBetween depends on. The formatter uses the default zone.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR,year);
    c.set(Calendar.MONTH,month);
    // getMinimum(DATE) is 1, so the result is always the first of the month.
    c.set(Calendar.DATE, c.getMinimum(Calendar.DATE));
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    return sf.format(c.getTime());
  }

  /**
   * 取得当前小时
   */
  public static String currentHour ()
  {
    Date date = new Date();
    String pattern = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat (pattern);
    sdf.setTimeZone (TimeZone.getTimeZone ("GMT+08:00"));
    // Characters 11 to 13 of the date-time string are the hour, in 24-hour form.
    return sdf.format (date).substring (11, 13);
  }

  /**
   * 当前时间减去 days × 86400000 毫秒
   */
  public static Date dateBefore(long days)
  {
    // Each day counts as exactly 86400000 ms; negative days give a time in the future.
    long millis = DateUtils.now().getTime();
    millis -= days * 86400000L;
    return new Date(millis);
  }
  
  /**
   * 取得某年某月的最后一天
   */
  public static String monthEnd(int year,int month)
  {
    Calendar c = Calendar.getInstance();
    // month is zero-based here too. Day 1 is set first so that a current day such as the 31st
    // cannot roll a shorter target month into the next one when getActualMaximum recomputes the
    // fields.
    c.set(Calendar.DATE, 1);
    c.set(Calendar.YEAR,year);
    c.set(Calendar.MONTH,month);
    c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    return sf.format(c.getTime());
  }
  
  /**
   * 取得当前月份
   */
  public static String currentMonth()
  {
    Date date = new Date();
    String pattern = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    // Characters 5 to 7 of the date-time string are the two-digit month.
    return sdf.format(date).substring(5, 7);
  }
  
  /**
   * 获取一段时间间隔内的月份
   *
   * @param start
   * 开始时间（yyyy-MM，如2017-02）
   * @param end
   * 结束时间(yyyy-MM，如2017-12)
   * @return 返回yyyy-MM-DD格式数据
   */
  public static List<String> listMonthsBetween(String start , String end)
  {
    List<String> monthList = new ArrayList<>();
    
    // dateInterval is the month count minus one. November of one year to February of the next
    // gives 1 * 12 + (2 - 11) = 3, so four entries are produced; an end before the start gives a
    // negative interval and an empty list.
    Integer dateInterval = 0;
    start = start + "-01";
    end = end + "-01";
    String[] startArr = start.split("-");
    String[] endArr = end.split("-");
    if(endArr[0].equals(startArr[0])){
      // In the same year, only the month numbers differ, and the variable named years holds a
      // month difference.
      Integer years = Integer.valueOf(endArr[1]) - Integer.valueOf(startArr[1]);
      dateInterval =  Integer.valueOf(years);
    }else{
      Integer years = Integer.valueOf(endArr[0]) - Integer.valueOf(startArr[0]);
      Integer monthDiffs = Integer.valueOf(endArr[1]) - Integer.valueOf(startArr[1]);
      dateInterval = (years * 12) + (monthDiffs);
    }
    
    for(int i=0;i<=dateInterval;i++){
      // Entry i is the 1st of the month i months after the start month.
      Integer j = Integer.valueOf(startArr[1]) - 1 + i;
      // Passing a month index above 11 lets monthStart's Calendar roll into later years, so the
      // start year can stay fixed in the call.
      String date = monthStart(Integer.valueOf(startArr[0]), j);
      monthList.add(date);
    }
    return monthList;
  }
  
  /**
   * 对日期进行日推迟或日提前
   */
  public static String addDays(String datestr,String daynum)
  {
    // Shifts a "yyyy-MM-dd" date by daynum days, with negative values going earlier; mondayOfWeek
    // depends on this. daynum is parsed as a double, so "1.5" adds 36 hours and the formatted date
    // is the next day. An unparsable date (null) or daynum ends in the catch, which returns "".
    try 
    {
      String pattern = "yyyy-MM-dd";
      SimpleDateFormat sdf = new SimpleDateFormat(pattern);
      sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
      Date date = DateUtils.parseDateOnly(datestr);
      // Works in whole seconds and then converts back to milliseconds.
      long tmpTime = (long) (date.getTime()/1000 + Double.parseDouble(daynum) * 24 * 60 * 60);
      date.setTime(tmpTime*1000);
      return sdf.format(date);
    }
    
    catch (Exception e) 
    {
      return "";
    }
  }
  
}
