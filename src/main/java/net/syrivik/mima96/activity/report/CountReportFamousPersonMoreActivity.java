/*
 * Lists famous persons who share the code passed in the intent, grouped by category. onCreate
 * reads the "code" extra, binds the views, attaches a CategoryAdapter to the categoryGroups list
 * and calls fetchJson. On a response whose code is 0, fetchJson reads the "categorySet" array. For
 * each entry it reads the array stored under "category" plus that entry and appends one group to
 * categoryGroups, then tells the adapter the data changed. Each list row shows a category header
 * with its count and a GridView backed by its own PersonAdapter. Tapping a person opens
 * FamousPersonDetailActivity with that person as an extra.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FamousPersonDetailActivity;
import net.syrivik.mima96.domain.FamousPerson;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountReportFamousPersonMoreActivity extends Activity {
    private ListView listView;
    private String category;
    private String code;
    private TextView titleText;
    private String tag = getClass().getSimpleName();
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private int typeId;
    private List<FamousPerson> famousPersons = new ArrayList<FamousPerson>();
    private String categoryName = "";
    /**
     * One inner list per categorySet entry, in set order; the same instance is handed to the
     * adapter, so fetchJson fills it in place.
     */
    private ArrayList<ArrayList<FamousPerson>> categoryGroups;

    private LayoutInflater inflater;
    private CategoryAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countreport_famousperson_more);
        StatusBarHelper.setStatusBar(this,true);

        // A missing extra leaves code null, and string concatenation in fetchJson then writes it
        // as the text null.
        code = getIntent().getStringExtra("code");

        initView();
        bindBackButton();
        fetchJson();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.countreport_famousperson_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        backButton = (ImageButton) findViewById(R.id.back_btn);

        listView = (ListView) findViewById(R.id.listView);
        // Created empty before the adapter so the first layout pass shows no rows until fetchJson
        // appends groups.
        categoryGroups = new ArrayList<ArrayList<FamousPerson>>();
        adapter = new CategoryAdapter(this,categoryGroups);
        listView.setAdapter(adapter);
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Adapter for the outer list: one row per category group, each holding a grid of that group's
     * persons.
     */
    public class CategoryAdapter extends BaseAdapter {
        private ArrayList<ArrayList<FamousPerson>> categoryGroups;
        private Context context;
		public CategoryAdapter(Context context, ArrayList<ArrayList<FamousPerson>> categoryGroupList) {
            this.categoryGroups = categoryGroupList;
            this.context = context;
        }
        @Override
        public int getCount() {
            // A null list is treated as empty: no rows and no item.
            return (categoryGroups == null) ? 0 : categoryGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return (categoryGroups == null) ? null : categoryGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryHolder holder = null;
            View root = null;

            // A new row is inflated only when none is recycled; its view lookups are cached in the
            // holder stored as the view's tag.
            if (convertView == null) {
                holder = new CategoryHolder();
                root = LayoutInflater.from(context).inflate(R.layout.countreport_famousperson_listview_item, null, false);
                holder.categoryText = (TextView) root.findViewById(R.id.famousperson_category_tv);
                holder.gridView = (GridView) root.findViewById(R.id.listview_item_gridview);
                root.setTag(holder);
            } else {
                root = convertView;
                holder = (CategoryHolder) root.getTag();
            }
            if (categoryGroups != null) {
                // The header is the first person's category name followed by the group size, e.g.
                // a group of three reads Name(3). It reads index 0, so the group must hold at
                // least one person.
                holder.categoryText.setText(categoryGroups.get(position).get(0).getCategoryName()+"("+categoryGroups.get(position).size()+")");
                if (holder.gridView != null) {
                    ArrayList<FamousPerson> items = categoryGroups.get(position);
                    // A fresh PersonAdapter is built on every bind, so a recycled row's grid
                    // always shows the persons of its current position.
                    PersonAdapter adapter = new PersonAdapter(context, items);
                    holder.gridView.setAdapter(adapter);

                }
            }
            return root;
        }

        public class CategoryHolder {
            public TextView categoryText;
            public GridView gridView;
        }
    }

    /**
     * Adapter for one category's grid: each cell shows a person's name and cover image and opens
     * that person's detail screen.
     */
    public class PersonAdapter extends BaseAdapter {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private int uid = CrashApplication.getInstance().getUid();
        private Context context;
        private ArrayList<FamousPerson> persons;
        private ImageLoadingListener displayer = new FadeInDisplayListener();
        private DisplayImageOptions displayOptions;

        public PersonAdapter(Context context, ArrayList<FamousPerson> persons) {
            this.context = context;
            this.persons = persons;
            // The loading drawable shows while the image loads, the placeholder shows for an empty
            // URI or a failed load, and results are cached in memory and on disk.
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public int getCount() {
            return (persons == null) ? 0 : persons.size();
        }

        @Override
        public Object getItem(int position) {
            return (persons == null) ? null : persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonHolder holder = null;
            // The person comes from getItem, so a null persons list gives a null person here.
            FamousPerson person = (FamousPerson) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.countreport_famousperson_more_item, null);
                holder = new PersonHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.famousPersonName);
                holder.headImage = (ImageView) convertView.findViewById(R.id.famous_headpho);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.toFamousDetail);
                convertView.setTag(holder);
            } else {
                holder = (PersonHolder) convertView.getTag();

            }
            holder.nameText.setText(person.getName());

            // The image loads asynchronously through the shared ImageLoader; the fade-in listener
            // runs when it finishes.
            imageLoader.displayImage(person.getCoverPath(),
                    holder.headImage, displayOptions, displayer);
            // The click listener is replaced on every bind, so a recycled cell opens the person
            // now shown in it.
            holder.detailLayout.setOnClickListener(getDetailClickListener(person, "person"));
            return convertView;
        }

        /**
         * Each listener captures one person and starts the detail activity with that person under
         * the extra key "famous", with FLAG_ACTIVITY_NEW_TASK set on the intent.
         */
        private View.OnClickListener getDetailClickListener(FamousPerson famousPerson, String opration) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(context, FamousPersonDetailActivity.class);
                    intent.putExtra("famous", famousPerson);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };
        }

        public class PersonHolder {
            public TextView nameText;
            public ImageView headImage;
            public LinearLayout detailLayout;
            public Button actionButton;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void fetchJson() {
        // typeId is an int field and is 0 unless assigned; code is the intent extra. UrlBuilder
        // then appends the app parameters to the URL.
        String url = "https://api.countreport.example/apiv3/app/a2i/cm/famousPerson/samecode_list/" + typeId + "/" + code;
        url = UrlBuilder.appendAppParams(url);

        // An anonymous AuthRequest subclass supplies the callbacks; the response is handled in
        // onSuccess and onError below.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "famousPerson",false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                // Network errors hide the progress bar and show the generic load-failure toast.
                Toast.makeText(CountReportFamousPersonMoreActivity.this.getApplicationContext(), getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject ret = new JSONObject(response);
                    // This local code is the response status and shadows the code field; only 0 is
                    // treated as success.
                    int code = ret.getInt("code");
                    if (code == 0) {
                        JSONObject result = ret.getJSONObject("data");

                        ObjectMapper json = new ObjectMapper();
                        json.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        FamousPerson person = null;
                        // Each categorySet entry is read as text and names the key of its person
                        // array, e.g. entry 2 selects key category2.
                        JSONArray categorySet = result.getJSONArray("categorySet");
                        for (int i=0;i<categorySet.length();i++) {
                            ArrayList<FamousPerson> categoryItems = new ArrayList<FamousPerson>();
                            category=categorySet.getString(i);
                            Log.i("category:",category);
                            JSONArray FamousPersonCategories = result.getJSONArray("category"+category);

                            int length = FamousPersonCategories.length();

                            for (int j=0; j<FamousPersonCategories.length();j++) {
                                JSONObject jsonObject = FamousPersonCategories.getJSONObject(j);
                                person =json.readValue(jsonObject.toString(), FamousPerson.class);
                                // Only objects whose own category equals the set entry are kept;
                                // the value is compared as text, so a numeric category matches too.
                                if (category.equals(jsonObject.optString("category"))) {
                                    categoryItems.add((json.readValue(jsonObject.toString(), FamousPerson.class)));
                                }

                            }
                            // Every set entry adds exactly one group, in set order, whether or not
                            // any object in its array matched.
                            categoryGroups.add(categoryItems);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        // The list is made visible and refreshed only after all groups are
                        // appended.
                        adapter.notifyDataSetChanged();

                    } else {
                        // For a nonzero status, the server's message text is shown as a toast.
                        String errMsg = ret.getString("message");
                        Toast.makeText(CountReportFamousPersonMoreActivity.this.getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key, a wrong JSON type or a mapping failure ends here. Groups
                    // appended before the failure stay in categoryGroups, but the adapter is not
                    // notified.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CountReportFamousPersonMoreActivity.this.getApplicationContext(), getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
