/*
 * Reads and writes single values in private named preference files through one lazily created
 * shared instance. Every call reopens the file by name from the given context, so callers pass
 * file, key and context each time and keep no editor. Absent keys read as fixed defaults, and each
 * write commits on the calling thread before returning.
 */
package cn.edu.seltetec.zxy.happynote.tools;

import android.content.Context;
import android.content.SharedPreferences;

import cn.edu.seltetec.zxy.happynote.Settings;

/**
 * 共享存储区读写工具类：每个方法都作用在 context.getSharedPreferences(file, MODE_PRIVATE) 上
 */
public class SharedPreferencesTools
{
	private static SharedPreferencesTools instance = null;

	public static SharedPreferencesTools getInstance()
	{
		if (instance == null)
		{
			instance = new SharedPreferencesTools();
		}
		return instance;
	}

	private SharedPreferences getPreferences(String file, Context context)
	{
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** An absent key gives "". */
	public String getString(String file, String key, Context context)
	{
		return getPreferences(file, context).getString(key, "");
	}

	public boolean getBoolean(String file, String key, Context context)
	{
		// An absent key reads as false, so a flag such as the editor's underline stays off until
		// it is written.
		return getPreferences(file, context).getBoolean(key, false);
	}

	/** An absent key gives the default skin, a drawable resource id. */
	public int getInt(String file, String key, Context context)
	{
		return getPreferences(file, context).getInt(key, Settings.bgResId);
	}

	public void putString(String file, String key, String value, Context context)
	{
		getPreferences(file, context).edit().putString(key, value).commit();
	}

	public void putBoolean(String file, String key, boolean value, Context context)
	{
		getPreferences(file, context).edit().putBoolean(key, value).commit();
	}

	public void putInt(String file, String key, int value, Context context)
	{
		getPreferences(file, context).edit().putInt(key, value).commit();
	}

	/**
	 * Context comes before key here, unlike in the put methods.
	 */
	public void remove(String file, Context context, String key)
	{
		getPreferences(file, context).edit().remove(key).commit();
	}
}
