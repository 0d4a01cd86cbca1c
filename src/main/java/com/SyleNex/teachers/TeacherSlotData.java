/*
 * Holds one bookable teacher slot as a Parcelable value: teacher id, price, topics, duration, and
 * the slot's start and end, each kept as strings in GMT and local forms and split into date-time,
 * date and time parts, plus a selection flag. Equality and hashing look only at the GMT start
 * date-time and the local end date-time, ignoring case, so slots with equal times match even when
 * price or topics differ. The parcel methods write and read every field in one fixed order, which
 * the constructor and writeToParcel must keep in step.
 */
package com.SyleNex.teachers;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class TeacherSlotData implements Parcelable {
    public String teacherId;
    public float price;
    public String topics;
    public String duration;
    public String slotStartDateTimeGMT;
    public String slotEndDateTimeGMT;
    public String slotStartDateTimeLocal;
    public String slotEndDateTimeLocal;
    public String slotStartDateGMT;
    public String slotEndDateGMT;
    public String slotStartDateLocal;
    public String slotEndDateLocal;
    public String slotStartTimeGMT;
    public String slotEndTimeGMT;
    public String slotStartTimeLocal;
    public String slotEndTimeLocal;
    /**
     * Carried through the parcel but left out of equals, hashCode and toString, so toggling it
     * never changes a slot's identity.
     */
    public boolean isSelected;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) return false;
        if(obj == this) return true;
        if(obj instanceof TeacherSlotData == false) return false;
        TeacherSlotData slotData = (TeacherSlotData) obj;
        // Only these two time strings decide equality; both objects must have them set, because
        // equalsIgnoreCase is called on this object's values.
        return this.slotStartDateTimeGMT.equalsIgnoreCase(slotData.slotStartDateTimeGMT) && this.slotEndDateTimeLocal.equalsIgnoreCase(slotData.slotEndDateTimeLocal);
    }

    @Override
    public int hashCode() {
        // Sums the two case-folded hashes, so any two slots that equals treats as the same get the
        // same hash.
        return foldedHash(this.slotStartDateTimeGMT) + foldedHash(this.slotEndDateTimeLocal);
    }

    // Case-insensitive hash matching equalsIgnoreCase, folding each char to upper then lower case.
    private static int foldedHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // The usual 31-based string hash over folded chars, so "ab" and "AB" both give
            // 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        // Lists every field except isSelected, in an order that differs from the parcel order.
        return "price : "+price+", topics : "+topics+", teacherId : "+teacherId+", duration : "+duration+", slotStartDateTimeGMT : "+slotStartDateTimeGMT+", slotEndDateTimeGMT : "+
                slotEndDateTimeGMT+", slotStartDateTimeLocal : "+slotStartDateTimeLocal+", slotEndDateTimeLocal : "+slotEndDateTimeLocal+", slotStartDateGMT : "+
                slotStartDateGMT+", slotEndDateGMT : "+slotEndDateGMT+", slotStartDateLocal : "+slotStartDateLocal+", slotEndDateLocal : "+slotEndDateLocal+", slotStartTimeGMT : "+
        slotStartTimeGMT +", slotEndTimeGMT : "+slotEndTimeGMT+", slotStartTimeLocal : "+slotStartTimeLocal+", slotEndTimeLocal : "+slotEndTimeLocal+", ";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly, or
        // fields are read into the wrong members.
        dest.writeString(this.teacherId);
        dest.writeFloat(this.price);
        dest.writeString(this.topics);
        dest.writeString(this.duration);
        dest.writeString(this.slotStartDateTimeGMT);
        dest.writeString(this.slotEndDateTimeGMT);
        dest.writeString(this.slotStartDateTimeLocal);
        dest.writeString(this.slotEndDateTimeLocal);
        dest.writeString(this.slotStartDateGMT);
        dest.writeString(this.slotEndDateGMT);
        dest.writeString(this.slotStartDateLocal);
        dest.writeString(this.slotEndDateLocal);
        dest.writeString(this.slotStartTimeGMT);
        dest.writeString(this.slotEndTimeGMT);
        dest.writeString(this.slotStartTimeLocal);
        dest.writeString(this.slotEndTimeLocal);
        // The boolean travels as one byte, 1 or 0; the reader turns any nonzero byte back into
        // true.
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
    }

    public TeacherSlotData() {
    }

    public TeacherSlotData(Parcel in) {
        this.teacherId = in.readString();
        this.price = in.readFloat();
        this.topics = in.readString();
        this.duration = in.readString();
        this.slotStartDateTimeGMT = in.readString();
        this.slotEndDateTimeGMT = in.readString();
        this.slotStartDateTimeLocal = in.readString();
        this.slotEndDateTimeLocal = in.readString();
        this.slotStartDateGMT = in.readString();
        this.slotEndDateGMT = in.readString();
        this.slotStartDateLocal = in.readString();
        this.slotEndDateLocal = in.readString();
        this.slotStartTimeGMT = in.readString();
        this.slotEndTimeGMT = in.readString();
        this.slotStartTimeLocal = in.readString();
        this.slotEndTimeLocal = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays when the parcel is unpacked.
     */
    public static final Parcelable.Creator<TeacherSlotData> CREATOR = new Parcelable.Creator<TeacherSlotData>() {
        @Override
        public TeacherSlotData createFromParcel(Parcel source) {
            return new TeacherSlotData(source);
        }

        @Override
        public TeacherSlotData[] newArray(int size) {
            return new TeacherSlotData[size];
        }
    };
}
