package com.SyleNex.practice.speaknlearn;

import android.os.Parcel;
import android.os.Parcelable;

/* An answer option of a question */
public class OptionItem implements Parcelable {
    public String optionValue; // Text to display
    public int nextQuestion; // Index of the question that comes next when this option is chosen
    public int coins; // Coins awarded when this option is selected
    public String tip; // Tip shown for this option
    public String correctAnswer; // The correct answer
    public String action; // Actions performed for this option
    public String saveResponseTo; // Keyword the response is saved to
    public String tipCondition; // Condition for showing the tip
    public String nextQuestionCondition; // Condition for going to the next question
    public String dictionary; // Dictionary word shown for this option
    public String optionValueIgnore; // Text to display in ignore mode
    public String tipWithIgnore = ""; // Tip to display in ignore mode
    public String tipDictionary = ""; // Dictionary word to display in ignore mode
    public String phonenumber = "false";
    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    /**
     * Leaves optionValue and the other strings null, except tipWithIgnore, tipDictionary and
     * phonenumber, which keep their defaults.
     */
    public OptionItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. A field added to only one
     * side, or at a different position, shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(optionValue);
        out.writeInt(nextQuestion);
        out.writeInt(coins);
        out.writeString(tip);
        out.writeString(correctAnswer);
        out.writeString(action);
        out.writeString(saveResponseTo);
        out.writeString(tipCondition);
        out.writeString(nextQuestionCondition);
        out.writeString(dictionary);
        out.writeString(optionValueIgnore);
        out.writeString(tipWithIgnore);
        out.writeString(tipDictionary);
        out.writeString(phonenumber);
    }

    /**
     * Reads in the writeToParcel order. The "" and "false" defaults are overwritten by the
     * parcelled values, including null if null was written.
     */
    public OptionItem(Parcel in) {
        optionValue = in.readString();
        nextQuestion = in.readInt();
        coins = in.readInt();
        tip = in.readString();
        correctAnswer = in.readString();
        action = in.readString();
        saveResponseTo = in.readString();
        tipCondition = in.readString();
        nextQuestionCondition = in.readString();
        dictionary = in.readString();
        optionValueIgnore = in.readString();
        tipWithIgnore = in.readString();
        tipDictionary = in.readString();
        phonenumber = in.readString();
    }
}
