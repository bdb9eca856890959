/*
 * Stand-in for the host app and the touch screen, run under Robolectric by
 *   mvn test -Dtest=HostApp -Dorder=stubs/order.properties -Dtaps=pay,2,pay,up
 * It starts the real MainActivity with the order's extras, prints the result broadcasts it receives,
 * plays the taps (a number: that bank row; pay: ok_bt; up: the action bar's Up) and prints the screen.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinia.test.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import plus.H59BD5527.R;

@RunWith(RobolectricTestRunner.class)
public class HostApp {
    @Test
    public void run() throws Exception {
        Properties order = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("order")), StandardCharsets.UTF_8)) {
            order.load(in);
        }
        Context host = RuntimeEnvironment.getApplication();
        host.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast: retCode=" + intent.getIntExtra("retCode", 0)
                        + " retErrmsg=" + intent.getStringExtra("retErrmsg"));
            }
        }, new IntentFilter("com.evvinia.test.MainActivity"), "woku.evvinia.limit", null, Context.RECEIVER_EXPORTED);
        Intent intent = new Intent(host, MainActivity.class);
        for (String name : order.stringPropertyNames()) {
            intent.putExtra(name, order.getProperty(name));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity screen = controller.get();
        show("launch", screen);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty() || screen.isDestroyed()) {
                continue;
            }
            if (tap.equals("pay")) {
                screen.findViewById(R.id.ok_bt).performClick();
            } else if (tap.equals("up")) {
                shadowOf(screen).clickMenuItem(android.R.id.home);
            } else {
                ((RecyclerView) screen.findViewById(R.id.rv)).getChildAt(Integer.parseInt(tap) - 1).performClick();
            }
            show("tap " + tap, screen);
            // Robolectric only records an activity started for a result, so the next one after
            // each tap is built here and its result is handed back to the screen, which Android
            // would do by itself; at most one is served per tap.
            IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (started != null) {
                Class<? extends Activity> sdk = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity answer = Robolectric.buildActivity(sdk, started.intent).setup().get();
                shadowOf(screen).receiveResult(started.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
                show("result of " + sdk.getSimpleName() + " (request " + started.requestCode + ")", screen);
            }
            if (screen.isFinishing()) {
                // Android takes a finishing activity through pause, stop and destroy on its own,
                // but under Robolectric the controller has to drive those steps.
                controller.pause().stop().destroy();
                show("closed", screen);
            }
        }
    }

    private static void show(String step, MainActivity screen) {
        // Tasks posted to the main looper run only when it is idled here, unlike a device, where
        // they run by themselves.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step);
        if (screen.isDestroyed()) {
            return;
        }
        System.out.println("title: " + screen.getSupportActionBar().getTitle());
        System.out.println("shop: " + text(screen, R.id.at_pos) + "  amount: " + text(screen, R.id.at_money)
                + "  order: " + text(screen, R.id.at_number));
        RecyclerView rows = screen.findViewById(R.id.rv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView bank = rows.getChildAt(i).findViewById(R.id.item_bank);
            boolean marked = shadowOf(bank.getCompoundDrawablesRelative()[2]).getCreatedFromResId() == R.drawable.single_check;
            System.out.println("  " + (i + 1) + ". " + bank.getText() + (marked ? "  [x]" : "  [ ]"));
        }
        System.out.println("button: " + text(screen, R.id.ok_bt));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("progress dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "hidden"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
