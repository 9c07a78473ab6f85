package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN for Google Analytics' install-campaign receiver (Play services analytics, not served):
 * the app hands it the INSTALL_REFERRER broadcast after keeping the referrer itself. There is no
 * Google Analytics here to report the campaign to, so it keeps nothing.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
