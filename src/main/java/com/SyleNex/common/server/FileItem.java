/*
 * Describes one entry in the file manager list and carries it between components as a Parcelable.
 * Identity and ordering both use the file name ignoring case, so equals, hashCode and compareTo
 * agree and sorting is alphabetical regardless of case. The other fields travel with the entry but
 * do not affect equality.
 */
package com.SyleNex.common.server;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class FileItem implements Parcelable, Comparable<FileItem> {

    public String fileName;
    public String type;
    /**
     * Path segments leading to this entry; the activity passes them to a new list fragment to open
     * it.
     */
    public String[] mPath;
    /**
     * Stays -1 until a size is assigned.
     */
    public long fileSize=-1;
    public String createdAt;
    public boolean isPrivate;
    public boolean isChecked;
    public String imageType;

    public FileItem() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FileItem)) {
            return false;
        }

        FileItem fi = (FileItem) obj;
        return this.fileName.equalsIgnoreCase(fi.fileName);
    }

    @Override
    public int hashCode() {
        // Uses String.hashCode's 31-based formula on case-folded chars, so names equal under
        // equalsIgnoreCase, such as "Notes" and "NOTES", hash alike. Folding through upper case
        // and then lower case matches how equalsIgnoreCase compares chars.
        int h = 0;
        for (int i = 0; i < fileName.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(fileName.charAt(i)));
        }
        return h;
    }

    // Parcelling part
    public FileItem(Parcel in) {
        // Reads must follow exactly the order writeToParcel writes. Booleans travel as one byte
        // each, where any nonzero byte means true.
        fileName = in.readString();
        type = in.readString();
        mPath = in.createStringArray();
        fileSize = in.readLong();
        createdAt = in.readString();
        isPrivate = in.readByte() != 0;
        isChecked = in.readByte() != 0;
        imageType = in.readString();
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout and must stay in step with the Parcel
        // constructor.
        dest.writeString(fileName);
        dest.writeString(type);
        dest.writeStringArray(mPath);
        dest.writeLong(fileSize);
        dest.writeString(createdAt);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(imageType);
    }

    @Override
    public int compareTo(@NonNull FileItem o) {
        return this.fileName.compareToIgnoreCase(o.fileName);
    }
}
