/*
 * Wraps a SQLite table of challenge scores. open() must run before any query, insert or update,
 * because each of them uses the db field that open() sets; close() releases it. insertScore adds a
 * row without looking for an existing one, and the table has no unique constraint on level and
 * sublevel. A caller that wants one row per game must therefore check getScore first and call
 * updateScores when a row exists.
 */
package com.zenrarel.untangle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The best challenge scores, one row per game: level (1 to 10) and sublevel (0 to 4) with the
 * best score, its time and moves, and how often the game was finished.
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "untangle";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "scores";
	private static final String DATABASE_CREATE = "create table scores (_id integer primary key autoincrement, "
			+ "level integer not null, sublevel integer not null, score integer not null, "
			+ "besttime text not null, moves integer not null, numberoftimes integer not null);";

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DATABASE_VERSION reaches this path and deletes every stored score, since the
			// table is dropped and rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public DBAdapter open() {
		// On first use this creates the table through DatabaseHelper.onCreate.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	public long insertScore(int level, int sublevel, long score, String besttime, int moves, int numberoftimes) {
		ContentValues values = new ContentValues();
		values.put("level", level);
		values.put("sublevel", sublevel);
		values.put("score", score);
		values.put("besttime", besttime);
		values.put("moves", moves);
		values.put("numberoftimes", numberoftimes);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(DATABASE_TABLE, null, values);
	}

	public Cursor getScore(int level, int sublevel) {
		// The caller must close the cursor; an empty cursor means the game has no score yet.
		return db.query(DATABASE_TABLE, new String[] { "_id", "level", "sublevel", "score", "besttime", "moves", "numberoftimes" },
				"level = ? AND sublevel = ?", new String[] { String.valueOf(level), String.valueOf(sublevel) }, null, null, null);
	}

	/**
	 * The argument order differs from insertScore: numberoftimes comes third here, before score.
	 */
	public boolean updateScores(int level, int sublevel, int numberoftimes, long score, String besttime, int moves) {
		ContentValues values = new ContentValues();
		values.put("score", score);
		values.put("besttime", besttime);
		values.put("moves", moves);
		values.put("numberoftimes", numberoftimes);
		// True if at least one row matched; false means no row existed and nothing was written.
		return db.update(DATABASE_TABLE, values, "level = ? AND sublevel = ?",
				new String[] { String.valueOf(level), String.valueOf(sublevel) }) > 0;
	}
}
