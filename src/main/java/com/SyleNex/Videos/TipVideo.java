/*
 * Holds one tip video's display and playback fields, filled from server JSON, and can be passed
 * between components as a Parcelable. equals compares id and type ignoring case, and equals and
 * hashCode both need non-null id and type.
 */
package com.SyleNex.Videos;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class TipVideo implements Parcelable
{
    public String path;
    public String title;
    public String subTitle;
    public String category;
    public String date;
    public String views;
    public String image;
    public String type;
    public String name;
    public int height;
    public int width;
    public String id;
    public int status;

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null) {
            return false;
        }

        if(obj == this) {
            return true;
        }

        if (!(obj instanceof TipVideo)){
            return false ;
        }

        TipVideo chatVideo = (TipVideo) obj;

        return ((chatVideo.id.equalsIgnoreCase(id)) && (chatVideo.type.equalsIgnoreCase(type)));
    }

    @Override
    public int hashCode()
    {
        return id.hashCode() + type.hashCode();
    }

    @NonNull
    @Override
    public String toString()
    {
        return "type = " + type + " ,id = " + id + " ,status = " + status;
    }

    public static final Creator<TipVideo> CREATOR = new Creator<TipVideo>() {
        public TipVideo createFromParcel(Parcel in) {
            return new TipVideo(in);
        }

        public TipVideo[] newArray(int size) {
            return new TipVideo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor: ten strings, then
     * height, width and status.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(title);
        out.writeString(subTitle);
        out.writeString(category);
        out.writeString(date);
        out.writeString(views);
        out.writeString(image);
        out.writeString(type);
        out.writeString(name);
        out.writeString(id);
        out.writeInt(height);
        out.writeInt(width);
        out.writeInt(status);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other.
     */
    public TipVideo(Parcel in) {
        path = in.readString();
        title = in.readString();
        subTitle = in.readString();
        category = in.readString();
        date = in.readString();
        views = in.readString();
        image = in.readString();
        type = in.readString();
        name = in.readString();
        id = in.readString();
        height = in.readInt();
        width = in.readInt();
        status = in.readInt();
    }

    /**
     * Used when parsing server JSON; fields start as null or 0.
     */
    public TipVideo(){}
}
