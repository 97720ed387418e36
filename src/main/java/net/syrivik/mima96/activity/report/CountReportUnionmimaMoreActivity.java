/*
 * Shows a list of items fetched for the current member and a date. onCreate reads the member id
 * from the application object and year, month and day from the launching intent. initView then
 * builds the list over unionmimaList, and fetchJson sends one signed GET request on the shared
 * request queue. The success callback parses the "unionmima" array into beans, appends them to
 * that same list, hides the progress bar, refreshes the adapter and shows the content layout.
 * getResources pins the font scale to 1 for this activity's resources.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Unionmima;
import net.syrivik.mima96.domain.UnionmimaBean;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

//人生密码 - 暗示密码的详情窗口
public class CountReportUnionmimaMoreActivity extends Activity {

	public LayoutInflater inflater;
	public Context context=this;
	public ListView listView;
	public ProgressDialog progressDialog;
	/**
	 * The simple class name serves as both log tag and request tag, so cancelAll in fetchJson
	 * reaches requests from every instance of this activity class.
	 */
	public String tag = this.getClass().getSimpleName();
    /**
     * The adapter keeps this same list reference, so beans appended here show up once
     * notifyDataSetChanged is called.
     */
    public List<UnionmimaBean> unionmimaList=new ArrayList<UnionmimaBean>();
    public Unionmima unionmima=new Unionmima();
	public UnionmimaAdapter adapter;
	public LinearLayout contentLayout;
	public ProgressBar progressBar;
	
	public ImageButton backButton;
	 
	/**
	 * Date parts sent as path segments. Each stays 0 when the intent has no extras, and
	 * Bundle.getInt also returns 0 for a key that is absent.
	 */
	public int memberId;
	public int year;
	public int month;
	public int day;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countreport_unionmima_more);
        StatusBarHelper.setStatusBar(this, true);
		memberId=CrashApplication.getInstance().getMemberId();
		Intent intent=this.getIntent();
		if(intent!=null&&intent.getExtras()!=null){
			Bundle bundle=intent.getExtras();
			year=bundle.getInt("year");
			month=bundle.getInt("month");
			day=bundle.getInt("day");
		}
		inflater=LayoutInflater.from(this);
		// initView has to run after setContentView because it looks views up. It also has to run
		// before bundleEvent, which uses backButton. fetchJson comes last so its callbacks find
		// the adapter and views already assigned.
		initView();
		bundleEvent();
        fetchJson();
		
	}
	
	public void bundleEvent() {
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		contentLayout =(LinearLayout)this.findViewById(R.id.countreport_unionmima_ll);
		progressBar=(ProgressBar)findViewById(R.id.countreport_unionmima_progressbar);
		progressBar.setVisibility(View.VISIBLE);
		backButton=(ImageButton)this.findViewById(R.id.back_btn);
   	 	listView = (ListView) this.findViewById(R.id.countreport_unionmima_more_lv);
		adapter = new UnionmimaAdapter(context, unionmimaList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * WebAPI 方式设置
	 */
	public void fetchJson(){
				// The path ends in member id, year, month and day joined by slashes; for example,
				// member 7 with no date extras gives /7/0/0/0. buildSignedUrl then returns the
				// form that is actually sent.
				String url = "https://api.mimaku.cn/api/v5/count/get_unionmima_json/"+memberId+"/"+year+"/"+month+"/"+day;
				url=UrlBuilder.buildSignedUrl(url, false);
				 Request<String> r=new StringRequest(
		                 
		                 url, 
		                 new Response.Listener<String>() {
		                     @Override
		                     public void onResponse(String response) {
		                         // Volley delivers this callback on the main thread, so the views
		                         // are updated here directly.
		                         try {
		                    		//解析json数据并刷新列表
		                            JSONObject object = new JSONObject(response);
		                            // The response must be an object with a "unionmima" array. If
		                            // the key is missing, an exception goes to the catch below,
		                            // which hides the progress bar.
		                            JSONArray json = object.getJSONArray("unionmima");  
		                            // Beans are appended rather than replacing earlier ones. The
		                            // list shows them only after the notifyDataSetChanged call
		                            // below.
		                            appendUnionmimas(json);
		                            if(progressBar!=null){
		                        		progressBar.setVisibility(View.GONE);
		                        	}
		                            adapter.notifyDataSetChanged();
		                        	contentLayout.setVisibility(View.VISIBLE);
		                        } catch (Exception e) {
		                            e.printStackTrace();
		                            progressBar.setVisibility(View.GONE);
		                        }
		                     }
		                 },
		                 
		                 new Response.ErrorListener(){
		                     @Override
		                     public void onErrorResponse(VolleyError error) {
		                    	 // Errors are logged and the progress bar is hidden. The
		                    	 // content layout stays in its initial state.
		                    	 error.printStackTrace();
		                    	 progressBar.setVisibility(View.GONE);
		                     }	
		                 });
		                 // Pending requests with the same tag are cancelled first, so the one
		                 // added next is the only live request for this tag.
		                 CrashApplication.getHttpQueue().cancelAll(tag);
		                 r.setTag(tag);
		                 CrashApplication.getHttpQueue().add(r);
	 }
	 
	 /**
	  * Turns each array element back into a JSON string and lets Jackson map it to UnionmimaBean,
	  * ignoring unknown fields so extra keys do not fail the mapping. If an element throws, the
	  * loop stops there: beans added before it stay in the list, and the exception is only
	  * printed.
	  */
	 public final void appendUnionmimas(JSONArray jsonArray) {	
		 try{	 
		      ObjectMapper mapper=new ObjectMapper();
		      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		      UnionmimaBean bean;
		      for(int i=0,j=jsonArray.length();i<j;i++){
		    	  JSONObject obj=jsonArray.getJSONObject(i);
		    	  bean=mapper.readValue(obj.toString(), UnionmimaBean.class);
		    	  Log.i(tag, obj.toString());
		    	  unionmimaList.add(bean);
		      }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	}
	
	
	// 定义数据适配器(使用自定义的Adapter）
    public class UnionmimaAdapter extends BaseAdapter {
        public List<UnionmimaBean> beans = new ArrayList<UnionmimaBean>();
        public Context context;

        // 构造函数
        public UnionmimaAdapter(Context context, List<UnionmimaBean> beans) {
            this.context = context;
            this.beans = beans;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids follow positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	UnionmimaBean bean = beans.get(position);
            ViewHolder viewHolder;// 定义一个ViewHolder对象
            // A recycled row already carries its ViewHolder in its tag, so each inflated row looks
            // up its three child views only once.
            if (convertView == null) {// 判断是否存在创建好的view
                convertView = inflater.inflate(R.layout.countreport_unionmima_more_item, parent, false);
                // 对ViewHolder里的内容进行实例化
                viewHolder = new ViewHolder();
                viewHolder.groupText = (TextView) convertView.findViewById(R.id.countreport_unionmima_more_item_group_tv);
                viewHolder.numberButton = (Button) convertView.findViewById(R.id.countreport_unionmima_more_item_number_btn);
                viewHolder.introduceText = (TextView) convertView.findViewById(R.id.countreport_unionmima_more_item_introduce_tv);
                // 将viewHolder保存在converView里
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 设置ListView列表项的内容
            if (bean != null) {
                // 设置内容
                viewHolder.groupText.setText(bean.getLikein());
                viewHolder.numberButton.setText(bean.getTitle());
                viewHolder.introduceText.setText(bean.getExplication());
            }
            // When the bean is null, the row is returned without new text, so a recycled view
            // keeps the text it last showed.
            return convertView;
        }
    }

    // ViewHolder模式
    public static class ViewHolder {
        /**
         * Holds one row's three child views. The class is static, so it keeps no reference to the
         * activity.
         */
        public TextView groupText;
        public Button numberButton;
        public TextView introduceText;
    }
    
    @Override
    public void onStart(){
        super.onStart();
        // Opens the analytics session when the activity becomes visible; onStop below closes it.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    
    @Override
	public void onDestroy(){
		super.onDestroy();
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}	
    
    @Override
    public Resources getResources() {
        Resources res = super.getResources();    //resources是从父类那里获得的
        if (res!=null) {
	        Configuration config = res.getConfiguration();
	        // Any font scale other than 1 is reset to 1 and written back with updateConfiguration.
	        // For example, a system scale of 1.3 still lays text out at its declared sp sizes. The
	        // check skips the update when the scale is already 1.
	        if(config!=null&&config.fontScale!=1){config.fontScale = 1;res.updateConfiguration(config, res.getDisplayMetrics());}
        }     
        return res;
    }
}
