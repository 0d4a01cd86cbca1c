/*
 * Holds one teacher's profile as plain string fields and makes it Parcelable so it can travel in
 * bundles and intents. writeToParcel and the Parcel constructor move the same eighteen fields in
 * the same order, and CREATOR is how Android rebuilds instances, and arrays of them, from a
 * parcel.
 */
package com.SyleNex.teachers;

import android.os.Parcel;
import android.os.Parcelable;

public class TeacherData implements Parcelable {

    public String teacherId;
    public String name;
    public String rating;
    public String reviews;
    public String totalSessions;
    public String helloScore;
    public String price;
    public String image;
    public String about;
    public String qualifications;
    public String email;
    public String specialities;
    /**
     * All fields, including the rating, price and this flag, are stored as strings and are never
     * parsed here.
     */
    public String isCertified;
    public String imageName;
    public String nativeLanguage;
    public String otherLanguages;
    public String topics;
    public String helloCode;

    public TeacherData(){

    }

    @Override
    public String toString() {
        // Joins all eighteen fields with commas in declaration order; a null field prints as
        // "null".
        return teacherId + ", "+name+" ,"+rating+", "+reviews+", "+totalSessions+", "+helloScore+", "+price+", "+image+", "+about+", "+qualifications+", "+email+", "+specialities+", "+isCertified+", "+imageName+", "+nativeLanguage+" ,"+otherLanguages+", "+topics+", "+helloCode;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(teacherId);
        parcel.writeString(name);
        parcel.writeString(rating);
        parcel.writeString(reviews);
        parcel.writeString(totalSessions);
        parcel.writeString(helloScore);
        parcel.writeString(price);
        parcel.writeString(image);
        parcel.writeString(about);
        parcel.writeString(qualifications);
        parcel.writeString(email);
        parcel.writeString(specialities);
        parcel.writeString(isCertified);
        parcel.writeString(imageName);
        parcel.writeString(nativeLanguage);
        parcel.writeString(otherLanguages);
        parcel.writeString(topics);
        parcel.writeString(helloCode);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; a new field must be
     * added at the same place in both.
     */
    public TeacherData(Parcel parcel){
        this.teacherId=parcel.readString();
        this.name=parcel.readString();
        this.rating=parcel.readString();
        this.reviews=parcel.readString();
        this.totalSessions=parcel.readString();
        this.helloScore=parcel.readString();
        this.price=parcel.readString();
        this.image=parcel.readString();
        this.about=parcel.readString();
        this.qualifications=parcel.readString();
        this.email=parcel.readString();
        this.specialities=parcel.readString();
        this.isCertified=parcel.readString();
        this.imageName=parcel.readString();
        this.nativeLanguage=parcel.readString();
        this.otherLanguages=parcel.readString();
        this.topics=parcel.readString();
        this.helloCode=parcel.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild TeacherData objects;
     * newArray(3), for example, returns an array of three nulls.
     */
    public static final Creator<TeacherData> CREATOR=new Creator<TeacherData>() {
        @Override
        public TeacherData createFromParcel(Parcel parcel) {
            return new TeacherData(parcel);
        }

        @Override
        public TeacherData[] newArray(int i) {
            return new TeacherData[i];
        }
    };
}
