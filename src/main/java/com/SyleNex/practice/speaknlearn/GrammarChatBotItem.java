/*
 * Holds the title, subtitle, image, task number and completion flag of one list item, and lets it
 * be written to and rebuilt from a Parcel.
 */
package com.SyleNex.practice.speaknlearn;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines one list item of the grammar chatbot
 */
public class GrammarChatBotItem  implements Parcelable {



    public String title;
    public String subtitle;
    public String image; // image of the list item
    /**
     * Stays -1 unless it is set or read from a parcel.
     */
    public int taskNum = -1;
    /**
     * Kept as an int rather than a boolean, and 0 by default.
     */
    public int isCompleted = 0;

    public GrammarChatBotItem()
    {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title); // title
        out.writeString(subtitle); // subtitle
        out.writeString(image); // image
        out.writeInt(taskNum); // task number
        out.writeInt(isCompleted); // isCompleted
    }

    /**
     * The Parcelable contract needs this static field named CREATOR to rebuild items and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<GrammarChatBotItem> CREATOR
            = new Parcelable.Creator<GrammarChatBotItem>() {
        public GrammarChatBotItem createFromParcel(Parcel in) {
            return new GrammarChatBotItem(in);
        }

        public GrammarChatBotItem[] newArray(int size) {
            return new GrammarChatBotItem[size];
        }
    };

    public GrammarChatBotItem(Parcel in) {
        title = in.readString(); // title
        subtitle = in.readString(); // subtitle
        image = in.readString(); // image
        taskNum = in.readInt(); // task number
        isCompleted = in.readInt(); // isCompleted
    }


}
