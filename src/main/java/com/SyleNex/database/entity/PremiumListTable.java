/*
 * Maps rows of the SQLite table premium_list_table, which holds purchasable features with prices,
 * purchase status, instructor and class counts, to objects of this class and back. Rows come in
 * through readFromCursor, which finds every column by name, and go out through getValues, whose
 * keys must equal the column names created in onCreate and added in onUpgrade. Each static data
 * method builds a new DatabaseInterface on the application object and runs one query, insert,
 * update or delete on the table. onCreate and onUpgrade define and migrate the table's columns.
 * The Parcel constructor and writeToParcel carry the same fields in the same order, so an object
 * can be written to a Parcel and rebuilt.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance stands for one table row. Fields are public and set directly by callers with no
 * checks, so a String field left null is stored as SQL NULL by getValues and is left out of the
 * toString JSON.
 */
public class PremiumListTable  implements Parcelable {
	/**
	 * Held as an int but stored in the feature_id column, which onCreate declares TEXT; get(int)
	 * and isAdvanceFeaturePurchased match it by its decimal text, e.g. 12 is looked up as "12".
	 */
	public int featureId;
	public String featureCategory;
	public String featureName;
	public String featureTitle;
	public String featureDescription;
	public String featurePrice;
	public String featureMrp;
	public String featureCurrency;
	public String featurePaymentPackage;
	public String featureImageName;
	public String featureLanguage;
	/**
	 * Holds one of NOT_PURCHASED, PURCHASED or PENDING; only PURCHASED (1) is counted by
	 * getPurchasedFeatures and isAdvanceFeaturePurchased.
	 */
	public int featureStatus;
	public String buyButtonText;
	public String hyperLink;
	public String content;
	public String enforceCondition;
	public int minAppVersion;
	public int position;
	public String internationalPrice;
	public String internationalMrp;
	public String internationalCurrency;
	public String instructorId;
	public String rating;
	public int bulkClasses;
	public String bulkClassDiscount;
	/**
	 * These initial values equal the DEFAULT clauses onUpgrade uses when it adds the same columns
	 * to an older table ('1' for priority, '' for the text columns, 0 for the counts), so a new
	 * object and a migrated row start alike; readFromCursor and the Parcel constructor overwrite
	 * them.
	 */
	public String priority = "1" ;
	public String type = "" ;
	public String isSampleTest = "" ;
	public int privateLiveClassesCount = 0 ;
	public int liveWebinarCount = 0 ;
	public int feedbackWritingCount = 0 ;
	public int feedbackSpeakingCount = 0 ;
    public String offeringDescriptionArray = "" ;

    /**
     * Codes stored in the featureStatus integer column; PENDING (2) counts as not purchased in
     * every check made here.
     */
    public static final int NOT_PURCHASED = 0;
	public static final int PURCHASED = 1;
	public static final int PENDING = 2;

	/**
	 * Used by readFromCursor, which fills every field afterwards; a caller building a row by hand
	 * gets null Strings and zero ints except for the fields initialised above.
	 */
	public PremiumListTable() {
	}

    /**
     * Reads in exactly the order writeToParcel writes, since a Parcel holds bare values with no
     * names; adding, removing or moving a field in one of the two methods without the other shifts
     * every later value, e.g. an extra int read before featureCategory would take the category's
     * bytes.
     */
    public PremiumListTable(Parcel source) {
        this.featureId = source.readInt();
        this.featureCategory = source.readString();
        this.featureName = source.readString();
        this.featureTitle = source.readString();
        this.featureDescription = source.readString();
        this.featurePrice = source.readString();
        this.featureMrp = source.readString();
        this.featureCurrency = source.readString();
        this.featurePaymentPackage = source.readString();
        this.featureImageName = source.readString();
        this.featureLanguage = source.readString();
        this.featureStatus = source.readInt();
        this.buyButtonText = source.readString();
        this.hyperLink = source.readString();
        this.content = source.readString();
        this.enforceCondition = source.readString();
        this.minAppVersion = source.readInt();
        this.position = source.readInt();
        this.internationalPrice = source.readString();
        this.internationalMrp = source.readString();
        this.internationalCurrency = source.readString();
        this.instructorId = source.readString();
        this.rating = source.readString();
        this.bulkClasses = source.readInt();
        this.bulkClassDiscount = source.readString();
        this.priority = source.readString();
        this.type = source.readString();
        this.isSampleTest = source.readString();
        this.privateLiveClassesCount = source.readInt();
        this.liveWebinarCount = source.readInt();
        this.feedbackWritingCount = source.readInt();
        this.feedbackSpeakingCount = source.readInt();
        this.offeringDescriptionArray = source.readString();
    }

    /**
     * No file descriptors are written by writeToParcel, so no content flags are reported.
     */
    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild objects from a Parcel;
	 * createFromParcel defers to the Parcel constructor and newArray only allocates an empty typed
	 * array.
	 */
	public static final Parcelable.Creator<PremiumListTable> CREATOR = new Parcelable.Creator<PremiumListTable>() {
		@Override
		public PremiumListTable createFromParcel(Parcel source) {
            return new PremiumListTable(source);
		}

		@Override
		public PremiumListTable[] newArray(int size) {
			return new PremiumListTable[size];
		}
	};

	// Column index helpers
	public static final int getFeatureIdIndex(Cursor cursor) {
		// Each helper maps a field to its column name, and several differ from the field name
		// (featureTitle is title, hyperLink is link, bulkClasses is bulkClass); these names,
		// getValues and onCreate must stay in step. The result is -1 when the cursor has no such
		// column.
		return getColumnIndex(cursor, "feature_id");
	}

	public static final int getFeatureCategoryIndex(Cursor cursor) {
		return getColumnIndex(cursor, "feature_category");
	}

	public static final int getFeatureNameIndex(Cursor cursor) {
		return getColumnIndex(cursor, "feature_name");
	}

	public static final int getFeatureDescriptionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "description");
	}

	public static final int getFeatureTitleIndex(Cursor cursor) {
		return getColumnIndex(cursor, "title");
	}

	public static final int getFeaturePriceIndex(Cursor cursor) {
		return getColumnIndex(cursor, "price");
	}

	public static final int getFeatureMrpIndex(Cursor cursor) {
		return getColumnIndex(cursor, "mrp");
	}

	public static final int getFeatureCurrencyIndex(Cursor cursor) {
		return getColumnIndex(cursor, "currency");
	}

	public static final int getFeaturePaymentPackageIndex(Cursor cursor) {
		return getColumnIndex(cursor, "payment_package");
	}

	public static final int getFeatureImageNameIndex(Cursor cursor) {
		return getColumnIndex(cursor, "imagename");
	}

	public static final int getFeatureLanguageIndex(Cursor cursor) {
		return getColumnIndex(cursor, "language");
	}

	public static final int getFeatureStatusIndex(Cursor cursor) {
		return getColumnIndex(cursor, "featureStatus");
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

	public static final int getPositionIndex(Cursor cursor) {
		return getColumnIndex(cursor, "position");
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

	public static final int getInstructorIndex(Cursor cursor) {
		return getColumnIndex(cursor, "instructorId");
	}

	public static final int getRatingIndex(Cursor cursor) {
		return getColumnIndex(cursor, "rating");
	}

	public static final int getBulkIndex(Cursor cursor) {
		return getColumnIndex(cursor, "bulkClass");
	}

	public static final int getBulkDiscountIndex(Cursor cursor) {
		return getColumnIndex(cursor, "bulkClassDiscount");
	}

	public static final int getPriorityIndex(Cursor cursor) {
		return getColumnIndex(cursor, "priority");
	}

	/**
	 * Thin wrapper over Cursor.getColumnIndex, so a missing column yields -1 rather than an
	 * exception here.
	 */
	public static final int getColumnIndex(Cursor cursor, String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	// Build entity from cursor
	public static PremiumListTable readFromCursor(Cursor cursor) {
		// Reads only the row the cursor is on now; the caller must first position it with
		// moveToFirst or moveToNext and keeps ownership of it, including closing it. The queries
		// in this class pass a null projection, so every column is present; a cursor with fewer
		// columns would hand -1 indexes to the getters below.
		PremiumListTable premiumList = new PremiumListTable();
		// The TEXT value of feature_id is converted by getInt, e.g. stored "12" reads back as 12.
		premiumList.featureId = cursor.getInt(getFeatureIdIndex(cursor));
		premiumList.featureCategory = cursor.getString(getFeatureCategoryIndex(cursor));
		premiumList.featureName = cursor.getString(getFeatureNameIndex(cursor));
		premiumList.featureDescription = cursor.getString(getFeatureDescriptionIndex(cursor));
		premiumList.featureTitle = cursor.getString(getFeatureTitleIndex(cursor));
		premiumList.featurePrice = cursor.getString(getFeaturePriceIndex(cursor));
		premiumList.featureMrp = cursor.getString(getFeatureMrpIndex(cursor));
		premiumList.featureCurrency = cursor.getString(getFeatureCurrencyIndex(cursor));
		premiumList.featurePaymentPackage = cursor.getString(getFeaturePaymentPackageIndex(cursor));
		premiumList.featureImageName = cursor.getString(getFeatureImageNameIndex(cursor));
		premiumList.featureLanguage = cursor.getString(getFeatureLanguageIndex(cursor));
		premiumList.featureStatus = cursor.getInt(getFeatureStatusIndex(cursor));
		premiumList.buyButtonText = cursor.getString(getBuyButtonTextIndex(cursor));
		premiumList.hyperLink = cursor.getString(getLinkIndex(cursor));
		premiumList.content = cursor.getString(getContentIndex(cursor));
		premiumList.enforceCondition = cursor.getString(getEnforceConditionIndex(cursor));
		premiumList.minAppVersion = cursor.getInt(getMinAppVersionIndex(cursor));
		premiumList.position = cursor.getInt(getPositionIndex(cursor));
		premiumList.internationalPrice = cursor.getString(getInternationalPriceIndex(cursor));
		premiumList.internationalMrp = cursor.getString(getInternationalMrpIndex(cursor));
		premiumList.internationalCurrency = cursor.getString(getInternationalCurrencyIndex(cursor));
		premiumList.instructorId = cursor.getString(getInstructorIndex(cursor));
		premiumList.rating = cursor.getString(getRatingIndex(cursor));
		premiumList.bulkClasses = cursor.getInt(getBulkIndex(cursor));
		premiumList.bulkClassDiscount = cursor.getString(getBulkDiscountIndex(cursor));
		premiumList.priority = cursor.getString(getPriorityIndex(cursor));
		// The last seven columns are looked up inline instead of through helpers; the column name
		// isSampeTest is spelled as in onCreate, getValues and onUpgrade, and all four must change
		// together.
		premiumList.type = cursor.getString(cursor.getColumnIndex("type"));
		premiumList.isSampleTest = cursor.getString(cursor.getColumnIndex("isSampeTest"));
		premiumList.privateLiveClassesCount = cursor.getInt(cursor.getColumnIndex("privateLiveClassesCount"));
		premiumList.liveWebinarCount = cursor.getInt(cursor.getColumnIndex("liveWebinarCount"));
		premiumList.feedbackWritingCount = cursor.getInt(cursor.getColumnIndex("feedbackWritingCount"));
		premiumList.feedbackSpeakingCount = cursor.getInt(cursor.getColumnIndex("feedbackSpeakingCount"));
        premiumList.offeringDescriptionArray = cursor.getString(cursor.getColumnIndex("offeringDescriptionArray"));
        return premiumList;
	}

	/*
	 * This method transforms this entity object to its Content
	 * Value
	 */
	public final ContentValues getValues() {
		// Keys are column names. No _id key is put, so SQLite assigns the row id on insert and
		// update leaves the existing _id of a matched row as it is.
		ContentValues values = new ContentValues();
		values.put("feature_id", featureId);
		values.put("feature_category", featureCategory);
		values.put("feature_name", featureName);
		values.put("title", featureTitle);
		values.put("description", featureDescription);
		values.put("price", featurePrice);
		values.put("mrp", featureMrp);
		values.put("currency", featureCurrency);
		values.put("payment_package", featurePaymentPackage);
		values.put("imagename", featureImageName);
		values.put("language", featureLanguage);
		values.put("featureStatus", featureStatus);
		values.put("buyButton", buyButtonText);
		values.put("link", hyperLink);
		values.put("content", content);
		values.put("enforceCondition", enforceCondition);
		values.put("minAppVersion", minAppVersion);
		values.put("position", position);
		values.put("internationalprice", internationalPrice);
		values.put("internationalmrp", internationalMrp);
		values.put("internationalcurrency", internationalCurrency);
		values.put("instructorId", instructorId);
		values.put("rating", rating);
		values.put("bulkClass", bulkClasses);
		values.put("bulkClassDiscount", bulkClassDiscount);
		values.put("priority", priority);
		values.put("type", type);
		values.put("isSampeTest", isSampleTest);
		values.put("privateLiveClassesCount", privateLiveClassesCount);
		values.put("liveWebinarCount", liveWebinarCount);
		values.put("feedbackWritingCount", feedbackWritingCount);
		values.put("feedbackSpeakingCount", feedbackSpeakingCount);
        values.put("offeringDescriptionArray", offeringDescriptionArray);
        return values;
	}

	public static void add(PremiumListTable premiumList) {
		// The whole row is logged as JSON through toString before the insert.
		Log.d("TECHERDB", "2: "+premiumList.toString());
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);

		// A new DatabaseInterface is built on each call. With CONFLICT_IGNORE the insert skips a
		// row that would break a constraint instead of throwing; the only key in the schema is
		// _id, which getValues never sets.
		SQLiteDatabase db = database.getWritableDatabase();
		// null is 'nullColumnHack' (optional; SQL doesn't allow inserting a completely empty row)
		// CONFLICT_IGNORE- when there is conflict then keep the existing row
		db.insertWithOnConflict("premium_list_table", null, premiumList.getValues(),
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * This method updates any data which is currently stored in the database
	 * with this Premium Features entity
	 */
	public static void update(PremiumListTable premiumList,String categoryName) {
		// Rows are chosen by premiumList.featureName together with the categoryName argument, not
		// premiumList.featureCategory, and every column is rewritten from getValues, so a matched
		// row's feature_category becomes premiumList.featureCategory. Any error is swallowed and
		// its stack trace printed only when debug mode is on.
		Log.d("TECHERDB", "3: "+premiumList.toString());
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);

		SQLiteDatabase db = database.getReadableDatabase();
		try {
			String whereClause = "feature_name=? and feature_category=?";
			// String.valueOf turns a null featureName into the text "null", so the WHERE clause
			// then looks for that literal name.
			String[] whereArgs = { String.valueOf(premiumList.featureName),
					categoryName };
            db.update("premium_list_table", premiumList.getValues(), whereClause,
					whereArgs);
		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
	}

    /**
     * Changes only the featureStatus column of rows matching name and category; all other columns
     * keep their values. No matching row means nothing changes and no error is raised.
     */
    public static void update(String featureName, String categoryName,int featureStatus) {
        CAApplication app = CAApplication.getApplication();
        DatabaseInterface database = new DatabaseInterface(app);

        SQLiteDatabase db = database.getReadableDatabase();
        try {
            String whereClause = "feature_name=? and feature_category=?";
            String[] whereArgs = { featureName,
                    categoryName };

            ContentValues values = new ContentValues();
            values.put("featureStatus", featureStatus);

            db.update("premium_list_table", values, whereClause,
                    whereArgs);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Returns the first row whose feature_id equals the given id, or null when none matches.
     */
    public static PremiumListTable get(int featureId) {
		Log.d("TECHERDB", "4: "+featureId);
		String[] selectionArgs = { String.valueOf(featureId) };
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("premium_list_table", null, "feature_id=?",
				selectionArgs, null, null, null);
		// Stays null when the cursor is empty, so callers must check for null before use.
		PremiumListTable premiumList = null;
		if (cursor.moveToFirst())
			premiumList = readFromCursor(cursor);
		cursor.close();

		return premiumList;
	}

	/**
	 * Collects rows with featureStatus PURCHASED across every category, in whatever order SQLite
	 * returns since no ORDER BY is given; the result is an empty list, not null, when none match.
	 */
	public static ArrayList<PremiumListTable> getPurchasedFeatures() {
		
		ArrayList<PremiumListTable> premiumList = new ArrayList<PremiumListTable>();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);

		SQLiteDatabase db = database.getReadableDatabase();
		// The argument is the text "1", compared against an INTEGER column; SQLite applies the
		// column's numeric affinity to the bound value, so it matches stored 1.
		Cursor cursor = db.query("premium_list_table", null, "featureStatus=?",
				new String[]{String.valueOf(PURCHASED)}, null, null, null);
		// moveToFirst both checks for an empty result and places the cursor on the first row, so
		// the do-while reads that row before advancing and stops when moveToNext returns false.
		if (cursor.moveToFirst()) {
			do {
				premiumList.add(PremiumListTable.readFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return premiumList;
	}

	/**
	 * Returns every row of one category, unsorted because no ORDER BY is passed (the position
	 * column is not used for ordering here); the list is empty when the category has no rows.
	 */
	public static ArrayList<PremiumListTable> getAll(String category) {
		
		ArrayList<PremiumListTable> premiumList = new ArrayList<PremiumListTable>();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("premium_list_table", null, "feature_category=?",
				new String[]{category}, null, null, null);
		if (cursor.moveToFirst()) {
            do {
                premiumList.add(PremiumListTable.readFromCursor(cursor));
            } while (cursor.moveToNext());
        }
		cursor.close();
		Log.d("TECHERDB", "1: "+premiumList.size());
		return premiumList;
	}

	/**
	 * Deletes every row of the category whatever its status; afterwards getAll for that category
	 * returns an empty list until add is called again.
	 */
	public static void clearAllFeatures(String categoryName) {
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);

		SQLiteDatabase db = database.getWritableDatabase();
		db.delete("premium_list_table", "feature_category=?",new String[]{categoryName});
	}

	/**
	 * Both category and name must match; the first matching row is returned, or null when none
	 * does.
	 */
	public static PremiumListTable get(String category,String featureName) {
		Log.d("TECHERDB", "6: "+featureName);
		String[] selectionArgs = { category,featureName };
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("premium_list_table", null, "feature_category=? and feature_name=?",
                selectionArgs, null, null, null);
		PremiumListTable premiumList = null;
		if (cursor.moveToFirst())
			premiumList = readFromCursor(cursor);
		cursor.close();

		return premiumList;
	}

	/**
	 * Filters by category and instructorId as text; rows from a table migrated by the first ALTER
	 * branch of onUpgrade start with instructorId ''.
	 */
	public static ArrayList<PremiumListTable> getCourses(String category, String instructorId) {
		Log.i("TeacherProfileTesting","getCourses instructorId = "+instructorId+"category = "+category);
		ArrayList<PremiumListTable> premiumList = new ArrayList<PremiumListTable>();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("premium_list_table", null, "feature_category=? and instructorId=?",
				new String[]{category, instructorId}, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				premiumList.add(PremiumListTable.readFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		Log.d("TECHERDB", "1: "+premiumList.size());
		return premiumList;
	}

	/**
	 * Returns false when no row has the id, when the row's status is anything other than PURCHASED
	 * (e.g. PENDING, 2), or when any exception occurs during the query.
	 */
	public static boolean isAdvanceFeaturePurchased(int featureId) {
		
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
        SQLiteDatabase db = database.getReadableDatabase();
        boolean featurePurchased = false;

        try {
			Cursor c = db.query("premium_list_table", null, "feature_id=?",
					new String[]{String.valueOf(featureId)}, null, null, null);
			if (c.moveToFirst()) {
				int status = c.getInt(getFeatureStatusIndex(c));
				if (status == PremiumListTable.PURCHASED) {
					featurePurchased = true;
				}
			}
			c.close();
		}
		catch (Throwable e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return featurePurchased;
	}

	// Database Creation
	public static void onCreate(SQLiteDatabase database) {
		// The statement has no IF NOT EXISTS, so running it on a database that already holds the
		// table throws. _id INTEGER PRIMARY KEY becomes the row id, assigned by SQLite. feature_id
		// is TEXT although the field is an int. Every other column name here must equal the keys
		// in getValues and the lookups in readFromCursor.
		database.execSQL("CREATE TABLE "
				+ "premium_list_table"
				+ "("
				+ "_id INTEGER PRIMARY KEY,"
				+ "feature_id TEXT,"
				+ "feature_category TEXT,"
				+ "feature_name TEXT,"
				+ "title TEXT,"
				+ "description TEXT,"
				+ "price TEXT,"
				+ "mrp TEXT,"
				+ "currency TEXT,"
				+ "internationalprice TEXT,"
				+ "internationalmrp TEXT,"
				+ "internationalcurrency TEXT,"
				+ "payment_package TEXT,"
				+ "imagename TEXT,"
				+ "language TEXT,"
				+ "buyButton TEXT,"
				+ "link TEXT,"
				+ "content TEXT,"
				+ "enforceCondition TEXT,"
				+ "instructorId TEXT,"
				+ "minAppVersion INTEGER,"
				+ "position INTEGER,"
				+ "rating TEXT,"
				+ "bulkClass INTEGER,"
				+ "bulkClassDiscount TEXT,"
				+"priority TEXT,"
				+"type TEXT,"
				+"isSampeTest TEXT,"
				+"featureStatus INTEGER,"
				+"privateLiveClassesCount INTEGER,"
				+"liveWebinarCount INTEGER,"
				+"feedbackWritingCount INTEGER,"
				+"feedbackSpeakingCount INTEGER,"
                +"offeringDescriptionArray TEXT "
				+ ")");
	}

	/**
	 * The branches form one else-if chain, so at most one runs, and each adds the columns an older
	 * table lacks. Example: oldVersion 70 fails the first four tests and meets oldVersion<=80,
	 * adding the seven columns from type to offeringDescriptionArray. An oldVersion above 101
	 * matches no branch and changes nothing; newVersion is not read.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		try {
			// The table is created before the three other tables are dropped, so if CREATE TABLE
			// throws, the catch below skips the drops as well.
			if (oldVersion < 42) {
				onCreate(database);
				database.execSQL("DROP TABLE IF EXISTS " + "premium_certificates_new");
				database.execSQL("DROP TABLE IF EXISTS " + "premium_features");
				database.execSQL("DROP TABLE IF EXISTS " + "premium_services");
			} else if (oldVersion >= 42 && oldVersion <=65) {
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN instructorId TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN rating TEXT DEFAULT '-1'");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN bulkClass INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN bulkClassDiscount TEXT DEFAULT '0'");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN priority TEXT DEFAULT '1'");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN type TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN isSampeTest TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN privateLiveClassesCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN liveWebinarCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackWritingCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackSpeakingCount INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN offeringDescriptionArray TEXT DEFAULT ''");
            }
			else if(oldVersion==66){
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN rating TEXT DEFAULT '-1'");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN bulkClass INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN bulkClassDiscount TEXT DEFAULT '0'");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN priority TEXT DEFAULT '1'");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN type TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN isSampeTest TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN privateLiveClassesCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN liveWebinarCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackWritingCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackSpeakingCount INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN offeringDescriptionArray TEXT DEFAULT ''");
            }
			else if(oldVersion<=68){
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN priority TEXT DEFAULT '1'");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN type TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN isSampeTest TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN privateLiveClassesCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN liveWebinarCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackWritingCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackSpeakingCount INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN offeringDescriptionArray TEXT DEFAULT ''");
            }
			else if(oldVersion<=80){
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN type TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN isSampeTest TEXT DEFAULT ''");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN privateLiveClassesCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN liveWebinarCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackWritingCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackSpeakingCount INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN offeringDescriptionArray TEXT DEFAULT ''");
            }
			else if(oldVersion<=101){
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN privateLiveClassesCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN liveWebinarCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackWritingCount INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN feedbackSpeakingCount INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE " + "premium_list_table ADD COLUMN offeringDescriptionArray TEXT DEFAULT ''");
            }
		}
		catch (Throwable e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
	}

	// END: Database Creation
	
	@Override
	public String toString() {
		// Builds JSON used by the log lines in add and update; keys follow the column names.
		// org.json's put removes the key when the value is null, so null String fields are missing
		// from the output rather than shown as null.
		JSONObject entity = new JSONObject();
		try {
			entity.put("feature_category", featureCategory);
			
			entity.put("feature_id", featureId);
			
			entity.put("feature_name", featureName);

			entity.put("title", featureTitle);
			
			entity.put("description", featureDescription);
			
			entity.put("price", featurePrice);
			
			entity.put("mrp", featureMrp);
			
			entity.put("currency", featureCurrency);

			entity.put("payment_package", featurePaymentPackage);
			
			entity.put("imagename", featureImageName);
			
			entity.put("language", featureLanguage);

			entity.put("featureStatus", featureStatus);
			
			entity.put("buyButton", buyButtonText);
			
			entity.put("link", hyperLink);

			entity.put("content", content);

			entity.put("enforceCondition", enforceCondition);
			
			entity.put("minAppVersion", minAppVersion);
			
			entity.put("position", position);

			entity.put("internationalprice", internationalPrice);

			entity.put("internationalmrp", internationalMrp);

			entity.put("internationalcurrency", internationalCurrency);

			entity.put("instructorId", instructorId);

			entity.put("rating", rating);

			entity.put("bulkClass", bulkClasses);

			entity.put("bulkClassDiscount", bulkClassDiscount);

			entity.put("priority", priority);
			entity.put("type", type);
			entity.put("isSampeTest", isSampleTest);
			entity.put("privateLiveClassesCount", privateLiveClassesCount);
			entity.put("liveWebinarCount",liveWebinarCount);
			entity.put("feedbackWritingCount", feedbackWritingCount);
			entity.put("feedbackSpeakingCount", feedbackSpeakingCount);
            entity.put("offeringDescriptionArray", offeringDescriptionArray);
            
		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}

		// If a put throws, the fields added before it are still returned as JSON.
		return entity.toString();
	}

    /**
     * Writes fields in exactly the order the Parcel constructor reads them, ints with writeInt and
     * Strings with writeString; the two lists must be edited together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.featureId);
        dest.writeString(this.featureCategory);
        dest.writeString(this.featureName);
        dest.writeString(this.featureTitle);
        dest.writeString(this.featureDescription);
        dest.writeString(this.featurePrice);
        dest.writeString(this.featureMrp);
        dest.writeString(this.featureCurrency);
        dest.writeString(this.featurePaymentPackage);
        dest.writeString(this.featureImageName);
        dest.writeString(this.featureLanguage);
        dest.writeInt(this.featureStatus);
        dest.writeString(this.buyButtonText);
        dest.writeString(this.hyperLink);
        dest.writeString(this.content);
        dest.writeString(this.enforceCondition);
        dest.writeInt(this.minAppVersion);
        dest.writeInt(this.position);
        dest.writeString(this.internationalPrice);
        dest.writeString(this.internationalMrp);
        dest.writeString(this.internationalCurrency);
        dest.writeString(this.instructorId);
        dest.writeString(this.rating);
        dest.writeInt(this.bulkClasses);
        dest.writeString(this.bulkClassDiscount);
        dest.writeString(this.priority);
        dest.writeString(this.type);
        dest.writeString(this.isSampleTest);
        dest.writeInt(this.privateLiveClassesCount);
        dest.writeInt(this.liveWebinarCount);
        dest.writeInt(this.feedbackWritingCount);
        dest.writeInt(this.feedbackSpeakingCount);
        dest.writeString(this.offeringDescriptionArray);
    }
}
