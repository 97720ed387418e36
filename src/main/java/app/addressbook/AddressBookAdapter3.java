/*
 * Adapts a list of address-book entries into list rows, each showing a name, a countdown in days
 * to the next birthday, a lunar or solar marker, a getNineyear value, a photo and an optional
 * relationship label. The first constructor picks one of three groupings from its sort mode: by
 * first letter of pinyin, by days until the birthday, or by how long ago the entry was created;
 * the second constructor always uses the first-letter grouping. In letter mode, the constructor
 * builds a map from each letter to its first row and hands it to the QuickAlphabeticBar. getView
 * computes the group key of the current row and of the row before it through getAlphaIndex,
 * getBirthdayGroup or getImportGroup, and shows a section header only where the key changes.
 * shareCountReport turns an entry's g0 code into a share screen using the two text tables at the
 * end of the class.
 */
package app.addressbook;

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

import java.text.DateFormat;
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

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareAddressBookDialogActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.util.QuickAlphabeticBar;

import org.apache.commons.lang.StringUtils;

public class AddressBookAdapter3 extends BaseAdapter {
    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled row reuses its
     * views instead of searching the layout on every bind.
     */
    public static class ViewHolder {
        public TextView alphaView;
        public TextView nameView;
        public TextView birthdayDayView;
        public TextView mimaView;
        public TextView briMonthDayView;
        public TextView dateView;
        public TextView afterDateYearView;
        public TextView ageView;
        public TextView relationshipView;
        public TextView birthdayLunarOrSolarView;
        public ImageView imageViewExtra;
        public ImageView photoView;
    }

    public LayoutInflater inflater;
    public QuickAlphabeticBar alphaBar;
    public List<AddressBook> addressBooks;
    /**
     * Maps each first-letter key to the index of the first entry with that key, so the alphabet
     * bar can jump to a section.
     */
    public HashMap<String, Integer> alphaIndexMap;
    /**
     * Looked up by the relationship code in string form when an entry has no relationship name of
     * its own; the second constructor keeps this empty map.
     */
    public HashMap<String, String> relationshipNames = new HashMap<String, String>();
    /**
     * Holds the sorted letter keys in letter mode, or three fixed range titles in the other modes.
     */
    public String[] sectionTitles;
    public Context context;
    /**
     * Any value other than 0 or 1 groups rows by how long ago each entry was created.
     */
    public int sortMode = 0; // 0 : by alphabetic, 1 : by birthday

    public ImageLoadingListener imageCallback=new FadeInDisplayListener() ;
    public ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * Built once in the constructor and reused for every photo load in getView.
     */
    public DisplayImageOptions displayOptions;

    /**
     * The order matters: the letter map must be complete before it is sorted and passed to
     * alphaBar, and the image loader is initialised before getView can request any photo.
     */
    public AddressBookAdapter3(Context context, List<AddressBook> addressBooks,
                               HashMap<String, String> rn, int sm, QuickAlphabeticBar alphaBar) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addressBooks = addressBooks;
        this.sortMode = sm;
        this.alphaBar = alphaBar;
        this.relationshipNames = rn;
        alphaIndexMap= new HashMap<String, Integer>();
        if (addressBooks==null) {
            sectionTitles = new String[0];
        } else {
            sectionTitles = new String[addressBooks.size()];
        }

        // 用字母表做索引
        if (sm == 0) {
            // The key is stored only the first time it appears, so the earliest index wins; for
            // pinyin "an", "bo", "ai" the map becomes A→0 and B→1. The index marks the start of a
            // section only when the list is already ordered by this key.
            for (int i = 0; i < addressBooks.size(); i++) {
                String currentStr = getAlphaIndex(addressBooks.get(i).pinyin);
                if (!alphaIndexMap.containsKey(currentStr)) {
                    alphaIndexMap.put(currentStr, i);
                }
            }
            Set<String> sectionLetters = alphaIndexMap.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            // "#" sorts ahead of every letter because its character code is lower than 'A'.
            Collections.sort(sectionList);
            // Passing a fresh array of the exact size replaces the earlier allocation that was
            // sized to the whole list.
            sectionList.toArray(sectionTitles = new String[sectionList.size()]);
            // Only letter mode reaches this call, so only this mode needs alphaBar to be non-null.
            alphaBar.setAlphaIndexer(alphaIndexMap);
        } else if (sm == 1) { // 生日分组
            // These three titles are fixed and do not depend on the entries.
            ArrayList<String> sectionList = new ArrayList<String>();
            sectionList.add("一个月内");
            sectionList.add("三个月内");
            sectionList.add("三个月以后");
            sectionList.toArray(sectionTitles = new String[sectionList.size()]);
        } else { // 按导入时间分组
            ArrayList<String> sectionList = new ArrayList<String>();
            sectionList.add("一个月内");
            sectionList.add("三个月内");
            sectionList.add("三个月以后");
            sectionList.toArray(sectionTitles = new String[sectionList.size()]);
        }
        // A loading drawable shows while a photo is fetched, and the edit-photo drawable stands in
        // for an empty URI or a failed load; results are cached both in memory and on disk.
        DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.edit_photo)
                .showImageOnFail(R.drawable.edit_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        displayOptions=builder.build();
        // Sets up the shared ImageLoader singleton with its default configuration so that
        // displayImage calls in getView have a configuration to use.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Always groups rows by letter. It sets neither alphaBar nor the alphabet indexer, and it
     * leaves sortMode at 0 and relationshipNames as an empty map.
     */
    public AddressBookAdapter3(Context context, List<AddressBook> addressBooks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addressBooks = addressBooks;
        alphaIndexMap= new HashMap<String, Integer>();
        if (addressBooks==null) {
            sectionTitles = new String[0];
        } else {
            sectionTitles = new String[addressBooks.size()];
        }

        // 用字母表做索引
        for (int i = 0; i < addressBooks.size(); i++) {
            String currentStr = getAlphaIndex(addressBooks.get(i).pinyin);
            if (!alphaIndexMap.containsKey(currentStr)) {
                alphaIndexMap.put(currentStr, i);
            }
        }
        Set<String> sectionLetters = alphaIndexMap.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sectionList.toArray(sectionTitles = new String[sectionList.size()]);
        DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.edit_photo)
                .showImageOnFail(R.drawable.edit_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        displayOptions=builder.build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }



    /**
     * Returns the upper-case first letter of the trimmed text, or "#" when the text is null,
     * blank, or starts with anything other than an ASCII letter.
     */
    public final String getAlphaIndex(String name) {
        String index = "#";
        if (name == null) {
            return index;
        }
        if (name.trim().length() == 0) {
            return index;
        }
        // Leading spaces are ignored, so " zhang" is keyed by 'z'.
        char c = name.trim().substring(0, 1).charAt(0);
        // 正则表达式
        // 代表字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        // The single character is tested against the letter pattern: "li" gives "L", while "3d" or
        // text starting with a Chinese character gives "#".
        if (pattern.matcher(c + "").matches()) {

            index = (c + "").toUpperCase();
        }
        return index;
    }

    /**
     * Buckets an entry by how many days remain until its next birthday, based on the day count
     * returned by getdateforbirthday.
     */
    public final String getBirthdayGroup(AddressBook ab) {
        String daystr = null;
        if (ab.isLunar) {
            if ((ab.birthday != null) && (ab.birthday.split("-").length == 3)) {
                // A lunar birthday is only used when it splits into three parts on "-". Its
                // converted month and day are combined with the current year into a LunarDate.
                // That date's year, month and day are then copied into a Calendar and formatted as
                // yyyy-MM-dd, which gives this year's birthday for comparison with today.
                String mStr = ab.tolunarBirthday(ab.birthday);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                String nowDay = DateUtils.todayDate();
                LunarDate current = new LunarDate(true, Integer.parseInt(nowDay.split("-")[0]),
                        Integer.parseInt(mStr.split("-")[1]), Integer.parseInt(mStr.split("-")[2]));
                calendar.set(Calendar.YEAR, current.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, current.get(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));

                String _birthDay = df.format(calendar.getTime());
                daystr = ab.getdateforbirthday(nowDay, _birthDay, ab.isLunar);
                // A null result from getdateforbirthday is treated as zero days, so a birthday
                // falling today lands in the nearest bucket.
                if (daystr == null) daystr = "0"; // birthday is today
            }
        } else {
            if (ab.birthday != null) {
                String nowDay = DateUtils.todayDate();
                daystr = ab.getdateforbirthday(nowDay, ab.birthday, ab.isLunar);
                if (daystr == null) daystr = "0"; // birthday is today
            }
        }

        // An entry with no usable birthday leaves daystr null and goes into the furthest bucket.
        if (StringUtils.isBlank(daystr)) return "3个月后";
        // The day count must be a numeric string here. For example, 20 gives "1个月内", 45 gives
        // "3个月内" and 120 gives "3个月后", with 31 and 90 as inclusive upper bounds.
        Integer days = new Integer(daystr);
        if (days <= 31) return "1个月内";
        if (days > 31 && days <= 90) return "3个月内";
        else return "3个月后";
    }

    /**
     * Buckets an entry by the whole days between its creation time string and now; a null time
     * goes into the oldest bucket.
     */
    public final String getImportGroup(String timeStr) {
        if (timeStr == null) return "3个月前导入";
        String today = DateUtils.todayDate();
        Log.i("date=", timeStr);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current time is formatted in the fixed GMT+08:00 zone, in the same pattern, so that
        // it can be parsed by the same parser as the stored creation time.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        String dateString = format.format(new Date(System.currentTimeMillis()));
        long currentMs = DateUtils.parseCompactDateMillis(dateString);
        long importMs = DateUtils.parseCompactDateMillis(timeStr);

        long diff = currentMs - importMs;

        // Integer division truncates toward zero, so 40 days and 5 hours count as 40 and give
        // "3个月内". A creation time later than now gives a negative count, which falls into the
        // one-month bucket.
        long days = diff / (1000 * 60 * 60 * 24);
        if (days <= 31) return "1个月内";
        if (days > 31 && days <= 90) return "3个月内";
        else return "3个月前导入";
    }

    /**
     * book.g0 must parse to an integer from 0 to 9, because it indexes both ten-entry text tables.
     * The method builds a signed share URL from the user id and the entry's year, month and day,
     * and starts the share dialog with the title, body, image and record ids as extras.
     */
    public final void shareCountReport(AddressBook book) {
        String desc = personalityDescriptions[Integer.parseInt(book.g0)];
        String t = personalityTypes[Integer.parseInt(book.g0)];
        String url = UrlBuilder.buildSignedUrl(
                "https://wx.vendor.example/count/report/share/"+ CrashApplication.getInstance().getUid()+"/" +
                        book.year + "/" + book.month + "/" + book.day,false);
        // The title joins a string resource, the personality type and the raw g0 code. The body
        // replaces "。" in its first resource with a space before appending the description.
        String title = context.getString(R.string.new_share_title) + t +"的"+book.g0 +  context.getString(R.string.people);
        String content = context.getString(R.string.count_report_title).replace("。"," ") + desc +
                context.getString(R.string.count_report_title2);

        String imageUrl = "https://oss.vendor.example/mobile/wx/mmk_share_" + book.g0 + ".png";

        Intent it = new Intent(context, ShareAddressBookDialogActivity.class);
        it.putExtra("share_url", url);
        it.putExtra("share_title", title);
        it.putExtra("share_body", content);
        it.putExtra("share_img", imageUrl);
        // The record id joins the date parts with "-" as they are stored, without padding.
        it.putExtra("record_id", book.year + "-" + book.month + "-" + book.day); // yyyy-mm-dd
        it.putExtra("record_id2", CrashApplication.getInstance().getUid());
        it.putExtra("type", "liunian");
        it.putExtra("addressbook", book);
        context.startActivity(it);

        Properties props = new Properties();
        props.setProperty("code", book.g0);
        props.setProperty("from", "count");
        props.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        props.setProperty("buystatus", CrashApplication.userBuyStatus());
    }

    public void onBookClick(AddressBook book) {
    }

    /**
     * Needs a non-null list; the count always matches the backing list's current size.
     */
    @Override
    public int getCount() {
        return addressBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return addressBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable across changes to the list.
        return position;
    }

    public AddressBook currentBook;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        currentBook = new AddressBook();
        // A new row is inflated only when there is no view to recycle, and its child views are
        // looked up once and kept in the tag.
        if (view == null) {
            view = inflater.inflate( R.layout.v9_address_book_liunian_item, null);
            holder = new ViewHolder();
            holder.alphaView = (TextView) view.findViewById(R.id.alpha);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.birthdayDayView = (TextView) view.findViewById(R.id.birthday_day);
            holder.mimaView = (TextView) view.findViewById(R.id.mima);
            holder.briMonthDayView = (TextView) view.findViewById(R.id.bri_month_day);
            holder.afterDateYearView = (TextView) view.findViewById(R.id.after_date_year);
            holder.birthdayLunarOrSolarView = (TextView) view.findViewById(R.id.birthday_lunar_or_solar);
            holder.photoView = (ImageView) view.findViewById(R.id.addressBookImageView);
            holder.relationshipView=(TextView)view.findViewById(R.id.relationship);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AddressBook ab = addressBooks.get(position);
        holder.nameView.setText(ab.name);


        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // These three texts are cleared first, so a recycled row keeps no countdown from its
        // earlier entry when this entry has no usable birthday.
        holder.briMonthDayView.setText("");
        holder.birthdayDayView.setText("");
        holder.afterDateYearView.setText("");
        if (ab.isLunar) {
            if ((ab.birthday != null) && (ab.birthday.split("-").length == 3)) {
                // Performs the same lunar-to-this-year conversion as getBirthdayGroup, so the
                // countdown shown here agrees with the birthday bucket.
                String mStr = ab.tolunarBirthday(ab.getBirthday());
                String nowDay = DateUtils.todayDate();
                LunarDate current = new LunarDate(true, Integer.parseInt(nowDay.split("-")[0]),
                        Integer.parseInt(mStr.split("-")[1]), Integer.parseInt(mStr.split("-")[2]));
                calendar.set(Calendar.YEAR, current.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, current.get(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
                String _birthDay = df.format(calendar.getTime());
                String daystr = ab.getdateforbirthday(nowDay, _birthDay, ab.isLunar);
                holder.briMonthDayView.setText(ab.getLunarBirthdayName());
                int years = 0;
                // 今年生日已过（不含当天）时，按下一个生日计算年龄
                if (Integer.parseInt(_birthDay.split("-")[1]) <= Integer.parseInt(nowDay.split("-")[1])
                        && (Integer.parseInt(_birthDay.split("-")[1]) != Integer.parseInt(nowDay.split("-")[1])
                        || Integer.parseInt(_birthDay.split("-")[2]) <= Integer.parseInt(nowDay.split("-")[2]))
                        && (Integer.parseInt(_birthDay.split("-")[1]) != Integer.parseInt(nowDay.split("-")[1])
                        || Integer.parseInt(_birthDay.split("-")[2]) != Integer.parseInt(nowDay.split("-")[2]))) {
                    // The test above holds only when this year's birthday month is earlier than
                    // today's, or the month is the same and the day is earlier. A birthday on
                    // month 3 day 5, seen on month 6 day 10, gives the year difference plus one; a
                    // birthday falling today gives just the difference.
                    years = Integer.parseInt(nowDay.split("-")[0]) - Integer.parseInt(mStr.split("-")[0]) + 1;
                } else {
                    years = Integer.parseInt(nowDay.split("-")[0]) - Integer.parseInt(mStr.split("-")[0]);
                }
                String age = String.valueOf(years);
                // A negative result, meaning a birth year later than the current year, hides both
                // countdown texts instead of showing them.
                if (years >= 0) {
                    holder.afterDateYearView.setVisibility(View.VISIBLE);
                    holder.birthdayDayView.setVisibility(View.VISIBLE);
                    // A null day count means the birthday is today, so the row reads "今天生日"
                    // instead of a number of days.
                    if (daystr == null) {
                        holder.afterDateYearView.setText("天生日");
                        daystr = "今";
                    } else {
                        holder.afterDateYearView.setText("天" + context.getString(R.string.address_book_later_days) + "生日");
                    }
                    holder.birthdayDayView.setText(daystr);
                } else {
                    //隐藏文字信息
                    holder.afterDateYearView.setVisibility(View.INVISIBLE);
                    holder.birthdayDayView.setVisibility(View.INVISIBLE);
                }

            }
            // The lunar marker is set even when the lunar birthday could not be parsed.
            holder.birthdayLunarOrSolarView.setText(context.getResources().getString(R.string.lunar_txt));
        } else {
            // A solar birthday is not checked for shape, so it must have year, month and day
            // separated by "-" for the parsing below.
            if (ab.birthday != null) {
                String nowDay = DateUtils.todayDate();
                holder.briMonthDayView.setText(ab.getBirthdayName());
                String daystr = ab.getdateforbirthday(DateUtils.todayDate(), ab.birthday, ab.isLunar);
                int years = 0;
                // 今年生日已过（不含当天）时，按下一个生日计算年龄
                if (Integer.parseInt(ab.birthday.split("-")[1]) <= Integer.parseInt(nowDay.split("-")[1])
                        && (Integer.parseInt(ab.birthday.split("-")[1]) != Integer.parseInt(nowDay.split("-")[1])
                        || Integer.parseInt(ab.birthday.split("-")[2]) <= Integer.parseInt(nowDay.split("-")[2]))
                        && (Integer.parseInt(ab.birthday.split("-")[1]) != Integer.parseInt(nowDay.split("-")[1])
                        || Integer.parseInt(ab.birthday.split("-")[2]) != Integer.parseInt(nowDay.split("-")[2]))) {
                    // Uses the same already-passed test as the lunar branch, here applied to the
                    // stored solar date directly.
                    years = Integer.parseInt(nowDay.split("-")[0]) - Integer.parseInt(ab.birthday.split("-")[0]) + 1;
                } else {
                    years = Integer.parseInt(nowDay.split("-")[0]) - Integer.parseInt(ab.birthday.split("-")[0]);
                }
                String age = String.valueOf(years);
                if (years >= 0) {
                    holder.afterDateYearView.setVisibility(View.VISIBLE);
                    holder.birthdayDayView.setVisibility(View.VISIBLE);
                    if (daystr == null) {
                        holder.afterDateYearView.setText("天生日");
                        daystr = "今";
                    } else {
                        holder.afterDateYearView.setText("天" + context.getString(R.string.address_book_later_days) + "生日");
                    }
                    holder.birthdayDayView.setText(daystr);
                } else {
                    //隐藏文字信息
                    holder.afterDateYearView.setVisibility(View.INVISIBLE);
                    holder.birthdayDayView.setVisibility(View.INVISIBLE);
                }
            }
            holder.birthdayLunarOrSolarView.setText(context.getResources().getString(R.string.solar_txt));
        }


        // The getNineyear value is shown when either g0 or a birthday is present; otherwise the
        // text is cleared so a recycled row shows nothing.
        if (StringUtils.isNotBlank(ab.g0)){
            holder.mimaView.setText(ab.getNineyear());
        } else {
            if (ab.birthday != null) {
                holder.mimaView.setText(ab.getNineyear());
            } else
                holder.mimaView.setText("");
        }

        // A non-blank photo URI is loaded asynchronously with the shared options and the fade-in
        // listener.
        if (StringUtils.isNotBlank(ab.getPhoto())) {
            imageLoader.displayImage(ab.getPhoto(),holder.photoView,displayOptions,imageCallback);
        } else {
            // Cancelling first stops a load still pending for this recycled ImageView from later
            // replacing the placeholder set on the next line.
            imageLoader.cancelDisplayTask(holder.photoView);
            holder.photoView.setImageResource(R.drawable.edit_photo);
        }

        // A single space never equals any group key returned by the three key methods, so the
        // first row always shows its header.
        String previewChar = " ";
        String currentChar = " ";

        // The key method matches the grouping mode chosen in the constructor, and it is applied to
        // both this row and the one before it.
        if (sortMode == 0) {
            currentChar = getAlphaIndex(addressBooks.get(position).pinyin);
            int preIndex = position - 1;
            if (preIndex >= 0) {
                previewChar = getAlphaIndex(addressBooks.get(preIndex).pinyin);
            }
        } else if (sortMode == 1) { // 生日组
            currentChar = getBirthdayGroup(addressBooks.get(position));
            int preIndex = (position - 1);
            if (preIndex >= 0) {
                previewChar = getBirthdayGroup(addressBooks.get(preIndex));
            }
        } else { // 导入组
            currentChar = getImportGroup(addressBooks.get(position).createdAt);
            int preIndex = (position - 1);
            if (preIndex >= 0) {
                previewChar = getImportGroup(addressBooks.get(preIndex).createdAt);
            }
        }

        // A header appears only where the key differs from the previous row, so each section heads
        // a run of equal keys only if the list is ordered by that key.
        if (!previewChar.equals(currentChar)) {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(currentChar);
        }
        else {
            holder.alphaView.setVisibility(View.GONE);
        }
        // A relationship of "-1" or blank means none is selected, and the label is hidden.
        if(StringUtils.isNotBlank(ab.relationship)&&!"-1".equals(ab.relationship)){
            String readRelationship=ab.getRelationshipName();
            if(StringUtils.isNotBlank(readRelationship)){
                holder.relationshipView.setText(readRelationship);
                holder.relationshipView.setVisibility(View.VISIBLE);
            }else if(StringUtils.isNotBlank(relationshipNames.get(String.valueOf(ab.relationship)))){
                holder.relationshipView.setText(relationshipNames.get(String.valueOf(ab.relationship)));
                holder.relationshipView.setVisibility(View.VISIBLE);
            }else {
                holder.relationshipView.setText(context.getString(R.string.address_book_no_select));
                holder.relationshipView.setVisibility(View.GONE);
            }
        }else {
        holder.relationshipView.setText(context.getString(R.string.address_book_no_select));
        holder.relationshipView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Index 0 is empty and indexes 1 to 9 match the g0 code; both tables must keep the same length
     * and order, because shareCountReport uses one index for both.
     */
    public String[] personalityDescriptions = {"","领导、创造、自信、创新、独立。", "沟通、温和、有耐性、犹豫不决、优柔寡断。", "行动、表达、威信、积极、任性。","策划、聪明、稳定、悲观、单刀直入。","方向、幽默感、自由自在、固执、猜疑。","智慧、忠诚、财富、浪费、挑剔。","人缘、博学、分析、迟缓、冷淡。","责任、权利、亲善、压力、野心。","机会、足智多谋、认可、正直、贪心。"};
    public String[] personalityTypes = {"", "创新领导型","沟通合作型", "热情表现型", "规划稳定型", "自由冒险型", "完美智慧型", "人缘博学型", "梦想责任型", "丰富乐享型"};
}
