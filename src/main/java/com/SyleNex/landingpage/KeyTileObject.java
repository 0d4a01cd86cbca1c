/*
 * Holds two strings, an earn type and its data, as a value that can cross Android component
 * boundaries through a Parcel. equals, hashCode and toString all use both fields, and the Parcel
 * constructor reads them in the order writeToParcel writes them.
 */
package com.SyleNex.landingpage;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.SyleNex.common.CAUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyTileObject implements Parcelable {
    public String earnType;
    public String data;

    public KeyTileObject() {}

    @Override
    public boolean equals(Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is an instance of KeyTileObject or not
          "null instanceof [type]" also returns false */
        if (!(o instanceof KeyTileObject)) {
            return false;
        }

        KeyTileObject keyTileData = (KeyTileObject) o;

        // Equal when both earnType and data match
        return TextUtils.equals(earnType, keyTileData.earnType)
                && TextUtils.equals(data, keyTileData.data);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a null field contributes 0, matching TextUtils.equals, which treats two
        // nulls as equal, so equal objects hash alike.
        int result = earnType != null ? earnType.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // earnType is written under the key type; JSONObject.put with a null value removes the
            // key, so a null field is absent from the output.
            jsonObject.put("type", earnType);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return jsonObject.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order earnType then data must match the reads in the Parcel constructor; swapping
        // either side swaps the fields when unparcelled.
        parcel.writeString(earnType);
        parcel.writeString(data);
    }

    public static final Parcelable.Creator<KeyTileObject> CREATOR
            = new Parcelable.Creator<KeyTileObject>() {
        @Override
        public KeyTileObject createFromParcel(Parcel in) {
            return new KeyTileObject(in);
        }

        @Override
        public KeyTileObject[] newArray(int size) {
            return new KeyTileObject[size];
        }
    };

    public KeyTileObject(Parcel in) {
        earnType = in.readString();
        data = in.readString();
    }
}
