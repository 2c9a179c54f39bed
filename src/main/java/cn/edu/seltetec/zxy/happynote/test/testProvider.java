/*
 * Activity that exercises NoteProvider through the ContentResolver. Its helpers insert, update,
 * delete and query category and note rows by URI and selection strings, logging what the cursors
 * return. On creation it inflates a layout, registers itself as the bottom tab bar's click
 * listener and runs one filtered note query. Column names come from DBService's nested column
 * classes so that selections match the provider's tables.
 */
package cn.edu.seltetec.zxy.happynote.test;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.seltetec.zxy.happynote.R;
import cn.edu.seltetec.zxy.happynote.control.ButtomTabbar;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.service.DBService.CategoryTableColumns;
import cn.edu.seltetec.zxy.happynote.service.DBService.NoteTableColumns;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;

public class testProvider extends Activity implements ButtomTabbar.BottomTabBarItemOnClickListener  {

	/**
	 * Projections used by queryAllCatalog and querybyNote; queryAllNote uses
	 * StaticStrings.noteProjection instead.
	 */
	String[] noteProjection = { NoteTableColumns._ID, NoteTableColumns.TITLE,
			NoteTableColumns.CATALOGID, NoteTableColumns.CONTENT };
	String[] catalogProjection = { CategoryTableColumns._ID,
			CategoryTableColumns.TITLE, CategoryTableColumns.DESC, };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_provider);

		ButtomTabbar tabbar = (ButtomTabbar) this.findViewById(R.id.buttomTaBbARtabbar);
		
		// Registering the activity routes tab clicks to onItemClick.
		tabbar.setListener(this);
		
		Log.i("test", "test started ");
		
		queryAllNote();

	}

	/**
	 * Inserts three categories, then four notes with catalog ids 1 through 4, then logs every
	 * category.
	 */
	private void insertTextData() {

		this.addCatalog("分类1", "描述1");
		this.addCatalog("分类2", "描述2");
		this.addCatalog("分类3", "描述3");

		this.addNote(1);
		this.addNote(2);

		this.addNote(3);
		this.addNote(4);

		this.queryAllCatalog(null);

	}

	private void addCategory() {
	}

	private void addCatalog(String cName, String des) {

		ContentValues values = new ContentValues();
		values.put(CategoryTableColumns.TITLE, cName);
		values.put(CategoryTableColumns.BGCOLOR, R.drawable.catalog_bg_red);
		values.put(CategoryTableColumns.DESC, des);
		// Created, modified and password values are not supplied here.
		getContentResolver().insert(NoteProvider.CATALLOG_URI, values);
	}

	private void delCatalog(int id) {

		// Deletes through a selection on the collection URI. delCatalogByid instead appends the id
		// to the URI as a path segment and passes no selection.
		getContentResolver().delete(NoteProvider.CATALLOG_URI,
				CategoryTableColumns._ID + "=" + id, null);
	}

	private void delCatalogByid(int id) {

		getContentResolver().delete(
				Uri.parse(NoteProvider.CATALLOG_URI + "/" + id), null, null);

	}

	private void queryAllCatalog(String where) {

		Cursor c = getContentResolver().query(NoteProvider.CATALLOG_URI,
				catalogProjection, where, null, null);
		// getColumnIndex returns -1 for a column missing from the projection, so these indices
		// rely on catalogProjection listing all three.
		int id = c.getColumnIndex(CategoryTableColumns._ID);
		int title = c.getColumnIndex(CategoryTableColumns.TITLE);
		int desc = c.getColumnIndex(CategoryTableColumns.DESC);
		c.moveToFirst();
		// Looping getCount times after moveToFirst visits each row once; with zero rows the body
		// never runs.
		for (int i = 0; i < c.getCount(); i++) {
			Log.i("test", "test catalog id : " + c.getLong(id));
			Log.i("test", "test catalog title: " + c.getString(title));
			Log.i("test", "test catalog desc :" + c.getString(desc));
			c.moveToNext();
		}
	}

	private void updateCatalog(int id) {
		ContentValues values = new ContentValues();
		values.put(CategoryTableColumns.TITLE, "修改之后的类别3");
		// Every row whose _id equals id gets the fixed replacement title.
		getContentResolver().update(NoteProvider.CATALLOG_URI, values,
				CategoryTableColumns._ID + "=" + id, null);
	}

	private void addNote(int id) {
		ContentValues values = new ContentValues();
		values.put(NoteTableColumns.TITLE, "test 欢迎使用幸福记事本标题");
		values.put(NoteTableColumns.CONTENT, "test 欢迎使用幸福记事本内容");
		values.put(NoteTableColumns.CATALOGID, id);
		// ContentValues keeps one value per key, so this second put replaces the earlier title.
		// The stored title becomes 分类 followed by the id, for example 分类2 for id 2.
		values.put(NoteTableColumns.TITLE, "分类" + id);
		Uri uri = getContentResolver().insert(NoteProvider.NOTE_URI, values);
		Log.i("test", "test add note ,return  note uri  :" + uri.toString());
	}

	private void delNoteByNoteId(int id) {

		getContentResolver().delete(
				Uri.parse(NoteProvider.NOTE_URI.toString() + "/" + id), null,
				null);
	}

	private void delNoteBySelection() {

		getContentResolver().delete(NoteProvider.NOTE_URI, null, null);
	}

	private void updateNote() {
		ContentValues values = new ContentValues();
		// The values also carry _ID 9 as a column to write, while the selection targets the row
		// with _id 11.
		values.put(NoteTableColumns._ID, 9);
		values.put(NoteTableColumns.TITLE, "欢迎使用记事本，这里是修改之后的Title");
		values.put(NoteTableColumns.CONTENT, "欢迎使用记事本，这里是修改之后的Content");
		getContentResolver().update(NoteProvider.NOTE_URI, values,
				NoteTableColumns._ID + "=" + 11, null);
	}

	private void queryAllNote() {
		// The selection matches at most one note, since _id is the table's primary key: _id 5, and
		// only if its catalog_id is 4. With no match the count is 0 and the loop logs nothing.
		Cursor c = getContentResolver().query(NoteProvider.NOTE_URI,
				StaticStrings.noteProjection,
				NoteTableColumns.CATALOGID + "=4 AND ("+NoteTableColumns._ID+"="+5+")", null, null);
		
		int idIndex = c.getColumnIndex(NoteTableColumns._ID);
		int titleIndex = c.getColumnIndex(NoteTableColumns.TITLE);
		int catalogIndex = c.getColumnIndex(NoteTableColumns.CATALOGID);
		int contentIndex = c.getColumnIndex(NoteTableColumns.CONTENT);
		c.moveToFirst();
		Log.i("test", "test query note count :" + c.getCount());
		for (int i = 0; i < c.getCount(); i++) {

			Log.i("test", "test query note _id:" + c.getLong(idIndex));
			Log.i("test", "test query note title:" + c.getString(titleIndex));
			Log.i("test",
					"test query note catalog id :" + c.getString(catalogIndex));
			Log.i("test",
					"test query note content :" + c.getString(contentIndex));
			c.moveToNext();
		}
		Log.i("test", "test query note count  :" + c.getCount());
		c.close();
	}

	private void querybyNote() {

		// A similar filter for _id 6 in catalog 2; only the id and title columns are read back.
		Cursor c = getContentResolver().query(NoteProvider.NOTE_URI,
				noteProjection, NoteTableColumns._ID + "=6  AND "+NoteTableColumns.CATALOGID+"="+2, null, null);
		int idIndex = c.getColumnIndex(NoteTableColumns._ID);
		int titleIndex = c.getColumnIndex(NoteTableColumns.TITLE);
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {

			Log.i("test", "test query note _id:" + c.getLong(idIndex));
			Log.i("test", "test query note title:" + c.getString(titleIndex));
			c.moveToNext();
		}
		Log.i("test", "test query note count:" + c.getCount());
	}

	@Override
	public void onItemClick(TextView tv) {
		
		// Shows the clicked view's resource id as a short toast.
		Toast.makeText(this, "click tv id "+ tv.getId(), Toast.LENGTH_SHORT).show();
	}
}
