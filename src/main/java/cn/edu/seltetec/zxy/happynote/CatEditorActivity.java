/*
 * Screen for adding a note category or editing an existing one, chosen by whether the launching
 * intent carries a CatalogInfo extra. initUI wires the buttons and sets the heading and edit
 * state. Save then either updates the row with that category's id or inserts a new row after a
 * duplicate-name check. Both paths first require a non-blank title and a checked background radio
 * button, and they store the chosen button as a drawable resource id in bg_color through the
 * content provider.
 */
package cn.edu.seltetec.zxy.happynote;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.model.CatalogInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.tools.CommonFunc;
import cn.edu.seltetec.zxy.happynote.tools.Tools;

public class CatEditorActivity extends BaseActivity {
	ImageView img_return_btn = null;
	ImageView img_add_btn = null;
	EditText et_title_content = null;

	RadioButton rb_bg_1;
	RadioButton rb_bg_2;
	RadioButton rb_bg_3;
	RadioButton rb_bg_4;
	TextView tvBtnSave;
	TextView tvBtnCancel;

	private CatalogInfo info = null; // 编辑模式

	/**
	 * The checked id in this group drives both check() and getSelectedCatBg().
	 */
	RadioGroup rg = null;
	TextView tvTitle = null;

	/**
	 * 编辑状态
	 */
	private enum state {
		update, add
	}

	/**
	 * Defaults to update; initUI resets it from whether info is null.
	 */
	state editState = state.update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 非空编辑，否则添加
		info = (CatalogInfo) this.getIntent().getSerializableExtra(
				NoteCatalogManager.SELECTED_CAT_MODEL_KEY);
		// Called before super.onCreate so BaseActivity's override can request fullscreen without a
		// title and apply the skin before the content is built.
		setContentView(R.layout.catmag_cat_editor_layout);

		super.onCreate(savedInstanceState);

		initUI();

	}

	private void initUI() {
		tvTitle = (TextView) this.findViewById(R.id.catmag_editor_title);
		rg = (RadioGroup) this.findViewById(R.id.selected_bg);
		img_return_btn = (ImageView) this.findViewById(R.id.return_icon_16);
		et_title_content = (EditText) this
				.findViewById(R.id.catmag_ev_editor_title);
		rb_bg_1 = (RadioButton) this.findViewById(R.id.catmag_editor_rb1);
		rb_bg_2 = (RadioButton) this.findViewById(R.id.catmag_editor_rb2);
		rb_bg_3 = (RadioButton) this.findViewById(R.id.catmag_editor_rb3);
		rb_bg_4 = (RadioButton) this.findViewById(R.id.catmag_editor_rb4);

		tvBtnSave = (TextView) this.findViewById(R.id.catmag_editor_tvbtn_save);

		tvBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-null info means edit mode; otherwise the untrimmed title goes to
				// addCatalog, which trims it and stores an empty description.
				if (info != null)
					saveCatalog();
				else {
					int color = getSelectedCatBg();

					addCatalog(et_title_content.getText().toString(), "", color);

				}

			}

		});

		tvBtnCancel = (TextView) this
				.findViewById(R.id.catmag_editor_tvbtn_cancel);
		tvBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});

		img_return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}

		});

		// 若已经有类别，则编辑保存操作，否则为添加新分类
		if (info != null) {
			tvTitle.setText("修改分类");
			// 状态修改
			editState = state.update;
			et_title_content.setText(info.TITLE);

		} else {
			editState = state.add;
			tvTitle.setText("添加分类");

		}

	}

	/**
	 * 保存当前分类
	 */
	private void saveCatalog() {

		if (check()) {
			int resId = getSelectedCatBg();
			String title = et_title_content.getText().toString().trim();

			if (editState != null && editState == state.add) {
				// 添加新分类
				ContentValues values = new ContentValues();
				values.put("bg_color", resId);
				values.put("title", title);

				getContentResolver().insert(NoteProvider.CATALLOG_URI, values);

			} else { // 修改分类

				ContentValues values = new ContentValues();
				values.put("bg_color", resId);
				values.put("title", title);

				// The where clause targets one row by id, for example id 7 gives "_id=7"; unlike
				// addCatalog, no duplicate-title check runs here.
				getContentResolver().update(NoteProvider.CATALLOG_URI, values,
						"_id=" + info.id, null);
			}

			Tools.ShowInfo(this, "操作成功");

			this.finish();
		} else {
			Tools.ShowInfo(CatEditorActivity.this, "信息填写不完整.");
		}

	}

	private void delCatalog() {

	}

	private void addCatalog(String cName, String des, int bgColor) {
		if (check()) {
			// The insert happens only when checkIsHave reports that the trimmed name is not
			// already present.
			if (!CommonFunc.checkIsHave(this, cName.trim())) {
				ContentValues values = new ContentValues();
				values.put("title", cName.trim());
				values.put("bg_color", bgColor);
				values.put("desc", des);

				getContentResolver().insert(NoteProvider.CATALLOG_URI, values);
				Tools.ShowInfo(this, "操作成功");
				finish();
			} else {
				Tools.ShowInfo(CatEditorActivity.this, "该类别已经存在.");
			}
		} else {
			Tools.ShowInfo(CatEditorActivity.this, "信息填写不完整.");
		}
	}
	
	private boolean check() {
		// RadioGroup returns -1 when nothing is checked; a title of only spaces trims to "" and
		// also fails.
		return (rg.getCheckedRadioButtonId() != -1)
				&& !"".equals(et_title_content.getText().toString().trim());
	}

	private int getSelectedCatBg() {
		// Light yellow is returned if the checked id matches none of the four buttons.
		int ret = R.drawable.catalog_bg_lightyellow;
		switch (rg.getCheckedRadioButtonId()) {
		case R.id.catmag_editor_rb1:
			ret = R.drawable.catalog_bg_lightyellow;
			break;
		case R.id.catmag_editor_rb2:
			ret = R.drawable.catalog_bg_green;
			break;
		case R.id.catmag_editor_rb3:
			ret = R.drawable.catalog_bg_red;
			break;
		case R.id.catmag_editor_rb4:
			ret = R.drawable.catalog_bg_violet;
			break;

		default:
			break;
		}
		return ret;
	}

}
