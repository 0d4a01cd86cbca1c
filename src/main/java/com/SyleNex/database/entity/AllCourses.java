/*
 * Maps one row of the premium_all_course_list SQLite table to a mutable course object, and holds
 * the table's schema, its upgrade step, the insert, update and delete helpers and every query
 * against it. Each static helper opens the database through a new DatabaseInterface on the
 * application context, and every read turns rows into objects with fromCursor, which finds columns
 * by name. getValues, onCreate and fromCursor must therefore agree on column names. update also
 * copies a few fields into a JSON map kept in Preferences, and getRecommenededCourses builds on
 * getAll and the two comparators to interleave tagged courses by category. The object can also
 * travel between components as a Parcelable whose write and read orders match field for field.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course row of the premium_all_course_list table.
 */
public class AllCourses implements Parcelable {
	/**
	 * organisationId is the key get(int) searches on, half of the match update uses, and the key
	 * update looks up in the Preferences JSON map.
	 */
	public int organisationId;
	/**
	 * courseId is stored into a column declared TEXT, so SQLite keeps it as text. That is why
	 * getCourseByCourseId binds String.valueOf(id), while fromCursor still reads it back with
	 * getInt.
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
	public String courseInternationalPrice;
	public String courseInternationalMrp;
	public String courseInternationalCurrency;
	/**
	 * The "" default only holds for objects built by hand; fromCursor and the Parcel constructor
	 * overwrite it with whatever the row or parcel carries. The category groups courses in
	 * getRecommenededCourses and is the second half of update's match.
	 */
	public String courseCategory = "";
	public String coursePaymentPackage;
	public String courseImageName;
	public String courseLanguage;
	public int courseFromLanguageId;
	public String courseFromLanguage;
	public int courseToLanguageId;
	public String courseToLanguage;
	/**
	 * courseStatus is compared against PURCHASED by getPurchasedCourses and copied into the
	 * "isPurchased" key by update.
	 */
	public int courseStatus;
	public int lessonVersion;
	public int snippetVersion;
	public int iconVersion;
	public String buyButtonText;
	public String hyperLink;
	public String content;
	public String	enforceCondition;
	public int minAppVersion;
	public String videoLink;
	public String nonPurchasableDetails;
	public int position;

	/**
	 * hwStatus is stored in the hwblock_status column; getPurchasedCourses returns only rows where
	 * that column is 0.
	 */
	public int hwStatus;
	/**
	 * selected is not a table column: getValues skips it and fromCursor leaves it false. Only the
	 * Parcel form carries it, as the last byte.
	 */
	public boolean selected;
	public String instructorDetails;
	public String instructorId;

	/**
	 * rating is kept as text; RatingComparator parses it as a float when one round of
	 * recommendations is sorted.
	 */
	public String rating;
	/**
	 * This priority is the text stored in the priority column. It is separate from the integer
	 * priority read out of tagInfo's JSON, which is the one getRecommenededCourses sorts
	 * categories by.
	 */
	public String priority = "1";
	public String type = "";
	public String isSampleTest = "";
	/**
	 * tagInfo holds JSON text. getRecommenededCourses reads its title, subtitle and priority keys
	 * from the first course of each category, and getAllWithCategory selects only rows where it is
	 * non-empty.
	 */
	public String tagInfo = "";
	public int hour;
	public int enrollCount;
	/**
	 * Queries treat is_enroll equal to 1 as enrolled, and getRecommenededCourses leaves out any
	 * course whose value is not 0.
	 */
	public int isEnroll;
	/**
	 * New objects default to the paid flag until a row or parcel sets another value.
	 */
	public String paymentFlag = PAID_COURSE;
	public String actualPriceDetails;
	public String level;
	public String ratingCount;
	/**
	 * The three payment flags are strings to match the TEXT payment_flag column, so they are
	 * compared with equals rather than ==.
	 */
	public static final String FREE_COURSE = "0";
	public static final String PRO_COURSE = "1";
	public static final String PAID_COURSE = "2";

	/**
	 * These are values of courseStatus; getPurchasedCourses binds PURCHASED as the text "1".
	 */
	public static final int NOT_PURCHASED = 0;
	public static final int PURCHASED = 1;

	/**
	 * Used by fromCursor, which then sets each stored field; fields it does not set keep the
	 * defaults above.
	 */
	public AllCourses () {
		
	}
	
	/**
	 * Each index getter returns the position of one column in the cursor by name.
	 * Cursor.getColumnIndex reports -1 when the cursor has no such column, so the names must match
	 * onCreate exactly, including case.
	 */
	public static final int getOrganisationIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "organisation_id");
	}

	public static final int getCourseIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "course_id");
	}

	public static final int getCourseNameIndex(Cursor cursor) {
		return getColumnIndex(cursor, "course_name");
	}
	
	public static final int getCourseTitleIndex(Cursor cursor) {
		return getColumnIndex(cursor, "title");
	}
	
	public static final int getCourseDescriptionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "description");
	}
	
	public static final int getCourseDateIndex(Cursor cursor) {
		return getColumnIndex(cursor, "date");
	}

	public static final int getCourseUnitCountIndex(Cursor cursor) {
		return getColumnIndex(cursor, "unitCount");
	}	
	
	public static final int getCoursePriceIndex(Cursor cursor) {
		return getColumnIndex(cursor, "price");
	}	
	
	public static final int getCourseMrpIndex(Cursor cursor) {
		return getColumnIndex(cursor, "mrp");
	}
	
	public static final int getCourseCurrencyIndex(Cursor cursor) {
		return getColumnIndex(cursor, "currency");
	}
	
	public static final int getInternationalPriceIndex(Cursor cursor) {
		return getColumnIndex(cursor, "internationalprice");
	}	
	
	public static final int getInternationalMrpIndex(Cursor cursor) {
		return getColumnIndex(cursor, "internationalmrp");
	}
	
	public static final int getInternationalCurrencyIndex(Cursor cursor) {
		return getColumnIndex(cursor, "internationalcurrency");
	}

	
	public static final int getCourseCategoryIndex(Cursor cursor) {
		return getColumnIndex(cursor, "category");
	}
	
	public static final int getCoursePaymentPackageIndex(Cursor cursor) {
		return getColumnIndex(cursor, "payment_package");
	}
	
	public static final int getCourseImageNameIndex(Cursor cursor) {
		return getColumnIndex(cursor, "imagename");
	}
	
	public static final int getCourseLanguageIndex(Cursor cursor) {
		return getColumnIndex(cursor, "language");
	}
	
	public static final int getCourseFromLanguageIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "fromlanguageId");
	}
	
	public static final int getCourseFromLanguageIndex(Cursor cursor) {
		return getColumnIndex(cursor, "fromlanguage");
	}
	
	public static final int getCourseToLanguageIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "tolanguageId");
	}
	
	public static final int getCourseToLanguageIndex(Cursor cursor) {
		return getColumnIndex(cursor, "tolanguage");
	}
	
	public static final int getCourseStatusIndex(Cursor cursor) {
		return getColumnIndex(cursor, "courseStatus");
	}
	
	public static final int getLessonVersionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "lessonVersion");
	}
	
	public static final int getSnippetVersionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "snippetVersion");
	}
	
	public static final int getIconVersionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "iconVersion");
	}
	
	public static final int getBuyButtonTextIndex(Cursor cursor) {
		return getColumnIndex(cursor, "buyButton");
	}
	
	public static final int getLinkIndex(Cursor cursor) {
		return getColumnIndex(cursor, "link");
	}
	
	public static final int getContentIndex(Cursor cursor) {
		return getColumnIndex(cursor, "content");
	}
	
	public static final int getEnforceConditionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "enforceCondition");
	}
	
	public static final int getMinAppVersionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "minAppVersion");
	}
	
	/**
	 * Reads hwblock_status, the column behind hwStatus.
	 */
	public static final int getBlockStatusIndex(Cursor cursor) {
		return getColumnIndex(cursor, "hwblock_status");
	}
	
	public static final int getVideoLinkIndex(Cursor cursor) {
		return getColumnIndex(cursor, "videoLink");
	}
	
	public static final int getpositionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "position");
	}
	
	public static final int getNonPurchasableDetailsIndex(Cursor cursor) {
		return getColumnIndex(cursor, "nonPurchasableDetails");
	}

	public static final int getInstructorIndex(Cursor cursor) {
		return getColumnIndex(cursor, "instructorDetails");
	}

	public static final int getInstructorIdIndex(Cursor cursor) {
		return getColumnIndex(cursor, "instructorId");
	}
	public static final int getRatingIndex(Cursor cursor) {
		return getColumnIndex(cursor, "rating");
	}
	/**
	 * All the index getters go through this one helper, while fromCursor's later reads call
	 * cursor.getColumnIndex directly.
	 */
	public static final int getColumnIndex(Cursor cursor, String columnName) {
		return cursor.getColumnIndex(columnName);
	}


	/**
	 * Builds the whole table in one statement. _id is the only key and the only unique column, and
	 * no method here writes it, so SQLite assigns it on each insert. The column order need not
	 * match getValues, because ContentValues name their columns.
	 */
	public static void onCreate(SQLiteDatabase db) {
		String sqlCommand =
				"CREATE TABLE premium_all_course_list(_id INTEGER PRIMARY KEY,organisation_id INTEGER,course_id TEXT,course_name TEXT,title TEXT,description TEXT,date TEXT,unitCount INTEGER,price TEXT,mrp TEXT,currency TEXT,internationalprice TEXT,internationalmrp TEXT,internationalcurrency TEXT,category TEXT,payment_package TEXT,imagename TEXT,language TEXT,fromlanguageId INTEGER,fromlanguage TEXT,tolanguageId INTEGER,tolanguage TEXT,lessonVersion INTEGER,snippetVersion INTEGER,iconVersion INTEGER,buyButton TEXT,link TEXT,videoLink TEXT,content TEXT,enforceCondition TEXT,minAppVersion INTEGER,position INTEGER,hwblock_status INTEGER,nonPurchasableDetails TEXT,instructorDetails TEXT,courseStatus INTEGER,rating TEXT,priority TEXT,type TEXT,isSampeTest TEXT,tag_info TEXT,course_hour INTEGER,course_enroll INTEGER,is_enroll INTEGER,payment_flag TEXT,actualPriceDetails TEXT,level TEXT,ratingCount TEXT,instructorId TEXT )";

		// A plain CREATE TABLE fails when the table already exists, which is why the 104 to 106
		// upgrade path drops it first.
		db.execSQL(sqlCommand);
	}

	@SuppressWarnings("unused")
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try {
			// The upgrade depends on the source version. Below 104 the table is only created. From
			// 104 to 106 it is dropped and rebuilt, losing its rows. From 107 on nothing changes.
			// For example, upgrading from 105 clears all stored courses, while upgrading from 110
			// keeps them.
			if (oldVersion < 104) { // Create the table
				onCreate(db);
			} else if(oldVersion < 107){
				String sqlCommand = "DROP TABLE IF EXISTS premium_all_course_list";
				db.execSQL(sqlCommand);
				onCreate(db);
			}
		} catch(Throwable t) {
			// Any failure here, including a create on an existing table, is printed only in debug
			// mode and then swallowed, so the upgrade goes on with whatever table is left.
			if(CAUtility.isDebugModeOn)
			{
				CAUtility.printStackTrace(t);
			}
			//Fail silently. 
		}
	}	

	/**
	 * Inserts one row built by getValues. CONFLICT_IGNORE only acts on a constraint clash, and the
	 * sole constraint is on _id, which getValues never sets, so adding the same course twice
	 * stores two rows. Errors are printed only in debug mode and otherwise dropped.
	 */
	public static void add(AllCourses allCourses)
	{
		try {
			Context context		= CAApplication.getApplication();
			SQLiteDatabase db	= new DatabaseInterface(context).getWritableDatabase();
			db.insertWithOnConflict("premium_all_course_list", null, allCourses.getValues(), SQLiteDatabase.CONFLICT_IGNORE);

		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the map that both add and update write, one entry per stored column, leaving out
	 * selected. fromCursor reads the same names back, so a new field needs an entry here, in
	 * onCreate and in fromCursor, plus a matching pair in the Parcel methods.
	 */
	public final ContentValues getValues() {
		ContentValues m = new ContentValues();

		m.put("organisation_id", organisationId);
		m.put("course_id", courseId);
		m.put("course_name", courseName);
		m.put("title", courseTitle);
		m.put("description", courseDescription);
		m.put("date", courseDate);
		m.put("unitCount", courseUnitCount);
		m.put("price", coursePrice);
		m.put("mrp", courseMrp);
		m.put("currency", courseCurrency);
		m.put("internationalprice", courseInternationalPrice);
		m.put("internationalmrp", courseInternationalMrp);
		m.put("internationalcurrency", courseInternationalCurrency);	
		m.put("category", courseCategory);
		m.put("payment_package", coursePaymentPackage);
		m.put("imagename", courseImageName);
		m.put("language", courseLanguage);
		m.put("fromlanguageId", courseFromLanguageId);
		m.put("fromlanguage", courseFromLanguage);
		m.put("tolanguageId", courseToLanguageId);
		m.put("tolanguage", courseToLanguage);
		m.put("courseStatus", courseStatus);
		m.put("lessonVersion", lessonVersion);
		m.put("snippetVersion", snippetVersion);
		m.put("iconVersion", iconVersion);
		m.put("buyButton", buyButtonText);
		m.put("link", hyperLink);
		m.put("content", content);
		m.put("enforceCondition", enforceCondition);
		m.put("minAppVersion", minAppVersion);
		m.put("videoLink", videoLink);
		m.put("position", position);	
		m.put("hwblock_status", hwStatus);	

		m.put("nonPurchasableDetails", nonPurchasableDetails);
		m.put("instructorDetails", instructorDetails);
		m.put("instructorId", instructorId);
		m.put("rating", rating);

		m.put("priority", priority);
		m.put("type", type);
		// "isSampeTest" is the name onCreate declares and fromCursor reads, so the key keeps that
		// spelling.
		m.put("isSampeTest", isSampleTest);
		m.put("tag_info", tagInfo);
		m.put("course_hour", hour);
		m.put("course_enroll", enrollCount);
		m.put("is_enroll", isEnroll);
		m.put("payment_flag", paymentFlag);
		m.put("actualPriceDetails", actualPriceDetails);
		m.put("level", level);
		m.put("ratingCount", ratingCount);
		return m;
	}

	/**
	 * Returns every row in the order SQLite scans them, since no sort is given. An empty table or
	 * a SQLiteException yields an empty list, never null.
	 */
	public static ArrayList<AllCourses> getAll()
	{
		ArrayList<AllCourses> allCoursesList = new ArrayList<AllCourses>();

		Context context = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(context);
		try {
			Cursor cursor = dbInterface.getReadableDatabase().query("premium_all_course_list", null, null, null, 
					null, null, null);
			// moveToFirst is false on an empty result, so the do-while body, which reads the
			// current row, only runs when a first row exists.
			if(cursor.moveToFirst())
			{
				do 
				{
					AllCourses allCourses = fromCursor(cursor);
					allCoursesList.add(allCourses);
				} while(cursor.moveToNext());
			}
			if(cursor!=null) cursor.close();

		}  catch(SQLiteException e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}

		return allCoursesList;
	}

	/**
	 * Exact match on category through a bound argument, so the text is never parsed as SQL; rows
	 * come back in scan order and errors give an empty list.
	 */
	public static ArrayList<AllCourses> getAllCourseByCategory(String category)
	{
		ArrayList<AllCourses> allCoursesList = new ArrayList<AllCourses>();

		Context context = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(context);
		try {
			String selectClause = "category=?";
			String selectionArgs[] = {category};
			Cursor cursor = dbInterface.getReadableDatabase().query("premium_all_course_list", null, selectClause, selectionArgs, 
					null, null, null);
			if(cursor.moveToFirst())
			{
				do 
				{
					AllCourses allCourses = fromCursor(cursor);
					allCoursesList.add(allCourses);
				} while(cursor.moveToNext());
			}
			if(cursor!=null) cursor.close();

		}  catch(SQLiteException e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}

		return allCoursesList;
	}
	
	/**
	 * Returns rows whose is_enroll equals 1. The column's INTEGER affinity converts the bound text
	 * "1" before comparing, so the match works on stored integers.
	 */
	public static ArrayList<AllCourses> getAllEnrolledCourses()
	{
		ArrayList<AllCourses> allCoursesList = new ArrayList<AllCourses>();
		Context context = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(context);
		String[] selectionArgs = {"1"};
		try {
			Cursor cursor = dbInterface.getReadableDatabase().query("premium_all_course_list", null, "is_enroll=?", selectionArgs,
					null, null, null);
			if(cursor.moveToFirst())
			{
				do
				{
					AllCourses allCourses = fromCursor(cursor);
					allCoursesList.add(allCourses);
				} while(cursor.moveToNext());
			}
			if(cursor!=null) cursor.close();
		}  catch(SQLiteException e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
		return allCoursesList;
	}
	
	/**
	 * Returns the rows for one instructorId, compared as text, in scan order; an empty list when
	 * none match.
	 */
	public static ArrayList<AllCourses> getAll(String instructorId)
	{
		ArrayList<AllCourses> allCoursesList = new ArrayList<AllCourses>();

		Context context = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(context);
		try {
			String selectClause = "instructorId=?";
			String selectionArgs[] = {instructorId};
			Cursor cursor = dbInterface.getReadableDatabase().query("premium_all_course_list", null, selectClause, selectionArgs,
					null, null, null);
			if(cursor.moveToFirst())
			{
				do 
				{
					AllCourses allCourses = fromCursor(cursor);
					allCoursesList.add(allCourses);
				} while(cursor.moveToNext());
			}
			if(cursor!=null) cursor.close();

		}  catch(SQLiteException e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
		return allCoursesList;
	}

	/**
	 * Returns the first row whose title matches, or null when none does. Unlike the list queries
	 * there is no catch here, so a SQLiteException reaches the caller. With duplicate rows (see
	 * add), the row returned is whichever SQLite yields first.
	 */
	public static AllCourses getCourseFromTitle(String title) {
		AllCourses allCourses = null;
		Context context = CAApplication.getApplication();
		SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
		String selectClause = "title=?";
		String[] selectArgs = {title};
		Cursor cursor = db.query("premium_all_course_list", null, selectClause, selectArgs,
				null, null, null);
		if(cursor.moveToFirst())
		{
			allCourses = fromCursor(cursor);
		}
		cursor.close();

		return allCourses;
	}

	/**
	 * Matches against the TEXT course_id column, hence String.valueOf. It returns the first match
	 * or null and lets a SQLiteException through.
	 */
	public static AllCourses getCourseByCourseId(int id) {
		AllCourses allCourses = null;
		Context context = CAApplication.getApplication();
		SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
		String selectClause = "course_id=?";
		String[] selectArgs = {String.valueOf(id)};
		Cursor cursor = db.query("premium_all_course_list", null, selectClause, selectArgs,
				null, null, null);
		if(cursor.moveToFirst())
		{
			allCourses = fromCursor(cursor);
		}
		cursor.close();

		return allCourses;
	}

	/**
	 * Matches the argument against organisation_id, not course_id, and returns the first match or
	 * null.
	 */
	public static AllCourses get(int id) {
		AllCourses allCourses = null;
		Context context = CAApplication.getApplication();
		SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
		String selectClause = "organisation_id=?";
		String[] selectArgs = {String.valueOf(id)};
		Cursor cursor = db.query("premium_all_course_list", null, selectClause, selectArgs,
				null, null, null);
		if(cursor.moveToFirst())
		{
			allCourses = fromCursor(cursor);
		}
		cursor.close();

		return allCourses;
	}

	/**
	 * Returns the first row with this course_name, or null.
	 */
	public static AllCourses get(String courseName) {
		AllCourses allCourses = null;
		Context context = CAApplication.getApplication();
		SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
		String selectClause = "course_name=?";
		String[] selectArgs = {courseName};
		Cursor cursor = db.query("premium_all_course_list", null, selectClause, selectArgs,
				null, null, null);
		if(cursor.moveToFirst())
		{
			allCourses = fromCursor(cursor);
		}
		cursor.close();

		return allCourses;
	}

	/**
	 * Rewrites every stored column on all rows that match both organisationId and courseCategory,
	 * then mirrors selected fields into the PREMIUM_COURSE_DETAILS JSON in Preferences. A row
	 * whose category differs is left untouched, and the JSON step runs whether or not any row
	 * matched.
	 */
	public static void update(AllCourses allCourses) {
		Context context = CAApplication.getApplication();
		SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
		try {
			String whereClause = "organisation_id=? and category=?";
			String[] whereArgs = { String.valueOf(allCourses.organisationId), allCourses.courseCategory};
			db.update("premium_all_course_list", allCourses.getValues(), whereClause, whereArgs);

			// The preference holds a JSON object keyed by id strings. The "" default returned when
			// it is missing skips the JSON step.
			String json = Preferences.get(context, "PREMIUM_COURSE_DETAILS", "");
			if (!"".equals(json)) {
				JSONObject courseDetailsMap = new JSONObject(json);
				// Only an existing entry under the organisation id is changed; no entry is created
				// for a course the map does not list.
				if (courseDetailsMap.has(String.valueOf(allCourses.organisationId))) {
					JSONObject courseDetailJson = courseDetailsMap.optJSONObject(String.valueOf(allCourses.organisationId));
					if (courseDetailJson != null) {
						courseDetailJson.put("courseId", allCourses.courseId);
						courseDetailJson.put("fromLanguageId", allCourses.courseFromLanguageId);
						courseDetailJson.put("fromLanguage", allCourses.courseFromLanguage);
						courseDetailJson.put("toLanguageId", allCourses.courseToLanguageId);
						courseDetailJson.put("toLanguage", allCourses.courseToLanguage);
						courseDetailJson.put("isPurchased", allCourses.courseStatus);
						courseDetailJson.put("courseName", allCourses.courseName);
						// The same object is stored under both ids, so a later lookup by either
						// one finds it. For example, organisationId 12 and courseId 5 leave keys
						// "12" and "5" with equal content.
						courseDetailsMap.put(String.valueOf(allCourses.organisationId), courseDetailJson);
						courseDetailsMap.put(String.valueOf(allCourses.courseId), courseDetailJson);
						Preferences.put(context, "PREMIUM_COURSE_DETAILS", courseDetailsMap.toString());
					}
				}
			}

		}catch(Throwable t) {
			// A failed update or bad JSON ends the method silently outside debug mode. If the JSON
			// step fails, the table change has already been written.
			if(CAUtility.isDebugModeOn)
			{
				CAUtility.printStackTrace(t);
			}
			//Fail silently.
		}

	}
	/**
	 * Deletes every row, because a null where clause matches all rows; the table itself stays.
	 */
	public static void clearAll() {
		Context context = CAApplication.getApplication();
		SQLiteDatabase db = new DatabaseInterface(context).getWritableDatabase();
		db.delete("premium_all_course_list", null, null);
	}
	/**
	 * Reads the cursor's current row, so callers must position it first, as the
	 * moveToFirst/moveToNext loops do. Every column is found by name, so the cursor must come from
	 * a query that includes all the table's columns, as the null projections here do.
	 */
	public static AllCourses fromCursor(Cursor cursor) {
		AllCourses allCourses = new AllCourses();

		allCourses.organisationId = cursor.getInt(getOrganisationIdIndex(cursor));
		allCourses.courseId = cursor.getInt(getCourseIdIndex(cursor));
		allCourses.courseName = cursor.getString(getCourseNameIndex(cursor));
		allCourses.courseTitle = cursor.getString(getCourseTitleIndex(cursor));
		allCourses.courseDescription = cursor.getString(getCourseDescriptionIndex(cursor));
		allCourses.courseDate = cursor.getString(getCourseDateIndex(cursor));
		allCourses.courseUnitCount = cursor.getInt(getCourseUnitCountIndex(cursor));
		allCourses.coursePrice = cursor.getString(getCoursePriceIndex(cursor));
		allCourses.courseMrp = cursor.getString(getCourseMrpIndex(cursor));
		allCourses.courseCurrency = cursor.getString(getCourseCurrencyIndex(cursor));
		allCourses.courseCategory = cursor.getString(getCourseCategoryIndex(cursor));
		allCourses.coursePaymentPackage = cursor.getString(getCoursePaymentPackageIndex(cursor));
		allCourses.courseImageName = cursor.getString(getCourseImageNameIndex(cursor));
		allCourses.courseLanguage = cursor.getString(getCourseLanguageIndex(cursor));
		allCourses.courseFromLanguageId = cursor.getInt(getCourseFromLanguageIdIndex(cursor));
		allCourses.courseFromLanguage = cursor.getString(getCourseFromLanguageIndex(cursor));
		allCourses.courseToLanguageId = cursor.getInt(getCourseToLanguageIdIndex(cursor));
		allCourses.courseToLanguage = cursor.getString(getCourseToLanguageIndex(cursor));
		allCourses.courseStatus = cursor.getInt(getCourseStatusIndex(cursor));
		allCourses.lessonVersion = cursor.getInt(getLessonVersionIndex(cursor));
		allCourses.snippetVersion = cursor.getInt(getSnippetVersionIndex(cursor));
		allCourses.iconVersion = cursor.getInt(getIconVersionIndex(cursor));
		allCourses.buyButtonText = cursor.getString(getBuyButtonTextIndex(cursor));
		allCourses.hyperLink = cursor.getString(getLinkIndex(cursor));
		allCourses.content = cursor.getString(getContentIndex(cursor));
		allCourses.enforceCondition = cursor.getString(getEnforceConditionIndex(cursor));
		allCourses.minAppVersion = cursor.getInt(getMinAppVersionIndex(cursor));
		allCourses.videoLink = cursor.getString(getVideoLinkIndex(cursor));
		allCourses.position = cursor.getInt(getpositionIndex(cursor));	
		allCourses.courseInternationalPrice = cursor.getString(getInternationalPriceIndex(cursor));
		allCourses.courseInternationalMrp = cursor.getString(getInternationalMrpIndex(cursor));
		allCourses.courseInternationalCurrency = cursor.getString(getInternationalCurrencyIndex(cursor));
		allCourses.hwStatus = cursor.getInt(getBlockStatusIndex(cursor));
		allCourses.nonPurchasableDetails = cursor.getString(getNonPurchasableDetailsIndex(cursor));
		allCourses.instructorDetails = cursor.getString(getInstructorIndex(cursor));
		allCourses.instructorId = cursor.getString(getInstructorIdIndex(cursor));
		allCourses.rating = cursor.getString(getRatingIndex(cursor));

		// These columns are looked up directly rather than through getter helpers, but the names
		// must still match onCreate and getValues.
		allCourses.priority = cursor.getString(cursor.getColumnIndex("priority"));
		allCourses.type = cursor.getString(cursor.getColumnIndex("type"));
		allCourses.isSampleTest = cursor.getString(cursor.getColumnIndex("isSampeTest"));
		allCourses.tagInfo = cursor.getString(cursor.getColumnIndex("tag_info"));
		allCourses.hour = cursor.getInt(cursor.getColumnIndex("course_hour"));
		allCourses.enrollCount = cursor.getInt(cursor.getColumnIndex("course_enroll"));
		allCourses.isEnroll = cursor.getInt(cursor.getColumnIndex("is_enroll"));
		allCourses.paymentFlag = cursor.getString(cursor.getColumnIndex("payment_flag"));
		allCourses.actualPriceDetails = cursor.getString(cursor.getColumnIndex("actualPriceDetails"));
		allCourses.level = cursor.getString(cursor.getColumnIndex("level"));
		allCourses.ratingCount = cursor.getString(cursor.getColumnIndex("ratingCount"));
		return allCourses;
	}

	/**
	 * Counts enrolled rows from the cursor's row count without building objects. It returns 0 when
	 * there are none or on a SQLiteException.
	 */
	public static int getEnrolledCoursesCount() {
		int count = 0;
		String[] selectionArgs = {"1"};
		Context context = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(context);
		try {
			Cursor cursor = dbInterface.getReadableDatabase().query("premium_all_course_list", null, "is_enroll=?", selectionArgs,
					null, null, null);

			if(cursor != null) {
				count = cursor.getCount();
			}

			if(cursor!=null) cursor.close();

		}  catch(SQLiteException e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Returns rows whose tag_info is non-empty. The test tag_info != '' is not true for NULL, so
	 * rows with a NULL tag_info are left out as well. Because course_id has TEXT affinity the sort
	 * compares text, so "10" comes before "9".
	 */
	public static ArrayList<AllCourses> getAllWithCategory() {
		ArrayList<AllCourses> userOrderList = new ArrayList<AllCourses>();

		Context context = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(context);
		try {
			String selectClause = "tag_info!=?" ;
			String[] selectArgs = {""};
			String sortClause = "course_id ASC";

			Cursor cursor = dbInterface.getReadableDatabase().query("premium_all_course_list",
					null, selectClause, selectArgs, null, null, sortClause);
			if(cursor.moveToFirst())
			{
				do
				{
					AllCourses allCourses = fromCursor(cursor);
					userOrderList.add(allCourses);
				} while(cursor.moveToNext());
			}

			if(cursor!=null) cursor.close();
		} catch(SQLiteException e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}

		return userOrderList;
	}

	/**
	 * Groups tagged courses by category, orders the categories by the priority in their tagInfo,
	 * then takes courses round by round. Round n takes the n-th course of each category, drops
	 * enrolled ones, sorts the round by rating and appends it. For example, A (priority 2) with
	 * a1, a2 and B (priority 1) with b1 give round 0 {a1, b1} sorted by rating, then round 1 {a2},
	 * and round 2 finds nothing and stops.
	 */
	public static ArrayList<AllCourses> getRecommenededCourses() {
		ArrayList<AllCourses> mainList = new ArrayList<>();

		ArrayList<AllCourses> allCourseTemp = AllCourses.getAll();
		ArrayList<AllCourses> mainListTemp = new ArrayList<AllCourses>();

		// isAdded starts true so the round loop runs at least once. Each round resets it, and only
		// a category with a course at the current level sets it again; an empty dataList therefore
		// ends after one empty round.
		boolean isAdded = true;
		if(allCourseTemp.size() > 0) {
			ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
			HashMap<String, ArrayList<AllCourses>> dataListMap = new HashMap<>();
			for(int i=0; i<allCourseTemp.size(); i++) {
				AllCourses item = allCourseTemp.get(i);
				// Only courses passing isValidString on tagInfo join a category group, and within
				// a group they keep getAll's row order.
				if(CAUtility.isValidString(item.tagInfo)) {
					ArrayList<AllCourses> courseList = dataListMap.get(item.courseCategory);
					if(courseList == null) {
						courseList = new ArrayList<>();
					}
					courseList.add(item);

					// Putting the list back on every pass covers the first course of a category,
					// whose list was just created and is not yet in the map.
					dataListMap.put(item.courseCategory, courseList);
				}
			}

			Set<String> courseCategory = dataListMap.keySet();
			for (String category:courseCategory) {
				ArrayList<AllCourses> courseList = dataListMap.get(category);
				HashMap<String, Object> course = new HashMap<>();
				course.put("data", new ArrayList<>(courseList));

				// A category's title, subtitle and priority all come from the first course in its
				// list; the tagInfo of its other courses is ignored.
				String infoText = courseList.get(0).tagInfo;
				if(CAUtility.isValidString(infoText)) {
					try {
						JSONObject info = new JSONObject(infoText);
						course.put("title", info.optString("title"));
						course.put("subtitle", info.optString("subtitle"));
						// optInt gives 0 for a missing priority. The map enters dataList only
						// after this succeeds, so every entry has the Integer priority that
						// PriorityComparator's casts need.
						course.put("priority", info.optInt("priority"));
						dataList.add(course);
					} catch (JSONException e) {
						// A category whose first tagInfo is not valid JSON is left out of the
						// result entirely, and this trace prints even outside debug mode.
						e.printStackTrace();
					}

				}
			}

			// Highest priority comes first. Collections.sort is stable, so categories with equal
			// priority keep the HashMap's iteration order, which is unspecified.
			Collections.sort(dataList, new PriorityComparator());
			// Take the course at each level of every category until no category has one left to add
			int level = 0;
			// The loop ends at the first level where no category has a course left.
			while(isAdded) {
				isAdded = false;
				ArrayList<AllCourses> mainListTemp2 = new ArrayList<>();
				for (HashMap<String, Object> item : dataList) {
					Log.d("CourseREcommeneded", " item = " + item);
					// The unchecked cast holds because "data" is only ever set to an
					// ArrayList<AllCourses> above.
					ArrayList<AllCourses> courseList = (ArrayList<AllCourses>) item.get("data");
					Log.d("CourseREcommeneded", level + ":" + courseList.size() + ":data is " + courseList);
					// An enrolled course still keeps the loop going for another round; it is just
					// not added.
					if (courseList.size() > level) {
						isAdded = true;
						if (courseList.get(level).isEnroll == 0) {
							mainListTemp2.add(courseList.get(level));
						}
					}
				}
				// Skipping the sort for an empty round also means RatingComparator never runs on a
				// round with nothing in it.
				if (mainListTemp2.size() > 0) {
					Log.d("CourseREcommeneded", "Before mainListTemp is " + mainListTemp2);
					// Within one round the courses are ordered by rating, highest first, so a
					// course competes only with courses at the same level. Every course in the
					// round needs a numeric rating or none, or the sort throws.
					Collections.sort(mainListTemp2, new RatingComparator());
					Log.d("CourseREcommeneded", "After mainListTemp is " + mainListTemp2);
				}

				// Rounds are appended whole, so every course from round n comes before any course
				// from round n+1, whatever their ratings.
				mainListTemp.addAll(mainListTemp2);
				level++;

			}

			mainList.addAll(mainListTemp);
		}
		return mainList;

	}

	/**
	 * Returns rows whose courseStatus equals PURCHASED and whose hwblock_status is 0, in scan
	 * order. There is no catch here, so a SQLiteException reaches the caller.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<AllCourses> getPurchasedCourses() {
		ArrayList<AllCourses> purchasedList = new ArrayList<>();
		Context context = CAApplication.getApplication();
		SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
		String selectClause = "courseStatus=? and hwblock_status=?";
		String[] selectArgs = {String.valueOf(PURCHASED), String.valueOf(0)};
		Cursor cursor = db.query("premium_all_course_list", null, selectClause, selectArgs,
				null, null, null);
		if(cursor.moveToFirst())
		{
			do {
				AllCourses allCourses = fromCursor(cursor);
				purchasedList.add(allCourses);
			}while (cursor.moveToNext());

		}
		cursor.close();

		return purchasedList;
	}

	/**
	 * Orders category maps by their Integer "priority", highest first. A map without that key
	 * would throw a NullPointerException on unboxing.
	 */
	public static class PriorityComparator implements Comparator<HashMap<String, Object>>
	{
		@Override
		public int compare(HashMap<String, Object> a, HashMap<String, Object> b)
		{
			if ((int)a.get("priority") > (int)b.get("priority"))
				return -1;
			else if ((int)a.get("priority") == (int)b.get("priority"))
				return 0;
			else
				return 1;
		}
	}

	/**
	 * getRecommenededCourses uses this to order a single round of candidate courses.
	 */
	public static class RatingComparator implements Comparator<AllCourses>
	{
		@Override
		public int compare(AllCourses a, AllCourses b)
		{
			// rating must parse as a float. A null rating sorts as "-1", the value stored for a
			// course without a rating; non-numeric text throws NumberFormatException, which
			// escapes Collections.sort. Higher ratings sort first.
			float ratingA = Float.valueOf(a.rating == null ? "-1" : a.rating);
			float ratingB = Float.valueOf(b.rating == null ? "-1" : b.rating);
			if (ratingA > ratingB)
				return -1;
			else if (ratingA == ratingB)
				return 0;
			else
				return 1;
		}
	}

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation.
	 *
	 * @return a bitmask indicating the set of special object types marshaled by the
	 * Parcelable.
	 */
	@Override
	public int describeContents() {
		// Nothing written by writeToParcel is a file descriptor, only ints, strings and one byte.
		return 0;
	}

	/**
	 * Flatten this object in to a Parcel.
	 *
	 * @param dest  The Parcel in which the object should be written.
	 * @param flags Additional flags about how the object should be written. May be 0 or
	 *              {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format. The Parcel constructor reads the same fields in the
		// same order and types, so adding, removing or reordering a field needs the same change
		// there. This order differs from the table's column order, which has no effect here.
		dest.writeInt(this.organisationId);
		dest.writeInt(this.courseId);
		dest.writeString(this.courseName);
		dest.writeString(this.courseTitle);
		dest.writeString(this.courseDescription);
		dest.writeString(this.courseDate);
		dest.writeInt(this.courseUnitCount);
		dest.writeString(this.coursePrice);
		dest.writeString(this.courseMrp);
		dest.writeString(this.courseCurrency);
		dest.writeString(this.courseCategory);
		dest.writeString(this.coursePaymentPackage);
		dest.writeString(this.courseImageName);
		dest.writeString(this.courseLanguage);
		dest.writeInt(this.courseFromLanguageId);
		dest.writeString(this.courseFromLanguage);
		dest.writeInt(this.courseToLanguageId);
		dest.writeString(this.courseToLanguage);
		dest.writeInt(this.courseStatus);
		dest.writeInt(this.lessonVersion);
		dest.writeInt(this.snippetVersion);
		dest.writeInt(this.iconVersion);
		dest.writeString(this.buyButtonText);
		dest.writeString(this.hyperLink);
		dest.writeString(this.content);
		dest.writeString(this.enforceCondition);
		dest.writeInt(this.minAppVersion);
		dest.writeString(this.videoLink);
		dest.writeInt(this.position);
		dest.writeString(this.courseInternationalPrice);
		dest.writeString(this.courseInternationalMrp);
		dest.writeString(this.courseInternationalCurrency);
		dest.writeInt(this.hwStatus);
		dest.writeString(this.nonPurchasableDetails);
		dest.writeString(this.instructorDetails);
		dest.writeString(this.instructorId);
		dest.writeString(this.rating);
		dest.writeString(this.priority);
		dest.writeString(this.type);
		dest.writeString(this.isSampleTest);
		dest.writeString(this.tagInfo);
		dest.writeInt(this.hour);
		dest.writeInt(this.enrollCount);
		dest.writeInt(this.isEnroll);
		dest.writeString(this.paymentFlag);
		dest.writeString(this.actualPriceDetails);
		dest.writeString(this.level);
		dest.writeString(this.ratingCount);
		// selected goes last as one byte: 1 for true, 0 for false.
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	/**
	 * Mirrors writeToParcel step by step; a read that falls out of step shifts every field after
	 * it.
	 */
	public AllCourses(Parcel in) {
		this.organisationId = in.readInt();
		this.courseId = in.readInt();
		this.courseName = in.readString();
		this.courseTitle = in.readString();
		this.courseDescription = in.readString();
		this.courseDate = in.readString();
		this.courseUnitCount = in.readInt();
		this.coursePrice = in.readString();
		this.courseMrp = in.readString();
		this.courseCurrency = in.readString();
		this.courseCategory = in.readString();
		this.coursePaymentPackage = in.readString();
		this.courseImageName = in.readString();
		this.courseLanguage = in.readString();
		this.courseFromLanguageId = in.readInt();
		this.courseFromLanguage = in.readString();
		this.courseToLanguageId = in.readInt();
		this.courseToLanguage = in.readString();
		this.courseStatus = in.readInt();
		this.lessonVersion = in.readInt();
		this.snippetVersion = in.readInt();
		this.iconVersion = in.readInt();
		this.buyButtonText = in.readString();
		this.hyperLink = in.readString();
		this.content = in.readString();
		this.enforceCondition = in.readString();
		this.minAppVersion = in.readInt();
		this.videoLink = in.readString();
		this.position = in.readInt();
		this.courseInternationalPrice = in.readString();
		this.courseInternationalMrp = in.readString();
		this.courseInternationalCurrency = in.readString();
		this.hwStatus = in.readInt();
		this.nonPurchasableDetails = in.readString();
		this.instructorDetails = in.readString();
		this.instructorId = in.readString();
		this.rating = in.readString();
		this.priority = in.readString();
		this.type = in.readString();
		this.isSampleTest = in.readString();
		this.tagInfo = in.readString();
		this.hour = in.readInt();
		this.enrollCount = in.readInt();
		this.isEnroll = in.readInt();
		this.paymentFlag = in.readString();
		this.actualPriceDetails = in.readString();
		this.level = in.readString();
		this.ratingCount = in.readString();
		// Any non-zero byte reads back as true.
		this.selected = in.readByte() != 0;
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild instances. It delegates to the Parcel
	 * constructor, and newArray returns an array of nulls.
	 */
	public static final Creator<AllCourses> CREATOR = new Creator<AllCourses>() {
		@Override
		public AllCourses createFromParcel(Parcel source) {
			return new AllCourses(source);
		}

		@Override
		public AllCourses[] newArray(int size) {
			return new AllCourses[size];
		}
	};

	/**
	 * Returns a string containing a concise, human-readable description of this
	 * object. Subclasses are encouraged to return a meaningful string that
	 * describes the state of the object.
	 *
	 * @return a printable representation of this object.
	 */
	@NonNull
	@Override
	public String toString() {
		// Joins category, name, id, tagInfo and rating, as in "Spoken, Basic
		// English,5,{"title":"Top"}:4.5". The separators differ, and tagInfo can itself contain
		// commas and colons, so the string does not split back reliably.
		return courseCategory + ", "+courseName+","+courseId+","+tagInfo+":"+rating;
	}
}
