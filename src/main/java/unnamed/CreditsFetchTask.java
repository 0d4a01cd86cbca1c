/*
 * Runs one credits request in the background and reports to the callback on the main thread.
 * doInBackground returns either the success object or a String message. onPostExecute then picks
 * onFetchFinished or onFetchFailed by that type and passes along the weak listener.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fetches the user's class credits (getUserClassCredits): an object keyed by credit type, each with
 * maxClasses, classesTaken and is_consumed. A fetched object is cached under P2_CREDITS_DATA, which
 * loadCachedCredits reads back.
 */
public class CreditsFetchTask extends AsyncTask<Void, Void, Object> {
  public static final String KEY_CACHE = "P2_CREDITS_DATA";

  public Context context;
  public CreditsFetchCallback callback;
  /**
   * Held weakly so a pending fetch does not keep the listener alive; the callback may find get()
   * returning null, also when null was passed in.
   */
  public WeakReference<P2CreditsUpdateListener> updateListener;

  public CreditsFetchTask(Context context, CreditsFetchCallback callback, @Nullable P2CreditsUpdateListener updateListener) {
    this.context = context;
    this.callback = callback;
    this.updateListener = new WeakReference<>(updateListener);
  }

  /** The cached credits object, or null when none is cached or it does not parse. */
  @Nullable
  public static Object loadCachedCredits(Context context) {
    try {
      String cached = Preferences.get(context, KEY_CACHE, "");
      // A string that isValidString rejects gives null without parsing, and a parse error gives
      // null too.
      return CAUtility.isValidString(cached) ? new JSONObject(cached) : null;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public Object doInBackground(Void... voids) {
    if (!CAUtility.isConnectedToInternet(context)) {
      // This message is returned without making any request.
      return "No internet connection";
    }
    try {
      ArrayList<CAServerParameter> params = new ArrayList<>();
      params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
      JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(context, "getUserClassCredits", params));
      JSONObject success = response.optJSONObject("success");
      if (success == null) {
        // The server's "error" text is used when present, otherwise the generic message.
        return response.optString("error", "Could not fetch credits");
      }
      // The cache is written only once a success object arrives, so a failed fetch keeps the older
      // cached credits.
      Preferences.put(context, KEY_CACHE, success.toString());
      return success;
    } catch (Exception e) {
      return "Could not fetch credits";
    }
  }

  @Override
  public void onPostExecute(Object result) {
    if (result instanceof JSONObject) {
      callback.onFetchFinished((JSONObject) result, updateListener);
    } else {
      // Every non-JSONObject result here is one of the message strings from doInBackground.
      callback.onFetchFailed(String.valueOf(result), updateListener);
    }
  }
}
