/*
 * Maps lesson packages, each a numbered range of lessons for one course and organization with a
 * current and an available version, to rows of the LessonPackages table. The static methods open
 * the database through DatabaseInterface on the application context on every call, so callers
 * never pass a handle. The get variants read rows back into new objects, while add and update
 * write the column set built by getValues. The update(...) with arguments first looks a row up by
 * packageId, courseId and organization and inserts one when none matches. getPackage picks the
 * package whose lesson range covers a lesson, and onCreate and onUpgrade create and migrate the
 * table on the database they are given.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonPackage {
	public int packageId;
	public int courseId;
	/**
	 * First and last lesson numbers of the package, both inclusive: getPackage matches a lesson
	 * when startLesson <= lessonNum <= endLesson.
	 */
	public int startLesson;
	public int endLesson;
	/**
	 * Compared with availableVersion by requiresDownload; a value of 0 makes that method return
	 * true whatever availableVersion holds.
	 */
	public float currentVersion;
	public float availableVersion;
	public boolean showNotificationOnDownload;
	public boolean requiresForceUpdate;
	/**
	 * Part of the row key, with packageId and courseId, in get(id, courseId, organization) and in
	 * the WHERE clause of update(LessonPackage).
	 */
	public int organization;
	
	public LessonPackage(int packageId, int courseId, int startLesson, int endLesson, float currentVersion, float availableVersion, boolean showNotificationOnDownload, boolean requiresForceUpdate, int organization) {
		this.packageId = packageId;
		this.courseId = courseId;
		this.startLesson = startLesson;
		this.endLesson = endLesson;
		this.currentVersion = currentVersion;
		this.availableVersion = availableVersion;
		this.showNotificationOnDownload = showNotificationOnDownload;
		this.requiresForceUpdate = requiresForceUpdate;
		this.organization = organization;
	}
	
	/**
	 * Leaves every field at its Java default of 0 or false, so a package written without setting
	 * fields stores zeros.
	 */
	public LessonPackage() {
	}

	/**
	 * Returns packageId; getValues and the update WHERE clause read the id through this method.
	 */
	public final int getId() {
		return packageId;
	}

	public final void setId(int packageId) {
		this.packageId = packageId;
	}

	public final int getCourseId() {
		return courseId;
	}

	public final void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public final int getStartLesson() {
		return startLesson;
	}

	public final void setStartLesson(int startLesson) {
		this.startLesson = startLesson;
	}

	public final int getEndLesson() {
		return endLesson;
	}

	public final void setEndLesson(int endLesson) {
		this.endLesson = endLesson;
	}

	public final float getCurrentVersion() {
		return currentVersion;
	}

	public final void setCurrentVersion(float currentVersion) {
		this.currentVersion = currentVersion;
	}

	public final float getAvailableVersion() {
		return availableVersion;
	}

	public final void setAvailableVersion(float availableVersion) {
		this.availableVersion = availableVersion;
	}

	public final boolean showNotificationOnDownload() {
		return showNotificationOnDownload;
	}

	public final void setShowNotificationOnDownload(boolean b) {
		this.showNotificationOnDownload = b;
	}

	public final boolean requiresForceUpdate() {
		return requiresForceUpdate;
	}

	public final void setRequiresForceUpdate(boolean requiresForceUpdate) {
		this.requiresForceUpdate = requiresForceUpdate;
	}
	
	public int getOrganization() {
		return organization;
	}

	public void setOrganization(int organization) {
		this.organization = organization;
	}

	/**
	 * Inserts a new row without checking for an existing one; the schema puts no uniqueness rule
	 * on packageId, so repeated calls store duplicate rows.
	 */
	public static void add(int id, int courseId, int startLesson, int endLesson, float currentVersion, float availableVersion, boolean showNotificationOnDownload, boolean requiresForceUpdate, int organization) {
		LessonPackage lessonPackage = new LessonPackage(id, courseId, startLesson, endLesson, currentVersion, availableVersion, showNotificationOnDownload, requiresForceUpdate, organization);
		add(lessonPackage);
	}
	
	public static void add(LessonPackage lessonPackage) {
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseHelper = new DatabaseInterface(context);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		// insertOrThrow raises SQLException on failure instead of returning -1, so the error
		// reaches the caller, unlike clearLessonPackage, which swallows errors.
		database.insertOrThrow("LessonPackages", null, lessonPackage.getValues());
	}
	
	public static void clearLessonPackage() {
		try {
			Context context = CAApplication.getApplication();
			DatabaseInterface databaseHelper = new DatabaseInterface(context);
			SQLiteDatabase database = databaseHelper.getReadableDatabase();

			// A null WHERE clause deletes every row in the table; any exception is caught and its
			// trace printed only when debug mode is on.
			database.delete("LessonPackages", null, null);
		} catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Looks the row up by id, courseId and organization and inserts a new one when none exists;
	 * otherwise it copies the other arguments onto the loaded object and rewrites that row.
	 * courseId and organization are set to the same values used for the lookup, so the WHERE
	 * clause in update(LessonPackage) still matches the row.
	 */
	public static void update(int id, int courseId, int startLesson, int endLesson, float currentVersion, float availableVersion, boolean showNotificationOnDownload, boolean requiresForceUpdate, int organization) {
		LessonPackage lessonPackage = get(id, courseId, organization);
		if(lessonPackage == null) {
			add(id, courseId, startLesson, endLesson, currentVersion, availableVersion, showNotificationOnDownload, requiresForceUpdate, organization);
		} else {
			lessonPackage.setCourseId(courseId);
			lessonPackage.setStartLesson(startLesson);
			lessonPackage.setEndLesson(endLesson);
			lessonPackage.setCurrentVersion(currentVersion);
			lessonPackage.setAvailableVersion(availableVersion);
			lessonPackage.setShowNotificationOnDownload(showNotificationOnDownload);
			lessonPackage.setRequiresForceUpdate(requiresForceUpdate);
			lessonPackage.setOrganization(organization);
			update(lessonPackage);
		}
	}
	
	/**
	 * Rewrites every column of the rows whose packageId, courseId and organization equal the
	 * object's current values. If any of these changed after loading, no row matches and nothing
	 * is written, with no error. For example, loading package 3 of course 7 and calling
	 * setCourseId(8) makes this look for courseId 8.
	 */
	public static void update(LessonPackage lessonPackage) {
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseHelper = new DatabaseInterface(context);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		database.update("LessonPackages", lessonPackage.getValues(), "packageId=? and courseId=? and organization=?", new String[] {String.valueOf(lessonPackage.getId()), String.valueOf(lessonPackage.getCourseId()), String.valueOf(lessonPackage.getOrganization())});
	}

	// Returns the package containing the lesson, or the last package if none does
	public static LessonPackage getPackage(int courseId, int organization, int lessonNum) {
		// Stays null only when the course has no packages, because every loop pass assigns it.
		LessonPackage lessonPackage = null;

		ArrayList<LessonPackage> lessonPackages = LessonPackage.get(courseId, organization);
		// Packages arrive ordered by packageId and each one becomes the candidate, so the loop
		// stops at the first covering range or ends on the last package. With ranges 1-10 and
		// 11-20, lesson 5 gives the first, lesson 15 the second, and lesson 25 also the second.
		for(LessonPackage eachLessonPackage: lessonPackages) {
			lessonPackage = eachLessonPackage;
			if(lessonNum >= eachLessonPackage.getStartLesson() && lessonNum <= eachLessonPackage.getEndLesson()) {
				break;
			}
		}

		return lessonPackage;
	}
	
	public static LessonPackage get(int id, int courseId, int organization) {
		LessonPackage lessonPackage = null;
		
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseHelper = new DatabaseInterface(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		
		// Only the first row is read if several rows share this key.
		Cursor cursor = database.query("LessonPackages", null, "packageId=? and courseId=? and organization=?", new String[]{String.valueOf(id), String.valueOf(courseId), String.valueOf(organization)}, null, null, null);
		if(cursor.moveToFirst()) {
			int packageId = cursor.getInt(cursor.getColumnIndex("packageId"));
			int cId = cursor.getInt(cursor.getColumnIndex("courseId"));
			int startLesson = cursor.getInt(cursor.getColumnIndex("startLesson"));
			int endLesson = cursor.getInt(cursor.getColumnIndex("endLesson"));
			float currentVersion = cursor.getFloat(cursor.getColumnIndex("currentVersion"));
			float availableVersion = cursor.getFloat(cursor.getColumnIndex("availableVersion"));
			// Booleans are stored as integers; any value other than 1 reads as false.
			boolean showNotifOnDownload = cursor.getInt(cursor.getColumnIndex("showNotificationOnDownload")) == 1;
			boolean requiresForceUpdate = cursor.getInt(cursor.getColumnIndex("requiresForceUpdate")) == 1;

			// organization comes from the argument rather than the cursor; the WHERE clause makes
			// the two equal.
			lessonPackage = new LessonPackage(packageId, cId, startLesson, endLesson, currentVersion, availableVersion, showNotifOnDownload, requiresForceUpdate, organization);
		}
		
		cursor.close();
		return lessonPackage;
	}
	
	public static ArrayList<LessonPackage> get(int courseId, int organization) {
		ArrayList<LessonPackage> lessonPackages = new ArrayList<LessonPackage>();
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseHelper = new DatabaseInterface(context);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		// The packageId ascending order is what gives getPackage its last-package result; the
		// finally block closes the cursor even if a column read throws.
		Cursor cursor = database.query("LessonPackages", null, "courseId=? and organization=?", new String[]{String.valueOf(courseId), String.valueOf(organization)}, null, null, "packageId asc");
		try {
			if(cursor.moveToFirst()) {
				do {
					int packageId = cursor.getInt(cursor.getColumnIndex("packageId"));
					int cId = cursor.getInt(cursor.getColumnIndex("courseId"));
					int startLesson = cursor.getInt(cursor.getColumnIndex("startLesson"));
					int endLesson = cursor.getInt(cursor.getColumnIndex("endLesson"));
					float currentVersion = cursor.getFloat(cursor.getColumnIndex("currentVersion"));
					float availableVersion = cursor.getFloat(cursor.getColumnIndex("availableVersion"));
					boolean showNotifOnDownload = cursor.getInt(cursor.getColumnIndex("showNotificationOnDownload")) == 1;
					boolean requiresForceUpdate = cursor.getInt(cursor.getColumnIndex("requiresForceUpdate")) == 1;

					LessonPackage lessonPackage = new LessonPackage(packageId, cId, startLesson, endLesson, currentVersion, availableVersion, showNotifOnDownload, requiresForceUpdate, organization);
					lessonPackages.add(lessonPackage);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return lessonPackages;
	}
	
	@Override
	public String toString() {
		// Serialises all fields into a JSON object string; on a JSONException the keys already put
		// are kept, and the trace is printed only in debug mode.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("packageId", getId());
			jsonObject.put("courseId", getCourseId());
			jsonObject.put("startLesson", getStartLesson());
			jsonObject.put("endLesson", getEndLesson());
			jsonObject.put("currentVersion", getCurrentVersion());
			jsonObject.put("availableVersion", getAvailableVersion());
			jsonObject.put("showNotificationOnDownload", showNotificationOnDownload());
			jsonObject.put("requiresForceUpdate", requiresForceUpdate());
			jsonObject.put("organization", organization);
		} catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
		}
		return jsonObject.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		// Two packages are equal when their packageIds match, whatever their course or
		// organization; any other type falls back to Object identity.
		if(o instanceof LessonPackage) {
			return ((LessonPackage)o).getId() == this.getId();
		}
		return super.equals(o);
	}
	
	/**
	 * Column values for insert and update. Booleans are put as Boolean, which Android binds as 1
	 * or 0 to match the == 1 checks in the readers. _id is left out, so SQLite assigns it on
	 * insert.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("packageId", getId());
		values.put("courseId", getCourseId());
		values.put("startLesson", getStartLesson());
		values.put("endLesson", getEndLesson());
		values.put("currentVersion", getCurrentVersion());
		values.put("availableVersion", getAvailableVersion());
		values.put("showNotificationOnDownload", showNotificationOnDownload());
		values.put("requiresForceUpdate", requiresForceUpdate());
		values.put("organization", organization);
		return values;
	}
	
	public boolean requiresDownload(Context context) {
		boolean requiresDownload = true;
		// For example, current 1.0 with available 1.5 gives true, current 2.0 with available 2.0
		// gives false, and current 0 gives true even when available is also 0.
		if(getCurrentVersion() == 0 || (getAvailableVersion() > getCurrentVersion())) {
			requiresDownload = true;
		} else {
			requiresDownload = false;
		}
		return requiresDownload;
	}
	
	/**
	 * Reads every row across all courses and organizations, ordered by packageId; unlike the
	 * filtered get, it reads organization from each row.
	 */
	public static ArrayList<LessonPackage> get() {
		ArrayList<LessonPackage> lessonPackages = new ArrayList<LessonPackage>();
		Context context = CAApplication.getApplication();
		DatabaseInterface databaseHelper = new DatabaseInterface(context);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();

		Cursor cursor = database.query("LessonPackages", null, null, null, null, null, "packageId asc");
		if(cursor.moveToFirst()) {
			do {
				int packageId = cursor.getInt(cursor.getColumnIndex("packageId"));
				int cId = cursor.getInt(cursor.getColumnIndex("courseId"));
				int startLesson = cursor.getInt(cursor.getColumnIndex("startLesson"));
				int endLesson = cursor.getInt(cursor.getColumnIndex("endLesson"));
				float currentVersion = cursor.getFloat(cursor.getColumnIndex("currentVersion"));
				float availableVersion = cursor.getFloat(cursor.getColumnIndex("availableVersion"));
				boolean showNotifOnDownload = cursor.getInt(cursor.getColumnIndex("showNotificationOnDownload")) == 1;
				boolean requiresForceUpdate = cursor.getInt(cursor.getColumnIndex("requiresForceUpdate")) == 1;
				int organization = cursor.getInt(cursor.getColumnIndex("organization"));

				LessonPackage lessonPackage = new LessonPackage(packageId, cId, startLesson, endLesson, currentVersion, availableVersion, showNotifOnDownload, requiresForceUpdate, organization);
				lessonPackages.add(lessonPackage);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lessonPackages;
	}
	
	public static void onCreate(SQLiteDatabase database) {
		// _id is the only key; packageId, courseId and organization carry no uniqueness
		// constraint, so the table can hold several rows with the same triple.
		database.execSQL("CREATE TABLE LessonPackages("
				+ "_id INTEGER PRIMARY KEY,"
				+ "packageId INTEGER,"
				+ "courseId INTEGER,"
				+ "startLesson INTEGER,"
				+ "endLesson INTEGER,"
				+ "currentVersion REAL,"
				+ "availableVersion REAL,"
				+ "showNotificationOnDownload INTEGER,"
				+ "requiresForceUpdate INTEGER,"
				+ "organization INTEGER"
				+ ")");
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Versions 1 to 13 get the table created with organization already in it, and break skips
		// the ALTER. Versions 14 to 22 get the column added with default 0, so existing rows read
		// organization 0. Versions from 23 up match no case and are left unchanged. Errors from
		// either statement are caught and show up only in debug mode.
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
				try {
					onCreate(database);
				} catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
				}
				break;
			case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
				try {
					database.execSQL("ALTER TABLE LessonPackages ADD COLUMN organization INTEGER DEFAULT 0");
				} catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
				}
		}
	}
}
