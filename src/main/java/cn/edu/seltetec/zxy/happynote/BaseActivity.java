/*
 * Base for the app's screens: it makes each window fullscreen without a title bar, paints the
 * window background from a skin resource id saved in preferences, and repaints it when a
 * skin-change broadcast arrives. The shown subclasses call setContentView before super.onCreate,
 * so the window features are requested before any content exists. The receiver is registered in
 * onStart with a permission and removed in onDestroy. Resume and pause are reported to the
 * analytics agent, which onCreate also sets up for error reporting, updates and reply
 * notifications.
 */
package cn.edu.seltetec.zxy.happynote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.edu.seltetec.zxy.happynote.tools.SharedPreferencesTools;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

public class BaseActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before content is added, so this has to come before
		// super.setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.setContentView(layoutResID);

		// The skin is applied only after the layout is set, so the decor view it paints already
		// exists.
		initBg();
	}

	/**
	 * 初始化背景
	 */
	private void initBg() {
		// 从preferences里取出用户自定义的背景
		int resval = SharedPreferencesTools.getInstance().getInt(Settings.SETTING_FILE,
				Settings.SETTING_KEY_SKIN_VALUE, this);
		setBg(resval);
	}

	/**
	 * set background
	 * 
	 * @param res drawable resource id
	 */
	protected void setBg(int res) {
		// The id must name a drawable resource; both the stored skin and the broadcast value go
		// through here.
		this.getWindow().getDecorView()
				.setBackgroundDrawable(getResources().getDrawable(res));
		Log.i("HappyNote", "BaseActivity :set background res :" + res);

	}

	/**
	 * 只响应皮肤改变事件
	 */
	protected BroadcastReceiver mreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Settings.SETTING_KEY_CHANGEBG_ACTION)) {
				// When the broadcast carries no bgresid extra, the background falls back to
				// note_bg.
				int resid = intent.getIntExtra("bgresid",
						R.drawable.note_bg);

				setBg(resid);
			}
		}
	};

	@Override
	protected void onStart() {
		// The filter and the check in onReceive must use the same action string. Only senders
		// holding the app's signature permission reach the receiver.
		IntentFilter itf = new IntentFilter();
		itf.addAction(Settings.SETTING_KEY_CHANGEBG_ACTION);
		this.registerReceiver(mreceiver, itf, Settings.SETTING_CHANGEBG_PERMISSION, null);

		super.onStart();

	}

	@Override
	protected void onDestroy() {
		if (mreceiver != null)
			this.unregisterReceiver(mreceiver);

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计包接口
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计包接口
		MobclickAgent.onPause(this);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化并判断错误
		MobclickAgent.onError(this);
		// 自动更新
		MobclickAgent.update(this);
		// 不限于WiFi时更新
		MobclickAgent.setUpdateOnlyWifi(false);
		// 提醒回复
		UMFeedbackService
				.enableNewReplyNotification(this, NotificationType.NotificationBar);

		super.onCreate(savedInstanceState);
	}


}
