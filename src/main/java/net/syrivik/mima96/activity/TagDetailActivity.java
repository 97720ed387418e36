/*
 * Shows one contact tag (group) screen that either creates a new tag (mode 1) or edits an existing
 * one, listing the group's members with a per-digit count grid. onCreate reads the intent extras,
 * then initView sets up views for the mode, bindEvents attaches listeners, and loadLocalBooks
 * fills groupBooks from the cache or the server. Each onResume calls fetchGroup, which parses the
 * members into allBooks, recounts them in getList and refreshes both adapters. Saving posts the
 * tag name to a create or update endpoint. Tapping a member opens a share screen for paid members,
 * or a purchase dialog for everyone else.
 */
package net.syrivik.mima96.activity;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cache.CacheManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.AddressBookGroup;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.LunarDate;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.toolbox.JsonObjectRequest;

public class TagDetailActivity extends Activity {

    /**
     * Fade-in listener passed with every displayImage call in AddressBookAdapter.
     */
    public ImageLoadingListener imageCache = new FadeInDisplayListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * While a photo loads it shows the loading drawable, and it shows the placeholder for an empty
     * URI or a failed load; loaded images are kept in both the memory and the disc caches.
     */
    public DisplayImageOptions displayOptions=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    /**
     * Besides log output, onDestroy passes this value to cancelAll on the shared request queue.
     */
    public String logTag = this.getClass().getSimpleName();
    public Context context;

    public CrashApplication app = CrashApplication.getInstance();
    /**
     * Read from the application in onCreate; it forms part of every request URL and is the user id
     * of a saved group.
     */
    public int memberId;
    /**
     * Created in onCreate before loadLocalBooks, whose loadAll result seeds groupBooks.
     */
    public CacheManager addressBookStore;
    public ListView listView;

    public GridView gridView;
    public LayoutInflater listInflater;

    public LayoutInflater gridInflater;

    /**
     * Taken from the "gid" extra only when mode is not 1, defaulting to 0; values above 10 are the
     * only ones the watcher and the save button allow to be edited.
     */
    public int groupId;
    /**
     * Taken from the "flag" extra, defaulting to 0. 1 means a new tag titled from the "title"
     * extra; any other value reads "tag" and "gid", though several branches test for exactly 2.
     */
    public int mode;
    public String titleText;
    /**
     * Text the editor is reset to whenever a group with an id of 10 or less is edited.
     */
    public String originalTag;
    public RelativeLayout relativeLayout;
    public ProgressBar progressBar;
    public String requestUrl;
    public ImageButton backButton;
    public ImageButton saveButton;
    
    public EditText tagEdit;
    public ImageView tagEditDelete;

    /**
     * Members of the current group, refilled by parseAllBooks; it backs the full list, the counts,
     * the remove screen and the genogram screen.
     */
    public ArrayList<AddressBook> allBooks = new ArrayList<>();
    /**
     * Contacts eligible to be added to the group, filled from the cache or by parseGroupBooks and
     * handed to TagAddActivity.
     */
    public ArrayList<AddressBook> groupBooks = new ArrayList<>();

    public String tagListKey = "tagList";
    public TextView removeView;
    public TextView addView;
    /**
     * Existing tag names from the "namelist" extra; saving in mode 1 rejects a name already in it.
     */
    public ArrayList<String> nameList = new ArrayList<>();
    /**
     * Labels for digits 1 to 9, added in onCreate, so grid position i stands for digit i + 1.
     */
    public List<String> personCategories = new ArrayList<>();
    /**
     * Nine counts kept parallel to personCategories and rebuilt by getList; it stays empty until
     * the first parse, and until then the grid leaves its cells without text.
     */
    public List<Integer> categoryCounts = new ArrayList<>();
    /**
     * Reused on each category click: it is cleared and then refilled with the members of the
     * chosen digit.
     */
    public ArrayList<AddressBook> filteredBooks = new ArrayList<AddressBook>();
    /**
     * Index 0 is an empty entry so that a g0 digit from 1 to 9 can index the array directly;
     * toDetail reads it to build the share body.
     */
    public String[] personTraits = new String[] { "",
            "领导、创造、自信、创新、独立。",
            "沟通、温和、有耐性、犹豫不决、优柔寡断。",
            "行动、表达、威信、积极、任性。",
            "策划、聪明、稳定、悲观、单刀直入。",
            "方向、幽默感、自由自在、固执、猜疑。",
            "智慧、忠诚、财富、浪费、挑剔。",
            "人缘、博学、分析、迟缓、冷淡。",
            "责任、权利、亲善、压力、野心。",
            "机会、足智多谋、认可、正直、贪心。" };
    /**
     * Indexed the same way as personTraits; toDetail puts the entry into the share title.
     */
    public String[] personTypeNames = new String[] { "", "创新领导型", "沟通合作型", "热情表现型", "规划稳定型", "自由冒险型", "完美智慧型", "人缘博学型", "梦想责任型", "丰富乐享型" };

    public TextView genogramView;
    public TextView lookAllView;
    public TextView countTitleView;
    public Button commitButton;
    public Button cancelButton;
    public Button button;
    public AddressBookAdapter listAdapter;
    public TagGridAdapter gridAdapter;
    public AlertDialog buyDialog;

    /**
     * Chooses the section header in AddressBookAdapter: 0 groups by the initial letter of pinyin,
     * 1 by how soon the birthday falls, and any other value by creation age.
     */
    public int sortMode = 0;

    /**
     * Limits the tag to 18 characters, toggles the save and clear icons, blocks edits to groups
     * with ids of 10 or less, and rolls back multi-character insertions that contain rejected
     * characters.
     */
    public TextWatcher watcher = new TextWatcher() {

        // Set just before the watcher restores prevText, so the nested callbacks fired by that
        // setText neither overwrite prevText nor re-check the text; the nested onTextChanged
        // clears it again, so the flag covers exactly one round.
        public boolean ignoreChange = false;
        public int cursorPos;
        public String prevText;
        public int selStart;
        public int selEnd;


        // Checks every character and returns true at the first one isValidChar rejects; an empty
        // string returns false.
        public boolean containsInvalidChar(String str) {
            int strLength = str.length();
            for (int i = 0; i < strLength; i++) {
                if (!isValidChar(str.charAt(i))) {
                    return true;
                }
            }

            return false;
        }

        // Accepts 0x0, tab, LF, CR and the listed ranges. Other control characters such as 0x7
        // fail, and so does anything in 0xD800–0xDFFF, so a character stored as a surrogate pair,
        // such as most emoji, is rejected.
        public final boolean isValidChar(char c) {
            return (c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD) || ((c >= 0x20) && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0xFFFD)) || ((c >= 0x10000) && (c <= 0x10FFFF));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Selection is captured before any edit, because the over-length branch deletes
            // relative to it.
            selStart = tagEdit.getSelectionStart();
            selEnd = tagEdit.getSelectionEnd();

            // Over 18 characters, the character before the cursor (the one just typed) is removed,
            // the save button is hidden and a toast explains the limit. For example, typing a 19th
            // character at the end gives a cursor at 19 and delete(18, 19), leaving 18.
            if (s.length() > 18) {
                saveButton.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.tag_edit_size), Toast.LENGTH_SHORT).show();
                s.delete(selStart - 1, selEnd);
                int tempSelection = selStart;
                tagEditDelete.setVisibility(View.VISIBLE);
                tagEdit.setText(s);
                tagEdit.setSelection(tempSelection);
            } else if (s.length() == 0) {
                saveButton.setVisibility(View.GONE);
                tagEditDelete.setVisibility(View.GONE);
            } else {
                // When editing, save appears only if the text differs from originalTag and groupId
                // is above 10. For groupId 5, any change is reset to originalTag with the cursor
                // at its end, and a toast is shown.
                if (mode == 2) {
                if (!originalTag.equals(tagEdit.getText().toString())) {
                    //公共关系是不能修改的
                    if (groupId > 10) {
                        saveButton.setVisibility(View.VISIBLE);
                    } else {
                        tagEdit.setText(originalTag);
                        tagEdit.setSelection(originalTag.length());
                        ToastUtil.showCenterToast(context, "此关系为公共关系,不可修改!");
                    }

                } else {
                    saveButton.setVisibility(View.GONE);
                }
                } else {
                    // In any mode other than 2, non-empty text always shows the save button.
                    saveButton.setVisibility(View.VISIBLE);

                }
                // Re-enabled after each accepted edit, because createAddressBook disables it and
                // every response path leaves it disabled.
                saveButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before the edit is applied; recording the cursor and text here is what lets
            // onTextChanged roll the text back.
            if (s.length() == 0) {
                tagEditDelete.setVisibility(View.GONE);
            }
            if (!ignoreChange) {
                cursorPos = tagEdit.getSelectionEnd();
                prevText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                tagEditDelete.setVisibility(View.VISIBLE);
            }

            if (!ignoreChange) {
                // Only insertions of two or more characters at once, such as a paste, trigger the
                // check, and then the whole text is scanned rather than just the inserted part.
                if (count >= 2) {
                    if (containsInvalidChar(s.toString())) {
                        ignoreChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // Restores the text from before the insertion and moves the cursor to its
                        // end; this setText re-enters the watcher, which ignoreChange absorbs.
                        tagEdit.setText(prevText);
                        Editable text = tagEdit.getText();
                        if (Objects.nonNull(text)) {
                            Selection.setSelection(text, text.length());
                        }
                    }
                }
            } else {
                ignoreChange = false;
            }
        }
    };
    /**
     * Holds the book most recently parsed by parseAllBooks.
     */
    public AddressBook currentBook;
    /**
     * One counter for each digit from 1 to 9; getList zeroes all nine before counting.
     */
    public int type1Count = 0;
    public int type2Count = 0;
    public int type3Count = 0;
    public int type4Count = 0;
    public int type5Count = 0;
    public int type6Count = 0;
    public int type7Count = 0;
    public int type8Count = 0;
    public int type9Count = 0;
    /**
     * Grid position drawn highlighted, or -1 for none; a category click sets it and "look all"
     * resets it.
     */
    public int selectedCategory = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_detail_activity);

        memberId = CrashApplication.getInstance().getMemberId();
        context=this;
        listInflater = LayoutInflater.from(this);
        gridInflater = LayoutInflater.from(this);
        // Any value other than 1, including the default 0, takes the edit path below.
        mode = getIntent().getIntExtra("flag",0);
        nameList = getIntent().getStringArrayListExtra("namelist");
        if (mode == 1) {
            titleText = getIntent().getStringExtra("title");
        } else {
            originalTag = getIntent().getStringExtra("tag");
            groupId = getIntent().getIntExtra("gid", 0);
        }
        personCategories.add("1号人");
        personCategories.add("2号人");
        personCategories.add("3号人");
        personCategories.add("4号人");
        personCategories.add("5号人");
        personCategories.add("6号人");
        personCategories.add("7号人");
        personCategories.add("8号人");
        personCategories.add("9号人");
        // Must exist before loadLocalBooks reads from it.
        addressBookStore = new CacheManager(context);
        initView();
        bindEvents();
        loadLocalBooks();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消本页面的请求
        CrashApplication.getHttpQueue().cancelAll(logTag);
    }

    @Override
    public void onResume() {
        super.onResume();
                fetchGroup(groupId);
    }

    @Override
    public void onStart() {
        // Starts the Countly session with the visible activity; onStop ends it.
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Requests the members of group gId for memberId. With code 0, data.list is parsed into
     * allBooks and the counts, and the adapters are refreshed in mode 2; any other code shows the
     * server message. The progress bar is hidden on every outcome, including errors and parse
     * failures. No reference to the request object is kept.
     */
    public final void fetchGroup(final int gId) {
        String url = "https://api.service.example/apiv3/app/a2i/addressbook/group/" + memberId + "/" + gId;
        url = UrlBuilder.appendAppParams(url);
        // 0: GET
        new AuthRequest(context, Request.Method.GET, url, "addressbook_group", false) {

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String respString) {
                try {
                    JSONObject obj = new JSONObject(respString);
                    if (obj.getInt("code") == 0) {
                        JSONArray list = obj.getJSONObject("data").getJSONArray("list");
                        parseAllBooks(list);
                        // In mode 1, initView never creates the adapters, so only the edit mode
                        // refreshes them.
                        if (mode == 2) {
                        listAdapter.notifyDataSetChanged();
                        gridAdapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(TagDetailActivity.this.context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                e.printStackTrace();
                }
            }
        };
    }

    /**
     * A non-empty cache is copied into groupBooks as it is, without the relationship filter that
     * parseGroupBooks applies. A null or empty cache triggers fetchAddressBooks(0), which fills
     * the list without opening TagAddActivity.
     */
    public final void loadLocalBooks() {
        List<AddressBook> cache = addressBookStore.loadAll();
        if (cache == null || cache.size() == 0) {
            fetchAddressBooks(0);
        } else {
            groupBooks.clear();
            groupBooks.addAll(cache);
        }
    }

    /**
     * 解析分组内的联系人并统计各号人数量
     * 
     * @param list 联系人JsonArray信息
     */
    public final void parseAllBooks(JSONArray list) {
        // The list is cleared first so a reload replaces it. Duplicates, as judged by
        // AddressBook.equals, are skipped, and unknown JSON fields are ignored. An exception is
        // only logged and leaves the list partly filled.
        try {
		    if (allBooks.size() > 0) {
	            allBooks.clear();
		    }
			ObjectMapper mapper = new ObjectMapper();
	        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			for (int i = 0, length = list.length(); i < length; i++) {
                // Each element is turned back into a JSON string so Jackson can map it onto
                // AddressBook.
                String addressStr = list.getJSONObject(i).toString();
                currentBook = mapper.readValue(addressStr, AddressBook.class);
				if (!allBooks.contains(currentBook)) {
				    allBooks.add(currentBook);
				}
			}
            Log.i(logTag, "addressList.size==" + allBooks.size());
            // Counts are rebuilt from the new list, and the remove button is shown once the group
            // has members.
            getList(allBooks);
            if (allBooks.size() > 0) {
                removeView.setVisibility(View.VISIBLE);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 解析全部联系人，flag为1时进入添加页面
     * 
     * @param list 联系人JsonArray信息
     */
    public final void parseGroupBooks(JSONArray list,int flag) {
        // The list is cleared and refilled as in parseAllBooks, but only books whose relationship
        // is null, empty or "-1" are kept.
        try {
            if (groupBooks.size() > 0) {
                groupBooks.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            for (int i = 0, length = list.length(); i < length; i++) {
                JSONObject addressBookJS = list.getJSONObject(i);
                String addressStr = addressBookJS.toString();
                AddressBook book = mapper.readValue(addressStr, AddressBook.class);
                if ((!groupBooks.contains(book)) && (book.relationship == null || "".equals(book.relationship) || "-1".equals(book.relationship))) {
                    //***这里做一下处理,只同步关联关系为空的联系人
                    groupBooks.add(book);
                }
            }
            // With flag 1, which the add button passes, the filtered list opens TagAddActivity in
            // "add" mode for this group; with flag 0 the list is only stored.
            if (flag == 1) {
            Intent intent = new Intent(context,TagAddActivity.class);
            intent.putExtra("list", groupBooks);
            intent.putExtra("flag","add");
            intent.putExtra("gid",groupId);
            startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openSubscriptionPage() {
        // The purchase event is recorded with these segmentation values before the member page
        // opens with productType "contacts".
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
        bundle.putString("productType", "contacts");
        intent.putExtras(bundle);
        // 启动会员页
        startActivity(intent);
    }

    /**
     * Requires initView to have run first, because every listener attaches to a view it looked up.
     */
    public void bindEvents() {
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });
        //保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Network is checked first. In mode 1 a name already in nameList is refused;
                // otherwise only groups with ids above 10 are saved, and lower ids are ignored
                // without a message.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (mode == 1) {
                        if (nameList.contains(tagEdit.getText().toString())) {
                            ToastUtil.showCenterToast(context,getString(R.string.tag_relation));
                        } else {
                    createAddressBook();
                        }
                    } else {
                        if (groupId <= 10) {
                            //公共关系不可修改
                        } else {
                            createAddressBook();
                        }
                    }
                        } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        tagEdit.addTextChangedListener(watcher);
        // In mode 1 the clear icon empties the text. Otherwise groupIds from 1 to 10 are reset to
        // originalTag, while any other id, including 0, is cleared and the save button shown.
        tagEditDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                if (mode == 1) {
                tagEdit.setText("");
                saveButton.setVisibility(View.VISIBLE);
                } else {
                    if (groupId >= 1 && groupId <= 10) {
                        tagEdit.setText(originalTag);
                        tagEdit.setSelection(originalTag.length());
                        ToastUtil.showCenterToast(context, "此关系为公共关系,不可修改!");
                    } else {
                        tagEdit.setText("");
                        saveButton.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

        // Loads the full contact list from the server and, through flag 1, opens the add screen
        // once it is parsed.
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    fetchAddressBooks(1);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        
        // Hands the current members to TagAddActivity in "remove" mode with gid -1.
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent intent = new Intent(context,TagAddActivity.class);
                intent.putExtra("list", allBooks);
                intent.putExtra("flag","remove");
                intent.putExtra("gid",-1);
                startActivity(intent);
            }
        });

        // Rebuilds the list adapter over allBooks, leaving any category filter, and redraws the
        // grid so no category stays highlighted.
        lookAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                //恢复显示所有人
                selectedCategory=-1;
                listAdapter = new AddressBookAdapter(allBooks);
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            }
        });

        // Opens the genogram screen with the current members.
        genogramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent intent = new Intent(context,TagGenogramActivity.class);
                intent.putExtra("list", allBooks);
                startActivity(intent);
            }
        });
    }



    /**
     * Disabling save first prevents a second submit while the request is pending. The group
     * carries the editor text, memberId and orderBy 0, and gets an id only in mode 2, which makes
     * it an update.
     */
    public void createAddressBook() {
        saveButton.setEnabled(false);
        AddressBookGroup book = new AddressBookGroup();
            book.setGroupName(tagEdit.getText().toString());
            book.setUserId(memberId);
            book.setOrderBy(0);
            if (mode == 2) {
                book.setId(groupId);
            }
            Log.i("TAG",tagEdit.getText().toString());
        StringWriter writer = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        JSONObject jsonObject = new JSONObject();
        // Jackson output is parsed into the JSONObject body. An exception is only logged, and the
        // request still goes out with whatever object was built, an empty one if serialization
        // failed.
        try {
            mapper.writeValue(writer, book);
            // 在StringWriter中得到分组对象的Json字符串数据
            jsonObject = new JSONObject(writer.toString());
            // 解析json字符串
            Log.i("TAG",jsonObject.getString("id"));
            Log.i("TAG",jsonObject.getString("groupName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mode 1 posts to the create endpoint; every other mode posts to update.
        if (mode == 1) {
            requestUrl = "https://api.service.example/apiv3/app/a2i/addressbookgroup/create";
        } else {
            requestUrl = "https://api.service.example/apiv3/app/a2i/addressbookgroup/update";
        }
        requestUrl = UrlBuilder.appendAppParams(requestUrl);
        // 1: POST
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse (JSONObject respString) {
                Log.i(logTag,respString.toString());
                try {
                    if (respString.getInt("code") == 0) {
                        saveButton.setEnabled(false);
                        JSONObject obj = respString.getJSONObject("data");
                        if (mode == 1) {
                            Toast.makeText(context, getString(R.string.tag_create_succ), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.modify_success_toast), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        saveButton.setEnabled(false);
                        Toast.makeText(context, respString.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    saveButton.setEnabled(false);
                    e.printStackTrace();
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                saveButton.setEnabled(false);
                error.printStackTrace();
            }
        });
        //把request加入到请求队列里面
        CrashApplication.getHttpQueue().add(request);

    }

    /**
     * 升级购买
     */
    public void dialogBuy() {
        // Builds a non-cancelable purchase dialog from the buy_dialog layout and shows it only
        // while the app is in the foreground and this activity is not finishing.
        final View view = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) view.findViewById(R.id.btn_commit);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network the dialog stays open and shows a toast. Otherwise a guest goes
                // to login, anyone else goes to the subscription page, and the dialog is
                // dismissed.
                if (NetworkUtils.isNetworkAvailable(context)) {
                if (CrashApplication.isGuester()) {
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    openSubscriptionPage();
                }
                    buyDialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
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
        if (CrashApplication.isForeground(TagDetailActivity.this)) {
            if (!TagDetailActivity.this.isFinishing() && !buyDialog.isShowing()) {
                buyDialog.show();
            }
        }
        // The custom layout is set after show, because AlertDialog installs its own content when
        // it is first shown, which would replace a view set earlier.
        buyDialog.setContentView(view);
    }

    /**
     * 统计1到9号人各自的数量
     */
    public void getList(List<AddressBook> list) {
        // 每次重新统计，避免重复加载时累加
        type1Count = type2Count = type3Count = type4Count = type5Count = type6Count = type7Count = type8Count = type9Count = 0;
        // categoryCounts is refilled in digit order, so index i holds the count for digit i + 1. A
        // null g0 or a value outside "1" to "9" is not counted; for g0 values "3", "3", null and
        // "x", the list becomes 0,0,2,0,0,0,0,0,0.
        categoryCounts.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).g0 == null) {
                continue;
            }
            if (list.get(i).g0.equals("1")) {
                type1Count++;
            } else if (list.get(i).g0.equals("2")) {
                type2Count++;
            } else if (list.get(i).g0.equals("3")) {
                type3Count++;
            } else if (list.get(i).g0.equals("4")) {
                type4Count++;
            } else if (list.get(i).g0.equals("5")) {
                type5Count++;
            } else if (list.get(i).g0.equals("6")) {
                type6Count++;
            } else if (list.get(i).g0.equals("7")) {
                type7Count++;
            } else if (list.get(i).g0.equals("8")) {
                type8Count++;
            } else if (list.get(i).g0.equals("9")) {
                type9Count++;
            }
        }
        categoryCounts.add(type1Count);
        categoryCounts.add(type2Count);
        categoryCounts.add(type3Count);
        categoryCounts.add(type4Count);
        categoryCounts.add(type5Count);
        categoryCounts.add(type6Count);
        categoryCounts.add(type7Count);
        categoryCounts.add(type8Count);
        categoryCounts.add(type9Count);
    }

    /**
     * Mode 1 shows the passed title and hides the clear icon and the member section. Other modes
     * show the edit title and the original tag, show the progress bar until fetchGroup answers,
     * and create both adapters. The tag text is set before bindEvents attaches the watcher, so it
     * does not toggle the save button.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        saveButton = (ImageButton) findViewById(R.id.save_btn);
        listView = (ListView) findViewById(R.id.listview);
        gridView = (GridView) findViewById(R.id.gridview);
        tagEdit = (EditText) findViewById(R.id.tag_edit);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        tagEditDelete = (ImageView) findViewById(R.id.tag_edit_delete);
        lookAllView = (TextView) findViewById(R.id.look_all);
        genogramView = (TextView) findViewById(R.id.genogram);
        addView = (TextView) findViewById(R.id.btn_add);
        removeView = (TextView) findViewById(R.id.btn_remove);
        countTitleView = (TextView) findViewById(R.id.txtCountResultTitle);
        progressBar = (ProgressBar) findViewById(R.id.list_progressBar);
        if (mode == 1) {
            countTitleView.setText(titleText);
            tagEditDelete.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
        } else {
            countTitleView.setText(getString(R.string.tag_edit_relation));
            tagEdit.setText(originalTag);
            relativeLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            listAdapter = new AddressBookAdapter(allBooks);
            gridAdapter = new TagGridAdapter();
            listView.setAdapter(listAdapter);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Shows the list it was given without copying it, so later changes to that list appear after
     * notifyDataSetChanged. Rows are recycled through a view holder kept in the view's tag.
     */
    public class AddressBookAdapter extends BaseAdapter {
        public List<AddressBook> books;

        public AddressBookAdapter(List<AddressBook> books) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddressBookViewHolder viewHolder;

            if (convertView == null) {
                // Inflated only for a new row; the relationship label is hidden once here and
                // stays hidden in recycled rows.
                convertView = listInflater.inflate(R.layout.address_book_item, null);
                viewHolder = new AddressBookViewHolder();
                viewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                viewHolder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.birthdayDayView = (TextView) convertView.findViewById(R.id.birthday_day);
                viewHolder.mimaView = (TextView) convertView.findViewById(R.id.mima);
                viewHolder.briMonthDayView = (TextView) convertView.findViewById(R.id.bri_month_day);
                viewHolder.afterDateYearView = (TextView) convertView.findViewById(R.id.after_date_year);
                viewHolder.birthdayImageView = (ImageView) convertView.findViewById(R.id.birthdayimage);
                viewHolder.photoView = (ImageView) convertView.findViewById(R.id.addressBookImageView);
                viewHolder.relationshipView = (TextView) convertView.findViewById(R.id.relationship);
                viewHolder.relationshipView.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AddressBookViewHolder) convertView.getTag();
            }

            if (books.size() > 0) {
                AddressBook fi = books.get(position);
                viewHolder.nameView.setText(fi.name);
                // The listener is reattached on each bind, so a recycled row always opens the book
                // now at its position.
                viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(books.get(position));
                    }
                });
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();

                if (fi.isLunar) {
                    // Lunar birthdays need three dash-separated parts. The tolunarBirthday result
                    // supplies a month and day, which are combined with the current year in
                    // LunarDate, and the Calendar then moves to that date to give this year's
                    // solar birthday as yyyy-MM-dd.
                    if (fi.birthday == null || fi.birthday.split("-").length != 3) {
                    } else {
                        String solarBirthday = fi.tolunarBirthday(fi.birthday);
                        final String today = DateUtils.todayDate();
                        LunarDate date = new LunarDate(true, Integer.parseInt(today.split("-")[0]), Integer.parseInt(solarBirthday.split("-")[1]), Integer.parseInt(solarBirthday.split("-")[2]));

                        c.set(Calendar.YEAR, date.get(Calendar.YEAR));
                        c.set(Calendar.MONTH, date.get(Calendar.MONTH));
                        c.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
                        String solarTime = format.format(c.getTime());
                        String newTime = fi.getdateforbirthday(today, solarTime, fi.isLunar);
                        viewHolder.briMonthDayView.setText(fi.getBrithdayShort());

                        // 今年生日已过则显示明年的岁数
                        String year;
                        // True only when this year's birthday is strictly before today: an earlier
                        // month, or the same month and an earlier day. Then the age shown is the
                        // year difference plus 1. With a year difference of 30, a birthday already
                        // passed shows 31, while one still ahead, or today, shows 30.
                        if (Integer.parseInt(solarTime.split("-")[1]) <= Integer.parseInt(today.split("-")[1])
                                && (Integer.parseInt(solarTime.split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(solarTime.split("-")[2]) <= Integer.parseInt(today.split("-")[2]))
                                && (Integer.parseInt(solarTime.split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(solarTime.split("-")[2]) != Integer.parseInt(today.split("-")[2]))) {
                            year = String.valueOf(Integer.parseInt(today.split("-")[0]) - Integer.parseInt(solarBirthday.split("-")[0]) + 1);
                        } else {
                            year = String.valueOf(Integer.parseInt(today.split("-")[0]) - Integer.parseInt(solarBirthday.split("-")[0]));
                        }
                        // A null result from getdateforbirthday means the birthday is today, so
                        // the "today" label and the current age replace the countdown text.
                        if (newTime == null) {
                            newTime = context.getString(R.string.address_book_today);
                            viewHolder.afterDateYearView.setText(context.getString(R.string.year) + year + context.getString(R.string.address_book_birthday));
                        } else {
                            viewHolder.afterDateYearView.setText(context.getString(R.string.address_book_later) + year + context.getString(R.string.address_book_birthday));
                        }

                        viewHolder.birthdayDayView.setText(newTime);

                    }
                    // The lunar icon is set even when the birthday is missing or malformed and no
                    // dates were filled in.
                    viewHolder.birthdayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_lunar));

                } else {
                    if (fi.birthday == null) {

                    } else {

                        final String today = DateUtils.todayDate();
                        viewHolder.briMonthDayView.setText(fi.getBrithdayShort());
                        String year;
                        String newTime = fi.getdateforbirthday(DateUtils.todayDate(), fi.birthday, fi.isLunar);
                        // Same passed-birthday test as the lunar branch, here applied directly to
                        // the stored solar birthday.
                        if (Integer.parseInt(fi.birthday.split("-")[1]) <= Integer.parseInt(today.split("-")[1])
                                && (Integer.parseInt(fi.birthday.split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(fi.birthday.split("-")[2]) <= Integer.parseInt(today.split("-")[2]))
                                && (Integer.parseInt(fi.birthday.split("-")[1]) != Integer.parseInt(today.split("-")[1]) || Integer.parseInt(fi.birthday.split("-")[2]) != Integer.parseInt(today.split("-")[2]))) {
                            year = String.valueOf(Integer.parseInt(today.split("-")[0]) - Integer.parseInt(fi.birthday.split("-")[0]) + 1);

                        } else {
                            year = String.valueOf(Integer.parseInt(today.split("-")[0]) - Integer.parseInt(fi.birthday.split("-")[0]));

                        }

                        if (newTime == null) {
                            newTime = context.getString(R.string.address_book_today);
                            viewHolder.afterDateYearView.setText(context.getString(R.string.year) + year + context.getString(R.string.address_book_birthday));
                        } else {
                            viewHolder.afterDateYearView.setText(context.getString(R.string.address_book_later) + year + context.getString(R.string.address_book_birthday));
                        }
                        viewHolder.birthdayDayView.setText(newTime);
                    }
                    viewHolder.birthdayImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_solar));
                }

                // A non-blank g0 is shown directly. Otherwise the birthday's parts are reordered
                // from yyyy-MM-dd into ddMMyyyy for BirthNumerology, and its core number is shown
                // instead.
                if (StringUtils.isNotBlank(fi.g0)) {
                    viewHolder.mimaView.setText(fi.g0 + context.getString(R.string.people));
                } else {
                    if (fi.birthday != null) {
                        String birth = fi.birthday.split("-")[2] + fi.birthday.split("-")[1] + fi.birthday.split("-")[0];
                        BirthNumerology numerology = new BirthNumerology(birth);
                        viewHolder.mimaView.setText(numerology.getCoreNumber() + context.getString(R.string.people));
                    } else {
                        viewHolder.mimaView.setText("");
                    }
                }

                // A blank photo skips loading and shows the placeholder instead.
                if( StringUtils.isNotBlank( fi.getPhoto() )) {
                    imageLoader.displayImage( fi.getPhoto(), viewHolder.photoView, displayOptions, imageCache);
                } else {
                    // Cancelling any pending load keeps an earlier photo request on a recycled
                    // view from overwriting the placeholder.
                    imageLoader.cancelDisplayTask(viewHolder.photoView);
                    viewHolder.photoView.setImageResource(R.drawable.placeholder);
                }

                // 当前项与上一项的分组标题
                String letterIndex = " ";
                // Holds the header of the previous row; it stays " " for the first row, so that
                // row always gets a header.
                String monthIndex = " ";
                // The header key depends on sortMode, and the same key is computed for the row
                // above so the two can be compared.
                if (sortMode == 0) {
                    letterIndex = getInitialLetter(books.get(position).pinyin);
                    int p = position - 1;
                if (p >= 0) {
                        monthIndex = getInitialLetter(books.get(p).pinyin);
                    }
                } else if (sortMode == 1) {
                    letterIndex = getBirthdayGroupOf(books.get(position));
                    int p = position - 1;
                if (p >= 0) {
                        monthIndex = getBirthdayGroupOf(books.get(p));
                    }
                } else {
                    letterIndex = getCreatedAtGroupOf(books.get(position).createdAt);
                    int p = position - 1;
					if (p >= 0) {
                        monthIndex = getCreatedAtGroupOf(books.get(p).createdAt);
					}
				}

                // A header is shown only where the key changes from the previous row, which gives
                // one header per run of equal keys.
                if (!monthIndex.equals(letterIndex)) {
                    viewHolder.alphaView.setVisibility(View.VISIBLE);
                    viewHolder.alphaView.setText(letterIndex);
                } else {
                    viewHolder.alphaView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Compiles the pattern on every call and returns true when any part of content matches one of
     * its ranges.
     */
    public boolean isEmoji(String content){
        Pattern pattern = null;
        String reg = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        pattern = Pattern.compile(reg, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        return pattern.matcher(content).find();
    }

    /**
     * Draws one cell per digit label with its count in parentheses, highlighting the cell at
     * selectedCategory.
     */
    public class TagGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return personCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return personCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            if (convertView == null) {
                convertView = gridInflater.inflate(R.layout.tag_detail_item, parent, false);
                holder = new CategoryViewHolder();
                holder.categoryText = (TextView) convertView.findViewById(R.id.fm_category_tv);
                holder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.toAlbumDetail);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            if (personCategories.size() > 0) {
                // Before the first count there are no counts, so cells are inflated but left
                // without text and without a click listener.
                if (categoryCounts.size() > 0){
                holder.categoryText.setText(personCategories.get(position) + "(" + String.valueOf(categoryCounts.get(position)) + ")");
                    if (selectedCategory == position) {
                        holder.categoryText.setTextColor(getResources().getColor(R.color.white));
                        holder.categoryText.setBackgroundResource(R.drawable.coner_numberdown);

                    } else {
                        holder.categoryText.setTextColor(getResources().getColor(R.color.gray));
                        holder.categoryText.setBackgroundResource(R.drawable.coner_number);
                    }

                holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Filters allBooks by comparing g0 plus the label suffix with this cell's
                        // label, so a null g0 produces a string that matches no label. The list is
                        // swapped to a new adapter over filteredBooks, and the grid is redrawn to
                        // move the highlight.
                        filteredBooks.clear();
                        for (int i=0; i < allBooks.size(); i++) {
                            //1号人,2号人,3号人...
                        String filterNumber = allBooks.get(i).g0 + "号人";
                            if (filterNumber.equals(personCategories.get(position))) {
                                if (!filteredBooks.contains(allBooks.get(i))) {
                                filteredBooks.add(allBooks.get(i));
                                }
                            }
                        }
                        selectedCategory=position;
                        listAdapter = new AddressBookAdapter(filteredBooks);
                        listView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                        gridAdapter.notifyDataSetChanged();
                    }
                });
                }

            }
            return convertView;
        }
    }

    /**
     * View holder for a grid cell: the label text and the layout that takes the click.
     */
    public class CategoryViewHolder {
        public TextView categoryText;
        public LinearLayout categoryLayout;
    }

    /**
     * Returns "#" for null or blank input. Otherwise it returns the first trimmed character,
     * upper-cased, when it is an ASCII letter, and "#" for anything else: "zhang" gives "Z" and
     * "3abc" gives "#".
     */
    public final String getInitialLetter( String name ) {
        if( name == null) {
            return "#";
        }
        if(name.trim().length() == 0) {
            return "#";
        }
        char ch = name.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if(pattern.matcher("" + ch).matches()) {
            return ("" + ch).toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Maps a book to a birthday header. getdateforbirthday gives the days to the next birthday as
     * a digit string, with null meaning today and treated as "0". Up to 31 days goes to the first
     * group, 32 to 90 to the second, and anything more to the "later" group, so "45" falls in the
     * three-month group. A missing or malformed birthday also goes to "later".
     */
    public final String getBirthdayGroupOf(AddressBook fi) {
        Calendar c = Calendar.getInstance();
        String birthday = null;
        if (fi.isLunar) {
            if (fi.birthday == null || fi.birthday.split("-").length != 3) {
                // 没有设置生日或者生日不规范
            } else {
                // 通过阳历生日换算阴历生日
                String lunarBirthdayStr = fi.tolunarBirthday(fi.birthday);
                // The formatter and the calendar share the GMT+08:00 zone, so the date formatted
                // back matches the date that was set.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // 把时区改成北京时
                format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                c.setTimeZone(format.getTimeZone());
                String today = DateUtils.todayDate();
                // 换算出今年的阴历生日
                LunarDate date = new LunarDate(true, Integer.parseInt(today.split("-")[0]), Integer.parseInt(lunarBirthdayStr.split("-")[1]), Integer.parseInt(lunarBirthdayStr.split("-")[2]));
                // 转化为阳历
                c.set(Calendar.YEAR, date.get(Calendar.YEAR));
                c.set(Calendar.MONTH, date.get(Calendar.MONTH));
                c.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
                String solarTime = format.format(c.getTime());
                // 计算距离阳历生日的天数
                birthday = fi.getdateforbirthday(today, solarTime, fi.isLunar);
                if (birthday == null) {
                    birthday = "0";
                }
            }
        } else {
            // 计算阳历生日的天数
            if (fi.birthday != null) {
                birthday = fi.getdateforbirthday(DateUtils.todayDate(), fi.birthday, fi.isLunar);
                if (birthday == null) {
                    birthday = "0";
                }
            }
        }

        String groupTitle;
        if (StringUtils.isBlank(birthday)) {
            groupTitle = context.getString(R.string.address_book_month_later);
        } else {
            Integer monthdayInt = new Integer(birthday);
            if (monthdayInt <= 31) {
                groupTitle = context.getString(R.string.address_book_month_1);
            } else if (monthdayInt > 31 && monthdayInt <= 90) {
                groupTitle = context.getString(R.string.address_book_month_3);
            } else {
                groupTitle = context.getString(R.string.address_book_month_later);
            }
        }

        return groupTitle;
    }

    /**
     * A null createdAt goes to the ago_three group. Otherwise the day difference from today picks
     * a group: 31 or fewer, including any negative value, goes to the first group, 32 to 90 to the
     * second, and more than 90 to the oldest group.
     */
    public final String getCreatedAtGroupOf(String createdAt) {
        String groupTitle;
        if (createdAt == null) {
            groupTitle = context.getString(R.string.address_book_ago_three);
        } else {
            String today = DateUtils.todayDate();
            System.out.println("=============");
            System.out.println(today);
            long days = DateUtils.dayDifference(today, createdAt);
            if (days <= 31) {
                groupTitle = context.getString(R.string.address_book_month_1);
            } else if (days > 31 && days <= 90) {
                groupTitle = context.getString(R.string.address_book_month_3);
            } else {
                groupTitle = context.getString(R.string.address_book_month_3_ago);
            }
        }

        return groupTitle;
    }

    /**
     * Paid members get a signed share link built from the birthday's year, month and day, and a
     * title and body taken from the g0 digit. If reading a date part throws, that part and the
     * parts after it stay empty. g0 must be a digit from 1 to 9 to index the trait arrays.
     * Everyone else sees the purchase dialog.
     */
    public void toDetail(AddressBook addressBook) {
        //跳转到流年报告分享
        if (CrashApplication.isPaidMember()) {
            String year="";
            String mon="";
            String day="";
            try {
                year = addressBook.getYear().toString();
                mon = addressBook.getMonth().toString();
                day = addressBook.getDay().toString();
            }catch (Exception e) {
                e.printStackTrace();
            }
            //性格特点
            String content=personTraits[Integer.parseInt(addressBook.getG0())];
            String nickContent = personTypeNames[Integer.parseInt(addressBook.getG0())];
            String uid = CrashApplication.getInstance().getUid() + "";
            String mShareUrl = "https://wx.service.example/count/report/share/" + uid + "/" + year + "/" + mon + "/" + day;
            mShareUrl = UrlBuilder.buildSignedUrl(mShareUrl,false);
            String mShareTitle = context.getString(R.string.new_share_title) + nickContent +"的"+ addressBook.getG0() + context.getString(R.string.people);
            String mShareContent = context.getString(R.string.count_report_title).replace("。", " ") + content  + context.getString(R.string.count_report_title2);
            // The share image name always uses index 0.
            String mShareImgUrl = "https://oss.service.example/mobile/wx/app_share_" + 0 + ".png";
            //启动分享
            Intent intent = new Intent(context, ShareAddressBookDialogActivity.class);
            intent.putExtra("share_url", mShareUrl);
            intent.putExtra("share_title", mShareTitle);
            intent.putExtra("share_body", mShareContent);
            intent.putExtra("share_img", mShareImgUrl);
            intent.putExtra("record_id", year + "-" + mon + "-" + day);
            intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
            intent.putExtra("type", "liunian");
            intent.putExtra("addressbook", addressBook);
            context.startActivity(intent);
        } else {
            dialogBuy();
        }
    }

    /**
     * Downloads the member's full contact list and passes it to parseGroupBooks with gflag, where
     * 1 opens the add screen. A non-zero code shows the server message; errors are only logged,
     * and the progress bar is left unchanged.
     */
    public final void fetchAddressBooks (final int gflag) {
        String url = "https://api.service.example/apiv3/app/a2i/addressbook/list/" + memberId;
        url = UrlBuilder.appendAppParams(url);
        // 0: GET
        new AuthRequest(context, Request.Method.GET, url, "addressbook_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String respString) {
                try {
                    JSONObject obj = new JSONObject(respString);
                    if (obj.getInt("code") == 0) {
                        JSONArray list = obj.getJSONObject("data").getJSONArray("list");
                        parseGroupBooks(list,gflag);
                    } else {
                        Toast.makeText(TagDetailActivity.this.context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * View holder for one list row, filled once per inflated row in AddressBookAdapter.getView.
     */
    public class AddressBookViewHolder {
        public LinearLayout rowLayout;
        public TextView alphaView;
        public TextView nameView;
        public TextView birthdayDayView;
        public TextView mimaView;
        public TextView briMonthDayView;
        public TextView afterDateYearView;
        public TextView relationshipView;
        public ImageView birthdayImageView;
        public ImageView photoView;
    }
}
