package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.util.BirthNumerology;
import app.util.LocaleUtils;
import util.StatusBarHelper;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;

/**
 * 成人免费报告: the code report of a birthday for users who have not bought it (the adult twin
 * of V9CountReportChildActivity; paid users get V9CountReportVipActivity). It shows the free part
 * worked out on the phone (core number, type, description, keywords) and sells the full report,
 * product 5, through PayReportActivity, which opens the VIP report after payment and finishes
 * this screen through instance.
 */
public class V9CountReportNVipActivity extends Activity {

    public static V9CountReportNVipActivity instance;

    public Context hostContext;
    public ImageButton backButton;
    public TextView nameText, birthdayText, codeText, typeText, descriptionText, keywordsText, reportText;

    public int birthYear, birthMonth, birthDay;
    public boolean isLunar;
    public String orderName, orderId, addressbookId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_countreport_nvip);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        hostContext = this;
        instance = this;

        // The callers put these either as extras or in a Bundle; both read the same way.
        Intent intent = getIntent();
        birthYear = intent.getIntExtra("year", 0);
        birthMonth = intent.getIntExtra("month", 0);
        birthDay = intent.getIntExtra("day", 0);
        isLunar = intent.getBooleanExtra("is_lunar", false);
        orderName = intent.getStringExtra("name");
        if (null == orderName) orderName = "";
        orderId = intent.getStringExtra("orderId");
        if (null == orderId) orderId = "";
        addressbookId = intent.getStringExtra("addressbook_id");
        if (null == addressbookId) addressbookId = "";

        initViews();
        showFreeReport();
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameText = (TextView) findViewById(R.id.name_tv);
        birthdayText = (TextView) findViewById(R.id.birthday_tv);
        codeText = (TextView) findViewById(R.id.code_tv);
        typeText = (TextView) findViewById(R.id.type_tv);
        descriptionText = (TextView) findViewById(R.id.description_tv);
        keywordsText = (TextView) findViewById(R.id.keywords_tv);
        reportText = (TextView) findViewById(R.id.report_tv);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        reportText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a stored name the report's name is asked first.
                if ("".equals(orderName)) {
                    askName();
                } else {
                    toPay(orderName);
                }
            }
        });
    }

    /**
     * 免费部分: the chart of the eight birth digits (dd MM yyyy) and the texts of its core number.
     */
    public final void showFreeReport() {
        nameText.setText(orderName);
        birthdayText.setText(birthYear + "-" + (birthMonth < 10 ? "0" + birthMonth : birthMonth) + "-" + (birthDay < 10 ? "0" + birthDay : birthDay) + (isLunar ? "（农历）" : ""));
        BirthNumerology numerology = new BirthNumerology(String.format("%02d%02d%04d", birthDay, birthMonth, birthYear));
        codeText.setText(numerology.getCoreNumber());
        typeText.setText(numerology.getTypeName());
        descriptionText.setText(numerology.getDescription());
        keywordsText.setText(numerology.getKeywords());
    }

    public void askName() {
        final EditText nameEdit = new EditText(hostContext);
        nameEdit.setHint("请输入测评人姓名");
        new AlertDialog.Builder(hostContext)
                .setView(nameEdit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        if (name.length() == 0) {
                            Toast.makeText(hostContext, "请输入正确的名字", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        toPay(name);
                    }
                })
                .show();
    }

    /**
     * Guests go to login. Everyone else pays product 5 (the adult report) for this birthday.
     */
    public void toPay(String name) {
        if (CrashApplication.isGuester()) {
            Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
            return;
        }
        Intent intent = new Intent(hostContext, PayReportActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("product_id", 5);
        intent.putExtra("orderId", orderId);
        intent.putExtra("addressbook_id", addressbookId);
        intent.putExtra("birthday", birthYear + "-" + (birthMonth < 10 ? "0" + birthMonth : birthMonth) + "-" + (birthDay < 10 ? "0" + birthDay : birthDay));
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
