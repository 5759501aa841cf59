/*
 * Stores recently opened files in one SQLite table, latest, with an autoincrement _id, name, path,
 * fileName and time. Callers get the shared helper from getInstance, insert with addRecent, which
 * also prunes repeated paths, rename entries with the two update methods, and page through entries
 * newest first with queryRecent. Every method works on the static instance's database rather than
 * on this, so each assumes getInstance has already run.
 */
package app.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentDatabase extends SQLiteOpenHelper {

    /**
     * Created once by getInstance and reused; the context passed on later calls is not used.
     */
    private static RecentDatabase instance;

    //数据库表名为latest
    public RecentDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    public static RecentDatabase getInstance(Context context) {
        if (instance == null) {
            String DATABASE_NAME = "openlatest2.db";
            // Schema version 4; an existing version-3 database is migrated by onUpgrade.
            instance = new RecentDatabase(context,
                    DATABASE_NAME, null, 4);
        }

        return instance;
    }

    // 添加最近保存
    public void addRecent(String name, String path, String fileName,
                          long addTime) {

        SQLiteDatabase db = instance.getWritableDatabase();

        if (db.isOpen()) {

            // 插入数据库
            db.execSQL(
                    "insert into latest(name,path,fileName,time) values(?,?,?,?)",
                    new Object[]{name, path, fileName, addTime});
            // Runs after the insert, so the new row, holding the highest _id, is the one kept for
            // its path.
            removeDuplicates(path);
            // After this close, the next getWritableDatabase call opens the database again.
            db.close();
        }

    }

    public int updateById(int rid, String path, String fileName) {

        SQLiteDatabase db = instance.getWritableDatabase();

        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("fileName", fileName);
            // Returns the number of rows changed, 0 if no row has that _id; -1 is returned only
            // when the database is not open.
            int row = db.update("latest", values, "_id=?",
                    new String[]{String.valueOf(rid)});
            return row;
        }
        return -1;
    }

    public int updateByPath(String oldPath, String newPath, String newName) {

        SQLiteDatabase db = instance.getWritableDatabase();

        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("path", newPath);
            values.put("name", newName);
            // Changes every row whose path equals oldPath; fileName is left as it was, whereas
            // updateById leaves name as it was.
            int row = db.update("latest", values, "path=?",
                    new String[]{String.valueOf(oldPath)});
            return row;
        }
        return -1;
    }

    // 去重操作，相同的path 只保留一个，且为最新时间的一个
    public void removeDuplicates(String path) {

        SQLiteDatabase db = instance.getWritableDatabase();

        if (db.isOpen()) {// 去重操作，相同的path 只保留一个，且为最新时间的一个

            // Prunes every path that occurs more than once, keeping its largest _id. With rows
            // (1,a), (2,a), (3,b): a appears twice, so row 2 stays and row 1 is deleted; b appears
            // once and is untouched.
            db.execSQL(
                    "delete from latest where path in (select path from latest group by path having count(path) > 1)and _id not in (select max(_id) from latest group by path having count(path)>1)");
        }
    }

    public void removeByPath(String path) {

        SQLiteDatabase db = instance.getWritableDatabase();

        if (db.isOpen()) {
            db.execSQL("delete from latest where path = ?", new Object[]{path});
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // time has no NOT NULL, matching the column that onUpgrade adds to version-3 tables.
        db.execSQL("create table if not exists latest ( _id integer primary key autoincrement,"
                + "name text not null,path text not null,fileName text not null,time integer)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version-3 database gains the time column; upgrades from any other old version
        // leave the schema as it is.
        if (oldVersion == 3) {
            db.execSQL("ALTER TABLE " + "latest"
                    + " ADD COLUMN " + "time" + " integer");
        }

    }

    //查询最近打开
    public List<RecentFile> queryRecent(int offset, int pageSize) {
        List<RecentFile> result = new ArrayList<>();
        SQLiteDatabase db = instance.getReadableDatabase();
        if (db.isOpen()) {

            // limit ?,? takes the offset first, then the count: offset 20 with pageSize 10 returns
            // the 21st to 30th newest rows.
            String sql = "select * from latest order by _id desc limit ?,?";
            Cursor cursor = db.rawQuery(
                    sql,
                    new String[]{String.valueOf(offset),
                            String.valueOf(pageSize)});
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Columns are read by position, relying on the create-table order name, path,
                // fileName, time after _id.
                String name = cursor.getString(1);
                String path = cursor.getString(2);
                String fileName = cursor.getString(3);
                long addTime = cursor.getLong(4);

                RecentFile bean = new RecentFile(_id, name,
                        path, fileName, addTime);
                result.add(bean);
            }
            cursor.close();
            db.close();
        }

        return result;
    }

}
