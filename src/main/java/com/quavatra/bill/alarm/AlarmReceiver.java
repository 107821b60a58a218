/*
 * Receives broadcasts and, for the repeating-timer action, shows a short toast in the receiving
 * context.
 */
package com.quavatra.bill.alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver{

	private NotificationManager notificationManager = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only this exact action string produces the toast; broadcasts with any other action do
		// nothing.
		if (intent.getAction().equals("TIMER_ACTION_REPEATING")) {
			Toast.makeText(context,"123456789",Toast.LENGTH_SHORT).show();
		}

	}
}
