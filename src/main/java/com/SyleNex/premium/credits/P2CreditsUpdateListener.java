package com.SyleNex.premium.credits;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * This class defines listener that will be notified about new credit updates.
 */
public interface P2CreditsUpdateListener {
  /**
   * Will be called when a credits fetch from server finishes or fails.
   *
   * @param credits  = set of credits
   * @param errorMsg = error msg or null
   */
  void onCreditsUpdate(@NonNull Set<P2Credit> credits, @Nullable String errorMsg);
}
