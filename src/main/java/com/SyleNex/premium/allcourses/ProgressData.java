/*
 * Holds one progress record as strings and moves it between components through a Parcel. Equality
 * and hashing use only taskType and taskNumber, so records for the same task with different coins
 * or times count as duplicates in sets and maps.
 */
package com.SyleNex.premium.allcourses;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class ProgressData implements Parcelable {

    public String kidId;
    public String taskType;
    public String taskNumber;
    public String coins;
    public String languageId;
    public String stringIdentifier;
    public String taskTime;

    public ProgressData() {

    }

    @Override
    public boolean equals(@Nullable Object obj) {

        if(obj == null)
            return false;
        if(obj == this)
            return true;
        if(!(obj instanceof ProgressData))
            return false;

        ProgressData progressData = (ProgressData)obj;
        // Both fields must be non-null on this object or the call throws; a null field on the
        // other object just compares unequal.
        return this.taskType.equalsIgnoreCase(progressData.taskType) && this.taskNumber.equalsIgnoreCase(progressData.taskNumber);

    }

    @Override
    public int hashCode() {
        // Sums the two fields' hashes, so swapped values (type a with number b, and type b with
        // number a) hash the same.
        return this.taskType.hashCode() + this.taskNumber.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The write order must match the read order in the Parcel constructor field for field; a
        // new field must go at the same position in both.
        parcel.writeString(this.kidId);
        parcel.writeString(this.taskType);
        parcel.writeString(this.taskNumber);
        parcel.writeString(this.coins);
        parcel.writeString(this.languageId);
        parcel.writeString(this.stringIdentifier);
        parcel.writeString(this.taskTime);
    }

    public static final Creator<ProgressData> CREATOR = new Creator<ProgressData>() {
        @Override
        public ProgressData createFromParcel(Parcel parcel) {
            return new ProgressData(parcel);
        }

        @Override
        public ProgressData[] newArray(int size) {
            return new ProgressData[size];
        }
    };

    public ProgressData(Parcel source) {
        this.kidId = source.readString();
        this.taskType = source.readString();
        this.taskNumber = source.readString();
        this.coins = source.readString();
        this.languageId = source.readString();
        this.stringIdentifier = source.readString();
        this.taskTime = source.readString();
    }

}
