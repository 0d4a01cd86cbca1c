/*
 * Holds one tournament level's server fields as strings and flattens them into a Parcel, so they
 * can ride in an Intent extra to TournamentStartActivity.
 */
package com.SyleNex.practice.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tournament Item class to pass info from Server to UI
 */
public class TournamentGameItem implements Parcelable {
    public String id;
    public String level;
    public String description;
    public String awards;
    public String entry;
    public String lobbySize;
    public String title;
    public String startTime;
    public String endTime;
    public String levelDescription;
    public String imagePath;

    public TournamentGameItem() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(level);
        parcel.writeString(description);
        parcel.writeString(awards);
        parcel.writeString(entry);
        parcel.writeString(lobbySize);
        parcel.writeString(title);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(levelDescription);
        parcel.writeString(imagePath);
    }

    /**
     * Android looks up this static CREATOR to rebuild items from a Parcel, including when reading
     * the Intent extra.
     */
    public static final Parcelable.Creator<TournamentGameItem> CREATOR = new Parcelable.Creator<TournamentGameItem>() {
        public TournamentGameItem createFromParcel(Parcel in) {
            return new TournamentGameItem(in);
        }

        public TournamentGameItem[] newArray(int size) {
            return new TournamentGameItem[size];
        }
    };

    public TournamentGameItem(Parcel in) {
        id = in.readString();
        level = in.readString();
        description = in.readString();
        awards = in.readString();
        entry = in.readString();
        lobbySize = in.readString();
        title = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        levelDescription = in.readString();
        imagePath = in.readString();
    }
}
