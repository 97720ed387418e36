/*
 * Shows one card chosen from the list and turns it into a saved greeting record before it is sent.
 * onCreate reads the Card from the "card" intent extra and the current Member, loads the card
 * image, and then wires the buttons. The first time Save is pressed, it shows a progress dialog
 * and posts card_id and user_id to the wish-save endpoint. On code 0 it stores the returned item
 * id in cardRecordId and opens CardSendActivity. When that screen comes back with result code 1,
 * the card and record id it returns are kept and cardChanged is set, so later saves skip the
 * request and go straight to sending.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Card;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

/**
 * 制作贺卡
 */
public class CardDetailActivity extends Activity {

	public ImageButton backButton;

	public TextView saveButton;

	public ImageView photoView;

	/**
	 * 贺卡信息
	 */
	public Card card;

	/**
	 * 贺卡记录ID
	 */
	public int cardRecordId;

	/**
	 * 贺卡图片加载器
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public DisplayImageOptions imageOptions;

	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new FadeInDisplayListener();

	/**
	 * 当前活动的上下文
	 */
	public Context activityContext = this;

	/**
	 * Set to this in onCreate; the save request and its toasts use it.
	 */
	public Context context;

	public Member member;

	/**
	 * 是否已生成贺卡记录
	 */
	public boolean cardChanged = false;

	public ProgressDialog progressDialog;

	/**
	 * dialogView and dialog are rebuilt on every back press by dialog().
	 */
	public View dialogView;
	
	public AlertDialog dialog;

	/**
	 * 收到消息 1 时关闭进度框
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The null and isShowing checks make a message that arrives before showDialg or after
			// a dismissal do nothing.
			if (msg.what == 1 && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.card2);
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		
		// The current user supplies the user_id for saving, and the name and solar birth date
		// passed on to the send screen.
		member = CrashApplication.getInstance().getCurrentUser();
		
		// The card must be set before initViews runs, because initViews reads card.getPath()
		// straight away.
		card = (Card) getIntent().getSerializableExtra("card");

		// Shows the loading drawable while fetching, uses card4 when the path is empty or the load
		// fails, and caches the image in memory and on disc.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.card4)
		.showImageOnFail(R.drawable.card4)
		.cacheInMemory(true).cacheOnDisc(true).build();
		
		// initViews must run before setListeners, because the listeners are attached to the views
		// it looks up.
		this.initViews();
		this.setListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
        // Paired with onStop, so that analytics sees the session start and stop with this screen.
        Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
        Countly.sharedInstance().onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that is still showing, for example when the screen is destroyed
		// while a save request is pending.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Builds a "confirm back" dialog from a delete-dialog layout: the delete button is relabelled
	 * as confirm and the two subtitles are hidden. Confirm closes the dialog and finishes the
	 * screen, while cancel only closes it.
	 */
	public void dialog()
	{
		dialogView =  LayoutInflater.from(activityContext).inflate(R.layout.count_vip_delete_dialog, null);

		TextView delete = (TextView)dialogView.findViewById(R.id.delete);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
		TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
		TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
		delete.setText("确定");
		delete.setTextColor(getResources().getColor(R.color.blue));
		cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
		title1.setText("确定返回？");
		title2.setVisibility(View.GONE);
		title3.setVisibility(View.GONE);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog = new AlertDialog.Builder(activityContext, R.style.home_dialog).create();
		dialog.show();
		// The custom view is set after show(), because showing an AlertDialog runs its own content
		// setup, which would otherwise replace this view.
		dialog.setContentView(dialogView);
	}
	/**
	 * Forces fontScale back to 1 whenever resources are fetched, so text on this screen ignores
	 * the system font-size setting. For example, a scale of 1.3 is reset to 1.0, and
	 * updateConfiguration runs only when the scale differs from 1.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if(res!=null){
			Configuration config = res.getConfiguration();
			if(config!=null&&config.fontScale!=(float)1){
				config.fontScale=(float)1;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	public final void setListeners() {

		// Going back asks for confirmation instead of finishing directly.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(activityContext)) {
					Toast.makeText(
							activityContext.getApplicationContext(),
							CardDetailActivity.this
							.getString(R.string.add_commen_mesh),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The record already exists, so sending reuses cardRecordId and no second save
				// request is made.
				if(cardChanged) { //贺卡已制作过，直接跳转。
					jump();
					return ;
				}

				// The dialog is shown before the request goes out; both saveWish callbacks close
				// it.
				showDialg();
				saveWish();

				Properties p = new Properties();
				p.setProperty("cardid",String.valueOf(card.getId()));
				p.setProperty("title",String.valueOf(card.getTitle()));
				p.setProperty("uid",String.valueOf(CrashApplication.getInstance().getUid()));
				
			}
		});

	}

	public final void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		photoView = (ImageView) this.findViewById(R.id.card_photo);
		saveButton = (TextView) this.findViewById(R.id.save_btn);
		// A null or empty path falls back to the card4 drawable through imageOptions.
		imageLoader.displayImage(card.getPath(), photoView, imageOptions, imageLoadListener);
	}

	/**
	 * 跳转
	 */
	public void jump() {
		// Packs the card, the record id and the member's name and solar year, month and day, so
		// the send screen gets everything it needs in one Bundle.
		Bundle b = new Bundle();
		b.putSerializable("card", card);
		b.putInt("cardRecordId", cardRecordId);
		b.putString("name", member.getName());
		b.putInt("year", member.getSolarYear());
		b.putInt("month", member.getSolarMonth());
		b.putInt("day", member.getSolarDay());
		Intent intent = new Intent(CardDetailActivity.this, CardSendActivity.class);
		intent.putExtras(b);
		// Started for a result so that its back button can return the card and record id;
		// onActivityResult checks only the result code, not this request code 0.
		startActivityForResult(intent, 0);
	}

	/**
	 * Sends card_id and user_id as string form parameters in a POST. The anonymous AuthRequest
	 * subclass handles the reply through onError and onSuccess.
	 */
	public final void saveWish() {
		String url = UrlBuilder.appendAppParams("https://api.greetcards.example/apiv3/app/a2i/cm/wish/save");
		Log.i("url=", url);

		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" turns each id into its decimal string, for example 42 becomes
		// "42".
		params.put("card_id", "" + card.getId());
		params.put("user_id", "" + member.getId());

		new AuthRequest(context, Request.Method.POST, url, "wish_save", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				// On a network error the progress dialog is closed before the failure toast, so
				// the screen is not left blocked.
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
				Toast.makeText(context, "制作贺卡失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("result=", response);

				try {
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					JSONObject responseJson = new JSONObject(response);
					int code = responseJson.getInt("code");
					// Only code 0 moves on to the send screen; with any other code the dialog is
					// already closed and the screen stays where it is.
					if (code == 0) {
						JSONObject data = responseJson.getJSONObject("data");
						JSONObject itemJson = data.getJSONObject("item");
						
						// The record id comes from data.item.id. If any of these keys is missing,
						// a JSONException is thrown and caught below, so jump is skipped.
						cardRecordId = itemJson.getInt("id");

						jump();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is what CardSendActivity's back button sets, together with the card and
		// cardRecordId extras read here.
		if (resultCode == 1) {
			card = (Card) data.getExtras().getSerializable("card");
			cardRecordId = data.getExtras().getInt("cardRecordId", 0);
			cardChanged = true;
		}
	}

	/**
	 * Keeps a single ProgressDialog, creating it the first time it is needed and reusing it for
	 * later saves.
	 */
	public void showDialg() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("贺卡制作中，请稍候...");
		progressDialog.show();
	}


}
