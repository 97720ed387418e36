/*
 * Hosts one order-related fragment chosen by the intent extra "teacher": "no" shows
 * ConsultOrderFragment, "yes" shows TeacherHomeFragment, and "jpush" first fetches an order by the
 * extra "recordId" and then shows OrderDetailPayFragment for it. Each fragment is placed under a
 * tag and pushed onto the back stack, and after recreation the same tags are used to find the
 * restored instances instead of adding new ones. Back presses go first to whichever fragment
 * registered itself through setSelectedFragment. The activity also pins the font scale and can
 * write a bitmap to external storage as an avatar PNG.
 */
package net.syrivik.mima96.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.ConsultOrder;

import org.json.JSONObject;

import app.home3.ConsultOrderFragment;
import app.home3.FragmentSelectionListener;
import app.home3.OrderDetailPayFragment;
import app.home3.SelectableFragment;
import app.home3.TeacherHomeFragment;

public class ConsultOrderActivity extends FragmentActivity implements FragmentSelectionListener
{
	public FragmentManager fragmentManager;
	public FragmentTransaction fragmentTransaction;
	public ConsultOrderFragment consultOrderFragment;
	public TeacherHomeFragment clientListFragment;
	public OrderDetailPayFragment detailFragment;
	/**
	 * Set by the fragments through setSelectedFragment; while it is null, back presses go straight
	 * to the back-stack handling.
	 */
	public SelectableFragment selectedFragment;		//当前选中的Fragment，用于拦截返回键的点击事件
	

	/**
	 * 将图片保存到本地，图片缓存
	 */
	private void saveImage(Bitmap bitmap){
		
		// Flag 0 empties the cache folder first, so the new image is the only file left in it.
		File file = getAvatarFile(0);
		FileOutputStream stream = null;
		
		try {
			stream = new FileOutputStream(file);			//当文件不存在的时候os把它生成出来。

			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			
			stream.flush();
			stream.close();
		} catch (Exception e) {
			// A failed write deletes the partly written file so that no broken avatar stays
			// behind.
			file.delete();
			e.printStackTrace();
		} finally {
			try {
				stream.flush();
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 屏蔽系统字体大小设置
	 */
	@Override
	public Resources getResources() {
		// For example, a device scale of 1.15 is reset to 1.0 and applied once; later calls see
		// 1.0 and skip updateConfiguration.
		Resources res = super.getResources();
		if (res != null) {
			Configuration con = res.getConfiguration();
			if (con != null && con.fontScale != 1.0f) {
				con.fontScale = 1.0f;
				res.updateConfiguration(con,res.getDisplayMetrics());
			}
		}
		return res;
	}

	/**
	 * 描述：监听用户点击返回按钮事件
	 */
	@Override
	public void onBackPressed() {
		if (selectedFragment != null) {
			// A fragment that returns true has handled the press itself, so nothing else happens.
			if (selectedFragment.onBackPressed2()) {
				return;
			}
		}
		int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
		// Each initial fragment was added to the back stack, so a count of 1 means only it
		// remains; popping it would leave an empty container.
		if (fragmentCount <= 1) {// 只剩一个Fragment时直接关闭页面
			finish();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	/*
	 * 描述：设置当前选中的Fragment
	 */
	@Override
	public void setSelectedFragment(SelectableFragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_layout);
		fragmentManager = getSupportFragmentManager();
		// In the jpush case this transaction stays open after onCreate and is committed from the
		// network callback.
		fragmentTransaction = fragmentManager.beginTransaction();
		if(savedInstanceState == null)
		{
			// Any other value of the extra adds no fragment and leaves the container empty.
			if(getIntent().getStringExtra("teacher").equals("no"))
			{
				consultOrderFragment = new ConsultOrderFragment();
				fragmentTransaction.replace(R.id.fragment_fl, consultOrderFragment, "consultOrderFragment");
				fragmentTransaction.addToBackStack("tag");
				// commitAllowingStateLoss lets the commit proceed even after state has been saved,
				// but the change can then be lost on restoration.
				fragmentTransaction.commitAllowingStateLoss();
			}else if(getIntent().getStringExtra("teacher").equals("yes"))
			{
				clientListFragment = new TeacherHomeFragment();
				fragmentTransaction.replace(R.id.fragment_fl,clientListFragment, "clientListSelectFragment");
				fragmentTransaction.addToBackStack("tag");
				fragmentTransaction.commitAllowingStateLoss();
			}else if(getIntent().getStringExtra("teacher").equals("jpush")) //推送消息
			{
				// The record id from the push extra is appended to the path before the app
				// parameters are added.
				String url = "https://api.mimaku.cn/apiv3/app/a2i/oc/guide/order/get/" + getIntent().getStringExtra("recordId");
				url = UrlBuilder.appendAppParams(url);
				new AuthRequest(getApplicationContext(), Request.Method.GET, url, "guide_order_get", false)
				{
					@Override
					public void onError(VolleyError error)
					{
						error.printStackTrace();
						Toast.makeText(ConsultOrderActivity.this.getApplicationContext(), getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(String response)
					{
						try
						{
							JSONObject responseObj = new JSONObject(response);
							ObjectMapper objectMapper = new ObjectMapper();
							objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							// Code 0 means success: data.order is parsed with unknown fields
							// ignored, and its order number and id become the detail fragment's
							// arguments. Any other code shows the server message, and a JSON or
							// parse error is only printed.
							if(responseObj.getInt("code") == 0)
							{
								ConsultOrder consultOrder = objectMapper.readValue(responseObj.getJSONObject("data").getJSONObject("order").toString(), ConsultOrder.class);
								detailFragment = new OrderDetailPayFragment();
								Bundle bundle = new Bundle();
								bundle.putString("order_no", consultOrder.getOrderno());
								bundle.putInt("order_id", consultOrder.getId());
								detailFragment.setArguments(bundle);
								fragmentTransaction.replace(R.id.fragment_fl, detailFragment, "cnsultOrderDetilsFragment");
								fragmentTransaction.addToBackStack("tag");
								// State loss is allowed because the response can arrive after the
								// activity has saved its state.
								fragmentTransaction.commitAllowingStateLoss();
							}else
							{
								Toast.makeText(ConsultOrderActivity.this.getApplicationContext(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				};
			}
		}else //invoked when the activity is recreated because it was previously destroyed.
		{
			// After recreation the fragment manager has restored the fragments, so the fields are
			// only re-bound by tag; in the jpush case the lookup gives null if no detail fragment
			// was committed before destruction.
			if(getIntent().getStringExtra("teacher").equals("no"))
			{
				consultOrderFragment = (ConsultOrderFragment) fragmentManager.findFragmentByTag("consultOrderFragment");
			}else if(getIntent().getStringExtra("teacher").equals("yes"))
			{
				clientListFragment = (TeacherHomeFragment) fragmentManager.findFragmentByTag("clientListSelectFragment");
			}else if(getIntent().getStringExtra("teacher").equals("jpush"))
			{
				detailFragment = (OrderDetailPayFragment) fragmentManager.findFragmentByTag("cnsultOrderDetilsFragment");
			}
		}
	}
	
	@Override
	public void onStart()
	{
        super.onStart();
        // Reports this screen's start and stop to the Countly analytics session.
        Countly.sharedInstance().onStart(this);
    }
    
	@Override
    public void onStop()
	{
        super.onStop();
        Countly.sharedInstance().onStop();
    }
	
	/*
	 * 获取头像缓存文件，flag为0时先清空目录中的旧文件
	 */
	public final File getAvatarFile(int flag) {
		// Creates the folder under external storage on first use. With flag 0, every plain file in
		// it is deleted and subfolders are left alone; any other flag keeps the existing files.
		File dir = new File(Environment.getExternalStorageDirectory(), "/mima96/IM");// 文件夹路径
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File[] files = dir.listFiles();
		if (flag == 0 && files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}

		File file = new File(dir, "IMAvatar.png");// 文件路径
		if (!file.exists()) {
			try {
				// A failed create is ignored, so the returned File may not exist yet; opening a
				// FileOutputStream on it still creates it when the folder exists.
				file.createNewFile();
			} catch (IOException e) {
			}
		}

		return file;
	}
}
