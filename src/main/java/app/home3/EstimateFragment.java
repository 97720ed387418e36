/*
 * Shows one teacher's ratings as a list that loads more when scrolled, with a row of filter tags
 * in the list header. onCreateView builds the view once, fires the first request and installs the
 * adapters, then initData adds the tag-click and scroll listeners. requestEstimates issues a GET
 * for teacherId, and onSuccess hands the response's data.list array to parseEstimates, which
 * appends unseen entries to the shared estimates list that EstimateListAdapter reads. Paging is
 * tracked by page, isLoading and hasNoMore: reaching the list end raises page and sets isLoading,
 * and a failed or rejected request lowers page again.
 */
package app.home3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import app.common.AppConfig;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Estimate;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.ui.TagLayout;

import org.json.JSONArray;
import org.json.JSONObject;

//教师评估
@SuppressLint("ValidFragment")
public class EstimateFragment extends SelectableFragment implements View.OnClickListener{
    public View rootView;
    public RelativeLayout recommendLayout;
    public TextView titleView, noTeacherText;
    public ImageButton menuButton;
    public ProgressBar loadingProgress, footerProgress;
    public ListView listView;
    public EstimateListAdapter estimateAdapter;
    public RateFilterAdapter filterAdapter;
    public LayoutInflater inflater;
    public LinearLayout listFrame, headView, footerView;
    public TagLayout tagLayout;
    public DisplayImageOptions imageOptions;
    public TextView footerText;
    public List<Estimate> estimates = new ArrayList<>();
    public List<String> tagNames = new ArrayList<>();
    /**
     * Holds the class's simple name; onDestroy passes it to cancelAll on the shared HTTP queue.
     */
    public String tag = getClass().getSimpleName();
    /**
     * isLoading blocks a second scroll-triggered load while one is outstanding; hasNoMore is set
     * once an empty page arrives and stops further loads for good.
     */
    public boolean isLoading, hasNoMore;
    public int teacherId;
    /**
     * Position of the highlighted filter tag; starting at 0 makes the first tag show as selected.
     */
    public int selectedTag = 0;
    /**
     * 1-based page counter; parseEstimates treats page 1 as a fresh load that replaces the list.
     */
    public int page = 1;

    /**
     * Stores the teacher whose ratings requestEstimates asks for.
     */
    public EstimateFragment (int teacher_id) {
        teacherId = teacher_id;
    }
    /**
     * On page 1 it hides the spinner and empties the list before adding. Each JSON object is
     * turned back into a string and mapped onto Estimate. An exception is printed and swallowed,
     * so items parsed before the bad one stay in estimates.
     */
    private void parseEstimates (JSONArray array) {
        if (page == 1) {
            loadingProgress.setVisibility(View.GONE);
            estimates.clear();
            listView.setVisibility(View.VISIBLE);
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Extra fields in the server JSON are ignored instead of throwing.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            for (int i = 0; i < array.length(); ++i) {
                String jsonStr = array.getJSONObject(i).toString();
                Estimate estimate = mapper.readValue(jsonStr, Estimate.class);
                // contains uses Estimate's equals, so an entry already in the list, for example
                // from a page fetched again, is not added twice.
                if(!estimates.contains(estimate))
                    estimates.add(estimate);
            }
            estimateAdapter.notifyDataSetChanged();
            // An empty first page shows the no-rating text; an empty later page changes the footer
            // to the no-more-data text. Both stop paging.
            if(array.length() <= 0 && page == 1) {
                hasNoMore = true;
                noTeacherText.setVisibility(View.VISIBLE);
                noTeacherText.setText(R.string.teacher_no_estimate);
            } else if (array.length() <= 0) {
                hasNoMore = true;
                footerText.setText(getString(R.string.message_board_no_more_data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Header and footer are inflated with no parent because onCreateView and the scroll listener
     * attach them to the ListView later. The list starts hidden with the spinner shown until the
     * first page is parsed.
     */
    private void bindViews(View view) {
        this.menuButton = (ImageButton) view.findViewById(R.id.menu_btn);
        titleView = (TextView) view.findViewById(R.id.txtAppTitle);
        recommendLayout = (RelativeLayout) view.findViewById(R.id.rl_recommend);
        noTeacherText = (TextView) view.findViewById(R.id.tv_no_teacher);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progressbar_mzy_teacher);
        listView = (ListView) view.findViewById(R.id.famous_person_list_view);
        listFrame = (LinearLayout) view.findViewById(R.id.famous_person_frame);
        titleView.setText("评价列表");
        menuButton.setOnClickListener(this);
        // A local inflater is used here because the inflater field is only set in onCreateView
        // after bindViews has run.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headView = (LinearLayout) inflater.inflate(R.layout.estimate_head, null, false);
        tagLayout = (TagLayout) headView.findViewById(R.id.taglayout_tag_teacher);
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        // 为图片加载创建实例配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho) //加载期间图片
                .showImageOnFail(R.drawable.nopho) //加载错误显示的图片
                .cacheInMemory(true).cacheOnDisk(true).build();
    }
    /**
     * Must run after the adapters exist, because both listeners call notifyDataSetChanged on them.
     */
    private void initData() {
        // 如果有必要就需要对事件监听进行初始化
        tagLayout.setItemClickListener(new TagLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Empties the rating list and records the chosen tag; redrawing the filter adapter
                // turns the new tag red and the old one gray.
                estimates.clear();
                estimateAdapter.notifyDataSetChanged();
                selectedTag = pos;
                filterAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads more only when scrolling stops with the last item in view and no load is
                // running or finished. Example: header plus 10 rows gives getCount 11; the last
                // visible position 10 is above 8 and equals 11 - 1, so a load starts.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() > 8
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1
                        && !isLoading
                        && !hasNoMore) {
                    isLoading = true;
                    // Removing first keeps the footer attached once; adding it again without
                    // removing would add a second footer.
                    listView.removeFooterView(footerView);
                    // 添加加载View
                    listView.addFooterView(footerView);
                    // 置页码
                    page = page + 1;
                    footerText.setText(getString(R.string.address_book_loading));
                    // 请求更多信息
                    requestEstimates();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * The request object is created and not kept; its two callbacks carry all result handling.
     */
    public final void requestEstimates() {
        String url = "https://api.tutor.example/apiv3/app/a2i/guide/rate/list/" + teacherId + "/" + AppConfig.counterK;
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getContext(), Request.Method.GET, url, "guide/rate/list", false) {
            @Override
            public void onError(VolleyError error) {
                // Clears isLoading and, for a load-more, steps page back and drops the footer, so
                // the next scroll to the end retries.
                isLoading = false;
                if (page > 1) {
                    page = page - 1;
                    listView.removeFooterView(footerView);
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String responseString) {
                try {
                    isLoading = false;
                    JSONObject json = new JSONObject(responseString);
                    // A code of 0 means success and the data.list array is parsed; any other code
                    // shows the server's message as a toast.
                    if (json.getInt("code") == 0) {
                        JSONArray list = json.getJSONObject("data").getJSONArray("list");
                        parseEstimates(list);
                    } else {
                        if (page > 1) {
                            page = page - 1;
                            listView.removeFooterView(footerView);
                        }
                        Toast.makeText(EstimateFragment.this.getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A malformed response only clears isLoading; page and the footer stay as they
                    // were.
                    e.printStackTrace();
                    isLoading = false;
                }
            }
        };
    }
    //里面的holder类，用来定位，提高listview效率
    public class EstimateHolder {
        public View itemView;
        public CircleImageView avatar;
        public TextView nameText, messageText, timeText, assessText;
        public TagLayout tagLayout;

        public EstimateHolder(View itemView) {
            this.itemView = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.assess_image);
            nameText = (TextView) itemView.findViewById(R.id.assess_tv_name);
            tagLayout = (TagLayout) itemView.findViewById(R.id.estimate_tag);
            messageText = (TextView) itemView.findViewById(R.id.assess_tv_message);
            timeText = (TextView) itemView.findViewById(R.id.assess_tv_time);
            assessText = (TextView) itemView.findViewById(R.id.assess_tv_assess);
        }
    }
    // 评价列表adapter
    public class EstimateListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return estimates.size();
        }

        @Override
        public Object getItem(int position) {
            return estimates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EstimateHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.teacher_estimate_item, parent, false);
                holder = new EstimateHolder(convertView);
                // 为 view 设置标签
                convertView.setTag(holder);
            } else {
                holder = (EstimateHolder) convertView.getTag();
            }
            // ratingTags is split on commas into the shared tagNames list just before this row's
            // TagLayout gets a new TagListAdapter that reads it. Example: "a,b" gives ["a", "b"].
            String[] tags = estimates.get(position).getRatingTags().split(",");
            tagNames.clear();
            for(int i = 0; i < tags.length; i++) {
                tagNames.add(tags[i]);
            }
            TagListAdapter adapter = new TagListAdapter();
            holder.tagLayout.setAdapter(adapter);
            holder.nameText.setText(estimates.get(position).getName());
            holder.messageText.setText(estimates.get(position).getRatingText());
            holder.timeText.setText(estimates.get(position).getCreatedAt());
            // Hidden entries get the placeholder avatar; cancelDisplayTask stops a load started
            // for the recycled row from replacing it afterward.
            if (!estimates.get(position).getIshide()) {
                ImageLoader.getInstance().displayImage(estimates.get(position).getUserInfo().getPhotoM(), holder.avatar, imageOptions);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
                holder.avatar.setImageResource(R.drawable.nopho);
            }
            // Ratings above 3 show the top label, above 1 up to 3 the middle one, 1 or below the
            // lowest. Example: a rating of 3 fails the first test and passes the second, giving
            // 满意.
            if(estimates.get(position).getRatingStar() > 3) {
                holder.assessText.setText("非常满意");
            } else if (estimates.get(position).getRatingStar() > 1){
                holder.assessText.setText("满意");
            } else {
                holder.assessText.setText("不满意");
            }
            return convertView;
        }
    }
    // 过滤标签adapter
    public class RateFilterAdapter extends BaseAdapter {
        public Context context;
        public List<String> items;
        // 构造函数，初始化是需要的参数
        public RateFilterAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }
        
        @Override
        public String getItem(int pos) {
            return items.get(pos);
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            FilterHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_rate_item, null);
                holder = new FilterHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FilterHolder) convertView.getTag();
            }
            holder.tagText.setText(items.get(pos));
            if(selectedTag == pos) {
                holder.tagText.setBackgroundResource(R.drawable.switch_button_bg);
                holder.tagText.setTextColor(CrashApplication.getInstance().getResources().getColor(R.color.red));
            } else {
                holder.tagText.setTextColor(CrashApplication.getInstance().getResources().getColor(R.color.gray));
                holder.tagText.setBackgroundResource(R.drawable.coner_grayroundline);
            }
            return convertView;
        }
        
        public class FilterHolder {
            public View itemView;
            public TextView tagText;
            
            public FilterHolder(View itemView) {
                this.itemView = itemView;
                tagText = (TextView) itemView.findViewById(R.id.tag_btn);
            }
        }
    }
    // 标签列表adapter
    public class TagListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tagNames.size();
        }

        @Override
        public Object getItem(int position) {
            return tagNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.estimate_tag, parent, false);
                holder = new TagHolder(convertView);
                // 为 view 设置标签
                convertView.setTag(holder);
            } else {
                holder = (TagHolder) convertView.getTag();
            }
            if(tagNames.size() - 1 == position) {
                holder.tagText.setText(tagNames.get(position));
            } else {
                holder.tagText.setText(tagNames.get(position) + " | ");
            }
            holder.tagText.setTextColor(CrashApplication.getInstance().getResources().getColor(R.color.gray));
            return convertView;
        }

        public class TagHolder {
            public View itemView;
            public TextView tagText;
            public TagHolder(View view) {
                itemView = view;
                tagText = (TextView) itemView.findViewById(R.id.tag_btn);
            }
        }
    }
    /**
     * rootView is built once and reused on later calls. bindViews must run before requestEstimates
     * and initData because they use its views, and the header is added before setAdapter, which
     * older ListView versions require.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(null == rootView) {
            rootView = inflater.inflate(R.layout.estimate_fragmemt, null);
            // 初始化
            bindViews(rootView);
            requestEstimates();
            this.inflater = LayoutInflater.from(getActivity());
            // 列表框view初始化
            filterAdapter = new RateFilterAdapter(getActivity(), new ArrayList<String>());
            tagLayout.setAdapter(filterAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.addHeaderView(headView);
            estimateAdapter = new EstimateListAdapter();
            listView.setAdapter(estimateAdapter);
            initData();
        }
        //缓存rootView，避免重复加载
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    
    /**
     * Empties both lists, detaches the filter adapter, clears ImageLoader's memory and disk
     * caches, which the library shares across the app, and cancels queued requests tagged with
     * tag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        estimates.clear();
        tagNames.clear();
        tagLayout.setAdapter(null);
        filterAdapter = null;
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        CrashApplication.getHttpQueue().cancelAll(tag);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 添加对于的处理函数
            case R.id.menu_btn:
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed2() {
        return false;
    }
}
