/*
 * Collects a star rating, optional tags, free text and a hide flag for one order, then posts them
 * to a rating endpoint. onCreate reads the order number, image URL and five per-star tag lists
 * from the launching intent, then builds the views and wires the listeners. Tapping a star fills
 * the shared visibleTags list from that star's tag list and redraws the tag grid through
 * TagAdapter. Tag taps add or remove entries in selectedTags. The submit button joins those tags
 * into one string and calls createAddressBook, which sends the request and closes the screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.ui.TagLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherRateActivity extends Activity {

    //data
    public int memberId;
    public String orderNo;
    /**
     * Stays 0 until the first star tap, then holds 1 to 5. Each star handler compares against it
     * before overwriting it, to decide whether the current tag selection carries over.
     */
    public int ratingStar;
    public String ratingText;
    /**
     * Built only at submit time by joining selectedTags with commas, and sent as rating_tags.
     */
    public String ratingTags;
    /**
     * Sent as ishide: "1" while the toggle is checked, "0" otherwise.
     */
    public String isHidden;

    //view
    public ImageButton backButton;
    public ImageView teacherImage;
    public TagLayout tagLayout;
    public Button starButton1;
    public Button starButton2;
    public Button starButton3;
    public Button starButton4;
    public Button starButton5;
    public EditText selectEdit;
    public ToggleButton switchButton;
    public Button submitButton;
    public String imageUrl;

    /**
     * These empty lists are replaced in onCreate by the des1..des5 intent extras.
     * getStringArrayListExtra returns null for a missing extra, and the star handlers call size()
     * on these lists, so each extra must be present.
     */
    public ArrayList<String> starTagList1 = new ArrayList<String>();
    public ArrayList<String> starTagList2 = new ArrayList<String>();
    public ArrayList<String> starTagList3 = new ArrayList<String>();
    public ArrayList<String> starTagList4 = new ArrayList<String>();
    public ArrayList<String> starTagList5 = new ArrayList<String>();

    /**
     * The same list object is handed to TagAdapter as its items. The star handlers clear and
     * refill it in place rather than reassigning it, so the adapter sees the new contents after
     * notifyDataSetChanged.
     */
    public ArrayList<String> visibleTags = new ArrayList<String>();

    public Context context = this;

    /**
     * Also shared with TagAdapter, as its selected list. Tag clicks edit it directly, and star
     * handlers clear it when the star changes.
     */
    public List<String> selectedTags = new ArrayList<String>();

    /**
     * Set by any star tap and never reset. Submit refuses to send until it is true.
     */
    public boolean ratingChosen = false;
    public TagAdapter tagAdapter; //适配器

    public DisplayImageOptions imageOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadListener = new FadeInDisplayListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_rate_activity);

        // Read once when the screen is created, and sent as user_id.
        memberId = CrashApplication.getInstance().getMemberId();

        // Starts as "0". After this, only the toggle's change listener updates it.
        isHidden = "0";

        // Shows the nopho drawable while loading and when the URL is empty, and caches the photo
        // in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho)
                .showImageForEmptyUri(R.drawable.nopho)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        Intent intent = getIntent();

        // Passed back unchanged as the orderno request parameter.
        orderNo = intent.getStringExtra("orderno");

        imageUrl = intent.getStringExtra("img");

        starTagList1 = getIntent().getStringArrayListExtra("des1");
        starTagList2 = getIntent().getStringArrayListExtra("des2");
        starTagList3 = getIntent().getStringArrayListExtra("des3");
        starTagList4 = getIntent().getStringArrayListExtra("des4");
        starTagList5 = getIntent().getStringArrayListExtra("des5");

        // initView must come first, because bindEvents attaches listeners to the views it looks
        // up. initView in turn needs imageUrl, which is set just above.
        initView();
        bindEvents();
    }

    @Override public void onStart() {
        super.onStart();
        // Paired with the onStop call so Countly tracks each period the screen is started.
        Countly.sharedInstance().onStart(this);
    }

    @Override public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void initView(){
        backButton = (ImageButton)findViewById(R.id.back_btn);
        teacherImage = (CircleImageView)findViewById(R.id.teacher_img);
        // The adapter receives the activity's own visibleTags and selectedTags lists, not copies,
        // so later in-place edits reach it.
        tagAdapter = new TagAdapter(context, visibleTags, selectedTags);
        tagLayout = (TagLayout)findViewById(R.id.tag_lv);
        tagLayout.setAdapter(tagAdapter);

        starButton1 = (Button)findViewById(R.id.tv1);
        starButton2 = (Button)findViewById(R.id.tv2);
        starButton3 = (Button)findViewById(R.id.tv3);
        starButton4 = (Button)findViewById(R.id.tv4);
        starButton5 = (Button)findViewById(R.id.tv5);
        selectEdit = (EditText)findViewById(R.id.select_edit);
        switchButton = (ToggleButton)findViewById(R.id.switch_btn);
        submitButton = (Button)findViewById(R.id.submit_btn);

        // Loads the photo asynchronously into the circular view with the options built in
        // onCreate. FadeInDisplayListener handles the display callback.
        imageLoader.displayImage(imageUrl, teacherImage, imageOptions,imageLoadListener);
    }

    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each star handler follows the same steps: show the tag grid and text box, set the hint,
        // mark a rating as chosen, keep or drop the selection, load that star's tags, repaint the
        // five star backgrounds, and record the star.
        starButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagLayout.setVisibility(View.VISIBLE);
                selectEdit.setVisibility(View.VISIBLE);
                selectEdit.setHint(getString(R.string.message_board_idea));
                ratingChosen = true;
                // The selection is kept only when this star was already the chosen one. For
                // example, tap 2 and pick tag X, then tap 2 again and X stays; tap 4 and X is
                // cleared. On the first tap ratingStar is 0, so the already empty list is cleared.
                if(ratingStar !=1)
                {
                    selectedTags.clear();
                }
                // Replaces the shown tags element by element, keeping the list object that the
                // adapter shares.
                visibleTags.clear();
                for(int i=0; i<starTagList1.size(); i++){
                    visibleTags.add(starTagList1.get(i));
                }
                tagAdapter.notifyDataSetChanged();
                // A one-star rating paints only the first button, using the grey drawable. The
                // remaining buttons get the plain background.
                starButton1.setBackgroundResource(R.drawable.od_icon_star_grey_service);
                starButton2.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                starButton3.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                starButton4.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                starButton5.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                // Assigned last because the comparison above needs the previously chosen star.
                ratingStar = 1;
            }
        });

        starButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagLayout.setVisibility(View.VISIBLE);
                selectEdit.setVisibility(View.VISIBLE);
                selectEdit.setHint(getString(R.string.message_board_idea));
                ratingChosen = true;
                if(ratingStar !=2)
                {
                    selectedTags.clear();
                }
                visibleTags.clear();
                for(int i=0; i<starTagList2.size(); i++){
                    visibleTags.add(starTagList2.get(i));
                }
                tagAdapter.notifyDataSetChanged();
                // Two and three stars use the yellow drawable for the filled buttons.
                starButton1.setBackgroundResource(R.drawable.od_icon_star_yellow_service);
                starButton2.setBackgroundResource(R.drawable.od_icon_star_yellow_service);
                starButton3.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                starButton4.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                starButton5.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                ratingStar = 2;
            }
        });

        starButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagLayout.setVisibility(View.VISIBLE);
                selectEdit.setVisibility(View.VISIBLE);
                selectEdit.setHint(getString(R.string.message_board_idea));
                ratingChosen = true;
                if(ratingStar != 3)
                {
                    selectedTags.clear();
                }
                visibleTags.clear();
                for(int i=0; i<starTagList3.size(); i++){
                    visibleTags.add(starTagList3.get(i));
                }
                tagAdapter.notifyDataSetChanged();
                starButton1.setBackgroundResource(R.drawable.od_icon_star_yellow_service);
                starButton2.setBackgroundResource(R.drawable.od_icon_star_yellow_service);
                starButton3.setBackgroundResource(R.drawable.od_icon_star_yellow_service);
                starButton4.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                starButton5.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                ratingStar = 3;
            }
        });

        starButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagLayout.setVisibility(View.VISIBLE);
                selectEdit.setVisibility(View.VISIBLE);
                // Stars 4 and 5 use the consult_rate_nice hint instead of message_board_idea, and
                // red drawables.
                selectEdit.setHint(getString(R.string.consult_rate_nice));
                ratingChosen = true;

                if(ratingStar != 4)
                {
                    selectedTags.clear();
                }
                visibleTags.clear();
                for(int i=0; i<starTagList4.size(); i++){
                    visibleTags.add(starTagList4.get(i));
                }
                tagAdapter.notifyDataSetChanged();
                starButton1.setBackgroundResource(R.drawable.od_icon_star_red_service);
                starButton2.setBackgroundResource(R.drawable.od_icon_star_red_service);
                starButton3.setBackgroundResource(R.drawable.od_icon_star_red_service);
                starButton4.setBackgroundResource(R.drawable.od_icon_star_red_service);
                starButton5.setBackgroundResource(R.drawable.od_icon_star_bg_service);
                ratingStar = 4;
            }
        });

        starButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagLayout.setVisibility(View.VISIBLE);
                selectEdit.setVisibility(View.VISIBLE);
                selectEdit.setHint(getString(R.string.consult_rate_nice));
                ratingChosen = true;
                if(ratingStar != 5)
                {
                    selectedTags.clear();
                }
                visibleTags.clear();
                for(int i=0; i<starTagList5.size(); i++){
                    visibleTags.add(starTagList5.get(i));
                }
                tagAdapter.notifyDataSetChanged();
                starButton1.setBackgroundResource(R.drawable.od_icon_star_red_service);
                starButton2.setBackgroundResource(R.drawable.od_icon_star_red_service);
                starButton3.setBackgroundResource(R.drawable.od_icon_star_red_service);
                starButton4.setBackgroundResource(R.drawable.od_icon_star_red_service);
                starButton5.setBackgroundResource(R.drawable.od_icon_star_red_service);
                ratingStar = 5;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a star tap nothing is sent, and a warning toast appears instead.
                if(ratingChosen){
                    ratingTags = null;
                    // Joins the selected tags in tap order. For example, ["A","B","C"] gives
                    // "A,B,C", ["A"] gives "A", and an empty list leaves null.
                    if(selectedTags.size() > 0){
                        if(selectedTags.size() > 1)
                        {
                            for(int i=0; i<selectedTags.size();i++){
                                if(i==0)
                                    ratingTags = selectedTags.get(i);
                                else
                                    ratingTags += ","+selectedTags.get(i);
                            }
                        }else{
                            ratingTags = selectedTags.get(0);
                        }
                    }

                    // The tag and text values are finalized and the request made only when a
                    // network is available. Otherwise a toast is shown and the screen stays open
                    // for another try.
                    if(NetworkUtils.isNetworkAvailable(context)){
                        // ratingTags is null if no tag is currently selected. It is sent as an
                        // empty string so the rating_tags parameter is never null.
                        if(ratingTags == null)
                            ratingTags = "";
                        // Read at submit time, so any text typed after the last star tap is
                        // included.
                        ratingText = selectEdit.getText().toString();
                        if(selectEdit.getText().toString() == null)
                            ratingText = "";

                        // Every value the request needs is set by this point, including non-null
                        // tags and text.
                        createAddressBook();
                    }else{
                        Toast.makeText(context, getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(context, getString(R.string.consult_teacher_warning),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Fires only on a change of checked state. It updates the flag sent as ishide and swaps
        // the toggle's drawable to match.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    isHidden = "1";
                    switchButton.setButtonDrawable(R.drawable.switch1);
                } else {
                    isHidden = "0";
                    switchButton.setButtonDrawable(R.drawable.switch2);
                }
            }
        });
    }


    /**
     * Binds tag strings to teacher_rate_item rows. A tag is drawn as selected when its text is in
     * the shared selection list.
     */
    public class TagAdapter extends BaseAdapter{
        public Context context;
        public ArrayList<String> items;
        public List<String> selected;

        public TagAdapter(Context context, ArrayList<String>items,List<String> selected){
            this.context = context;
            this.items = items;
            this.selected = selected;
        }

        @Override
        public int getCount() {
            // Follows visibleTags, so the count changes whenever a star handler refills that list.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TagHolder holder;
            // Inflates a row only when no recycled view is offered, and caches its TextView in a
            // TagHolder kept on the view's tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_rate_item, null);
                holder = new TagHolder();
                holder.tagText = (TextView) convertView.findViewById(R.id.tag_btn);
                convertView.setTag(holder);
            }else{
                holder =  (TagHolder)convertView.getTag();
            }

            final String item = getItem(position);
            holder.tagText.setText(item);

            // Matches by string value, so every row whose text equals a selected tag is styled as
            // selected.
            if (selected.contains(getItem(position))) {
                holder.tagText.setTextColor(getResources().getColor(R.color.white));
                holder.tagText.setBackgroundResource(R.drawable.ziroundline_on);
            } else {
                holder.tagText.setTextColor(getResources().getColor(R.color.gray));
                holder.tagText.setBackgroundResource(R.drawable.coner_grayroundline);
            }

            // The listener is set again on every bind because a recycled row may now show a
            // different tag. The final item captures this row's text.
            holder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles membership in the selection. A tag is added only when absent, so the
                    // list has no duplicates, and indexOf finds the single entry to remove.
                    if (selectedTags.contains(item)) {
                        int removeIndex = selectedTags.indexOf(item);
                        selectedTags.remove(removeIndex);

                    } else {
                        selectedTags.add(item);
                    }
                    // Redraws all rows so the tapped tag's colours reflect its new state.
                    tagAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's TextView so getView does not call findViewById for reused rows.
     */
    public class TagHolder{
        public TextView tagText;
    }

    /**
     * Sends the rating as a POST with six string parameters taken from the activity's fields. The
     * submit handler must fill ratingText and ratingTags first.
     */
    public void createAddressBook() {
        // UrlBuilder adds the app's common query parameters to the fixed endpoint address.
        String url = UrlBuilder
                .appendAppParams("https://api.teacher-rating.example/apiv3/app/a2i/guide/rate/add");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(memberId));
        params.put("orderno", orderNo);
        params.put("rating_star", String.valueOf(ratingStar));
        params.put("rating_text", ratingText);
        params.put("rating_tags", ratingTags);
        params.put("ishide", isHidden);

        // An anonymous AuthRequest for the guide/rate/add path. Its onError and onSuccess
        // overrides decide what the user sees afterwards.
        new AuthRequest(context,Request.Method.POST, url, "guide/rate/add",params, "", false) {

            @Override
            public void onError(VolleyError error) {
                // On a network or server error the failure is logged, a failure toast is shown,
                // and the screen closes.
                error.printStackTrace();
                Toast.makeText(getApplicationContext(),R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A code of 0 shows the success toast. Any other code shows the server's
                    // message text. In both cases the screen then closes.
                    if (json.getInt("code") == 0) {
                        Toast.makeText(getApplicationContext(),getString(R.string.add_commen_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(), json.getString("message"),Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    // A response that is not JSON, or that lacks code or message, is only logged.
                    // No toast appears and the screen stays open.
                    e.printStackTrace();
                }
            }
        };
    }

}
