package com.SyleNex.job.JobItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One row of the job filter screen: a "header", or an "item" that is a checkbox (status 1 when
 * ticked), a "Dropdown" or a "Search" (the chosen values in selectedItems, picked from items).
 * Filters are equal when type, subType and title match, so a copy handed through a Parcel still
 * finds its row.
 */
public class JobFilterItem implements Parcelable {

    public String type;
    public String subType;
    public String title;
    public String hint;
    public int count;
    public int status;
    public ArrayList<String> items;
    public ArrayList<String> selectedItems;

    public JobFilterItem() {
    }

    protected JobFilterItem(Parcel in) {
        type = in.readString();
        subType = in.readString();
        title = in.readString();
        hint = in.readString();
        count = in.readInt();
        status = in.readInt();
        items = in.createStringArrayList();
        selectedItems = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeString(title);
        dest.writeString(hint);
        dest.writeInt(count);
        dest.writeInt(status);
        dest.writeStringList(items);
        dest.writeStringList(selectedItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JobFilterItem> CREATOR = new Creator<JobFilterItem>() {
        @Override
        public JobFilterItem createFromParcel(Parcel in) {
            return new JobFilterItem(in);
        }

        @Override
        public JobFilterItem[] newArray(int size) {
            return new JobFilterItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JobFilterItem)) {
            return false;
        }
        JobFilterItem other = (JobFilterItem) o;
        return same(type, other.type) && same(subType, other.subType) && same(title, other.title);
    }

    @Override
    public int hashCode() {
        return (type + "/" + subType + "/" + title).hashCode();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
