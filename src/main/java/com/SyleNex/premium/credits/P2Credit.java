/*
 * Holds one credit bucket of a given type with its limit, usage and expiry, and implements
 * Parcelable so it can be written to and read back from a Parcel. Identity rests on the type
 * alone, compared without case, so a HashSet of these keeps one entry per type.
 */
package com.SyleNex.premium.credits;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * This class defines model for premium credits.
 */
public class P2Credit implements Parcelable {

  public static String KeyPrivateClasses = "PRIVATE_LIVE_CLASSES";

  public static String KeyWebinars = "LIVE_WEBINAR";

  public static String KeySpeakingFeedback = "FEEDBACK_SPEAKING";

  public static String KeyWritingFeedback = "FEEDBACK_WRITING";

  @NonNull
  public String type;

  /**
   * Max allowed credits.
   */
  public int max;

  /**
   * Taken credits.
   */
  public int taken;

  /**
   * True if credits have expired
   */
  public boolean expired;

  public static final Creator<P2Credit> CREATOR = new Creator<P2Credit>() {
    @Override
    public P2Credit createFromParcel(Parcel source) {
      // Reads fields in the order writeToParcel wrote them; a null type yields null and leaves the
      // three ints unread.
      String type = source.readString();
      if (type != null) {
        // The constructor clamps again, so restored values obey the same limits as new ones.
        return new P2Credit(type, source.readInt(), source.readInt(), source.readInt() == 1);
      }
      return null;
    }

    @Override
    public P2Credit[] newArray(int size) {
      return new P2Credit[size];
    }
  };

  public P2Credit(@NonNull String type, int max, int taken, boolean isExpired) {
    this.type = type;
    // Negative limits become 0 and taken is capped at the limit: max 10, taken 12 gives taken 10;
    // max -3 gives max 0 and so taken at most 0.
    this.max = Math.max(0, max);
    this.taken = Math.min(taken, this.max);
    this.expired = isExpired;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    // Only type is compared, so two credits with different counts are equal; hashCode lowercases
    // with Locale.US to match this for types that differ in ASCII case.
    if (obj instanceof P2Credit) return ((P2Credit) obj).type.equalsIgnoreCase(this.type);
    return false;
  }

  @Override
  public int hashCode() {
    return type.toLowerCase(Locale.US).hashCode();
  }

  /**
   * Amount of credits left to consume.
   */
  public int left() {
    // An expired credit has nothing left; otherwise max 5, taken 2 gives 3, and the result never
    // drops below 0.
    if (expired) return 0;
    return Math.max(0, max - taken);
  }

  @NonNull
  @Override
  public String toString() {
    return "(" + type + ", " + max + ", " + taken + ", " + expired + ")";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(type);
    dest.writeInt(max);
    dest.writeInt(taken);
    // The boolean is stored as 1 or 0 and decoded by readInt() == 1 in CREATOR.
    dest.writeInt(expired ? 1 : 0);
  }
}
