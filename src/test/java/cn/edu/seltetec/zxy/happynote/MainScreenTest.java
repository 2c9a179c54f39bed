/*
 * Checks the main screen: its category list with counts and tag images, its latest-notes list, its
 * title buttons, and each menu item, which the tests select by id. Menu actions add, manage and
 * delete categories, create notes, back up to and restore from a JSON file on external storage,
 * set a start password, and open feedback, settings and about. Results are checked through toasts,
 * dialogs, started intents and provider queries. Shared helpers find rows by title and fill the
 * add dialog.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The main screen, its title buttons and its menu. */
public class MainScreenTest extends AppTestCase {

	/**
	 * Builds a fresh view for the first row whose name matches the title.
	 */
	static View row(ListView list, String title) {
		return list.getAdapter().getView(position(list, title), null, list);
	}

	static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.catalog_name);
			// Names read as the title between spaces, followed by the note count, as in " 默认类别
			// (2)", so matching " title " stops 工作 from matching a row named 工作日.
			if (name.getText().toString().startsWith(" " + title + " ")) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void mainScreenListsCategoriesAndLatestNotesAndOpensThem() {
		int work = insertCatalog("工作", R.drawable.catalog_bg_red);
		insertNote(work, "周报", 1);
		NoteCatListActivity main = start(NoteCatListActivity.class);
		ListView cats = main.findViewById(R.id.catalog_list);
		// Two rows: the inserted category and the default one.
		assertEquals(2, cats.getAdapter().getCount());
		View row = row(cats, "默认类别");
		// The default category holds two notes; 周报 belongs to the other row.
		assertEquals(" 默认类别  (2)", ((TextView) row.findViewById(R.id.catalog_name)).getText());
		assertEquals(R.drawable.catalog_item_point3, shadowOf(((ImageView) row
				.findViewById(R.id.catalog_tag)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.catalog_item_point1, shadowOf(((ImageView) row(cats, "工作")
				.findViewById(R.id.catalog_tag)).getDrawable()).getCreatedFromResId());

		ListView latest = main.findViewById(R.id.note_latest_list);
		// The latest list shows all three notes from both categories, and 周报's position is found
		// by scanning titles rather than assumed.
		assertEquals(3, latest.getAdapter().getCount());
		int pos = 0;
		while (!"周报".equals(((TextView) latest.getAdapter().getView(pos, null, latest)
				.findViewById(R.id.note_item_title)).getText().toString())) {
			pos++;
		}
		View note = latest.getAdapter().getView(pos, null, latest);

		cats.performItemClick(row, position(cats, "默认类别"), 0);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(NoteListActivity.class.getName(), list.getComponent().getClassName());
		// A category click passes its id and title; the default category's id is 1.
		assertEquals(1, list.getIntExtra(NoteCatListActivity.SELECTED_CAT_ID, -1));
		assertEquals("默认类别", list.getStringExtra(NoteCatListActivity.SELECTED_CAT_TITLE));

		latest.performItemClick(note, pos, pos);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NoteContent.class.getName(), open.getComponent().getClassName());
		// Opening a latest note passes that note's own category, not category 1.
		assertEquals(work, open.getIntExtra(NoteListActivity.CAT_ID_KEY, -1));
		assertTrue(open.getIntExtra(NoteListActivity.NOTE_ID_KEY, -1) > 0);
	}

	static void fillAddDialog(String title, int radio) {
		// The add dialog reuses the editor's view ids; radio 0 leaves no background chosen.
		View view = dialogView();
		((EditText) view.findViewById(R.id.catmag_ev_editor_title)).setText(title);
		if (radio != 0) {
			((RadioButton) view.findViewById(radio)).setChecked(true);
		}
		view.findViewById(R.id.catmag_editor_tvbtn_save).performClick();
	}

	static int bgOf(String title) {
		// The title is spliced into the selection, so it must not contain a single quote.
		Cursor c = query(NoteProvider.CATALLOG_URI, "title='" + title + "'");
		c.moveToFirst();
		int bg = c.getInt(c.getColumnIndex("bg_color"));
		c.close();
		return bg;
	}

	@Test
	public void menuAddsCategoryWithTheChosenBackground() {
		NoteCatListActivity main = start(NoteCatListActivity.class);
		int[][] radios = { { R.id.catmag_editor_rb1, R.drawable.catalog_bg_green },
				{ R.id.catmag_editor_rb2, R.drawable.catalog_bg_red },
				{ R.id.catmag_editor_rb3, R.drawable.catalog_bg_violet },
				{ R.id.catmag_editor_rb4, R.drawable.catalog_bg_lightyellow } };
		for (int[] radio : radios) {
			// Menu item 2 opens the add dialog; its success toast ends with a full stop, unlike
			// the editor's.
			shadowOf(main).clickMenuItem(2);
			fillAddDialog(" 类别" + radio[0] + " ", radio[0]);
			assertEquals("操作成功.", toast());
			assertEquals(radio[1], bgOf("类别" + radio[0]));
		}
		ListView cats = main.findViewById(R.id.catalog_list);
		// Four additions plus the default make five rows, shown without restarting the screen.
		assertEquals(5, cats.getAdapter().getCount());
	}

	@Test
	public void addCategoryRefusesBlankTitleMissingBackgroundAndDuplicates() {
		NoteCatListActivity main = start(NoteCatListActivity.class);
		shadowOf(main).clickMenuItem(2);
		// A title of only spaces counts as blank.
		fillAddDialog("   ", R.id.catmag_editor_rb1);
		assertEquals("信息填写不完整.", toast());
		shadowOf(main).clickMenuItem(2);
		fillAddDialog("旅行", 0);
		assertEquals("信息填写不完整.", toast());
		shadowOf(main).clickMenuItem(2);
		fillAddDialog("默认类别", R.id.catmag_editor_rb2);
		assertEquals("该类别已经存在.", toast());
		// After three refusals only the default category exists.
		assertEquals(1, count(NoteProvider.CATALLOG_URI, null));
	}

	@Test
	public void titleButtonAndMenuOpenAnEmptyNoteThatSavesWhenLeft() throws Exception {
		NoteCatListActivity main = start(NoteCatListActivity.class);
		// Item 3's intent is taken here so that follow() then gets the one from the title button.
		shadowOf(main).clickMenuItem(3);
		assertEquals(NoteContent.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.cat_img_CatAdd).performClick();
		ActivityController<? extends Activity> note = follow(main);
		EditText content = note.get().findViewById(R.id.note_et_content);
		assertEquals("", content.getText().toString());
		content.setText("买牛奶");
		// Pausing saves the typed text as a note in category 1.
		note.pause();
		assertEquals(1, count(NoteProvider.NOTE_URI, "catalog_id=1 AND content='买牛奶'"));
	}

	static void deleteRow(NoteCatListActivity main, String title, int option) {
		ListView cats = main.findViewById(R.id.catalog_list);
		View del = row(cats, title).findViewById(R.id.cat_mag_delbtn);
		// The delete button must be visible, so the test first enters managing through the title
		// button or menu item 4.
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		if (option != 0) {
			((RadioButton) dialogView().findViewById(option)).setChecked(true);
			// In this dialog the deletion is confirmed by its negative button.
			press(DialogInterface.BUTTON_NEGATIVE);
		}
	}

	@Test
	public void deleteCategoryWithItsNotesOrMoveThemToCategoryOne() {
		int work = insertCatalog("工作", R.drawable.catalog_bg_red);
		insertNote(work, "周报", 1);
		int home = insertCatalog("家庭", R.drawable.catalog_bg_violet);
		insertNote(home, "买菜", 2);
		NoteCatListActivity main = start(NoteCatListActivity.class);
		main.findViewById(R.id.cat_title_mag).performClick();

		deleteRow(main, "工作", R.id.catmag_del_dialog_rbdelBoth);
		assertEquals("删除成功！", toast());
		assertEquals(0, count(NoteProvider.CATALLOG_URI, "_id=" + work));
		assertEquals(0, count(NoteProvider.NOTE_URI, "catalog_id=" + work));

		shadowOf(main).clickMenuItem(4);
		deleteRow(main, "家庭", R.id.catmag_del_dialog_rbdelCatOnly);
		assertEquals(0, count(NoteProvider.CATALLOG_URI, "_id=" + home));
		assertEquals(3, count(NoteProvider.NOTE_URI, "catalog_id=1"));
		// The on-screen list drops to the default row without restarting.
		assertEquals(1, ((ListView) main.findViewById(R.id.catalog_list)).getAdapter().getCount());

		main.findViewById(R.id.cat_title_mag).performClick();
		deleteRow(main, "默认类别", 0);
		assertEquals("系统类别，不支持删除操作！", toast());
		assertEquals(1, count(NoteProvider.CATALLOG_URI, "_id=1"));
	}

	static File backupDir() {
		return new File(Environment.getExternalStorageDirectory(), "happyNote");
	}

	@Test
	public void backupWritesEveryCategoryAndNoteAsJson() throws Exception {
		NoteCatListActivity main = start(NoteCatListActivity.class);
		// With storage reported removed, the first item of the menu 5 dialog refuses to back up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(main).clickMenuItem(5);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("SD卡不存在，无法备份到SD卡", toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(main).clickMenuItem(5);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("备份成功！", toast());
		// Exactly one file is written, named with the happyNote_backup_ prefix, holding the
		// default category and its two notes in the catalogItems and noteItems arrays.
		File[] files = backupDir().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("happyNote_backup_"));
		JSONObject json = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
		assertEquals(1, json.getJSONArray("catalogItems").length());
		assertEquals("默认类别", json.getJSONArray("catalogItems").getJSONObject(0).getString("title"));
		assertEquals(2, json.getJSONArray("noteItems").length());
	}

	@Test
	public void restoreReplacesAllDataWithTheChosenFileKeepingTimes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int work = insertCatalog("工作", R.drawable.catalog_bg_red);
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("content", "开会");
		values.put("catalog_id", work);
		// Both times are set explicitly so the restore can be seen to keep them unchanged.
		values.put("motiontime", 4102444800000L);
		values.put("modified", 1700000000123L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProvider.NOTE_URI, values);
		NoteCatListActivity main = start(NoteCatListActivity.class);
		shadowOf(main).clickMenuItem(5);
		// The backup taken here holds both categories and all three notes.
		shadowOf(dialog()).clickOnItem(0);

		// These changes after the backup, an extra category and a removed note, are ones the
		// restore must undo.
		insertCatalog("临时", R.drawable.catalog_bg_green);
		RuntimeEnvironment.getApplication().getContentResolver()
				.delete(NoteProvider.NOTE_URI, "catalog_id=" + work, null);
		shadowOf(main).clickMenuItem(6);
		// The first item of the menu 6 dialog restores from the backup just written, the only file
		// in the folder.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("还原成功!", toast());
		// Restore replaces instead of merging: 临时 is gone, two categories remain, and the removed
		// note returns with its stored times.
		assertEquals(2, count(NoteProvider.CATALLOG_URI, null));
		assertEquals(0, count(NoteProvider.CATALLOG_URI, "title='临时'"));
		assertEquals(1, count(NoteProvider.NOTE_URI,
				"motiontime=4102444800000 AND modified=1700000000123 AND catalog_id=" + work));
		// Both lists on the open screen reflect the restored data.
		assertEquals(2, ((ListView) main.findViewById(R.id.catalog_list)).getAdapter().getCount());
		assertEquals(3, ((ListView) main.findViewById(R.id.note_latest_list)).getAdapter().getCount());
	}

	@Test
	public void menuPasswordIsAskedAtNextStartAndKeepsOtherSettings() throws Exception {
		SharedPreferences settings = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Settings.SETTING_FILE, 0);
		// A skin is stored first so the test can show that setting a password keeps it.
		settings.edit().putInt(Settings.SETTING_KEY_SKIN_VALUE, R.drawable.boli_bg).commit();
		NoteCatListActivity main = start(NoteCatListActivity.class);
		// Menu item 7 opens the password dialog, whose view is the EditText itself; input of only
		// spaces is refused and no secret is stored.
		shadowOf(main).clickMenuItem(7);
		((EditText) dialogView()).setText("  ");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入密码", toast());
		assertFalse(settings.contains(StaticStrings.SECRET));

		// Input is trimmed, so " abc " is stored as abc and the password flag is set.
		shadowOf(main).clickMenuItem(7);
		((EditText) dialogView()).setText(" abc ");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("abc", settings.getString(StaticStrings.SECRET, null));
		assertTrue(settings.getBoolean(Settings.SETTING_KEY_PASSWORD, false));
		assertEquals(R.drawable.boli_bg, settings.getInt(Settings.SETTING_KEY_SKIN_VALUE, 0));

		// A new start now holds at the password dialog, and the right password lets it move on to
		// the main screen with the stored skin applied.
		SplashActivity splash = StartTest.launch();
		assertNull(shadowOf(splash).peekNextStartedActivity());
		((EditText) dialogView()).setText("abc");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(NoteCatListActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.drawable.boli_bg, skin(splash));
	}

	@Test
	public void feedbackMenuHandsOverToTheFeedbackSdk() {
		NoteCatListActivity main = start(NoteCatListActivity.class);
		shadowOf(main).clickMenuItem(8);
		boolean handed = false;
		// The hand-off is seen only through the log lines the feedback service writes under its
		// tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMFeedbackService")) {
			handed |= item.msg.startsWith("openUmengFeedbackSDK");
		}
		assertTrue(handed);
	}

	@Test
	public void menuOpensSettingsAndAbout() throws Exception {
		NoteCatListActivity main = start(NoteCatListActivity.class);
		shadowOf(main).clickMenuItem(9);
		// Item 9 opens settings, recognized by its skin view.
		assertNotNull(((Settings) follow(main).get()).findViewById(R.id.setting_sikn));
		shadowOf(main).clickMenuItem(10);
		// The about intent is peeked, not taken, so follow() can still start it.
		Intent about = shadowOf(main).peekNextStartedActivity();
		assertTrue((about.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		ViewGroup screen = (ViewGroup) ((ViewGroup) follow(main).get().findViewById(android.R.id.content))
				.getChildAt(0);
		// The about screen's first child shows the app's name.
		assertEquals("HappyNote", ((TextView) screen.getChildAt(0)).getText().toString());
	}
}
