/*
 * Shows the note categories from the content provider in a ListView and opens CatEditorActivity to
 * edit a clicked row or to add a new one. It also handles delete requests that the adapter reports
 * through its listener callback. initUI runs again on every resume and rebuilds the query and the
 * adapter, so changes made in the editor appear on return. The field pos links the row click
 * handler to onResume, so the radio mark on the last opened row comes back. A deletion either
 * removes a category together with its notes or first moves its notes to category id 1, then
 * closes the activity.
 */
package cn.edu.seltetec.zxy.happynote;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.edu.seltetec.zxy.happynote.adapter.CatalogMagAdapter;
import cn.edu.seltetec.zxy.happynote.model.CatalogInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.tools.CommonFunc;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;
import cn.edu.seltetec.zxy.happynote.tools.Tools;

import java.util.ArrayList;

/**
 * 笔记本类别管理Activity
 */
public class NoteCatalogManager extends BaseActivity implements
		CatalogMagAdapter.CatalogMagAdapterItemOnClickListener {
	/* Tag */
	/**
	 * 发送选中的CatalogInfo对象，用于编辑
	 */
	public static final String SELECTED_CAT_MODEL_KEY = "selectedCatalogInfo";
	/* GUI Data */

	private ListView catListView = null;
	/**
	 * Rows built from the provider cursor, in list order, and the same list the adapter shows, so
	 * a click position indexes it directly.
	 */
	private ArrayList<CatalogInfo> catListData = null;

	/* GUI Logic */
	CatalogMagAdapter adapter = null;

	/* Logic Data */
	int pos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.catalog_mag_layout);
		super.onCreate(savedInstanceState);
		// onResume also calls initUI after onCreate, so the views and adapter are set up again
		// before the screen first appears.
		initUI();
	}

	private void initUI() {
		catListView = (ListView) findViewById(R.id.catmag_list);
		// Queries every category, with no selection or sort order, and CommonFunc turns the cursor
		// into the row list.
		Cursor c = this.getContentResolver().query(
				NoteProvider.CATALLOG_URI,
				StaticStrings.catalogProjection,
				null, null, null);
		catListData = CommonFunc.initCatalogList(this, c);
		adapter = new CatalogMagAdapter(this, catListData);
		adapter.setListener(this);
		catListView.setAdapter(adapter);
		catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Saved so that onResume can check this row again after the editor closes.
				pos = position;
				NoteCatalogManager.this.setChecked(position);
				Intent intent = new Intent(NoteCatalogManager.this,
						CatEditorActivity.class);
				// The selected CatalogInfo goes in as an extra under SELECTED_CAT_MODEL_KEY, so
				// the editor opens on an existing category.
				intent.putExtra(SELECTED_CAT_MODEL_KEY, catListData.get(position));
				startActivity(intent);
			}
		});

		ImageView img_return = (ImageView) findViewById(R.id.catmag_title_return);
		img_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoteCatalogManager.this.finish();
			}
		});
		ImageView img_add = (ImageView) findViewById(R.id.catmag_img_CatAdd);
		img_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extra is sent here, so the editor receives no selected category.
				Intent intent = new Intent(NoteCatalogManager.this,
						CatEditorActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		initUI();
		// Restores the radio check on the row last opened for editing, once the new rows are laid
		// out. pos stays -1 until a row is clicked, so the first resume changes nothing.
		catListView.post(new Runnable() {
			@Override
			public void run() {
				setChecked(pos);
			}
		});
		super.onResume();
	}

	private void setChecked(int pos) {
		if (adapter == null || pos == -1) {
			return;
		}
		// Only the rows on screen are child views; child i shows list position first + i.
		for (int i = 0; i < catListView.getChildCount(); i++) {
			// Each row layout is expected to contain the catmag_rb_tag RadioButton.
			RadioButton rb = (RadioButton) catListView.getChildAt(i)
					.findViewById(R.id.catmag_rb_tag);
			// For example, if the first visible position is 3 and pos is 5, child 2 is checked; if
			// pos is scrolled out of view, no child matches and every visible button is cleared.
			if (catListView.getFirstVisiblePosition() + i == pos) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
		}
	}

	/**
	 * 删除该id的类别，及其对应的笔记内容
	 * 
	 * @param catId
	 * @return
	 */
	private boolean delCatAndCatContent(int catId) {
		int delCatCount = this.getContentResolver().delete(
				NoteProvider.CATALLOG_URI,
				"_id=" + catId, null);
		int delNoteCount = this.getContentResolver().delete(
				NoteProvider.NOTE_URI,
				"catalog_id=" + catId, null);
		// Returns true only when both deletes report rows, so a category that has no notes gives
		// false even though the category itself was deleted.
		if (delCatCount != 0 && delNoteCount != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 将该id的类别对应的所有笔记内容放到默认类别下面，然后删除指定id的类别
	 * 
	 * @param catId
	 * @return
	 */
	private boolean delCatOnly(int catId) {
		// Id 1 is the default category, the same id that delSelectedItem refuses to delete.
		int CatOnly_DefCatid = 1;
		ContentValues values = new ContentValues();
		values.put("catalog_id", CatOnly_DefCatid);
		// Notes are moved to the default category first, and only then is the category row
		// removed.
		int updateCount = this.getContentResolver().update(
				NoteProvider.NOTE_URI,
				values,
				"catalog_id=" + catId, null);
		int deleteCount = this.getContentResolver().delete(
				NoteProvider.CATALLOG_URI,
				"_id=" + catId, null);
		if (deleteCount != 0 && updateCount != 0) {

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Called by CatalogMagAdapter through the listener registered in initUI; catId is final so the
	 * dialog handler can read it.
	 */
	@Override
	public void delSelectedItem(final int catId, int pos) {
		// 默认类别（catId==1）不可以删除
		// Blocks deletion of the default category, which delCatOnly uses as the target for moved
		// notes.
		if (1 == catId) {
			Tools.ShowInfo(NoteCatalogManager.this, "系统类别，不支持删除操作！");
		} else {
			final View v1 = LayoutInflater.from(this).inflate(
					R.layout.catmag_del_confirmdialog_layout, null);
			Tools.ShowDialogWithSelfView(NoteCatalogManager.this, v1,
					new Tools.DialogHandler() {

						@Override
						public void clickOk(Dialog dialog) {
							RadioGroup rg = (RadioGroup) v1
									.findViewById(R.id.catmag_del_dialog_rg);
							// If neither radio button is checked this is -1, so neither branch
							// runs and nothing is deleted.
							int selectedId = rg.getCheckedRadioButtonId();
							if (selectedId == R.id.catmag_del_dialog_rbdelBoth) {
								/*
								 * 1、删除类别下所有笔记； 2、删除类别；
								 */
								delCatAndCatContent(catId);
								Tools.ShowInfo(NoteCatalogManager.this, "删除成功！");
								// The activity closes after deleting instead of refreshing its
								// list.
								NoteCatalogManager.this.finish();
							} else if (selectedId == R.id.catmag_del_dialog_rbdelCatOnly) {
								/*
								 * 1、将该类别下的所有笔记移动到默认类别下面；
								 * 2、删除这个类别；
								 */
								delCatOnly(catId);
								Tools.ShowInfo(NoteCatalogManager.this, "删除成功！");
								NoteCatalogManager.this.finish();
							}
						}

						// Cancel leaves everything unchanged.
						@Override
						public void clickCancel() {

						}
					});
		}
	}
}
