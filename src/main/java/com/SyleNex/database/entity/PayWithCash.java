/*
 * Keeps the cash-payment status of each product in a two-column table keyed by product name. get
 * reads one product's row and update writes it, both on the database returned by
 * EntityDatabase.open.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A product ordered for cash payment, by product name. productStatus is 0 when unpaid, 1 when
 * paid and 2 while the payment is pending.
 */
public class PayWithCash {

    public static final String TABLE_NAME = "PayWithCash";

    public String productName;
    public int productStatus;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(productName TEXT PRIMARY KEY, productStatus INTEGER)");
    }

    /**
     * Only reruns the IF NOT EXISTS create, so an existing table and its rows stay unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The stored order of the product, or null.
     */
    public static PayWithCash get(String productName) {
        SQLiteDatabase db = EntityDatabase.open(null);
        Cursor c = db.query(TABLE_NAME, null, "productName=?", new String[]{productName}, null, null, null);
        try {
            // productName is the primary key, so the query finds one row or none; none gives null,
            // and the finally still closes the cursor.
            if (!c.moveToFirst()) {
                return null;
            }
            PayWithCash order = new PayWithCash();
            order.productName = productName;
            order.productStatus = c.getInt(c.getColumnIndexOrThrow("productStatus"));
            return order;
        } finally {
            c.close();
        }
    }

    public static boolean update(PayWithCash order) {
        SQLiteDatabase db = EntityDatabase.open(null);
        ContentValues values = new ContentValues();
        values.put("productName", order.productName);
        values.put("productStatus", order.productStatus);
        // CONFLICT_REPLACE swaps an existing row of the same productName for the new one, so
        // update also inserts a first row. SQLite returns -1 only when the write fails, which
        // gives false.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
