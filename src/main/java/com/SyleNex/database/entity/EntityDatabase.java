package com.SyleNex.database.entity;

import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.DatabaseInterface;

/**
 * The database the entities work on: the one a caller passes, else the application's.
 */
final class EntityDatabase {

    private EntityDatabase() {
    }

    static SQLiteDatabase open(SQLiteDatabase db) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }
        return db;
    }
}
