/*
 * Gives static access to the dzbus database through one shared SQLiteDatabase. getConnection opens
 * it lazily and reopens it after dbClose, and cleardb and indata close it again when they finish.
 * indata stores names in history and finddata reads them back newest first. queryList turns any
 * raw query into a list of column-name-to-string maps.
 */
package com.dalmevo.bjbus.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadador.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {

    /**
     * When this is null or closed, the next getConnection call opens a fresh database handle.
     */
    private static SQLiteDatabase mSQLiteDatabase = null;

    /**
     * 清空数据
     */
    public static void cleardb(Context cxt) {
        // Deletes every contact row and then closes the shared connection.
        getConnection(cxt).delete("contact", null, null);
        dbClose();

    }

    /**
     * 查询历史记录
     */
    public static List<Map<String, Object>> finddata(Context context) {
        List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
        // GROUP BY name returns one row per distinct name; for the id and long_time columns,
        // SQLite takes values from one of that name's rows.
        String sql = "select id,long_time,name from " + "history"
                +
                " GROUP BY name ORDER BY long_time desc ";
        // Returns null rather than an empty list when history has no rows, because queryList only
        // builds a list once a first row exists.
        list2 = queryList(context, sql, null, new String[]{"photo"});
        return list2;
    }

    /**
     * 保存历史记录
     */
    public static void indata(Context cxt, List<Map<String, Object>> listdata) {
        // Null or empty input returns at once without opening a connection.
        if (listdata == null || listdata.size() == 0) {
            return;
        }
        // All inserts share one transaction. setTransactionSuccessful is reached only if every
        // insert runs without throwing; otherwise endTransaction rolls all of them back.
        getConnection(cxt).beginTransaction();
        try {
            for (Map<String, Object> maphc : listdata) {
                ContentValues values = new ContentValues();
                // Each row gets a new id from CommonUtil.getUUID32, so saving the same name twice
                // adds a second row, which finddata's GROUP BY later merges.
                values.put("id", CommonUtil.getUUID32());
                values.put("long_time", CommonUtil.getCurrentDateHms());
                values.put("name", CommonUtil.replaceStr(maphc.get("name")));
                getConnection(cxt).insert("history", null,
                        values);
            }
            getConnection(cxt).setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getConnection(cxt).endTransaction();
            dbClose();
        }
    }

    /**
     * Runs sql with selectionArgs and copies every row into a HashMap keyed by column name,
     * reading each value with getString. It returns null when the cursor is null or empty. Unlike
     * indata and cleardb, it leaves the connection open.
     */
    public static List<Map<String, Object>> queryList(Context cxt,
                                                      String sql, String[] selectionArgs, String[] objColumName) {
        List<Map<String, Object>> list = null;
        Cursor cursor = getConnection(cxt).rawQuery(sql, selectionArgs);
        if (cursor != null) {
            if (cursor.moveToFirst() == true) {
                list = new ArrayList<Map<String, Object>>();
                String[] columNames = cursor.getColumnNames();
                do {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // 遍历一条记录中的所有字段名称
                    for (String columName : columNames) {
                        map.put(columName,
                                cursor.getString(cursor.getColumnIndex(columName)));
                    }
                    list.add(map);
                } while (cursor.moveToNext() == true);
            }
            cursor.close();
        }
        return list;
    }

    public static SQLiteDatabase getConnection(Context cxt) {
        // A new DBHelper is created only when no open handle exists, so repeated calls within a
        // transaction return the same object.
        if ((mSQLiteDatabase == null) || (!mSQLiteDatabase.isOpen())) {
            DBHelper dbHelper = new DBHelper(cxt);
            mSQLiteDatabase = dbHelper.getWritableDatabase();
        }
        return mSQLiteDatabase;
    }

    /**
     * Calling it again does nothing, because the field is nulled after the first close.
     */
    public static void dbClose() {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }
    }
}
