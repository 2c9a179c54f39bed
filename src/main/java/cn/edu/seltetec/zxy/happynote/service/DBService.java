/*
 * Owns the SQLite schema of the note app: a category table and a note table. It seeds one default
 * category and two sample notes. On a version bump it drops both tables and rebuilds them through
 * onCreate. Column names come from the two nested BaseColumns classes, which other code uses for
 * projections and selections. getDBService hands out one shared helper built from the first
 * context it receives.
 */
package cn.edu.seltetec.zxy.happynote.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import cn.edu.seltetec.zxy.happynote.R;

/**
 * SQLite数据库操作类
 */
public class DBService extends SQLiteOpenHelper {

	private static final String DBNAME = "HappyNote.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database file,
	 * which here discards every stored category and note.
	 */
	private static final int DBVERSION = 8;
	public static final String CATAGORYTABLE = "CATEGORYTABLE";
	public static final String NOTETABLE = "NOTETABLE";
	/**
	 * Lazily filled by getDBService and then returned on every later call.
	 */
	private static DBService instance = null;
	/**
	 * Kept so onCreate can read the default category name from string resources.
	 */
	Context context = null;

	public DBService(Context context) {
		super(context, DBNAME, null, DBVERSION);
		this.context = context;
	}

	/**
	 * The name and version parameters are not passed on; every instance opens DBNAME at DBVERSION.
	 */
	public DBService(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DBNAME, factory, DBVERSION);
		this.context = context;
	}

	/*
	 * 定义CategoryTable表的字段
	 */
	public class CategoryTableColumns implements BaseColumns {
		public static final String TITLE = "title";
		public static final String PASSWORD = "password";
		public static final String DESC = "desc";
		public static final String CREATED = "created";
		public static final String BGCOLOR = "bg_color";
		public static final String MODIFIED = "modified";
	}
	/**
	 * 定义NoteTable表的字段
	 * 
	 */
	public class NoteTableColumns implements BaseColumns {
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String PASSWORD = "password";
		public static final String CATALOGID = "catalog_id";
		public static final String CATALOGNAME = "catalog_name";
		public static final String CREATED = "created";
		public static final String BGCOLOR = "bg_color";
		public static final String MODIFIED = "modified";
		/**
		 * The seeded notes store 0L in this INTEGER column.
		 */
		public static final String MOTION = "motiontime";

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// 创建Table语句
		String catagorySql = "CREATE TABLE  IF NOT EXISTS ";
		catagorySql += CATAGORYTABLE;
		catagorySql += " (";
		catagorySql += "_id  INTEGER  PRIMARY KEY  AUTOINCREMENT, ";
		catagorySql += "title  TEXT,";
		catagorySql += "password   TEXT ,";
		catagorySql += "desc  TEXT,";
		catagorySql += "created  INTEGER,";
		catagorySql += "bg_color  INTEGER,";
		catagorySql += "modified  INTEGER )";

		String noteSql = "CREATE TABLE IF NOT EXISTS ";
		noteSql += NOTETABLE;
		noteSql += " (";
		noteSql += "_id INTEGER PRIMARY  KEY  AUTOINCREMENT,";
		noteSql += "title TEXT ,";
		noteSql += "content  TEXT,";
		noteSql += "password  TEXT ,";
		noteSql += "catalog_id INTEGER ,";
		noteSql += "catalog_name TEXT,";
		noteSql += "created INTEGER,";
		noteSql += "bg_color INTEGER,";
		noteSql += "modified INTEGER,";
		noteSql += "motiontime INTEGER ";
		noteSql += ")";
		// IF NOT EXISTS stops these statements from failing on a table that already exists, but
		// the seed rows below are inserted either way.
		db.execSQL(catagorySql);
		Log.i("HappyNote", "DBService  onCreate event :[" + CATAGORYTABLE
				+ "  was created !]");
		db.execSQL(noteSql);
		Log.i("HappyNote", "DBService  onCreate event :[" + NOTETABLE
				+ "  was created !]");

		// 插入初始化数据
		// 初始化分类

		ContentValues catalogValues = new ContentValues();
		catalogValues.put(CategoryTableColumns.TITLE, context.getResources()
				.getString(R.string.defaultCatalogName));
		catalogValues.put(CategoryTableColumns.PASSWORD, "");
		catalogValues.put(CategoryTableColumns.DESC, "");
		// The background column stores a drawable resource id, not a color value.
		catalogValues.put(CategoryTableColumns.BGCOLOR,
				R.drawable.catalog_bg_green);
		catalogValues.put(CategoryTableColumns.MODIFIED,
				System.currentTimeMillis());
		catalogValues.put(CategoryTableColumns.CREATED,
				System.currentTimeMillis());
		// The TITLE nullColumnHack matters only for an empty ContentValues, which never occurs
		// here.
		db.insert(CATAGORYTABLE, CategoryTableColumns.TITLE, catalogValues);

		Log.i("HappyNote", "DBService  onCreate event :[" + CATAGORYTABLE
				+ " default data  was created !]");

		// 初始化便签事项
		ContentValues noteValues = new ContentValues();
		noteValues.put(NoteTableColumns.TITLE, "欢迎使用乐记记事软件");
		noteValues.put(NoteTableColumns.CONTENT, "开始写点儿什么吧...");
		noteValues.put(NoteTableColumns.CREATED, System.currentTimeMillis());
		noteValues.put(NoteTableColumns.MODIFIED, System.currentTimeMillis());
		noteValues.put(NoteTableColumns.PASSWORD, "");
		// Catalog id 1 links both sample notes to the default category, which gets _id 1 as the
		// first row inserted into the empty AUTOINCREMENT table. Its name is copied in as well.
		noteValues.put(NoteTableColumns.CATALOGID, 1);
		noteValues.put(NoteTableColumns.MOTION, 0L);
		noteValues.put(NoteTableColumns.CATALOGNAME, context.getResources()
				.getString(R.string.defaultCatalogName));
		noteValues.put(NoteTableColumns.TITLE, "欢迎使用乐记记事软件");
		ContentValues noteValues1 = new ContentValues();
		noteValues1.put(NoteTableColumns.TITLE, "乐记记事软件更新日志");
		noteValues1
				.put(NoteTableColumns.CONTENT,
						"1、添加记录加密功能。\n2、美化了皮肤设置。\n3、优化类别管理。\n4、增加了系统设置界面。\n5、增加系统启动界面。\n6、更多功能优化等待您的反馈！");
		noteValues1.put(NoteTableColumns.CREATED, System.currentTimeMillis());
		noteValues1.put(NoteTableColumns.MODIFIED, System.currentTimeMillis());
		noteValues1.put(NoteTableColumns.PASSWORD, "");
		noteValues1.put(NoteTableColumns.CATALOGID, 1);
		noteValues1.put(NoteTableColumns.MOTION, 0L);
		noteValues1.put(NoteTableColumns.CATALOGNAME, context.getResources()
				.getString(R.string.defaultCatalogName));
		db.insert(NOTETABLE, NoteTableColumns.TITLE, noteValues);
		db.insert(NOTETABLE, NoteTableColumns.TITLE, noteValues1);

		Log.i("HappyNote", "DBService  onCreate event :[" + NOTETABLE
				+ " default data  was created !]");

	}

	/**
	 * 升级数据库，目前正策略是清空老版本所有数据，在创建新版本数据库 需要对本方法进行优化
	 * 
	 * @param db
	 *            数据库
	 * @param oldVersion
	 *            老版本号码
	 * @param newVersion
	 *            新版本号码
	 * 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop order does not matter because the schema defines no foreign keys. onCreate then
		// rebuilds both tables and inserts the seed data again.
		Log.i("HappyNote", "DBService  onUpgrade event :[prepare to " + " update"
				+ "  database from +" + oldVersion + "to " + newVersion + "]");
		// 开始删除表
		db.execSQL("DROP TABLE IF EXISTS CATEGORYTABLE");
		db.execSQL("DROP TABLE IF EXISTS NOTETABLE");
		// 开始创建数据表
		onCreate(db);

	}

	// 返回当前的实例化对象
	public static DBService getDBService(Context context) {

		// Only the first caller's context is stored; later calls return the same helper whatever
		// context they pass.
		if (instance == null) {
			instance = new DBService(context);
		}
		return instance;
	}

}
