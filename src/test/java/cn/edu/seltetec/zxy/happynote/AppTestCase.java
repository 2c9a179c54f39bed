/*
 * Base for the app's Robolectric tests. It holds static helpers that start activities, follow the
 * intent an activity started, drain the main looper, read the latest toast and dialog, and query
 * or insert rows through the note provider. After every test the database helper singleton is
 * closed and its static field cleared by reflection, so each test opens the database anew.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.service.DBService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: each test runs as a fresh process of the app, so the database singleton
 * that a process keeps is dropped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@After
	public void endProcess() throws Exception {
		// The field is looked up by name, so renaming it in DBService makes every test fail here
		// with NoSuchFieldException.
		Field instance = DBService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		DBService helper = (DBService) instance.get(null);
		if (helper != null) {
			helper.close();
		}
		instance.set(null, null);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// fully shown.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts the screen that the activity asked for, as Android would. */
	static ActivityController<? extends Activity> follow(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so each follow needs its
		// own started activity; with none, next is null and this throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup();
	}

	/** The drawable that the screen's skin was made from. */
	static int skin(Activity activity) {
		return shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses a button of the latest dialog. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		// Draining after the click lets work the button posted run before the test checks its
		// effects.
		idle();
	}

	static View dialogView() {
		return shadowOf(dialog()).getView();
	}

	static Cursor query(Uri uri, String selection) {
		return RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, null, selection, null, null);
	}

	static int count(Uri uri, String selection) {
		Cursor c = query(uri, selection);
		int n = c.getCount();
		c.close();
		return n;
	}

	static int insertCatalog(String title, int bg) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("bg_color", bg);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(NoteProvider.CATALLOG_URI, values);
		// The new row's id is read from the last path segment of the returned URI, so a URI ending
		// in /5 gives 5.
		return Integer.parseInt(uri.getLastPathSegment());
	}

	static int insertNote(int catId, String content, int bg) {
		ContentValues values = new ContentValues();
		// The content is stored as the title too.
		values.put("title", content);
		values.put("content", content);
		values.put("catalog_id", catId);
		values.put("bg_color", bg);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(NoteProvider.NOTE_URI, values);
		return Integer.parseInt(uri.getLastPathSegment());
	}
}
