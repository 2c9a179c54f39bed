/*
 * Shows the notes of one category, loaded from the note content provider by catalog_id, and lets
 * the user open, add or delete them. onCreate reads the category id and title from the launching
 * intent, loads the notes and wires the header buttons; onResume reloads the same category, so the
 * list is rebuilt on first start and again whenever the user comes back from the editor. noteList,
 * adapter and isClickDelBtn are shared state: initDelBtn toggles the isShowAccross mark on every
 * row, and onDelBtnClicked, called back by the adapter, deletes one note after a confirmation
 * dialog.
 */
package cn.edu.seltetec.zxy.happynote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.adapter.NoteListAdapter;
import cn.edu.seltetec.zxy.happynote.model.NoteInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;
import cn.edu.seltetec.zxy.happynote.tools.Tools;

import java.util.ArrayList;

/**
 * 显示选定分类下所有记下信息列表
 * 
 */
public class NoteListActivity extends BaseActivity implements NoteListAdapter.NotelistAdapterItemClickListener{

	/**
	 * Extra keys this activity puts into the intent that starts NoteContent.
	 */
	public static String NOTE_ID_KEY = "note_id";
	public static String CAT_ID_KEY = "cat_id";
	/**
	 * 接受上层传递过来的参数：分类ID
	 */
	int nowCatId = -2;
	/**
	 * 记录接受上层传递的分类标题
	 */
	private String nowTitle = "";
	/**
	 * 将要显示所有备忘录的列表显示
	 */
	ListView noteListView = null;
	/**
	 * 将当前分类下的所有记录保存到该ArrayList中
	 */
	ArrayList<NoteInfo> noteList = null;
	// UI相关组件定义区域
	Button noteListDel = null;
	Button noteListAdd = null;
	TextView noteTvCatTitle = null;
	NoteListAdapter adapter = null;
	/**
	 * 标志位，记录点击删除按钮与否，默认false,不可见状态
	 */
	private boolean isClickDelBtn = false;

	/**
	 * getIntExtra returns -1 when the category extra is absent, and only that value blocks loading
	 * here and in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list_layout);
		noteListView = (ListView) findViewById(R.id.noteListView);
		// 接受到传递过来nowCatId
		nowCatId = this.getIntent()
				.getIntExtra(NoteCatListActivity.SELECTED_CAT_ID, -1);
		// 接受到传递过来nowTitle
		nowTitle = this.getIntent().getStringExtra(
				NoteCatListActivity.SELECTED_CAT_TITLE);
		// 当catId正确传递过来时
		if (nowCatId != -1) {
			// isResume is false, so an empty category immediately opens the editor for a new note;
			// the reload from onResume that follows does not open it again.
			initNoteListById(nowCatId, false);
			Log.i("HappyNote", "NoteListActivity  onCreate  receieve  catId:"
					+ nowCatId);
		} else {
			Tools.ShowInfo(NoteListActivity.this, "类别ID为空！");
			Log.i("HappyNote", "Unkonw  catalog ID :" + nowCatId);
		}
		// 初始化Header
		initHeader();
	}

	/**
	 * 根据nowCatId,将该类别下的所有记录保存
	 * @param catId 分类ID
	 * @param isResume 是否由onResume()调用
	 */
	private void initNoteListById(int catId, boolean isResume) {
		Uri noteUri = NoteProvider.NOTE_URI;
		// The selection is built by concatenation with no arguments, e.g. catId 3 gives
		// "catalog_id=3".
		StringBuilder sb = new StringBuilder();
		// 封装查询条件
		sb.append("catalog_id").append("=").append(catId);
		String selection = sb.toString();
		// 注意，要求这里的projection必须包含_id字段
		Cursor c = this.getContentResolver().query(noteUri,
				StaticStrings.noteProjection, selection, null, null);
		// A null or empty result closes the cursor, empties the shown list and shows a toast.
		if (c == null || c.getCount() == 0) {
			// A cursor can be non-null yet hold no rows, so it is still closed.
			if (c != null) {
				c.close();
			}
			// noteList and adapter are only assigned together in the non-empty branch, so a
			// non-null noteList means adapter is also set.
			if (noteList != null) {
				noteList.clear();
				adapter.notifyDataSetChanged();
			}
			Tools.ShowInfo(NoteListActivity.this, "该分类下,暂无记录");
			// 没有在onResume()中的调用才有效：创建一条空的Note
			if (!isResume) {
				// Only the category id is passed, with no note id, which opens the editor for a
				// new note.
				Intent i = new Intent(NoteListActivity.this, NoteContent.class);
				i.putExtra(CAT_ID_KEY, nowCatId);
				startActivity(i);
			}
		} else {
			// getColumnIndex gives -1 for a column missing from noteProjection, so these four
			// columns must be in it.
			int idPos = c.getColumnIndex("_id");
			int titlePos = c.getColumnIndex("title");
			int timePos = c.getColumnIndex("modified");
			int bgColorPos = c.getColumnIndex("bg_color");

			// 将指针置于第一条记录
			c.moveToFirst();
			noteList = new ArrayList<NoteInfo>();
			// The rebuilt rows carry no delete marks, so delete mode ends with them.
			isClickDelBtn = false;
			// 给记录列表赋值
			for (int i = 0; i < c.getCount(); i++) {
				NoteInfo nInfo = new NoteInfo();
				int id = c.getInt(idPos);
				String title = c.getString(titlePos);
				long time = c.getLong(timePos);
				int bgRes = c.getInt(bgColorPos);
				nInfo.noteId = id;
				nInfo.TITLE = title;
				nInfo.MODIFIED = time;
				nInfo.BGCOLOR = bgRes;
				noteList.add(nInfo);
				Log.i("HappyNote", "NoteListActivity  TITLE:" + nInfo.TITLE);
				// 将指针移向下一条记录
				c.moveToNext();
			}
			Log.i("HappyNote", "NoteListActivity  initNoteListById  receieve  catId:"
					+ nowCatId
					+ "  there  are  "
					+ noteList.size()
					+ "   notes  at  this  catalog ");
			// 关闭Cursor，避免内存泄露
			c.close();
			// A new adapter wraps the same noteList on every reload, so list positions from the
			// ListView index noteList directly.
			adapter = new NoteListAdapter(NoteListActivity.this, noteList);
			noteListView.setAdapter(adapter);
			noteListView.setSelector(R.drawable.list_view_selector);
			// 去掉系统自带的分割线
			noteListView.setDivider(null);
			// Routes the adapter's per-row delete clicks to onDelBtnClicked.
			adapter.setAdapterItemClickListener(this);
			adapter.notifyDataSetChanged();
			noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// 获取当前记录的Id
					int noteId = noteList.get(position).noteId;
					navigateToNoteAddActivity(noteId);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids FIRST+1 and FIRST+2 are the cases matched in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "添加记录").setIcon(R.drawable.menu_addnote);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "管理记录").setIcon(R.drawable.menu_remove);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// Id 0 means "new note" to navigateToNoteAddActivity.
			navigateToNoteAddActivity(0);
			break;
		case Menu.FIRST + 2:
			initDelBtn();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化Header部位
	 */
	private void initHeader() {
		noteListDel = (Button) findViewById(R.id.notelist_img_del);
		noteListAdd = (Button) findViewById(R.id.notelist_img_noteAdd);
		noteTvCatTitle = (TextView) findViewById(R.id.notelist_cat_title);
		// A missing title extra gives null, which is not equal to "" and so is passed to setText.
		if (!"".equals(nowTitle)) {
			noteTvCatTitle.setText(nowTitle);
		}
		noteListDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initDelBtn();
			}
		});
		noteListAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				navigateToNoteAddActivity(0);
			}
		});
	}

	/**
	 * 根据标志位isClickDelBtn，判断当前的点击事件需要执行的动作，初始的标志位为false
	 */
	private void initDelBtn() {
		// Delete mode is entered only when rows exist; leaving it always clears the flag, even
		// with an empty list.
		if (!isClickDelBtn) {
			if (noteList != null && noteList.size() > 0) {
				for (int i = 0; i < noteList.size(); i++) {
					noteList.get(i).isShowAccross = true;
				}
				adapter.notifyDataSetChanged();
				isClickDelBtn = true;
			}
		} else {
			if (noteList != null && noteList.size() > 0) {
				for (int i = 0; i < noteList.size(); i++) {
					noteList.get(i).isShowAccross = false;
				}
				adapter.notifyDataSetChanged();
			}
			isClickDelBtn = false;
		}
	}

	/**
	 * 主要操作，删除完毕后，回到此Activty的主要操作就是调用此方法将获取到的当前Cat下的所有记录
	 */
	@Override
	protected void onResume() {
		Log.i("HappyNote",
				"NoteListActivity onResume  refresh noteList  cid is "
						+ nowCatId);
		// Skipped when no category id arrived, leaving the list empty.
		if (nowCatId != -1) {
			initNoteListById(nowCatId, true);
		}
		super.onResume();
	}

	/**
	 * 根据当前依次id满足两种功能： 1、跳转到某一个Note  id不为0
	 * 2、跳转到一个新建Note界面  id为0
	 */
	private void navigateToNoteAddActivity(int id) {
		Intent i = new Intent(NoteListActivity.this, NoteContent.class);
		// 0 is reserved for a new note, so a note with id 0 could not be opened through this
		// method.
		if (id != 0) {
			i.putExtra(NOTE_ID_KEY, id);
		}
		i.putExtra(CAT_ID_KEY, nowCatId);
		// 若目标Activity已位于栈顶，则不再创建新的实例
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Log.i("HappyNote", "NoteListActivity NOTE_ID_KEY:" + id + ",nowCatId:"
				+ nowCatId);
		startActivity(i);
	}

	@Override
	public void onDelBtnClicked(final int noteId, final int position) {
		new AlertDialog.Builder(NoteListActivity.this)
				.setIcon(R.drawable.tip_icon_32).setTitle("消息提示")
				.setMessage("您确定要删除这条记录嘛？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by primary key, e.g. noteId 7 gives "_id=7"; the shown list is
						// then updated locally instead of querying again.
						getContentResolver().delete(NoteProvider.NOTE_URI,
								"_id" + "=" + noteId, null);
						Tools.ShowInfo(NoteListActivity.this, "操作成功");
						// position is the row index reported by the adapter, matching noteList
						// because the adapter wraps that list.
						if (noteList != null && noteList.size() >= position) {
							noteList.remove(position);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel does nothing; the dialog closes and the note stays.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}
}
