/*
 * Holds a text and its translation, and can travel in a Parcel, for example inside Bundle extras
 * or intent extras.
 */
package com.SyleNex.lessons.slides.base.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a lesson summary: a text and its translation.
 */
public class SummaryData implements Parcelable {
    public String text;
    public String translation;

    public SummaryData(String text, String translation) {
        this.text = text;
        this.translation = translation;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: text first, then
     * translation.
     */
    public SummaryData(Parcel in) {
        text = in.readString();
        translation = in.readString();
    }

    public String getText() {
        return text;
    }

    public String getTranslation() {
        return translation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(translation);
    }

    /**
     * Parcelable needs this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SummaryData> CREATOR = new Creator<SummaryData>() {
        @Override
        public SummaryData createFromParcel(Parcel in) {
            return new SummaryData(in);
        }

        @Override
        public SummaryData[] newArray(int size) {
            return new SummaryData[size];
        }
    };
}
