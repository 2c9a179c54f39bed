/*
 * Gathers device details, shows toasts and a dialog built from a caller's view, and finds or
 * creates the app's directory on external storage. It exports every catalog and note from the
 * content provider as one JSON string. The restore path reads such a string from a file, deletes
 * all existing catalogs and notes, and reinserts the saved rows with their original _id values.
 * The custom-view dialog is kept in a static field, so each new call replaces it and the button
 * listeners act on the newest dialog. It also reports whether any active network exists.
 */
package cn.edu.seltetec.zxy.happynote.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.edu.seltetec.zxy.happynote.R;
import cn.edu.seltetec.zxy.happynote.model.PhoneInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 * 
 */
public class Tools
{
	/**
	 * The dialog last shown by ShowDialogWithSelfView.
	 */
	private static AlertDialog selfViewDialog;

	/**
	 * 获取手机信息
	 * 
	 * @param context
	 * @return
	 */
	public static PhoneInfo getPhoneInfo(Context context)
	{
		PhoneInfo phone = new PhoneInfo();
		Display dm = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The IMEI and line number are stored on PhoneInfo exactly as TelephonyManager returns
		// them.
		String imei = tm.getDeviceId();
		String tel = tm.getLine1Number();
		phone.phoneIMEI = imei;
		phone.phoneNumber = tel;
		// Width and height are the default display's pixel size from Display.getWidth/getHeight.
		phone.phoneDisplayWidth = dm.getWidth();
		phone.phoneDisplayheight = dm.getHeight();
		phone.phoneSysVersion = Build.VERSION.RELEASE;
		phone.phoneModel = Build.MODEL;
		Log.i(StaticStrings.TAG, "Tools getPhoneInfo W:H ! "
				+ phone.phoneDisplayWidth + ":" + phone.phoneDisplayheight);
		Log.i(StaticStrings.TAG, "Tools getPhoneInfo init phone info completed ! ");
		return phone;
	}

	/**
	 * 显示信息
	 * 
	 * @param arg
	 */
	public static void ShowInfo(Context context, String arg)
	{
		Toast.makeText(context, arg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示自定义View作为弹出框
	 * 
	 * @param view
	 */
	public static void ShowDialogWithSelfView(final Context context,
			View view, final DialogHandler handler)
	{
		// Only IllegalArgumentException is caught; it is printed, and any later steps in the block
		// are skipped.
		try
		{
			// Each call builds the dialog on its own view; one still showing is cancelled first.
			if (selfViewDialog != null && selfViewDialog.isShowing())
				selfViewDialog.cancel();
			selfViewDialog = new AlertDialog.Builder(context).setView(view)
					.setIcon(R.drawable.icon).show();
			// The view must contain buttons with ids btn_OK and btn_Cancel, or the listener calls
			// below fail on null.
			Button btnOK = (Button) view.findViewById(R.id.btn_OK);
			Button btnCancel = (Button) view.findViewById(R.id.btn_Cancel);
			btnOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					if (handler != null)
					{
						// The OK listener does not close the dialog; the handler gets it and
						// decides. selfViewDialog is read at click time, so it is whichever dialog
						// was shown last.
						handler.clickOk(selfViewDialog);
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					if (handler != null)
					{
						// The handler runs before the dialog is cancelled. With a null handler the
						// Cancel button neither notifies nor closes anything.
						handler.clickCancel();
						selfViewDialog.cancel();
					}
				}
			});

		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();

		}
	}

	public static File getSDCardUrl()
	{
		// Returns null unless storage is mounted; otherwise it returns the DATA_DIR folder under
		// the storage root, creating it if absent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			String dir = Environment.getExternalStorageDirectory().getPath()
					+ StaticStrings.DATA_DIR;
			File path = new File(dir);
			if (!path.exists())
			{
				path.mkdirs();
				Log.i("crate happyNote data dir", path.getAbsolutePath() + "");
			}
			return path;
		}
		return null;
	}

	/**
	 * 获取用json格式表示的便签和便签簿
	 * 
	 * @param context
	 * @return
	 * @throws JSONException
	 */
	public static String getJSONBackNote(Context context) throws JSONException
	{

		// All catalogs are queried, with no filter and no ordering.
		Cursor cat = context.getContentResolver().query(
				NoteProvider.CATALLOG_URI, StaticStrings.catalogProjection,
				null, null, null);
		cat.moveToFirst();

		// The top-level keys are name, version, time (milliseconds at export), catalogItems and
		// noteItems; restoreNote reads only the last two.
		JSONObject happyNote = new JSONObject();
		happyNote.put("name", "乐记便签备份");
		happyNote.put("version", "1.0.1");
		happyNote.put("time", System.currentTimeMillis());
		// 便签簿部分
		JSONArray catArray = new JSONArray();
		cat.moveToFirst();
		for (int i = 0; i < cat.getCount(); i++)
		{
			JSONObject catlog = new JSONObject();

			// These indexes follow the catalogProjection order.
			catlog.put("_id", cat.getInt(0));
			catlog.put("bg_color", cat.getInt(4));
			catlog.put("desc", cat.getString(2));
			catlog.put("modified", cat.getLong(3));
			catlog.put("title", cat.getString(1));
			catArray.put(catlog);
			cat.moveToNext();
		}
		happyNote.put("catalogItems", catArray);
		Log.i("backup", "backup note,catArray," + catArray.toString());
		cat.close();

		// 便签
		JSONArray noteArray = new JSONArray();
		Cursor note = context.getContentResolver().query(
				NoteProvider.NOTE_URI, StaticStrings.noteProjection, null,
				null, null);
		note.moveToFirst();
		for (int i = 0; i < note.getCount(); i++)
		{
			JSONObject noteObj = new JSONObject();
			// These indexes follow the noteProjection order, 0 through 6.
			noteObj.put("_id", note.getInt(0));
			noteObj.put("title", note.getString(1));
			noteObj.put("catalog_id", note.getInt(2));
			noteObj.put("modified", note.getLong(3));
			noteObj.put("bg_color", note.getInt(4));
			noteObj.put("content", note.getString(5));
			noteObj.put("motiontime", note.getLong(6));
			noteArray.put(noteObj);
			note.moveToNext();
		}
		happyNote.put("noteItems", noteArray);
		Log.i("backup", "backup note, noteArray," + noteArray.toString());
		note.close();

		Log.i("backup", "backup note," + happyNote.toString());

		return happyNote.toString();
	}

	/**
	 * 从指定的文件里读取备份文件
	 * 
	 * @param context
	 * @param filePath
	 * @throws FileNotFoundException
	 * @throws JSONException
	 */
	public static void restoreNote(Context context, String filePath)
			throws FileNotFoundException, JSONException
	{
		// A missing file throws FileNotFoundException before anything else happens.
		FileReader file = new FileReader(filePath);
		String temp = "";
		String content = "";
		// 读取备份文件
		try
		{
			BufferedReader bufferedReader = new BufferedReader(file);
			// readLine removes line breaks, so lines are joined directly. Example: the lines {"a":
			// and 1} become {"a":1}, which still parses as JSON.
			while ((temp = bufferedReader.readLine()) != null)
			{
				content += temp;
			}
			// Read errors are swallowed, so content keeps whatever was read; JSONObject then
			// throws JSONException if that text is not valid JSON.
			bufferedReader.close();
		} catch (Exception e)
		{
		}
		try
		{
			file.close();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		Log.d("tag", "ready to restore ..content ." + content);

		JSONObject obj = new JSONObject(content);

		// getJSONArray throws JSONException when catalogItems or noteItems is missing. Both are
		// read before anything is deleted, so a file that fails here leaves the data as it was.
		JSONArray catArray = obj.getJSONArray("catalogItems");
		JSONArray noteArray = obj.getJSONArray("noteItems");
		// 先删除原有的便签和便签簿
		context.getContentResolver()
				.delete(NoteProvider.CATALLOG_URI, null, null);
		context.getContentResolver().delete(NoteProvider.NOTE_URI, null, null);

		// Items are reinserted with their saved _id, so each note's catalog_id still points at the
		// right catalog.
		for (int i = 0; i < catArray.length(); i++)
		{
			JSONObject cat = catArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			// A missing key in any item throws JSONException here, after the delete and after the
			// earlier items were inserted.
			values.put("bg_color", cat.getInt("bg_color"));
			values.put("title", cat.getString("title"));
			values.put("desc", cat.getString("desc"));
			values.put("modified", cat.getLong("modified"));
			values.put("_id", cat.getInt("_id"));
			context.getContentResolver().insert(NoteProvider.CATALLOG_URI,
					values);
		}
		for (int i = 0; i < noteArray.length(); i++)
		{
			JSONObject note = noteArray.getJSONObject(i);
			ContentValues noteValues = new ContentValues();
			noteValues
					.put("bg_color", note.getInt("bg_color"));
			noteValues.put("_id", note.getInt("_id"));
			noteValues.put("title", note.getString("title"));
			noteValues.put("content", note.getString("content"));
			noteValues.put("catalog_id", note.getInt("catalog_id"));
			noteValues.put("motiontime",
					note.getLong("motiontime"));
			noteValues.put("modified", note.getLong("modified"));
			context.getContentResolver().insert(NoteProvider.NOTE_URI,
					noteValues);
		}
	}
	
	/** 通过ConnectivityManager来检查网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isHaveNet(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager)  
                context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo(); 
		
		// True whenever an active network exists; its connection state is not checked.
		return networkInfo !=null;
	}

	/**
	 * 用于处理dialog上按钮被点击后做的操作
	 * 
	 * 
	 */
	public interface DialogHandler
	{
		/**
		 * Receives the dialog and is responsible for dismissing it, since the OK listener does
		 * not.
		 */
		public void clickOk(Dialog dialog);

		/**
		 * Called before the dialog is cancelled.
		 */
		public void clickCancel();
	}
}
