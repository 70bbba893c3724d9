/*
 * Keeps two short text histories in one SQLite database: recent searches and recently viewed
 * places, each in its own table with an autoincrement id. Inserts skip values that are already
 * stored. Reads return the newest few rows by descending id, and the delete methods empty a whole
 * table. onUpgrade drops both tables and recreates them on any version change, so stored history
 * is lost.
 */
package com.prinotro.qiandan.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBOUtil extends SQLiteOpenHelper {
	private static final String SEARCH_HISTORYTABLE = "searchHistory";
	private static final String POSITION_TABLE = "position_table";
	private static final String SEARCHNAME = "search_name";
	private static final String POSITION_NAME = "position_name";
	/**
	 * Raising this makes onUpgrade run on existing installs, which wipes both tables.
	 */
	private static final int VERSION = 7;
	private static final String DATABASENAME = "qiandanDb";

	public DBOUtil(Context context) {
		super(context, DATABASENAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement id records insertion order, which the select methods read back newest
		// first through "id desc".
		db.execSQL("create table " + SEARCH_HISTORYTABLE + " (id integer primary key autoincrement,"
				+ SEARCHNAME + " text " + ")");
		db.execSQL("create table " + POSITION_TABLE + " (id integer primary key autoincrement,"
				+ POSITION_NAME + " varchar(1000))");
	}

	// 上次浏览的定位信息
	public void insertPlace(String placeInfo) {
		SQLiteDatabase db;
		db = getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(POSITION_NAME, placeInfo);
			// 执行插入语句
			if (!queryPlaceExists(placeInfo)) {
				db.insert(POSITION_TABLE, null, cv);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	public List<String> selectPlace() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(POSITION_TABLE, new String[] { POSITION_NAME, }, null, null, null,
				null, "id desc");
		// moveToNext runs before the size test, and a row is added only while the list holds at
		// most four. So at most five names come back: after the fifth add the size is 5 and the
		// loop ends.
		while (cursor.moveToNext() && list.size() <= 4) {

			list.add(cursor.getString(cursor.getColumnIndex(POSITION_NAME)));
		}
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
		return list;
	}

	// 是否已浏览
	public boolean queryPlaceExists(String find) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The value is bound as a selection argument, so quotes inside it are matched literally.
		Cursor cursor = db.query(POSITION_TABLE, new String[] { POSITION_NAME, }, POSITION_NAME
				+ "= ?", new String[] { find }, null, null, null);
		boolean exists = cursor.moveToNext();
		cursor.close();
		return exists;

	}

	// 删除上次定位
	public void deletePlace() {
		SQLiteDatabase db = this.getWritableDatabase(); // 取出实例

		// Removes every row but keeps the table.
		db.execSQL("DELETE FROM " + POSITION_TABLE); // 执行删除
	}

	// 查询搜索后的公司信息
	public List<String> selectCompanyName() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(SEARCH_HISTORYTABLE, new String[] { SEARCHNAME, }, null, null,
				null, null, "id desc");
		// Same five-entry limit as selectPlace, newest searches first.
		while (cursor.moveToNext() && list.size() <= 4) {

			list.add(cursor.getString(cursor.getColumnIndex(SEARCHNAME)));
		}
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
		return list;

	}

	// 搜素记录
	public void insertSearch(String name) {
		SQLiteDatabase db;
		db = this.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(SEARCHNAME, name);
			// 执行插入语句
			if (!queryCompanyExists(name)) {
				db.insert(SEARCH_HISTORYTABLE, null, cv);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	// 查询是否搜索过
	public boolean queryCompanyExists(String find) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(SEARCH_HISTORYTABLE, new String[] { SEARCHNAME, }, SEARCHNAME
				+ "= ?", new String[] { find }, null, null, null);
		boolean exists = cursor.moveToNext();
		cursor.close();
		return exists;

	}

	// 删除搜索记录
	public void deleteCompany() {
		SQLiteDatabase db = this.getWritableDatabase(); // 取出实例

		db.execSQL("DELETE FROM " + SEARCH_HISTORYTABLE); // 执行删除
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DBOUtil", "onUpgrade");
		// Both tables are dropped whatever oldVersion is, and onCreate then rebuilds them empty.
		db.execSQL("drop table if exists " + SEARCH_HISTORYTABLE);
		db.execSQL("drop table if exists " + POSITION_TABLE);
		onCreate(db);
	}

}
