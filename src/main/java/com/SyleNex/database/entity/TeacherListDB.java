/*
 * Caches teacher records in the local SQLite table premium_teacher_list and passes them between
 * Android components as a Parcelable. Each static helper opens a writable database through
 * DatabaseInterface, then inserts, queries, updates or deletes rows. Reads turn a cursor row into
 * an object through getTeacherObject, and writes turn fields back into columns through
 * toContentValues, so both must stay in step with the schema in onCreate. The Parcel methods carry
 * many more fields than the table holds, in one fixed order that writer and reader share. Database
 * failures are swallowed and printed only when CAUtility.isDebugModeOn is set.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Entity Class for Teacherslist.
 */
public class TeacherListDB implements Parcelable {
    /*Email Id of the teacher*/
    public String email;
    public String name;
    public String image;
    public String speciality;
    public String rating;
    // Teacher id
    public String id;
    public int reviews;
    public int isOnline;
    public String education;
    public String nativeLanguage;
    public String otherLanguages;
    public int totalSession;
    public String topic;
    public String helloScore;
    public String certifled;
    public String price;
    public String sessionTime;
    public String city;
    public String country;
    public String teacherType;
    public String classesTaken;
    public String courseTaught;
    public String videoUrl;
    public String aboutme;
    public String totalExp;
    public String helloCode;
    public String extraString;
    public String extraTitle;
    /**
     * Defaults to 1 and travels only through the Parcel; no table column holds it, so objects
     * built from the database always have 1.
     */
    public int itemType = 1;
    public String pendingDate;
    public String pendingTime;
    public String pendingTopic;
    public String pendingDuration;
    /**
     * totalCredits and minCredits are parceled as floats but never stored, so a teacher read back
     * from the table has 0 for both.
     */
    public float totalCredits;
    public float minCredits;
    public int oldSessionCount;
    public String courseId;
    /**
     * Parceled as a single byte, 1 or 0, because the Parcel methods used here have no boolean
     * form.
     */
    public boolean isDetailsVisible = false;
    /**
     * Starts at 1, but getTeacherObject always overwrites it with the stored position column.
     */
    public int position = 1;
    public int numberofClasses;
    public String bannerImage;
    /**
     * priority, currency and meetingId start with non-null defaults, and toContentValues writes
     * them even when unchanged; a row read back takes whatever the column holds, which may be
     * null.
     */
    public String priority = "1";
    public String currency = "$";
    public String credits;
    public String meetingId = "";
    public boolean isActiveSession;
    public long testTime;
    public String slotCount;
    /**
     * Raw JSON text that is stored as is. demoPrice, demoPackage and demoProduct are not columns;
     * getTeacherObject rebuilds them from this string on each read.
     */
    public String demoData;
    public String demoPrice;
    public String demoPackage;
    public String demoProduct;
    /**
     * Same scheme as demoData: classPrice, classPackage and classProduct are derived from this
     * JSON on read and are never stored.
     */
    public String classData;
    public String classPrice;
    public String classPackage;
    public String classProduct;

    /**
     * Stored as an INTEGER column and parceled as an int, so any non-boolean meaning rests on
     * callers.
     */
    public int isDemoAvailable;

    /**
     * Leaves every field at its declared default; getTeacherObject relies on this and then fills
     * the stored columns.
     */
    public TeacherListDB() {

    }

    /**
     * Inserts one new row built by toContentValues. _id is never supplied, so SQLite assigns it.
     * As a result, adding a teacher whose helloCode already exists creates a second row instead of
     * being skipped.
     */
    public static void add(TeacherListDB teacherList) {
        try {

            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            SQLiteDatabase database = databaseInterface.getWritableDatabase();
            // CONFLICT_IGNORE only skips rows that break a constraint. The schema's only
            // constraint is the auto-assigned primary key, so in practice each call adds a row.
            database.insertWithOnConflict("premium_teacher_list", null, teacherList.toContentValues(),
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            // Any failure, including a failure to open the database, is swallowed. The caller
            // cannot tell whether the row was written.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one object per stored row. The result is empty rather than null when the table has no
     * rows or the query fails.
     */
    public static ArrayList<TeacherListDB> getList() {
        ArrayList<TeacherListDB> teacherList  = new ArrayList<>();
        try {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            SQLiteDatabase database = databaseInterface.getWritableDatabase();
            // No selection and no ORDER BY, so rows come back in whatever order SQLite returns,
            // not sorted by position or priority.
            Cursor cursor = database.query("premium_teacher_list", null, null, null, null, null, null);

            // moveToFirst returns false for an empty result, which skips the loop. Without this
            // check, the do-while would read a cursor with no current row.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    // If getTeacherObject throws partway through, for example because a column is
                    // missing, the catch below returns the rows collected so far.
                    teacherList.add(getTeacherObject(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return teacherList;
    }

    /**
     * Looks up a teacher by the helloCode column and returns null when nothing matches or the
     * query fails. If add stored duplicates, only the first matching row is mapped.
     */
    public static TeacherListDB get(String helloCode) {
        TeacherListDB teacherList = null;
        try {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            SQLiteDatabase database = databaseInterface.getWritableDatabase();
            String where = "helloCode=?";
            String[] selectionArgs = new String[]{helloCode};
            Cursor cursor = database.query("premium_teacher_list", null, where, selectionArgs, null, null, null);

            // Reads only the first match; any further rows with the same helloCode are ignored.
            if(cursor != null && cursor.moveToFirst()) {
                teacherList = getTeacherObject(cursor);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return teacherList;
    }

    /**
     * Same lookup pattern as get, matched on teacher_id, which holds the id field. Returns null
     * when there is no match.
     */
    public static TeacherListDB getById(String teacherId) {
        TeacherListDB teacherList = null;
        try {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            SQLiteDatabase database = databaseInterface.getWritableDatabase();
            String where = "teacher_id=?";
            String[] selectionArgs = new String[]{teacherId};
            Cursor cursor = database.query("premium_teacher_list", null, where, selectionArgs, null, null, null);

            if(cursor != null && cursor.moveToFirst()) {
                teacherList = getTeacherObject(cursor);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return teacherList;
    }

    /**
     * Same lookup pattern, matched on teacher_email. Returns null when no row has that email.
     */
    public static TeacherListDB getByEmail(String email) {
        TeacherListDB teacherList = null;
        try {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            SQLiteDatabase database = databaseInterface.getWritableDatabase();
            String where = "teacher_email=?";
            String[] selectionArgs = new String[]{email};
            Cursor cursor = database.query("premium_teacher_list", null, where, selectionArgs, null, null, null);

            if(cursor != null && cursor.moveToFirst()) {
                teacherList = getTeacherObject(cursor);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return teacherList;
    }

    /**
     * A null where clause makes delete remove every row in the table; the table itself remains.
     */
    public static void clearAll() {
        try {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            SQLiteDatabase database = databaseInterface.getWritableDatabase();
            database.delete("premium_teacher_list", null, null);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires the cursor to be positioned on a row of premium_teacher_list. The plain column
     * reads sit outside any try, so a missing column makes getColumnIndex return -1 and the read
     * throws to the caller, whose own catch handles it.
     */
    public static TeacherListDB getTeacherObject(Cursor cursor) {
        TeacherListDB teacherList = new TeacherListDB();
        teacherList.email = cursor.getString(cursor.getColumnIndex("teacher_email"));
        teacherList.name = cursor.getString(cursor.getColumnIndex("teacher_name"));
        teacherList.image = cursor.getString(cursor.getColumnIndex("imagename"));
        teacherList.speciality = cursor.getString(cursor.getColumnIndex("teacher_speciality"));
        teacherList.rating = cursor.getString(cursor.getColumnIndex("teacher_rating"));
        teacherList.id = cursor.getString(cursor.getColumnIndex("teacher_id"));
        teacherList.reviews = cursor.getInt(cursor.getColumnIndex("teacher_reviews"));
        teacherList.isOnline = cursor.getInt(cursor.getColumnIndex("teacher_isonline"));
        teacherList.education = cursor.getString(cursor.getColumnIndex("teacher_education"));
        teacherList.nativeLanguage = cursor.getString(cursor.getColumnIndex("nativeLanguage"));
        teacherList.otherLanguages = cursor.getString(cursor.getColumnIndex("otherLanguage"));
        teacherList.topic = cursor.getString(cursor.getColumnIndex("topic"));
        teacherList.totalSession = cursor.getInt(cursor.getColumnIndex("total_session"));
        teacherList.helloScore = cursor.getString(cursor.getColumnIndex("hello_score"));
        teacherList.certifled = cursor.getString(cursor.getColumnIndex("certified"));
        teacherList.price = cursor.getString(cursor.getColumnIndex("price"));
        teacherList.sessionTime = cursor.getString(cursor.getColumnIndex("sessionTime"));
        teacherList.city = cursor.getString(cursor.getColumnIndex("city"));
        teacherList.country = cursor.getString(cursor.getColumnIndex("country"));
        teacherList.teacherType = cursor.getString(cursor.getColumnIndex("teacherType"));
        teacherList.classesTaken = cursor.getString(cursor.getColumnIndex("classTaken"));
        teacherList.courseTaught = cursor.getString(cursor.getColumnIndex("classTaught"));
        teacherList.videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
        teacherList.aboutme = cursor.getString(cursor.getColumnIndex("aboutme"));
        teacherList.totalExp = cursor.getString(cursor.getColumnIndex("totalExp"));
        teacherList.helloCode = cursor.getString(cursor.getColumnIndex("helloCode"));
        // Replaces the constructor default of 1 with the stored value.
        teacherList.position = cursor.getInt(cursor.getColumnIndex("position"));
        teacherList.priority = cursor.getString(cursor.getColumnIndex("priority"));
        teacherList.currency = cursor.getString(cursor.getColumnIndex("currency"));
        teacherList.meetingId = cursor.getString(cursor.getColumnIndex("meetingId"));
        teacherList.slotCount = cursor.getString(cursor.getColumnIndex("slotCount"));
        teacherList.isDemoAvailable = cursor.getInt(cursor.getColumnIndex("isDemoAvailable"));

        // Both JSON blocks share one try. If demoData is present but not valid JSON, the
        // JSONObject constructor throws before classData is read, so classData and its three
        // derived fields stay null.
        try {
            teacherList.demoData = cursor.getString(cursor.getColumnIndex("demoData"));

            // Skips parsing when the stored text fails isValidString, which leaves demoPrice,
            // demoPackage and demoProduct null.
            if (CAUtility.isValidString(teacherList.demoData)) {
                JSONObject jsonObject = new JSONObject(teacherList.demoData);
                // optString returns an empty string for a missing key. For example, demoData
                // {"price":"10","package":"p"} gives demoPrice "10", demoPackage "p" and
                // demoProduct "".
                teacherList.demoPrice = jsonObject.optString("price");
                teacherList.demoPackage = jsonObject.optString("package");
                teacherList.demoProduct = jsonObject.optString("product");
            }

            teacherList.classData = cursor.getString(cursor.getColumnIndex("classData"));
            // Parsed the same way as demoData, filling classPrice, classPackage and classProduct.
            if (CAUtility.isValidString(teacherList.classData)) {
                JSONObject jsonObject = new JSONObject(teacherList.classData);
                teacherList.classPrice = jsonObject.optString("price");
                teacherList.classPackage = jsonObject.optString("package");
                teacherList.classProduct = jsonObject.optString("product");
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return teacherList;
    }

    /**
     * Defines the 34 data columns that toContentValues writes and getTeacherObject reads, plus
     * _id. Adding or renaming a column here requires the same change in both mappers and an
     * upgrade path in onUpgrade.
     */
    public static void onCreate(SQLiteDatabase database) {
        StringBuilder CREATE_TEACHER_LIST = new StringBuilder();
        // _id is an INTEGER PRIMARY KEY and is never set by toContentValues, so SQLite fills it on
        // each insert.
        CREATE_TEACHER_LIST.append("CREATE TABLE ").append("premium_teacher_list").append("(")
                .append("_id").append(" INTEGER PRIMARY KEY,")
                .append("teacher_id").append(" TEXT,")
                .append("teacher_email").append(" TEXT,")
                .append("teacher_name").append(" TEXT,")
                .append("price").append(" TEXT,")
                .append("imagename").append(" TEXT,")
                .append("teacher_speciality").append(" TEXT,")
                .append("teacher_rating").append(" TEXT,")
                .append("teacher_reviews").append(" INTEGER,")
                .append("teacher_isonline").append(" INTEGER,")
                .append("teacher_education").append(" TEXT,")
                .append("nativeLanguage").append(" TEXT,")
                .append("otherLanguage").append(" TEXT,")
                .append("topic").append(" TEXT,")
                .append("hello_score").append(" TEXT,")
                .append("total_session").append(" INTEGER,")
                .append("certified").append(" TEXT,")
                .append("sessionTime").append(" TEXT,")
                .append("city").append(" TEXT,")
                .append("country").append(" TEXT,")
                .append("teacherType").append(" TEXT,")
                .append("classTaken").append(" TEXT,")
                .append("classTaught").append(" TEXT,")
                .append("videoUrl").append(" TEXT,")
                .append("aboutme").append(" TEXT,")
                .append("helloCode").append(" TEXT,")
                .append("position").append(" INTEGER,")
                .append("priority").append(" TEXT,")
                .append("currency").append(" TEXT,")
                .append("meetingId").append(" TEXT,")
                .append("slotCount").append(" TEXT,")
                .append("demoData").append(" TEXT,")
                .append("classData").append(" TEXT,")
                .append("totalExp").append(" TEXT ,")
                .append("isDemoAvailable").append(" INTEGER )");
        database.execSQL(CREATE_TEACHER_LIST.toString());
    }

    /**
     * Upgrading from any version below 108 drops the table and recreates it, so all stored
     * teachers are lost and must be added again. From 108 onward the table is left untouched, so a
     * later schema change needs its own branch here.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 108) {
            database.execSQL("DROP TABLE IF EXISTS " + "premium_teacher_list");
            onCreate(database);
        }
    }

    /**
     * Overwrites every column of every row whose helloCode equals the object's helloCode with
     * values from toContentValues. If no row matches, nothing is written and no row is inserted.
     */
    public static void update(TeacherListDB quiz) {
        try {
            String whereClause = "helloCode=?";
            String[] whereArgs = new String[]{quiz.helloCode};
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            SQLiteDatabase database = databaseInterface.getWritableDatabase();
            // toContentValues includes the defaults for priority, currency and meetingId, so an
            // update also resets those columns to the object's current values.
            database.update("premium_teacher_list", quiz.toContentValues(), whereClause, whereArgs);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the 34 stored fields to their column names, which differ from several field names, such
     * as image to imagename. Fields without a column are not saved, including courseId, itemType,
     * the pending values, credits and testTime. The derived demo and class price, package and
     * product are rebuilt from the JSON when the row is read.
     */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("teacher_email", email);
        values.put("teacher_name", name);
        values.put("imagename", image);
        values.put("teacher_speciality", speciality);
        values.put("teacher_rating", rating);
        values.put("teacher_id", id);
        values.put("teacher_reviews", reviews);
        values.put("teacher_isonline", isOnline);
        values.put("teacher_education", education);
        values.put("nativeLanguage", nativeLanguage);
        values.put("otherLanguage", otherLanguages);
        values.put("topic", topic);
        values.put("total_session", totalSession);
        values.put("hello_score", helloScore);
        values.put("certified", certifled);
        values.put("price", price);
        values.put("sessionTime", sessionTime);
        values.put("city", city);
        values.put("country", country);
        values.put("teacherType", teacherType);
        values.put("classTaken", classesTaken);
        values.put("classTaught", courseTaught);
        values.put("videoUrl", videoUrl);
        values.put("aboutme", aboutme);
        values.put("totalExp", totalExp);
        values.put("helloCode", helloCode);
        values.put("position", position);
        values.put("priority", priority);
        values.put("currency", currency);
        values.put("meetingId", meetingId);
        values.put("slotCount", slotCount);
        // Only the raw JSON strings are saved; the derived values come back through
        // getTeacherObject.
        values.put("demoData", demoData);
        values.put("classData", classData);
        values.put("isDemoAvailable", isDemoAvailable);
        return values;
    }

    /**
     * Builds a one-line summary of a subset of fields for logging. courseId has no column, so an
     * object read from the table prints it as null.
     */
    @Override
    public String toString() {
        return "meetingId = " +  meetingId + "name = " + name + ", hellocode = " + helloCode + " teacherId = " + teacherType + " ,courseId = " + courseId  + " ,price = " + price + " ,topics = " + topic + " ,image = " + image + ":isDemoAvailable:" + isDemoAvailable;
    }

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including the ones not stored in the table. The read order in the Parcel
     * constructor must match this write order one for one, or later fields are read from the wrong
     * slots. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(email);
        parcel.writeString(name);
        parcel.writeString(image);
        parcel.writeString(speciality);
        parcel.writeString(rating);
        parcel.writeString(id);

        parcel.writeInt(reviews);
        parcel.writeInt(isOnline);

        parcel.writeString(education);
        parcel.writeString(nativeLanguage);
        parcel.writeString(otherLanguages);
        parcel.writeString(topic);
        parcel.writeInt(totalSession);
        parcel.writeString(helloScore);
        parcel.writeString(certifled);
        parcel.writeString(price);
        parcel.writeString(sessionTime);
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeString(teacherType);
        parcel.writeString(classesTaken);
        parcel.writeString(courseTaught);
        parcel.writeString(videoUrl);
        parcel.writeString(aboutme);
        parcel.writeString(totalExp);
        parcel.writeString(helloCode);
        // itemType and the fields after it exist only in the Parcel, not in the table, so they
        // survive passing between components but not a round trip through the database.
        parcel.writeInt(itemType);
        parcel.writeString(extraString);
        parcel.writeString(extraTitle);
        parcel.writeString(pendingDate);
        parcel.writeString(pendingTime);
        parcel.writeString(pendingTopic);
        parcel.writeString(pendingDuration);
        parcel.writeFloat(totalCredits);
        parcel.writeFloat(minCredits);
        parcel.writeInt(oldSessionCount);
        parcel.writeString(courseId);
        // Written as a byte and read back in the constructor as readByte() != 0.
        parcel.writeByte((byte) (isDetailsVisible ? 1 : 0));
        parcel.writeInt(position);
        parcel.writeInt(numberofClasses);
        parcel.writeString(bannerImage);
        parcel.writeString(priority);
        parcel.writeString(currency);
        parcel.writeString(credits);
        parcel.writeString(meetingId);
        // Same byte encoding as isDetailsVisible, so the two booleans must keep their current
        // positions.
        parcel.writeByte((byte) (isActiveSession ? 1 : 0));
        parcel.writeLong(testTime);
        parcel.writeString(slotCount);
        parcel.writeString(demoData);
        parcel.writeString(demoPrice);
        parcel.writeString(demoPackage);
        parcel.writeString(demoProduct);
        parcel.writeString(classData);
        parcel.writeString(classPrice);
        parcel.writeString(classPackage);
        parcel.writeString(classProduct);
        parcel.writeInt(isDemoAvailable);
    }

    /**
     * Required by Parcelable: the system calls createFromParcel to rebuild the object through the
     * Parcel constructor, and newArray when it needs a typed array.
     */
    public static final Creator<TeacherListDB> CREATOR = new Creator<TeacherListDB>() {
        @Override
        public TeacherListDB createFromParcel(Parcel in) {
            return new TeacherListDB(in);
        }

        @Override
        public TeacherListDB[] newArray(int size) {
            return new TeacherListDB[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Inserting, removing or
     * reordering a field on one side only shifts every later value, for example sending a string
     * into the wrong field.
     */
    public TeacherListDB(Parcel in) {
        email = in.readString();
        name = in.readString();
        image = in.readString();
        speciality = in.readString();
        rating = in.readString();
        id = in.readString();

        reviews = in.readInt();
        isOnline = in.readInt();

        education = in.readString();
        nativeLanguage = in.readString();
        otherLanguages = in.readString();
        topic = in.readString();
        totalSession = in.readInt();
        helloScore = in.readString();
        certifled = in.readString();
        price = in.readString();
        sessionTime = in.readString();
        city = in.readString();
        country = in.readString();
        teacherType = in.readString();
        classesTaken = in.readString();
        courseTaught = in.readString();
        videoUrl = in.readString();
        aboutme = in.readString();
        totalExp = in.readString();
        helloCode = in.readString();
        itemType = in.readInt();
        extraString = in.readString();
        extraTitle = in.readString();
        pendingDate = in.readString();
        pendingTime = in.readString();
        pendingTopic = in.readString();
        pendingDuration = in.readString();
        totalCredits = in.readFloat();
        minCredits = in.readFloat();
        oldSessionCount = in.readInt();
        courseId = in.readString();
        // Any non-zero byte becomes true, matching the 1 written for true.
        isDetailsVisible = in.readByte() != 0;
        position = in.readInt();
        numberofClasses = in.readInt();
        bannerImage = in.readString();
        priority = in.readString();
        currency = in.readString();
        credits = in.readString();
        meetingId = in.readString();
        isActiveSession = in.readByte() != 0;
        testTime = in.readLong();
        slotCount = in.readString();
        demoData = in.readString();
        demoPrice = in.readString();
        demoPackage = in.readString();
        demoProduct = in.readString();
        classData = in.readString();
        classPrice = in.readString();
        classPackage = in.readString();
        classProduct = in.readString();
        // Reads the last value written, so the full sequence has been consumed.
        isDemoAvailable = in.readInt();
    }
}
