/*
 * Fetches the video catalogue for the user's source language from the server in a background job,
 * rewrites the local video table with it, and then reports how the sync went. enqueueWork
 * schedules onHandleWork, which calls the getVideoDetails action synchronously. It replaces the
 * stored rows only when the success array has entries and saves each entry with defaults for
 * optional keys. The job ends with a local broadcast whose message extra is Success, Empty or
 * failed.
 */
package com.SyleNex.practice.videos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDownloadService extends CAJobIntentService {



	/**
	 * Scheduling errors are swallowed and printed only in debug mode, so a failed enqueue runs no
	 * work and sends no broadcast.
	 */
	public static void enqueueWork(Context context, Intent work) {
		try {
			// JobIntentService needs the same job id on every enqueue for this service class.
			JobIntentService.enqueueWork(context, VideoDownloadService.class, 1086, work);
		}catch (Exception e){
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	@Override
	public void onHandleWork(@NonNull Intent intent) {

		// Stays failed unless a success array is parsed; a response with no success key, or one
		// whose success is not an array, also ends as failed.
		String result = "failed";
		DatabaseInterface database = new DatabaseInterface(getBaseContext());
		try {
			ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
			nameValuePairs.add(new CAServerParameter("video", "true"));
			nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));

			String success = CAServerInterface.callPHPActionSync(this, "getVideoDetails", nameValuePairs);
			JSONObject jsonObject = new JSONObject(success);
			if (jsonObject.has("success") && jsonObject.get("success") instanceof JSONArray) {
			   JSONArray jsonArray =  jsonObject.getJSONArray("success");

			   //refetched data, so clear old table.
                if(jsonArray.length() > 0) {
                    // Old rows are cleared only for a non-empty array, so an empty response keeps
                    // the previous videos and reports Empty.
                    try {
                        database.clearVideoData(0);
                    } catch (Exception e) {
						e.printStackTrace();
                    }
                }
			   // Falls back to "0" when an entry has no "isYoutubeLink".
			   String isYoutubeLink = "0";
			   for(int index = 0; index < jsonArray.length() ; index++) {
				   jsonObject =  jsonArray.getJSONObject(index);
				   // getString throws on a missing required key; the outer catch then sets failed,
				   // leaving the table cleared and holding only the entries saved before it.
				   String id = jsonObject.getString("id");
				   String title = jsonObject.getString("title");
				   String category = jsonObject.getString("category");
				   String content = jsonObject.getString("content");
				   String coin = jsonObject.getString("coin");
				   String image = "";
				   if (jsonObject.has("image"))
					   image = jsonObject.getString("image");
				   String createdAt = jsonObject.getString("createdAt");
				   String difficulty = "Moderate";
				   if (jsonObject.has("difficulty"))
					   difficulty = jsonObject.getString("difficulty");
				   String path = "";
				   if (jsonObject.has("path"))
					   path = jsonObject.getString("path");
				   String questionCount = jsonObject.getString("questionCount");
				   String wordCount = jsonObject.getString("wordCount");
				   int offset = 0;
				   // Stored question offset for this id is looked up before the row is saved and
				   // passed to the save.
				   offset = database.checkQuestionDataForVideoId(id, 0);
					isYoutubeLink = jsonObject.optString("isYoutubeLink", "0");

					String source = "SyleNex";
					if (jsonObject.has("source"))
						source = jsonObject.getString("source");
					// Null, empty and the literal text null, in any case, all fall back to the
					// default source.
					if(source == null || source.isEmpty() || "".equals(source) || "null".equalsIgnoreCase(source)){
						source = "SyleNex";
					}
				    // optString yields an empty string for a missing key, so these four values are
				    // never null.
				    String shouldTrack = jsonObject.optString("shouldTrack");
				   String showAds = jsonObject.optString("showAds");
					String orientation = jsonObject.optString("orientation");
					String bg_color = jsonObject.optString("bgColor");
					Log.d("TrackingShould", "Inside vid d service: "+shouldTrack+" ; "+showAds);
				try {
					// A failed save is only printed; the loop continues and the result still
					// becomes Success.
					database.SaveVideoData(id, title, category, content, image, "english", createdAt, coin, difficulty, path, questionCount, wordCount, offset,isYoutubeLink,source,shouldTrack,showAds,orientation,bg_color,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				   result = "Success";
			   }
				Log.i("VideoDetails", "jsonArray = " + jsonArray.length() + " jsonArray = " + jsonArray);

				if (jsonArray.length() == 0) {
					result = "Empty";
				}
			}

		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
			result = "failed";
		}

		/*Broadcast the video sync result*/
		Intent broadcastIntent = new Intent("com.syleNex.video.sync");
		// Receivers filter on the com.syleNex.video.sync action and read the outcome from the
		// message extra.
		broadcastIntent.putExtra("message", result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

	}
}
