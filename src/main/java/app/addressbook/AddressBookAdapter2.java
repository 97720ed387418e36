/*
 * Binds a list of AddressBook entries to list rows and groups the rows under headers chosen by
 * sortMode: first pinyin letter, how soon the next birthday falls, or how long ago the entry was
 * created. The constructor computes the section labels and, in letter mode, a
 * letter-to-first-position map that it hands to the QuickAlphabeticBar. getView recycles row views
 * through ViewHolder and fills in the name, a birthday countdown with the age check, a lunar or
 * solar label, a numerology number cached on the entry, an avatar loaded by Universal Image Loader
 * and a relationship label. A header is shown only where a row's group key differs from the
 * previous row's, so the list must already be grouped by that key or the same header appears more
 * than once.
 */
package app.addressbook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.DateUtils;
import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.LunarDate;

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
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.util.QuickAlphabeticBar;

import org.apache.commons.lang.StringUtils;

public class AddressBookAdapter2 extends BaseAdapter {
    public Context context;
    public List<AddressBook> addressBooks;
    /**
     * Maps each group key to the position of the first entry that has it. It is filled only when
     * alphabetical indexing runs.
     */
    public HashMap<String, Integer> alphaIndex;
	/**
	 * Holds either the sorted distinct letter keys or the three fixed group labels from resources.
	 * Its first size, based on the list length, is replaced in every branch that follows.
	 */
	public String[] sections;
    /**
     * Reassigned to a new, empty AddressBook on every getView call.
     */
    public AddressBook currentBook;
	public LayoutInflater inflater;
	public QuickAlphabeticBar alphaBar;
	public int sortMode=0;  //0 为名字首字母,1为生日,2为新增时间
	/**
	 * Maps a relationship code, as a string, to its display name. getView reads it only when the
	 * entry itself yields no name. The two-argument constructor leaves this empty map in place, so
	 * that lookup finds nothing there.
	 */
	public HashMap<String, String> relationshipNames = new HashMap<String, String>();
	public ImageLoadingListener imageListener;  
	public DisplayImageOptions displayOptions;
	/**
	 * Holds the shared ImageLoader singleton, initialised in each constructor with the library's
	 * default configuration.
	 */
	public ImageLoader imageLoader; 

    /**
     * Nine entries at indices 1 to 9, with index 0 left empty, so that a digit from 1 to 9 can
     * index the array directly.
     */
    public String[] personalityTips = new String[]{
            "",
            "领导、创造、自信、创新、独立。",
            "沟通、温和、有耐性、犹豫不决、优柔寡断。",
            "行动、表达、威信、积极、任性。",
            "策划、聪明、稳定、悲观、单刀直入。",
            "方向、幽默感、自由自在、固执、猜疑。",
            "智慧、忠诚、财富、浪费、挑剔。",
            "人缘、博学、分析、迟缓、冷淡。",
            "责任、权利、亲善、压力、野心。",
            "机会、足智多谋、认可、正直、贪心。",
    };
    /**
     * Uses the same 1-to-9 indexing as personalityTips, with an empty slot at index 0.
     */
    public String[] relationshipTypes = new String[]{
            "",
            "创新领导型",
            "沟通合作型",
            "热情表现型",
            "规划稳定型",
            "自由冒险型",
            "完美智慧型",
            "人缘博学型",
            "梦想责任型",
            "丰富乐享型",
    };
	/**
	 * Stores the inputs, then builds the sections for the given sortMode. Only mode 0 builds
	 * alphaIndex and passes it to alphaBar. The image options are built last and the loader is
	 * initialised with this context.
	 */
	public AddressBookAdapter2(Context context, List<AddressBook> addressBooks, HashMap<String, String> relationshipNames
                ,int sortMode,QuickAlphabeticBar alphaBar) {
	    	imageListener = new FadeInDisplayListener();
	    	imageLoader= ImageLoader.getInstance();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.addressBooks = addressBooks;
			this.sortMode=sortMode;
			this.alphaBar = alphaBar;
			this.relationshipNames = relationshipNames;
			alphaIndex = new HashMap<String, Integer>();
			if (addressBooks == null) {
				sections = new String[0];
			} else {
				sections = new String[addressBooks.size()];
			}
			if (sortMode==0 ) {
			
		    	 // Records only the first position of each key, so this mode assumes the list is
		    	 // already sorted by pinyin. For pinyin "li", "liu", "wang" the map becomes L→0
		    	 // and W→2.
		    	 for (int i = 0; i < addressBooks.size(); i++) {
		 			// 当前汉语拼音首字母
		    		 String currentStr = toAlphaKey(addressBooks.get(i).pinyin);
		 			   if (!alphaIndex.containsKey(currentStr)) {
		 					alphaIndex.put(currentStr, i);
		 				}
		 		
		 		}
				Set<String> sectionLetters = alphaIndex.keySet();
				ArrayList<String> sectionList = new ArrayList<String>(
						sectionLetters);
				// Sorting the keys puts "#" ahead of every capital letter, because '#' has a lower
				// character code than 'A'. The example above gives sections ["L", "W"].
				Collections.sort(sectionList);
				sections = new String[sectionList.size()];
				sectionList.toArray(sections);
				alphaBar.setAlphaIndexer(alphaIndex);
		    }
			else if(sortMode==1)
			{
				ArrayList<String> sectionList= new ArrayList<String>();
				sectionList.add(context.getString(R.string.address_book_m_1));
				sectionList.add(context.getString(R.string.address_book_m_2));
				sectionList.add(context.getString(R.string.address_book_m_3));
				sections = new String[sectionList.size()];
				sectionList.toArray(sections);
			  
				
			}
			else
			{
				ArrayList<String> sectionList = new ArrayList<String>();
				sectionList.add(context.getString(R.string.address_book_m_1));
				sectionList.add(context.getString(R.string.address_book_m_2));
				sectionList.add(context.getString(R.string.address_book_m_3));
				sections = new String[sectionList.size()];
				sectionList.toArray(sections);
			}
			  // Rows show the loading drawable while an image downloads and edit_photo when the
			  // URI is empty or the load fails. Loaded images are cached both in memory and on
			  // disc.
			  displayOptions = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.loading)//设置图片在下载期间显示的图片
	            .showImageForEmptyUri(R.drawable.edit_photo)
	            .showImageOnFail(R.drawable.edit_photo)
	            .cacheInMemory(true)
	            .cacheOnDisc(true)
	            .build();
			this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			
		}
	 /**
	  * Reduces a pinyin string to a one-character group key: the uppercase first non-space
	  * character when it is an ASCII letter, otherwise "#". For example, "  wang" gives "W", while
	  * "3d", a CJK character, an empty string, a blank string and null all give "#".
	  */
	 public final String toAlphaKey(String key)
	 {
		 String stringbuffer = "#";
	        
	        if (key != null)
	        {
	      	    
	            if (key.trim().length() == 0)
	            {
	            	 stringbuffer =  "#";
	                
	            }
	            else
	            {
	                char c = key.trim().substring(0, 1).charAt(0);
	                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
	                if (pattern.matcher(c + "").matches())
	                {
	                	 stringbuffer = (c + "").toUpperCase();
	                	 
	                }
	                else
	                {
	                	 stringbuffer =  "#";
	                  
	                }
	            }
	        }
			return stringbuffer;
	 	
	 }    
	   
	    /**
	     * Picks the birthday group label from the day count that getdateforbirthday returns as a
	     * string. A lunar birthday is first turned into this year's solar date. A missing or badly
	     * formed birthday leaves the count null, and that falls into the "later" group.
	     */
	    public final String getBirthdayGroup(AddressBook addressBook)
	    {
	    	String dateTime =null;
	    	if(addressBook.isLunar)
	    	{
	    		 // A lunar birthday needs exactly three dash-separated parts, because the month
	    		 // and day are read from indices 1 and 2 of the converted string.
	    		 if (addressBook.birthday == null || (addressBook.birthday != null && addressBook.birthday.split("-").length != 3))
	    		 {
	    			 
	    		 }
	    		 else
	    		 {
	    		 String lundarBirth = addressBook.tolunarBirthday(addressBook.getBirthday());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cl = Calendar.getInstance();
					String nowTime = DateUtils.todayDate();
					// Pairs the current year with the lunar month and day. The fields read back
					// with Calendar constants are copied into cl and formatted as yyyy-MM-dd,
					// which gives the solar date to count toward.
					LunarDate date = new LunarDate(
							true,
							Integer.parseInt(nowTime
									.split("-")[0]),
							Integer.parseInt(lundarBirth
									.split("-")[1]),
							Integer.parseInt(lundarBirth
									.split("-")[2]));
					cl.set(Calendar.YEAR,
							date.get(Calendar.YEAR));
					cl.set(Calendar.MONTH,
							date.get(Calendar.MONTH));
					cl.set(Calendar.DATE,
							date.get(Calendar.DATE));
					String solarBirth = sdf.format(cl
							.getTime());
					 dateTime = addressBook.getdateforbirthday(nowTime,
							solarBirth,
							addressBook.isLunar);
					// A null count is turned into "0", so it lands in the first group below.
					if (dateTime == null) {
						dateTime = "0";
					}
	    		 }
	    	}
	    	else
	    	{
	    		 if (addressBook.birthday != null)
	    		 {
	 				String nowTime = DateUtils
	 						.todayDate();
	    			  dateTime = addressBook.getdateforbirthday(DateUtils
	  						.todayDate(),
	  						addressBook.getBirthday(),
	  						addressBook.isLunar);
	    			  if (dateTime == null) {
	    				  dateTime = "0";
	    			  }
	    		 }
	    	}
	    	 // The count must parse as an integer. Counts of 0 to 31 go to month_1, 32 to 90 to
	    	 // month_3, and anything larger or blank to month_later. A count of 45 gives month_3.
	    	 if (StringUtils.isBlank(dateTime)) {
	 				return context.getString(R.string.address_book_month_later);

	 			} else {
	 				Integer Rundate = new Integer(dateTime);

	 				if (Rundate <= 31) {
	 					return context.getString(R.string.address_book_month_1);
	                      
	 				} else if ((Rundate > 31) && Rundate <= 90) {
	 					return context.getString(R.string.address_book_month_3);

	 				} else {
	 					return context.getString(R.string.address_book_month_later);

	 				}

	 			}
	    }
	    /**
	     * Groups an entry by how many whole days have passed since createdAt. A null createdAt
	     * goes straight to the oldest group.
	     */
	    public final String getCreatedGroup(String  createdAt)
	    {
	    	if(createdAt==null)
	    	{
	    		 return context.getString(R.string.address_book_ago_three); 
	    	}
	    	else
	    	{
	    	    	String nowTime = DateUtils.todayDate();
	    	    	Log.i("date=", createdAt);
	    	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	        // The current time is formatted at GMT+08:00 in the same "yyyy-MM-dd HH:mm:ss"
	    	        // shape, so both strings go through the same parser before they are
	    	        // subtracted.
	    	        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	    	        String nowTime1 = format.format(new Date(System.currentTimeMillis()));
	    	       
	    	        long createdMills = DateUtils.parseCompactDateMillis(nowTime1) - DateUtils.parseCompactDateMillis(createdAt);
	    	        // Integer division by 86,400,000 ms keeps only whole days and truncates toward
	    	        // zero. A gap of 40.5 days gives 40, which falls in month_3. A createdAt in
	    	        // the future gives a negative value and so lands in month_1.
	    	        long createdByDay = createdMills / (24 * 60 * 60 * 1000);
	    	    	  Log.i("date=", createdByDay+"");
	    	        if (createdByDay <= 31) {
	    	        	 return context.getString(R.string.address_book_month_1); 
	    	        } else if (createdByDay > 31 && createdByDay <= 90) {
	    	        	 return context.getString(R.string.address_book_month_3); 
	    	        } else {
	    	        	 return context.getString(R.string.address_book_month_3_ago); 
	    	        }	
	    		
	    	}
	    }

	@Override
	public int getCount() {
		return addressBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return addressBooks.get(position);
	}

	/**
	 * The row id is just the position, so ids do not follow an entry when the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		currentBook = new AddressBook();
		
		// A new row is inflated without a parent, and its child views are looked up once and kept
		// in a ViewHolder stored as the view's tag. A recycled row gets its holder back from that
		// tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.v9_address_book_item, null);
			holder = new ViewHolder();
			holder.alphaView = (TextView) view.findViewById(R.id.alpha);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.birthdayDayView = (TextView) view
					.findViewById(R.id.birthday_day);
			holder.mimaView = (TextView) view.findViewById(R.id.mima);

			holder.briMonthDayView = (TextView) view
					.findViewById(R.id.bri_month_day);
			holder.afterDateYearView = (TextView) view
					.findViewById(R.id.after_date_year);
			holder.lunarOrSolarView = (TextView) view
					.findViewById(R.id.birthday_lunar_or_solar);
			holder.avatarView = (ImageView) view
					.findViewById(R.id.addressBookImageView);
			holder.relationshipView = (TextView) view
					.findViewById(R.id.relationship);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		AddressBook book = addressBooks.get(position);
		holder.nameView.setText(book.name);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cl = Calendar.getInstance();
		// Recycled rows still hold the previous entry's text and visibility, so these views are
		// cleared and made visible again before the branches below fill only what applies.
		holder.briMonthDayView.setText("");
		holder.afterDateYearView.setText("");
		holder.birthdayDayView.setText("");
		holder.afterDateYearView.setVisibility(View.VISIBLE);
		holder.birthdayDayView.setVisibility(View.VISIBLE);
		if (book.isLunar) {
			// An empty or badly formed lunar birthday skips all the date fields, which stay empty
			// from the reset above. Only the lunar label is set.
			if (book.birthday == null || (book.birthday != null && book.birthday.split("-").length != 3)) {

			} else {
				String lundarBirth = book.tolunarBirthday(book.getBirthday());
				String nowTime = DateUtils.todayDate();
				LunarDate date = new LunarDate(
						true,
						Integer.parseInt(nowTime
								.split("-")[0]),
						Integer.parseInt(lundarBirth
								.split("-")[1]),
						Integer.parseInt(lundarBirth
								.split("-")[2]));
				cl.set(Calendar.YEAR,
						date.get(Calendar.YEAR));
				cl.set(Calendar.MONTH,
						date.get(Calendar.MONTH));
				cl.set(Calendar.DATE,
						date.get(Calendar.DATE));
				String solarBirth = sdf.format(cl
						.getTime());
				String dateTime = book.getdateforbirthday(nowTime,
						solarBirth,
						book.isLunar);
				holder.briMonthDayView
						.setText(book.getLunarBirthdayName());

				// age at the next birthday: one more once this year's birthday has passed
				String realYear = "";
				int y = 0;
				// The month and day come from this year's solar date of the lunar birthday, while
				// the year comes from the converted lunar birthday. With a birthday month later
				// than today's month, y is the current year minus the birth year.
				if (Integer.parseInt(solarBirth
						.split("-")[1]) > Integer
						.parseInt(nowTime
								.split("-")[1])) {

					y = Integer.parseInt(nowTime
							.split("-")[0])
							- Integer
									.parseInt(lundarBirth
											.split("-")[0]);

				} else if (Integer
						.parseInt(solarBirth
								.split("-")[1]) == Integer
						.parseInt(nowTime.split("-")[1])) {
					if (Integer
							.parseInt(solarBirth
									.split("-")[2]) > Integer
							.parseInt(nowTime
									.split("-")[2])) {
						y = Integer.parseInt(nowTime
								.split("-")[0])
								- Integer
										.parseInt(lundarBirth
												.split("-")[0]);

					} else if (Integer
							.parseInt(solarBirth
									.split("-")[2]) == Integer
							.parseInt(nowTime
									.split("-")[2])) {
						y = Integer.parseInt(nowTime
								.split("-")[0])
								- Integer
										.parseInt(lundarBirth
												.split("-")[0]);

					} else {
						y = Integer.parseInt(nowTime
								.split("-")[0])
								- Integer
										.parseInt(lundarBirth
												.split("-")[0])
								+ 1;

					}
				} else {
					y = Integer.parseInt(nowTime
							.split("-")[0])
							- Integer
									.parseInt(lundarBirth
											.split("-")[0])
							+ 1;

				}
				realYear = String.valueOf(y);

				// A negative y, which means a birth year after the current year, hides the
				// countdown views. A null count is treated as a birthday today and shown with the
				// today string.
				if (y >= 0) {

					if (dateTime == null) {
						dateTime = context
								.getString(R.string.address_book_today);
						holder.afterDateYearView
								.setText("天生日");
					} else {
						holder.afterDateYearView
								.setText("天后生日");
					}
					holder.birthdayDayView.setText(dateTime);
				} else {

					holder.afterDateYearView
							.setVisibility(View.INVISIBLE);
					holder.birthdayDayView
							.setVisibility(View.INVISIBLE);

				}
			}
			holder.lunarOrSolarView.setText(context
					.getResources()
					.getString(R.string.lunar_txt));
		} else {
			// A solar birthday is compared using book.birthday split into year-month-day. A null
			// birthday leaves the date fields empty.
			String solarBirth = book.getBirthday();
			if (book.birthday != null) {
				Log.i("birthday=", book.birthday);
				String nowTime = DateUtils.todayDate();
				Log.i("birthday==", nowTime);
				holder.briMonthDayView.setText(book
						.getBirthdayName());

				String dateTime = book.getdateforbirthday(DateUtils
						.todayDate(),
						solarBirth,
						book.isLunar);

				// age at the next birthday: one more once this year's birthday has passed
				String realYear = "";
				int y = 0;
				// The rules are the same as for the lunar branch. For example, a birthday month
				// before today's month, or the same month with an earlier day, adds one to the
				// year difference.
				if (Integer.parseInt(book.birthday
						.split("-")[1]) > Integer
						.parseInt(nowTime
								.split("-")[1])) {

					y = Integer.parseInt(nowTime
							.split("-")[0])
							- Integer
									.parseInt(solarBirth
											.split("-")[0]);

				} else if (Integer.parseInt(book
						.birthday.split("-")[1]) == Integer
						.parseInt(nowTime.split("-")[1])) {
					if (Integer.parseInt(book
							.birthday.split("-")[2]) > Integer
							.parseInt(nowTime
									.split("-")[2])) {
						y = Integer.parseInt(nowTime
								.split("-")[0])
								- Integer
										.parseInt(solarBirth
												.split("-")[0]);

					} else if (Integer
							.parseInt(book.birthday
									.split("-")[2]) == Integer
							.parseInt(nowTime
									.split("-")[2])) {
						y = Integer.parseInt(nowTime
								.split("-")[0])
								- Integer
										.parseInt(solarBirth
												.split("-")[0]);

					} else {
						y = Integer.parseInt(nowTime
								.split("-")[0])
								- Integer
										.parseInt(solarBirth
												.split("-")[0])
								+ 1;

					}
				} else {
					y = Integer.parseInt(nowTime
							.split("-")[0])
							- Integer
									.parseInt(solarBirth
											.split("-")[0])
							+ 1;

				}
				realYear = String.valueOf(y);

				// For the same reason as in the lunar branch, a negative y hides the countdown and
				// a null count shows the today string. Only a real count uses the later-days
				// wording from resources.
				if (y >= 0) {

					if (dateTime == null) {
						dateTime = context
								.getString(R.string.address_book_today);
						holder.afterDateYearView
								.setText("天生日");
					} else {
						holder.afterDateYearView
								.setText("天" + context
										.getString(R.string.address_book_later_days)
										+ "生日");
					}
					holder.birthdayDayView.setText(dateTime);
				} else {

					holder.afterDateYearView
							.setVisibility(View.INVISIBLE);
					holder.birthdayDayView
							.setVisibility(View.INVISIBLE);

				}
			}
			holder.lunarOrSolarView.setText(context
					.getResources()
					.getString(R.string.solar_txt));
		}
		// Visibility is reset first because the last branch below hides the view, and recycled
		// rows would otherwise stay hidden.
		holder.mimaView.setVisibility(View.VISIBLE);
		// g0 caches the core number. The first time a birthday is bound, it is computed from
		// getBirthday2 and written back to the entry, so later binds reuse it without recomputing.
		if(StringUtils.isNotBlank(book.g0))
		{
			holder.mimaView.setText(book.g0);
		}
		else if (book.birthday != null)
        {
			BirthNumerology birthNumerology = new BirthNumerology(book.getBirthday2());
			book.g0=birthNumerology.getCoreNumber();
            holder.mimaView.setText(birthNumerology.getCoreNumber());
        }
		else
		{
			holder.mimaView.setText("");
			holder.mimaView.setVisibility(View.INVISIBLE);
		}
		
		// A non-blank photo URI is loaded asynchronously with the shared options and listener.
		// Otherwise gender, compared case-insensitively, picks the male or female icon, and any
		// other value leaves the ImageView unchanged.
		if (StringUtils.isNotBlank(book.getPhoto())) {
			imageLoader.displayImage(book.getPhoto(),holder.avatarView,displayOptions,imageListener);
					
		} else {

				if ("M".equals(StringUtils.upperCase(book.gender))) {
					holder.avatarView.setImageResource(R.drawable.icon_male);
				} else if ("F".equals(StringUtils.upperCase(book.gender))) {
					holder.avatarView.setImageResource(R.drawable.icon_female);
				}
			
		}
		String currentStr="";
		String previewStr="";
	     // The key comes from the same function that the sortMode used to group the list. The
	     // first row is compared with a single space, which toAlphaKey never returns, so in letter
	     // mode row 0 always gets a header.
	     if(sortMode==0 )
		 {
	    	 currentStr = toAlphaKey(addressBooks.get(position).pinyin);
	    	 previewStr = (position - 1) >= 0 ? toAlphaKey(
						addressBooks.get(position - 1).pinyin) : " ";
	    	
		 }
		 else if(sortMode==1)
		 {
		       currentStr = getBirthdayGroup(addressBooks.get(position));
			   previewStr = (position - 1) >= 0 ? getBirthdayGroup(
							addressBooks.get(position - 1)) : " ";
		    		
		 }
		 else
		 {
		      currentStr = getCreatedGroup(addressBooks.get(position).createdAt);
			  previewStr = (position - 1) >= 0 ? getCreatedGroup(
							addressBooks.get(position - 1).createdAt) : " ";
		    		
		
		 }
		// The header shows only on the first row of each run of equal keys. GONE is used rather
		// than INVISIBLE so that rows inside a group take no header space.
		if (!previewStr.equals(currentStr)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(currentStr);

		} else {
			holder.alphaView.setVisibility(View.GONE);
		}

		// A blank relationship or the code "-1" hides the label. Otherwise the entry's own name is
		// used first, then the relationshipNames map, and the label is hidden when neither gives a
		// non-blank name.
		if (StringUtils.isNotBlank(book.relationship) && !"-1".equals(book.relationship)) {
				String names = book.getRelationshipName();
				if (StringUtils.isNotBlank(names)) {
					holder.relationshipView.setText(names);
					holder.relationshipView.setVisibility(View.VISIBLE);
				} else {
					if(StringUtils.isNotBlank(relationshipNames.get(String.valueOf(book.relationship)))){
						holder.relationshipView.setText(relationshipNames.get(String.valueOf(book.relationship)));
						holder.relationshipView.setVisibility(View.VISIBLE);
					}else{
						// The no-select text is set even though the view is then hidden.
						holder.relationshipView.setText(context.getString(R.string.address_book_no_select)); ;
						holder.relationshipView.setVisibility(View.GONE);
					}
				}
			
		} else {
			holder.relationshipView.setText(context.getString(R.string.address_book_no_select)); ;
			holder.relationshipView.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Always indexes alphabetically. It leaves sortMode at 0, sets no alphabet bar and keeps the
	 * empty relationshipNames map. The alphaIndex it builds is stored but not handed to any bar.
	 */
	public AddressBookAdapter2(Context context, List<AddressBook> addressBooks) {
	    	imageListener = new FadeInDisplayListener();
	    	imageLoader= ImageLoader.getInstance();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.addressBooks = addressBooks;
			alphaIndex = new HashMap<String, Integer>();
			if (addressBooks == null) {
				sections = new String[0];
			} else {
				sections = new String[addressBooks.size()];
			}
	    	 // A null list passes the size check above but fails here at addressBooks.size(), so
	    	 // this constructor needs a non-null list.
	    	 for (int i = 0; i < addressBooks.size(); i++) {
	 			// 当前汉语拼音首字母
	    		 String currentStr = toAlphaKey(addressBooks.get(i).pinyin);
	 			   if (!alphaIndex.containsKey(currentStr)) {
	 					alphaIndex.put(currentStr, i);
	 				}
	 		}
			Set<String> sectionLetters = alphaIndex.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
			  displayOptions = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.loading)//设置图片在下载期间显示的图片
	            .showImageForEmptyUri(R.drawable.edit_photo)
	            .showImageOnFail(R.drawable.edit_photo)
	            .cacheInMemory(true)
	            .cacheOnDisc(true)
	            .build();
			this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * Caches a row's child views so that getView skips the findViewById lookups on recycled rows.
	 * The three spare fields are never assigned in getView.
	 */
	public static class ViewHolder {
		public TextView alphaView;
		public TextView nameView;
		public TextView birthdayDayView;
		public TextView mimaView;

		public TextView briMonthDayView;
		public TextView afterDateYearView;

		public ImageView avatarView;
		public TextView lunarOrSolarView;
		public TextView relationshipView;

		public TextView spareTextView;
		public TextView spareLabelView;
		public ImageView spareImageView;
	}

	public void onBookClicked(AddressBook book) {
	}
}
