/*
 * Keeps the app-wide set of P2Credit values, built from JSON returned by
 * CreditsFetchTask.loadCachedCredits or delivered to the fetch callbacks. shared() hands out one
 * lazily created instance. fetch() starts a CreditsFetchTask with this manager as its callback,
 * and onFetchFinished or onFetchFailed then update the set and notify the optional listener. After
 * a failure that leaves the set empty, a retry is scheduled. Each call to loadCredits replaces the
 * whole set and sends ActionCreditsDidUpdate through LocalBroadcastManager, which
 * P2UtilityFragment listens for.
 */
package com.SyleNex.premium.credits;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import unnamed.CreditsFetchCallback;
import unnamed.CreditsFetchTask;

/**
 * This class manages P2 credits.
 */
final public class P2CreditsManager implements CreditsFetchCallback {
  public static final String ActionCreditsDidUpdate = "P2CreditsManager.ActionCreditsDidUpdate";

  public Set<P2Credit> credits = new HashSet<>();

  public Timer refreshTimer;

  public static P2CreditsManager instance;

  @NonNull
  public static P2CreditsManager shared() {
    if (instance != null) return instance;
    instance = new P2CreditsManager();
    return instance;
  }

  /**
   * Uses the returned value only when it is a JSONObject; anything else leaves the current set
   * untouched and sends no broadcast. Returns this for chaining.
   */
  public P2CreditsManager update() {
    Object object = CreditsFetchTask.loadCachedCredits(CAApplication.getApplication());
    if (object instanceof JSONObject) loadCredits((JSONObject) object);
    return this;
  }

  public final void loadCredits(JSONObject object) {
    // Clearing first means the set mirrors only this payload. An entry that is not an object or
    // lacks maxClasses or classesTaken is skipped by the catch, and a missing is_consumed reads as
    // false. Keys differing only in case collapse to the first one added, since P2Credit equality
    // ignores case.
    credits.clear();
    for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
      String key = iterator.next();
      try {
        JSONObject jsonObject = object.getJSONObject(key);
        int max = jsonObject.getInt("maxClasses");
        int taken = jsonObject.getInt("classesTaken");
        boolean isExpired = jsonObject.optBoolean("is_consumed");
        credits.add(new P2Credit(key, max, taken, isExpired));
      } catch (Throwable ignore) {
      }
    }
    // The broadcast goes out even when every entry was skipped and the set is empty.
    Intent didFetchIntent =
      new Intent(ActionCreditsDidUpdate);
    LocalBroadcastManager.getInstance(CAApplication.getApplication()).sendBroadcast(
      didFetchIntent);
  }

  public void fetch(@Nullable P2CreditsUpdateListener updateListener) {
    CreditsFetchTask fetchTask =
      new CreditsFetchTask(CAApplication.getApplication(), this, updateListener);
    // Runs on the shared thread pool, so overlapping fetches can run in parallel rather than
    // queueing.
    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Nullable
  public P2Credit get(String key) {
    for (P2Credit credit : credits){
      // Case-sensitive linear scan over the set; returns the first match or null.
      if (credit.type.equals(key)) return credit;
    }
    return null;
  }

  //<editor-fold desc="CreditsFetchCallback">
  @Override
  public void onFetchFailed(@NonNull String message,
                            @NonNull WeakReference<P2CreditsUpdateListener> updateListener) {
    // The listener receives the set as it stood before the failure, together with the message.
    if (updateListener.get() != null) {
      updateListener.get().onCreditsUpdate(credits, message);
    }
    // With credits already loaded, any pending retry is cancelled and nothing more is scheduled.
    if (!credits.isEmpty()) {
      if (refreshTimer != null) {
        refreshTimer.cancel();
        refreshTimer = null;
      }
      return;
    }
    if (refreshTimer != null) refreshTimer.cancel();
    // Replacing the timer keeps at most one retry pending from this path. The retry runs 30 s (30
    // × 1000 ms) later on the Timer's own thread with no listener, and if it fails while the set
    // is still empty, the cycle repeats.
    refreshTimer = new Timer();
    refreshTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        fetch(null);
      }
    }, 30L * 1000L);
  }

  @Override
  public void onFetchFinished(@NonNull JSONObject object,
                              @NonNull WeakReference<P2CreditsUpdateListener> updateListener) {
    // Loading first means the broadcast has already gone out and the listener sees the new set.
    loadCredits(object);
    if (updateListener.get() != null) {
      updateListener.get().onCreditsUpdate(credits, null);
    }
  }
  //</editor-fold>
}
