package unnamed;

import androidx.annotation.NonNull;

import com.SyleNex.premium.credits.P2CreditsUpdateListener;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Told how a CreditsFetchTask ended: the credits object the server sent, or the message of the
 * failure. The listener is the one the fetch was started for.
 */
public interface CreditsFetchCallback {
  void onFetchFailed(@NonNull String message, @NonNull WeakReference<P2CreditsUpdateListener> updateListener);

  void onFetchFinished(@NonNull JSONObject object, @NonNull WeakReference<P2CreditsUpdateListener> updateListener);
}
