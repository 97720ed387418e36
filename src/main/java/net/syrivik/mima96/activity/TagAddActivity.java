/*
 * Lets the user pick contacts from a list handed over by the calling screen and add them to, or
 * remove them from, a group on the server, one request per contact. The intent supplies the group
 * id, a flag where "add" picks the add texts, and the contact list. Taps on rows or on the all
 * button edit selectedBooks, and the adapter redraws each row's check icon from that list.
 * Submitting shows a progress dialog and starts a request for each selected contact in one loop.
 * The callbacks share the success and fail counters, and the screen closes once those sum to the
 * selection size.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import org.json.JSONObject;

import cache.CacheManager;

public class TagAddActivity extends Activity {
	/**
	 * Log tag for this screen, taken from the runtime class name.
	 */
	public String tag = this.getClass().getSimpleName();

	public AddressBookAdapter adapter;
	public ArrayList<AddressBook> addressBooks = new ArrayList<AddressBook>();
	/**
	 * Current selection; a row counts as checked when this list contains an equal AddressBook.
	 */
	public ArrayList<AddressBook> selectedBooks = new ArrayList<AddressBook>();
	public Context context;
	public ProgressDialog progressDialog;
	public Dao<AddressBook, String> addressBookDao;
	public CacheManager addressBookStore;
	public Member currentMember;
	/**
	 * Set on the first submit so that later taps start no second round of requests.
	 */
	public boolean submitting = false;
	/**
	 * Counts replies that reached onSuccess, whatever their code; network errors in onError are
	 * not counted here.
	 */
	public int responseCount = 0;
	public int successCount = 0;
	public int failCount = 0;
	public PointsType pointsType;
	public RelativeLayout resultLayout;
	public ListView addressBookListView;
	public TextView resultText;

	public int groupId;
	public String flag;

	public final CrashApplication app = CrashApplication.getInstance();

	public Button allImportButton, abImportButton;
	public ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_add_activity);
		context = this.getApplicationContext();
		currentMember = CrashApplication.getInstance().getCurrentUser();

		// A missing "gid" extra gives group 0.
		groupId = getIntent().getIntExtra("gid", 0);
		flag = getIntent().getStringExtra("flag");
		// size() is called on this list right away, so the caller must always pass the "list"
		// extra.
		addressBooks = (ArrayList<AddressBook>) getIntent()
				.getSerializableExtra("list");
		Log.i(tag, addressBooks.size() + "");
		addressBookStore = new CacheManager(context);
		initView();
		setListeners();

	}

	public void initView() {
		resultLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout);
		resultText = (TextView) this.findViewById(R.id.text_result);
		addressBookListView = (ListView) this
				.findViewById(R.id.addressBookListView);
		allImportButton = (Button) findViewById(R.id.all_import_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		abImportButton = (Button) findViewById(R.id.ab_import_btn);
		// Any flag other than "add", null included, gets the delete label.
		if ("add".equals(flag)) {
			abImportButton.setText(getString(R.string.add_lead));
		} else {
			abImportButton.setText(getString(R.string.tag_delete_now));
		}
		// With an empty list the empty text shows, the list layout is hidden and no adapter is
		// created.
		if (addressBooks.size() > 0) {
			resultText.setVisibility(View.GONE);
			adapter = new AddressBookAdapter(this, addressBooks);
			addressBookListView.setAdapter(adapter);
		} else {
			resultText.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
		}
	}

	public final void setListeners() {
		/** 返回箭头 **/
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finishWithResult();

			}

		});

		/** 添加/删除标签按钮 **/
		abImportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With nothing selected, only the hint dialog appears and no request is sent.
				if (selectedBooks.size() <= 0) {
					showDialg();
					return;
				}

				if (!submitting) {
					if (flag.equals("add")) {
						abImportButton.setText(getString(R.string.tag_add));
					} else {
						abImportButton
								.setText(getString(R.string.tag_delete));
					}

					submitting = true;
					showDialg2();
					// Replies may come back in any order, so progress is tracked by counters
					// rather than by position.
					for (AddressBook addressBook : selectedBooks) {
						ajaxSubmitForm(addressBook);
					}

				}

			}
		});

		/** 全选 **/
		allImportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Equal sizes are taken to mean everything is selected. For example, with 5 books
				// and 3 selected a tap selects all 5, and a second tap clears them to 0.
				if (selectedBooks.size() == addressBooks.size()) {
					selectedBooks.clear();
					Drawable drawable = getResources().getDrawable(
							R.drawable.choce_no);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					allImportButton.setCompoundDrawables(drawable, null, null,
							null);
					Log.i(tag, "address==" + addressBooks.size());
				} else {
					// The clone is a new list holding the same AddressBook objects, so later
					// removals from the selection leave addressBooks untouched.
					selectedBooks = (ArrayList<AddressBook>) addressBooks
							.clone();
					Drawable drawable = getResources().getDrawable(
							R.drawable.choce_press);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					allImportButton.setCompoundDrawables(drawable, null, null,
							null);
				}

				// Redraws the rows so their check icons follow the new selection.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Shows one row per AddressBook, reading check state from the outer selectedBooks.
	 */
	public class AddressBookAdapter extends BaseAdapter {

		public List<AddressBook> items;
		public LayoutInflater inflater;

		@SuppressWarnings("unused")
		public Context context;

		public AddressBookAdapter(Context context, List<AddressBook> addressBooks) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			items = addressBooks;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the views cached in their ViewHolder, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.address_book_phone2,
						null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.relativeLayout);
				holder.nameButton = (Button) convertView
						.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AddressBook addressBook = (AddressBook) items.get(position);

			// The icon is set on every bind, because a recycled row may still show the previous
			// item's state.
			if (selectedBooks.contains(items.get(position))) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.choce_press);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.nameButton.setCompoundDrawables(drawable, null, null,
						null);
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.choce_no);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.nameButton.setCompoundDrawables(drawable, null, null,
						null);
			}

			// The position is stored on both views so the shared click listener can find the item
			// again.
			holder.nameButton.setTag(position);
			holder.layout.setTag(position);
			holder.layout.setOnClickListener(itemClickListener);
			holder.nameButton.setOnClickListener(itemClickListener);

			holder.nameButton.setText(String.valueOf(addressBook.name).trim());
			return convertView;
		}

		/**
		 * Both the name button and the whole row toggle the same item: remove it if it is
		 * selected, add it if it is not.
		 */
		public View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the tag set in getView, not from the list view.
				int currentIndex = (Integer) v.getTag();
				int duplicateIndex;
				Log.e("TAG=position", currentIndex + "");
				switch (v.getId()) {
				case R.id.name:

					if (selectedBooks.contains(items.get(currentIndex))) {
						// indexOf finds the first equal entry, which is then removed by its index.
						duplicateIndex = selectedBooks.indexOf(items
								.get(currentIndex));
						selectedBooks.remove(duplicateIndex);
					} else {

						selectedBooks.add(items.get(currentIndex));
					}
					adapter.notifyDataSetChanged();
					break;
				case R.id.relativeLayout:
					if (selectedBooks.contains(items.get(currentIndex))) {
						duplicateIndex = selectedBooks.indexOf(items
								.get(currentIndex));
						selectedBooks.remove(duplicateIndex);
					} else {
						selectedBooks.add(items.get(currentIndex));
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}

	public static class ViewHolder {
		public Button nameButton;
		public RelativeLayout layout;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// A dialog still showing when the activity is destroyed would leak its window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press event, ignoring key repeats, and returns false for
		// every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finishWithResult();
		}
		return false;
	}

	public void ajaxSubmitForm(final AddressBook addressBook) {
		// The path ends with the book id and then the group id; for book 12 and group 7 it ends in
		// "/update_group/12/7", and app parameters are appended after that.
		String apiUrl = "https://api.service.example/apiv3/app/a2i/addressbook/update_group"
				+ "/" + addressBook.id + "/" + groupId;
		// 构造请求URL
		String requestUrl = UrlBuilder.appendAppParams(apiUrl);
		// 构造请求对象

		// Each book's request has its own tag, because a new request cancels the pending ones
		// with the same tag, and every selected book needs its answer.
		new AuthRequest(context,
				Request.Method.GET, requestUrl,
				"addressbook_update_group" + addressBook.id, false) {
			// A network or Volley error counts as a failure but not as a response, so on its own
			// it does not make finishWithResult report a change.
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				failCount++;

				if (flag.equals("add")) {
					progressDialog.setMessage(getString(R.string.tag_fail_add)
							+ failCount + getString(R.string.count));
				} else {
					progressDialog
							.setMessage(getString(R.string.tag_fail_delete)
									+ failCount + getString(R.string.count));
				}
				finishIfAllReplied();
			}

			@Override
			public void onSuccess(String response) {
				// Keeps a book from being counted twice. If the cache update throws after
				// successCount++, the catch block sees counted is true and leaves failCount alone.
				boolean counted = false;
				try {
					responseCount++;
					JSONObject result = new JSONObject(response);
					// A code of 0 means success. If the body is not JSON or has no "code" field,
					// the call throws and the catch block counts a failure.
					if (result.getInt("code") == 0) {
						successCount++;
						counted = true;

						// Stores the group id in the local copy and writes it to the cache so the
						// local data matches the server.
						addressBook.relationship = String.valueOf(groupId);
						addressBookStore.update(addressBook);

						if (flag.equals("add")) {
							progressDialog.setMessage(getString(R.string.tag_add_count) + successCount + getString(R.string.count));
						} else {
							progressDialog.setMessage(getString(R.string.tag_add_fail) + successCount + getString(R.string.count));
						}
					} else {
						failCount++;

						if (flag.equals("add")) {
							progressDialog.setMessage(getString(R.string.tag_fail_add)
									+ failCount + getString(R.string.count));
						} else {
							progressDialog
									.setMessage(getString(R.string.tag_fail_delete)
											+ failCount
											+ getString(R.string.count));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!counted) {
						failCount++;
					}

					if (flag.equals("add")) {
						progressDialog.setMessage(getString(R.string.tag_fail_add)
								+ failCount + getString(R.string.count));
					} else {
						progressDialog.setMessage(getString(R.string.tag_fail_delete)
								+ failCount + getString(R.string.count));
					}
				}
				// failCount counts network errors, non-zero codes and parse errors together;
				// close only once it and successCount add up to the selection size, so the
				// dialog keeps showing progress until the last reply comes in.
				finishIfAllReplied();
			}

		};
	}

	/**
	 * Tells the caller that at least one request got a server reply, so it can reload its data,
	 * and closes the screen.
	 */
	private void finishWithResult() {
		if (responseCount > 0) {
			setResult(RESULT_FIRST_USER);
		}
		finish();
	}

	private void finishIfAllReplied() {
		// For example, with 3 selected, 2 successes and 1 failure make 2 + 1 = 3, so the dialog
		// closes and the screen finishes.
		if (successCount + failCount == selectedBooks.size()) {
			progressDialog.dismiss();
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking starts and stops with the activity's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Tells the user to select at least one contact; the button only closes the dialog.
	 */
	public void showDialg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.address_book_select_not));
		builder.setPositiveButton(getString(R.string.i_know),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public void showDialg2() {

		// One ProgressDialog is created and then reused; each submit resets its message before
		// showing it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setMessage(getString(R.string.input_submit));
		progressDialog.show();
	}
}
