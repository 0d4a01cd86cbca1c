/*
 * Holds one question from a player's side of a match (text, options, correct and selected answer,
 * coins, time and coinsMax) and moves it through a Parcel. writeToParcel writes five strings and
 * then three ints, and the Parcel constructor reads them back in that same order, which must stay
 * aligned.
 */
package com.SyleNex.practice.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerItem implements Parcelable
{
	public static final Creator<PlayerItem> CREATOR = new Creator<PlayerItem>()
	{
		public PlayerItem createFromParcel(Parcel in)
		{
			return new PlayerItem(in);
		}

		public PlayerItem[] newArray(int size)
		{
			return new PlayerItem[size];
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
		dest.writeString(questionId);
		dest.writeString(question);
		dest.writeString(options);
		dest.writeString(correctAnswer);
		dest.writeString(selectedOption);
		dest.writeInt(coins);
		dest.writeInt(time);
		dest.writeInt(coinsMax);
	}


	public PlayerItem(Parcel in)
	{
		this.questionId = in.readString();
		this.question = in.readString();
		this.options = in.readString();
		this.correctAnswer = in.readString();
		this.selectedOption = in.readString();
		this.coins = in.readInt();
		this.time = in.readInt();
		this.coinsMax = in.readInt();
	}


	/**
	 * Leaves the strings null and the ints 0, for callers that fill the public fields directly.
	 */
	public PlayerItem()
	{

	}

	public String questionId;
	public String question;
	public String options;
	public String correctAnswer;
	public String selectedOption;
	public int coins;
	public int time;
	public int coinsMax;
}
