/*
 * Covers what happens when the app starts from its launcher intent: the splash shows the device
 * brand and model, then either opens the category list or, if a password is stored, asks for it
 * first. launch waits for the splash's delay thread and then runs the looper so the follow-up
 * start has happened before anything is checked.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.tools.SharedPreferencesTools;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher's splash and the start-up password. */
public class StartTest extends AppTestCase {

	/**
	 * Joining splash.thread and then idling the looper makes the delayed next step happen before
	 * the test looks at started activities.
	 */
	static SplashActivity launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashActivity splash = start(SplashActivity.class, launch);
		splash.thread.join();
		idle();
		return splash;
	}

	/**
	 * Writes to the same preferences file and SECRET key that the settings screen uses.
	 */
	static void storePassword(String password) {
		SharedPreferencesTools.getInstance().putString(Settings.SETTING_FILE,
				StaticStrings.SECRET, password, RuntimeEnvironment.getApplication());
	}

	@Test
	public void splashShowsTheModelThenOpensTheMainScreen() throws Exception {
		SplashActivity splash = launch();
		assertEquals(Build.BRAND + " " + Build.MODEL,
				((TextView) splash.findViewById(R.id.splash_tv_model)).getText().toString());
		assertEquals(Build.MODEL, StaticStrings.phoneInfo.phoneModel);
		assertEquals(NoteCatListActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedPasswordIsAskedForAtStart() throws Exception {
		storePassword("1234");
		SplashActivity splash = launch();
		// With a password stored, nothing starts until the dialog is answered. The entry " 1234 "
		// matches because the input is trimmed.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		((EditText) dialogView()).setText(" 1234 ");
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals(NoteCatListActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		SplashActivity second = launch();
		((EditText) dialogView()).setText("4321");
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		// A wrong password shows a toast and finishes the splash without starting anything.
		assertEquals("密码不匹配", toast());
		assertTrue(second.isFinishing());
		assertNull(shadowOf(second).peekNextStartedActivity());
	}

	@Test
	public void splashLeftWithinTheFirstSecondOpensNothing() throws Exception {
		// The splash is paused right after setup, before its delay thread finishes. Once that
		// thread ends and the looper runs, no activity has been started.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class)
				.setup();
		Thread delay = splash.get().thread;
		splash.pause();
		delay.join();
		idle();
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
	}
}
