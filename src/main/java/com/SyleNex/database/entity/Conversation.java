/*
 * Stores and reads conversation rows in the SQLite table ConversationTable, keyed by the pair of
 * id and language, and carries one row's columns as public fields. The static getters open the
 * application database, query by id, language or the show_in_list flag, and turn each row's data
 * column into a JSONObject with the offline and custom flags added to it. saveConversation updates
 * the row for its id and language if one exists and inserts it otherwise. onCreate and onUpgrade
 * build the table, and the Parcelable members let an instance travel between Android components.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database Entity class related operations for Tables 
 */
public class Conversation implements Parcelable{

	//Properties
	public int convId ;  //Conv Id
	/**
	 * JSON text for the conversation; the getters parse it into a JSONObject, and the title lookup
	 * reads its "Title" key.
	 */
	public String convData;  //Content Data
	/**
	 * The list query and the level-number query only return rows where this column is 1.
	 */
	public int showInList ; //Show in list
	/**
	 * shouldRecordConversation reports 1 only when this column holds 1; any other stored value is
	 * reported as 0.
	 */
	public int  shouldRecord; // Should Audio Record
	public int isOffline ;  //Offline or not
	public int isCustomConversation; // Custom Conversation
	public String language;  //Language
	public int org ;  //Organization

	/**
	 * Constructor
	 */
	public Conversation(){}

	/**
	 * Get Conversation json object from database by given convId
	 * @param convId
	 */
	public static JSONObject getConversationById(int convId, String language){

		// This empty object is returned unchanged when no row matches, when the query throws, or
		// when the data column fails to parse as JSON, because the parse throws before the new
		// object is assigned.
		JSONObject convDataObject = new JSONObject();

		CAApplication application = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(application);
		// Each call builds its own DatabaseInterface helper and asks it for a writable database.
		SQLiteDatabase db = dbInterface.getWritableDatabase();

		Cursor c = null ;
		// Id and language together form the table's primary key, so this selection matches at most
		// one row.
		String selection = "language=? and id=?";
		String[] selectionArgs = {language, String.valueOf(convId)};

		db.beginTransaction();
		try{

			c = db.query("ConversationTable", null, selection, selectionArgs, null, null, null);
			db.setTransactionSuccessful(); ;

		}catch (Exception e){
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
		finally
		{
			db.endTransaction();
		}

		// c stays null when the query threw inside the transaction, so both the read and the close
		// are guarded.
		if(c != null && c.moveToFirst()){

			try{
				String data = c.getString(c.getColumnIndex("data"));
				int offline = c.getInt(c.getColumnIndex("isoffline"));
				int isCustom = c.getInt(c.getColumnIndex("isCustom"));
				
				convDataObject = new JSONObject(data);
				
				// Unlike the other getters, this one adds the flag under the key "offline" as a
				// boolean, for example isoffline 1 gives true and 0 gives false. Callers must read
				// the key of the method they call.
				convDataObject.put("offline", (offline == 1)?true:false);
				convDataObject.put("isCustom", isCustom);

			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		if(c != null) {
			c.close();
		}
		return convDataObject;
	}
	/**
	 * Get Conversation json object from database by given LevelNumber
	 * @param levelNumber
	 */
	public static JSONObject getConversationByLevelNumber(int levelNumber, String language){

		JSONObject convDataObject = new JSONObject();

		CAApplication application = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(application);
		SQLiteDatabase db = dbInterface.getWritableDatabase();

		Cursor c = null ;
		// The level number is matched against the id column, and the row must also be marked for
		// the list.
		String selection = "show_in_list=? and language=? and id=?";
		String[] selectionArgs = {String.valueOf(1), language, String.valueOf(levelNumber)};

		db.beginTransaction();
		try{

			c = db.query("ConversationTable", null, selection, selectionArgs, null, null, null);
			db.setTransactionSuccessful(); ;

		}catch (Exception e){
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
		finally
		{
			db.endTransaction();
		}

		if(c != null && c.moveToFirst()){

			try{
				String data = c.getString(c.getColumnIndex("data"));
				int isOffline = c.getInt(c.getColumnIndex("isoffline"));
				int isCustom = c.getInt(c.getColumnIndex("isCustom"));
				
				convDataObject = new JSONObject(data);
				
				// Here the flag is added under "isOffline" as the raw integer from the column.
				convDataObject.put("isOffline", isOffline);
				convDataObject.put("isCustom", isCustom);

			}catch (JSONException e){
				e.printStackTrace();
			}
		}

		if(c != null) {
			c.close();
		}

		return convDataObject;
	}
	
	
	/**
	 * Get Conversation to be added to list
	 * @return
	 */
	public static JSONArray getConversationToBeAddedToList(String language){
		
		// Stays empty when the query fails or no row for the language has show_in_list set to 1.
		JSONArray convArray = new JSONArray();
		
		CAApplication application = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(application);
		SQLiteDatabase db = dbInterface.getWritableDatabase();

		Cursor c = null ;
		String selection = "show_in_list=? and language=?";
		String[] selectionArgs = {String.valueOf(1), language};

		db.beginTransaction();
		try{

			c = db.query("ConversationTable", null, selection, selectionArgs, null, null, null);
			db.setTransactionSuccessful(); ;

		}catch (Exception e){
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
		finally
		{
			db.endTransaction();
		}

		if(c != null && c.moveToFirst()){
			do{
				// A row whose data fails to parse still adds this empty object, so the array gets
				// one entry for each matched row.
				JSONObject convJsonObject = new JSONObject();
				try{
					String data = c.getString(c.getColumnIndex("data"));
					int offline = c.getInt(c.getColumnIndex("isoffline"));
					int isCustom = c.getInt(c.getColumnIndex("isCustom"));
					
					convJsonObject = new JSONObject(data);
					
					convJsonObject.put("isOffline", offline);
					convJsonObject.put("isCustom", isCustom);
				}catch (JSONException e){
					e.printStackTrace();
				}

				convArray.put(convJsonObject);
			}
			while (c.moveToNext()) ;
		}
		
		if(c != null) {
			c.close();
		}
		
		return convArray;
	}
	
	
	/**
	 * Get Custom Conversation Title
	 * @param customConvId
	 * @param db
	 * @return
	 */
	public static String getCustomConversationTitleOfIdFromTable(int customConvId, SQLiteDatabase db){
		// Fallback title, returned when no row exists for the id or no row's JSON has a "Title"
		// key.
		String title = "Conversation";
		
		// A caller that already holds a database can pass it in; otherwise a new helper supplies
		// one.
		if(db == null){
			
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(application);
			db = dbInterface.getWritableDatabase();
			
		}
		
		// Only the id is matched, so rows in every language are visited. The loop keeps the
		// "Title" of the last row that has one.
		String selection = "id=?" ;
		String[] selectionArgs = {String.valueOf(customConvId)} ;

		try {
			db.beginTransaction();
			Cursor c = db.query("ConversationTable", null, selection, selectionArgs, null, null, null);
		
			if(c.moveToFirst()){
				
				do{
					String data = c.getString(c.getColumnIndex("data"));
					
					try{
						
						JSONObject dataAsJSON = new JSONObject(data);
						
						if(dataAsJSON.has("Title")){
							title = dataAsJSON.getString("Title");
						}
						
					}catch (JSONException e){
						e.printStackTrace();
					}
					
				}while(c.moveToNext());
				
			}
			
			c.close() ;
			
			db.setTransactionSuccessful();
			
		}catch (SQLException e){
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		
		return title;
		
	}
	

	/**
	 * Create the ConversationTable for the application
	 * @param db
	 */
	public static void onCreate(SQLiteDatabase db) {

		// The composite primary key lets the same id appear once for each language.
		db.execSQL("CREATE TABLE ConversationTable(id INTEGER,data TEXT,show_in_list INTEGER,isoffline INTEGER,isCustom INTEGER,language TEXT,should_record INTEGER," +
				"organization INTEGER,PRIMARY KEY(id,language))");

	}

	/**
	 * Called when the database needs to be upgraded
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {

		// Versions up to 43 did not have the conversation table yet
		if (oldVersion <= 43)
		{
			// CREATE TABLE without IF NOT EXISTS throws when the table is already there; the catch
			// swallows that error and any other so the upgrade goes on.
			try{

				// Creating New Conversation table
				onCreate(db);

			}catch (Throwable e){
				if(CAUtility.isDebugModeOn){
					CAUtility.printStackTrace(e);
				}
			}

		}

	}

	/**
	 * Save Conversation
	 * @param conversation
	 */
	public static void saveConversation(Conversation conversation) {

		CAApplication application = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(application);
		SQLiteDatabase db = dbInterface.getWritableDatabase();

		try {
			// Non-exclusive mode lets other connections keep reading while this write transaction
			// is open.
			db.beginTransactionNonExclusive() ;

			ContentValues values = new ContentValues();
			values.put("id", conversation.convId);
			values.put("data", conversation.convData);
			values.put("show_in_list", conversation.showInList);
			values.put("should_record",conversation.shouldRecord);
			values.put("isoffline", conversation.isOffline);
			values.put("isCustom", conversation.isCustomConversation);
			values.put("language", conversation.language);
			values.put("organization", conversation.org);
			
			// Lookup is by id and language; an existing row with this key sends the save down the
			// update path.
			Cursor cursor = db.query("ConversationTable", null, "id=? and language=?", new String[]{String.valueOf(conversation.convId), conversation.language}, null, null, null);
			// Each cursor is closed on both branches before the write, so no query cursor stays
			// open during the update or insert.
			if(cursor.moveToFirst()){							
				cursor.close() ;
				// update returns how many rows changed, normally 1 here because the key is unique.
				long rowUpdated = db.update("ConversationTable", values, "id=? and language=?", new String[]{String.valueOf(conversation.convId), conversation.language});
				Log.d("CConvList", "inside 1 "+ conversation.convId+" 1: "+rowUpdated);
			}else{
				cursor.close() ;
				// With CONFLICT_IGNORE a clash on the primary key makes insert return -1 instead
				// of throwing; otherwise it returns the new row id.
				long insertValue = db.insertWithOnConflict("ConversationTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				Log.d("CConvList", "inside 2; "+ conversation.convId+" 2: "+insertValue);				
			}

			// An SQLException thrown above skips this line, so endTransaction rolls the whole save
			// back.
			db.setTransactionSuccessful() ;
		}catch (SQLException e){
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}

	}

	/**
	 * Get Conversation Record Value
	 * @return 1 if it should be recorded, 0 if not, -1 if not found
	 */
	public static int shouldRecordConversation(int convId, SQLiteDatabase db) {
		if(db == null){
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(application);
			db = dbInterface.getWritableDatabase();

		}

		// Stays -1 when no row has this id or the query throws.
		int result = -1;
				// The selection uses only the id, so every language's row is read and the last row
				// in cursor order decides. For example, rows holding 1 and then 0 give 0.
				String selection = "id=?";
				String[] selectionArgs = {String.valueOf(convId)};	
				try{	      
					db.beginTransaction();  
					Cursor cursor = db.query("ConversationTable", null, selection, selectionArgs, null, null, null);
					
					if (cursor.moveToFirst()) {
						do {
							int tempResult = cursor.getInt(cursor.getColumnIndex("should_record"));
							if( tempResult == 1)
								result = 1;
							else result = 0;
						} while (cursor.moveToNext());
					}
					cursor.close();
					db.setTransactionSuccessful(); ;

				}catch (SQLiteException e){
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				finally
				{
					db.endTransaction();
				}
				Log.d("JordanCustomConvNew", "result is " + result);
				return result;
		
	}
	
	/**
	 * Create the ContentValues for the object
	 * @return
	 */
	public ContentValues getValues(){

		// The keys are the table's column names and match those written in saveConversation.
		ContentValues values = new ContentValues();

		values.put("id", convId);
		values.put("data", convData);
		values.put("show_in_list", showInList);
		values.put("should_record",shouldRecord);
		values.put("isoffline", isOffline);
		values.put("isCustom", isCustomConversation);
		values.put("language", language);
		values.put("organization", org);
		
		
		return values;

	}

	/**
	 * Printable String
	 */
	@Override
	public String toString(){

		// Builds a JSON string with the column names as keys, which makes logged instances line up
		// with table rows.
		JSONObject convObject = new JSONObject();

		try{
			convObject.put("id", this.convId);
			convObject.put("data", this.convData);
			convObject.put("show_in_list", this.showInList);
			convObject.put("should_record", this.shouldRecord);
			convObject.put("isoffline", this.isOffline);
			convObject.put("isCustom", this.isCustomConversation);
			convObject.put("language", this.language);
			convObject.put("organization", this.org);
			
		}catch (JSONException e){

			if( CAUtility.isDebugModeOn ){
				CAUtility.printStackTrace(e);
			}

		}

		return convObject.toString();
	}

	/** Start of methods for Parcelable Interface **/

	/**
	 * Read from Parcel
	 *
	 * @param parcel
	 */
	public Conversation(Parcel parcel){

		// The fields are read in exactly the order writeToParcel writes them; changing one order
		// without the other would put values into the wrong fields.
		this.convId = parcel.readInt();
		this.convData = parcel.readString();
		this.showInList = parcel.readInt();
		this.shouldRecord = parcel.readInt();
		this.isOffline = parcel.readInt();
		this.isCustomConversation = parcel.readInt();
		this.language = parcel.readString();
		this.org = parcel.readInt();
		
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Create a Parcel for the Conversation object
	 * @param parcel
	 * @param flag
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// The write order must stay in step with the Parcel constructor above.
		parcel.writeInt(this.convId);
		parcel.writeString(this.convData);
		parcel.writeInt(this.showInList);
		parcel.writeInt(this.shouldRecord);
		parcel.writeInt(this.isOffline);
		parcel.writeInt(this.isCustomConversation);
		parcel.writeString(this.language);
		parcel.writeInt(this.org);
	
	}

	/**
	 * Android uses this creator to rebuild Conversation objects and arrays from a Parcel.
	 */
	public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {

		@Override
		public Conversation createFromParcel(Parcel parcel) {
			return new Conversation(parcel);
		}

		@Override
		public Conversation[] newArray(int size) {
			return new Conversation[size];
		}
	};

	/** End of methods for Parcelable Interface **/
}
