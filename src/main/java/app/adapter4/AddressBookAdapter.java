/*
 * Feeds a list view of contacts, where each row shows the name, the days until the next birthday,
 * a numerology core number, a photo or gender icon, the relationship and an optional group header.
 * The constructor fixes the grouping by sortMode. Mode 0 groups by pinyin initial and hands an
 * initial-to-first-position map to the alphabetic bar. The other modes use three fixed titles from
 * resources. getView recomputes the group label of each row and of the row before it, and shows a
 * header only when they differ, so the list must already be ordered by that same grouping.
 * shareReport turns a contact's core number into share text and a signed link, then starts the
 * share dialog activity.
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

import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.LunarDate;
import app.util.UrlBuilder;

import app.common.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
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
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareAddressBookDialogActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.util.QuickAlphabeticBar;

import org.apache.commons.lang.StringUtils;

public class AddressBookAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<AddressBook> books;
    /**
     * Selects the grouping used by the constructor and getView: 0 is pinyin initial, 1 is days
     * until birthday, and any other value is days since creation.
     */
    public  int sortMode = 0;
    /**
     * Fallback relationship labels keyed by the relationship code, read only when the book's own
     * relationship name is blank.
     */
    public HashMap<String , String> relationNames = new HashMap<>();
    /**
     * Keeps only the first position of each initial, because entries are added only when the key
     * is absent.
     */
    public HashMap<String, Integer> alphaIndex;// 存放存在的汉语拼音首字母和与之对应的列表位置
    public String[] sections;// 存放存在的汉语拼音首字母
    public QuickAlphabeticBar alphaBar;
    public AddressBook tempBook;

    /**
     * A process-wide singleton, so every adapter instance shares its caches; each constructor
     * calls init on it.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public ImageLoadingListener loadListener = new FadeInDisplayListener();
    //生辰数论基础描述
    public String[] slogans = new String[]{"",
            "领导、创造、自信、创新、独立。",
            "沟通、温和、有耐性、犹豫不决、优柔寡断。",
            "行动、表达、威信、积极、任性。",
            "策划、聪明、稳定、悲观、单刀直入。",
            "方向、幽默感、自由自在、固执、猜疑。",
            "智慧、忠诚、财富、浪费、挑剔。",
            "人缘、博学、分析、迟缓、冷淡。",
            "责任、权利、亲善、压力、野心。",
            "机会、足智多谋、认可、正直、贪心。"};
    /**
     * Indexed by the same core number as slogans; slot 0 is empty so that numbers 1 to 9 index
     * directly.
     */
    public String[] typeNames = new String[]{"","创新领导型","沟通合作型","热情表现型","规划稳定型","自由冒险型","完美智慧型",
            "人缘博学型","梦想责任型","丰富乐享型"};
    /**
     * In mode 0, books and alphaBar are both dereferenced, so both must be non-null there.
     */
    public AddressBookAdapter(Context context, List<AddressBook> books,HashMap<String , String> relationNames, int sortMode ,QuickAlphabeticBar alphaBar) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.books = books;
        this.sortMode = sortMode;
        this.alphaBar = alphaBar;
        this.relationNames = relationNames;
        alphaIndex = new HashMap<String, Integer>();
        if(books == null){
            sections = new String[0];
        } else {
            sections = new String[books.size()];
        }
        if(sortMode == 0){
            // Example: pinyin "an", "bo", "bai", "chen" in that order gives A→0, B→1, C→3, the
            // first row of each initial.
            for (int i = 0; i < books.size(); i++) {
                String currentStr = getInitial(books.get(i).pinyin);
                if (!alphaIndex.containsKey(currentStr)) {
                    alphaIndex.put(currentStr, i);
                }
            }
            Set<String> sectionLetters = alphaIndex.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            // "#" sorts ahead of the letters because its character code is lower than 'A'.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
            alphaBar.setAlphaIndexer(alphaIndex);
        } else if(sortMode == 1){
            ArrayList<String> sectionList = new ArrayList<String>();
            // Modes 1 and other share the same three section titles; only getView tells them
            // apart.
            sectionList.add(context.getString(R.string.address_book_m_1));
            sectionList.add(context.getString(R.string.address_book_m_2));
            sectionList.add(context.getString(R.string.address_book_m_3));
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        } else {
            ArrayList<String> sectionList = new ArrayList<String>();
            sectionList.add(context.getString(R.string.address_book_m_1));
            sectionList.add(context.getString(R.string.address_book_m_2));
            sectionList.add(context.getString(R.string.address_book_m_3));
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }
        // Shows a loading drawable while fetching and the edit_photo drawable for an empty or
        // failed URI, caching in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)//正在加载
                .showImageForEmptyUri(R.drawable.edit_photo)
                .showImageOnFail(R.drawable.edit_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // Initializes the shared loader with default settings; the photo rows in getView need this
        // before displayImage runs.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
    // 按拼音首字母分组
    public AddressBookAdapter(Context context, List<AddressBook> books) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.books = books;
        alphaIndex = new HashMap<String, Integer>();
        if(books == null){
            sections = new String[0];
        } else {
            sections = new String[books.size()];
        }
        for (int i = 0; i < books.size(); i++) {
            String currentStr = getInitial(books.get(i).pinyin);
            if (!alphaIndex.containsKey(currentStr)) {
                alphaIndex.put(currentStr, i);
            }
        }
        Set<String> sectionLetters = alphaIndex.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)//正在加载
                .showImageForEmptyUri(R.drawable.edit_photo)
                .showImageOnFail(R.drawable.edit_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
    // 显示首字母，非字母的以#开头
    public final String getInitial(String name) {
        if (name == null) {
            return "#";
        }
        if (name.trim().length() == 0) {
            return "#";
        }
        char c = name.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }

    }

    // 分享生辰数字报告
    public final void shareReport(AddressBook book) {
        String slogan = slogans[Integer.parseInt(book.g0)];
        String typeName = typeNames[Integer.parseInt(book.g0)];
        // The link carries the current user id and the contact's birth year, month and day, and is
        // passed through UrlBuilder.buildSignedUrl.
        String shareUrl = UrlBuilder.buildSignedUrl("https://wx.numbers-app.example/count/report/share/" + CrashApplication.getInstance().getUid() + "/"
                + book.year + "/" + book.month + "/" + book.day, false);
        String title = context.getString(R.string.new_share_title) + typeName + "的" + book.g0 + context.getString(R.string.people);
        String body = context.getString(R.string.count_report_title).replace("。", " ") + slogan
                + context.getString(R.string.count_report_title2);
        Intent intent = new Intent(context, ShareAddressBookDialogActivity.class);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", body);
        intent.putExtra("share_img", "https://oss.numbers-app.example/mobile/wx/app_share_" + book.g0 + ".png");
        // Identifies the record by the contact's birth date and the user id, and tags the share
        // type as "liunian".
        intent.putExtra("record_id", book.year + "-" + book.month + "-" + book.day);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", "liunian");
        intent.putExtra("addressbook", book);
        context.startActivity(intent);
    }

    public void onBookClick(AddressBook book) {

    }

    /**
     * Returns the birthday-window header for mode 1. The day count comes from getdateforbirthday;
     * a null count becomes "0", which falls into the first window. Example: 45 days gives
     * address_book_month_3.
     */
    public final String getBirthdayMonthGroup(AddressBook book) {
        String days = null;
        if (book.isLunar) {
            if (book.birthday != null) {
                // Lunar dates are used only when the birthday has exactly three dash-separated
                // parts; otherwise days stays null and the "later" header is chosen.
                if(book.birthday.split("-").length == 3) {
                    String lunarBirthday = book.tolunarBirthday(book.getBirthday());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    String todayDate = DateUtils.todayDate();
                    // Builds a LunarDate from the current year and the lunar month and day, then
                    // copies its year, month and day into a Calendar to get a yyyy-MM-dd string
                    // for the count.
                    LunarDate lunarDate = new LunarDate(true, Integer.parseInt(todayDate.split("-")[0]),
                            Integer.parseInt(lunarBirthday.split("-")[1]), Integer.parseInt(lunarBirthday.split("-")[2]));
                    c.set(Calendar.YEAR, lunarDate.get(Calendar.YEAR));
                    c.set(Calendar.MONTH, lunarDate.get(Calendar.MONTH));
                    c.set(Calendar.DAY_OF_MONTH, lunarDate.get(Calendar.DAY_OF_MONTH));
                    String solarDate = sdf.format(c.getTime());
                    days = StringUtils.defaultString(book.getdateforbirthday(todayDate, solarDate, book.isLunar), "0");
                }
            }
        } else {
            if (book.birthday != null) {
                String today = DateUtils.todayDate();
                String birthday = book.getBirthday();
                days = StringUtils.defaultString(book.getdateforbirthday(DateUtils.todayDate(), birthday, book.isLunar), "0");
            }
        }
        // A blank count, from a missing or malformed birthday, is grouped as "later" rather than
        // parsed.
        if(StringUtils.isBlank(days)){
            return context.getString(R.string.address_book_month_later);
        } else {
            Integer dayCount = new Integer(days);
            if(dayCount <= 31){
                return context.getString(R.string.address_book_month_1);
            } else if(dayCount > 31 && dayCount <= 90){
                return context.getString(R.string.address_book_month_3);
            } else {
                return context.getString(R.string.address_book_month_later);
            }
        }
    }
    /**
     * Returns the creation-age header for the last mode, from whole days between now, taken in
     * GMT+08:00, and createdAt. A null createdAt gets address_book_ago_three, which is a different
     * string from the one used past 90 days.
     */
    public final String getCreatedGroup(String createdAt) {
        if(createdAt == null){
            return context.getString(R.string.address_book_ago_three);
        }else {
            String today = DateUtils.todayDate();
            Log.i("date=",createdAt);
            DateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeformat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date date = new Date(System.currentTimeMillis());
            String times = timeformat.format(date);
            long elapsedMillis =DateUtils.parseCompactDateMillis(times) - DateUtils.parseCompactDateMillis(createdAt);
            // Integer division truncates: 47 hours gives 1 day, and 100 days gives
            // address_book_month_3_ago.
            long count = elapsedMillis / (long) (24 * 3600 * 1000);
            Log.i("date=",count+"");
            if(count <= 31){
                return context.getString(R.string.address_book_month_1);
            } else if(count > 31 && count <= 90){
                return context.getString(R.string.address_book_month_3);
            } else {
                return context.getString(R.string.address_book_month_3_ago);
            }
        }
    }
    @Override
    public int getCount() {
        return books.size();
    }
    @Override
    public Object getItem(int position) {
        return books.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        AddressBookViewHolder holder;
        tempBook = new AddressBook();
        if(convertView==null){
            // Inflates with no parent, so the root's layout params from the XML are not applied.
            view= inflater.inflate(R.layout.address_book_item, null);
            holder=new AddressBookViewHolder();
            holder.alphaView = (TextView) view.findViewById(R.id.alpha);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.birthdayDayView = (TextView) view.findViewById(R.id.birthday_day);
            holder.mimaView = (TextView) view.findViewById(R.id.mima);
            holder.briMonthDayView = (TextView) view.findViewById(R.id.bri_month_day);
            holder. afterDateYearView= (TextView) view.findViewById(R.id.after_date_year);
            holder.birthdayImageView= (ImageView) view.findViewById(R.id.birthdayimage);
            holder.addressImageView = (ImageView) view.findViewById(R.id.addressBookImageView);
            holder.relationshipView = (TextView) view.findViewById(R.id.relationship);
            view.setTag(holder);
        }else{
            view=convertView;
            holder=(AddressBookViewHolder) convertView.getTag();
        }
        final AddressBook book = books.get(position);
        holder.nameView.setText(book.name);
        String days = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Clears text and restores visibility first, because a recycled view keeps what the
        // previous row set.
        holder.briMonthDayView.setText("");
        holder.birthdayDayView.setText("");
        holder.afterDateYearView.setText("");
        holder.afterDateYearView.setVisibility(View.VISIBLE);
        holder.birthdayDayView.setVisibility(View.VISIBLE);
        if(book.isLunar){
            if (book.birthday!= null) {
                // Each lunar birthday is converted again for every row, the same way as in
                // getBirthdayMonthGroup.
                if (book.birthday.split("-").length == 3) {
                    String lunarBirthday = book.tolunarBirthday(book.getBirthday());
                    String todayDate = DateUtils.todayDate();
                    LunarDate lunarDate = new LunarDate(true, Integer.parseInt(todayDate.split("-")[0]),
                            Integer.parseInt(lunarBirthday.split("-")[1]), Integer.parseInt(lunarBirthday.split("-")[2]));
                    c.set(Calendar.YEAR, lunarDate.get(Calendar.YEAR));
                    c.set(Calendar.MONTH, lunarDate.get(Calendar.MONTH));
                    c.set(Calendar.DAY_OF_MONTH, lunarDate.get(Calendar.DAY_OF_MONTH));
                    String solarDate = sdf.format(c.getTime());
                    days = book.getdateforbirthday(todayDate, solarDate, book.isLunar);
                    holder.briMonthDayView.setText(book.getLunarBirthdayName());
                    String solarbirthday = solarDate;
                    String year = todayDate;
                    Integer birthdayage;
                    // The condition holds when the birthday's month and day this year are today or
                    // later, meaning the birthday has not passed yet. Example: today is month 3,
                    // day 10 and the birthday is month 5, day 1, so the age is the current year
                    // minus the birth year; otherwise one is added.
                    if(Integer.parseInt(solarbirthday.split("-")[1]) > Integer.parseInt(year.split("-")[1])||(Integer.parseInt(solarbirthday.split("-")[1]) == Integer.parseInt(year.split("-")[1])&&Integer.parseInt(solarbirthday.split("-")[2]) > Integer.parseInt(year.split("-")[2])) ||(Integer.parseInt(solarbirthday.split("-")[1]) == Integer.parseInt(year.split("-")[1])&&Integer.parseInt(solarbirthday.split("-")[2]) == Integer.parseInt(year.split("-")[2]))){
                        birthdayage = Integer.parseInt(year.split("-")[0]) - Integer.parseInt(lunarBirthday.split("-")[0]);
                    }else{
                        birthdayage = Integer.parseInt(year.split("-")[0]) - Integer.parseInt(lunarBirthday.split("-")[0])+1;
                    }
                    // A negative value means a birth year in the future, so the day counter and
                    // its suffix are hidden.
                    if (birthdayage >=0){
                        // A null count from getdateforbirthday is shown as the "today" string.
                        if (days == null){
                            days = context.getString(R.string.address_book_today);
                            holder.afterDateYearView.setText("天生日");
                        } else {
                            holder.afterDateYearView.setText("天后生日");
                        }
                        holder.birthdayDayView.setText(days);
                    }else {
                        holder.afterDateYearView.setVisibility(View.INVISIBLE);
                        holder.birthdayDayView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            holder.birthdayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_lunar));
        }else{
            String birthday = book.getBirthday();
            if (book.birthday != null) {
                Log.i("birthday=", book.birthday);
                String year = DateUtils.todayDate();
                Log.i("birthday==", year);
                holder.briMonthDayView.setText(book.getBirthdayName());
                days = book.getdateforbirthday(DateUtils.todayDate(), birthday, book.isLunar);
                Integer birthdayage ;
                if(Integer.parseInt(book.birthday.split("-")[1]) > Integer.parseInt(year.split("-")[1])||(Integer.parseInt(book.birthday.split("-")[1]) == Integer.parseInt(year.split("-")[1])&&Integer.parseInt(book.birthday.split("-")[2]) > Integer.parseInt(year.split("-")[2])) ||(Integer.parseInt(book.birthday.split("-")[1]) == Integer.parseInt(year.split("-")[1])&&Integer.parseInt(book.birthday.split("-")[2]) == Integer.parseInt(year.split("-")[2]))){
                    birthdayage = Integer.parseInt(year.split("-")[0]) - Integer.parseInt(birthday.split("-")[0]);
                }else{
                    birthdayage = Integer.parseInt(year.split("-")[0]) - Integer.parseInt(birthday.split("-")[0])+1;
                }
                if (birthdayage >=0){
                    if (days == null){
                        days = context.getString(R.string.address_book_today);
                        holder.afterDateYearView.setText("天生日");
                    } else {
                        // The solar branch builds its suffix from a resource string, while the
                        // lunar branch uses a literal.
                        holder.afterDateYearView.setText("天"+context.getString(R.string.address_book_later_days)+"生日");
                    }
                    holder.birthdayDayView.setText(days);
                }else {
                    holder.afterDateYearView.setVisibility(View.INVISIBLE);
                    holder.birthdayDayView.setVisibility(View.INVISIBLE);
                }
            }
            holder.birthdayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_solar));
        }
        // A missing core number is computed from getBirthday2 and stored back on the book, so
        // shareReport and later redraws reuse it.
        if(StringUtils.isNotBlank(book.g0) ){
            holder.mimaView.setText(book.g0 + context.getString(R.string.people));
        } else if(book.birthday !=null ){
            BirthNumerology numerology = new BirthNumerology(book.getBirthday2());
            book.g0 = numerology.getCoreNumber();
            holder.mimaView.setText(numerology.getCoreNumber() + context.getString(R.string.people));
        } else {
            holder.mimaView.setText("");
        }
        // Order of preference: the photo URL, then the gender icon from "M" or "F" in any case,
        // then the edit_photo default.
        if (StringUtils.isNotBlank(book.getPhoto())) {
            imageLoader.displayImage(book.getPhoto(), holder.addressImageView, displayOptions, loadListener);
        } else if ("M".equals(StringUtils.upperCase(book.gender))) {
            holder.addressImageView.setImageResource(R.drawable.icon_male);
        } else if ("F".equals(StringUtils.upperCase(book.gender))) {
            holder.addressImageView.setImageResource(R.drawable.icon_female);
        } else {
            holder.addressImageView.setImageResource(R.drawable.edit_photo);
        }
        /*
		 * 获取当前position对应
		 */
        String previewStr;
        String currentStr;
        // The row before position 0 is given " ", which never equals a label, so the first row
        // always shows its header. Each row recomputes two group labels, including date parsing in
        // modes 1 and 2.
        if(sortMode == 0) {
            currentStr = getInitial(books.get(position).pinyin);
            previewStr = position - 1 >= 0 ? getInitial(books.get(position - 1).pinyin) : " ";
        } else if(sortMode == 1){
            currentStr = getBirthdayMonthGroup(books.get(position));
            previewStr = position - 1 >= 0 ? getBirthdayMonthGroup(books.get(position - 1)) : " ";
        } else{
            currentStr = getCreatedGroup(books.get(position).createdAt);
            previewStr = position - 1 >= 0 ? getCreatedGroup(books.get(position - 1).createdAt) : " ";
        }
        if (!previewStr.equals(currentStr)) {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(currentStr);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }
        //关系
        if(StringUtils.isNotBlank(book.relationship) && !"-1".equals(book.relationship) ){
            String relationship = book.getRelationshipName();
            if(StringUtils.isNotBlank(relationship)){
                holder.relationshipView.setText(relationship);
            } else {
                holder.relationshipView.setText(relationNames.get(String.valueOf(book.relationship)));
            }
        } else {
            holder.relationshipView.setText(context.getString(R.string.address_book_no_select));
        }
        return view;
    }
    public static class AddressBookViewHolder {
        public TextView alphaView;
        public TextView nameView;
        public TextView birthdayDayView;
        public TextView ageView;
        public  TextView  afterDateYearView;
        public  TextView  briMonthDayView;
        public TextView mimaView;
        public TextView countView;
        public TextView relationshipView;
        public ImageView birthdayImageView;
        public ImageView addressImageView;
    }


}
