/*
 * Holds shared constants: the log tag, the data directory name, the device info slot, backup
 * settings, an alarm action string and the column projections used for catalog and note queries.
 */
package cn.edu.seltetec.zxy.happynote.tools;

import cn.edu.seltetec.zxy.happynote.model.PhoneInfo;

/**
 * 静态常量
 * 
 */
public class StaticStrings
{
	public final static boolean DEBUG = true;
	/** 该应用的包名称 */
	public final static String PKNAME = "cn.edu.seltetec.zxy.happynote";
	public final static String TAG = "HappyNote";
	public final static String DATA_DIR = "/happyNote";
	/** 本机信息 */
	public static PhoneInfo phoneInfo = null;

	/**
	 * Tools.getJSONBackNote reads these columns by position (0 _id, 1 title, 2 desc, 3 modified, 4
	 * bg_color), so reordering this array changes the exported fields.
	 */
	public static final String[] catalogProjection = new String[] {
			"_id", "title",
			"desc", "modified",
			"bg_color" };
	/**
	 * Read by position in the backup export as well, from 0 _id to 6 motiontime.
	 */
	public static final String[] noteProjection = new String[] {
			"_id", "title",
			"catalog_id", "modified",
			"bg_color", "content",
			"motiontime" };

	/** 备份邮箱和密码 */
	public static String BACKUP_EMAIL = "";
	public static String SECRET = "password";

	public final static String ALERM_ACTION = "alerm_action";
}
