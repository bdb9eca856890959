/*
 * Drives the real payment screen under Robolectric, given an order and a two-bank list as launch
 * extras, and checks what it shows, which bank row is marked, what it hands the payment SDK's
 * activity and what result it broadcasts to the host. Before each test, open() registers a
 * receiver that records every result broadcast and then builds the screen. Work the screen posts
 * to the main looper runs only when idle() drains it, so every tap and result is followed by
 * idle().
 */
package com.evvinia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvinia.unifypay.sdk.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plus.H59BD5527.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every result broadcast the screen sends, in order; tests count them to show the result is
     * reported once.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity screen;

    @Before
    public void open() {
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.evvinia.test.MainActivity"), "woku.evvinia.limit", null, Context.RECEIVER_EXPORTED);
        // trxamt is in cents, so 1234 is shown as ¥12.34; the order of the bankList JSON array
        // sets the row order, with ICBC first.
        Intent order = new Intent(app, MainActivity.class).putExtra("trxamt", "1234").putExtra("cusName", "小店")
                .putExtra("reqsn", "NO1001").putExtra("subject", "茶").putExtra("validtime", "30").putExtra("bankList",
                        "[{\"bankCode\":\"ICBC\",\"bankName\":\"工商银行\",\"bankIconPath\":\"/none.png\"},"
                                + "{\"bankCode\":\"CCB\",\"bankName\":\"建设银行\",\"bankIconPath\":\"/none.png\"}]");
        controller = Robolectric.buildActivity(MainActivity.class, order).setup();
        screen = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down stops one test's image loads from
        // leaking into the next.
        Glide.tearDown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View row(int index) {
        return ((RecyclerView) screen.findViewById(R.id.rv)).getChildAt(index);
    }

    private int mark(int index) {
        TextView bank = row(index).findViewById(R.id.item_bank);
        // Index 2 of the relative compound drawables is the end drawable, where the check mark
        // sits; Robolectric records which resource it was made from.
        return shadowOf(bank.getCompoundDrawablesRelative()[2]).getCreatedFromResId();
    }

    private void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * Picks the first row (ICBC), then confirms, and returns the SDK launch that this produced, or
     * null if there was none.
     */
    private IntentForResult pickAndConfirm() {
        tap(row(0));
        tap(screen.findViewById(R.id.ok_bt));
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void opensTheOrder() {
        assertEquals("小店", text(R.id.at_pos));
        assertEquals("¥12.34", text(R.id.at_money));
        assertEquals("NO1001", text(R.id.at_number));
        assertEquals("确认支付12.34元", text(R.id.ok_bt));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv)).getChildCount());
        assertEquals("建设银行", ((TextView) row(1).findViewById(R.id.item_bank)).getText().toString());
        assertEquals(R.drawable.single_uncheck, mark(0));
    }

    @Test
    public void pickMarksOnlyThatBank() {
        tap(row(1));
        assertEquals(R.drawable.single_uncheck, mark(0));
        assertEquals(R.drawable.single_check, mark(1));
        tap(row(0));
        assertEquals(R.drawable.single_check, mark(0));
        assertEquals(R.drawable.single_uncheck, mark(1));
    }

    @Test
    public void confirmNeedsABankThenSignsAndPays() throws Exception {
        tap(screen.findViewById(R.id.ok_bt));
        // With no bank picked, the confirm button only shows a toast and starts nothing.
        assertEquals("请选择支付银行!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        IntentForResult started = pickAndConfirm();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2001, started.requestCode);
        Map<?, ?> params = (Map<?, ?>) started.intent.getSerializableExtra("params");
        assertEquals("ICBC", params.get("paytype"));
        // The sign is the lowercase MD5 hex of the order fields plus appid, cusid and key, sorted
        // by key and joined raw with &, with paytype left out; %032x keeps any leading zeros.
        String signed = "appid=YOUR_APPID&cusid=YOUR_CUSID&key=YOUR_KEY&reqsn=NO1001&subject=茶&trxamt=1234&validtime=30";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), params.get("sign"));

        // Robolectric does not run started activities, so the test builds the SDK's PayActivity
        // from the same intent and hands its result back itself.
        Activity sdk = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        shadowOf(screen).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        idle();
        assertEquals("订单NO1001未支付", ShadowToast.getTextOfLatestToast());
        // An unpaid answer shows its message as a toast and leaves the screen open for another
        // try.
        assertFalse(screen.isFinishing());

        // The bank picked earlier stays selected, so confirming again starts the SDK at once.
        tap(screen.findViewById(R.id.ok_bt));
        started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        controller.pause().stop().destroy();
        idle();
        // After destroy, the first broadcast carries the SDK's earlier unpaid answer, not the
        // later cancel or the Up press.
        assertEquals(10001, broadcasts.get(0).getIntExtra("retCode", 0));
        assertEquals("订单NO1001未支付", broadcasts.get(0).getStringExtra("retErrmsg"));
    }

    @Test
    public void paidAnswerReportsAndCloses() {
        IntentForResult started = pickAndConfirm();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("retCode", 10000));
        idle();
        assertEquals("下单成功!", ShadowToast.getTextOfLatestToast());
        // A paid answer shows a toast, finishes the screen and broadcasts 10000 at once, before
        // destroy; destroying afterwards adds no second broadcast.
        assertTrue(screen.isFinishing());
        assertEquals(1, broadcasts.size());
        assertEquals(10000, broadcasts.get(0).getIntExtra("retCode", 0));

        controller.pause().stop().destroy();
        idle();
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void upCancels() {
        controller.recreate();
        idle();
        // Recreating the activity, as on a configuration change, reports nothing to the host.
        assertTrue(broadcasts.isEmpty());
        // The controller now holds the new instance; the old reference points at a destroyed
        // screen.
        screen = controller.get();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        idle();
        // Leaving by Up with no SDK answer reports 10003 with a cancel message.
        assertEquals(10003, broadcasts.get(0).getIntExtra("retCode", 0));
        assertEquals("用户取消", broadcasts.get(0).getStringExtra("retErrmsg"));
    }
}
