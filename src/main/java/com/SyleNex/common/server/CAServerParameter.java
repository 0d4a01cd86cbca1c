/*
 * Holds one string key and value and round-trips them through a Parcel in a fixed order; from
 * turns a flat argument list into a list of such pairs.
 */
package com.SyleNex.common.server;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A class for storing a key value pair
 *
 */
public class CAServerParameter implements Parcelable {

    public String key;

    public String value;

    public CAServerParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Pairs arguments in order as key then value, and drops an odd trailing argument. For example,
     * from("a", "1", "b") gives one entry, a: 1, and no arguments give an empty list.
     */
    public static ArrayList<CAServerParameter> from(String ... parameters) {
        ArrayList<CAServerParameter> serverParameters = new ArrayList<>();
        for (int i = 0; i < parameters.length; i += 2) {
            if (i + 1 >= parameters.length) {
                break;
            }

            serverParameters.add(new CAServerParameter(parameters[i], parameters[i + 1]));

        }

        return serverParameters;
    }

    @Override
    public int hashCode() {
        // Key or value may be null, which a parcel can produce.
        return (key == null ? 0 : key.hashCode()) + (value == null ? 0 : value.hashCode()) + 123;
    }

    @Override
    public String toString() {
        // A null key or value prints as "null".
        return key + ": " + value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor's read order: key first, then value.
        out.writeString(key);
        out.writeString(value);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CAServerParameter> CREATOR = new Parcelable.Creator<CAServerParameter>() {

        @Override
        public CAServerParameter createFromParcel(Parcel source) {
            return new CAServerParameter(source);
        }

        @Override
        public CAServerParameter[] newArray(int size) {
            return new CAServerParameter[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; readString returns null for a string
     * written as null.
     */
    public CAServerParameter(Parcel in) {
        key = in.readString();
        value = in.readString();
    }
}
