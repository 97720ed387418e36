package net.syrivik.mima96.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.syrivik.mima96.R;

/**
 * 银行转账汇款: opened by the pay screens for the bank-transfer channel (pay mode 4). Shows how
 * to pay by transfer, the same notice the enroll pay screen gives for it.
 */
public class BankInfoActivity extends Activity {

    public ImageButton backButton;
    public TextView infoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_info_activity);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        infoText = (TextView) findViewById(R.id.bank_info_tv);
        infoText.setText("您需要在汇款备注上请填写您的姓名，汇款完成后请将汇款凭证发至service@support.example并告知客服400-000-0000。我们收到到账通知后，您的订单将会变成已支付状态。");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
