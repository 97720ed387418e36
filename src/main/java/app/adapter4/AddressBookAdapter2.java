/*
 * Backs a contact list: each row shows an AddressBook's name, birthday, days to the next birthday,
 * number text and photo, plus a group header when its group differs from the previous row's.
 * sortType picks the grouping: 0 by upper-case first pinyin letter, 1 by how soon the birthday
 * comes, any other value by creation date. In mode 0 the constructor records each letter's first
 * position in alphaIndex and gives it to the QuickAlphabeticBar. getView recomputes the labels of
 * the current and previous rows on every call, so each header appears once per group only if the
 * list is already sorted by that key. shareReport opens the sharing screen for one entry.
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.DateUtils;
import app.util.FadeInDisplayListener;
import app.util.LunarDate;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareAddressBookDialogActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.util.QuickAlphabeticBar;

import org.apache.commons.lang.StringUtils;

public class AddressBookAdapter2 extends BaseAdapter {

	public LayoutInflater inflater;

	/**
	 * Held by reference as passed in, so getCount and getView always read the caller's current
	 * list contents.
	 */
	public List<AddressBook> addressBooks;

	// 定位索引
	public HashMap<String, Integer> alphaIndex;

	/**
	 * Sorted distinct initials in mode 0, the three fixed period headings in the other modes.
	 */
	public String[] sectionTitles;

	public QuickAlphabeticBar alphaBar;

	public AddressBook currentBook;

	public DisplayImageOptions displayOptions;

	/**
	 * Passed to the loader only for rows that have a photo.
	 */
	public ImageLoadingListener loadingListener = new FadeInDisplayListener();

	/**
	 * 0 groups by pinyin initial, 1 by birthday range, any other value by creation-date range;
	 * getView branches on it for each header.
	 */
	public int sortType = 0;

	public Context context;

	/**
	 * Process-wide loader singleton; both constructors call init on it with a default
	 * configuration built from the context.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Indexed by the digit in AddressBook.g0. Entry 0 is blank so digits 1 to 9 index
	 * directly. typeNames uses the same indexing.
	 */
	public String[] emotionTexts = new String[] {
			"",
			"领导、创造、自信、创新、独立。",
			"沟通、温和、有耐性、犹豫不决、优柔寡断。",
			"行动、表达、威信、积极、任性。",
			"策划、聪明、稳定、悲观、单刀直入。",
			"方向、幽默感、自由自在、固执、猜疑。",
			"智慧、忠诚、财富、浪费、挑剔。",
			"人缘、博学、分析、迟缓、冷淡。",
			"责任、权利、亲善、压力、野心。",
			"机会、足智多谋、认可、正直、贪心。", };

	/**
	 * Type name per g0 digit, placed in the share title.
	 */
	public String[] typeNames = new String[] { "", "创新领导型", "沟通合作型",
			"热情表现型", "规划稳定型", "自由冒险型", "完美智慧型", "人缘博学型", "梦想责任型",
			"丰富乐享型", };

	/**
	 * Builds the grouping data for the chosen sortType and sets up image display options. For
	 * sortType 0 the list is read in the indexing loop, so it must not be null in that mode.
	 */
	public AddressBookAdapter2(Context context, List<AddressBook> addressBooks,
			int sortType, QuickAlphabeticBar alphaBar) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.addressBooks = addressBooks;
		this.sortType = sortType;

		this.alphaBar = alphaBar;

		alphaIndex = new HashMap<String, Integer>();
		if (addressBooks == null) {
			sectionTitles = new String[0];
		} else {
			sectionTitles = new String[addressBooks.size()];
		}

		if (sortType == 0) {
			// Only the first position of each initial is kept: for rows whose pinyin starts a, a,
			// b the map becomes A=0, B=2, which is where the sidebar jumps.
			for (int i = 0; i < addressBooks.size(); i++) {
				// get the first letter of the pinyin
				String ch = pinyinInitial(addressBooks.get(i).pinyin);
				// put only if the key does not exist
				if (!alphaIndex.containsKey(ch))
					alphaIndex.put(ch, i);
			}

			// the letters become the section headings
			Set<String> sectionLetters = alphaIndex.keySet();

			// HashMap keys have no order, so they are copied out and sorted; "#" sorts before the
			// letters because its character code is lower.
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

			// sort the sections
			Collections.sort(sectionList);

			sectionTitles = new String[sectionList.size()];

			sectionList.toArray(sectionTitles);

			// now set the index on the sidebar
			alphaBar.setAlphaIndexer(alphaIndex);
		} else if (sortType == 1) {
			// Birthday mode uses three fixed period headings instead of letters; the creation-date
			// branch below builds the same three.
			ArrayList<String> sectionList = new ArrayList<String>();

			sectionList.add("一个月内");
			sectionList.add("三个月内");
			sectionList.add("三个月以后");

			sectionTitles = new String[sectionList.size()];

			sectionList.toArray(sectionTitles);
		} else {
			ArrayList<String> sectionList = new ArrayList<String>();

			sectionList.add("一个月内");
			sectionList.add("三个月内");
			sectionList.add("三个月以后");

			sectionTitles = new String[sectionList.size()];

			sectionList.toArray(sectionTitles);
		}

		// Rows with no photo URI, or whose load fails, show the edit-photo drawable; loaded images
		// are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.edit_photo)
				.showImageOnFail(R.drawable.edit_photo).cacheInMemory(true).cacheOnDisc(true).build();
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));

	}

	/*
	 * upper-case first letter of the pinyin, "#" if it is not a letter
	 */
	public final String pinyinInitial(String pinyin) {
		// Null and blank input both fall into the "#" group.
		if (pinyin == null) {
			return "#";
		}
		if (pinyin.trim().length() == 0) {
			return "#";
		}
		// Leading spaces are trimmed first, so " li" gives "L", while a digit or a Chinese
		// character gives "#".
		char firstChar = pinyin.trim().substring(0, 1).charAt(0);

		// Only ASCII letters match, so accented Latin letters also fall into "#".
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(firstChar + "").matches()) {
			return (firstChar + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * Returns the birthday-mode header for one entry by bucketing the days until the next
	 * birthday, as given by getdateforbirthday, into up to 31, 32 to 90, and over 90. A missing or
	 * malformed birthday goes to the last bucket. A lunar birthday is first turned into this
	 * year's solar date so the count uses the day it actually falls on.
	 */
	public final String birthdayRangeLabel(AddressBook book) {
		String days = null;
		if (book.isLunar) {
			/* convert from lunar to solar to calculate the number of days */
			String lunarBirthday = book.birthday;
			// A lunar birthday needs exactly three dash-separated parts, year-month-day; otherwise
			// no count is made.
			if (lunarBirthday == null
					|| lunarBirthday.split("-").length != 3) {
				days = null;
			} else {
				String tmpLunarBirthday = book.tolunarBirthday(book.birthday);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				String date = DateUtils.todayDate();
				// The year comes from today's date and the month and day from tolunarBirthday's
				// result, giving this year's occurrence of the birthday.
				LunarDate l = new LunarDate(true,
						Integer.parseInt(date.split("-")[0]),
						Integer.parseInt(tmpLunarBirthday.split("-")[1]),
						Integer.parseInt(tmpLunarBirthday.split("-")[2])); // 生成今年农历选中天
				// c keeps today's time of day; only year, month and day are replaced before
				// formatting as yyyy-MM-dd.
				c.set(
						l.get(Calendar.YEAR),
						l.get(Calendar.MONTH),
						l.get(Calendar.DATE));
				/* the solar birthday */
				lunarBirthday = format.format(c.getTime());

				// A null result from getdateforbirthday is read as 0 days, which lands in the
				// first bucket.
				days = StringUtils.defaultString(book.getdateforbirthday(date,
						lunarBirthday, book.isLunar), "0");
			}
		} else {
			/* 阳历生日 */
			if (book.birthday != null) {
				days = StringUtils.defaultString(book.getdateforbirthday(DateUtils.todayDate(),
						book.birthday, book.isLunar), "0");
			} else {
				days = null;
			}
		}
		if (StringUtils.isBlank(days)) {
			return "3个月后";
		}

		// Non-numeric text from getdateforbirthday makes this throw NumberFormatException; for
		// example 45 days gives the three-month label and 31 the one-month label.
		Integer dayInteger = new Integer(days);
		/* 重新计算分组 */
		if (dayInteger <= 31) {
			return "1个月内";
		} else if (dayInteger > 31 && dayInteger <= 90) {
			return "3个月内";
		} else if (dayInteger > 90) {
			return "3个月后";
		}
		return "3个月后";
	}

	/**
	 * Returns the creation-date header: whole days between now and date, both parsed by
	 * DateUtils.parseCompactDateMillis, bucketed at 31 and 90 days. Now is first formatted as
	 * yyyy-MM-dd HH:mm:ss in GMT+08:00, so date must be in a form the same parser accepts. A null
	 * date counts as older than three months.
	 */
	public final String createdRangeLabel(String date) {
		if (date == null) {
			return "3个月前导入";
		}
		DateUtils.todayDate();

		Log.i("date=", date);
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dfs.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

		long difValue = DateUtils.parseCompactDateMillis(dfs.format(new Date(
				System.currentTimeMillis())))
				- DateUtils.parseCompactDateMillis(date);
		// Integer division truncates to whole days, so 47 hours counts as 1; a date in the future
		// gives a negative count and falls in the first bucket.
		difValue = difValue / (1000 * 60 * 60 * 24);

		if (difValue <= 31) {
			return "1个月内";
		} else if (difValue > 31 && difValue <= 90) {
			return "3个月内";
		} else if (difValue > 90) {
			return "3个月前导入";
		}
		return "3个月前导入";
	}

	/* 微信分享流年报告 */
	public final void shareReport(AddressBook book) {
		// g0 must be a single digit string: it indexes both arrays, and anything else throws from
		// parseInt or the array access.
		String emotionText = emotionTexts[Integer.parseInt(book.g0)];
		String typeName = typeNames[Integer.parseInt(book.g0)];

		// The path carries the user id and the entry's year, month and day; buildSignedUrl turns
		// it into the shared link.
		String share_url = UrlBuilder
				.buildSignedUrl(
						"https://wx.app.example/count/report/share/"
								+ CrashApplication.getInstance().getUid() + "/"
								+ book.year + "/" + book.month + "/"
								+ book.day, false);
		String share_title = context
				.getString(R.string.new_share_title)
				+ typeName
				+ "的"
				+ book.g0
				+ context.getString(R.string.people);
		// Full stops in the report title resource become spaces before the emotion text is
		// appended.
		String share_body = context
				.getString(R.string.count_report_title).replace("。", " ")
				+ emotionText
				+ context.getString(R.string.count_report_title2);
		// All text and the entry itself travel to ShareAddressBookDialogActivity as extras, so
		// AddressBook has to be Serializable or Parcelable for putExtra to accept it.
		Intent intent = new Intent(context,
				ShareAddressBookDialogActivity.class);
		intent.putExtra("share_url", share_url);
		intent.putExtra("share_title", share_title);
		intent.putExtra("share_body", share_body);
		intent.putExtra("share_img",
				"https://oss.app.example/mobile/wx/app_share_"
						+ book.g0 + ".png");
		// The report is identified by birth date as year-month-day and, in record_id2, by the user
		// id.
		intent.putExtra("record_id", book.year + "-" + book.month
				+ "-" + book.day);
		intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
		intent.putExtra("type", "liunian");
		intent.putExtra("addressbook", book);
		context.startActivity(intent);

		Properties prop = new Properties();
		prop.setProperty("code", book.g0);
		prop.setProperty("from", "count");
		String isvip = "0";
		if (CrashApplication.isPaidMember()) {
			isvip = "1";
		}
		prop.setProperty("isvip", isvip);
		prop.setProperty("buystatus", CrashApplication.userBuyStatus());

	}

	public void onItemSelected(AddressBook book) {
	}

	public int getCount() {
		return addressBooks.size();
	}

	public Object getItem(int position) {
		return addressBooks.get(position);
	}

	/**
	 * The position doubles as the id, so ids change whenever rows move.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row, reusing convertView and its holder when the list recycles a row. Birthday
	 * text, day count and icon depend on whether the birthday is lunar, and the header shows only
	 * when this row's group label differs from the previous row's.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		currentBook = new AddressBook();
		AddressBookViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so layout parameters on the item root are not applied
			// from the list.
			convertView = inflater.inflate(R.layout.address_book_liunian_item,
					null);

			holder = new AddressBookViewHolder();

			holder.alphaView = (TextView) convertView
					.findViewById(R.id.alpha);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);

			holder.birthdayDayView = (TextView) convertView
					.findViewById(R.id.birthday_day);

			holder.mimaView = (TextView) convertView.findViewById(R.id.mima);
			holder.briMonthDayView = (TextView) convertView
					.findViewById(R.id.bri_month_day);
			holder.afterDateYearView = (TextView) convertView
					.findViewById(R.id.after_date_year);

			holder.birthdayImageView = (ImageView) convertView
					.findViewById(R.id.birthdayimage);
			holder.addressBookImageView = (ImageView) convertView
					.findViewById(R.id.addressBookImageView);

			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (AddressBookViewHolder) convertView.getTag();
		}
		AddressBook addressBook = addressBooks.get(position);
		holder.nameView.setText(addressBook.name);

		String birthday = addressBook.birthday;
		String solarBirthday = null;
		String days = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		if (addressBook.isLunar) {

			/* convert from lunar to solar to calculate the number of days */
			String lunarBirthday = addressBook.birthday;
			if (lunarBirthday == null
					|| lunarBirthday.split("-").length != 3) {
				days = null;
				solarBirthday = null;
				// These views are cleared because a recycled row may still show the previous
				// entry's values.
				holder.briMonthDayView.setText("");
				holder.birthdayDayView.setText("");
				holder.afterDateYearView.setText("");
			} else {
				String tmpLunarBirthday = addressBook.tolunarBirthday(addressBook
						.getBirthday());
				String date = DateUtils.todayDate();
				LunarDate l = new LunarDate(true,
						Integer.parseInt(date.split("-")[0]),
						Integer.parseInt(tmpLunarBirthday.split("-")[1]),
						Integer.parseInt(tmpLunarBirthday.split("-")[2])); // 生成今年农历选中天
				c.set(
						l.get(Calendar.YEAR),
						l.get(Calendar.MONTH),
						l.get(Calendar.DATE));
				/* the solar birthday */
				solarBirthday = format.format(c.getTime());

				days = addressBook.getdateforbirthday(date,
						solarBirthday, addressBook.isLunar);

				holder.briMonthDayView
						.setText(addressBook.getLunarBirthdayName());

				int years;

				// True when the birthday's month and day come before today's, for example today in
				// June and a birthday in March, which adds one to the year difference; a later or
				// equal month and day takes the else branch without it.
				if (!(Integer.parseInt(solarBirthday.split("-")[1]) > Integer
						.parseInt(date.split("-")[1]))
						&& !(Integer.parseInt(solarBirthday.split("-")[1]) == Integer
								.parseInt(date.split("-")[1]) && Integer
								.parseInt(solarBirthday.split("-")[2]) > Integer
								.parseInt(date.split("-")[2]))
						&& !(Integer.parseInt(solarBirthday.split("-")[1]) == Integer
								.parseInt(date.split("-")[1]) && Integer
								.parseInt(solarBirthday.split("-")[2]) == Integer
								.parseInt(date.split("-")[2]))) {

					years = Integer.parseInt(date.split("-")[0])
							- Integer.parseInt(tmpLunarBirthday.split("-")[0])
							+ 1;

				} else {
					years = Integer.parseInt(date.split("-")[0])
							- Integer.parseInt(tmpLunarBirthday.split("-")[0]);
				}
				String.valueOf(years);
				// years is only checked for sign: a negative value, meaning a birth year after the
				// current one, hides the day count and its suffix.
				if (years >= 0) {

					// A null count from getdateforbirthday is shown as a birthday falling today.
					if (days == null) {
						holder.afterDateYearView.setText("天生日");
						days = "今";
					} else {
						holder.afterDateYearView.setText("天"
								+ context.getString(R.string.address_book_later_days)
								+ "生日");
					}
					holder.birthdayDayView.setText(days);
					holder.afterDateYearView.setVisibility(View.VISIBLE);
					holder.birthdayDayView.setVisibility(View.VISIBLE);
				} else {
					holder.afterDateYearView.setVisibility(View.INVISIBLE);
					holder.birthdayDayView.setVisibility(View.INVISIBLE);
				}
			}

			/* use lunar icon */
			holder.birthdayImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_lunar));
		} else {
			// A non-null solar birthday must be in year-month-day form, since its parts are split
			// and parsed below.
			if (birthday == null) {
				holder.briMonthDayView.setText("");
				holder.birthdayDayView.setText("");
				holder.afterDateYearView.setText("");
			} else {
				String date = DateUtils.todayDate();
				holder.briMonthDayView.setText(addressBook.getBirthdayName());

				days = addressBook.getdateforbirthday(DateUtils.todayDate(),
						addressBook.birthday, addressBook.isLunar);

				int years;

				// Same before-today test as in the lunar branch, applied to the stored solar
				// birthday.
				if (!(Integer.parseInt(birthday.split("-")[1]) > Integer
						.parseInt(date.split("-")[1]))
						&& !(Integer.parseInt(birthday.split("-")[1]) == Integer
								.parseInt(date.split("-")[1]) && Integer
								.parseInt(birthday.split("-")[2]) > Integer
								.parseInt(date.split("-")[2]))
						&& !(Integer.parseInt(birthday.split("-")[1]) == Integer
								.parseInt(date.split("-")[1]) && Integer
								.parseInt(birthday.split("-")[2]) == Integer
								.parseInt(date.split("-")[2]))) {

					years = Integer.parseInt(date.split("-")[0])
							- Integer.parseInt(addressBook.birthday
									.split("-")[0]) + 1;

				} else {
					years = Integer.parseInt(date.split("-")[0])
							- Integer.parseInt(addressBook.birthday
									.split("-")[0]);
				}
				String.valueOf(years);
				if (years >= 0) {

					if (days == null) {
						holder.afterDateYearView.setText("天生日");
						days = "今";
					} else {
						holder.afterDateYearView.setText("天"
								+ context.getString(R.string.address_book_later_days)
								+ "生日");
					}
					holder.birthdayDayView.setText(days);
					holder.afterDateYearView.setVisibility(View.VISIBLE);
					holder.birthdayDayView.setVisibility(View.VISIBLE);
				} else {
					holder.afterDateYearView.setVisibility(View.INVISIBLE);
					holder.birthdayDayView.setVisibility(View.INVISIBLE);
				}
			}
			holder.birthdayImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_solar));
		}

		// The number text from getNineyear is shown when g0 is set or a birthday exists, and
		// cleared otherwise so a recycled row drops its old value.
		if (StringUtils.isNotBlank(addressBook.g0)) {

			holder.mimaView.setText(addressBook.getNineyear());
		} else {
			if (addressBook.birthday == null) {
				holder.mimaView.setText("");
			} else {
				holder.mimaView.setText(addressBook.getNineyear());
			}
		}

		if (StringUtils.isNotBlank(addressBook.getPhoto())) {
			imageLoader.displayImage(addressBook.getPhoto(),
					holder.addressBookImageView,
					displayOptions,
					this.loadingListener);
		} else {
			// Passing a null URI still goes through the loader, which shows the empty-URI drawable
			// and replaces any photo left on a recycled view.
			imageLoader.displayImage(null, holder.addressBookImageView,
					displayOptions);
		}

		// set the alpha letter over its items.
		String aphabetic;

		// The first row compares against a single space, which no label equals, so it always gets
		// a header.
		String previous = " ";
		if (sortType == 0) {
			aphabetic = pinyinInitial(addressBooks.get(position).pinyin);

			if (position - 1 >= 0) {
				previous = pinyinInitial(addressBooks.get(position - 1)
						.pinyin);
			}
		} else if (sortType == 1) {
			// Both labels are recomputed on every call, including the lunar conversion, for this
			// row and the one above.
			aphabetic = birthdayRangeLabel(addressBooks.get(position));
			if ((position - 1) >= 0) {
				previous = birthdayRangeLabel(addressBooks.get(position - 1));
			}
		} else {
			aphabetic = createdRangeLabel(addressBooks.get(position)
					.createdAt);
			if ((position - 1) >= 0) {
				previous = createdRangeLabel(addressBooks.get(position - 1)
						.createdAt);
			}
		}

		// In mode 0, rows whose pinyin starts a, a, b get the headers A, none, B.
		if (!previous.equals(aphabetic)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(aphabetic);
		} else {
			// GONE rather than INVISIBLE, so rows without a header take no space for it.
			holder.alphaView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Groups by pinyin initial as in sortType 0, since sortType keeps its default 0; alphaBar
	 * stays null and no sidebar gets the index. apps must not be null because the loop reads its
	 * size.
	 */
	public AddressBookAdapter2(Context context, List<AddressBook> apps) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.addressBooks = apps;

		alphaIndex = new HashMap<String, Integer>();
		if (apps == null) {
			sectionTitles = new String[0];
		} else {
			sectionTitles = new String[apps.size()];
		}

		for (int i = 0; i < apps.size(); i++) {
			// get the first letter of the pinyin
			String ch = pinyinInitial(apps.get(i).pinyin);
			// put only if the key does not exist
			if (!alphaIndex.containsKey(ch))
				alphaIndex.put(ch, i);
		}

		// the letters become the section headings
		Set<String> sectionLetters = alphaIndex.keySet();

		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

		// sort the sections
		Collections.sort(sectionList);

		sectionTitles = new String[sectionList.size()];

		sectionList.toArray(sectionTitles);

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.edit_photo)
				.showImageOnFail(R.drawable.edit_photo).cacheInMemory(true).cacheOnDisc(true).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * Caches the row views that getView looks up once per inflated row.
	 */
	public static class AddressBookViewHolder {
		public TextView nameView;
		public TextView alphaView;
		public TextView birthdayDayView;
		public TextView briMonthDayView;
		public TextView afterDateYearView;
		public TextView mimaView;
		public TextView spareView1;
		public TextView spareView2;
		public TextView spareView3;
		public ImageView birthdayImageView;
		public ImageView addressBookImageView;
	}

}
