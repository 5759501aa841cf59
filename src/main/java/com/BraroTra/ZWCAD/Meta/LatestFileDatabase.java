/*
 * Keeps a list of recently opened files in the SQLite table "latest" (name, path, fileName) and
 * reads it back newest first. Every instance method works through the shared mInstance, so
 * getInstance must be called before any query or insert. Each read or insert closes the database
 * when it is done.
 */
package com.BraroTra.ZWCAD.Meta;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.recent.RecentFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看最新文件数据操作类
 * 
 */

public class LatestFileDatabase extends SQLiteOpenHelper {
	private static LatestFileDatabase mInstance;

	public LatestFileDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The arguments are not passed on: the helper always opens openlatest.db at schema version
		// 2, whatever name or version the caller supplies.
		super(context, "openlatest.db", null, 2);
	}

	public static LatestFileDatabase getInstance(Context context) {
        if (mInstance == null) {
			mInstance = new LatestFileDatabase(context, "openlatest.db", null, 1);
		}

        return mInstance;
    }



	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql = "create table if not exists latest ( _id integer primary key autoincrement,"
				+ "name text not null,"
				+ "path text not null,"
				+ "fileName text not null"
				+ ")";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 获取最新的一条数据
	 *
	 * @return 一条最新数据的实体类
	 */
	public RecentFile query() {
		RecentFile bean = null;
		SQLiteDatabase db = mInstance.getReadableDatabase();

		if (db.isOpen()) {
			// The highest _id is the most recent insert, and the result is null when the table is
			// empty. Columns 1 to 3 are read by position and match the create order name, path,
			// fileName.
			Cursor cursor = db.rawQuery("select * from latest order by _id desc limit 1", null);
			if (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(1);
				String path = cursor.getString(2);
				String fileName = cursor.getString(3);
				bean = new RecentFile(_id, name, path, fileName, 0);
			}
			cursor.close();
			db.close();
		}
		return bean;
	}

	/**
	 * 查询最新数据
	 *
	 * @param offset
	 *            偏移量
	 * @param maxresult
	 *            最大结果数
	 * @return 最新数据的集合
	 */
	public List<RecentFile> getQueryData(int offset, int maxresult) {
		List<RecentFile> list = new ArrayList<RecentFile>();
		SQLiteDatabase db = mInstance.getReadableDatabase();

		if (db.isOpen()) {
			// SQLite reads "limit a,b" as skip a rows and return b, so offset 10 with maxresult 5
			// gives the 11th to 15th newest rows.
			Cursor cursor = db.rawQuery("select * from latest order by _id desc limit ?,?",
					new String[] { String.valueOf(offset), String.valueOf(maxresult) });

			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(1);
				String path = cursor.getString(2);
				String fileName = cursor.getString(3);
				RecentFile bean = new RecentFile(_id, name, path, fileName, 0);
				list.add(bean);
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 插入一条最新数据
	 * 
	 */
	public void insert(String name, String path,String fileName) {
		SQLiteDatabase db = mInstance.getWritableDatabase();

		if (db.isOpen()) {
			db.execSQL("insert into latest(name,path,fileName) values(?,?,?)",
					new String[] { name, path ,fileName });

			// This runs before close so that the new row already exists. That row has the highest
			// _id for its path, so it is the one kept.
			delete(path);
			db.close();
		}
	}
	
	/**
	 * 删除相同数据
	 * 
	 */
	public void delete(String path) {
		SQLiteDatabase db = mInstance.getWritableDatabase();
		if (db.isOpen()) {
			// The delete covers every duplicated path, not only the argument: if path rows have
			// _id 3 and 7, row 3 is deleted and row 7 is kept.
			String sql = "delete from latest where path in (select path from latest group by path "
					+ "having count(path) > 1)and _id not in (select max(_id) from latest"
					+ " group by path having count(path)>1)";
			
			db.execSQL(sql);
		}
	}

}
