/*
 * doInBackground runs off the main thread and returns null for every failure, leaving the reason
 * in errorMessage. onPostExecute, on the main thread, turns null into onTopicsListFetchFailed and
 * a list into onTopicsListFetchFinished, with the list's size as the count. Like any AsyncTask, an
 * instance can run only once.
 */
package com.SyleNex.premium.utility.topics;

import android.content.Context;
import android.os.AsyncTask;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the private-class topics of a topic list ("default" unless given) with the user's status
 * on each (getPrivateClassTopics), and tells the listener on the main thread.
 */
public class P2PrivateClassTopicsFetcher extends AsyncTask<Void, Void, ArrayList<P2PrivateClassTopic>> {
  public Context context;
  public P2PrivateClassTopicsFetchListener listener;
  public String type;
  /**
   * The message passed on failure unless a later step replaces it.
   */
  public String errorMessage = "Could not load topics";

  public P2PrivateClassTopicsFetcher(Context context, P2PrivateClassTopicsFetchListener listener) {
    this(context, listener, "default");
  }

  public P2PrivateClassTopicsFetcher(Context context, P2PrivateClassTopicsFetchListener listener, String type) {
    // The application context is kept so the task does not hold on to a finished screen.
    this.context = context.getApplicationContext();
    this.listener = listener;
    this.type = type;
  }

  @Override
  public ArrayList<P2PrivateClassTopic> doInBackground(Void... voids) {
    if (!CAUtility.isConnectedToInternet(context)) {
      errorMessage = "No internet connection";
      return null;
    }
    try {
      ArrayList<CAServerParameter> params = new ArrayList<>();
      params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
      params.add(new CAServerParameter("type", type));
      JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(context, "getPrivateClassTopics", params));
      JSONArray list = response.optJSONArray("success");
      // With no success array, the server's error text is used if present: {"error":"Slot full"}
      // gives Slot full, while {} keeps the default.
      if (list == null) {
        errorMessage = response.optString("error", errorMessage);
        return null;
      }
      ArrayList<P2PrivateClassTopic> topics = new ArrayList<>();
      for (int i = 0; i < list.length(); i++) {
        // getJSONObject throws on an entry that is not an object, and the catch then fails the
        // whole fetch with the default message.
        topics.add(new P2PrivateClassTopic(list.getJSONObject(i)));
      }
      return topics;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void onPostExecute(ArrayList<P2PrivateClassTopic> topics) {
    if (topics == null) {
      listener.onTopicsListFetchFailed(errorMessage);
    } else {
      listener.onTopicsListFetchFinished(topics, topics.size());
    }
  }
}
