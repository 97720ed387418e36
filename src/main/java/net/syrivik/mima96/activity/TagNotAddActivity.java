/*
 * Lists the user's address-book contacts that have no relationship tag and lets a paid member open
 * a share dialog for one of them. onCreate sets up the views and the adapter, then getAllList
 * builds an authenticated GET request for the member's whole contact list. Its success callback
 * filters the entries into addressBooks through parseJSONs and refreshes the adapter. Each row
 * shows the birthday, the age at the next birthday, the core number and a group header chosen by
 * sortType. Tapping a row calls toDetail, which either opens the share screen or shows the
 * purchase dialog that leads to login or to jumpToBuy.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.LunarDate;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.AddressBook;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;

import cache.CacheManager;

/**
 * 列出尚未设置关系标签的通讯录联系人
 */
public class TagNotAddActivity extends Activity {

    /**
     * Passed as the listener to every displayImage call on the contact photos.
     */
    public ImageLoadingListener imageCache = new FadeInDisplayListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the loading drawable while a photo loads and the placeholder when the URL is empty or
     * the load fails, caching results both in memory and on disk.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
            .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();

    public Context context;

    public String logTag = getClass().getSimpleName();

    /**
     * Reads addressBooks directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    public AddressBookAdapter adapter;
    public LayoutInflater inflater;

    public CrashApplication application = CrashApplication.getInstance();

    public RelativeLayout rootLayout;
    public ImageView headerImage;
    public EditText searchInput;
    public ImageButton menuButton;
    public ImageButton moreButton;
    public ListView listView;
    public ProgressBar progressBar;
    public Button actionButton;

    public ImageButton backButton;
    public AlertDialog buyDialog;
    public Button btnCommit, btnCancel;

    /**
     * Backing list for the adapter, filled only by parseJSONs and cleared at the start of each
     * getAllList call.
     */
    public ArrayList<AddressBook> addressBooks = new ArrayList<AddressBook>();
    public ArrayList<AddressBook> filteredBooks = new ArrayList<AddressBook>();

    /**
     * Taken from the application in onCreate and appended to the list URL.
     */
    public int memberId;
    public String keyword;
    public String subtitle;
    public int pageNumber, totalCount;
    public CacheManager loadingHelper;

    public ImageButton addButton;
    public TextView titleText;

    /**
     * Value 1 groups rows by days until the next birthday, and any other value groups them by days
     * since createdAt.
     */
    public int sortType = 0; //0是默认的按A-Z排序

    public String tagListName = "tagList";
    public ArrayList<String> tagNames = new ArrayList<>();

    /**
     * 性格描述
     */
    public String[] personalityDescs = {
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
     * 性格类型
     */
    public String[] personalityTypes = {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before getAllList because the response callback calls
        // adapter.notifyDataSetChanged. bindEvents also needs backButton, which initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_not_add_activity);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        inflater = LayoutInflater.from(this);
        loadingHelper = new CacheManager(context);
        initView();
        bindEvents();
        getAllList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly onStop call in onStop so that the session tracks this activity's
        // visible time.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a non-cancelable purchase dialog from buy_dialog. The commit button's action depends
     * on the network and on whether the user is a guest.
     */
    public void dialogBuy() {
        final View dialogView = LayoutInflater.from(context).inflate(
                R.layout.buy_dialog, null);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);//购买
        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);//取消

        AlertDialog.Builder buyCountBuilder = new AlertDialog.Builder(context);

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast is shown and the dialog stays open. With a
                // network the dialog is dismissed after either the login screen or the purchase
                // screen is started.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        jumpToBuy();
                    }
                    buyDialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });

        // A fresh dialog is created on every call, so buyDialog always refers to the latest one,
        // which the button listeners dismiss.
        buyDialog = new AlertDialog.Builder(context,
                R.style.home_dialog).create();
        buyDialog.setCancelable(false);
        // Showing is skipped when the app is in the background or this activity is finishing,
        // which avoids showing a dialog over a window that is gone.
        if (CrashApplication.isForeground(this) && !isFinishing() && !buyDialog.isShowing()) {
            buyDialog.show();
        }
        // Called after show() because an AlertDialog installs its own layout when it is first
        // shown, which would replace a view set earlier.
        buyDialog.setContentView(dialogView);
    }

    public void getAllList() {
        // Clearing first keeps repeated calls from stacking duplicates, although parseJSONs also
        // drops entries already present.
        if (addressBooks.size() > 0) {
            addressBooks.clear();
        }

        // UrlBuilder adds the app's common query parameters to the member-specific list URL.
        String url = "https://api.numerology-app.example/apiv3/app/a2i/addressbook/list/" + memberId;
        url = UrlBuilder.appendAppParams(url);
        // The response arrives through the onSuccess and onError callbacks below.
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "addressbook_list", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 means success, and the contacts are read from data.list. Any
                    // other code shows the server's message and leaves the list empty.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");

                        // parseJSONs keeps only untagged contacts, so the row count can be lower
                        // than the server's list length.
                        parseJSONs(jsonArray);
                        adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors are only logged, and the list stays empty because it was cleared
                // before the request.
                error.printStackTrace();
            }
        };
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.list_progressBar);
        adapter = new AddressBookAdapter();
        // The adapter is attached while still empty and is filled when the list response arrives.
        listView.setAdapter(adapter);
    }

    /**
     * Renders addressBooks row by row, and each row's group header depends on the row before it.
     */
    public class AddressBookAdapter extends BaseAdapter {


        public int getCount() {
            return addressBooks.size();
        }


        public Object getItem(int position) {
            return addressBooks.get(position);
        }


        /**
         * The row position doubles as the item id, so ids are not stable across reloads.
         */
        public long getItemId(int id) {
            return id;
        }

        /**
         * Fills a recycled or new row with the contact's name, birthday text, age at the next
         * birthday, core number, photo and an optional group header.
         */
        public View getView(final int position, View convertView,
                            ViewGroup arg2) {
            ViewHolder holder = null;
            // New rows are inflated once and their views are cached in a ViewHolder tag, so
            // recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.address_book_item, null);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.birthdayDayText = (TextView) convertView.findViewById(R.id.birthday_day);
                holder.mimaText = (TextView) convertView.findViewById(R.id.mima);
                holder.briMonthDayText = (TextView) convertView.findViewById(R.id.bri_month_day);
                holder.afterDateYearText = (TextView) convertView.findViewById(R.id.after_date_year);
                holder.birthdayImage = (ImageView) convertView.findViewById(R.id.birthdayimage);
                holder.addressBookImage = (ImageView) convertView.findViewById(R.id.addressBookImageView);
                holder.relationshipText = (TextView) convertView.findViewById(R.id.relationship);
                // The relationship label is hidden when the row is created and is never shown
                // again by this adapter, so recycled rows keep it hidden.
                holder.relationshipText.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Guards the reads below against an empty list.
            if (addressBooks.size() > 0) {
                final AddressBook book = addressBooks.get(position);
                holder.nameText.setText(book.name);
                holder.itemLayout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The contact is looked up again at click time by position rather
                                // than taken from the captured book.
                                toDetail(addressBooks.get(position));
                            }
                        });
                //计算生日的年月日 并显示在holder.birthdayDayText上
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Starts from the current date. For lunar birthdays its year, month and date are
                // then replaced with this year's occurrence.
                Calendar cStart = Calendar.getInstance();

                // A lunar birthday is only computed when the stored birthday splits into three
                // parts. The lunar icon is shown in every case.
                if (book.isLunar) {
                    if (book.birthday != null && book.birthday.split("-").length == 3) {
                        String lunarBirthday = book.tolunarBirthday(book.birthday);
                        String today = DateUtils.todayDate();
                        // Uses this year together with the lunar month and day from
                        // tolunarBirthday, then copies the YEAR, MONTH and DATE that LunarDate
                        // reports into cStart.
                        LunarDate ld = new LunarDate(true, Integer.parseInt(today.split("-")[0]), Integer.parseInt(lunarBirthday.split("-")[1]), Integer.parseInt(lunarBirthday.split("-")[2]));
                        cStart.set(Calendar.YEAR, ld.get(Calendar.YEAR));
                        cStart.set(Calendar.MONTH, ld.get(Calendar.MONTH));
                        cStart.set(Calendar.DATE, ld.get(Calendar.DATE));
                        String birthday = dateFormat.format(cStart.getTime());
                        // A null result is treated below as a birthday that falls today.
                        String showDay = book.getdateforbirthday(today, birthday, book.isLunar);
                        holder.briMonthDayText.setText(book.getBrithdayShort());
                        int afterDateYear = -1;
                        // If the birthday's month and day fall today or later this year, the age
                        // is this year minus the birth year, otherwise one more. For today
                        // 2024-05-10 and birth year 1990, an August birthday gives 34 and a March
                        // birthday gives 35.
                        if (Integer.parseInt(birthday.split("-")[1]) > Integer.parseInt(today.split("-")[1]) || ((Integer.parseInt(birthday.split("-")[1]) == Integer.parseInt(today.split("-")[1]) && Integer.parseInt(birthday.split("-")[2]) > Integer.parseInt(today.split("-")[2])) || (Integer.parseInt(birthday.split("-")[1]) == Integer.parseInt(today.split("-")[1]) && Integer.parseInt(birthday.split("-")[2]) == Integer.parseInt(today.split("-")[2])))) {
                            afterDateYear = Integer.parseInt(today.split("-")[0]) - Integer.parseInt(lunarBirthday.split("-")[0]);
                        } else {
                            afterDateYear = Integer.parseInt(today.split("-")[0]) - Integer.parseInt(lunarBirthday.split("-")[0]) + 1;
                        }
                        // A null showDay switches both texts to the "today" wording. Otherwise the
                        // day text is what getdateforbirthday returned.
                        if (showDay == null) {
                            showDay = context.getString(R.string.address_book_today);
                            holder.afterDateYearText.setText(context.getString(R.string.year) + afterDateYear + context.getString(R.string.address_book_birthday));
                        } else {
                            holder.afterDateYearText.setText(context.getString(R.string.address_book_later) + afterDateYear + context.getString(R.string.address_book_birthday));
                        }
                        holder.birthdayDayText.setText(showDay);
                    }
                    holder.birthdayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_lunar));
                } else {
                    // Solar birthdays skip the lunar conversion, compare the stored month and day
                    // with today directly, and use the solar icon.
                    if (book.birthday != null) {
                        String today = DateUtils.todayDate();
                        holder.briMonthDayText.setText(book.getBrithdayShort());
                        String showDay = book.getdateforbirthday(DateUtils.todayDate(), book.birthday, book.isLunar);
                        int afterDateYear = -1;
                        if (Integer.parseInt(book.birthday.split("-")[1]) > Integer.parseInt(today.split("-")[1]) || ((Integer.parseInt(book.birthday.split("-")[1]) == Integer.parseInt(today.split("-")[1]) && Integer.parseInt(book.birthday.split("-")[2]) > Integer.parseInt(today.split("-")[2])) || (Integer.parseInt(book.birthday.split("-")[1]) == Integer.parseInt(today.split("-")[1]) && Integer.parseInt(book.birthday.split("-")[2]) == Integer.parseInt(today.split("-")[2])))) {
                            afterDateYear = Integer.parseInt(today.split("-")[0]) - Integer.parseInt(book.birthday.split("-")[0]);
                        } else {
                            afterDateYear = Integer.parseInt(today.split("-")[0]) - Integer.parseInt(book.birthday.split("-")[0]) + 1;
                        }
                        if (showDay == null) {
                            showDay = context.getString(R.string.address_book_today);
                            holder.afterDateYearText.setText(context.getString(R.string.year) + afterDateYear + context.getString(R.string.address_book_birthday));
                        } else {
                            holder.afterDateYearText.setText(context.getString(R.string.address_book_later) + afterDateYear + context.getString(R.string.address_book_birthday));
                        }
                        holder.birthdayDayText.setText(showDay);
                    }
                    holder.birthdayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_solar));
                }
                // A non-blank g0 from the server takes priority. Otherwise the core number is
                // computed from the birthday, and with neither the text is cleared so a recycled
                // row shows nothing stale.
                if (StringUtils.isNotBlank(book.g0)) {
                    holder.mimaText.setText(book.g0 + context.getString(R.string.people));
                } else if (book.birthday != null) {
                    // Reorders yyyy-MM-dd into day, month and year, so "1990-08-01" becomes
                    // "01081990" before it is passed to BirthNumerology.
                    String birthDay = book.birthday.split("-")[2] + book.birthday.split("-")[1] + book.birthday.split("-")[0];
                    BirthNumerology birthNumerology = new BirthNumerology(birthDay);
                    holder.mimaText.setText(birthNumerology.getCoreNumber() + context.getString(R.string.people));
                } else {
                    holder.mimaText.setText("");
                }

                // Loads the contact photo through the shared image loader with the options and
                // fade-in listener above.
                if (StringUtils.isNotBlank(book.getPhoto())) {
                    imageLoader.displayImage(book.getPhoto(),
                            holder.addressBookImage, displayOptions, imageCache);
                } else {
                    // Cancelling first stops a pending load for the row's previous contact from
                    // later replacing the placeholder in this recycled view.
                    imageLoader.cancelDisplayTask(holder.addressBookImage);
                    holder.addressBookImage.setImageResource(R.drawable.placeholder);
                }

                //此处为选中A-Z字母排序时，按首字母排序
                String currentStr = " ";
                // Row 0 compares against this single space, which none of the group functions is
                // expected to return, so the first row gets a header.
                String previewStr = " ";
                //默认按字母排序
                if (sortType == 0) {
                    //currentStr根据当前位置，取到其中的拼音首字母
                    currentStr = getPinyinLetter(addressBooks.get(position).pinyin);
                    //如果当前位置不等于0(就是从1的位置开始)，取出其上个值的首字母，赋予给previewStr
                    if ((position - 1) >= 0) {
                        // Only adjacent rows are compared, so a header appears wherever the group
                        // key changes between neighbours.
                        previewStr = getPinyinLetter(addressBooks.get(position - 1).pinyin);
                    }
                } else if (sortType == 1) {//根据生日排序
                    // Groups are buckets of days until the next birthday, computed by
                    // computeBirthdayGroup.
                    currentStr = computeBirthdayGroup(addressBooks.get(position));
                    //如果当前位置不等于0(就是从1的位置开始)，取出其上个值的分组，赋予给previewStr
                    if ((position - 1) >= 0) {
                        previewStr = computeBirthdayGroup(addressBooks.get(position - 1));
                    }
                } else {
                    // Groups are buckets of days since the contact was created, computed by
                    // computeCreatedGroup.
                    currentStr = computeCreatedGroup(addressBooks.get(position).createdAt);
                    //如果当前位置不等于0(就是从1的位置开始)，取出其上个值的分组，赋予给previewStr
                    if ((position - 1) >= 0) {
                        previewStr = computeCreatedGroup(addressBooks.get(position - 1).createdAt);
                    }
                }

                //判断，如果此位置的item和上一个位置的item不相同，那么就显示在组和标题上面
                if (!previewStr.equals(currentStr)) {
                    // The header is only shown at the first row of each group, and GONE rather
                    // than INVISIBLE removes its space on the other rows.
                    holder.alphaText.setVisibility(View.VISIBLE);
                    holder.alphaText.setText(currentStr);
                } else {
                    holder.alphaText.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

    /**
     * Caches one row's child views and is stored as the row view's tag in getView.
     */
    public class ViewHolder {
        public TextView nameText;
        public TextView birthdayDayText;
        public TextView mimaText;
        public TextView briMonthDayText;
        public TextView afterDateYearText;
        public ImageView birthdayImage;
        public ImageView addressBookImage;
        public TextView relationshipText;
        public TextView alphaText;
        public LinearLayout itemLayout;
    }

    /**
     * Converts each JSON entry to an AddressBook with Jackson and appends it to addressBooks only
     * if it is untagged and not already present, as judged by AddressBook.equals.
     */
    public void parseJSONs(JSONArray jsonArray) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Extra server fields are ignored instead of failing, so new response keys do not
            // break parsing.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            for (int i = 0, m = jsonArray.length(); i < m; i++) {
                JSONObject fairyTaleObject = jsonArray.getJSONObject(i);
                AddressBook book = mapper.readValue(fairyTaleObject.toString(), AddressBook.class);
                // A contact is added when it is not already in the list and its relationship is
                // null, "" or "-1". Those three values all mean no tag, which is what this screen
                // lists.
                if (!addressBooks.contains(book) && ((book.relationship == null) || ("".equals(book.relationship)) || ("-1".equals(book.relationship)))) {
                    addressBooks.add(book);
                }
            }
            // An exception stops parsing at that entry, but earlier entries stay in the list.
            Log.i(logTag, "addressBookList.size==" + addressBooks.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paid members go to ShareAddressBookDialogActivity with share URL, title, body, image and
     * record ids. Everyone else gets the purchase dialog.
     */
    public void toDetail(AddressBook addressBook) {
        //若是付费会员才能查看关于他的详情  通讯录详情弹出的对话框就是在这
        if (CrashApplication.isPaidMember()) {
            // These start empty. If a date getter throws, for example on a null value, the rest
            // stay empty and appear that way in the URL and record_id.
            String y = "", m = "", d = "";
            try {
                y = addressBook.getYear().toString();
                m = addressBook.getMonth().toString();
                d = addressBook.getDay().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //这里是分享用的，性格是根据(number)号转成的汉字
            String number = addressBook.getG0();
            // Expects g0 to parse to an index from 0 to 9, and index 0 of both arrays is empty.
            // For g0 "3" the description and type come from entry 3.
            String numbers = personalityDescs[Integer.parseInt(number)];

            //返回10种人类型中的某一个，因为在通讯录详情对话框里右边的描述是 的（x）种人 这样子的  这里点击分享的时候，会带上汉字
            String type = personalityTypes[Integer.parseInt(number)];

            // The share URL carries the user's uid and the contact's year, month and day, then is
            // signed by UrlBuilder.
            String url = "https://wx.numerology-app.example/count/report/share/" + CrashApplication.getInstance().getUid() + "/" + y + "/" + m + "/" + d;
            url = UrlBuilder.buildSignedUrl(url, false);
            // For g0 "3" the middle of the title reads "热情表现型的3", wrapped by the two string
            // resources.
            String shareTitle = context.getString(R.string.new_share_title) + type + "的" + addressBook.getG0() + context.getString(R.string.people);
            // Full stops in the report title are turned into spaces before the personality
            // description is appended.
            String shareContent = context.getString(R.string.count_report_title).replace("。", " ") + numbers + context.getString(R.string.count_report_title2);

            Intent intent = new Intent(context, ShareAddressBookDialogActivity.class);
            intent.putExtra("share_url", url);
            intent.putExtra("share_title", shareTitle);
            intent.putExtra("share_body", shareContent);
            intent.putExtra("share_img", "https://oss.numerology-app.example/mobile/wx/app_share_0.png");
            intent.putExtra("record_id", y + "-" + m + "-" + d);
            intent.putExtra("record_id2", CrashApplication.getInstance().getUid());


            intent.putExtra("type", "liunian");
            intent.putExtra("addressbook", addressBook);
            context.startActivity(intent);
        } else {
            // Non-members see the purchase dialog instead of the contact detail.
            dialogBuy();
        }
    }

    /**
     * 根据拼音，找到其组内标题中首字母
     */
    public final String getPinyinLetter(String pinyin) {
        // Null or blank pinyin both fall into the "#" group.
        if (null == pinyin) {
            return "#";
        }

        if (pinyin.trim().length() == 0) {
            return "#";
        }

        // Only the first character of the trimmed pinyin decides the group, so "zhang san" gives
        // "Z" and "1abc" gives "#".
        char c = pinyin.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        // Only ASCII letters count as letters, and they are upper-cased so that "z" and "Z" share
        // a group.
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * 根据距离下次生日的天数返回分组标题
     */
    public final String computeBirthdayGroup(AddressBook addressBook) {
        // Stays empty when there is no birthday or a lunar birthday does not split into three
        // parts.
        String showDay = "";
        if (addressBook.isLunar) {
            if (addressBook.birthday != null && addressBook.birthday.split("-").length == 3) {
                // Same lunar conversion as in getView, except that formatting and the calendar use
                // GMT+08:00 instead of the device time zone.
                String birthday = addressBook.tolunarBirthday(addressBook.birthday);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                Calendar cStart = Calendar.getInstance();
                cStart.setTimeZone(dateFormat.getTimeZone());
                String today = DateUtils.todayDate();
                LunarDate ld = new LunarDate(true, Integer.parseInt(today.split("-")[0]), Integer.parseInt(birthday.split("-")[1]), Integer.parseInt(birthday.split("-")[2]));
                cStart.set(Calendar.YEAR, ld.get(Calendar.YEAR));
                cStart.set(Calendar.MONTH, ld.get(Calendar.MONTH));
                cStart.set(Calendar.DATE, ld.get(Calendar.DATE));
                birthday = dateFormat.format(cStart.getTime());
                // defaultString turns a null result, meaning a birthday today, into "0" days.
                showDay = StringUtils.defaultString(addressBook.getdateforbirthday(today, birthday, addressBook.isLunar), "0");
            }

        } else {
            if (addressBook.birthday != null) {
                // Solar birthdays are passed straight to getdateforbirthday with today's date.
                showDay = StringUtils.defaultString(addressBook.getdateforbirthday(DateUtils.todayDate(), addressBook.birthday, addressBook.isLunar), "0");
            }
        }
        // A missing day count falls into the latest group. This happens with no birthday or a
        // lunar birthday that does not split into three parts. A birthday today counts as 0 days.
        if (StringUtils.isBlank(showDay)) {
            return context.getString(R.string.address_book_month_later);
        } else {
            // Buckets: 0 to 31 days go to the first group, 32 to 90 days to the second, and
            // anything larger to the latest group. For example, 45 days lands in the second group.
            int birthdayDay = new Integer(showDay);
            if (birthdayDay <= 31) {
                return context.getString(R.string.address_book_month_1);
            } else if (birthdayDay > 31 && birthdayDay <= 90) {
                return context.getString(R.string.address_book_month_3);
            } else {
                return context.getString(R.string.address_book_month_later);
            }
        }
    }

    /**
     * 根据添加时间距今的天数返回分组标题
     */
    public final String computeCreatedGroup(String createdAt) {
        // A contact without createdAt goes to the oldest-group label without any date arithmetic.
        if (createdAt == null) {
            return context.getString(R.string.address_book_ago_three);
        }
        String today = DateUtils.todayDate();
        System.out.println("=============");
        System.out.println(today);
        // The difference between today and createdAt in days, as computed by
        // DateUtils.dayDifference.
        long day = DateUtils.dayDifference(today, createdAt);
        // 0 to 31 days gives the first group and 32 to 90 days the second. Values above 90 fall
        // through to the oldest group, and negative values land in the first.
        if (day <= 31) {
            return context.getString(R.string.address_book_month_1);
        } else if (day > 31 && day <= 90) {
            return context.getString(R.string.address_book_month_3);
        }
        return context.getString(R.string.address_book_month_3_ago);
    }

    public final void jumpToBuy() {
        // Records a recharge event with platform and source segments, then opens
        // BuyOrSubscriptionActivity for the "contacts" product.
        HashMap<String, Object> revenueMap = new HashMap<>();
        Bundle bundle;
        bundle = new Bundle();
        Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
        bundle.putString("productType", "contacts");
        revenueMap.put("appVersion", "Android" + CrashApplication.version);
        revenueMap.put("appPlat", "Android");
        revenueMap.put("countlySource", "contacts");
        // Counts one TO_APP_RECHARGE event in Countly before the purchase screen starts.
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", revenueMap, 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
