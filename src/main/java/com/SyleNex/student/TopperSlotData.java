/*
 * Holds a topic label, a selection flag and an isButton string as a Parcelable, so instances can
 * be put in intents and bundles. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.SyleNex.student;

import android.os.Parcel;
import android.os.Parcelable;

public class TopperSlotData implements Parcelable {

    public String topics;
    public boolean isSelected;
    public String isButton;

    public TopperSlotData(){};

    @Override
    public String toString() {
        return "topics : " + topics +
                ", isButton : " + isButton;
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<TopperSlotData> CREATOR = new Creator<TopperSlotData>() {
        @Override
        public TopperSlotData createFromParcel(Parcel in) {
            return new TopperSlotData(in);
        }

        @Override
        public TopperSlotData[] newArray(int size) {
            return new TopperSlotData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topics);
        // The boolean is written as a byte, 1 or 0, and read back as any non-zero value meaning
        // true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(isButton);
    }

    public TopperSlotData(Parcel in) {
        topics = in.readString();
        isSelected = in.readByte() != 0;
        isButton = in.readString();
    }
}
