/*
 * Parcelable descriptor of one course category (title, subtitle, category key, priority) handed to
 * the category list screen, which also serves as its own comparator ordering items by descending
 * priority.
 */
package com.SyleNex.premium.allcourses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class PremiumCourseItem implements Parcelable, Comparator<PremiumCourseItem> {

    public String title;
    public String subtitle;
    public String category;
    public int priority;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(category);
        parcel.writeInt(priority);
    }

    public static final Creator<PremiumCourseItem> CREATOR = new Creator<PremiumCourseItem>() {
        @Override
        public PremiumCourseItem createFromParcel(Parcel parcel) {
            return new PremiumCourseItem(parcel);
        }

        @Override
        public PremiumCourseItem[] newArray(int i) {
            return new PremiumCourseItem[i];
        }
    };

    public PremiumCourseItem(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        category = in.readString();
        priority = in.readInt();
    }

    /**
     * Used both to build items field by field and as a throwaway comparator instance for sorting.
     */
    public PremiumCourseItem() {
    }

    /**
     * Higher priority sorts first, e.g. 7 before 2; equal priorities return 0, so a stable sort
     * keeps their existing order.
     */
    @Override
    public int compare(PremiumCourseItem first, PremiumCourseItem second) {
        if (first.priority > second.priority) {
            return -1;
        } else if (first.priority == second.priority) {
            return 0;
        } else {
            return 1;
        }
    }
}
