/*
 * Stores live-course popup records in the SQLite table LiveCoursesDB and converts them between
 * rows, Java objects, JSON and Parcels. Each row holds an id, data and popup text, start and end
 * time strings, and daily and overall shown/maximum counters. Writes build ContentValues through
 * getValues and insert or update by id. Most static methods take a database that may be null; when
 * it is, they open a writable one through DatabaseInterface. getAllLiveTasks keeps rows whose end
 * time is still ahead and, optionally, whose counters are below their maxima; getRandomPopup picks
 * one of these, and updateViewCounters and updateDailyCounters change the counters that filter
 * reads.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCoursesDB implements Parcelable {
    public String id;
    public String data;
    public String startTime;
    public String endTime;
    /**
     * Number of times shown today; updateDailyCounters resets it to 0, and getAllLiveTasks with
     * counter checks requires it to be below maxCountDaily.
     */
    public int showCountDaily;
    public int maxCountDaily;
    /**
     * Number of times shown in total; with counter checks a row stays eligible only while this is
     * below maxCountOverall.
     */
    public int showCountOverall;
    public int maxCountOverall;
    public String popupData;


    public static void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint on id, so duplicate ids can coexist;
        // get then returns only the first match, while update and delete affect every row with
        // that id.
        db.execSQL("CREATE TABLE LiveCoursesDB(id TEXT,"
                + "data TEXT,"
                + "startTime TEXT,"
                + "endTime TEXT,"
                + "showCountDaily INTEGER,"
                + "maxCountDaily INTEGER,"
                + "showCountOverall INTEGER,"
                + "maxCountOverall INTEGER,"
                + "popupData TEXT)"
        );
    }
    public static void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
        // Any database older than version 80 loses all stored rows: the table is dropped and
        // recreated with the same schema that onCreate uses.
        if (oldVersion < 80) {

            db.execSQL("DROP TABLE IF EXISTS LiveCoursesDB");
            db.execSQL("CREATE TABLE LiveCoursesDB(id TEXT,"
                    + "data TEXT,"
                    + "startTime TEXT,"
                    + "endTime TEXT,"
                    + "showCountDaily INTEGER,"
                    + "maxCountDaily INTEGER,"
                    + "showCountOverall INTEGER,"
                    + "maxCountOverall INTEGER,"
                    + "popupData TEXT)"
            );
        }
    }

    public LiveCoursesDB(){
    }

    public LiveCoursesDB(String id,
                         String data,
                         String startTime,
                         String endTime,
                         int showCountDaily,
                         int maxCountDaily,
                         int showCountOverall,
                         int maxCountOverall,
                         String popupData) {
        this.id = id;
        this.data = data;
        this.startTime = startTime;
        this.endTime = endTime;
        this.showCountDaily = showCountDaily;
        this.maxCountDaily = maxCountDaily;
        this.showCountOverall = showCountOverall;
        this.maxCountOverall = maxCountOverall;
        this.popupData = popupData;
    }

    /**
     * Keys must match the column names from onCreate, because add and update pass this map
     * straight to insert and update.
     */
    public final ContentValues getValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("data", data);
        cv.put("startTime", startTime);
        cv.put("endTime", endTime);
        cv.put("showCountDaily", showCountDaily);
        cv.put("maxCountDaily", maxCountDaily);
        cv.put("showCountOverall", showCountOverall);
        cv.put("maxCountOverall", maxCountOverall);
        cv.put("popupData", popupData);
        return cv;
    }

    /**
     * Convenience overload that wraps the fields in a new object and delegates to the object
     * overload, which opens its own connection again only if db is still null.
     */
    public static final boolean add(SQLiteDatabase db, String id, String data, String startTime, String endTime, int showCountDaily, int maxCountDaily, int showCountOverall, int maxCountOverall, String popupData) throws JSONException {
        if(db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }

        return add(db, new LiveCoursesDB(id,data,startTime,endTime,showCountDaily,maxCountDaily,showCountOverall,maxCountOverall,popupData));
    }

    public static final boolean add(SQLiteDatabase db, LiveCoursesDB liveCoursesDB) {
        if(db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }

        // SQLiteDatabase.insert returns -1 on failure, so the result is true only when a row was
        // written; calling this twice with the same id stores two rows.
        return db.insert("LiveCoursesDB", null, liveCoursesDB.getValues()) != -1;
    }

    /**
     * Acts as an upsert: it looks the id up with get and inserts when nothing is found, otherwise
     * it overwrites every field and updates by id.
     */
    public static final boolean update(SQLiteDatabase db, String id, String data, String startTime, String endTime, int showCountDaily, int maxCountDaily, int showCountOverall, int maxCountOverall, String popupData) {
        if(db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }
        boolean st = false;
        // get always opens its own readable connection, so this lookup does not use the db passed
        // in.
        LiveCoursesDB mLiveCoursesDB = get(id);

        Log.d("NewFormatPopup", "mLiveCoursesDB in add is "+mLiveCoursesDB);

        if(mLiveCoursesDB == null) {
            st = add(db, new LiveCoursesDB(id, data, startTime, endTime, showCountDaily, maxCountDaily, showCountOverall, maxCountOverall, popupData));
        } else {
            mLiveCoursesDB.id = id;
            mLiveCoursesDB.data = data;
            mLiveCoursesDB.startTime = startTime;
            mLiveCoursesDB.endTime = endTime;
            mLiveCoursesDB.showCountDaily = showCountDaily;
            mLiveCoursesDB.maxCountDaily = maxCountDaily;
            mLiveCoursesDB.showCountOverall = showCountOverall;
            mLiveCoursesDB.maxCountOverall = maxCountOverall;
            mLiveCoursesDB.popupData = popupData;
            Log.d("NewFormatPopup", "in update case ");
            st = update(db, mLiveCoursesDB);
        }
        Log.d("NewFormatPopup", "in update status  "+st);
        return st;
    }

    /**
     * Sets showCountDaily to 0 on every stored row, one row at a time through get and update, and
     * leaves the other counters unchanged.
     */
    public static final void updateDailyCounters(SQLiteDatabase db) {
        Log.d("NewPopupCourse", "isndie updateDailyCounters ");
        boolean st = false;
        if(db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }
        // The transaction wraps only the query; the per-row updates below run outside it, each as
        // its own write.
        db.beginTransaction();
        Cursor cursor = null;

        try {
            cursor = db.query("LiveCoursesDB", null, null, null, null, null, null);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each row is reloaded by its id, so the update writes back the full stored record
                // with only the daily counter changed.
                LiveCoursesDB mLiveCoursesDB = get(cursor.getString(cursor.getColumnIndex("id")));

                Log.d("NewPopupCourse", "update counter mChatheadData in add is "+mLiveCoursesDB);

                mLiveCoursesDB.showCountDaily = 0;

                Log.d("NewPopupCourse", "in update counter case ");
                st = update(db, mLiveCoursesDB);
                Log.d("NewPopupCourse", "in update counter  case  st "+st);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Changes just the two shown counters and keeps the stored maxima, times and payload; an
     * unknown id writes nothing and returns false.
     */
    public static final boolean updateViewCounters(SQLiteDatabase db, String id, int showCountDaily, int showCountOverall) {
        if(db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }
        boolean st = false;
        LiveCoursesDB mLiveCoursesDB = get(id);

        Log.d("NewPopupCourse", "updateViewCounters mLiveCoursesDB in add is "+mLiveCoursesDB);

        if(mLiveCoursesDB == null) {
            return st;
        }


        mLiveCoursesDB.id = id;
        mLiveCoursesDB.showCountDaily = showCountDaily;
        mLiveCoursesDB.showCountOverall = showCountOverall;

        Log.d("NewPopupCourse", "updateViewCounters in update case ");
        st = update(db, mLiveCoursesDB);
        Log.d("NewPopupCourse", "updateViewCounters in update status  "+st);

        return st;
    }

    /**
     * Matches rows on id only and rewrites all columns from getValues; it returns true when at
     * least one row changed, so a missing id gives false instead of inserting.
     */
    public static final boolean update(SQLiteDatabase db, LiveCoursesDB liveCoursesDB) {
        if(db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }
        boolean st = false;

        st =  db.update("LiveCoursesDB", liveCoursesDB.getValues(), "id=?", new String[] {liveCoursesDB.id}) > 0;
        Log.d("NewFormatPopup", "Inside update olDless: " + st);

        return st;
    }

    /**
     * Returns a JSON array of rows whose end time is later than now, optionally also filtered by
     * their view counters; the JSON keys for the counters differ from the column names, e.g.
     * showDailyCount instead of showCountDaily.
     */
    public static JSONArray getAllLiveTasks(SQLiteDatabase db, boolean checkViewCounters) {

        JSONArray mArray = new JSONArray();
        if (db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }

        Calendar cal = Calendar.getInstance();

        Date d = cal.getTime();
        // Current time in milliseconds since the epoch, taken once so every row is compared
        // against the same instant.
        long curr = d.getTime();


        Cursor cursor = null;
        try {
            db.beginTransaction();
            try {
                cursor = db.query("LiveCoursesDB", null, null, null, null, null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();

                    String endTime = cursor.getString(cursor.getColumnIndex("endTime"));

                    // Integer columns are read as strings so they can go into the JSON and be
                    // tested for emptiness; a NULL column yields null, which the emptiness check
                    // rejects.
                    String showDailyCount = cursor.getString(cursor.getColumnIndex("showCountDaily"));
                    String maxDailyCount = cursor.getString(cursor.getColumnIndex("maxCountDaily"));
                    String showOverallCount = cursor.getString(cursor.getColumnIndex("showCountOverall"));
                    String maxOverallCount = cursor.getString(cursor.getColumnIndex("maxCountOverall"));

                    // The stored end time string is turned into a number by
                    // CAUtility.getLocalTimeFromGMT and compared with curr; start time is only
                    // copied, never checked.
                    long endTimeLong = CAUtility.getLocalTimeFromGMT(endTime);
                    Log.d("LWLTTPre","id "+cursor.getString(cursor.getColumnIndex("id"))+" ; "+endTime+" ; "+curr+" ; "+endTimeLong);

                    // Rows whose end time is not after the current instant are skipped entirely,
                    // whatever their counters are.
                    if(curr < endTimeLong) {
                        Log.d("LWLTTPre","curr < endTime "+showDailyCount+" ; "+maxDailyCount+"; "+showOverallCount+" ; "+maxOverallCount);

                        try {
                            jsonObject.put("id", cursor.getString(cursor.getColumnIndex("id")));
                            jsonObject.put("data", cursor.getString(cursor.getColumnIndex("data")));
                            jsonObject.put("startTime", cursor.getString(cursor.getColumnIndex("startTime")));
                            jsonObject.put("endTime", endTime);
                            jsonObject.put("showDailyCount", showDailyCount);
                            jsonObject.put("maxDailyCount", maxDailyCount);
                            jsonObject.put("showOverallCount", showOverallCount);
                            jsonObject.put("maxOverallCount", maxOverallCount);
                            jsonObject.put("popupData", cursor.getString(cursor.getColumnIndex("popupData")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(checkViewCounters) {

                            // All four counters must be present, with shown below maximum both
                            // daily and overall; e.g. daily 2 of 3 and overall 5 of 5 is rejected
                            // because 5 < 5 fails.
                            if (!TextUtils.isEmpty(showDailyCount) && !TextUtils.isEmpty(showOverallCount) && !TextUtils.isEmpty(maxDailyCount) && !TextUtils.isEmpty(maxOverallCount)
                                    && Integer.valueOf(showDailyCount) < Integer.valueOf(maxDailyCount) && Integer.valueOf(showOverallCount) < Integer.valueOf(maxOverallCount)) {
                                Log.d("LWLTTPre","puttng ");

                                mArray.put(jsonObject);
                            } else {
                                Log.d("LWLTTPre","rejected");
                            }
                        } else {
                            mArray.put(jsonObject);
                        }
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mArray;
    }

    /**
     * Returns the first row whose id matches, or null if there is none; it ignores any caller
     * connection and opens a readable one every time.
     */
    public static LiveCoursesDB get(String id) {
        DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db = dbHandler.getReadableDatabase();

        Cursor cursor = null;

        cursor = db.query("LiveCoursesDB", null, "id=?", new String[]{id}, null, null, null);
        LiveCoursesDB ChatheadingOffers = null;
        if (cursor != null && cursor.moveToFirst()) {
            ChatheadingOffers = getLiveCourseObject(cursor);
        }
        cursor.close();
        return ChatheadingOffers;
    }

    /**
     * Expects the cursor to be positioned on a row that has all nine columns; it copies one row
     * and does not move the cursor.
     */
    public static LiveCoursesDB getLiveCourseObject(Cursor cursor) {
        LiveCoursesDB liveCoursesDB = new LiveCoursesDB();
        liveCoursesDB.id = cursor.getString(cursor.getColumnIndex("id"));
        liveCoursesDB.data = cursor.getString(cursor.getColumnIndex("data"));
        liveCoursesDB.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
        liveCoursesDB.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
        liveCoursesDB.showCountDaily = cursor.getInt(cursor.getColumnIndex("showCountDaily"));
        liveCoursesDB.maxCountDaily = cursor.getInt(cursor.getColumnIndex("maxCountDaily"));
        liveCoursesDB.showCountOverall = cursor.getInt(cursor.getColumnIndex("showCountOverall"));
        liveCoursesDB.maxCountOverall = cursor.getInt(cursor.getColumnIndex("maxCountOverall"));
        liveCoursesDB.popupData = cursor.getString(cursor.getColumnIndex("popupData"));
        return liveCoursesDB;
    }

    /**
     * No file descriptors are written to the Parcel, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Produces a JSON string of all fields with the column names as keys, which the log lines in
     * this class print; if a put fails, the fields added so far are still returned.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("data", data);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("showCountDaily", showCountDaily);
            jsonObject.put("maxCountDaily", maxCountDaily);
            jsonObject.put("showCountOverall", showCountOverall);
            jsonObject.put("maxCountOverall", maxCountOverall);
            jsonObject.put("popupData", popupData);


        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return jsonObject.toString();
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly, since
     * Parcel fields are positional.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(data);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(showCountDaily);
        dest.writeInt(maxCountDaily);
        dest.writeInt(showCountOverall);
        dest.writeInt(maxCountOverall);
        dest.writeString(popupData);
    }

    public static final Creator<LiveCoursesDB> CREATOR = new Creator<LiveCoursesDB>() {
        @Override
        public LiveCoursesDB createFromParcel(Parcel in) {
            return new LiveCoursesDB(in);
        }

        @Override
        public LiveCoursesDB[] newArray(int size) {
            return new LiveCoursesDB[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them: four strings, four ints, then
     * popupData.
     */
    public LiveCoursesDB(Parcel parcel) {
        id = parcel.readString();
        data = parcel.readString();
        startTime = parcel.readString();
        endTime = parcel.readString();
        showCountDaily = parcel.readInt();
        maxCountDaily = parcel.readInt();
        showCountOverall = parcel.readInt();
        maxCountOverall = parcel.readInt();
        popupData = parcel.readString();
    }

    /**
     * Candidates come from getAllLiveTasks with counter checks on, so only unexpired rows still
     * under both limits can be chosen.
     */
    public static LiveCoursesDB getRandomPopup(SQLiteDatabase db) {
        if (db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }

        LiveCoursesDB liveCoursesDB = null;

        // Passing null makes getAllLiveTasks open its own connection rather than use the db
        // resolved above.
        JSONArray arr = getAllLiveTasks(null,true);
        Log.d("LWLTTPre","arr is "+arr);

        if (arr.length() == 0) {
            return null; // no courses
        }

        // Picks each eligible row with equal chance, e.g. with 4 candidates nextInt(4) returns 0
        // to 3.
        int randomIndex = new Random().nextInt(arr.length());

        try {
            JSONObject obj = arr.getJSONObject(randomIndex);

            // The chosen row is reloaded from the table, so the result has int counters instead of
            // the string values held in the JSON.
            liveCoursesDB = get(obj.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return liveCoursesDB;
    }

    /**
     * Deletes every row whose id is not in allId, so the table ends up holding only the listed
     * ids.
     */
    public static void clearOlderLiveCourses(SQLiteDatabase db, String[] allId){
        Log.d("LiveTabNewToday","clearOlderLiveCourses");
        if(db == null) {
            DatabaseInterface dbHandler = new DatabaseInterface(CAApplication.getApplication());
            db = dbHandler.getWritableDatabase();
        }

        String selection = "";

        // For allId {"a","b"} this builds "id!=? and id!=? ", and each placeholder is bound to the
        // matching array element.
        for (int i=0;i<allId.length;i++) {
            Log.d("LiveTabNewToday","in clear : "+allId[i]);
            if(i == allId.length-1) {
                selection = selection + "id!=? ";

            } else {
                selection = selection + "id!=? and ";
            }
        }
        // With an empty allId the selection stays empty, and SQLiteDatabase.delete then adds no
        // WHERE clause, so every row is deleted.
        int st = db.delete("LiveCoursesDB", selection, allId);
        Log.d("LiveTabNewToday","clearOlderLiveCourses st is "+st);


    }
}
