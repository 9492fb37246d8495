/*
 * Stand-in for Google Analytics' campaign receiver (the analytics service cannot be reached here):
 * it writes the install referrer it is handed to the log.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTracking", "referrer: " + intent.getStringExtra("referrer"));
    }
}
