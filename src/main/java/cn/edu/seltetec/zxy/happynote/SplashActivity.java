/*
 * Shows the device brand and model and saves screen data for other screens. After about a second
 * it decides whether to ask for the note password before opening NoteCatListActivity. A background
 * thread sleeps 1000 ms and posts message 1 to myHandler, which runs check on the main thread.
 * check compares typed input with the secret saved by Settings and finishes the splash on a
 * mismatch. onPause finishes the activity, so once another screen covers the splash it does not
 * stay behind.
 */
package cn.edu.seltetec.zxy.happynote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.model.PhoneInfo;
import cn.edu.seltetec.zxy.happynote.tools.SharedPreferencesTools;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;
import cn.edu.seltetec.zxy.happynote.tools.Tools;

public class SplashActivity extends BaseActivity {

	Thread thread = null;
	/**
	 * Created on the main thread without a Looper argument, so handleMessage runs on the UI
	 * thread, where check can show its dialog.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 做判断，如果密码不空，则输入密码
				// A splash left before the delay ended is finishing, so its message is dropped.
				if (!isFinishing()) {
					check();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		TextView tv_Model = (TextView) this.findViewById(R.id.splash_tv_model);
		tv_Model.setText(Build.BRAND + " " + Build.MODEL);
		PhoneInfo phoneInfo = Tools.getPhoneInfo(this);
		// Kept in a static field so CatalogListAdapter can read the saved display width instead of
		// asking the window.
		StaticStrings.phoneInfo = phoneInfo;
		Log.i("tests", "tests" + StaticStrings.phoneInfo.phoneDisplayheight);

		thread = new Thread(new loadThread());
		thread.start();
	}

	/**
	 * ************************************************************* 函 数 名
	 * ：check() *
	 * ********************************************************** 入口参数：无
	 * * 说 明：检查是否要有密码保护
	 */

	private void check() {
		final String pwd = SharedPreferencesTools.getInstance().getString(
				Settings.SETTING_FILE, StaticStrings.SECRET, this);
		// Logs only whether a password exists, masking the value as "***".
		Log.d("info", "info,pwd:" + ("".equals(pwd) ? "" : "***"));
		// An empty stored secret means no password was set, so the catalog list opens directly.
		if (!"".equals(pwd)) {
			final EditText et = new EditText(this);
			new AlertDialog.Builder(this).setIcon(R.drawable.secret)
					.setTitle("我勒个去，便签很安全需要密码！").setView(et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (pwd.equals(et.getText().toString().trim())) {
								Intent intent = new Intent(SplashActivity.this,
										NoteCatListActivity.class).setFlags(
										Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							} else {
								Tools.ShowInfo(SplashActivity.this, "密码不匹配");
								// A wrong password closes the splash rather than asking again.
								finish();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			Intent intent = new Intent(this, NoteCatListActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		}
	}

	@Override
	protected void onPause() {
		thread = null;
		finish();
		super.onPause();
	}

	private class loadThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				// Hands control back to the UI thread; the background thread does no UI work
				// itself.
				myHandler.sendEmptyMessage(1);
			} catch (Exception e) {
			}

		}
	}
}
