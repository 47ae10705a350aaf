package com.melrevio.mobile.passengercore.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melrevio.mobile.passenger.R;

/**
 * Tells the user whether an alert SMS was sent, from the result code of its broadcast.
 */
public class SendMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int message = getResultCode() == Activity.RESULT_OK ? R.string.sms_sent : R.string.sms_not_sent;
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
