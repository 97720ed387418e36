package net.syrivik.mima96.activity.wallet.uk;

import net.syrivik.mima96.activity.wallet.tw.V9TwWalletAddCompanyCardActivity;

/** The UK company bank-card form: the Taiwan form, saving the card to the UK endpoint. */
public class V9UkWalletAddCompanyCardActivity extends V9TwWalletAddCompanyCardActivity {

	@Override
	protected String saveUrl() {
		return "https://api.service.example/apiv3/uk/app/fc/user/bank/save";
	}
}
