/*
 * Payment screen that reads order fields and a JSON bank list from the launching intent's extras,
 * shows amount, order number and merchant, and lets the user pick one bank. Confirming checks that
 * an amount and a bank exist, builds and signs the order parameters, then calls
 * Evvinia.createPayment. onActivityResult records the outcome of request 2001 and, on success,
 * broadcasts it and finishes. When the activity truly finishes, onDestroy broadcasts a failure, or
 * a cancel with code 10003, so each ending sends one broadcast.
 */
package com.evvinia.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.evvinia.unifypay.sdk.Evvinia;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import plus.H59BD5527.R;

public class MainActivity extends AppCompatActivity {
    /**
     * appid and cusid are sent with every order. key only joins the MD5 sign input and is removed
     * again before the request goes out.
     */
    private static String appid = "YOUR_APPID";
    private static String key = "YOUR_KEY";
    private static String cusid = "YOUR_CUSID";
    private static String orgid = "YOUR_ORGID";


    private Context context = this;

    /**
     * Set only by onActivityResult for request 2001 with RESULT_OK. Until then resultCode stays 0,
     * which onDestroy treats as a user cancel.
     */
    private Intent result;
    private int resultCode;
    private int retCode;
    private String retErrmsg;

    private RecyclerView rv;
    private AppCompatTextView posat, moneyat, numat;
    private AppCompatButton okbt;
    private BankAdapter adapter;


    // 接收页面传递过来的参数
    // 以下为传递参数
    private String trxamt, reqsn, subject, cusName, trxreserve, limitpay, notifyurl, validtime,
            schemeurl;
    private List<Bank> list;
    /**
     * Code of the last tapped bank, sent as paytype. It stays null until a row is tapped, and
     * checkIsOk rejects it while null.
     */
    private String bankCode;

    private ProgressDialog dialog;

    /**
     * 1.获取支付参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_layout);
        Log.e("debug","MainActivity");
        // Each field falls back to an empty string when its extra is missing, and empty values are
        // later left out of the signature.
        Bundle extras = getIntent().getExtras();
        trxamt = extras.getString("trxamt", "");
        cusName = extras.getString("cusName", "");
        reqsn = extras.getString("reqsn", "");
        subject = extras.getString("subject", "");
        trxreserve = extras.getString("trxreserve", "");
        validtime = extras.getString("validtime", "");
        schemeurl = extras.getString("schemeurl", "");
        notifyurl = extras.getString("notifyurl", "");
        limitpay = extras.getString("limitpay", "");
        String bankList = extras.getString("bankList", "");

        Log.e("debug", "" + bankList);
        // bankList is a JSON array whose objects fastjson maps onto Bank's properties.
        list = JSON.parseArray(bankList, Bank.class);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        dialog = new ProgressDialog(context);

        Evvinia.debug(); // 开启调试

        // initUI must run first because addEvent attaches listeners to the adapter and button that
        // initUI creates.
        initUI();
        addEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) { // 旋转屏幕等重建时不是离开
            return;
        }
        // Reuses the launching intent, so the broadcast carries the original extras plus retCode
        // and retErrmsg.
        Intent oIntent = getIntent();
        oIntent.setAction("com.evvinia.test.MainActivity");
        oIntent.putExtra("retCode", retCode);
        oIntent.putExtra("retErrmsg", retErrmsg);
        setResult(RESULT_OK, oIntent);
        // resultCode is RESULT_OK only if onActivityResult accepted request 2001. A success
        // (10000) was already broadcast there, so only other codes are sent here.
        if (resultCode == RESULT_OK) {
            int retCode = result.getIntExtra("retCode",10001);
            if (retCode != 10000) {
                setResult(RESULT_OK, oIntent);
                Log.e("debug","onDestroy发起广播");
                // The permission argument limits delivery to receivers holding woku.evvinia.limit.
                sendBroadcast(oIntent,"woku.evvinia.limit");
            }
        } else {
            // No result came back, so the visit is reported as cancelled with code 10003.
            oIntent = getIntent().putExtra("retCode", 10003).putExtra("retErrmsg", "用户取消");
            setResult(RESULT_OK, oIntent);
            Log.e("debug","onDestroy发起广播");
            sendBroadcast(oIntent,"woku.evvinia.limit");
        }


    }

    /**
     * 金额转换从分转化成元
     *
     * @param amoutStr 分
     * @return 元
     */
    public static String divide(String amoutStr) {
        if (TextUtils.isEmpty(amoutStr)) { // 金额为空由 checkIsOk 提示
            return "";
        }
        // Fen become yuan by moving the decimal point: "12345" gives 123.45, "5" gives 0.05 and
        // "100" gives 1.00. Text that is not a number makes BigDecimal throw
        // NumberFormatException.
        BigDecimal b = new BigDecimal(amoutStr).movePointLeft(2);
        // Fixes two decimals, so "12.5" becomes 0.125 and rounds half up to 0.13.
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }


    /**
     * 2.初始化界面
     */
    private void initUI() {
        rv = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(layoutManager);
        adapter = new BankAdapter();
        rv.setAdapter(adapter);
        // A null list is allowed; the adapter then shows no rows.
        adapter.setList(list);
        posat = findViewById(R.id.at_pos);
        moneyat = findViewById(R.id.at_money);
        numat = findViewById(R.id.at_number);
        okbt = findViewById(R.id.ok_bt);
        moneyat.setText("¥" + divide(trxamt));
        numat.setText(reqsn);
        posat.setText(cusName);
        okbt.setText("确认支付" + divide(trxamt) + "元");
    }

    private void addEvent() {

        adapter.setOnItemClickListener(new BankAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, Bank entry) {
                bankCode = entry.getBankCode();
            }
        });

        okbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                // pay runs only after both checks pass; the progress dialog is dismissed in
                // onActivityResult.
                if (checkIsOk()) {
                    dialog.setMessage("正在支付处理，请稍等...");
                    dialog.show();
                    pay();
                }

                v.setEnabled(true);
            }
        });
    }

    private boolean checkIsOk() {
        if (TextUtils.isEmpty(trxamt)) {
            Toast.makeText(context, "支付金额不能为空!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(bankCode)) {
            Toast.makeText(context, "请选择支付银行!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 3.进行交易
     */
    public void pay() {
        // 下单参数
        HashMap<String, String> params = new HashMap<String, String>();
        // 交易金额
        params.put("trxamt", trxamt);
        // 商户订单编号
        params.put("reqsn", reqsn);
        // 支付标题
        params.put("subject", subject);
        // 透传异步返回字段
        params.put("trxreserve", trxreserve);
        // 订单有效时长
        params.put("validtime", validtime);
        // 支付跳转链接
        params.put("schemeurl", schemeurl);
        // 支付回调
        params.put("notifyurl", notifyurl);
        // 支付限制
        params.put("limitpay", limitpay);
        // appid
        params.put("appid", appid);
        // 商户号
        params.put("cusid", cusid);
        // sign
        params.put("sign", signParam(params));
        // 获取支付方式
        params.put("paytype", bankCode);
        // 创建支付：指定支付方式
        Evvinia.createPayment(this, params, false);
    }


    /**
     * 处理返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dialog.dismiss();
        // Any other request code, or any result other than RESULT_OK, only closes the dialog and
        // leaves the stored result state unchanged.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            this.resultCode = resultCode;
            result = data;
            // A missing retCode reads as 10001, which is handled as a failure.
            retCode = data.getIntExtra("retCode", 10001);
            retErrmsg = data.getStringExtra("retErrmsg");
            retErrmsg = TextUtils.isEmpty(retErrmsg) ? "" : retErrmsg;
            Log.d("retErrmsg", "retErrmsg: " + retErrmsg);
            if (retCode == 10000) /// 下单成功
            {
                Log.d("trxStatus", "trxStatus: " + data.getStringExtra("trxStatus"));
                Log.d("trxErrmsg", "trxErrmsg: " + data.getStringExtra("trxErrmsg"));
                Toast.makeText(context, "下单成功!", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK,data);
                Log.e("debug","onActivityResult发起广播");
                // The returned data, with the action set, becomes both the activity result and the
                // broadcast. finish then reaches onDestroy, which sees 10000 and sends nothing
                // more.
                sendBroadcast(data.setAction("com.evvinia.test.MainActivity"),"woku.evvinia.limit");
                finish();
            } else {
                // On failure the screen stays open so another bank can be tried. The failure is
                // broadcast only when the activity later finishes.
                Toast.makeText(context, retErrmsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 7.签名算法
     *
     * @param params 组装的参数
     * @return sign
     */
    private String signParam(HashMap<String, String> params) {
        // Keys are sorted and empty values skipped before hashing or signing. pay adds paytype
        // after this call, so the sign does not cover it.
        try {
            String sign;
            String signType = params.get("signtype");
            // pay never puts signtype, so calls from pay always take the MD5 branch.
            if (TextUtils.isEmpty(signType) || !"RSA".equals(signType)) {
                // key lands at its alphabetical place in the string, as in
                // ...&cusid=...&key=...&limitpay=..., and is removed right after so it is not
                // sent.
                params.put("key", key);
                String linkedParas = EncryptUtil.getSignStr(params, null, true);
                sign = EncryptUtil.md5(linkedParas.getBytes(StandardCharsets.UTF_8));
                params.remove("key");
            } else {
                String linkedParas = EncryptUtil.getSignStr(params, null, true);
                sign = EncryptUtil.rsa(linkedParas, "此处设置RSA私钥");
            }

            return sign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception yields null, which pay then stores as the sign value.
        return null;
    }
}
