package com.melrevio.mobile.passengercore.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melrevio.mobile.passenger.R;

/**
 * Tells the user whether an alert SMS was delivered, from the result code of its broadcast.
 */
public class DeliveredMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int message = getResultCode() == Activity.RESULT_OK ? R.string.sms_delivered : R.string.sms_not_delivered;
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
