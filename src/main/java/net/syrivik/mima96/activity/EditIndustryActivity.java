/*
 * Lets the user pick an industry and then a post under it, and returns both to the caller.
 * getProfession loads each level from the server: it records the requested parent id in parentId,
 * shows a shared progress dialog and issues a GET through fetchProfessions. A successful reply
 * goes to parseProfessions, which fills the first-level list when parentId is 1000 and the
 * second-level list otherwise. Picking a first-level item stores its name and id and loads its
 * children. Picking a second-level item opens a confirm dialog whose OK returns both pairs and
 * finishes; back from the second level reloads the first.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.adapter4.ProfessionAdapter;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Profession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述:行业选择
 */
public class EditIndustryActivity extends Activity {

	/**
	 * Holds first-level entries, while cities holds second-level ones; each backs its own adapter
	 * and is cleared before every refill.
	 */
	public List<Profession> provinces = new ArrayList<Profession>();
	public List<Profession> cities = new ArrayList<Profession>();
	public Context context;
	public ProfessionAdapter provinceAdapter;
	public ProfessionAdapter cityAdapter;
	public ListView provinceList;
	public ListView cityList;
	public ImageButton backButton;
	public TextView titleText;
	/**
	 * Read from the "form" extra and returned unchanged as the result code in showConfirmDialog.
	 */
	public int formType;
	public String provinceName;
	public int provinceId;
	public String postName;
	public int postId;
	public String tag;
	/**
	 * Parent id of the last requested level; 1000 marks the first level. Both back handlers and
	 * parseProfessions branch on it, and fetchProfessions drops replies whose id no longer
	 * matches.
	 */
	public int parentId;
	public ProgressDialog progressDialog;

	public EditIndustryActivity() {
		super();
		this.tag = this.getClass().getSimpleName();
	}

	/**
	 * 显示加载对话框并获取指定父id下的行业列表
	 * @param pId 父id，1000表示一级列表
	 */
	public void getProfession(int pId) {
		// Set before the request starts, so a reply to an earlier, superseded request fails the
		// pId check in onSuccess and is ignored.
		parentId = pId;
		showDialg();
		fetchProfessions(pId);
	}

	@Override
	public Resources getResources() {
		// 禁止app字体大小跟随系统字体大小调节
		Resources resources = super.getResources(); // 获取到程序里面的资源
		// Runs on every resource lookup, so fontScale is pinned at 1.0 even when the system
		// setting changes; a system scale of 1.3, for example, is reset to 1.0 here.
		if (resources != null) { // 如果有资源
			Configuration configuration = resources.getConfiguration(); // 获取资源的配置
			if (configuration != null && configuration.fontScale != 1.0f) { // 如果配置不为空并且字体大小不等于1.0f
				configuration.fontScale = 1.0f; // 将配置的字体 设置为 1.0f
				// 更新配置
				resources.updateConfiguration(configuration,
						resources.getDisplayMetrics());
			}
		}
		return resources;
	}

	/**
	 * 点击实体机返回按键时会调用此方法
	 * getProfession(1000)显示一级列表
	 */
	@Override
	public void onBackPressed() {
		// At the first level, back leaves the screen. At the second level it swaps list visibility
		// and requests the first level again rather than reusing provinces, so each return costs a
		// network round trip.
		if (parentId == 1000) {
			finish();
		} else {
			provinceList.setVisibility(View.VISIBLE);
			cityList.setVisibility(View.GONE);
			getProfession(1000);
		}
	}

	/**
	 * 初始化一些数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_province_new);
		
		context = this;
		// Defaults to 0 when the caller sets no "form" extra.
		formType = getIntent().getIntExtra("form", 0);
		initViews();// 初始化视图控件
		getProfession(1000);// 获取一级行业信息
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking starts and stops in step with the activity's start and stop.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * 弹出确认所选职位的对话框
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.my_info_selecte_job));
		builder.setMessage(postName);
		// Not cancelable, so the user must press OK or 取消; 取消 only dismisses the dialog and leaves
		// the second-level list open for another pick.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() { //响应按钮确定事件
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						Intent intent = new Intent();
						// provinceName and provinceId come from the first-level click and postName
						// and postId from the second-level click, so all four are set by the time
						// OK runs.
						intent.putExtra("professionName", provinceName);
						intent.putExtra("pId", provinceId);
						intent.putExtra("postName", postName);
						intent.putExtra("postId", postId);
						setResult(formType, intent);//返回所选的行业和职位
						finish();//关闭当前的Activity
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() { //响应按钮取消事件
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();//消除对话框
					}
				});
		AlertDialog alertDialog = builder.create();//创建对话框
		alertDialog.show();//显示对话框
	}

	/**
	 * 产生一个对应的Request请求，获取指定父id下的行业信息
	 * @param pId 父id
	 */
	public final void fetchProfessions(final int pId) {
		// The parent id is the last path segment, so pId 1000 requests .../industry/1000; the URL
		// then passes through UrlBuilder.appendAppParams.
		String url = "https://api.service.example/apiv3/app/a2i/utils/industry/" + pId;
		url = UrlBuilder.appendAppParams(url);
		//产生一个请求响应，获取到对应的服务器数据
		new AuthRequest(
				getApplicationContext(), Request.Method.GET, url,
				"get_industry", false) {
			@Override
			public void onError(final VolleyError error) {
				error.printStackTrace();
				// On failure only the dialog is closed; the lists keep their previous contents and
				// no message is shown.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();//如果对应的进度对话框已经显示，则取消对应的显示操作
				}
			}

			@Override
			public void onSuccess(final String response) {
				// Drops a reply for a level the user has already left, for example a children
				// request still in flight after back reset parentId to 1000; the newer request
				// closes the dialog.
				if (pId != parentId) {
					return;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();//如果对应的进度对话框已经显示，则消除对应的进度显示
				}
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false); //新建一个映射对象
					JSONObject json = new JSONObject(response); //获取对应的信息返回
					// Only code 0 leads to parsing the data array. Any other code shows the
					// server's message as a centered toast and leaves the lists unchanged, and any
					// parse exception is printed and swallowed.
					int code = json.getInt("code"); //获取对应的返回code值
					if (code == 0) { 
						JSONArray jArr = json.getJSONArray("data"); //获取对应的data数据
						parseProfessions(jArr); //将对应的接收信息解析出来
					} else {
						ToastUtil.showCenterToast(EditIndustryActivity.this.getApplicationContext(),
								json.getString("message")); 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}


	/**
	 * 初始化关键控件
	 */
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);//获取页面中id为back_btn控件，返回按键
		titleText = (TextView) findViewById(R.id.txtCountResultTitle);//获取页面中id为txtCountResultTitle的控件，显示的文本
		titleText.setText("编辑行业");
		provinceList = (ListView) findViewById(R.id.province_spinner);//获取一级列表
		cityList = (ListView) findViewById(R.id.city_spinner);//获取二级列表
		backButton.setOnClickListener(new View.OnClickListener() {//响应对应的返回按键
			@Override
			public void onClick(View v) {
				if (parentId == 1000) {
					finish(); //结束当前界面
				} else {
					provinceList.setVisibility(View.VISIBLE);//设置控件属性
					cityList.setVisibility(View.GONE);
					getProfession(1000);//重新获取一级行业信息
				}
			}
		});

	}


	/**
	 * 解析行业信息，按当前父id放入一级或二级列表
	 * @param jArr 服务器返回的行业数组
	 */
	public final void parseProfessions(JSONArray jArr) {
		// The target list is cleared before parsing, so each reply replaces the list rather than
		// extending it.
		Profession p = null;
		if (parentId == 1000) {
			provinces.clear();//清除此对象中的所有信息
		} else {
			cities.clear();//清除此对象中的所有信息
		}
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);//获取映射对象，忽略未知字段
			for (int i = 0; i < jArr.length(); i++) {//遍历行业数据
				// Each element is turned back into text and read into a Profession, with unknown
				// fields ignored. If one element fails, the loop stops, earlier entries stay in
				// the list and the adapter below is not rebuilt.
				p = mapper.readValue(jArr.getJSONObject(i).toString(),
						Profession.class); //获取到对应的行业信息
				if (parentId == 1000) {
					// contains compares with Profession.equals, so equal entries are kept once and
					// the first occurrence wins.
					if (!provinces.contains(p)) { 
						provinces.add(p); //存储一级行业数据
					}
				} else {
					if (!cities.contains(p)) {
						cities.add(p); //存储二级数据
					}
				}
			}
			if (parentId == 1000) { //如果Id为1000，代表获取到一级数据
				// A new adapter and click listener are installed on every first-level load.
				provinceAdapter = new ProfessionAdapter(context, provinces);
				provinceList.setAdapter(provinceAdapter);
				provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Profession p = provinces.get(position);
						provinceName = p.getTitle();
						provinceId = p.getIdStr();
						// This call changes parentId, so the reply for the children takes the
						// second-level branch.
						getProfession(p.getIdStr());//获取所选行业的下级数据
					}
				});

			} else {
				// The first-level list is hidden only once second-level data has arrived, so a
				// failed request leaves the first level visible.
				provinceList.setVisibility(View.GONE);
				cityAdapter = new ProfessionAdapter(context, cities);
				cityList.setAdapter(cityAdapter);
				cityList.setVisibility(View.VISIBLE);
				cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Profession p = cities.get(position);
						postName = p.getTitle();
						postId = p.getIdStr();
						showConfirmDialog();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示加载中的进度对话框
	 */
	public void showDialg() {
		// One dialog instance is created lazily and reused for every request.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this) ;
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("努力加载中...");
		progressDialog.show();
	}

}
