/*
 * Stores payment records in a table where every column is text and transId is the key. The COLUMNS
 * array drives the mapping: onCreate builds the table from it, and getFields lists the field
 * values in the same order so getValues can pair them index by index. query asks for the columns
 * in that order and reads each back by position. add inserts a new row, update rewrites the row
 * with the same transId, and get and getUnsyncedGooglePayment select rows through query.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * A payment the user started, one row per transaction id, with what the payment gateway and the
 * server made of it. A state stays null until the gateway or the server answers.
 */
public class PaymentHistory {

    public static final String TABLE_NAME = "PaymentHistory";

    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";

    /**
     * Values of gateWayName; getUnsyncedGooglePayment selects rows on GOOGLE_PAYMENT.
     */
    public static final String GOOGLE_PAYMENT = "google";
    public static final String RAZORPAY_PAYMENT = "razorpay";
    public static final String EBANX_PAYMENT = "ebanx";

    /**
     * The columns, in the order of the fields below.
     */
    private static final String[] COLUMNS = {"transId", "paymentId", "userId", "product", "gateWayName", "initTime",
            "amount", "currency", "actualAmount", "actualCurrency", "validity", "location", "couponCode",
            "couponCodeRecordId", "billingOffer", "friendEmail", "googleExtra", "paymentGateWayState",
            "paymentGateWayTime", "paymentServerState", "paymentServerTime"};

    public String transId;
    public String paymentId;
    public String userId;
    public String product;
    public String gateWayName;
    public String initTime;
    public String amount;
    public String currency;
    public String actualAmount;
    public String actualCurrency;
    public String validity;
    public String location;
    public String couponCode;
    public String couponCodeRecordId;
    public String billingOffer;
    public String friendEmail;
    public String googleExtra;
    public String paymentGateWayState;
    public String paymentGateWayTime;
    public String paymentServerState;
    public String paymentServerTime;
    /**
     * The store's id of the product, which is its name: read back from the product column.
     */
    public String productId;

    public static void onCreate(SQLiteDatabase db) {
        // The first column is declared in this prefix as the primary key. The loop therefore
        // starts at index 1 and appends each other column as TEXT, giving ",paymentId TEXT,userId
        // TEXT" and so on up to ",paymentServerTime TEXT".
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(transId TEXT PRIMARY KEY");
        for (int i = 1; i < COLUMNS.length; i++) {
            create.append(",").append(COLUMNS[i]).append(" TEXT");
        }
        db.execSQL(create.append(")").toString());
    }

    /**
     * Only reruns the IF NOT EXISTS create, so an existing table keeps its columns and rows as
     * they are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private String[] getFields() {
        // Must keep the order and length of COLUMNS, since getValues pairs fields[i] with
        // COLUMNS[i]. Swapping two entries here would store each value under the other's column.
        return new String[]{transId, paymentId, userId, product, gateWayName, initTime, amount, currency, actualAmount,
                actualCurrency, validity, location, couponCode, couponCodeRecordId, billingOffer, friendEmail, googleExtra,
                paymentGateWayState, paymentGateWayTime, paymentServerState, paymentServerTime};
    }

    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        String[] fields = getFields();
        for (int i = 0; i < COLUMNS.length; i++) {
            // Null fields are put as well, so an update writes NULL over a stored value that the
            // object leaves null.
            values.put(COLUMNS[i], fields[i]);
        }
        return values;
    }

    public static boolean add(PaymentHistory payment) {
        // A plain insert: a second row with a transId already stored breaks the primary key,
        // insert returns -1 and add gives false.
        return EntityDatabase.open(null).insert(TABLE_NAME, null, payment.getValues()) != -1;
    }

    public static boolean update(PaymentHistory payment) {
        // Matches on transId and writes every column, nulls included. Gives false when no row has
        // that transId.
        return EntityDatabase.open(null).update(TABLE_NAME, payment.getValues(), "transId=?", new String[]{payment.transId}) > 0;
    }

    private static ArrayList<PaymentHistory> query(String selection, String[] selectionArgs) {
        ArrayList<PaymentHistory> payments = new ArrayList<PaymentHistory>();
        // With COLUMNS as the projection, cursor column i is COLUMNS[i], which the fixed indexes
        // below rely on. The finally closes the cursor even if reading a row throws.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                PaymentHistory p = new PaymentHistory();
                p.transId = c.getString(0);
                p.paymentId = c.getString(1);
                p.userId = c.getString(2);
                p.product = c.getString(3);
                p.productId = p.product;
                p.gateWayName = c.getString(4);
                p.initTime = c.getString(5);
                p.amount = c.getString(6);
                p.currency = c.getString(7);
                p.actualAmount = c.getString(8);
                p.actualCurrency = c.getString(9);
                p.validity = c.getString(10);
                p.location = c.getString(11);
                p.couponCode = c.getString(12);
                p.couponCodeRecordId = c.getString(13);
                p.billingOffer = c.getString(14);
                p.friendEmail = c.getString(15);
                p.googleExtra = c.getString(16);
                p.paymentGateWayState = c.getString(17);
                p.paymentGateWayTime = c.getString(18);
                p.paymentServerState = c.getString(19);
                p.paymentServerTime = c.getString(20);
                payments.add(p);
            }
        } finally {
            c.close();
        }
        return payments;
    }

    /**
     * The payment with this payment id, or null.
     */
    public static PaymentHistory get(String paymentId) {
        ArrayList<PaymentHistory> payments = query("paymentId=?", new String[]{paymentId});
        // paymentId is not a key and no order is given, so with several matches the first row the
        // cursor returns is taken.
        return payments.isEmpty() ? null : payments.get(0);
    }

    /**
     * Google Play payments the store has not reported on yet.
     */
    public static ArrayList<PaymentHistory> getUnsyncedGooglePayment() {
        // SQL needs "is null" here, because "= null" matches no row. Rows whose gateWayName is not
        // GOOGLE_PAYMENT are left out.
        return query("gateWayName=? and paymentGateWayState is null", new String[]{GOOGLE_PAYMENT});
    }
}
