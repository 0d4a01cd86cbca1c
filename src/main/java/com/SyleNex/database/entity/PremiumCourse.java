/*
 * Maps premium courses between objects, the PremiumCourse table and parcels. getValues turns every
 * field into a ContentValues keyed by column name, and fromValues turns such a ContentValues back
 * into an object. query feeds each cursor row through fromValues, and writeToParcel and CREATOR
 * send the same ContentValues through a Parcel, so one pair of methods defines the mapping for
 * both paths. The static methods read rows in ascending position order, write by replace or by
 * update, or delete every row, each on the database from EntityDatabase.open. The getters and
 * setters only read and write the public fields.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A premium course of the course list, one row per organisation id (the course's record id on
 * the server). courseStatus is 0 when not bought, 1 when bought and 2 while a cash payment is
 * pending. Each column is named after its field.
 */
public class PremiumCourse implements Parcelable {

    public static final String TABLE_NAME = "PremiumCourse";
    /**
     * The table's primary key: update replaces rows by it, updateCourse and get(int) find rows by
     * it.
     */
    public int organisationId;
    /**
     * Not unique in the table; getFromLanguage and getToLanguage look rows up by it and take the
     * first match.
     */
    public int courseId;
    public String courseName;
    public String courseTitle;
    public String courseDescription;
    public String courseDate;
    public int courseUnitCount;
    public String coursePrice;
    public String courseMrp;
    public String courseCurrency;
    public String internationalCoursePrice;
    public String internationalCourseMrp;
    public String internationalCourseCurrency;
    public String courseCategory;
    public String coursePaymentPackage;
    public String courseImageName;
    public String courseLanguage;
    public int courseFromLanguageId;
    public String courseFromLanguage;
    public int courseToLanguageId;
    public String courseToLanguage;
    public int courseStatus;
    public int lessonVersion;
    public int snippetVersion;
    public int iconVersion;
    public String content;
    public String hyperLink;
    public String buyButtonText;
    public String enforceCondition;
    public int minAppVersion;
    public String videoLink;
    public String nonPurchasableDetails;
    public String instructorDetails;
    public String instructorId;
    public String rating;
    public String priority;
    public String type;
    public String isSampleTest;
    /**
     * The sort key of every list that query returns, ascending; rows with equal position come back
     * in no set order between them.
     */
    public int position;

    /**
     * Used by fromValues before it fills each field; until set, ints are 0 and strings null.
     */
    public PremiumCourse() {
    }

    /**
     * Column names must match the keys used in getValues and fromValues, since both go by name. IF
     * NOT EXISTS leaves an existing table and its rows as they are.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "organisationId INTEGER PRIMARY KEY," +
                "courseId INTEGER," +
                "courseName TEXT," +
                "courseTitle TEXT," +
                "courseDescription TEXT," +
                "courseDate TEXT," +
                "courseUnitCount INTEGER," +
                "coursePrice TEXT," +
                "courseMrp TEXT," +
                "courseCurrency TEXT," +
                "internationalCoursePrice TEXT," +
                "internationalCourseMrp TEXT," +
                "internationalCourseCurrency TEXT," +
                "courseCategory TEXT," +
                "coursePaymentPackage TEXT," +
                "courseImageName TEXT," +
                "courseLanguage TEXT," +
                "courseFromLanguageId INTEGER," +
                "courseFromLanguage TEXT," +
                "courseToLanguageId INTEGER," +
                "courseToLanguage TEXT," +
                "courseStatus INTEGER," +
                "lessonVersion INTEGER," +
                "snippetVersion INTEGER," +
                "iconVersion INTEGER," +
                "content TEXT," +
                "hyperLink TEXT," +
                "buyButtonText TEXT," +
                "enforceCondition TEXT," +
                "minAppVersion INTEGER," +
                "videoLink TEXT," +
                "nonPurchasableDetails TEXT," +
                "instructorDetails TEXT," +
                "instructorId TEXT," +
                "rating TEXT," +
                "priority TEXT," +
                "type TEXT," +
                "isSampleTest TEXT," +
                "position INTEGER)");
    }

    /**
     * Only reruns the IF NOT EXISTS create, so an existing table keeps its columns and rows.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Puts every field, the key included, so a replace in update rewrites the whole row. Null
     * strings become NULL columns and int fields go in as Integers.
     */
    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("organisationId", organisationId);
        values.put("courseId", courseId);
        values.put("courseName", courseName);
        values.put("courseTitle", courseTitle);
        values.put("courseDescription", courseDescription);
        values.put("courseDate", courseDate);
        values.put("courseUnitCount", courseUnitCount);
        values.put("coursePrice", coursePrice);
        values.put("courseMrp", courseMrp);
        values.put("courseCurrency", courseCurrency);
        values.put("internationalCoursePrice", internationalCoursePrice);
        values.put("internationalCourseMrp", internationalCourseMrp);
        values.put("internationalCourseCurrency", internationalCourseCurrency);
        values.put("courseCategory", courseCategory);
        values.put("coursePaymentPackage", coursePaymentPackage);
        values.put("courseImageName", courseImageName);
        values.put("courseLanguage", courseLanguage);
        values.put("courseFromLanguageId", courseFromLanguageId);
        values.put("courseFromLanguage", courseFromLanguage);
        values.put("courseToLanguageId", courseToLanguageId);
        values.put("courseToLanguage", courseToLanguage);
        values.put("courseStatus", courseStatus);
        values.put("lessonVersion", lessonVersion);
        values.put("snippetVersion", snippetVersion);
        values.put("iconVersion", iconVersion);
        values.put("content", content);
        values.put("hyperLink", hyperLink);
        values.put("buyButtonText", buyButtonText);
        values.put("enforceCondition", enforceCondition);
        values.put("minAppVersion", minAppVersion);
        values.put("videoLink", videoLink);
        values.put("nonPurchasableDetails", nonPurchasableDetails);
        values.put("instructorDetails", instructorDetails);
        values.put("instructorId", instructorId);
        values.put("rating", rating);
        values.put("priority", priority);
        values.put("type", type);
        values.put("isSampleTest", isSampleTest);
        values.put("position", position);
        return values;
    }

    /**
     * The inverse of getValues, used for cursor rows and for parcels alike; a key missing from
     * values leaves its string field null and its int field 0.
     */
    private static PremiumCourse fromValues(ContentValues values) {
        PremiumCourse course = new PremiumCourse();
        // getAsInteger gives null when the key is absent, its value is NULL, or its text is not a
        // number. Unboxing that null would throw NullPointerException, so each int field falls
        // back to 0. A cursor row arrives here as text, so a stored courseStatus of 1 comes in as
        // "1" and is parsed back to 1.
        course.organisationId = values.getAsInteger("organisationId") == null ? 0 : values.getAsInteger("organisationId");
        course.courseId = values.getAsInteger("courseId") == null ? 0 : values.getAsInteger("courseId");
        course.courseName = values.getAsString("courseName");
        course.courseTitle = values.getAsString("courseTitle");
        course.courseDescription = values.getAsString("courseDescription");
        course.courseDate = values.getAsString("courseDate");
        course.courseUnitCount = values.getAsInteger("courseUnitCount") == null ? 0 : values.getAsInteger("courseUnitCount");
        course.coursePrice = values.getAsString("coursePrice");
        course.courseMrp = values.getAsString("courseMrp");
        course.courseCurrency = values.getAsString("courseCurrency");
        course.internationalCoursePrice = values.getAsString("internationalCoursePrice");
        course.internationalCourseMrp = values.getAsString("internationalCourseMrp");
        course.internationalCourseCurrency = values.getAsString("internationalCourseCurrency");
        course.courseCategory = values.getAsString("courseCategory");
        course.coursePaymentPackage = values.getAsString("coursePaymentPackage");
        course.courseImageName = values.getAsString("courseImageName");
        course.courseLanguage = values.getAsString("courseLanguage");
        course.courseFromLanguageId = values.getAsInteger("courseFromLanguageId") == null ? 0 : values.getAsInteger("courseFromLanguageId");
        course.courseFromLanguage = values.getAsString("courseFromLanguage");
        course.courseToLanguageId = values.getAsInteger("courseToLanguageId") == null ? 0 : values.getAsInteger("courseToLanguageId");
        course.courseToLanguage = values.getAsString("courseToLanguage");
        // A NULL status reads as 0, the not-bought value.
        course.courseStatus = values.getAsInteger("courseStatus") == null ? 0 : values.getAsInteger("courseStatus");
        course.lessonVersion = values.getAsInteger("lessonVersion") == null ? 0 : values.getAsInteger("lessonVersion");
        course.snippetVersion = values.getAsInteger("snippetVersion") == null ? 0 : values.getAsInteger("snippetVersion");
        course.iconVersion = values.getAsInteger("iconVersion") == null ? 0 : values.getAsInteger("iconVersion");
        course.content = values.getAsString("content");
        course.hyperLink = values.getAsString("hyperLink");
        course.buyButtonText = values.getAsString("buyButtonText");
        course.enforceCondition = values.getAsString("enforceCondition");
        course.minAppVersion = values.getAsInteger("minAppVersion") == null ? 0 : values.getAsInteger("minAppVersion");
        course.videoLink = values.getAsString("videoLink");
        course.nonPurchasableDetails = values.getAsString("nonPurchasableDetails");
        course.instructorDetails = values.getAsString("instructorDetails");
        course.instructorId = values.getAsString("instructorId");
        course.rating = values.getAsString("rating");
        course.priority = values.getAsString("priority");
        course.type = values.getAsString("type");
        course.isSampleTest = values.getAsString("isSampleTest");
        course.position = values.getAsInteger("position") == null ? 0 : values.getAsInteger("position");
        return course;
    }

    /**
     * Runs one select and maps every row; the result is an empty list, never null, when nothing
     * matches, and the single-row lookups take its element 0.
     */
    private static ArrayList<PremiumCourse> query(String selection, String[] selectionArgs) {
        ArrayList<PremiumCourse> courses = new ArrayList<PremiumCourse>();
        // A null projection returns all columns, and "position" orders the rows ascending by that
        // column.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, selection, selectionArgs, null, null, "position");
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                // Copies the row into ContentValues by column name, so fromValues does not depend
                // on the column order of the table.
                DatabaseUtils.cursorRowToContentValues(c, values);
                courses.add(fromValues(values));
            }
        } finally {
            // The finally closes the cursor even when fromValues throws partway through.
            c.close();
        }
        return courses;
    }

    /**
     * Stores the course, adding its row the first time.
     */
    public static boolean update(PremiumCourse course) {
        // CONFLICT_REPLACE deletes any row with the same organisationId before inserting, so this
        // inserts or overwrites. SQLite returns -1 only on failure, which gives false.
        return EntityDatabase.open(null).insertWithOnConflict(TABLE_NAME, null, course.getValues(), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Rewrites a stored course; false when it is not stored.
     */
    public static boolean updateCourse(PremiumCourse course) {
        // Update only, matched on organisationId: when no such row exists nothing changes, and the
        // count of 0 gives false.
        return EntityDatabase.open(null).update(TABLE_NAME, course.getValues(), "organisationId=?", new String[]{String.valueOf(course.organisationId)}) > 0;
    }

    public static void clearAllCourses() {
        // A null where clause deletes every row of the table, bought courses included.
        EntityDatabase.open(null).delete(TABLE_NAME, null, null);
    }

    /**
     * The course of this organisation id, or null.
     */
    public static PremiumCourse get(int organisationId) {
        ArrayList<PremiumCourse> courses = query("organisationId=?", new String[]{String.valueOf(organisationId)});
        // organisationId is the key, so at most one row can match.
        return courses.isEmpty() ? null : courses.get(0);
    }

    /**
     * The course of this name, or null.
     */
    public static PremiumCourse get(String courseName) {
        ArrayList<PremiumCourse> courses = query("courseName=?", new String[]{courseName});
        // courseName is not unique: with several matches, the one with the lowest position is
        // returned.
        return courses.isEmpty() ? null : courses.get(0);
    }

    public static ArrayList<PremiumCourse> getAll() {
        // Every stored course, ordered by position.
        return query(null, null);
    }

    /**
     * The courses of one instructor.
     */
    public static ArrayList<PremiumCourse> getAll(String instructorId) {
        // Ordered by position like every list here; empty when the instructor has no stored
        // course.
        return query("instructorId=?", new String[]{instructorId});
    }

    public static ArrayList<PremiumCourse> getPurchasedCourses() {
        // Only status 1 counts, so a course whose cash payment is pending (2) is left out.
        return query("courseStatus=1", null);
    }

    /**
     * The from-language name of the course with this course id, or null when none is stored.
     */
    public static String getFromLanguage(int courseId) {
        // courseId is not unique, so with several rows the one with the lowest position gives the
        // answer.
        ArrayList<PremiumCourse> courses = query("courseId=?", new String[]{String.valueOf(courseId)});
        return courses.isEmpty() ? null : courses.get(0).courseFromLanguage;
    }

    public static String getToLanguage(int courseId) {
        ArrayList<PremiumCourse> courses = query("courseId=?", new String[]{String.valueOf(courseId)});
        // Same lookup as getFromLanguage, returning courseToLanguage instead, or null when no
        // course has this course id.
        return courses.isEmpty() ? null : courses.get(0).courseToLanguage;
    }

    public static boolean isAdvanceCoursePurchased(int organisationId) {
        PremiumCourse course = get(organisationId);
        // False when no course has this id or when its status is 0 or 2.
        return course != null && course.courseStatus == 1;
    }

    public final int getOrganisationId() {
        return organisationId;
    }

    public final void setOrganisationId(int organisationId) {
        this.organisationId = organisationId;
    }

    public final int getCourseId() {
        return courseId;
    }

    public final void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public final String getCourseName() {
        return courseName;
    }

    public final void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public final String getCourseTitle() {
        return courseTitle;
    }

    public final void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public final String getCourseDescription() {
        return courseDescription;
    }

    public final void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public final void setCourseDate(String courseDate) {
        this.courseDate = courseDate;
    }

    public final int getCourseUnitCount() {
        return courseUnitCount;
    }

    public final void setCourseUnitCount(int courseUnitCount) {
        this.courseUnitCount = courseUnitCount;
    }

    public final String getCoursePrice() {
        return coursePrice;
    }

    public final void setCoursePrice(String coursePrice) {
        this.coursePrice = coursePrice;
    }

    public final String getCourseMrp() {
        return courseMrp;
    }

    public final void setCourseMrp(String courseMrp) {
        this.courseMrp = courseMrp;
    }

    public final String getCourseCurrency() {
        return courseCurrency;
    }

    public final void setCourseCurrency(String courseCurrency) {
        this.courseCurrency = courseCurrency;
    }

    public final String getInternationalCoursePrice() {
        return internationalCoursePrice;
    }

    public final void setInternationalCoursePrice(String internationalCoursePrice) {
        this.internationalCoursePrice = internationalCoursePrice;
    }

    public final String getInternationalCourseMrp() {
        return internationalCourseMrp;
    }

    public final void setInternationalCourseMrp(String internationalCourseMrp) {
        this.internationalCourseMrp = internationalCourseMrp;
    }

    public final String getInternationalCourseCurrency() {
        return internationalCourseCurrency;
    }

    public final void setInternationalCourseCurrency(String internationalCourseCurrency) {
        this.internationalCourseCurrency = internationalCourseCurrency;
    }

    public final void setCourseCategory(String courseCategory) {
        this.courseCategory = courseCategory;
    }

    public final void setCoursePaymentPackage(String coursePaymentPackage) {
        this.coursePaymentPackage = coursePaymentPackage;
    }

    public final String getCourseImageName() {
        return courseImageName;
    }

    public final void setCourseImageName(String courseImageName) {
        this.courseImageName = courseImageName;
    }

    public final void setCourseLanguage(String courseLanguage) {
        this.courseLanguage = courseLanguage;
    }

    public final int getCourseFromLanguageId() {
        return courseFromLanguageId;
    }

    public final void setCourseFromLanguageId(int courseFromLanguageId) {
        this.courseFromLanguageId = courseFromLanguageId;
    }

    public final String getCourseFromLanguage() {
        return courseFromLanguage;
    }

    public final void setCourseFromLanguage(String courseFromLanguage) {
        this.courseFromLanguage = courseFromLanguage;
    }

    public final int getCourseToLanguageId() {
        return courseToLanguageId;
    }

    public final void setCourseToLanguageId(int courseToLanguageId) {
        this.courseToLanguageId = courseToLanguageId;
    }

    public final String getCourseToLanguage() {
        return courseToLanguage;
    }

    public final void setCourseToLanguage(String courseToLanguage) {
        this.courseToLanguage = courseToLanguage;
    }

    public final int getCourseStatus() {
        return courseStatus;
    }

    public final void setCourseStatus(int courseStatus) {
        this.courseStatus = courseStatus;
    }

    public final int getLessonVersion() {
        return lessonVersion;
    }

    public final void setLessonVersion(int lessonVersion) {
        this.lessonVersion = lessonVersion;
    }

    public final int getSnippetVersion() {
        return snippetVersion;
    }

    public final void setSnippetVersion(int snippetVersion) {
        this.snippetVersion = snippetVersion;
    }

    public final int getIconVersion() {
        return iconVersion;
    }

    public final void setIconVersion(int iconVersion) {
        this.iconVersion = iconVersion;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setHyperLink(String hyperLink) {
        this.hyperLink = hyperLink;
    }

    public final void setBuyButtonText(String buyButtonText) {
        this.buyButtonText = buyButtonText;
    }

    public final String getEnforceCondition() {
        return enforceCondition;
    }

    public final void setEnforceCondition(String enforceCondition) {
        this.enforceCondition = enforceCondition;
    }

    public final int getMinAppVersion() {
        return minAppVersion;
    }

    public final void setMinAppVersion(int minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public final void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    /**
     * Sets where the course comes in every list that query returns.
     */
    public final void setposition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The fields travel as the row's ContentValues.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        getValues().writeToParcel(parcel, flags);
    }

    /**
     * Android rebuilds parcelled PremiumCourse objects through this static field named CREATOR.
     */
    public static final Creator<PremiumCourse> CREATOR = new Creator<PremiumCourse>() {
        @Override
        public PremiumCourse createFromParcel(Parcel parcel) {
            // Reads back the ContentValues that writeToParcel wrote and maps it with fromValues,
            // so both sides use the same column keys.
            return fromValues(ContentValues.CREATOR.createFromParcel(parcel));
        }

        @Override
        public PremiumCourse[] newArray(int size) {
            // Parcelable needs this for arrays; every slot starts null.
            return new PremiumCourse[size];
        }
    };
}
