/*
 * Tests the note editor, which is started with a category id and an optional note id. The tests
 * cover loading a note and saving it on pause, the four colour themes stored by index, trimming
 * and titling of new notes, and sharing the text by SMS. They also cover the reminder, set through
 * a time dialog and a date picker, that ends in an alarm. Helpers build the editor, read one note
 * column by id and drive the reminder dialogs.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The note editor, its reminder and SMS sharing. */
public class NoteContentTest extends AppTestCase {

	static ActivityController<NoteContent> editor(Integer noteId, int catId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteContent.class)
				.putExtra(NoteListActivity.CAT_ID_KEY, catId);
		// Without a note id the editor opens a new, unsaved note.
		if (noteId != null) {
			intent.putExtra(NoteListActivity.NOTE_ID_KEY, noteId);
		}
		return Robolectric.buildActivity(NoteContent.class, intent).setup();
	}

	static EditText text(NoteContent note) {
		return note.findViewById(R.id.note_et_content);
	}

	static String column(int noteId, String name) {
		Cursor c = query(NoteProvider.NOTE_URI, "_id=" + noteId);
		c.moveToFirst();
		// getString returns numeric columns as text, so callers compare strings or parse longs.
		String value = c.getString(c.getColumnIndex(name));
		c.close();
		return value;
	}

	@Test
	public void loadsTheNoteAndSavesEditsWhenLeft() {
		int id = insertNote(1, "旧内容", 3);
		ActivityController<NoteContent> editor = editor(id, 1);
		NoteContent note = editor.get();
		assertEquals("旧内容", text(note).getText().toString());
		String modified = column(id, "modified");
		// The subtitle shows the stored modified time as HH:mm in the default time zone.
		assertEquals(new SimpleDateFormat("HH:mm").format(Long.parseLong(modified)),
				((TextView) note.findViewById(R.id.notecontent_subtitle_note_time)).getText());
		// The bg_color of 3 given at insert shows as the fourth radio.
		assertTrue(((RadioButton) note.findViewById(R.id.catmag_editor_rb4)).isChecked());
		text(note).setText("新内容");
		editor.pause();
		assertEquals("新内容", column(id, "content"));
		// Two notes existed before the insert, and saving an existing note adds no row.
		assertEquals(2 + 1, count(NoteProvider.NOTE_URI, null));
	}

	@Test
	public void eachThemeRadioIsSavedAsItsOrdinalAndShownAgain() {
		int[] radios = { R.id.catmag_editor_rb1, R.id.catmag_editor_rb2, R.id.catmag_editor_rb3,
				R.id.catmag_editor_rb4 };
		int[] titles = { R.drawable.note_title_bg_liggreen, R.drawable.note_title_bg_red,
				R.drawable.note_title_bg_violet, R.drawable.note_title_bg_lightyellow };
		int[] bodies = { R.drawable.cornor_green_bg, R.drawable.cornor_lightred_bg,
				R.drawable.cornor_lightyeblue_bg, R.drawable.cornor_lightyellow_bg };
		int id = insertNote(1, "颜色", 0);
		for (int i = 0; i < radios.length; i++) {
			// The neighbouring radio is checked before the wanted one, so checking the wanted one
			// is always a change, even when it was already saved.
			ActivityController<NoteContent> editor = editor(id, 1);
			((RadioButton) editor.get().findViewById(radios[(i + 1) % 4])).setChecked(true);
			((RadioButton) editor.get().findViewById(radios[i])).setChecked(true);
			editor.pause();
			// The saved bg_color is the radio's index, 0 to 3, read back as a string.
			assertEquals("" + i, column(id, "bg_color"));
			NoteContent again = editor(id, 1).get();
			assertTrue(((RadioButton) again.findViewById(radios[i])).isChecked());
			// The title bar and body backgrounds follow the same index.
			assertEquals(titles[i], shadowOf(again.findViewById(R.id.notecontent_subtitle_bg)
					.getBackground()).getCreatedFromResId());
			assertEquals(bodies[i], shadowOf(again.findViewById(R.id.notecontent_content_bg)
					.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void newNoteTakesItsTitleFromTrimmedTextAndEmptyTextSavesNothing() {
		ActivityController<NoteContent> empty = editor(null, 1);
		text(empty.get()).setText("   ");
		empty.pause();
		// Whitespace-only text saves nothing, so only the two earlier notes remain.
		assertEquals(2, count(NoteProvider.NOTE_URI, null));

		ActivityController<NoteContent> editor = editor(null, 1);
		String body = "0123456789abcdefghijklmnopqrstuvwxyz";
		// Thirty-six characters between spaces and a newline: the content is stored trimmed and
		// the title is its first 30 characters.
		text(editor.get()).setText("  " + body + " \n");
		// The second pause must update the saved note, since exactly one matching row is expected.
		editor.pause().resume().pause();
		assertEquals(1, count(NoteProvider.NOTE_URI,
				"title='" + body.substring(0, 30) + "' AND content='" + body + "' AND catalog_id=1"));
	}

	/** Chooses a date some days from now, the current time of day, and confirms. */
	static AlertDialog remind(NoteContent note, int days) {
		// The clock opens a time dialog, and its choose-now button opens a date picker, which must
		// be confirmed and the looper drained before the time dialog is confirmed.
		note.findViewById(R.id.notecontent_img_clock).performClick();
		AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
		time.findViewById(R.id.btn_choose_now).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// A negative count picks a past date.
		day.add(Calendar.DAY_OF_MONTH, days);
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return time;
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void reminderSavesTheNewNoteAndSetsTheAlarm() {
		NoteContent note = editor(null, 1).get();
		text(note).setText("看牙医");
		remind(note, 3);
		Cursor c = query(NoteProvider.NOTE_URI, "content='看牙医'");
		assertTrue(c.moveToFirst());
		int id = c.getInt(c.getColumnIndex("_id"));
		long motion = c.getLong(c.getColumnIndex("motiontime"));
		c.close();
		// The alarm fires at the saved motiontime, more than two days ahead.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(motion, alarm.triggerAtTime);
		assertTrue(motion > System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("alerm_action", fired.getAction());
		assertEquals(id, fired.getIntExtra(NoteListActivity.NOTE_ID_KEY, -1));
		assertEquals(1, fired.getIntExtra(NoteListActivity.CAT_ID_KEY, -1));
		String metion = ((TextView) note.findViewById(R.id.notecontent_subtitle_metion_time))
				.getText().toString();
		// The label counts down from the remaining time, which falls just short of three days
		// here.
		assertEquals("2天  23小时后提醒", metion);
		// Note 2 existed before the test; a later reminder for it schedules a second alarm and
		// saves its edited text too.
		NoteContent edited = editor(2, 1).get();
		text(edited).setText("改过的内容");
		remind(edited, 4);
		assertEquals(2, alarms().getScheduledAlarms().size());
		assertEquals("改过的内容", text(edited).getText().toString());
		assertEquals("改过的内容", column(2, "content"));
		assertTrue(Long.parseLong(column(2, "motiontime")) > motion);
	}

	@Test
	public void reminderInThePastIsRefused() {
		NoteContent note = editor(insertNote(1, "过期", 1), 1).get();
		remind(note, -2);
		// A past date is refused, with no alarm set and an empty label.
		assertTrue(ShadowToast.showedToast("提示：设置时间须大于当前时间"));
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals("", ((TextView) note.findViewById(R.id.notecontent_subtitle_metion_time))
				.getText().toString());
	}

	@Test
	public void envelopeSendsTheTextAsSms() {
		NoteContent note = editor(null, 1).get();
		note.findViewById(R.id.notecontent_img_envolop).performClick();
		// Empty content is refused and no activity starts.
		assertEquals("提示：内容不可为空.", toast());
		assertNull(shadowOf(note).getNextStartedActivity());
		text(note).setText(" 明天见 ");
		note.findViewById(R.id.notecontent_img_envolop).performClick();
		Intent sms = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: without a number leaves the recipient open, and the body is sent trimmed.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("明天见", sms.getStringExtra("sms_body"));
	}
}
