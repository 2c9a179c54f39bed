/*
 * Sends the reminder broadcast, "alerm_action" for note 2 in category 1, straight to the app's own
 * receiver, then checks the shadowed vibrator and notification manager. fire sets the ring volume
 * first, because the receiver's choice between ringing, vibrating and staying silent depends on
 * it. Whether the ringtone can play depends on whether ShadowMediaPlayer was given media info for
 * the default ringtone URI.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** The reminder broadcast rings or vibrates and posts a notification. */
public class ReminderTest extends AppTestCase {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets the ring volume before broadcasting, sends the intent to this package only, and idles
	 * the looper so the receiver's work runs before the checks.
	 */
	static void fire(int volume) {
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
		app().sendBroadcast(new Intent("alerm_action").setPackage(app().getPackageName())
				.putExtra(NoteListActivity.NOTE_ID_KEY, 2)
				.putExtra(NoteListActivity.CAT_ID_KEY, 1));
		idle();
	}

	static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Test
	public void reminderBroadcastRingsAndPostsANotificationThatOpensTheNote() {
		// Registers a 3000 ms default ringtone with ShadowMediaPlayer so that it can play. Without
		// this entry the player fails, which is the path the second test covers.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		fire(5);
		// Because the ringtone plays, the phone does not vibrate.
		assertFalse(vibrator().isVibrating());
		NotificationManager manager = (NotificationManager) app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals(R.drawable.icon, notification.icon);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The notification's content intent opens NoteContent with the same note and category ids
		// the broadcast carried.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NoteContent.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra(NoteListActivity.NOTE_ID_KEY, -1));
		assertEquals(1, open.getIntExtra(NoteListActivity.CAT_ID_KEY, -1));
	}

	@Test
	public void ringtoneThatFailsVibratesAndMutedPhoneStaysSilent() {
		// At volume 0 nothing rings and nothing vibrates.
		fire(0);
		assertFalse(vibrator().isVibrating());
		// At volume 5 with no media info the ringtone fails, so the receiver falls back to a 2500
		// ms vibration.
		fire(5);
		assertTrue(vibrator().isVibrating());
		assertEquals(2500, vibrator().getMilliseconds());
	}
}
