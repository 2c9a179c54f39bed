/*
 * Turns an alarm broadcast into a status-bar reminder. When the intent carries the reminder
 * action, it plays the default tone and builds an intent that opens NoteContent. It then posts a
 * tap-to-open notification wrapping that intent. The note and category ids pass unchanged from the
 * broadcast extras into the notification's intent.
 */
package cn.edu.seltetec.zxy.happynote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.edu.seltetec.zxy.happynote.NoteContent;
import cn.edu.seltetec.zxy.happynote.NoteListActivity;
import cn.edu.seltetec.zxy.happynote.R;
import cn.edu.seltetec.zxy.happynote.tools.CommonFunc;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;

public class AlermReceiever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("happyNote", "AlermReceiever, receiver .....");
		// A missing note id becomes -1 and a missing category id becomes 1, and both are forwarded
		// as they are.
		int noteid = intent.getIntExtra(NoteListActivity.NOTE_ID_KEY, -1);
		int catid = intent.getIntExtra(NoteListActivity.CAT_ID_KEY, 1);
		Log.i("AlermReceiever", "AlermReceiever ,catid:noteid   " + catid
				+ " : " + noteid);
		Intent data = null;
		PendingIntent pintent = null;
		NotificationManager notificationManager = null;
		String action = intent.getAction();
		// Only the ALERM_ACTION broadcast raises a notification; any other action is received
		// and ignored.
		if (StaticStrings.ALERM_ACTION.equals(action)) {
			data = new Intent();
			data.setClass(context, NoteContent.class);
			CommonFunc.playDefaultTong(context);
			data.putExtra(NoteListActivity.NOTE_ID_KEY, noteid);
			data.putExtra(NoteListActivity.CAT_ID_KEY, catid);
			// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP closes
			// activities above an already running NoteContent.
			data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each alarm
			// overwrites the extras left by the previous one.
			pintent = PendingIntent.getActivity(context, 0, data,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = null;
			notification = new Notification(R.drawable.icon, "您有一条乐记便签提醒，点击查看!",
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, "乐记便签提醒",
					"您有一条乐记便签提醒，点击查看!", pintent);
			// The fixed id 0 makes a later reminder replace one still showing, and
			// FLAG_AUTO_CANCEL removes it once tapped.
			notificationManager.notify(0, notification);
		}
	}
}
