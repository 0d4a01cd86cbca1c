/*
 * Defines the VideoDetailTable schema and a Parcelable holder for one video row with five String
 * fields. onCreate runs the CREATE statement, and onUpgrade reruns it when the old schema version
 * is 26 or lower. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.SyleNex.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAUtility;

public class VideoDetailDatabase implements Parcelable {
    // Table Columns names
    public static final String COLUMN_VIDEO_ID = "videoId";
    public static final String COLUMN_VIDEO_TITLE = "videoTitle";
    public static final String COLUMN_VIDEO_CATEGORY = "videoCategory";
    public static final String COLUMN_VIDEO_SUBTITLE = "videoSubtitle";
    public static final String COLUMN_VIDEO_STATUS = "videoStatus";

    public String videoId;
    public String videoTitle;
    public String videoCategory;
    public String videoSubtitle;
    public String videoStatus;

    /**
     * Creates the table with videoId as the text primary key, so no two rows can share an id.
     * SQLite rejects the statement if the table already exists, since it has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase db) {
        String query;
        query = "CREATE TABLE VideoDetailTable(" + COLUMN_VIDEO_ID + " TEXT PRIMARY KEY," +
                COLUMN_VIDEO_TITLE + " TEXT," +
                COLUMN_VIDEO_CATEGORY + " TEXT," +
                COLUMN_VIDEO_SUBTITLE + " TEXT," +
                COLUMN_VIDEO_STATUS + " INTEGER" +
                ")";

        db.execSQL(query);
    }

    /**
     * Every oldVersion from 1 to 26 falls through to a single onCreate call, so upgrading from
     * those versions adds the table. Higher old versions run nothing, and newVersion is not
     * consulted. No table is dropped, so existing rows survive.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                // If the table already exists, the CREATE fails; the Throwable is caught so the
                // upgrade continues, with logging only in debug mode.
                try {
                    onCreate(db);
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }

            default:
        }
    }

    public VideoDetailDatabase() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The five fields are written in a fixed order that the Parcel constructor reads back in
        // the same order, so adding a field means changing both together.
        dest.writeString(videoId);
        dest.writeString(videoTitle);
        dest.writeString(videoCategory);
        dest.writeString(videoSubtitle);
        dest.writeString(videoStatus);
    }

    /**
     * CREATOR rebuilds instances through the Parcel constructor and builds empty arrays of the
     * requested size, as Parcelable requires.
     */
    public static final Creator<VideoDetailDatabase> CREATOR = new Creator<VideoDetailDatabase>() {
        public VideoDetailDatabase createFromParcel(Parcel p) {
            return new VideoDetailDatabase(p);
        }

        public VideoDetailDatabase[] newArray(int size) {
            return new VideoDetailDatabase[size];
        }
    };

    public VideoDetailDatabase(Parcel p) {
        videoId = p.readString();
        videoTitle = p.readString();
        videoCategory = p.readString();
        videoSubtitle = p.readString();
        videoStatus = p.readString();
    }
}
