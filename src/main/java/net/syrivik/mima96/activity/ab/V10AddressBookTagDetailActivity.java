/*
 * Shows one address-book group (a tag). Mode 1 only offers an edit box for naming a new tag. Any
 * other mode edits the existing group groupId and lists its members. Members are fetched on every
 * resume, parsed into addressBooks, and tallied into nine number categories by g0. A RecyclerView
 * adapter shows them, and a category GridView filters that list. The grid, list, selection bar and
 * network callbacks all share addressBooks, selectedBooks, selectedIndex and multiSelect, so each
 * handler resets them together. onCreate must read the intent extras before initView and
 * bindEvents, because both read mode, initialTag and groupId.
 */
package net.syrivik.mima96.activity.ab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.addressbook.AddressBookAdapter;
import app.addressbook.SwipeDeleteCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import cache.CacheManager;

import com.android.volley.Response;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.LunarDate;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareAddressBookDialogActivity;
import net.syrivik.mima96.activity.TagAddActivity;
import net.syrivik.mima96.activity.TagGenogramActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.cp.V10CpCareerAbilityReportActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.AddressBookGroup;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity hosting the tag editor, member list, category grid, multi-select ability report and
 * paid sharing; most state lives in public fields that the inner adapters and anonymous callbacks
 * read directly.
 */
public class V10AddressBookTagDetailActivity extends Activity {

    // 视图
    public ImageButton backButton;
    public ListView listView;
    /**
     * countView shows the member count as "(n)"; it is rewritten after every parse and every
     * successful removal.
     */
    public TextView countView, lookAllView, genogramView, addButton, removeButton, abilityView, titleView;

    public LayoutInflater inflater;
    public ProgressBar progressBar;
    public Button actionButton;

    /**
     * Read from the "flag" extra, default 0. The value 1 means creating a new tag with no list.
     * Every other value builds the list, but the steps written for mode 2 run only when mode is
     * exactly 2: the watcher's public-tag guard and the adapter refresh after loading.
     */
    public int mode;

    /**
     * Only filled in mode 1, from the "title" extra.
     */
    public String title;

    public Context context;
    public LayoutInflater itemInflater;

    /**
     * Fade-in listener, loader and display options are used together by AddressBookListAdapter
     * when a contact has a photo URL; loading, empty and failed images all fall back to local
     * drawables, cached in memory and on disc.
     */
    public ImageLoadingListener imageOptions = new FadeInDisplayListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.loading)
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnFail(R.drawable.placeholder)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();

    /**
     * Set by createAddressBook to the create endpoint in mode 1 and the update endpoint otherwise,
     * just before the save request is built.
     */
    public String saveUrl;

    public Member member;

    /**
     * Local contact cache; loadLocalAddressBooks fills tagBooks from it and only goes to the
     * network when it returns nothing.
     */
    public CacheManager localStore;

    /**
     * Read from the "gid" extra outside mode 1. The watcher and the save button treat any id at or
     * below 10 as a public relationship that cannot be renamed; the clear button checks 1 to 10.
     * Ids 2 and 3 also get the current user prepended as a member.
     */
    public int groupId; // 分组ID

    /**
     * Members of the current group, rebuilt by parseAddressBooks and deduplicated through
     * AddressBook.equals; this is the full list that "look all" and removal restore the adapter
     * to.
     */
    public ArrayList<AddressBook> addressBooks = new ArrayList<AddressBook>();
    /**
     * Contacts with no relationship, i.e. candidates that can still be added to a group;
     * parseTagBooks fills it and hands it to TagAddActivity.
     */
    public ArrayList<AddressBook> tagBooks = new ArrayList<AddressBook>(); // 用于标签

    public int counter = 0;
    /**
     * Holds the most recently parsed member from parseAddressBooks; it is a field, so it survives
     * after parsing ends.
     */
    public AddressBook lastBook;

    public String tagListType = "tagList";

    public RecyclerView recyclerView;
    public AddressBookAdapter recyclerAdapter;

    /**
     * Recreated on every dialogBuy call; the commit and cancel listeners dismiss whichever dialog
     * this field holds at click time.
     */
    public AlertDialog buyDialog;

    /**
     * Simple class name, used as the log tag and as the tag whose queued requests onDestroy
     * cancels.
     */
    public String logTag = getClass().getSimpleName();

    // 视图
    public EditText tagEdit;
    public GridView gridView;
    /**
     * selectBar is the "start" bar shown only while multi-select is active; tapping it submits the
     * selection.
     */
    public RelativeLayout rootLayout, selectBar;
    /**
     * Clear icon for the tag edit box, shown while it has text and hidden when it becomes empty.
     */
    public ImageView tagEditDelete;
    /**
     * Hidden until the text differs from something savable; createAddressBook disables it and the
     * watcher enables it again on the next edit.
     */
    public ImageButton saveButton;

    public CrashApplication app = CrashApplication.getInstance();

    /**
     * Current member id from the application; it is part of every list and group URL and is sent
     * as the group's userId.
     */
    public int memberId;

    /**
     * Created only outside mode 1, so it stays null when creating a new tag.
     */
    public TagGridAdapter gridAdapter;
    /**
     * Tag name passed as "tag"; the watcher and clear button restore it for public groups. It is
     * only read outside mode 1.
     */
    public String initialTag; // 初始标签

    public Button commitButton, cancelButton;

    /**
     * Replaced in onCreate by the "namelist" extra; mode 1 refuses to save a name already in it.
     */
    public ArrayList<String> nameList = new ArrayList<String>();

    /**
     * Parsed from the LOCAL_USER_INFOS property in onCreate; its "code" becomes the g0 of the self
     * entry in groups 2 and 3.
     */
    public JSONObject localUserInfo;

    /**
     * Filled in onCreate with nine labels. TagGridAdapter matches a contact by comparing g0 + "号人"
     * to a label, so the label text must keep exactly that form.
     */
    public List<String> categoryLabels = new ArrayList<>(); // 分类标签，1号人…9号人

    /**
     * Rebuilt by countCategories in label order: index i holds the number of members whose g0 is
     * the digit i + 1.
     */
    public List<Integer> categoryCounts = new ArrayList<Integer>(); // 分类数值

    /**
     * Members of the grid category last tapped; an empty list means the adapter shows all members,
     * which removeMember relies on when choosing how to refresh.
     */
    public ArrayList<AddressBook> categoryBooks = new ArrayList<>();// 按号码分类的联系人

    /**
     * Both text arrays are indexed by the g0 digit, with an empty entry at 0 so digits 1 to 9
     * index directly. toDetail parses g0 as the index, so a non-numeric g0 or one above 9 throws.
     */
    public String[] rightText2 = {"", "领导、创造、自信、创新、独立。", "沟通、温和、有耐性、犹豫不决、优柔寡断。", "行动、表达、威信、积极、任性。", "策划、聪明、稳定、悲观、单刀直入。", "方向、幽默感、自由自在、固执、猜疑。", "智慧、忠诚、财富、浪费、挑剔。", "人缘、博学、分析、迟缓、冷淡。", "责任、权利、亲善、压力、野心。", "机会、足智多谋、认可、正直、贪心。"};
    public String[] appText2 = {"", "创新领导型", "沟通合作型", "热情表现型", "规划稳定型", "自由冒险型", "完美智慧型", "人缘博学型", "梦想责任型", "丰富乐享型"};

    /**
     * Set by the ability button and cleared by "look all" and by grid taps; toggleSelection
     * ignores taps while it is false.
     */
    public boolean multiSelect = false; // 是否处于多选模式
    /**
     * Watches the tag edit box. It limits the text to 18 characters, rolls back multi-character
     * insertions that contain characters outside the XML character set, guards public tags in mode
     * 2, and toggles the save and clear buttons.
     */
    public TextWatcher watcher = new TextWatcher() {

        // Set just before the watcher calls setText itself. The nested callback pass then skips
        // capturing and checking, and onTextChanged resets the flag, so only that one reentrant
        // change is ignored.
        private boolean ignoreChange;
        private String previousText;
        private int selectionStart;
        private int selectionEnd;
        private int cursorPosition;

        // Returns true at the first character that fails isValidXmlChar; an empty string returns
        // false.
        private boolean containsInvalidChar(String text) {
            for (int i = 0, length = text.length(); i < length; ++i) {
                if (!isValidXmlChar(text.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        // A char is 16 bits, so any surrogate half, such as either half of an emoji, lies outside
        // every accepted range and counts as invalid here.
        private boolean isValidXmlChar(char ch) {
            // 检查字符是否在有效的 XML 字符集范围内
            return (ch == 0x0) || (ch == 0x9) || (ch == 0xA) || (ch == 0xD)
                || ((ch >= 0x20) && (ch <= 0xD7FF))
                || ((ch >= 0xE000) && (ch <= 0xFFFD))
                || ((ch >= 0x00010000) && (ch <= 0x0010FFFF));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read before any edit so the cursor can be put back after trimming.
            selectionStart = tagEdit.getSelectionStart();
            selectionEnd = tagEdit.getSelectionEnd();
            // Over 18 characters: the character before the cursor (plus any selected span) is
            // deleted. For example, a 19th character typed at the end is removed. The text is then
            // written back, which re-enters the watcher, and the cursor is moved to the saved
            // start.
            if (s.length() > 18) {
                saveButton.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.tag_edit_size), Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                tagEditDelete.setVisibility(View.VISIBLE);
                tagEdit.setText(s);
                tagEdit.setSelection(tempSelection);
            } else {
                if (s.length() == 0) {
                    saveButton.setVisibility(View.GONE);
                    tagEditDelete.setVisibility(View.GONE);
                } else {
                    // In mode 2, save appears only for a real change of name. Changing a public
                    // group (id at or below 10) reverts to initialTag with a toast instead, and
                    // typing back the original name hides save again.
                    if (mode == 2) {
                        if (!initialTag.equals(tagEdit.getText().toString())) {
                            if (groupId <= 10) {
                                tagEdit.setText(initialTag);
                                tagEdit.setSelection(initialTag.length());
                                ToastUtil.showCenterToast(context, "此关系为公共关系,不可修改!");
                            } else
                                saveButton.setVisibility(View.VISIBLE);
                        } else {
                            saveButton.setVisibility(View.GONE);
                        }
                    } else {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    // Re-enables save, since createAddressBook leaves it disabled after any
                    // attempt.
                    saveButton.setEnabled(true);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (s.length() == 0)
                tagEditDelete.setVisibility(View.GONE);
            // Remembers the text and cursor before the change so onTextChanged can roll back to
            // them; skipped during the watcher's own rollback.
            if (!ignoreChange) {
                cursorPosition = tagEdit.getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() > 0)
                tagEditDelete.setVisibility(View.VISIBLE);
            if (!ignoreChange) {
                // count >= 2 means at least two characters arrived in one change, as with a paste
                // or an emoji's surrogate pair. Single typed characters are not checked. A
                // rejected change restores previousText and puts the cursor at its end.
                if (count >= 2 && containsInvalidChar(s.toString())) {
                    ignoreChange = true;
                    Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                    tagEdit.setText(previousText);
                    Editable editable = tagEdit.getText();
                    if (Objects.nonNull(editable)) {
                        Selection.setSelection(editable, editable.length());
                    }
                }
            } else {
                ignoreChange = false;
            }
        }

    };

    /**
     * Per-digit tallies, reset to zero at the start of every countCategories call.
     */
    public int group1Count = 0;
    public int group2Count = 0;
    public int group3Count = 0;
    public int group4Count = 0;
    public int group5Count = 0;
    public int group6Count = 0;
    public int group7Count = 0;
    public int group8Count = 0;
    public int group9Count = 0;

    /**
     * Contacts ticked while in multi-select, handed to recyclerAdapter after every change;
     * ajaxSubmit and ajaxSubmit2 send exactly these entries.
     */
    public ArrayList<AddressBook> selectedBooks = new ArrayList<>();

    public int selectedIndex = -1;  // 默认为-1，表示没有选中任何项

    /**
     * 获取名字的首字母
     *
     * @param name
     * @return
     */
    public final String getInitial(String name) {
        // Returns the uppercase first letter of the trimmed name, or "#". For example, " bob"
        // gives "B", a name starting with a Chinese character or a digit gives "#", and null or
        // blank also gives "#".
        if (name == null) {
            return "#";
        }
        if (name.trim().length() == 0) {
            return "#";
        }

        // 获取首个字符
        char c = name.trim().substring(0, 1).charAt(0);
        // 验证字符是否为英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        // The pattern is tested on the single first character only, so the "+" in it never
        // matters.
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {// 特殊符号
            return "#";
        }
    }

    /**
     * 获取生日分区
     *
     * @param addressBook
     * @return
     */
    public final String getBirthdayGroup(AddressBook addressBook) {
        // Buckets a contact by days until the next birthday: 0 to 31 gives month_1, 32 to 90 gives
        // month_3, anything larger gives month_later. For example, 45 days gives month_3. No
        // birthday, or a lunar birthday not in three dash-separated parts, leaves s null, which
        // also gives month_later.
        String s = null;

        if (addressBook.isLunar) {
            if (addressBook.birthday != null
                && addressBook.birthday.split("-").length == 3) {

                // 农历生日
                String cd = addressBook
                    .tolunarBirthday(addressBook.birthday); // 农历生日

                // 将此农历日期转化为公历日期,再计算两个公历的日期差值
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting and the calendar both use GMT+08:00, so the formatted date matches
                // the fields copied from LunarDate.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(dateFormat.getTimeZone());

                // 获取今天的公历日期
                String cdStr = DateUtils.todayDate(); // 今天的公历日期

                LunarDate lunarDate = new LunarDate(true,
                    Integer.parseInt(cdStr.split("-")[0]),
                    Integer.parseInt(cd.split("-")[1]),
                    Integer.parseInt(cd.split("-")[2]));
                // Calendar.MONTH is zero-based on both objects, so copying the field keeps the
                // month unchanged.
                calendar.set(Calendar.YEAR, lunarDate.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, lunarDate.get(Calendar.MONTH));
                calendar.set(Calendar.DATE, lunarDate.get(Calendar.DATE));

                // 今天距离生日的天数
                s = addressBook.getdateforbirthday(cdStr,
                    dateFormat.format(calendar.getTime()),
                    addressBook.isLunar);
                // A null day count is turned into "0", i.e. the birthday is today, which lands in
                // month_1.
                if (s == null) {
                    s = "0";
                }
            }
        } else {
            if (addressBook.birthday != null) {
                s = addressBook.getdateforbirthday(DateUtils.todayDate(),
                    addressBook.birthday, addressBook.isLunar);
                if (s == null) {
                    s = "0";
                }
            }
        }

        String r = null;
        // 获取分组字符串
        if (StringUtils.isBlank(s)) {
            r = context
                .getString(R.string.address_book_month_later);
        } else {
            // A non-numeric count throws NumberFormatException to the caller; nothing here catches
            // it.
            int days = new Integer(s).intValue();
            if (days <= 31) {
                r = context.getString(R.string.address_book_month_1);
            } else if (days > 31 && days <= 90) {
                r = context.getString(R.string.address_book_month_3);
            } else {
                r = context.getString(R.string.address_book_month_later);
            }
        }

        return r;
    }

    /**
     * 获取最后联系时间
     *
     * @param e
     * @return
     */
    public final String getLastContactLabel(String e) {
        // A null date gives the ago_three label. Otherwise the day difference from today is
        // bucketed: up to 31 gives month_1, 32 to 90 gives month_3, and more gives month_3_ago.
        // For example, 100 days gives month_3_ago.
        if (e == null) {
            return context.getString(R.string.address_book_ago_three);
        } else {
            String sysDate = DateUtils.todayDate();
            System.out.println("=============");
            System.out.println(sysDate);
            long dateDifference = DateUtils.dayDifference(sysDate, e);

            String r = null;
            if (dateDifference <= 31) {
                r = context.getString(R.string.address_book_month_1);
            } else if (dateDifference > 31 && dateDifference <= 90) {
                r = context.getString(R.string.address_book_month_3);
            } else {
                r = context.getString(R.string.address_book_month_3_ago);
            }
            return r;
        }
    }

    /**
     * 获取分组联系人列表
     *
     * @param groupId
     */
    public final void loadGroupMembers(int groupId) {

        // Loads the members of the group for memberId and groupId. Called from onResume, so
        // returning from TagAddActivity or any other screen reloads the list.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/group/"
            + memberId + "/" + groupId);

        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET,
            url, "addressbook_group", false) {

            @Override
            public void onError(VolleyError error) {
                // Failures only hide the progress bar and log; the list keeps whatever it showed
                // before.
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // On code 0, data.list is parsed into addressBooks. In mode 2 the adapter is
                    // given the fresh list and the grid redraws with the new counts.
                    if (jo.getInt("code") == 0) {
                        JSONArray addressList = jo.getJSONObject("data").getJSONArray("list");

                        parseAddressBooks(addressList);

                        if (mode == 2) {
                            recyclerAdapter.setItems(addressBooks);
                            recyclerAdapter.clearSelection();
                            gridAdapter.notifyDataSetChanged();
                        }

                        progressBar.setVisibility(View.GONE);
                        // Any selection is dropped after a reload, and the adapter is told, so a
                        // ticked row never refers to an entry from the previous load.
                        selectedBooks.clear();
                        if(recyclerAdapter != null) {
                            recyclerAdapter.setSelectedItems(selectedBooks);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

        };
    }


    public final void loadLocalAddressBooks() {
        // The cache is tried first. A null or empty result falls back to requestAddressBooks(0),
        // which fills tagBooks without opening TagAddActivity.
        List<AddressBook> addressBookList = localStore.loadAll();
        if (addressBookList != null && addressBookList.size() != 0) {
            tagBooks.clear();
            tagBooks.addAll(addressBookList);
        } else {
            requestAddressBooks(0);
        }
    }


    public final void toggleSelection(int position, AddressBook item) {
        // Adds or removes the item by equals, and only while multi-select is on; otherwise a tap
        // changes nothing.
        if (multiSelect) {
            if (selectedBooks.contains(item)) {
                selectedBooks.remove(item);
            } else {
                selectedBooks.add(item);
            }

            recyclerAdapter.setSelectedItems(selectedBooks);
        }

    }

    public final void removeFromGroup(int position, AddressBook item) {
        // Called from the adapter's delete and swipe listener; note the argument order is swapped
        // for removeMember.
        removeMember(item, position);
    }

    /**
     * Rebuilds addressBooks from a server list. Any exception ends the parse with the list as
     * built so far and leaves the counts and the count text unchanged. Examples are a self
     * birthday not in yyyy-MM-dd form or a malformed entry.
     */
    public final void parseAddressBooks(JSONArray addressList){
        try {
            // 清空列表数据
            if (addressBooks.size() > 0) {
                addressBooks.clear();
            }

            //本人
            if (groupId == 2 || groupId == 3) {
                AddressBook addressBook = new AddressBook();
                addressBook.id = String.valueOf(CrashApplication.getInstance().getCurrentUser().getId());
                addressBook.name = CrashApplication.getInstance().getCurrentUser().getName();
                addressBook.birthday = CrashApplication.getInstance().getCurrentUser().getBirthday();
                addressBook.is_lunar = CrashApplication.getInstance().getCurrentUser().getIsLunar();
                addressBook.nbirthday = CrashApplication.getInstance().getCurrentUser().getBirthdayLunar();
                // The self entry's g0 comes from the local user info's "code" so it is counted in
                // a category like any other member.
                addressBook.g0 = localUserInfo.getString("code");
                addressBook.year = Integer.valueOf(addressBook.birthday.split("-")[0]);
                addressBook.month = Integer.valueOf(addressBook.birthday.split("-")[1]);
                addressBook.day = Integer.valueOf(addressBook.birthday.split("-")[2]);
                addressBook.relationship = getString(R.string.addressbook_oneself);
                addressBooks.add(addressBook);
            }

            // Unknown JSON properties are ignored, so extra server fields do not fail the mapping.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            final int size = addressList.length();
            for (int i = 0; i < size; i++) {

                // 读取数据
                JSONObject bookObject = addressList.getJSONObject(i);
                lastBook = objectMapper.readValue(bookObject.toString(),
                    AddressBook.class);

                // 重复性过滤
                if (!addressBooks.contains(lastBook)) {
                    addressBooks.add(lastBook);
                }

            }

            Log.i(logTag, "addressList.size==" + addressBooks.size());
            countCategories();

            countView.setText("(" + addressBooks.size() + ")");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds tagBooks with contacts whose relationship is null, empty or "-1", i.e. not yet in a
     * relationship, deduplicated by equals.
     */
    public final void parseTagBooks(JSONArray addressList, int fromCreateForm) {
        try {
            // 清空列表数据
            if (tagBooks.size() > 0) {
                tagBooks.clear();
            }

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            final int size = addressList.length();
            for (int i = 0; i < size; i++) {

                // 读取数据
                JSONObject bookObject = addressList.getJSONObject(i);
                AddressBook lastBook = objectMapper.readValue(bookObject.toString(),
                    AddressBook.class);

                // 重复性过滤
                if (!tagBooks.contains(lastBook)
                    && (lastBook.relationship == null
                    || "".equals(lastBook.relationship)
                    || "-1".equals(lastBook.relationship))) {
                    tagBooks.add(lastBook);
                }
            }

            // Only the add button passes 1. TagAddActivity then receives the candidates, the "add"
            // flag and this group's id; the cache path passes 0 and opens nothing.
            if (fromCreateForm == 1) {
                Intent intent = new Intent(context, TagAddActivity.class);
                intent.putExtra("list", tagBooks);
                intent.putExtra("flag", "add");
                intent.putExtra("gid", groupId);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Counts members by their g0 digit. A null g0 or any value other than "1" to "9" is not
     * counted. For example, g0 values "1", "1", "7" and null give [2,0,0,0,0,0,1,0,0].
     */
    public final void countCategories() {
        group1Count = 0;
        group2Count = 0;
        group3Count = 0;
        group4Count = 0;
        group5Count = 0;
        group6Count = 0;
        group7Count = 0;
        group8Count = 0;
        group9Count = 0;

        for (int i = 0; i < addressBooks.size(); i++) {


            if(addressBooks.get(i).g0 == null)
                continue;

            switch (addressBooks.get(i).g0){
                case "1":
                    group1Count=group1Count+1;
                    break;
                case "2":
                    group2Count=group2Count+1;
                    break;
                case "3":
                    group3Count=group3Count+1;
                    break;
                case "4":
                    group4Count=group4Count+1;
                    break;
                case "5":
                    group5Count=group5Count+1;
                    break;
                case "6":
                    group6Count=group6Count+1;
                    break;
                case "7":
                    group7Count=group7Count+1;
                    break;
                case "8":
                    group8Count=group8Count+1;
                    break;
                case "9":
                    group9Count=group9Count+1;
                    break;
            }
        }
        // The list is cleared and refilled in label order, so TagGridAdapter can read count i for
        // label i.
        categoryCounts.clear();
        categoryCounts.add(group1Count);
        categoryCounts.add(group2Count);
        categoryCounts.add(group3Count);
        categoryCounts.add(group4Count);
        categoryCounts.add(group5Count);
        categoryCounts.add(group6Count);
        categoryCounts.add(group7Count);
        categoryCounts.add(group8Count);
        categoryCounts.add(group9Count);
    }

    public final void requestAddressBooks(int fromCreateForm) {
        // Fetches the member's full contact list; fromCreateForm is passed through to
        // parseTagBooks to decide whether TagAddActivity opens.
        String reqUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/list/"
            + memberId);

        Log.i("url=", reqUrl);

        new AuthRequest(context, Request.Method.GET,
            reqUrl, "addressbook_list", false) {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        // 通讯录列表对象数组
                        JSONArray addressList = jsonObject.getJSONObject("data").getJSONArray("list");
                        parseTagBooks(addressList,fromCreateForm);
                    } else {
                        // 其他问题全部弹出提示
                        Toast.makeText(context,
                            jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures are only logged; tagBooks keeps its previous content.
                error.printStackTrace();

            }

        };
    }


    public void toDetail(AddressBook addressBook) {
        // Non-paying members get the purchase dialog instead of the share screen.
        if (CrashApplication.isPaidMember()) {
            String year = "", month = "", day = "";

            // A missing date part leaves its string empty, which then shows up as an empty URL
            // segment and an empty record_id piece.
            try {
                // 将通讯录转化为正确的数字日历格式
                year = addressBook.getYear().toString();
                month = addressBook.getMonth().toString();
                day = addressBook.getDay().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fixed at 0, so the share image name always ends in "share_0.png".
            final int iconRandom = 0;

            // g0 picks the trait text and the type title; for example, g0 "3" selects the third
            // entry of each array.
            String rightTextApp2 = rightText2[Integer.parseInt(addressBook
                .getG0())];

            String shareTitle = appText2[Integer.parseInt(addressBook
                .getG0())];


            String baseUrl = "https://wx.service.example/count/report/share/" +
                CrashApplication.getInstance().getUid() +
                "/" + year + "/" + month +
                "/" + day;

            // The base report URL is signed before it goes into the intent.
            String shareUrl = UrlBuilder.buildSignedUrl(baseUrl, false);

            String sharePlatformTitle = context.getString(R.string.new_share_title)
                + shareTitle +
                "的" + addressBook.getG0() + context.getString(R.string.people);
            String shareTitle1 = context.getString(R.string.count_report_title).replace("。", " ") + rightTextApp2 + context.getString(R.string.count_report_title2);

            String shareAudioUrl = "https://oss.service.example/mobile/wx/share_"
                + iconRandom + ".png";

            Intent intent = new Intent(context,
                ShareAddressBookDialogActivity.class);
            intent.putExtra("share_url", shareUrl);
            intent.putExtra("share_title", sharePlatformTitle);
            intent.putExtra("share_body", shareTitle1);
            intent.putExtra("share_img", shareAudioUrl);
            // record_id carries the birthday as "year-month-day" from the same parts used in the
            // URL.
            intent.putExtra("record_id", year + "-" + month + "-"
                + day);
            intent.putExtra("record_id2", CrashApplication
                .getInstance().getUid());
            intent.putExtra("type", "liunian");
            intent.putExtra("addressbook", addressBook);
            context.startActivity(intent);

        } else {
            dialogBuy();
        }
    }

    public void ajaxSubmit() {

        // Posts the selected contacts for a multi-person ability report. Parameters are indexed:
        // two selections send users[0].birthday, users[0].name, users[1].birthday and
        // users[1].name. A null field is sent as the text "null".
        String reqUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/cp/multi/career/abilities");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance()
            .getUid()));
        params.put("gid", String.valueOf(groupId));

        for (int i = 0; i < selectedBooks.size(); i++) {
            AddressBook o = selectedBooks.get(i);
            params.put("users[" + i + "].birthday", "" + o.birthday);
            params.put("users[" + i + "].name", "" + o.name);
        }

        Log.i("params=", params.toString());

        new AuthRequest(context, Request.Method.POST,
            reqUrl, "abilities", params, "", false) {

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // On code 0 the record save is fired separately, and the report screen gets
                    // the raw response; the save's outcome does not affect the report.
                    if (jsonObject.getInt("code") == 0) {
                        ajaxSubmit2();
                        Intent intent = new Intent(context,
                            V10CpCareerAbilityReportActivity.class);
                        intent.putExtra("result", response);
                        startActivity(intent);
                    } else {

                        // 其他问题全部弹出提示
                        Toast.makeText(context,
                            jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

        };
    }

    /**
     * Sends the same parameters to the save-record endpoint. It only speaks up on failure: a
     * non-zero code shows the server message, and a network error is logged.
     */
    public void ajaxSubmit2() {

        String reqUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/cp/multi/career/saveRecord");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance()
            .getUid()));
        params.put("gid", String.valueOf(groupId));

        for (int i = 0; i < selectedBooks.size(); i++) {
            AddressBook o = selectedBooks.get(i);
            params.put("users[" + i + "].birthday", "" + o.birthday);
            params.put("users[" + i + "].name", "" + o.name);
        }

        Log.i("params=", params.toString());

        new AuthRequest(context, Request.Method.POST,
            reqUrl, "abilities", params, "", false) {

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") != 0) {

                        // 其他问题全部弹出提示
                        Toast.makeText(context,
                            jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

        };
    }

    public void bindEvents() {
        // Wires every control; initView must have run, since all the views are looked up there.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Mode 1 refuses a name already in nameList. Other modes silently do nothing for
                // public groups (id at or below 10) and otherwise update the group's name.
                if (mode == 1) {
                    if (nameList.contains(tagEdit.getText().toString())) {
                        ToastUtil.showCenterToast(context, getString(R.string.tag_relation));
                        return;
                    }
                    createAddressBook();
                } else {
                    if(groupId <= 10)
                        return;

                    createAddressBook();
                }
            }
        });

        tagEdit.addTextChangedListener(watcher);

        // The clear button empties the box and shows save, except for a public group (1 to 10)
        // outside mode 1, where the name is restored with a toast.
        tagEditDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    tagEdit.setText("");
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    // 小于等于10是公共标签不能修改的
                    if (1 <= groupId && groupId <= 10) {
                        tagEdit.setText(initialTag);
                        tagEdit.setSelection(initialTag.length());
                        ToastUtil.showCenterToast(context, "此关系为公共关系,不可修改!");
                    } else {
                        tagEdit.setText("");
                        saveButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // Requests a fresh contact list with flag 1, so a successful reply opens TagAddActivity
        // with the candidates.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showCenterToast(context,getString(R.string.no_network));
                } else {
                    requestAddressBooks(1);
                }
            }
        });

        // Starts multi-select only when the group has at least two members, beginning with an
        // empty selection and showing the start bar.
        abilityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addressBooks.size() < 2){
                    Toast.makeText(context,"请组至少包含2个", Toast.LENGTH_SHORT).show();
                    return;
                }

                multiSelect = true;
                selectedBooks.clear();

                if(recyclerAdapter != null){
                    // 刷新列表，显示复选框
                    recyclerAdapter.clearSelection();
                    recyclerAdapter.setSelectionMode(true);
                    recyclerAdapter.setSelectedItems(selectedBooks);
                }

                // 显示开始班组按钮
                selectBar.setVisibility(View.VISIBLE);

            }
        });
        // Submits only when between 2 and 9 contacts are ticked; the adapter's highlight is
        // cleared before the request is sent.
        selectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedBooks.size() < 2){
                    Toast.makeText(context,"请至少选择2个", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(selectedBooks.size() > 9){
                    Toast.makeText(context,"最多只能选择9个", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(recyclerAdapter != null){
                    // 清除选中状态
                    recyclerAdapter.clearSelection();
                }

                ajaxSubmit();
            }
        });

        // Leaves multi-select and any category filter: the selection and highlight are reset, the
        // full member list is shown again and the start bar is hidden.
        lookAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出多选并显示全部联系人
                selectedBooks.clear();
                selectedIndex = -1;
                multiSelect = false;

                if(recyclerAdapter != null) {
                    recyclerAdapter.setItems(addressBooks);
                    recyclerAdapter.setSelectionMode(false);
                    recyclerAdapter.setSelectedItems(selectedBooks);
                    recyclerAdapter.clearSelection();
                }


                gridAdapter.notifyDataSetChanged();

                // 隐藏开始班组按钮
                selectBar.setVisibility(View.GONE);

            }
        });

        // The genogram screen gets the current member list, including the self entry for groups 2
        // and 3.
        genogramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TagGenogramActivity.class);
                intent.putExtra("list", addressBooks);
                startActivity(intent);
            }
        });
    }

    /**
     * Finds all views. In mode 1 the list area and clear icon are hidden and no adapters are
     * built. Otherwise the progress bar stays up until loadGroupMembers answers, and the recycler
     * is wired with tap-to-select, delete and swipe-to-delete.
     */
    public void initView() {
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        saveButton = (ImageButton) this.findViewById(R.id.save_btn);
        countView = (TextView) this.findViewById(R.id.count_tv);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        gridView = (GridView) this.findViewById(R.id.gridview);
        tagEdit = (EditText) this.findViewById(R.id.tag_edit);
        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        tagEditDelete = (ImageView) this.findViewById(R.id.tag_edit_delete);
        lookAllView = (TextView) this.findViewById(R.id.look_all);
        genogramView = (TextView) this.findViewById(R.id.genogram);
        addButton = (TextView) this.findViewById(R.id.btn_add);
        removeButton = (TextView) this.findViewById(R.id.btn_remove);
        abilityView = (TextView) this.findViewById(R.id.ability_tv);
        titleView = (TextView) this.findViewById(R.id.txtAppTitle);
        selectBar = (RelativeLayout) this.findViewById(R.id.btn_rl);

        progressBar = (ProgressBar) this
            .findViewById(R.id.list_progressBar);

        // Shows the existing name when editing; this runs before bindEvents attaches the watcher,
        // so it does not trigger it.
        tagEdit.setText(initialTag);

        if (mode == 1) {
            tagEditDelete.setVisibility(View.GONE);
            rootLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);

            recyclerAdapter = new AddressBookAdapter(this);
            recyclerAdapter.setItems(addressBooks);
            recyclerView.setAdapter(recyclerAdapter);

            // 设置点击和删除监听
            recyclerAdapter.setItemClickListener((position, item) -> {
                // 处理点击事件
                toggleSelection(position, item);
            });

            recyclerAdapter.setDeleteListener((position, item) -> {
                // 处理删除事件
                removeFromGroup(position, item);
            });

            // 配置侧滑删除
            SwipeDeleteCallback callback = new SwipeDeleteCallback(recyclerAdapter);
            // Swipe gestures go through SwipeDeleteCallback on the same adapter, whose delete
            // listener leads to removeMember.
            new ItemTouchHelper(callback)
                .attachToRecyclerView(recyclerView);

            gridAdapter = new TagGridAdapter();
            gridView.setAdapter(gridAdapter);
        }
    }

    public boolean isEmoji(String string) {
        // Returns true if any character is in U+2600 to U+27FF or any code point is in U+1F000 to
        // U+1F7FF, written as surrogate-pair ranges; an empty string returns false.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = emoji.matcher(string);
        return matcher.find();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v10_address_book_tag_detail);

        StatusBarHelper.setStatusBar(this, true);
        // Member id and context are set first because the extras, cache and views below depend on
        // them.
        memberId = CrashApplication.getInstance()
            .getMemberId();

        context = this;

        this.inflater = LayoutInflater.from(this);
        this.itemInflater = LayoutInflater.from(this);

        this.mode = getIntent().getIntExtra("flag", 0);

        // nameList is replaced by the extra and is null if the caller did not send one.
        this.nameList = getIntent().getStringArrayListExtra("namelist");
        if (mode == 1) {
            this.title = getIntent().getStringExtra("title");
        } else {
            this.initialTag = getIntent().getStringExtra("tag");
            this.groupId = getIntent().getIntExtra("gid", 0);
        }

        // The nine labels must be in place before the grid adapter asks for its count.
        this.categoryLabels.add("1号人");
        this.categoryLabels.add("2号人");
        this.categoryLabels.add("3号人");
        this.categoryLabels.add("4号人");
        this.categoryLabels.add("5号人");
        this.categoryLabels.add("6号人");
        this.categoryLabels.add("7号人");
        this.categoryLabels.add("8号人");
        this.categoryLabels.add("9号人");

        this.localStore = new CacheManager(context);

        // The local user info is parsed twice: as raw JSON for the self entry's code and as a
        // Member. A parse failure is logged and leaves member null.
        String localUserInfo = app.getProperty("LOCAL_USER_INFOS");
        try {
            if (StringUtils.isNotBlank(localUserInfo)) {
                // 本人信息
                this.localUserInfo = new JSONObject(localUserInfo);

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                member = objectMapper.readValue(new JSONObject(localUserInfo).toString(), Member.class);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // initView needs mode and initialTag from the extras above, and bindEvents needs the views
        // initView found.
        initView();

        bindEvents();

        loadLocalAddressBooks();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests tagged with logTag are cancelled so their callbacks do not touch a
        // destroyed activity.
        CrashApplication.getHttpQueue().cancelAll(
            this.logTag);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads members every time the screen becomes visible, including the first time after
        // onCreate.
        loadGroupMembers(groupId);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Countly session tracking is tied to start and stop.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        Countly.sharedInstance().onStop();
    }


    /**
     * Toggles the tapped row in selectedBooks by equals. Unlike toggleSelection, it does this
     * whether or not multi-select is on, then refreshes the adapter's selection.
     */
    public void toDetail(Integer position, List<AddressBook> objects) {
        if(selectedBooks.contains(objects.get(position))) {
            int index = selectedBooks.indexOf(objects.get(position));
            selectedBooks.remove(index);
        }else{
            selectedBooks.add(objects.get(position));
        }
        Log.i("saveList.size()", String.valueOf(selectedBooks.size()));

        if(recyclerAdapter != null){
            recyclerAdapter.setSelectedItems(selectedBooks);
        }
    }


    /**
     * 删除分组成员
     *
     * @param addressBook
     */
    public final void removeMember(AddressBook addressBook, int position) {
        // Removes one contact from the group on the server. Without a network it only shows a
        // toast. position is the row in whatever list the adapter currently shows, which is the
        // filtered category list while one is active.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/remove_group/"
            + addressBook.id + "/" + groupId);

        new AuthRequest(context, Request.Method.GET,
            url, "remove_group_member", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result=", response.toString());
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 0) {

                        Toast t = Toast.makeText(
                            context, "删除成功", Toast.LENGTH_SHORT);
                        t.show();

                        //本地数据直接删除
                        addressBooks.remove(addressBook);
                        countCategories();
                        if(recyclerAdapter != null){
                            // The row at position is removed. When a category filter is active,
                            // the contact is also removed by id, keeping the filtered view
                            // consistent.
                            recyclerAdapter.removeAt(position);
                            if(categoryBooks!=null&&categoryBooks.size()>0) {
                                recyclerAdapter.removeById(addressBook.id);
                            }
                        }

                        countView.setText(
                            "(" + addressBooks.size() + ")");

                        if(gridAdapter != null){
                            gridAdapter.notifyDataSetChanged();
                        }

                        // With no category filter, the adapter is reset to the full list and
                        // selection mode is turned off.
                        if(categoryBooks!=null&&categoryBooks.size()==0&&recyclerAdapter != null) {
                            recyclerAdapter.setItems(addressBooks);
                            recyclerAdapter.setSelectionMode(false);
                            recyclerAdapter.setSelectedItems(selectedBooks);
                            recyclerAdapter.clearSelection();
                            selectedIndex = -1;
                        }
                    } else {

                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

        };
    }

    /**
     * Creates (mode 1) or renames (other modes) a group. Save is disabled at once to block repeat
     * taps, and it stays disabled after any outcome until the text is edited again.
     */
    public void createAddressBook() {

        saveButton.setEnabled(false);
        AddressBookGroup addressBookGroup = new AddressBookGroup();
        addressBookGroup.setGroupName(tagEdit.getText().toString());
        addressBookGroup.setUserId(memberId);
        addressBookGroup.setOrderBy(0);

        // Only updates carry the group id; a new group is identified by name and user.
        if (mode == 2)
            addressBookGroup.setId(groupId);
        Log.i("TAG", tagEdit.getText().toString());


        StringWriter strWriter = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        JSONObject jsonObject = new JSONObject();
        try {
            // The group is serialised with Jackson and reparsed as the request body. The logging
            // reads come after jsonObject is assigned, so if they throw, the body still holds the
            // serialised group.
            mapper.writeValue(strWriter, addressBookGroup);
            jsonObject = new JSONObject(strWriter.toString());
            Log.i("TAG", jsonObject.getString("id"));
            Log.i("TAG", jsonObject.getString("groupName"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mode == 1)
            saveUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbookgroup/create");
        else
            saveUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbookgroup/update");


        // Method 1 is POST in Volley's numbering; the JSON body is sent as is and the reply
        // arrives as a JSONObject.
        JsonObjectRequest saveRequest = new
            JsonObjectRequest(1, saveUrl,
            jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(logTag, jsonObject.toString());

                try {
                    // On code 0 the activity finishes with a create or modify toast; any other
                    // code shows the server message and keeps the screen open.
                    if (jsonObject.getInt("code") == 0) {

                        saveButton.setEnabled(false);
                        jsonObject.getJSONObject("data");

                        if (mode == 1) {
                            Toast.makeText(context, getString(R.string.tag_create_succ), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.modify_success_toast), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }else {
                        saveButton.setEnabled(false);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    saveButton.setEnabled(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                saveButton.setEnabled(false);
                error.printStackTrace();
            }
        });
        CrashApplication.getHttpQueue().add(saveRequest);
    }

    public void dialogBuy() {
        // Builds the purchase prompt from the buy_dialog layout. It cannot be cancelled by back or
        // by tapping outside; only its two buttons close it.
        View v = LayoutInflater.from(context).inflate(
            R.layout.buy_dialog, null);

        commitButton = (Button) v.findViewById(R.id.btn_commit);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);

        new AlertDialog.Builder(context);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A guest is sent to login, and a signed-in user to the recharge screen. Either
                // way the dialog closes.
                if (CrashApplication.isGuester()) {
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    openRecharge();
                }

                buyDialog.dismiss();
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });

        buyDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        buyDialog.setCancelable(false);

        // Showing only while in the foreground and not finishing keeps the dialog off a window
        // that is going away.
        if (CrashApplication.isForeground(this) && !this.isFinishing() && !buyDialog.isShowing()) {
            buyDialog.show();
        }
        // The content view is set after show because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        buyDialog.setContentView(v);
    }

    /**
     * 打开充值页面
     */
    public final void openRecharge() {
        //充值事件埋点
        Map<String, Object> props = new HashMap<>();
        // Records the recharge event with source "contacts", then opens the VIP purchase screen
        // with the same product type.
        props.put("appVersion", "Android" + CrashApplication.version);
        props.put("appPlat", "Android");
        props.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", props, 1);
        // 跳转
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, V9BuyVipActivity.class);
        bundle.putString("productType", "contacts");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Grid of the nine number categories, each labelled with its count; tapping one filters the
     * member list to that number.
     */
    public class TagGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryLabels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            GridItemHolder holder;
            // Cells are reused through the holder stored as the view's tag, so lookups run once
            // per created view.
            if (convertView == null) {
                convertView = itemInflater
                    .inflate(R.layout.v10_address_book_tag_detail_item, parent, false);
                holder = new GridItemHolder();
                holder.label = (TextView) convertView
                    .findViewById(R.id.fm_category_tv);
                holder.container = (LinearLayout) convertView
                    .findViewById(R.id.toAlbumDetail);

                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // Until countCategories has run, cells are left without text or listener.
            if(categoryLabels.size() > 0 && categoryCounts.size() > 0) {
                holder.label.setText(categoryLabels.get(position) + "(" + String.valueOf(categoryCounts.get(position)) + ")");


                // 设置背景颜色，当前选中的标签索引为selectedIndex
                if (selectedIndex == position) {
                    holder.label.setTextColor(getResources().getColor(R.color.white));
                    holder.container.setBackgroundResource(R.drawable.coner_numberdown);
                } else {
                    holder.label.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    holder.container.setBackgroundResource(R.drawable.v9_rect_white_shape);
                }

                // The listener is set on every bind because a reused cell may belong to a
                // different position.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 处理点击事件
                        selectedBooks.clear();
                        categoryBooks.clear();
                        multiSelect = false;
                        for(int i = 0; i < addressBooks.size(); i++){
                            // Matches on g0 plus the label suffix; for example, g0 "4" matches
                            // "4号人". A null g0 produces "null号人" and matches nothing.
                            if((addressBooks.get(i).g0 + "号人").equals(categoryLabels.get(position)))
                                if(!categoryBooks.contains(addressBooks.get(i))){
                                    categoryBooks.add(addressBooks.get(i));
                                }
                        }

                        // Picking a category leaves multi-select, clears the selection, shows only
                        // that category and hides the start bar.
                        selectedIndex = position;

                        if(recyclerAdapter != null) {
                            recyclerAdapter.setItems(categoryBooks);
                            recyclerAdapter.setSelectionMode(false);
                            recyclerAdapter.setSelectedItems(selectedBooks);
                            recyclerAdapter.clearSelection();
                        }

                        gridAdapter.notifyDataSetChanged();

                        // 隐藏开始班组按钮
                        selectBar.setVisibility(View.GONE);

                    }
                });
            }

            return convertView;
        }

    }

    /**
     * List rows for contacts, showing name, photo, birthday countdown, age at the next birthday,
     * number type and relationship, with a tick icon when multi-select is on.
     */
    public class AddressBookListAdapter extends BaseAdapter {

        public List<AddressBook> books;

        // 缓存View的对象
        public class ItemHolder {

            public LinearLayout rootLayout;
            public TextView alphaView;
            public ImageView photoView;
            public TextView nameView;
            public TextView birthdayDayView;
            public TextView mimaView;
            public TextView briMonthDayView;
            public TextView afterDateYearView;
            public ImageView birthdayImage;
            public TextView relationshipView;
            public ImageView selectIcon;

        }

        public AddressBookListAdapter(List<AddressBook> books) {
            this.books = books;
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ItemHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.v10_address_book_tag_ab_item,
                    null);

                holder = new ItemHolder();
                holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.birthdayDayView = (TextView) convertView
                    .findViewById(R.id.birthday_day);
                holder.mimaView = (TextView) convertView.findViewById(R.id.mima);

                holder.briMonthDayView = (TextView) convertView
                    .findViewById(R.id.bri_month_day);
                holder.afterDateYearView = (TextView) convertView
                    .findViewById(R.id.after_date_year);

                holder.birthdayImage = (ImageView) convertView
                    .findViewById(R.id.birthdayimage);

                holder.photoView = (ImageView) convertView
                    .findViewById(R.id.addressBookImageView);
                holder.relationshipView = (TextView) convertView
                    .findViewById(R.id.relationship);
                holder.relationshipView.setVisibility(View.VISIBLE);

                holder.selectIcon = (ImageView) convertView
                    .findViewById(R.id.select_iv);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Nothing is bound when the backing list is empty.
            if(books.size() > 0) {
                if (multiSelect) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                }
                AddressBook cv = books.get(position);

                Log.i("adapter.saveList.size", String.valueOf(selectedBooks.size()));
                Log.i("adapter.cv.id", String.valueOf(cv.id));
                // Selection is checked by id, not by equals, so an entry from a fresh load still
                // shows as ticked; ids must be non-null.
                boolean contains = false;
                for (AddressBook addressBook : selectedBooks) {
                    Log.i("adapter.addressBook.id", String.valueOf(addressBook.id));
                    if (addressBook.id.equals(cv.id))
                        contains = true;
                }
                Log.i("adapter.contains", String.valueOf(contains));
                if (contains) {
                    holder.selectIcon.setImageResource(R.mipmap.ab_icon_selected);
                } else {
                    holder.selectIcon.setImageResource(R.mipmap.ab_icon_unselected);
                }

                holder.nameView.setText(cv.name);

                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(position, books);
                    }
                });

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                String daysText = null;

                if (cv.isLunar) {
                    //cd = 农历生日
                    if (cv.birthday != null && cv.birthday.split("-").length == 3) {
                        String cd = cv.tolunarBirthday(cv.birthday);
                        String cdStr = DateUtils.todayDate();
                        // This year's date for the lunar birthday, as in getBirthdayGroup, but in
                        // the default time zone.
                        LunarDate lunarDate = new LunarDate(true, Integer.parseInt(cdStr.split("-")[0]), Integer.parseInt(cd.split("-")[1]), Integer.parseInt(cd.split("-")[2]));
                        calendar.set(Calendar.YEAR, lunarDate.get(Calendar.YEAR));
                        calendar.set(Calendar.MONTH, lunarDate.get(Calendar.MONTH));
                        calendar.set(Calendar.DATE, lunarDate.get(Calendar.DATE));
                        String s = dateFormat.format(calendar.getTime());
                        daysText = cv.getdateforbirthday(cdStr, s, cv.isLunar);
                        holder.briMonthDayView.setText(cv.getBrithdayShort());
                        int cardinalTime = 0;
                        // Age at the next birthday. If this year's birthday is still ahead or is
                        // today, it is the year difference; once it has passed, one is added. For
                        // example, born 1990 with today 2024-05-10: a birthday on 08-01 gives 34,
                        // and one on 03-01 gives 35.
                        if (Integer.parseInt(s.split("-")[1]) > Integer.parseInt(cdStr.split("-")[1]) || Integer.parseInt(s.split("-")[1]) == Integer.parseInt(cdStr.split("-")[1]) && Integer.parseInt(s.split("-")[2]) > Integer.parseInt(cdStr.split("-")[2])) {
                            cardinalTime = Integer.parseInt(cdStr.split("-")[0]) - Integer.parseInt(cd.split("-")[0]);
                        } else if (Integer.parseInt(s.split("-")[1]) == Integer.parseInt(cdStr.split("-")[1]) && Integer.parseInt(s.split("-")[2]) == Integer.parseInt(cdStr.split("-")[2])) {
                            cardinalTime = Integer.parseInt(cdStr.split("-")[0]) - Integer.parseInt(cd.split("-")[0]);
                        } else {
                            cardinalTime = Integer.parseInt(cdStr.split("-")[0]) - Integer.parseInt(cd.split("-")[0]) + 1;
                        }
                        // A null day count means the birthday is today: the days text becomes the
                        // "today" string, and the age line uses the year prefix instead of the
                        // "later" prefix.
                        if (daysText == null) {
                            daysText = context.getString(R.string.address_book_today);
                            holder.afterDateYearView.setText(context
                                .getString(R.string.year)
                                + cardinalTime + context.getString(R.string.address_book_birthday));
                        } else {
                            holder.afterDateYearView.setText(context
                                .getString(R.string.address_book_later) + cardinalTime + context.getString(R.string.address_book_birthday));
                        }
                        holder.birthdayDayView.setText(daysText);
                    }
                    holder.birthdayImage.setImageDrawable(context
                        .getResources().getDrawable(R.drawable.icon_lunar));
                } else {
                    if (cv.birthday != null) {
                        String cdStr = DateUtils.todayDate();
                        holder.briMonthDayView.setText(cv.getBrithdayShort());

                        daysText = cv.getdateforbirthday(DateUtils.todayDate(),
                            cv.birthday, cv.isLunar);
                        int age = 0;

                        // Same age rule for solar birthdays, comparing the stored month and day
                        // with today's.
                        if ((Integer.parseInt(cv.birthday.split("-")[1]) > Integer.parseInt(cdStr.split("-")[1]))
                            || (Integer.parseInt(cv.birthday.split("-")[1]) == Integer.parseInt(cdStr.split("-")[1]) && Integer.parseInt(cv.birthday.split("-")[2]) > Integer.parseInt(cdStr.split("-")[2]))) {
                            age = Integer.parseInt(cdStr.split("-")[0]) - Integer.parseInt(cv.birthday.split("-")[0]);
                        } else if (Integer.parseInt(cv.birthday.split("-")[1]) == Integer.parseInt(cdStr.split("-")[1])
                            && Integer.parseInt(cv.birthday.split("-")[2]) == Integer.parseInt(cdStr.split("-")[2])) {
                            age = Integer.parseInt(cdStr.split("-")[0]) - Integer.parseInt(cv.birthday.split("-")[0]);
                        } else {
                            age = Integer.parseInt(cdStr.split("-")[0]) - Integer.parseInt(cv.birthday.split("-")[0]) + 1;
                        }
                        if (daysText == null) {
                            daysText = context.getString(R.string.address_book_today);
                            holder.afterDateYearView.setText(context
                                .getString(R.string.year) + age + context.getString(R.string.address_book_birthday));

                        } else {
                            holder.afterDateYearView.setText(context
                                .getString(R.string.address_book_later) + age + context.getString(R.string.address_book_birthday));
                        }
                        holder.birthdayDayView.setText(daysText);
                    }
                    holder.birthdayImage.setImageDrawable(context
                        .getResources()
                        .getDrawable(R.drawable.icon_solar));
                }

                // A stored g0 is shown as it is. Otherwise, the number is derived from the
                // birthday digits in day, month, year order; for example, "1990-08-01" becomes
                // "01081990" for BirthNumerology.
                if (StringUtils.isNotBlank(cv.g0)) {
                    holder.mimaView.setText(cv.g0);
                } else if (cv.birthday != null) {
                    String temp = cv.birthday.split("-")[2]
                        + cv.birthday.split("-")[1]
                        + cv.birthday.split("-")[0];
                    BirthNumerology bInc = new BirthNumerology(temp);
                    holder.mimaView
                        .setText(bInc.getCoreNumber() + context.getString(R.string.people));
                } else {
                    holder.mimaView.setText("");
                }

                if (StringUtils.isNotBlank(cv.getPhoto())) {
                    imageLoader.displayImage(cv.getPhoto(),
                        holder.photoView, displayOptions, imageOptions);
                } else {
                    // Any pending load for this reused view is cancelled first, so a late image
                    // from an earlier row cannot replace the placeholder.
                    imageLoader.cancelDisplayTask(holder.photoView);
                    holder.photoView.setImageResource(R.drawable.placeholder);
                }
                holder.alphaView.setVisibility(View.GONE);

                // The mapped relationship name is used only when non-blank; otherwise the view
                // keeps its previous text.
                if (StringUtils.isNotBlank(cv.relationship)) {
                    String temp = cv.getRelationshipName();

                    if (StringUtils.isNotBlank(temp)) {
                        holder.relationshipView.setText(temp);
                    }
                }

                // ID 较短的联系人直接显示关系原值
                if (cv.id.length() < 10) {
                    holder.relationshipView.setText(cv.relationship);
                }
            }

            return convertView;
        }

    }

    /**
     * Cached views of one category cell, stored as the cell's tag by TagGridAdapter.
     */
    public class GridItemHolder {
        public TextView label;
        public LinearLayout container;
    }
}
