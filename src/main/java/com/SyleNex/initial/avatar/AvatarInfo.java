/*
 * Parcelable pair of a drawable resource id and a gender label for one avatar choice, saved in and
 * restored from the fragment's state bundle. The int is written before the string and read back in
 * the same order, and equality compares only the drawable id.
 */
package com.SyleNex.initial.avatar;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

/**
 * Model class for Avatars
 */

public class AvatarInfo implements Parcelable {

    public static final Creator<AvatarInfo> CREATOR = new Creator<AvatarInfo>() {
        @Override
        public AvatarInfo[] newArray(int size) {
            return new AvatarInfo[size];
        }

        @Override
        public AvatarInfo createFromParcel(Parcel source) {
            // Reads the int and then the string, mirroring writeToParcel; changing the order in
            // only one place corrupts restored selections.
            return new AvatarInfo(source.readInt(), source.readString());
        }
    };
    public String gender;
    @DrawableRes
    public int drawableRes;

    public AvatarInfo(@DrawableRes int drawableRes, String gender) {
        this.drawableRes = drawableRes;
        this.gender = gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AvatarInfo) {
            return ((AvatarInfo) obj).drawableRes == drawableRes;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
       dest.writeInt(drawableRes);
       dest.writeString(gender);
    }
}
