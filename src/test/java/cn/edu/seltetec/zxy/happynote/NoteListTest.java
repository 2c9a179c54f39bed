/*
 * Checks the note list screen of one category under Robolectric. Each test writes categories and
 * notes through the content provider, opens the screen with the same category id and title extras
 * the category list sends, and then checks the rows, the activities that taps start, and what
 * delete mode does. The screen is held through its ActivityController so a later pause and resume
 * can show that it reloads from the provider.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The notes of one category. */
public class NoteListTest extends AppTestCase {

	/**
	 * Uses setup() so the activity is created, started, resumed and visible before the caller
	 * reads views. The controller is returned so a test can pause and resume it later.
	 */
	static ActivityController<NoteListActivity> open(int catId, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
				.putExtra(NoteCatListActivity.SELECTED_CAT_ID, catId)
				.putExtra(NoteCatListActivity.SELECTED_CAT_TITLE, title);
		return Robolectric.buildActivity(NoteListActivity.class, intent).setup();
	}

	@Test
	public void listsTheCategoryNotesAndOpensAddsAndDeletesThem() {
		int work = insertCatalog("工作", R.drawable.catalog_bg_red);
		int report = insertNote(work, "周报", 3);
		// The second note is inserted by hand so that its modified time can be set to 9:05 today.
		// Only the hour and minute are changed, so the rest of the time comes from now.
		ContentValues monthly = new ContentValues();
		monthly.put("title", "月报");
		monthly.put("catalog_id", work);
		Calendar nine = Calendar.getInstance();
		nine.set(Calendar.HOUR_OF_DAY, 9);
		nine.set(Calendar.MINUTE, 5);
		monthly.put("modified", nine.getTimeInMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProvider.NOTE_URI, monthly);
		ActivityController<NoteListActivity> screen = open(work, "工作");
		NoteListActivity list = screen.get();
		assertEquals("工作", ((TextView) list.findViewById(R.id.notelist_cat_title)).getText());
		ListView notes = list.findViewById(R.id.noteListView);
		assertEquals(2, notes.getAdapter().getCount());
		// The test does not assume the adapter's order. pos is the position of the report row,
		// found by its title, and 1 - pos is the only other row of the two.
		int pos = "周报".equals(((TextView) notes.getAdapter().getView(0, null, notes)
				.findViewById(R.id.note_item_title)).getText().toString()) ? 0 : 1;
		View row = notes.getAdapter().getView(pos, null, notes);
		assertEquals(R.drawable.note_item_bg_lightyellow,
				shadowOf(row.getBackground()).getCreatedFromResId());
		// Delete icons stay hidden until delete mode is switched on.
		assertEquals(View.GONE, row.findViewById(R.id.note_item_img_del).getVisibility());
		// The 9:05 time is shown as "9:05", with the hour not padded and the minute padded to two
		// digits.
		assertEquals("9:05", ((TextView) notes.getAdapter().getView(1 - pos, null, notes)
				.findViewById(R.id.note_item_time)).getText().toString());

		// Tapping a row starts an activity that carries both the note id and its category id.
		notes.performItemClick(row, pos, pos);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(report, opened.getIntExtra(NoteListActivity.NOTE_ID_KEY, -1));
		assertEquals(work, opened.getIntExtra(NoteListActivity.CAT_ID_KEY, -1));

		// The add button starts NoteContent with the category id but no note id, which is how the
		// editor is asked for a new note.
		list.findViewById(R.id.notelist_img_noteAdd).performClick();
		Intent added = shadowOf(list).getNextStartedActivity();
		assertEquals(NoteContent.class.getName(), added.getComponent().getClassName());
		assertTrue(!added.hasExtra(NoteListActivity.NOTE_ID_KEY));
		assertEquals(work, added.getIntExtra(NoteListActivity.CAT_ID_KEY, -1));

		// The row is fetched again after delete mode is switched on, because getView builds a new
		// view that reflects the current mode.
		list.findViewById(R.id.notelist_img_del).performClick();
		row = notes.getAdapter().getView(pos, null, notes);
		assertEquals(View.VISIBLE, row.findViewById(R.id.note_item_img_del).getVisibility());
		row.findViewById(R.id.note_item_img_del).performClick();
		// Confirming the dialog removes the note from the provider and from the list. The count
		// drops from 2 to 1.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("操作成功", toast());
		assertEquals(0, count(NoteProvider.NOTE_URI, "_id=" + report));
		assertEquals(1, notes.getAdapter().getCount());

		// The menu item with id Menu.FIRST + 2 leaves delete mode, so the row that remains hides
		// its icon again.
		shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 2);
		row = notes.getAdapter().getView(0, null, notes);
		assertEquals(View.GONE, row.findViewById(R.id.note_item_img_del).getVisibility());

		// The notes are deleted behind the screen's back. The pause and resume then show that the
		// list is requeried on resume instead of keeping its old rows.
		RuntimeEnvironment.getApplication().getContentResolver()
				.delete(NoteProvider.NOTE_URI, "catalog_id=" + work, null);
		screen.pause().resume();
		assertEquals(0, notes.getAdapter().getCount());
	}

	/**
	 * With no notes in the category, the screen shows a toast and starts exactly one NoteContent
	 * for that category. The final null check proves no second activity was started.
	 */
	@Test
	public void emptyCategoryToastsAndOpensANewNoteInIt() {
		int empty = insertCatalog("空", R.drawable.catalog_bg_green);
		NoteListActivity list = open(empty, "空").get();
		assertEquals("该分类下,暂无记录", toast());
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(NoteContent.class.getName(), next.getComponent().getClassName());
		assertEquals(empty, next.getIntExtra(NoteListActivity.CAT_ID_KEY, -1));
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}
}
