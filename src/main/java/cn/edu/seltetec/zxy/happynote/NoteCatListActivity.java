/*
 * Runs the main screen, which shows the note categories from the NoteProvider catalog URI above a
 * list of the latest notes from CommonFunc.getLatestNotes. Tapping a category opens
 * NoteListActivity with that category's id and title, and tapping a latest note opens NoteContent
 * with its note and category ids. The title buttons and options menu add categories, toggle the
 * adapter's delete buttons, store a password in shared preferences, back notes up as JSON to the
 * SD card data directory, and restore from a file chosen there. Category deletion comes back
 * through the adapter's delSelectedItem callback. onResume reloads both lists, and the category
 * list is also reloaded after each add, delete, restore and new intent.
 */
package cn.edu.seltetec.zxy.happynote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.adapter.CatalogListAdapter;
import cn.edu.seltetec.zxy.happynote.adapter.NoteListAdapter;
import cn.edu.seltetec.zxy.happynote.model.CatalogInfo;
import cn.edu.seltetec.zxy.happynote.model.NoteInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.tools.CommonFunc;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;
import cn.edu.seltetec.zxy.happynote.tools.Tools;

import com.feedback.UMFeedbackService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 记事便签应用程序的主界面，界面上显示所有的便签类别（包括最新的10条便签）
 */
public class NoteCatListActivity extends BaseActivity implements
		CatalogListAdapter.CatalogListAdapterItemOnClickListener {
	ListView catalogListView = null;
	/**
	 * Rows here line up by position with the catalog adapter's rows, and the item click reads ids
	 * by position, so initList replaces this list and the adapter together.
	 */
	private ArrayList<CatalogInfo> catalogList = null;
	CatalogListAdapter catalogAdapter = null;

	/**
	 * The dialog widgets below are rebound each time showAddCatalogDialog runs; check and
	 * getSelectedCatBg read them, so they can only run after that dialog has been built.
	 */
	EditText et_title_content = null;
	RadioGroup rg = null;
	RadioButton rb_bg_1;
	RadioButton rb_bg_2;
	RadioButton rb_bg_3;
	RadioButton rb_bg_4;

	TextView tvBtnSave;
	TextView tvBtnCancel;

	/**
	 * Holds the last shown add-category dialog so its save and cancel buttons can close it.
	 */
	Dialog addDialog = null;

	/**
	 * Intent extra keys used when a category row opens NoteListActivity.
	 */
	public static String SELECTED_CAT_ID = "selectedCatId";
	public static String SELECTED_CAT_TITLE = "selectedCatTitle";

	NoteListAdapter noteAdapter = null;
	ListView note_latest_list = null;

	/**
	 * Backs note_latest_list by position and is replaced on every initLatestNote call.
	 */
	ArrayList<NoteInfo> noteList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.catalog_list_layout);
		initUI();
	}

	private void initUI() {
		// 初始化title
		initTitle();

		catalogListView = (ListView) findViewById(R.id.catalog_list);
		// A cache color hint of 0 keeps the list background transparent while scrolling.
		catalogListView.setCacheColorHint(0);
		catalogListView.setSelector(R.drawable.list_view_selector);
		catalogListView.setDivider(null);
		catalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int catId = -1;
				// Only a row whose view has a tag opens the category; otherwise catId stays -1 and
				// the toast below reports it.
				if (null != view.getTag()) {
					catId = catalogList.get(position).id;
					Intent intent = new Intent(NoteCatListActivity.this,
							NoteListActivity.class);
					intent.putExtra(SELECTED_CAT_ID, catId);
					intent.putExtra(SELECTED_CAT_TITLE,
							catalogList.get(position).TITLE);
					// SINGLE_TOP reuses NoteListActivity when it is already on top of the task
					// instead of stacking a new copy.
					startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
				if (-1 == catId) {
					Tools.ShowInfo(NoteCatListActivity.this, "类别ID为空！");
				}
			}
		});

		// 展示最新的便签列表
		note_latest_list = (ListView) findViewById(R.id.note_latest_list);
		note_latest_list.setCacheColorHint(0);
		note_latest_list.setSelector(R.drawable.list_view_selector);
		note_latest_list.setDivider(null);
		note_latest_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// 打开便签编辑页面
				int id = noteList.get(position).noteId;
				// The category id is stored as a string, so a non-numeric value would throw
				// NumberFormatException here.
				int catid = Integer.parseInt(noteList.get(position).CATALOGID);
				navigateToNoteAddActivity(id, catid);
			}
		});
		
		initList();
		// 初始化最新的10条有效便签内容
		initLatestNote();
	}

	/**
	 * An id of -1 means a new note, so NOTE_ID_KEY is left out and only the category is passed;
	 * for example id 5 and catId 2 send both extras.
	 */
	private void navigateToNoteAddActivity(int id, int catId) {
		Intent intent = new Intent(this, NoteContent.class);
		if (-1 != id)
			intent.putExtra(NoteListActivity.NOTE_ID_KEY, id);
		intent.putExtra(NoteListActivity.CAT_ID_KEY, catId);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Log.i("HappyNote", "NoteListActivity NOTE_ID_KEY:" + id
				+ ",nowCatId:" + 1);
		startActivity(intent);
	}

	/**
	 * Builds a new adapter each time; called from initUI and again from onResume so edits made
	 * elsewhere show up.
	 */
	private void initLatestNote() {
		noteList = CommonFunc.getLatestNotes(this);
		noteAdapter = new NoteListAdapter(this, noteList);
		note_latest_list.setAdapter(noteAdapter);
	}

	private void initTitle() {
		// 获得edit和add按钮对象
		ImageView btn_magCat = (ImageView) findViewById(R.id.cat_title_mag);
		ImageView btn_addCat = (ImageView) findViewById(R.id.cat_img_CatAdd);

		btn_magCat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelBtn();
			}
		});
		btn_addCat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAddNoteIntent();
			}
		});
	}

	/**
	 * Queries every catalog row with no selection or sort order. If initCatalogList returns null,
	 * a toast appears and the previous adapter stays. The cursor is closed only after the list is
	 * built, so the rows must already be copied out of it.
	 */
	private void initList() {
		Cursor c = getContentResolver().query(NoteProvider.CATALLOG_URI,
				StaticStrings.catalogProjection, null, null, null);

		catalogList = CommonFunc.initCatalogList(this, c);

		if (null == catalogList) {
			Tools.ShowInfo(this, "类别数据为空！");
		} else {
			catalogAdapter = new CatalogListAdapter(this, catalogList);
			catalogListView.setAdapter(catalogAdapter);
			catalogAdapter.setListener(this);
		}
		c.close();
	}

	/**
	 * Menu ids 2 to 10 are what onOptionsItemSelected switches on; the fourth argument sets
	 * display order.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 1, "添加类别").setIcon(R.drawable.menu_add_catalog);
		menu.add(0, 3, 2, "添加记录").setIcon(R.drawable.menu_addnote);
		menu.add(0, 4, 3, "删除类别").setIcon(R.drawable.menu_remove);
		menu.add(0, 5, 4, "备份记录").setIcon(R.drawable.menu_backup);
		menu.add(0, 6, 5, "还原记录").setIcon(R.drawable.menu_restore);
		menu.add(0, 7, 6, "记录加密");
		menu.add(0, 8, 7, "投诉反馈 ");
		menu.add(0, 9, 8, "软件设置 ");
		menu.add(0, 10, 9, "关于软件 ");

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each case ends in the super call, except the restore case, which returns false early when
	 * there is no card or no data directory.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 7:
			final EditText et = new EditText(NoteCatListActivity.this);
			new AlertDialog.Builder(NoteCatListActivity.this)
					.setIcon(R.drawable.secret).setTitle("设置便签密码")
					.setView(et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A blank or whitespace-only password is rejected. Otherwise
									// the trimmed text is saved under StaticStrings.SECRET and the
									// password flag is set, and commit writes both synchronously.
									if ("".equals(et.getText().toString().trim())) {
										Tools.ShowInfo(
												NoteCatListActivity.this,
												"请输入密码");
									} else {
										SharedPreferences settings = getSharedPreferences(
												Settings.SETTING_FILE,
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString(StaticStrings.SECRET,
												et.getText().toString().trim());
										editor.putBoolean(Settings.SETTING_KEY_PASSWORD, true);
										editor.commit();
										Tools.ShowInfo(
												NoteCatListActivity.this,
												"密码已设置");
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case 2:
			showAddCatalogDialog();
			break;
		case 3:
			startAddNoteIntent();
			break;
		case 4:
			showDelBtn();
			break;
		case 5:
			// 备份
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.menu_backup)
					.setTitle("便签备份")
					.setSingleChoiceItems(new String[] { "备份到SD卡" }, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// A null card URL means no SD card is available, so
										// nothing is written.
										if (null == Tools.getSDCardUrl()) {
											Tools.ShowInfo(NoteCatListActivity.this,
													"SD卡不存在，无法备份到SD卡");
											return;
										}

										FileWriter writer = null;

										try {
											// Each backup gets its own file named with the current
											// millisecond time, in the happyNote directory that
											// getSDCardUrl above creates when it is missing.
											writer = new FileWriter(
													Environment
															.getExternalStorageDirectory()
															.getPath()
															+ StaticStrings.DATA_DIR
															+ "/happyNote_backup_"
															+ System.currentTimeMillis(),
													true);
											try {
												// The JSON is built from all notes by
												// Tools.getJSONBackNote. If it throws JSONException,
												// there is no success toast and the dialog stays
												// open. The finally block closes the writer on every
												// path.
												writer.write(Tools
														.getJSONBackNote(NoteCatListActivity.this));
												writer.close();
												Tools.ShowInfo(
														NoteCatListActivity.this,
														"备份成功！");
												dialog.cancel();
											} catch (JSONException e) {
												e.printStackTrace();
											}

										} catch (IOException e) {
											e.printStackTrace();
										} finally {
											if (null != writer) {
												try {
													writer.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}

										break;
									case 1:
										// 通过email来备份
										if ("".equals(StaticStrings.BACKUP_EMAIL)) {
											Tools.ShowInfo(NoteCatListActivity.this,
													"您没有设置要备份的Email地址.");
										} else {
											if (!Tools
													.isHaveNet(NoteCatListActivity.this)) {
												Tools.ShowInfo(NoteCatListActivity.this,
														"您的手机没有开启网络，无法通过Email备份.");
											}
										}
										break;
									default:
										break;
									}
								}
							}).show();
			break;
		case 6:
			// 开始还原数据
			if (null == Tools.getSDCardUrl()) {
				Tools.ShowInfo(this, "SD卡不存在，无法还原。");
				return false;
			}

			File f = new File(Environment.getExternalStorageDirectory()
					.getPath() + StaticStrings.DATA_DIR);
			if (!f.exists()) {
				Tools.ShowInfo(NoteCatListActivity.this, "还原文件目录不存在。");
				return false;
			}
			
			// Every entry in the directory is listed by name, not only backup files, and the index
			// of each name matches the which value passed to the click handler.
			final String[] title = new String[f.listFiles().length];
			for (int i = 0; i < f.listFiles().length; i++)
				title[i] = f.listFiles()[i].getName();
			
			// The warning appears before the list because restoring clears the existing data.
			Tools.ShowInfo(NoteCatListActivity.this, "便签还原将清除之前的数据，请谨慎操作!");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.menu_restore).setTitle("便签还原")
					.setSingleChoiceItems(title, 0,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// On success, initUI rebuilds the title listeners, both
										// adapters and the lists from the restored data. Either
										// failure only shows a toast, and the dialog closes in
										// both cases.
										Tools.restoreNote(
												NoteCatListActivity.this,
												Environment
														.getExternalStorageDirectory()
														.getPath()
														+ StaticStrings.DATA_DIR
														+ "/"
														+ title[which]);
										Tools.ShowInfo(
												NoteCatListActivity.this,
												"还原成功!");
										initUI();
									} catch (FileNotFoundException e) {
										Tools.ShowInfo(
												NoteCatListActivity.this,
												"还原失败!");
										e.printStackTrace();
									} catch (JSONException e) {
										Tools.ShowInfo(
												NoteCatListActivity.this,
												"还原失败!");
										e.printStackTrace();
									}
									dialog.cancel();
								}
							}).show();
			break;
		case 8:
			// 投诉反馈信息
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case 9:
			// 开启设置页面
			Intent settings = new Intent(this,
					Settings.class);
			startActivity(settings);
			break;
		case 10:
			Intent aboutIntent = new Intent(this,
					About.class);
			// NO_HISTORY keeps About off the back stack once the user leaves it.
			aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(
					Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(aboutIntent);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showDelBtn() {
		// The cast assumes the adapter set in initList. The count check keeps the toggle off when
		// no categories were loaded.
		if (null != catalogListView && catalogListView.getCount() > 0) {
			CatalogListAdapter adapter = ((CatalogListAdapter) catalogListView
					.getAdapter());
			// Each press flips the adapter flag, and notifyDataSetChanged redraws the rows so the
			// delete buttons appear or disappear.
			if (adapter.isShowDelBtn()) {
				adapter.setShowDelBtn(false);
				adapter.notifyDataSetChanged();

			} else {
				adapter.setShowDelBtn(true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each call inflates a new view and rebinds the fields to it, so check and getSelectedCatBg
	 * always read the latest dialog's widgets.
	 */
	private void showAddCatalogDialog() {
		View addView = LayoutInflater.from(this).inflate(
				R.layout.add_catalog_dialog_layout, null);
		rg = (RadioGroup) addView.findViewById(R.id.selected_bg);
		et_title_content = (EditText) addView
				.findViewById(R.id.catmag_ev_editor_title);

		rb_bg_1 = (RadioButton) addView.findViewById(R.id.catmag_editor_rb1);
		rb_bg_2 = (RadioButton) addView.findViewById(R.id.catmag_editor_rb2);
		rb_bg_3 = (RadioButton) addView.findViewById(R.id.catmag_editor_rb3);
		rb_bg_4 = (RadioButton) addView.findViewById(R.id.catmag_editor_rb4);

		tvBtnSave = (TextView) addView.findViewById(R.id.catmag_editor_tvbtn_save);
		tvBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save always closes the dialog and reloads the list, even when addCatalog rejects
				// the input and shows only a toast.
				int color = getSelectedCatBg();

				addCatalog(
						et_title_content.getText().toString(),
						"", color);

				if (null != addDialog)
					addDialog.cancel();

				initList();
			}
		});

		tvBtnCancel = (TextView) addView
				.findViewById(R.id.catmag_editor_tvbtn_cancel);
		tvBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != addDialog)
					addDialog.cancel();
			}
		});

		addDialog = new AlertDialog.Builder(this).setTitle("类别添加")
				.setIcon(R.drawable.tip_icon_32).setView(addView).show();
	}

	private void startAddNoteIntent() {
		Intent noteAddIntent = new Intent(this,
				NoteContent.class);

		startActivity(noteAddIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		initList();
		Log.i("NoteCatListActivity", "NoteCatListActivity  onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		initList();
		initLatestNote();
		Log.i("NoteCatListActivity", "NoteCatListActivity  onResume");
		super.onResume();
	}

	/**
	 * Validation runs in order: check, then a lookup of the trimmed name through
	 * CommonFunc.checkIsHave, then the insert. For example, " Work " is looked up and stored as
	 * "Work".
	 */
	private void addCatalog(String cName, String des, int bgColor) {
		if (check()) {
			if (!CommonFunc.checkIsHave(this, cName.trim())) {
				ContentValues values = new ContentValues();
				values.put("title", cName.trim());
				values.put("bg_color", bgColor);
				values.put("desc", des);

				this.getContentResolver().insert(NoteProvider.CATALLOG_URI,
						values);

				Tools.ShowInfo(this, "操作成功.");
			} else {
				Tools.ShowInfo(this, "该类别已经存在.");
			}
		} else {
			Tools.ShowInfo(this, "信息填写不完整.");
		}

	}

	/**
	 * Both parts are required: a checked background button and a title that is not blank after
	 * trimming.
	 */
	private boolean check() {
		return ((rg.getCheckedRadioButtonId() != -1 && !"".equals(et_title_content
				.getText().toString().trim())));
	}

	/**
	 * Maps the checked radio id to a drawable resource id, which is stored as bg_color. Light
	 * yellow is the fallback, although check already requires a checked button before the insert.
	 */
	private int getSelectedCatBg() {
		int ret = R.drawable.catalog_bg_lightyellow;
		switch (rg.getCheckedRadioButtonId()) {
		case R.id.catmag_editor_rb1:
			ret = R.drawable.catalog_bg_green;
			break;
		case R.id.catmag_editor_rb2:
			ret = R.drawable.catalog_bg_red;
			break;
		case R.id.catmag_editor_rb3:
			ret = R.drawable.catalog_bg_violet;
			break;
		case R.id.catmag_editor_rb4:
			ret = R.drawable.catalog_bg_lightyellow;
			break;
		}
		return ret;
	}

	/**
	 * Category 1 is protected here because delCatOnly moves notes into it. In the dialog, one
	 * option deletes both the category and its notes, and the other deletes the category only; if
	 * neither is checked, confirm deletes nothing.
	 */
	@Override
	public void delSelectedItem(final int catId, int pos) {

		if(1 != catId) {
		//AlertDialog构建一个删除操作选择框
		//AlertDialog有个子view（xml）
		final View v1 = LayoutInflater.from(this).inflate(
				R.layout.catmag_del_confirmdialog_layout, null);

		new AlertDialog.Builder(this).setIcon(R.drawable.tip_icon_32)
				.setTitle("删除选项").setView(v1)
				//子View为RadioButton1 RadioButton2
				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {									
										RadioGroup rg = (RadioGroup) v1
												.findViewById(R.id.catmag_del_dialog_rg);
										
										int selectedId = rg.getCheckedRadioButtonId();
										if( selectedId == R.id.catmag_del_dialog_rbdelBoth ) {
																					
											NoteCatListActivity.this.delCatAndCatContent(catId);
											Tools.ShowInfo(NoteCatListActivity.this, "删除成功！");
											initList();
											dialog.cancel();
											
										}else if( selectedId == R.id.catmag_del_dialog_rbdelCatOnly ) {
											
											delCatOnly(catId);
											Tools.ShowInfo(NoteCatListActivity.this, "删除成功！");
											initList();
											dialog.dismiss();
										}
									}
								})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
		}else
		{
			Tools.ShowInfo(this, "系统类别，不支持删除操作！");
		}
	}
	
	/**
	 * 删除类别，包括该类别下的便签内容
	 */
	private boolean delCatAndCatContent(int id) {
		// Deletes the category row, then every note with that catalog_id. It returns true only
		// when both deletes removed rows, so a category with no notes gives false even though it
		// was removed; the caller ignores the result.
		int count1 = getContentResolver().delete(NoteProvider.CATALLOG_URI,
				"_id=" + id, null);
		int count2 = getContentResolver().delete(NoteProvider.NOTE_URI,
				"catalog_id=" + id, null);

		return count1 != 0 && count2 != 0;
	}
	
	/**
	 * 只删除类别，保留该类别下的便签内容（移到系统类别1下）
	 */
	private boolean delCatOnly(int id) {
		ContentValues values = new ContentValues();
		// The notes are moved to category 1 before the category row is deleted. For example,
		// category 4 with 3 notes gives count0 3 and count1 1, so the method returns true, while
		// an empty category returns false.
		values.put("catalog_id", 1);
		
		int count0 = getContentResolver().update(NoteProvider.NOTE_URI, values, "catalog_id=" + id, null);
		
		int count1 = getContentResolver().delete(NoteProvider.CATALLOG_URI, "_id=" + id, null);
	
		return count1 != 0 && count0 != 0;
	}

}
