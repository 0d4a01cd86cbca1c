/*
 * Pairs an ordering number with a setup fragment class so the pair can travel through a Parcel.
 * Equality and hash code depend only on order, so two instances with the same order count as one
 * entry whatever their classes. The class is written as its fully qualified name and resolved
 * again with Class.forName when read back.
 */
package com.SyleNex.initial;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionalInfo implements Parcelable {
    public int order;
    public Class<? extends InitialSetupFragment> fragmentClass;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof OptionalInfo) {
            return ((OptionalInfo)obj).order == this.order;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (int, then class name) must match the read order in the Parcel
        // constructor.
        dest.writeInt(order);
        dest.writeString(fragmentClass.getName());
    }

    public static final Parcelable.Creator<OptionalInfo> CREATOR = new Parcelable.Creator<OptionalInfo>() {
        public OptionalInfo createFromParcel(Parcel in) {
            return new OptionalInfo(in);
        }

        public OptionalInfo[] newArray(int size) {
            return new OptionalInfo[size];
        }
    };

    public OptionalInfo(int order, Class<? extends InitialSetupFragment> fragment) {
        this.order = order;
        this.fragmentClass = fragment;
    }

    public OptionalInfo(Parcel in) {
        order = in.readInt();
        try {
            //noinspection unchecked
            fragmentClass = (Class<? extends InitialSetupFragment>) Class.forName(in.readString());
        } catch (Throwable e ) {
            // Any failure to resolve the class name, including a null string from the parcel, is
            // rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
