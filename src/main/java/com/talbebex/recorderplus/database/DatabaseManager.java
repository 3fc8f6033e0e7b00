/*
 * Creates the app's SQLite schema through DatabaseHelper and runs single queries and edits against
 * it. Each of query, insert, update, delete and deleteByIds opens a database from the helper, does
 * its work and closes it. These methods are synchronized on the manager, so one instance never
 * runs two of them at once. The constructor fills the statement arrays before building the helper,
 * which reads them when the database is first created or upgraded.
 */
package com.talbebex.recorderplus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;

import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public class DatabaseManager {
    private String	TAG = "DB_Manage";
    private DatabaseHelper helper;
    String databaseName = "RecorderPlus_DB";
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade, which drops
     * the tables and recreates them with the seed rows.
     */
    int databaseVersion = 1;
    String[] createStatements;
    String[] dropStatements;

    public DatabaseManager(Context ctx)
    {
        initStatements();
        // initStatements has already called MainApplication.getInstance() by this point, so an
        // instance must exist before the manager is built.
        Assert.assertTrue(MainApplication.getInstance() != null);
        helper = new DatabaseHelper(this, ctx);
    }

    public void initStatements()
    {
        int index = 0;
        // Sized for exactly the nine statements below; adding one without enlarging the array
        // throws ArrayIndexOutOfBoundsException.
        createStatements = new String[9];

        createStatements[index++] = "create table if not exists projects(id integer primary key asc on conflict fail autoincrement, prjname text, " +
                "prjfile text, createtime\treal, length int, note text, iscurrent bool, channel int, type int," +
                "\tbitrate int, bitdepth int,isneed_creationMP3File int)";

        createStatements[index++] = "create table if not exists category(type integer primary key asc on conflict fail autoincrement, orderidx int, iconidx int,name text)";

        createStatements[index++] = "create table if not exists apphelp(id integer primary key asc on conflict fail autoincrement, helprec bool, "
                +"helpHeadCursor bool,helpSelected bool)";

        createStatements[index++] = "create table if not exists recording(prjfile text, filename text, needupload bool, length unsigned big int)";
        //插入 “未分类”、“会议”、“访谈”和“日志”的分类的默认数据
        createStatements[index++] = "insert into category(type,iconidx,name) values(0,0,'"+MainApplication.getInstance().getString(R.string.not_classified)+"')";
        createStatements[index++] = "insert into category(type,iconidx,name) values(1,1,'"+MainApplication.getInstance().getString(R.string.meeting)+"')";
        createStatements[index++] = "insert into category(type,iconidx,name) values(2,2,'"+MainApplication.getInstance().getString(R.string.interview)+"')";
        createStatements[index++] = "insert into category(type,iconidx,name) values(3,3,'"+MainApplication.getInstance().getString(R.string.memo)+"')";
        //初始化AppHelp
        createStatements[index++] = "insert into apphelp(helprec,helpHeadCursor,helpSelected) values(1,0,0)";

        index = 0;
        dropStatements = new String[3];
        dropStatements[index++] = "drop table projects ";
        dropStatements[index++] = "drop table category ";
        dropStatements[index++] = "drop table appHelp ";
    }

    /**
     * Runs all statements as one unit. If any statement throws, the error is logged,
     * setTransactionSuccessful is skipped and endTransaction rolls every statement back. The
     * exception is not rethrown, so the caller carries on as if the statements had succeeded.
     */
    void executeInTransaction(String[] statements, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (String s : statements) {
                db.execSQL(s);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * sql runs with no bind arguments, so any values must already be in the string. The returned
     * cursor is the caller's to close.
     */
    public synchronized Cursor query(String sql)
    {
        if (helper == null)
            ;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // 在关闭数据库前让查询执行
        cursor.getCount();
        db.close();
        return cursor;
    }

    /**
     * Returns the new row id, or -1 after logging the table and values when the insert fails.
     */
    public synchronized long insert(String table, ContentValues values)///向表中插入新数据
    {
        long result;
        SQLiteDatabase db = helper.getWritableDatabase();
        result = db.insert(table, null, values);
        db.close();
        if(result == -1)//向数据库表中插入数据失败
        {
            Log.e(TAG, "向表："+table+"插入数据"+values+"失败");
        }
        return result;
    }

    /**
     * Returns the number of rows changed; values supplies the new column values and whereArgs fill
     * the ? marks in whereClause.
     */
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        int result = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        result = db.update(table, values, whereClause, whereArgs);
        db.close();
        if(result == -1)
        {
            Log.e(TAG, "修改表："+table+"中数据失败");
        }
        return result;
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs)///删除表中数据 返回值为受影响的行数
    {
        int result;
        SQLiteDatabase db = helper.getWritableDatabase();
        result = db.delete(table, whereClause, whereArgs);
        db.close();
        if(result == -1)
        {
            Log.e(TAG, "DB 删除表："+table+"中数据失败");
        }
        return result;
    }

    /**
     * whereClause runs once per id with the id's toString() as its only argument, so it must hold
     * exactly one '?'. Returns the total number of rows deleted, and ids that match no row add
     * nothing. The deletions are not grouped in a transaction, so an exception midway keeps the
     * earlier ones.
     */
    public synchronized int deleteByIds(String table, String whereClause, List ids)
    {
        int deleteResult = 0;
        int failCount = 0;
        int successCount = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        if(!ids.isEmpty() || ids != null)
        {
            Iterator it = ids.iterator();
            while(it.hasNext())
            {
                deleteResult = db.delete(table, whereClause, new String[]{ it.next().toString() });
                if(deleteResult == -1)
                {
                    failCount++;
                }
                else if(deleteResult > 0)
                {
                    successCount+=deleteResult;
                }
            }
            db.close();
        }
        return successCount;
    }
    /**
     * Closes the helper and any database it still holds open.
     */
    public void close() {
        helper.close();
    }
}
