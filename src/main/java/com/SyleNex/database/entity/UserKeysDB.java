/*
 * Records key credits and debits as rows in a local SQLite table, while the running balance lives
 * in preferences under "KEY_NET_KEY_COUNT". awardKey caps a credit to the room left under the
 * holdable maximum and refuses any change that would take the balance below zero. It then inserts
 * a row holding both the change and the resulting balance. Only when that insert succeeds does it
 * sync the row, possibly notify, and store the new balance. The other members map the same seven
 * fields between table columns, ContentValues, JSON and parcels.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class UserKeysDB implements Parcelable {
    public String earnedVia;
    public String syncStatus;
    public String keyType;
    public int keyCount;
    /**
     * Balance after this row's change is applied, not the change itself.
     */
    public int netKeyCount;
    public String stringIdentifier;
    public long createdAt;

    /**
     * Returns the new row id from the insert, or -1 in three cases: a pro user attempts a debit,
     * the resulting balance would be negative, or any exception occurs.
     */
    public static long awardKey(String keysEarnedVia, int newKeyCount, String ktype, String stringIdentifier) {
        CAApplication application = CAApplication.getApplication();
        if (ktype== CAKeysUtility.DEBIT
                && Preferences.get(application, "IS_PRO_USER", false)){
            return -1;
        }
        int maxHoldableKeys = -1;
        try {
            int netVal = Preferences.get(application, "KEY_NET_KEY_COUNT", 0);
            Log.d("ClickWInKeys", "netCntVal " + netVal + ":" + newKeyCount);
            //when adding, not more than maxHoldableKeys keys can be stored
            if (ktype == CAKeysUtility.CREDIT) {

                maxHoldableKeys = CAKeysUtility.getMaxHoldableKeys(application);
                int deficitRoom = maxHoldableKeys - netVal;
                Log.d("ClickWInKeys", "maxHoldableKeys " + maxHoldableKeys + ":" + deficitRoom);

                // Example: maxHoldableKeys 10, netVal 8, credit of 5 gives deficitRoom 2, so only
                // 2 keys are recorded and the balance becomes 10.
                if (newKeyCount > deficitRoom)
                    newKeyCount = deficitRoom;//dont store more than maxHoldableKeys silently
            }
            netVal = netVal + newKeyCount;
            // A change only lowers the balance when newKeyCount is negative. For example, netVal 1
            // plus -2 gives -1, so nothing is written and -1 is returned.
            if (netVal < 0) return -1;
            Log.d("ClickWInKeys", "Inside awardkeys " + ktype);
            if(ktype == CAKeysUtility.DEBIT) {
                // Runs before the insert, so the replenish schedule is touched even if the insert
                // later fails.
                CAKeysUtility.replenishKeySchedule(application);
            }
            UserKeysDB row = new UserKeysDB();
            row.createdAt = System.currentTimeMillis();
            row.earnedVia = keysEarnedVia;
            // Every new row starts unsynced. syncKeysToServer receives the same row object once it
            // is inserted.
            row.syncStatus = "NOT_SYNCED";
            row.keyType = ktype;
            row.keyCount = newKeyCount;
            row.netKeyCount = netVal;
            row.stringIdentifier = stringIdentifier;

            DatabaseInterface mDatabaseInterface = new DatabaseInterface(application);
            SQLiteDatabase db = mDatabaseInterface.getWritableDatabase();
            // With CONFLICT_IGNORE a rejected insert returns -1 instead of throwing, which the st
            // > 0 check below relies on.
            long st = db.insertWithOnConflict("UserKeys_Table", null, row.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
            Log.d("ClickWInKeys", "st is " + st);
            if (st > 0) {
                if (ktype == CAKeysUtility.CREDIT
                    && (keysEarnedVia.equals(CAKeysUtility.type_replenish ) || keysEarnedVia.equals(CAKeysUtility.type_replenish_temp))) {
                    CAKeysUtility.showKeyREplenishNotification(application, netVal, maxHoldableKeys);
                }
                CAKeysUtility.syncKeysToServer(application, row);
                // The balance preference is written last, so it changes only when a matching row
                // with the same netKeyCount was actually inserted.
                Preferences.put(application, "KEY_NET_KEY_COUNT", netVal);
            }
            return st;
        }
        catch(Exception e){
            // The stack trace is printed only in debug mode. The caller sees just the -1 return.
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, or fields
        // are read into the wrong members.
        dest.writeLong(this.createdAt);
        dest.writeString(this.earnedVia);
        dest.writeString(this.syncStatus);
        dest.writeString(this.keyType);
        dest.writeInt(this.keyCount);
        dest.writeInt(this.netKeyCount);
        dest.writeString(this.stringIdentifier);
    }

    /**
     * syncStatus is stored under the column name "mSyncStatus", matching the table definition and
     * fromCursor.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("createdAt", createdAt);
        values.put("earnedVia", earnedVia);
        values.put("mSyncStatus", syncStatus);
        values.put("keyType", keyType);
        values.put("keyCount", keyCount);
        values.put("netKeyCount", netKeyCount);
        values.put("stringIdentifier", stringIdentifier);

        return values;
    }

    public UserKeysDB() {
    }

    /**
     * If a put fails, the JSON built so far is still returned.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("createdAt", createdAt);
            jsonObject.put("earnedVia", earnedVia);
            jsonObject.put("mSyncStatus", syncStatus);
            jsonObject.put("keyType", keyType);
            jsonObject.put("keyCount", keyCount);
            jsonObject.put("netKeyCount", netKeyCount);
            jsonObject.put("stringIdentifier", stringIdentifier);
        }catch(JSONException jsonEx){
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(jsonEx);
        }
        return jsonObject.toString();
    }

    /**
     * The cursor must already be positioned on a row that includes all seven columns, as a query
     * with null projection provides.
     */
    public static UserKeysDB fromCursor(Cursor cursor){
        UserKeysDB row = new UserKeysDB();
        row.createdAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
        row.earnedVia = cursor.getString(cursor.getColumnIndex("earnedVia"));
        row.syncStatus = cursor.getString(cursor.getColumnIndex("mSyncStatus"));
        row.keyType = cursor.getString(cursor.getColumnIndex("keyType"));
        row.keyCount = cursor.getInt(cursor.getColumnIndex("keyCount"));
        row.netKeyCount = cursor.getInt(cursor.getColumnIndex("netKeyCount"));
        row.stringIdentifier = cursor.getString(cursor.getColumnIndex("stringIdentifier"));
        return row;
    }

    public UserKeysDB(Parcel source) {
        this.createdAt = source.readLong();
        this.earnedVia = source.readString();
        this.syncStatus = source.readString();
        this.keyType = source.readString();
        this.keyCount = source.readInt();
        this.netKeyCount = source.readInt();
        this.stringIdentifier = source.readString();
    }

    public static final Creator<UserKeysDB> CREATOR = new Creator<UserKeysDB>() {
        @Override
        public UserKeysDB createFromParcel(Parcel source) {
            return new UserKeysDB(source);
        }

        @Override
        public UserKeysDB[] newArray(int size) {
            return new UserKeysDB[size];
        }
    };

    /**
     * _id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert. getValues therefore never
     * sets it, and ordering by _id reflects insertion order.
     */
    public static void onCreate(SQLiteDatabase db) {
        String USER_LEVEL_TABLE = "CREATE TABLE UserKeys_Table("
                + "_id INTEGER PRIMARY KEY,"
                + "createdAt LONG,"
                + "earnedVia TEXT, "
                + "mSyncStatus TEXT,"
                + "keyType TEXT,"
                + "keyCount INTEGER,"
                + "netKeyCount INTEGER,"
                + "stringIdentifier TEXT"
                + ")";
        db.execSQL(USER_LEVEL_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db,
                                 int oldVersion, int newVersion) {
        // Databases at version 93 or older get the table created on upgrade. Newer ones are
        // assumed to have it already.
        if (oldVersion <= 93) {
            onCreate(db);
        }

    }

    /**
     * Reads the balance from preferences rather than summing rows, and returns 0 when nothing is
     * stored yet.
     */
    public static int getNetKeyCount(){
        return Preferences.get(CAApplication.getApplication(), "KEY_NET_KEY_COUNT", 0);
    }

    /**
     * Only logs every row, newest first. It returns nothing, and any exception is caught and
     * printed only in debug mode.
     */
    public static void getAllKeysData(){
        try{
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            SQLiteDatabase db = databaseInterface.getReadableDatabase();
            Cursor cursor = db.query("UserKeys_Table", null, null, null, null, null, "_id DESC");
            Log.d("NewFeatureKey", "Inside  getAll cursor " + cursor.getCount() );
            if (cursor.moveToFirst()) {
                do {
                    UserKeysDB row = UserKeysDB.fromCursor(cursor);
                    Log.d("NewFeatureKey", "Inside  getAll "+ row.toString());
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
    }
}
