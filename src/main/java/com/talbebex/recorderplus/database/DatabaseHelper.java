/*
 * Opens the database named and versioned by DatabaseManager and hands schema work back to it.
 * Creation runs its create statements; a version change runs its drop statements and then creation
 * again, as two separate transactions.
 */
package com.talbebex.recorderplus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    final DatabaseManager owner;

    public DatabaseHelper(DatabaseManager manager, Context context) {
        super(context, manager.databaseName, null, manager.databaseVersion);
        owner = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        owner.executeInTransaction(owner.createStatements, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        owner.executeInTransaction(owner.dropStatements, db);
        onCreate(db);
    }
}
