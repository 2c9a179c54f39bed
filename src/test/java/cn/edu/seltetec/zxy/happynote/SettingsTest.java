/*
 * Checks that each option on the settings screen is saved to the Settings.SETTING_FILE preferences
 * and takes effect on other screens: underlines in the note editor, the start-up password, and the
 * skin. Changes apply the moment a checkbox changes or a dialog item is chosen, which is why a
 * freshly started Settings screen is used to read saved states back.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The settings screen. */
public class SettingsTest extends AppTestCase {

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SETTING_FILE, 0);
	}

	/**
	 * A canvas that only counts drawLine calls, so the editor's underlines can be counted without
	 * drawing anything.
	 */
	static class LineCounter extends Canvas {
		int lines;

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			lines++;
		}
	}

	/**
	 * Opens the editor on a new three-line note in category 1, lets the looper run, and draws the
	 * content view onto the counting canvas.
	 */
	static int linesDrawn() {
		NoteContent note = NoteContentTest.editor(insertNote(1, "一\n二\n三", 0), 1).get();
		idle();
		LineCounter canvas = new LineCounter();
		note.findViewById(R.id.note_et_content).draw(canvas);
		return canvas.lines;
	}

	@Test
	public void underlineIsSavedAndDrawsALineUnderEachLineOfTheNote() {
		// Underlines are off by default, so no lines are drawn.
		assertEquals(0, linesDrawn());
		Settings screen = start(Settings.class);
		((CheckBox) screen.findViewById(R.id.setting_underline)).setChecked(true);
		assertTrue(settings().getBoolean(Settings.SETTING_KEY_UNDERLINE, false));
		assertTrue(((CheckBox) start(Settings.class).findViewById(R.id.setting_underline))
				.isChecked());
		// One line is drawn for each of the note's three text lines.
		assertEquals(3, linesDrawn());
		((CheckBox) screen.findViewById(R.id.setting_underline)).setChecked(false);
		assertEquals(0, linesDrawn());
	}

	@Test
	public void passwordCheckboxSetsTheTrimmedPasswordAndUncheckingClearsIt() throws Exception {
		Settings screen = start(Settings.class);
		CheckBox password = screen.findViewById(R.id.setting_password);
		password.setChecked(true);
		((EditText) dialogView()).setText("   ");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入密码", toast());
		assertFalse(settings().contains(StaticStrings.SECRET));

		// Unchecking and checking again reopens the password dialog.
		password.setChecked(false);
		password.setChecked(true);
		((EditText) dialogView()).setText(" 2468 ");
		press(DialogInterface.BUTTON_POSITIVE);
		// The stored password is the input with the surrounding spaces trimmed.
		assertEquals("2468", settings().getString(StaticStrings.SECRET, null));
		assertEquals("密码已设置。", ((TextView) screen.findViewById(R.id.setting_tv_pwd)).getText());
		assertTrue(((CheckBox) start(Settings.class).findViewById(R.id.setting_password))
				.isChecked());

		password.setChecked(false);
		assertEquals("密码已清除", toast());
		assertFalse(settings().contains(StaticStrings.SECRET));
		// The default of true proves the flag was written as false, not merely removed.
		assertFalse(settings().getBoolean(Settings.SETTING_KEY_PASSWORD, true));
		// With the password cleared, the splash goes straight to the category list.
		SplashActivity splash = StartTest.launch();
		assertEquals(NoteCatListActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skinIsSavedAndEveryOpenScreenSwitchesToIt() {
		NoteCatListActivity main = start(NoteCatListActivity.class);
		assertEquals(R.drawable.note_bg, skin(main));
		Settings screen = start(Settings.class);
		screen.findViewById(R.id.setting_sikn).performClick();
		// Item 0 picks the boli skin and item 1 picks note_bg. idle lets the already open main
		// screen apply the change.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals(R.drawable.boli_bg, settings().getInt(Settings.SETTING_KEY_SKIN_VALUE, 0));
		assertEquals(R.drawable.boli_bg, skin(main));
		assertEquals(R.drawable.boli_bg, skin(start(About.class)));

		screen.findViewById(R.id.setting_sikn).performClick();
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals(R.drawable.note_bg, settings().getInt(Settings.SETTING_KEY_SKIN_VALUE, 0));
		assertEquals(R.drawable.note_bg, skin(screen));
	}
}
