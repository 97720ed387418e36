/*
 * Loads one guide's details from the server, shows them in an order form, lets the user pick a day
 * and time slot in a popup, validates the form and posts an order that leads to the payment
 * screen. onCreateView sends the detail request, and its success callback fills guides and calls
 * bindGuideInfo. Tapping the time row opens showDatePicker, which fills three radio columns
 * through buildTimeButtons; the column listeners record selectedTimeIndex and pickedDayIndex.
 * Submitting runs validateOrderForm and then submitOrder, which reads guides, those two indices,
 * sex and the form fields.
 */
package app.home3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import enums.OrderType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BirthdayDialogActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.domain.ConsultOrder;
import net.syrivik.mima96.domain.Guides;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.ui.CircleImageView;

/**
 * One onClick handles every click by view id: back, submit, time row, agreement checkbox,
 * agreement link and birthday. onBackPressed2 lets back close the date popup first.
 */
public class TeacherOrderFragment2 extends SelectableFragment implements View.OnClickListener {
    /**
     * Holds the inflated layout across onCreateView calls so the form and loaded data survive view
     * re-creation; onDestroy clears it.
     */
    private View rootView;
    private ImageButton backButton;
    private TextView titleText, modeText, originalPriceText, priceText, timeText, dateTitleText, consultNameText;
    private TextView readDealText, yyTimeText, birthdayText;
    private RelativeLayout recommendRow, orderTimeRow;
    private CircleImageView consultIcon;
    private CheckBox agreeCheckBox;
    private EditText remarkEdit, callEdit, phoneEdit;
    private Button submitButton;
    private RadioGroup chargeRadioGroup, sexRadioGroup;
    private RadioButton chargeRadioButton, manRadio, womanRadio;
    private int firstSlotButtonCount = 0;
    private int secondSlotButtonCount = 0;
    /**
     * Stays null until bindGuideInfo sets it to true or the sex radio listener changes it;
     * submitOrder unboxes it to choose gender "M" or "F".
     */
    private Boolean sex;
    private int apy = 1;
    /**
     * Index into the hour list of the day at pickedDayIndex; stays -1 until a slot is checked in
     * the popup.
     */
    private int selectedTimeIndex = -1;
    /**
     * Day currently shown in the popup. The arrow buttons keep it between 0 and hour list size
     * minus one, and it persists between popup openings.
     */
    private int selectedDayIndex = 0;
    /**
     * Copied from selectedDayIndex only when a slot is checked, so browsing to other days after
     * picking does not change the day that gets submitted.
     */
    private int pickedDayIndex = 0;
    /**
     * Set to false while the guide detail is being refetched after a code 2 reply; the time row
     * then refuses to open the picker.
     */
    private boolean updateTime = true;
    private LinearLayout loadingLayout;
    private ScrollView scrollView;
    private int guideUserId;
    private Guides guides;
    private DisplayImageOptions options;
    /**
     * onPause cancels requests in the shared queue that carry this tag.
     */
    private String mTag = getClass().getSimpleName();

    /**
     * Flipped on every checkbox click instead of being read from the checkbox; validateOrderForm
     * requires it to be true.
     */
    private boolean agreeDeal = false;

    private boolean submitted = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation, view binding and the detail request run only once per instance; later calls
        // reuse the existing view and data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.teacher_details_order_activity, null);
            bindViews(rootView);
            bindRadioListeners();
            // Bundle.getInt returns 0 when "userId" is absent, so the request would then ask for
            // guide 0.
            guideUserId = getArguments().getInt("userId");
            // The guide id and AppConfig.counterK form the last two path segments; appendAppParams
            // then adds the shared app query parameters.
            String urlD = "https://api.appserver.example/apiv3/app/a2i/guide/detail/" + guideUserId + "/" + AppConfig.counterK;
            urlD = UrlBuilder.appendAppParams(urlD);
            Log.i("url=", urlD);
            // The loading layout is hidden only by the success callback; on error the screen is
            // popped instead.
            loadingLayout.setVisibility(View.VISIBLE);
            new AuthRequest(getContext(), Method.GET, urlD, "", false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    // A reply can arrive after the fragment is detached, and getString throws when
                    // the fragment is not attached, so the toast and pop run only while added.
                    if (isAdded()) {
                        ToastUtil.showCenterToast(getContext(), getString(R.string.connect_failed_toast));
                        // Popping only when an entry exists avoids an empty back stack; otherwise
                        // the screen stays open behind the toast.
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStack();
                        }
                    }

                }

                @Override
                public void onSuccess(String response) {
                    loadingLayout.setVisibility(View.GONE);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Without this, any field the server sends that Guides does not declare would
                    // make readValue throw.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                        // Code 0 is success. Any other code shows the server message and leaves
                        // the form empty, with loading already hidden.
                        if (jsonObject.getInt("code") == 0) {
                            org.json.JSONObject data = jsonObject.getJSONObject("data");
                            guides = objectMapper.readValue(data.toString(), Guides.class);
                            bindGuideInfo();
                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (isAdded()) {
                            ToastUtil.showCenterToast(getActivity(), getString(R.string.server_abnormal_toast));
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStack();
                            }
                        }

                    }
                }
            };
        }
        // A reused rootView may still be attached to the previous container, and adding a view
        // that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindRadioListeners() {

        // Any change in the charge group sets apy back to 1; the two counts are set to 200 only
        // when radio_button_1 is the checked button.
        chargeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.radio_button_1) {
                    firstSlotButtonCount = 200;
                    secondSlotButtonCount = 200;
                }
                apy = 1;
            }
        });

        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two sex buttons change sex; any other id leaves the previous value in
                // place.
                switch (checkedId) {
                    case R.id.consult_man:
                        sex = true;
                        break;
                    case R.id.consult_woman:
                        sex = false;
                        break;

                }
            }
        });
    }


    /**
     * Looks up every form view, routes clicks to this fragment's onClick, and builds the avatar
     * options: nopho while loading or on failure, cached in memory and on disk.
     */
    private void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.back_button);
        titleText = (TextView) view.findViewById(R.id.txtAppTitle);
        modeText = (TextView) view.findViewById(R.id.order_tv_mode);
        originalPriceText = (TextView) view.findViewById(R.id.details_orginPrice);
        priceText = (TextView) view.findViewById(R.id.details_price);
        recommendRow = (RelativeLayout) view.findViewById(R.id.rl_recommend);
        consultIcon = (CircleImageView) view.findViewById(R.id.consult_icn);
        consultNameText = (TextView) view.findViewById(R.id.consult_name);
        chargeRadioButton = (RadioButton) view.findViewById(R.id.radio_button_1);
        chargeRadioGroup = (RadioGroup) view.findViewById(R.id.client_charge_radiogroup);
        callEdit = (EditText) view.findViewById(R.id.consult_call);
        manRadio = (RadioButton) view.findViewById(R.id.consult_man);
        womanRadio = (RadioButton) view.findViewById(R.id.consult_woman);
        sexRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_sex);
        phoneEdit = (EditText) view.findViewById(R.id.consult_phone_number);
        remarkEdit = (EditText) view.findViewById(R.id.editText);
        submitButton = (Button) view.findViewById(R.id.submit_button);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_order);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.checkbox_agree);
        agreeCheckBox.setOnClickListener(this);
        readDealText = (TextView) view.findViewById(R.id.read_deal);
        readDealText.setOnClickListener(this);
        yyTimeText = (TextView) view.findViewById(R.id.yy_time);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        orderTimeRow = (RelativeLayout) view.findViewById(R.id.order_time_click_rl);
        orderTimeRow.setOnClickListener(this);
        birthdayText = (TextView) view.findViewById(R.id.birthday_teacher_do);
        birthdayText.setOnClickListener(this);

        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.nopho).
                showImageOnFail(R.drawable.nopho).
                cacheInMemory(true).cacheOnDisk(true).build();

    }

    /**
     * Called once guides is loaded. It pre-fills the birthday from the current user, defaults sex
     * to true, and shows the guide name, avatar and the first service's name and prices.
     */
    private void bindGuideInfo() {
        // Any exception from reading the current user is ignored, so the birthday label simply
        // keeps its layout text.
        try {
            if (CrashApplication.getInstance().getCurrentUser().getBirthday() != null) {
                birthdayText.setText(CrashApplication.getInstance().getCurrentUser().getBirthday());
            }
        } catch (Exception e) {
        }

        sex = true;
        submitButton.setOnClickListener(this);
        consultNameText.setText(guides.getGuide().getName());
        if (guides.getGuide().getService_list().size() > 0) {
            modeText.setText(guides.getGuide().getService_list().get(0).getName());
            // Equal prices hide the original price. For example, price 99.0 and original price
            // 99.0 show only "¥99.0"; price 88.0 and original price 128.0 show "¥128.0" struck
            // through next to "¥88.0".
            if (Double.compare(guides.getGuide().getService_list().get(0).getPrice(), guides.getGuide().getService_list().get(0).getOrginPrice()) == 0) {
                originalPriceText.setVisibility(View.GONE);
                priceText.setText("¥" + guides.getGuide().getService_list().get(0).getPrice());
            } else {
                originalPriceText.setText("¥" + guides.getGuide().getService_list().get(0).getOrginPrice());
                priceText.setText("¥" + guides.getGuide().getService_list().get(0).getPrice());
            }

        }
        // This replaces the paint flags rather than adding to them; the strike-through shows only
        // when the original price label is visible.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        ImageLoader.getInstance().displayImage(guides.getGuide().getUserInfo().getPhoto_m(), consultIcon, options);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // With rootView null, a later onCreateView on this instance inflates again and refetches.
        rootView = null;
    }

    /**
     * Shared by the agreement and birthday branches of onClick; each branch builds a fresh Intent.
     */
    private Intent intent;

    @Override
    public boolean onBackPressed2() {
        // Returning true reports that back was consumed by closing the popup; false lets normal
        // back handling continue.
        if (datePopup != null && datePopup.isShowing()) {
            datePopup.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 matches the birthday branch of onClick. A null data on cancel makes
        // getBooleanExtra throw, and the empty catch then leaves the label unchanged.
        if (requestCode == 4) {
            try {
                if (data.getBooleanExtra("isLunar", false)) {
                    birthdayText.setText(data.getStringExtra("birthday"));
                } else {
                    if (data.getStringExtra("birthday") != null) {
                        // A solar birthday is split on '-' and its first three parts are rejoined.
                        // For example, "1990-05-12-x" becomes "1990-05-12"; input with fewer than
                        // three parts throws and is ignored.
                        birthdayText.setText(data.getStringExtra("birthday").split("-")[0] + "-" + data.getStringExtra("birthday").split("-")[1] + "-" + data.getStringExtra("birthday").split("-")[2]);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean validate;
        switch (v.getId()) {
            case R.id.back_button:
                // Back first closes an open date popup; only when no popup is showing does it
                // leave the screen.
                if (datePopup != null && datePopup.isShowing()) {
                    datePopup.dismiss();
                } else {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.submit_button:
                // The form is validated before the network check, so field errors are reported
                // even when offline.
                validate = validateOrderForm();
                if (validate) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        if (validate) {
                            submitOrder();
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.order_time_click_rl:
                // The picker needs a loaded guide with at least one day and no refetch in
                // progress; otherwise a refreshing toast is shown.
                if (updateTime && guides != null && guides.getHour_list().size() != 0) {
                    showDatePicker();
                } else {
                    ToastUtil.showCenterToast(getActivity(), getString(R.string.teacher_refreshing));
                }
                break;
            case R.id.checkbox_agree:
                if (agreeDeal) {
                    agreeDeal = false;
                } else {
                    agreeDeal = true;
                }
                break;
            case R.id.read_deal:
                intent = new Intent(getActivity(), WebViewCommonActivity.class);
                // Opens the agreement page in the shared web view screen under the agreement
                // title.
                intent.putExtra("url", "https://wx.appserver.example/bulletin/detail/234");
                intent.putExtra("title", getString(R.string.teacher_agreement));
                startActivity(intent);
                break;
            case R.id.birthday_teacher_do:
                intent = new Intent(getActivity(), BirthdayDialogActivity.class);
                intent.putExtra("form", 4);
                // The chosen birthday comes back through onActivityResult with request code 4.
                startActivityForResult(intent, 4);
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, showing a toast and resetting
     * that field's hint. It returns true only when every check passes.
     */
    private boolean validateOrderForm() {
        //预约时间非空验证
        if (timeText.getText().toString().equals(getString(R.string.teacher_order_time))) {
            timeText.setHint(getString(R.string.teacher_order_time));
            ToastUtil.showCenterToast(getActivity(), getString(R.string.teacher_order_time));
            return false;
        }

        // 咨询人非空验证
        else if ((callEdit.getText().toString().trim().equals("") || callEdit.getText().toString().trim().length() > 10)) {
            callEdit.setText("");
            callEdit.setHint(getString(R.string.teacher_details_call));
            ToastUtil.showCenterToast(getActivity(), getString(R.string.teacher_sub_name) + getString(R.string.teacher_details_call));
            return false;
        }

        //联系号码
        Pattern pattern = Pattern.compile("^[1][3,4,5,8,7][0-9]{9}$"); // 验证手机号，^[1]：第一位为1；[3,4,5,8,7]：第二位可以是3,4,5,8,7中的任意一个；[0-9]{9}$：后面是9位0~9的数字；
        Pattern pattern1 = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$"); // 验证电话号，[0]：以0开头；[1-9]{2,3}：紧接着是2位或者3位1~9的数字；-：中间有个连字符；[0-9]{5,10}$：最后是5~10位0~9的数字；
        Pattern p = Pattern.compile("^[1-9]{1}[0-9]{5,12}$"); // 验证其他号码
        Matcher matcher = pattern.matcher(phoneEdit.getText().toString().trim());
        Matcher matcher1 = pattern1.matcher(phoneEdit.getText().toString().trim());
        Matcher m = p.matcher(phoneEdit.getText().toString().trim());


        // Examples: "13812345678" passes the mobile pattern, "021-1234567" passes the landline
        // pattern, "123456" passes the third pattern, and "0123" matches none of them and clears
        // the field.
        if (phoneEdit.getText().toString().trim().equals("")) {
            phoneEdit.setText("");
            phoneEdit.setHint(getString(R.string.teacher_details_writer_phone));
            ToastUtil.showCenterToast(getActivity(), getString(R.string.teacher_details_writer_phone));
            return false;
        } else if (!((matcher.matches()) || (matcher1.matches()) || (m.matches()))) {
            phoneEdit.setText("");
            phoneEdit.setHint(getString(R.string.teacher_details_writer_phone_error));
            ToastUtil.showCenterToast(getActivity(), getString(R.string.teacher_details_writer_phone_error));
            return false;
        }

        //备注描述
        if (remarkEdit.getText().toString().trim().equals("")) {
            remarkEdit.setText("");
            remarkEdit.setHint(R.string.teacher_describe);
            ToastUtil.showCenterToast(getActivity(), getString(R.string.teacher_describe));
            return false;
        }

        //同意协议
        if (!agreeDeal) {
            ToastUtil.showCenterToast(getActivity(), getString(R.string.teacher_read_toast));
            return false;
        }
        return true;
    }

    /**
     * Kept in fields so onClick and onBackPressed2 can dismiss the popup from outside
     * showDatePicker.
     */
    View popupView_datePicker;
    PopupWindow datePopup;

    /**
     * Builds a new popup on every call, anchored under the time row, with previous and next day
     * arrows and three radio columns filled for selectedDayIndex.
     */
    private void showDatePicker() {
        // Dismissing any popup still showing keeps at most one popup on screen before the fields
        // are reassigned.
        if (datePopup != null && datePopup.isShowing()) {
            datePopup.dismiss();
        }
        popupView_datePicker = getActivity().getLayoutInflater().inflate(R.layout.pupwindow_select_date, null);

        ImageView forwordButton = (ImageView) popupView_datePicker.findViewById(R.id.old);
        ImageView whiteButton = (ImageView) popupView_datePicker.findViewById(R.id.go_black);
        dateTitleText = (TextView) popupView_datePicker.findViewById(R.id.title_data);
        final RadioGroup timeSelectGroup1 = (RadioGroup) popupView_datePicker.findViewById(R.id.pup_radiog_1);
        final RadioGroup timeSelectGroup2 = (RadioGroup) popupView_datePicker.findViewById(R.id.pup_radiog_2);
        final RadioGroup timeSelectGroup3 = (RadioGroup) popupView_datePicker.findViewById(R.id.pup_radiog_3);

        datePopup = new PopupWindow(popupView_datePicker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        datePopup.setTouchable(true);
        // This overrides the focusable flag passed to the constructor, so the popup does not take
        // key focus and back is handled outside it.
        datePopup.setFocusable(false);
        datePopup.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup together with
        // setOutsideTouchable.
        datePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        datePopup.showAsDropDown(orderTimeRow);


        dateTitleText.setText(guides.getHour_list().get(selectedDayIndex).getDate_str() + " " + guides.getHour_list().get(selectedDayIndex).getWeekday());

        // Steps back one day and rebuilds the columns. At day 0 the index stays 0 and the same day
        // is simply rebuilt.
        forwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDayIndex--;
                if (selectedDayIndex < 0) {
                    selectedDayIndex = 0;
                }
                dateTitleText.setText(guides.getHour_list().get(selectedDayIndex).getDate_str() + " " + guides.getHour_list().get(selectedDayIndex).getWeekday());
                timeSelectGroup1.removeAllViews();
                timeSelectGroup2.removeAllViews();
                timeSelectGroup3.removeAllViews();
                // The old buttons are removed first because they reuse ids 0, 1, 2 and so on;
                // leftovers would mix slots from two days.
                buildTimeButtons(timeSelectGroup1, timeSelectGroup2, timeSelectGroup3);
            }
        });

        // Steps forward one day. For example, with 7 days and the index at 6, it becomes 7 and is
        // clamped back to 6.
        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDayIndex++;
                if (selectedDayIndex > guides.getHour_list().size() - 1) {
                    selectedDayIndex = guides.getHour_list().size() - 1;
                }
                dateTitleText.setText(guides.getHour_list().get(selectedDayIndex).getDate_str() + " " + guides.getHour_list().get(selectedDayIndex).getWeekday());

                timeSelectGroup1.removeAllViews();
                timeSelectGroup2.removeAllViews();
                timeSelectGroup3.removeAllViews();
                buildTimeButtons(timeSelectGroup1, timeSelectGroup2, timeSelectGroup3);
            }
        });
        timeSelectGroup1.removeAllViews();
        timeSelectGroup2.removeAllViews();
        timeSelectGroup3.removeAllViews();
        // The column listeners are bound once per popup. removeAllViews leaves a group's listener
        // in place, so rebuilds by the arrows keep it.
        buildTimeButtons(timeSelectGroup1, timeSelectGroup2, timeSelectGroup3);
        bindTimeSelectListeners(timeSelectGroup1, timeSelectGroup2, timeSelectGroup3);
    }

    /**
     * Deals the slots of selectedDayIndex round-robin into three columns. For example, 7 slots go
     * g1, g2, g3, g1, g2, g3, g1. Each button's id is its slot index, which the column listeners
     * read back as selectedTimeIndex.
     */
    private void buildTimeButtons(RadioGroup timeSelectGroup1, RadioGroup timeSelectGroup2, RadioGroup timeSelectGroup3) {
        // 按顺序把时间段轮流放入三列
        int column = -1;
        for (int i = 0; i < guides.getHour_list().get(selectedDayIndex).getHour().size(); i++) {
            String time = guides.getHour_list().get(selectedDayIndex).getHour().get(i).getTime();
            String status = guides.getHour_list().get(selectedDayIndex).getHour().get(i).getAvailable();
            column++;
            RadioButton button = new RadioButton(getActivity());
            // Only an available value of exactly "1" gives an enabled, selectable button; any
            // other value, including null, gives a disabled one with the greyed style.
            if ("1".equals(status)) {
                button.setEnabled(true);
                button.setBackgroundResource(R.drawable.pup_view_button);
                button.setTextColor(getActivity().getResources().getColor(R.color.viewfinder_frame));
            } else {
                button.setEnabled(false);
                button.setBackgroundResource(R.drawable.pup_view_button_false);
                button.setTextColor(getActivity().getResources().getColor(R.color.main_bg));
            }
            // Removing the radio circle lets the background drawable serve as the whole button.
            button.setButtonDrawable(null);
            button.setText(time);
            button.setGravity(Gravity.CENTER);
            if (column == 0) {
                button.setId(i);
                timeSelectGroup1.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (column == 1) {
                button.setId(i);
                timeSelectGroup2.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                button.setId(i);
                timeSelectGroup3.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Resetting after the third column makes the next slot start again in the first
                // column.
                column = -1;
            }
            if (!button.isEnabled()) {
                continue;
            }
        }
    }

    /**
     * Posts the order built from the current user, the guide, the form fields, the first service
     * and the picked slot. The server's code decides the next step: pay, show a message, or
     * refresh the hour list.
     */
    private void submitOrder() {

        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("guide_id", String.valueOf(guides.getGuide().getUserId()));
        params.put("type", String.valueOf(AppConfig.counterK));
        params.put("name", callEdit.getText().toString());
        params.put("mobilephone", phoneEdit.getText().toString());
        if (sex) {
            params.put("gender", "M");
        } else {
            params.put("gender", "F");
        }
        params.put("service_category", guides.getGuide().getService_list().get(0).getCategoryId());
        params.put("service_name", guides.getGuide().getService_list().get(0).getName());
        // Slot data is read with pickedDayIndex, the day the slot was picked on, not the day the
        // popup last showed.
        params.put("time_category", guides.getHour_list().get(pickedDayIndex).getHour().get(selectedTimeIndex).getCategory_id());
        params.put("yuyue_date", guides.getHour_list().get(pickedDayIndex).getDate());
        params.put("yuyue_time", guides.getHour_list().get(pickedDayIndex).getHour().get(selectedTimeIndex).getTime());
        // The amount is the first service's double price as text; for example, 88.0 becomes
        // "88.0".
        params.put("amount", String.valueOf(guides.getGuide().getService_list().get(0).getPrice()));
        params.put("source", "android");
        params.put("remark", remarkEdit.getText().toString());
        params.put("birthday", birthdayText.getText().toString());
        String url = "https://api.appserver.example/apiv3/app/a2i/oc/guide/order/add";
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getContext(), Method.POST, url, "guide/order/add", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitted = true;
            }

            @Override
            public void onSuccess(String response) {
                submitted = true;
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    // On code 0 the returned order is turned into a Product for PayActivity, with
                    // both price fields set to the order amount.
                    if (jsonObject.getInt("code") == 0) {
                        Toast.makeText(getContext(), R.string.teacher_creat_order_done, Toast.LENGTH_SHORT).show();
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // "data" is read as a string and parsed again with Jackson into
                        // ConsultOrder, ignoring unknown fields.
                        ConsultOrder consultOrder = objectMapper.readValue(jsonObject.getString("data"), ConsultOrder.class);
                        Product product = new Product();
                        product.setId(String.valueOf(consultOrder.getGuideId()));
                        product.setOrderId(String.valueOf(consultOrder.getId()));
                        product.setSubject(consultOrder.getServiceName());
                        product.setBody(consultOrder.getServiceName());
                        product.setPrice(String.valueOf(consultOrder.getAmount()));
                        product.setOrginPrice(String.valueOf(consultOrder.getAmount()));
                        product.setOrderType(OrderType.GUIDE_PAY.getValue());
                        Intent intent = new Intent(getContext(), PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (jsonObject.getInt("code") == 1) {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getInt("code") == 2) {
                        updateTime = false;
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        String urlD = "https://api.appserver.example/apiv3/app/a2i/guide/detail/" + guideUserId + "/" + AppConfig.counterK;

                        urlD = UrlBuilder.appendAppParams(urlD);
                        new AuthRequest(getContext(), Method.GET, urlD, "", false) {
                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                                if (isAdded()) {
                                    ToastUtil.showCenterToast(getContext(), getString(R.string.connect_failed_toast));
                                    // A failed refetch leaves updateTime false and closes the
                                    // screen.
                                    getFragmentManager().popBackStack();
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                loadingLayout.setVisibility(View.GONE);
                                updateTime = true;
                                ObjectMapper objectMapper = new ObjectMapper();
                                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                    if (jsonObject.getInt("code") == 0) {
                                        org.json.JSONObject data = jsonObject.getJSONObject("data");
                                        // Only guides is replaced; bindGuideInfo is not called
                                        // again, so the form labels keep their current text.
                                        guides = objectMapper.readValue(data.toString(), Guides.class);
                                    } else {
                                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    ToastUtil.showCenterToast(getActivity(), getString(R.string.server_abnormal_toast));
                                    getFragmentManager().popBackStack();
                                    e.printStackTrace();

                                }
                            }
                        };
                    } else {
                        // Any code other than 0, 1 or 2 only shows the server message.
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    submitted = true;
                }
            }
        };
    }


    /**
     * Gives the three columns the same handling. A RadioGroup keeps only one checked button within
     * itself, so each check dismisses the popup at once; the next opening builds fresh columns
     * with nothing checked.
     */
    private void bindTimeSelectListeners(final RadioGroup timeSelectGroup1, final RadioGroup timeSelectGroup2, final RadioGroup timeSelectGroup3) {
        timeSelectGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton button = (RadioButton) group.findViewById(checkedId);
                // The checked id is the slot's index in the hour list of selectedDayIndex, because
                // buildTimeButtons assigns ids that way. submitOrder pairs this index with
                // the day index that was shown when the slot was picked.
                selectedTimeIndex = checkedId;
                pickedDayIndex = selectedDayIndex;
                // The label becomes the popup title plus the slot text, for example "date_str
                // weekday 10:00", which no longer equals the placeholder and so passes validation.
                timeText.setText(dateTitleText.getText() + " " + button.getText());
                timeText.setTextColor(getResources().getColor(R.color.lightgray));
                datePopup.dismiss();
            }
        });
        timeSelectGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton button = (RadioButton) group.findViewById(checkedId);
                selectedTimeIndex = checkedId;
                pickedDayIndex = selectedDayIndex;
                timeText.setText(dateTitleText.getText() + " " + button.getText());
                timeText.setTextColor(getResources().getColor(R.color.lightgray));
                datePopup.dismiss();
            }
        });
        timeSelectGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) group.findViewById(checkedId);
                selectedTimeIndex = checkedId;
                pickedDayIndex = selectedDayIndex;
                timeText.setText(dateTitleText.getText() + " " + button.getText());
                timeText.setTextColor(getResources().getColor(R.color.lightgray));
                datePopup.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Volley request delivers no response, so pending callbacks for this tag do
        // not run while the fragment is paused.
        CrashApplication.getHttpQueue().cancelAll(mTag);

    }
}
