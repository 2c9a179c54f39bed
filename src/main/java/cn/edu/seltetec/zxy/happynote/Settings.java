/*
 * Lets the user set three preferences (underlined notes, a note password and the background skin)
 * and keeps each in the "settings" SharedPreferences file through SharedPreferencesTools. onCreate
 * finds the widgets, then initUI copies the stored values into them before setClick attaches the
 * listeners. The underline box saves its state as soon as it changes. Checking the password box
 * opens an entry dialog that saves the trimmed text under StaticStrings.SECRET; unchecking it
 * removes that key. Picking a skin stores its drawable id under the skin-value key and broadcasts
 * the same id with the change-background action.
 */
package cn.edu.seltetec.zxy.happynote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.tools.SharedPreferencesTools;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;
import cn.edu.seltetec.zxy.happynote.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings extends BaseActivity {
	// 声明与SharedPreference相关的静态变量
	public static final String SETTING_FILE = "settings";
	/**
	 * Keys inside SETTING_FILE: a boolean for underlining, a boolean for whether a password is
	 * set, and an int drawable id under SETTING_KEY_SKIN_VALUE.
	 */
	public static final String SETTING_KEY_UNDERLINE = "underline";
	public static final String SETTING_KEY_PASSWORD = "pwd";
	public static final String SETTING_KEY_SKIN = "skin";
	public static final String SETTING_KEY_SKIN_VALUE = "skinValue";
	/**
	 * Action of the broadcast sent when a skin is picked; the chosen drawable id travels in the
	 * "bgresid" extra.
	 */
	public static final String SETTING_KEY_CHANGEBG_ACTION = "cn.edu.seltetec.zxy.happynote.changebg";
	/** The signature permission that the skin-change broadcast is sent and received with. */
	public static final String SETTING_CHANGEBG_PERMISSION = "cn.edu.seltetec.zxy.happynote.permission.CHANGEBG";
	public static int bgResId = R.drawable.note_bg;

	CheckBox settingUnderLine;// 设置下划线使能CheckBox
	CheckBox settingPassword;// 设置密码使能CheckBox
	Button settingSkin;// 设置皮肤Button
	/**
	 * Status line under the password box; its text is changed together with the box so both show
	 * the same state.
	 */
	TextView tvPwdText = null;
	/**
	 * Holds the skin dialog most recently shown by showChangeSkinDialog.
	 */
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_layout);
		settingSkin = (Button) this.findViewById(R.id.setting_sikn);
		settingPassword = (CheckBox) this.findViewById(R.id.setting_password);
		settingUnderLine = (CheckBox) this.findViewById(R.id.setting_underline);
		// initUI must run before setClick: setChecked fires OnCheckedChangeListener when the state
		// changes, so restoring a stored password flag with listeners attached would open the
		// entry dialog or clear the secret on every visit.
		initUI();
		setClick();
	}

	/**
	 * ************************************************************* 函 数 名
	 * ：initUI() *
	 * ********************************************************** 入口参数：无
	 * * 说 明：从共享存储区取数据，加载到用户界面
	 */
	private void initUI() {
		tvPwdText = (TextView) this.findViewById(R.id.setting_tv_pwd);
		// 判断如果之前选择了划线，则以划线状态显示
		if (SharedPreferencesTools.getInstance().getBoolean(SETTING_FILE,
				SETTING_KEY_UNDERLINE, this)) {
			settingUnderLine.setChecked(true);
		} else {
			settingUnderLine.setChecked(false);
		}
		// 判断如果之前选择密码显示状态，则以该状态显示
		if (SharedPreferencesTools.getInstance().getBoolean(SETTING_FILE,
				SETTING_KEY_PASSWORD, this)) {
			settingPassword.setChecked(true);
			// Same texts as the password listener uses, so the screen reads alike whether the
			// state was restored or just changed.
			tvPwdText.setText("密码已设置。");
		} else {
			settingPassword.setChecked(false);
			tvPwdText.setText("设置密码之后您的便签更安全。");
		}
	}

	/**
	 * 设置各控件的事件监听
	 * */
	private void setClick() {
		// 单击下划线的点状框按钮事件处理
		settingUnderLine
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes the new state at once; there is no separate save step on this
						// screen.
						if (isChecked) {
							// 选中划线，相把该消息保存在共享区
							SharedPreferencesTools.getInstance()
									.putBoolean(SETTING_FILE,
											SETTING_KEY_UNDERLINE, true,
											Settings.this);
						} else {
							SharedPreferencesTools.getInstance()
									.putBoolean(SETTING_FILE,
											SETTING_KEY_UNDERLINE, false,
											Settings.this);
						}
					}
				});
		// 设置密码显示按钮的事件处理
		settingPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking only opens the dialog; the flag and the secret are written only
						// when OK is pressed with non-blank text. Cancel, or blank text, leaves
						// the stored preferences as they were.
						if (isChecked) {
							final EditText et = new EditText(Settings.this);
							new AlertDialog.Builder(Settings.this)
									.setIcon(R.drawable.dialog_secret)
									.setTitle("设置便签密码").setView(et)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Input is trimmed first, so whitespace-only text
													// such as "   " counts as empty and only shows
													// "请输入密码".
													if ("".equals(et.getText()
															.toString()
															.trim())) {
														Tools.ShowInfo(
																Settings.this,
																"请输入密码");
													} else {
														// 设置密码到SharedPreferences，并设置显示框文字后重新显示
														SharedPreferencesTools
																.getInstance()
																.putString(
																		SETTING_FILE,
																		StaticStrings.SECRET,
																		et.getText()
																				.toString()
																				.trim(),
																		Settings.this);
														Tools.ShowInfo(
																Settings.this,
																"密码已设置");
														tvPwdText
																.setText("密码已设置。");
														SharedPreferencesTools
																.getInstance()
																.putBoolean(
																		SETTING_FILE,
																		SETTING_KEY_PASSWORD,
																		true,
																		Settings.this);
													}

												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							// Unchecking clears both the flag and the secret itself, with no
							// dialog.
							SharedPreferencesTools.getInstance().putBoolean(
									SETTING_FILE, SETTING_KEY_PASSWORD, false,
									Settings.this);
							// 清除密码
							SharedPreferencesTools.getInstance().remove(
									SETTING_FILE, Settings.this,
									StaticStrings.SECRET);
							Tools.ShowInfo(Settings.this, "密码已清除");
							tvPwdText.setText("设置密码之后您的便签更安全。");
						}
					}
				});
		settingSkin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeSkinDialog();
			}
		});
	}

	private void showChangeSkinDialog() {
		// The tapped row index picks the case below, so the row order in getAdapter must match the
		// case numbers: row 0 is boli_bg, row 1 is note_bg.
		dialog = new AlertDialog.Builder(Settings.this)
				.setIcon(R.drawable.tip_icon_32)
				.setTitle("设置皮肤")
				.setAdapter(getAdapter(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selected) {
						Intent bgIntent;
						switch (selected) {
						case 0:
							// 保存设置
							SharedPreferencesTools.getInstance().putInt(
									SETTING_FILE, SETTING_KEY_SKIN_VALUE,
									R.drawable.boli_bg, Settings.this);
							// 广播消息给列表Activity类
							bgIntent = new Intent();
							bgIntent.setAction(SETTING_KEY_CHANGEBG_ACTION);
							bgIntent.putExtra("bgresid", R.drawable.boli_bg);
							// Sent with SETTING_CHANGEBG_PERMISSION, so only receivers that hold
							// that permission get it.
							sendBroadcast(bgIntent, SETTING_CHANGEBG_PERMISSION);
							break;
						case 1:
							// 广播消息给列表Activity类，通知
							bgIntent = new Intent();
							bgIntent.setAction(SETTING_KEY_CHANGEBG_ACTION);
							// Same payload as case 0, but carrying note_bg; here the broadcast is
							// sent before the value is saved.
							bgIntent.putExtra("bgresid", R.drawable.note_bg);
							sendBroadcast(bgIntent, SETTING_CHANGEBG_PERMISSION);
							// 保存设置
							SharedPreferencesTools.getInstance().putInt(
									SETTING_FILE, SETTING_KEY_SKIN_VALUE,
									R.drawable.note_bg, Settings.this);
							break;
						}
					}
				}).show();
	}

	/**
	 * 获取皮肤选择列表（图标和名称）的ListAdapter
	 */
	public ListAdapter getAdapter() {
		// Each map is one dialog row; its keys must match the from-array passed to SimpleAdapter
		// below.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// SimpleAdapter loads an Integer bound to an ImageView as a drawable resource id, so the
		// list shows the skin image itself.
		map.put("itemIcon", R.drawable.boli_bg);
		map.put("itemName", "玻璃效果");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("itemIcon", R.drawable.note_bg);
		map.put("itemName", "系统壁纸博");
		listItem.add(map);
		// Maps "itemIcon" to R.id.itemIcon and "itemName" to R.id.itemName, position by position,
		// in share_dialog_item_layout.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.share_dialog_item_layout, new String[] { "itemIcon",
						"itemName" },
				new int[] { R.id.itemIcon, R.id.itemName });
		return listItemAdapter;
	}
}
