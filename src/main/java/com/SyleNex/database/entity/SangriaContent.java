/*
 * Stores lesson content as text in the SangriaContent SQLite table, where rows are looked up by
 * lesson number, course id and organization, although the schema does not make that triple unique.
 * Callers usually enter through update, which looks the row up with get and then either inserts it
 * through add and insertContent or rewrites it through updateContent; getValues builds the column
 * map that both write paths use. The course id is never passed in; it is derived from the
 * organization as either an advanced-course id or the default course id. Methods that receive a
 * null database open a writable one themselves, and onCreate and onUpgrade build and migrate the
 * table.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONException;
import org.json.JSONObject;

public class SangriaContent
{
	/**
	 * lessonNumber, courseId and organization together form the key that get and updateContent
	 * match on; content holds the stored text, which is the serialized lesson JSON when written
	 * through update(JSONObject, int).
	 */
	public int lessonNumber;
	public int organization;
	public String content;
	public int courseId;
	/**
	 * These names must match the CREATE TABLE in onCreate and the ALTER in onUpgrade, because
	 * every query and ContentValues map here builds on them.
	 */
	public static final String TABLE_NAME = "SangriaContent";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "lessonNumber";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_COURSE_ID = "courseId";
	public static final String COLUMN_ORG = "organization";


	/**
	 * Left empty for get, which fills each field through the setters from a cursor row.
	 */
	public SangriaContent()
	{

	}

	public SangriaContent(int lessonNumber, String content, int courseId, int organization)
	{
		this.lessonNumber = lessonNumber;
		this.content = content;
		this.courseId = courseId;
		this.organization = organization;
	}

	/**
	 * insertOrThrow throws SQLException on failure instead of returning -1, and nothing here
	 * catches it, so a failed insert reaches the caller. A null database is replaced by a writable
	 * one opened through DatabaseInterface.
	 */
	public static void insertContent(SangriaContent sangriaContent, SQLiteDatabase database)
	{
		if(null == database)
		{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			database = databaseInterface.getWritableDatabase();
		}
		database.insertOrThrow(TABLE_NAME, null, sangriaContent.getValues());
	}

	/**
	 * Takes the lesson number from the "LessonNumber" key and stores the whole object, serialized
	 * with toString, as the content. A missing or non-numeric key throws JSONException, which is
	 * caught, so nothing is written and the trace is printed only in debug mode.
	 */
	public static void update(JSONObject lessonContentJson, int organization)
	{
		try {
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase database = databaseInterface.getWritableDatabase();

			int lessonNumber = lessonContentJson.getInt("LessonNumber");
			String content = lessonContentJson.toString();

			update(lessonNumber, content, organization, database);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}

	}

	/**
	 * Derives courseId from organization the same way get does; if the two derivations differed,
	 * get would not find rows added here.
	 */
	public static void add(int lessonNumber, String content, int organization, SQLiteDatabase database)
	{
		int courseId = CAAdvancedCourses.isAdvanceCourse(organization) ? CAAdvancedCourses.getCourseId(organization) :  Defaults.getInstance(CAApplication.getApplication()).courseId;
		insertContent(new SangriaContent(lessonNumber, content, courseId, organization),database);
	}

	/**
	 * Insert-or-update. get returns null both when no row matches and when its query fails, and
	 * either case leads to an insert. Example: for lesson 5, organization 0 and no stored row, add
	 * inserts (5, content, derived courseId, 0); a second call finds that row and changes only its
	 * content.
	 */
	public static void update(int lessonNumber, String content, int organization, SQLiteDatabase database)
	{
		SangriaContent sangriaContent = get(lessonNumber, organization, database);

		if(null == sangriaContent)
		{
			add(lessonNumber, content, organization, database);
		}
		else
		{
			sangriaContent.setContent(content);
			updateContent(sangriaContent, database);
		}
	}

	/**
	 * The where clause uses the courseId stored on the entity rather than deriving it again, so an
	 * entity read by get updates the row it came from. Every matching row gets all four values
	 * from getValues, and _id is left unchanged; SQLite errors are not caught here.
	 */
	public static void updateContent(SangriaContent sangriaContent, SQLiteDatabase database)
	{
		if(null == database)
		{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			database = databaseInterface.getWritableDatabase();
		}

		String whereClause = COLUMN_NUMBER+"=? and "+ COLUMN_COURSE_ID +"=? and "+ COLUMN_ORG +"=? ";
		String[] whereArgs = new String[] {String.valueOf(sangriaContent.getLessonNumber()), String.valueOf(sangriaContent.getCourseId()), String.valueOf(sangriaContent.getOrganization())};
		database.update(TABLE_NAME, sangriaContent.getValues(), whereClause, whereArgs);
	}

	public static SangriaContent get( int lessonNumber, int organization, SQLiteDatabase database)
	{
		SangriaContent sangriaContent = null;
		try
		{
			CAApplication application = CAApplication.getApplication();
			boolean isAdvanced = CAAdvancedCourses.isAdvanceCourse(organization);
			if(null == database)
			{
				DatabaseInterface databaseInterface = new DatabaseInterface(application);
				database = databaseInterface.getWritableDatabase();
			}
			// Example: lesson 5 in non-advanced organization 0 selects rows with lessonNumber '5',
			// courseId equal to the default course id as text, and organization '0'.
			String courseId = isAdvanced ? String.valueOf(CAAdvancedCourses.getCourseId(organization)) :  String.valueOf(Defaults.getInstance(application).courseId);
			String selection = COLUMN_NUMBER+"=? and "+ COLUMN_COURSE_ID +"=? and "+ COLUMN_ORG +"=?";
			String[] selectionArgs = {String.valueOf(lessonNumber),courseId, String.valueOf(organization)};


			Cursor c = null;
			// The query runs inside a transaction that is marked successful only if query returns;
			// endTransaction in finally ends it either way. The cursor is read after the
			// transaction has ended.
			database.beginTransaction();
			try
			{
				c = database.query(TABLE_NAME,
						null,
						selection,
						selectionArgs,
						null,
						null,
						null);
				database.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			}
			finally
			{
				database.endTransaction();
			}


			// No matching row, or a failed query that leaves c null, yields null; when several
			// rows match, only the first is read.
			if (c != null && c.moveToFirst())
			{
				sangriaContent = new SangriaContent();
				sangriaContent.setLessonNumber(c.getInt(c.getColumnIndex(COLUMN_NUMBER)));
				sangriaContent.setContent(c.getString(c.getColumnIndex(COLUMN_CONTENT)));
				sangriaContent.setCourseId(c.getInt(c.getColumnIndex(COLUMN_COURSE_ID)));
				sangriaContent.setOrganization(c.getInt(c.getColumnIndex(COLUMN_ORG)));
			}

			if (c != null) c.close();

		}
		catch(SQLiteException sqle)
		{
			if(CAUtility.isDebugModeOn)
				sqle.printStackTrace();
		}
		catch(Exception e)
		{
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		return  sangriaContent;
	}

	/**
	 * Same lookup and row mapping as get, but the query is not wrapped in a transaction.
	 */
	public static SangriaContent getWithoutLock( int lessonNumber, int organization, SQLiteDatabase database)
	{
		SangriaContent sangriaContent = null;
		try
		{
			CAApplication application = CAApplication.getApplication();
			boolean isAdvanced = CAAdvancedCourses.isAdvanceCourse(organization);
			if(null == database)
			{
				DatabaseInterface databaseInterface = new DatabaseInterface(application);
				database = databaseInterface.getWritableDatabase();
			}
			String courseId = isAdvanced ? String.valueOf(CAAdvancedCourses.getCourseId(organization)) :  String.valueOf(Defaults.getInstance(application).courseId);
			String selection = COLUMN_NUMBER+"=? and "+ COLUMN_COURSE_ID +"=? and "+ COLUMN_ORG +"=?";
			String[] selectionArgs = {String.valueOf(lessonNumber),courseId, String.valueOf(organization)};

			Cursor c = null;
			try
			{
				c = database.query(TABLE_NAME,
						null,
						selection,
						selectionArgs,
						null,
						null,
						null);

			}
			catch (Exception e)
			{
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			}


			if (c != null && c.moveToFirst())
			{
				sangriaContent = new SangriaContent();
				sangriaContent.setLessonNumber(c.getInt(c.getColumnIndex(COLUMN_NUMBER)));
				sangriaContent.setContent(c.getString(c.getColumnIndex(COLUMN_CONTENT)));
				sangriaContent.setCourseId(c.getInt(c.getColumnIndex(COLUMN_COURSE_ID)));
				sangriaContent.setOrganization(c.getInt(c.getColumnIndex(COLUMN_ORG)));
			}

			if (c != null) c.close();

		}
		catch(SQLiteException sqle)
		{
			if(CAUtility.isDebugModeOn)
				sqle.printStackTrace();
		}
		catch(Exception e)
		{
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		return  sangriaContent;
	}

	/**
	 * Holds the four data columns; _id is omitted, so SQLite assigns it on insert and leaves it
	 * alone on update.
	 */
	public ContentValues getValues()
	{
		ContentValues values = new ContentValues();

		values.put(COLUMN_NUMBER, lessonNumber);
		values.put(COLUMN_CONTENT, content);
		values.put(COLUMN_COURSE_ID, courseId);
		values.put(COLUMN_ORG, organization);

		return values;
	}

	public final int getLessonNumber()
	{
		return lessonNumber;
	}


	public static void onCreate(SQLiteDatabase db)
	{
		// _id as INTEGER PRIMARY KEY aliases the SQLite rowid and is assigned automatically.
		String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME + "(" +
				COLUMN_ID+" INTEGER PRIMARY KEY," +
				COLUMN_NUMBER+ " INTEGER," +
				COLUMN_CONTENT+" TEXT," +
				COLUMN_COURSE_ID+" INTEGER," +
				COLUMN_ORG+ " INTEGER"+
				")";
		db.execSQL(CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String ALTER_TABLE = "";
		// Cases fall through by range: databases from versions 1 to 13 get the whole table
		// created, already including the organization column, while versions 14 to 30 only gain
		// that column. Any other old version changes nothing.
		switch(oldVersion)
		{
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
				// A failure here, such as the table already existing, is caught and printed only
				// in debug mode, so the upgrade goes on.
				try{
				onCreate(db);}
				catch (Throwable exception)
				{
					if(CAUtility.isDebugModeOn)
						CAUtility.printStackTrace(exception);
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
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
				try
				{
					// DEFAULT 0 gives every existing row organization 0, so get finds older rows
					// only when asked for organization 0.
					ALTER_TABLE = "ALTER TABLE "+ TABLE_NAME +" ADD COLUMN "+ COLUMN_ORG +" INTEGER DEFAULT 0";
					db.execSQL(ALTER_TABLE);
				}
				catch (Throwable throwable)
				{
					if(CAUtility.isDebugModeOn)
						CAUtility.printStackTrace(throwable);
				}
				break;
		}
	}

	public final void setLessonNumber(int lessonNumber)
	{
		this.lessonNumber = lessonNumber;
	}

	public final String getContent()
	{
		return content;
	}

	public final void setContent(String content)
	{
		this.content = content;
	}

	public int getCourseId()
	{
		return courseId;
	}

	public void setCourseId(int courseId)
	{
		this.courseId = courseId;
	}

	public int getOrganization()
	{
		return organization;
	}

	public void setOrganization(int organization)
	{
		this.organization = organization;
	}

}
