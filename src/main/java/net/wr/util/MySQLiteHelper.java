/*
 * Stores a per-user click count with a timestamp in the user_click table of a local SQLite
 * database, opened through one shared helper. queryClickCount returns the stored count or -1 when
 * the user has no row, which separates a missing row (insertClickCount) from an existing one
 * (updateClickCount). queryClickTime applies a 24-hour window, resetting the count to 0 and
 * restamping the time once a day has passed. Both database getters also record the last handle
 * they opened in a static field.
 */
package net.wr.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("NewApi")
public class MySQLiteHelper extends SQLiteOpenHelper {

	private static MySQLiteHelper sInstance;
	private static final int VERSION = 1;
	private static final String DATABASE_NAME = "wallect.db";
	private static SQLiteDatabase db;

	// 建立一个表用来存储用户的点击次数和点击时间
	private static final String user_click = "create table if not exists user_click(username varchar(50) , count integer , timer long)";

	public MySQLiteHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public static synchronized MySQLiteHelper getInstance(Context context) {
		if (sInstance == null) {
			// The application context is held so the singleton keeps no reference to a short-lived
			// Activity.
			sInstance = new MySQLiteHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		db = super.getWritableDatabase();
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		db = super.getReadableDatabase();
		return db;
	}

	private MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(user_click);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 获取用户的点击次数
	public int queryClickCount(String username) {
		// -1 marks "no row", which a stored count of 0 cannot be confused with.
		int count = -1;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(true, "user_click", new String[] { "count" },
				"username = ?", new String[] { username }, null, null, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			// Reads the first row only; later duplicate rows for the same name are ignored.
			cursor.moveToNext();
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	// 修改点击次数
	public void updateClickCount(String username, int count) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("count", count);
		// Updates every row with that name; if none exists nothing changes and no row is created.
		db.update("user_click", cv, "username = ?", new String[] { username });
	}

	// 首次点击插入数据
	public void insertClickCount(String username, int count) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("count", count);
		cv.put("username", username);
		// The timestamp is set only on insert, starting the 24-hour window that queryClickTime
		// checks.
		cv.put("timer", System.currentTimeMillis());
		db.insert("user_click", null, cv);
	}

	// 获取原来存储的点击次数
	public int queryClickTime(String username, int click_count) {
		int count = 0;
		// Stays 0 when the user has no row, so elapsed time exceeds a day and the reset branch
		// runs, updating nothing.
		long timer = 0;
		SQLiteDatabase db = getWritableDatabase();
		// A count of 0 just restamps the time, starting a new window, and returns 0.
		if (click_count == 0) {
			ContentValues cv = new ContentValues();
			cv.put("timer", System.currentTimeMillis());
			db.update("user_click", cv, "username = ?",
					new String[] { username });
		} else {
			Cursor cursor = db.query(true, "user_click",
					new String[] { "timer" }, "username = ?",
					new String[] { username }, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				timer = cursor.getLong(cursor.getColumnIndex("timer"));
			}
			if (cursor != null) {
				cursor.close();
			}

			long curentTime = System.currentTimeMillis();
			// One day is 86,400,000 ms; e.g. stored at 10:00 yesterday and now 10:00 today gives
			// exactly that, so the count resets, while one millisecond less returns click_count.
			if ((curentTime - timer) >= (1000 * 60 * 60 * 24)) {
				ContentValues cv = new ContentValues();
				cv.put("count", 0);
				cv.put("timer", curentTime);
				db.update("user_click", cv, "username = ?",
						new String[] { username });
			} else {
				count = click_count;
			}
		}

		// Returns 0 after a reset or restamp, otherwise the passed click_count unchanged; the
		// stored count is never read here.
		return count;
	}
}
