/*
 * Turns catalog rows from a cursor into CatalogInfo objects, and for each catalog runs two more
 * note queries through the content provider: one for the newest note time and one for the note
 * count. It also checks whether a catalog title is already taken, plays the default ringtone
 * through one shared MediaPlayer (vibrating instead if playback throws), and reads the ten most
 * recently modified notes with raw SQL on the DBService database. Each method closes the cursors
 * it opens, including the one passed in to initCatalogList.
 */
package cn.edu.seltetec.zxy.happynote.tools;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import cn.edu.seltetec.zxy.happynote.model.CatalogInfo;
import cn.edu.seltetec.zxy.happynote.model.NoteInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.service.DBService;

import java.util.ArrayList;

/**
 * 公共方法工具类
 * 
 */
public class CommonFunc
{

	/**
	 * 初始化时，将笔记列表转换成可显示的日程笔记对象
	 * 
	 * @param cursor
	 * @return
	 */
	public static ArrayList<CatalogInfo> initCatalogList(Context context,
			Cursor cursor)
	{
		// Column indexes are looked up once by name and reused for every row; a column missing
		// from the cursor gives -1 here.
		int idPos = cursor.getColumnIndex("_id");
		int titlePost = cursor.getColumnIndex("title");
		int discPost = cursor.getColumnIndex("desc");
		int timePost = cursor.getColumnIndex("modified");
		int bgcolorPost = cursor.getColumnIndex("bg_color");
		// The loop runs getCount times and moves to the next row at the end of each pass. The
		// cursor is closed before returning, so the caller must not use it afterwards.
		cursor.moveToFirst();
		ArrayList<CatalogInfo> infoList = new ArrayList<CatalogInfo>();
		for (int i = 0; i < cursor.getCount(); i++)
		{
			CatalogInfo catalog = new CatalogInfo();
			catalog.id = cursor.getInt(idPos);
			catalog.TITLE = cursor.getString(titlePost);
			catalog.DESC = cursor.getString(discPost);
			// Each catalog costs two more provider queries (this one and initNoteCount), so N
			// catalogs mean 2N extra queries.
			Long last = initNoteLastTime(context, catalog.id);
			catalog.MODIFIED = cursor.getLong(timePost);
			// Example: a catalog with no notes gets 0 back from initNoteLastTime, so
			// noteLastModfied takes the catalog's own modified value.
			if (last == 0)// 没有便签时，便签最近修改的时间设置为 目录修改的时间
			{
				catalog.noteLastModfied = cursor.getLong(timePost);
			} else
			{
				catalog.noteLastModfied = last;
			}
			catalog.size = initNoteCount(context, catalog.id);
			catalog.BGCOLOR = cursor.getInt(bgcolorPost);
			infoList.add(catalog);
			cursor.moveToNext();
		}
		Log.i(StaticStrings.TAG, "note catalog size :" + cursor.getCount());
		cursor.close();
		return infoList;
	}

	/**
	 * 初始化每个便签目录上最近一次便签的修改时间 没有任何便签则返回 0
	 * 
	 * @param context
	 * @param catalogId
	 *            当前所在的 catalog ,用这个id来实现查询所有改catalog上的便签
	 * @return
	 */
	private static Long initNoteLastTime(Context context, int catalogId)
	{
		// Sorting newest first makes the first row the latest modification, so only that row is
		// read.
		String orderBy = "modified  desc ";
		String selection = "catalog_id=" + catalogId;
		Cursor cursor = context.getContentResolver().query(
				NoteProvider.NOTE_URI, StaticStrings.noteProjection, selection,
				null, orderBy);
		cursor.moveToFirst();
		int timePos = cursor.getColumnIndex("modified");
		// 0 is the "no notes" result that initCatalogList checks for.
		Long time = 0L;
		try
		{
			// With no rows, time stays 0. An IllegalStateException also leaves 0, after the cursor
			// is closed.
			if (cursor.getCount() > 0)
				time = cursor.getLong(timePos);
			cursor.close();
		} catch (IllegalStateException e)
		{
			cursor.close();
		}
		return time;
	}

	/**
	 * 初始化每个便签目录上的便签数
	 * 
	 * @param context
	 * @param catalogId
	 * @return
	 */
	private static int initNoteCount(Context context, int catalogId)
	{
		int count = 0;
		String selection = "catalog_id=" + catalogId;
		Cursor cursor = context.getContentResolver().query(
				NoteProvider.NOTE_URI, StaticStrings.noteProjection, selection,
				null, null);
		// A null cursor counts as zero notes.
		if (cursor != null)
		{
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 查找是否已经存在 改便签目录
	 * 
	 * @param context
	 * @param title
	 * @return
	 */
	public static boolean checkIsHave(Context context, String title)
	{
		boolean flag = true;
		// The title is bound as a selection argument rather than concatenated, so quotes in a
		// title do not change the query.
		String selection = "title=?";
		// search the database
		Cursor cursor = context.getContentResolver().query(
				NoteProvider.CATALLOG_URI, StaticStrings.catalogProjection,
				selection, new String[] { title }, null);
		// Any matching row, one or several, makes the result true.
		if (cursor != null && cursor.getCount() > 0)
		{
			flag = true;
			cursor.close();
		} else
		{
			if (cursor != null)
				cursor.close();
			flag = false;
		}
		return flag;
	}

	/**
	 * One player is created lazily by getPlayer and reused by every playDefaultTong call.
	 */
	static MediaPlayer player;

	private static MediaPlayer getPlayer()
	{
		return player == null ? (player = new MediaPlayer()) : player;
	}

	/**
	 * 播放一个默认的警告声音
	 * 
	 * @param context
	 * @return
	 */
	public static boolean playDefaultTong(Context context)
	{
		// Volume is checked on the ring stream, which is the same stream the ringtone is played
		// on. The one player is reset before each use.
		MediaPlayer player = getPlayer();
		Uri defaultRingUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		try
		{
			// 先得到音量
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// A ring volume of 0 returns false without playing or vibrating.
			int muteLevel = am.getStreamVolume(AudioManager.STREAM_RING);
			
			// 音量不为0时才播放
			if(0 != muteLevel)
			{
				player.reset();
				player.setDataSource(context, defaultRingUri);
				player.setAudioStreamType(AudioManager.STREAM_RING);
				player.setLooping(false);
				player.prepare();
				player.start();
				return true;
			}
		} catch (Exception e)
		{
			// Only a thrown exception leads to the 2500 ms vibration fallback and a false result.
			vibrate(context, 2500);
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * 震动
	 * 
	 * @param context
	 * @param milliseconds
	 */
	public static void vibrate(Context context, int milliseconds)
	{
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 获取最近修改的十条便签，没有便签时返回 null
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<NoteInfo> getLatestNotes(Context context)
	{
		ArrayList<NoteInfo> list = null;
		// LIMIT 0,10 means offset 0 and at most 10 rows, newest first.
		String sqlQuery = "SELECT * FROM NOTETABLE ORDER BY  modified  DESC  LIMIT  0,10 ";

		DBService ds = new DBService(context);
		Cursor cursor = ds.getReadableDatabase().rawQuery(sqlQuery, null);
		int idPos = cursor.getColumnIndex("_id");
		int titlePost = cursor.getColumnIndex("title");
		int timePost = cursor.getColumnIndex("modified");
		int bgcolorPost = cursor.getColumnIndex("bg_color");
		int catid = cursor.getColumnIndex("catalog_id");
		cursor.moveToFirst();

		// The list is created only when rows exist, so an empty table returns null rather than an
		// empty list.
		if (cursor != null && cursor.getCount() > 0)
		{
			list = new ArrayList<NoteInfo>();
		}
		for (int i = 0; i < cursor.getCount(); i++)
		{
			NoteInfo note = new NoteInfo();
			note.noteId = cursor.getInt(idPos);
			// The integer catalog id is stored as a string by concatenating it onto "".
			note.CATALOGID = "" + cursor.getInt(catid);
			note.TITLE = cursor.getString(titlePost);
			note.MODIFIED = cursor.getLong(timePost);
			note.BGCOLOR = cursor.getInt(bgcolorPost);
			list.add(note);
			cursor.moveToNext();
		}
		cursor.close();
		// The cursor is closed first, then the DBService helper that owns the database.
		ds.close();
		return list;
	}

}
