/*
 * Keeps bought resume-editing services in one SQLite table keyed by resume id, and carries them
 * between screens as Parcels. getValues builds rows from the public fields for add and update, and
 * query reads them back ordered by resumeId. The Parcel path is separate. writeToParcel flattens
 * the twelve fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. A field added on one side must therefore be added at the same
 * place on the other.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A bought resume-editing service, one row per resume id; it is passed between screens as a
 * Parcelable.
 */
public class ResumeService implements Parcelable {

    public static final String TABLE_NAME = "ResumeService";

    public String resumeId;
    public int status;
    public String language;
    public String resumeName;
    public String paymentId;
    public int requestCount;
    public int totalPages;
    public String comments;
    public String editedResumeImage;
    public String editedResumePath;
    public int editedResumeTotalpages;
    public String submittedTime;

    /**
     * query needs this to build a blank object and fill it field by field. Declaring the Parcel
     * constructor removes the implicit no-argument constructor, so this one must be written out.
     */
    public ResumeService() {
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "resumeId TEXT PRIMARY KEY," +
                "status INTEGER," +
                "language TEXT," +
                "resumeName TEXT," +
                "paymentId TEXT," +
                "requestCount INTEGER," +
                "totalPages INTEGER," +
                "comments TEXT," +
                "editedResumeImage TEXT," +
                "editedResumePath TEXT," +
                "editedResumeTotalpages INTEGER," +
                "submittedTime TEXT)");
    }

    /**
     * Creates the table only when it is missing; an existing table keeps its columns and rows as
     * they are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Writes all twelve fields including resumeId, so update also rewrites the key column, with
     * the same id it matched on.
     */
    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("resumeId", resumeId);
        values.put("status", status);
        values.put("language", language);
        values.put("resumeName", resumeName);
        values.put("paymentId", paymentId);
        values.put("requestCount", requestCount);
        values.put("totalPages", totalPages);
        values.put("comments", comments);
        values.put("editedResumeImage", editedResumeImage);
        values.put("editedResumePath", editedResumePath);
        values.put("editedResumeTotalpages", editedResumeTotalpages);
        values.put("submittedTime", submittedTime);
        return values;
    }

    /**
     * False when a service for the resume id is already stored.
     */
    public static boolean add(ResumeService service) {
        // insert returns -1 on a clash with the resumeId key.
        return EntityDatabase.open(null).insert(TABLE_NAME, null, service.getValues()) != -1;
    }

    /**
     * Unlike Resume.update, this only changes an existing row. When no row has the resumeId, 0
     * rows are affected, false comes back and nothing is stored, so a new service needs add first.
     */
    public static boolean update(ResumeService service) {
        return EntityDatabase.open(null).update(TABLE_NAME, service.getValues(), "resumeId=?", new String[]{service.resumeId}) > 0;
    }

    private static ArrayList<ResumeService> query(String selection, String[] selectionArgs) {
        ArrayList<ResumeService> services = new ArrayList<ResumeService>();
        // Sorting by resumeId fixes which row get picks when several match.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, selection, selectionArgs, null, null, "resumeId");
        try {
            while (c.moveToNext()) {
                ResumeService service = new ResumeService();
                service.resumeId = c.getString(c.getColumnIndexOrThrow("resumeId"));
                service.status = c.getInt(c.getColumnIndexOrThrow("status"));
                service.language = c.getString(c.getColumnIndexOrThrow("language"));
                service.resumeName = c.getString(c.getColumnIndexOrThrow("resumeName"));
                service.paymentId = c.getString(c.getColumnIndexOrThrow("paymentId"));
                service.requestCount = c.getInt(c.getColumnIndexOrThrow("requestCount"));
                service.totalPages = c.getInt(c.getColumnIndexOrThrow("totalPages"));
                service.comments = c.getString(c.getColumnIndexOrThrow("comments"));
                service.editedResumeImage = c.getString(c.getColumnIndexOrThrow("editedResumeImage"));
                service.editedResumePath = c.getString(c.getColumnIndexOrThrow("editedResumePath"));
                service.editedResumeTotalpages = c.getInt(c.getColumnIndexOrThrow("editedResumeTotalpages"));
                service.submittedTime = c.getString(c.getColumnIndexOrThrow("submittedTime"));
                services.add(service);
            }
        } finally {
            c.close();
        }
        return services;
    }

    /**
     * The first service bought with this payment, or null.
     */
    public static ResumeService get(String paymentId) {
        // paymentId is not a key, so several rows can share it. If rows r2 and r5 both hold
        // payment p, the resumeId ordering puts r2 first and it is returned.
        ArrayList<ResumeService> services = query("paymentId=?", new String[]{paymentId});
        return services.isEmpty() ? null : services.get(0);
    }

    /**
     * Every bought service, in resume id order.
     */
    public static ArrayList<ResumeService> getConfirmReviewedResumes() {
        // The selection is null, so rows of any status come back.
        return query(null, null);
    }

    @Override
    public int describeContents() {
        // 0 tells the framework that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Read back in the same order by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(resumeId);
        parcel.writeInt(status);
        parcel.writeString(language);
        parcel.writeString(resumeName);
        parcel.writeString(paymentId);
        parcel.writeInt(requestCount);
        parcel.writeInt(totalPages);
        parcel.writeString(comments);
        parcel.writeString(editedResumeImage);
        parcel.writeString(editedResumePath);
        parcel.writeInt(editedResumeTotalpages);
        parcel.writeString(submittedTime);
    }

    /**
     * Reads in the order writeToParcel wrote. Reading an int where a string was written would
     * shift every later field.
     */
    public ResumeService(Parcel parcel) {
        resumeId = parcel.readString();
        status = parcel.readInt();
        language = parcel.readString();
        resumeName = parcel.readString();
        paymentId = parcel.readString();
        requestCount = parcel.readInt();
        totalPages = parcel.readInt();
        comments = parcel.readString();
        editedResumeImage = parcel.readString();
        editedResumePath = parcel.readString();
        editedResumeTotalpages = parcel.readInt();
        submittedTime = parcel.readString();
    }

    /**
     * The framework looks up this public static field named CREATOR when it unparcels a
     * ResumeService, so it must keep that name and those modifiers.
     */
    public static final Creator<ResumeService> CREATOR = new Creator<ResumeService>() {
        @Override
        public ResumeService createFromParcel(Parcel parcel) {
            return new ResumeService(parcel);
        }

        @Override
        public ResumeService[] newArray(int size) {
            // Lets the framework build typed arrays when several services are unparceled together.
            return new ResumeService[size];
        }
    };
}
