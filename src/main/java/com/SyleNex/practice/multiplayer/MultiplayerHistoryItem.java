/*
 * Carries one finished multiplayer match for the history screens and lets Android pass it between
 * components through a Parcel. writeToParcel and the Parcel constructor walk the same eighteen
 * fields in the same order, and that order is the whole format: there are no tags or lengths, so
 * each read takes whatever the matching write put at that position. Most values travel as strings,
 * lobbyRank as an int, and the three flags as single bytes.
 */
package com.SyleNex.practice.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiplayerHistoryItem implements Parcelable
{
	/**
	 * Used by Android to rebuild items and arrays of them; createFromParcel hands straight to the
	 * Parcel constructor.
	 */
	public static final Creator<MultiplayerHistoryItem> CREATOR = new Creator<MultiplayerHistoryItem>()
    {
        public MultiplayerHistoryItem createFromParcel(Parcel in)
        {
            return new MultiplayerHistoryItem(in);
        }

        public MultiplayerHistoryItem[] newArray(int size)
        {
            return new MultiplayerHistoryItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(createdAt);
        dest.writeString(myScore);
        dest.writeString(opponentScore);
        dest.writeString(opponentHelloCode);
        dest.writeString(opponentImage);
        dest.writeString(opponentName);
        dest.writeString(gameStatus);
        dest.writeString(gameType);
        dest.writeString(tileType);
        // Each boolean goes out as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isFriendlyMatch ? 1 : 0));
        dest.writeString(lobbyId);
        dest.writeString(title);
        dest.writeString(smallImage);
        dest.writeString(lobbySize);
        dest.writeInt(lobbyRank);
        dest.writeByte((byte) (isPro ? 1 : 0));
        dest.writeByte((byte) (isGold ? 1 : 0));
        dest.writeString(challengeId);
    }


    /**
     * Must read in exactly the order writeToParcel writes; adding or moving a field on one side
     * only shifts every later value, so a string could be read where the lobbyRank int was
     * written.
     */
    public MultiplayerHistoryItem(Parcel in)
    {
        this.createdAt = in.readString();
        this.myScore = in.readString();
        this.opponentScore = in.readString();
        this.opponentHelloCode = in.readString();
        this.opponentImage = in.readString();
        this.opponentName = in.readString();
        this.gameStatus = in.readString();
        this.gameType = in.readString();
        this.tileType = in.readString();
        this.isFriendlyMatch = in.readByte() != 0;
        this.lobbyId = in.readString();
        this.title = in.readString();
        this.smallImage = in.readString();
        this.lobbySize = in.readString();
        this.lobbyRank = in.readInt();
        this.isPro = in.readByte() != 0;
        this.isGold = in.readByte() != 0;
        this.challengeId = in.readString();
    }


    /**
     * Leaves every string null, the flags false and lobbyRank 0, for callers that fill the public
     * fields directly.
     */
    public MultiplayerHistoryItem()
    {
    }

    public String createdAt;
    public String myScore;
    public String opponentScore;
    public String opponentHelloCode;
    public String opponentImage;
    public String opponentName;
    public String gameStatus;
    public String gameType;
    public String tileType;
    public boolean isFriendlyMatch;
    public String lobbyId;
    public String title;
    public String smallImage;
    public String lobbySize;
    public int lobbyRank;
    public boolean isPro;
    public boolean isGold;
    public String challengeId;
}
