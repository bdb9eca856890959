/*
 * Stand-in for the payment SDK, a billing service that can't be had here. createPayment starts
 * PayActivity for a result, which answers that the order is unpaid.
 */
package com.evvinia.unifypay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class Evvinia {
    private static boolean debug;

    public static void debug() {
        debug = true;
    }

    public static void createPayment(Activity activity, HashMap<String, String> params, boolean flag) {
        if (debug) {
            Log.d("Evvinia", "createPayment " + params);
        }
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("params", params), 2001);
    }
}
