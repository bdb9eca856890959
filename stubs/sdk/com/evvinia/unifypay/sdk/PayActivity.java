/*
 * Stand-in for the payment SDK's payment screen: it takes no payment and answers at once that the
 * order is unpaid.
 */
package com.evvinia.unifypay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<?, ?> params = (Map<?, ?>) getIntent().getSerializableExtra("params");
        setResult(RESULT_OK, new Intent().putExtra("retCode", 10001)
                .putExtra("retErrmsg", "订单" + params.get("reqsn") + "未支付"));
        finish();
    }
}
