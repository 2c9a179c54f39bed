/*
 * Drives the category manager screen and the category editor through their views, and checks
 * toasts, finishing state and provider row counts. Rows are found by reading titles from freshly
 * built adapter views. Deletions go through a row's delete button and the option dialog. The
 * editor is opened with or without a CatalogInfo extra to reach its add or edit mode.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.model.CatalogInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Category management and the category editor. */
public class CategoryManagerTest extends AppTestCase {

	static NoteCatalogManager manager() {
		NoteCatalogManager manager = start(NoteCatalogManager.class);
		// Drained so that work posted during startup runs before the list is read.
		idle();
		return manager;
	}

	static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh without a convertView, so the search reads adapter data
			// rather than on-screen children.
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.catmag_tv_title)).getText())) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	static void delete(NoteCatalogManager manager, String title, int option) {
		ListView list = manager.findViewById(R.id.catmag_list);
		list.getAdapter().getView(position(list, title), null, list)
				.findViewById(R.id.catmag_img_del).performClick();
		// Option 0 means no dialog is expected, as when the default category refuses deletion.
		if (option != 0) {
			View view = dialogView();
			((RadioButton) view.findViewById(option)).setChecked(true);
			view.findViewById(R.id.btn_OK).performClick();
		}
	}

	@Test
	public void rowsOpenTheEditorAndDeleteButtonsDeleteAsOnTheMainScreen() {
		int work = insertCatalog("工作", R.drawable.catalog_bg_red);
		insertNote(work, "周报", 1);
		int home = insertCatalog("家庭", R.drawable.catalog_bg_violet);
		insertNote(home, "买菜", 2);
		NoteCatalogManager manager = manager();
		ListView list = manager.findViewById(R.id.catmag_list);
		// Three rows: the two inserted categories plus the default one, titled 默认类别.
		assertEquals(3, list.getAdapter().getCount());
		int pos = position(list, "工作");
		// getChildAt(pos) matches the adapter position here only because the short list starts
		// unscrolled.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		Intent edit = shadowOf(manager).getNextStartedActivity();
		assertEquals(CatEditorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(work, ((CatalogInfo) edit.getSerializableExtra(
				NoteCatalogManager.SELECTED_CAT_MODEL_KEY)).id);
		manager.findViewById(R.id.catmag_img_CatAdd).performClick();
		// The add button opens the editor without the selected-category extra, the case the editor
		// treats as adding.
		assertFalse(shadowOf(manager).getNextStartedActivity()
				.hasExtra(NoteCatalogManager.SELECTED_CAT_MODEL_KEY));

		delete(manager, "工作", R.id.catmag_del_dialog_rbdelBoth);
		assertEquals("删除成功！", toast());
		// A delete finishes the manager, so each later delete starts a new one through manager().
		assertTrue(manager.isFinishing());
		assertEquals(0, count(NoteProvider.CATALLOG_URI, "_id=" + work));
		assertEquals(0, count(NoteProvider.NOTE_URI, "catalog_id=" + work));

		delete(manager(), "家庭", R.id.catmag_del_dialog_rbdelCatOnly);
		assertEquals(0, count(NoteProvider.CATALLOG_URI, "_id=" + home));
		// Keeping the notes moves 买菜 into category 1, which then holds three notes: that one and
		// the default category's two.
		assertEquals(3, count(NoteProvider.NOTE_URI, "catalog_id=1"));

		NoteCatalogManager last = manager();
		delete(last, "默认类别", 0);
		assertEquals("系统类别，不支持删除操作！", toast());
		assertEquals(1, count(NoteProvider.CATALLOG_URI, null));
		last.findViewById(R.id.catmag_title_return).performClick();
		assertTrue(last.isFinishing());

		// Fifteen more categories make the list scroll. After setSelection(10), child 1 is the row
		// at the first visible position plus one, and tapping it must check that row's radio.
		for (int i = 0; i < 15; i++) {
			insertCatalog("类别" + i, R.drawable.catalog_bg_red);
		}
		ActivityController<NoteCatalogManager> crowded = Robolectric
				.buildActivity(NoteCatalogManager.class).setup();
		list = crowded.get().findViewById(R.id.catmag_list);
		list.setSelection(10);
		idle();
		View tapped = list.getChildAt(1);
		list.performItemClick(tapped, list.getFirstVisiblePosition() + 1, 0);
		assertTrue(((RadioButton) tapped.findViewById(R.id.catmag_rb_tag)).isChecked());
		// Pausing and resuming the scrolled manager must not throw while rows are off screen.
		crowded.pause().resume();
	}

	static CatEditorActivity editor(CatalogInfo info) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatEditorActivity.class);
		// Without info no extra is added, which opens the editor in add mode.
		if (info != null) {
			intent.putExtra(NoteCatalogManager.SELECTED_CAT_MODEL_KEY, info);
		}
		return start(CatEditorActivity.class, intent);
	}

	static void save(CatEditorActivity editor, String title, int radio) {
		((EditText) editor.findViewById(R.id.catmag_ev_editor_title)).setText(title);
		// Radio 0 leaves no background chosen, which provokes the incomplete-form toast.
		if (radio != 0) {
			((RadioButton) editor.findViewById(radio)).setChecked(true);
		}
		editor.findViewById(R.id.catmag_editor_tvbtn_save).performClick();
	}

	@Test
	public void editorAddsCategoriesWithTheChosenBackground() {
		// Editor radios map to drawables in a different order from the main screen's add dialog.
		int[][] radios = { { R.id.catmag_editor_rb1, R.drawable.catalog_bg_lightyellow },
				{ R.id.catmag_editor_rb2, R.drawable.catalog_bg_green },
				{ R.id.catmag_editor_rb3, R.drawable.catalog_bg_red },
				{ R.id.catmag_editor_rb4, R.drawable.catalog_bg_violet } };
		for (int[] radio : radios) {
			CatEditorActivity editor = editor(null);
			assertEquals("添加分类",
					((TextView) editor.findViewById(R.id.catmag_editor_title)).getText());
			// The title is padded with spaces and looked up unpadded, so saving must trim it.
			save(editor, " 新" + radio[0] + " ", radio[0]);
			assertEquals("操作成功", toast());
			assertTrue(editor.isFinishing());
			assertEquals(radio[1], MainScreenTest.bgOf("新" + radio[0]));
		}
	}

	@Test
	public void editorRefusesBlankTitleMissingBackgroundAndDuplicates() {
		CatEditorActivity editor = editor(null);
		save(editor, " ", R.id.catmag_editor_rb1);
		assertEquals("信息填写不完整.", toast());
		editor = editor(null);
		save(editor, "旅行", 0);
		assertEquals("信息填写不完整.", toast());
		editor = editor(null);
		save(editor, "默认类别", R.id.catmag_editor_rb2);
		assertEquals("该类别已经存在.", toast());
		// A duplicate title keeps the editor open, and across all three refusals no category was
		// added.
		assertFalse(editor.isFinishing());
		assertEquals(1, count(NoteProvider.CATALLOG_URI, null));
	}

	@Test
	public void editorRenamesAndRecoloursTheGivenCategory() {
		CatalogInfo info = new CatalogInfo();
		info.id = insertCatalog("工作", R.drawable.catalog_bg_red);
		info.TITLE = "工作";
		CatEditorActivity editor = editor(info);
		assertEquals("修改分类", ((TextView) editor.findViewById(R.id.catmag_editor_title)).getText());
		assertEquals("工作", ((EditText) editor.findViewById(R.id.catmag_ev_editor_title))
				.getText().toString());
		save(editor, "学习", R.id.catmag_editor_rb2);
		assertTrue(editor.isFinishing());
		// Renaming updates the row in place: no row keeps the old title.
		assertEquals(0, count(NoteProvider.CATALLOG_URI, "title='工作'"));
		assertEquals(R.drawable.catalog_bg_green, MainScreenTest.bgOf("学习"));

		CatEditorActivity cancel = editor(info);
		cancel.findViewById(R.id.catmag_editor_tvbtn_cancel).performClick();
		assertTrue(cancel.isFinishing());
		// Cancel finishes without starting another screen.
		assertNull(shadowOf(cancel).getNextStartedActivity());
	}
}
