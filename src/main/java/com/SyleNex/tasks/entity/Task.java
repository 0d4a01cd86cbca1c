/*
 * A Parcelable entity for one task. It holds an int type code, int name and image values, and a
 * completed flag. The TASK_TYPE constants are the values carried in taskType and passed between
 * screens as TASK_TYPE extras. The parcel layout is three ints followed by a one-element boolean
 * array, and the Parcel constructor reads them back in that exact order.
 */
package com.SyleNex.tasks.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A simple entity class which represents an individual Task.
 */
public class Task implements Parcelable {



    public int taskType;
    /**
     * Both the name and the image are stored as ints and passed through unchanged.
     */
    public int taskName;
    public int taskImageId;
    public boolean completed;

    /**
     * The codes are not contiguous: 5, 7 and 32 to 34 have no constant here. Two constants must
     * never share a value, because the codes are compared as plain ints.
     */
    public static final int TASK_TYPE_LESSON = 0;
    public static final int TASK_TYPE_SANGRIA = 1;
    public static final int TASK_TYPE_TACO = 2;
    public static final int TASK_TYPE_CONVERSATION = 3;
    public static final int TASK_TYPE_NONPREMIUM_ARTICLES = 4;
    public static final int TASK_TYPE_NEWS_ARTICLE = 6;
    public static final int TASK_TYPE_VIDEO = 8;
    public static final int TASK_TYPE_AUDIO = 9;
    public static final int TASK_TYPE_FLIP_GAME = 10;
    public static final int TASK_TYPE_SWF = 11;
    public static final int TASK_TYPE_B2BCONVERSATION = 12;
    public static final int TASK_TYPE_SUCCINCT= 13;
    public static final int TASK_TYPE_PRONUNCIATION_GAME = 14;
    public static final int TASK_TYPE_RESUME_FEEDBACK = 15;
    public static final int TASK_TYPE_COVER_LETTER = 16;
    public static final int TASK_TYPE_RECORD_REVIEW = 17;
    public static final int TASK_TYPE_PHONE_CALL = 18;
    public static final int TASK_TYPE_RESUME_SAMPLE = 19;
    public static final int TASK_TYPE_ARTICLE = 20;
    public static final int TASK_TYPE_CUSTOM_CONVERSATION = 21;
    public static final int TASK_TYPE_FAST_READING = 22;
    public static final int TASK_TYPE_SYNONYM_GAME = 23;
    public static final int TASK_TYPE_MULTI_NEWS = 24;
    public static final int TASK_TYPE_DESCRIPTION_GAME = 25;
    public static final int TASK_TYPE_READNREPEAT = 26;
    public static final int TASK_TYPE_LISTENNREPEAT = 27;

    public static final int TASK_TYPE_EBOOK = 28;
    public static final int TASK_TYPE_FORUM_QUESTIONS = 29;
    public static final int TASK_TYPE_VOCABULORY_GAME = 30;
    public static final int TASK_TYPE_EMPHASIS_GAME = 31;

    public static final int TASK_TYPE_DUBBING_GAME = 38;
    public static final int TASK_TYPE_COURSE_TEST = 39;

    public static final int TASK_TYPE_WORD_MEME_GAME = 40;
    public static final int TASK_TYPE_SPEED_GAME = 41;
    public static final int TASK_TYPE_INTELLIGENT_THIRD_TASK = 42;
    /**
     * This is the only code without the TASK_TYPE_ prefix, but it is part of the same sequence.
     */
    public static final int PRACTICE_CONVERSATION_ADVANCED_CHAT = 43;
    public static final int TASK_TYPE_HELLO_ENGLISH_PLUS = 44;
    public static final int TASK_TYPE_QUIZATHON = 45;
    public static final int TASK_TYPE_SPELLATHON = 46;
    public static final int TASK_TYPE_MID_ASSESSMENT = 47;
    public static final int TASK_TYPE_POST_ASSESSMENT = 48;

    public static final int TASK_TYPE_LIVE_CLASS = 49;
    public static final int TASK_TYPE_COURSE_TAB = 50;
    public static final int TASK_TYPE_EXTERNAL = 51;
    public static final int TASK_TYPE_HW_SCREEN = 52;
    /**
     * These three codes (35 to 37) are declared after 52 and are not in numeric order.
     */
    public static final int TASK_TYPE_GAME_AS_PER_LEVEL_NEW = 35;
    public static final int TASK_TYPE_TRIVIA_GAME = 36;
    public static final int TASK_TYPE_VIDEO_HTML = 37;

    /**
     * The negative value keeps this marker apart from every real type code.
     */
    public static final int TASK_TYPE_UNKNOWN = -999;

    public final static Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    public Task(int type, int taskName, int taskImageId, boolean isCompleted) {
        this.taskType = type;
        this.taskName = taskName;
        this.taskImageId = taskImageId;
        this.completed = isCompleted;
    }

    public Task(Parcel source) {
        this.taskType = source.readInt();
        this.taskName = source.readInt();
        this.taskImageId = source.readInt();
        // A one-element array matches the single flag written by writeToParcel.
        boolean[] booleans = new boolean[1];
        source.readBooleanArray(booleans);
        this.completed = (booleans[0]);
    }

    final public int getTaskImageId() {
        return taskImageId;
    }

    final public int getTaskName() {
        return taskName;
    }

    final public int getTaskType() {
        return taskType;
    }

    final public boolean isCompleted() {
        return completed;
    }

    final public void setIsCompleted(boolean completed) {
        this.completed = completed;
    }

    final public void setTaskImageId(int taskImageId) {
        this.taskImageId = taskImageId;
    }

    final public void setTaskName(int taskName) {
        this.taskName = taskName;
    }

    final public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay in step with the Parcel constructor: type, name, image, then
        // the completed flag.
        dest.writeInt(taskType);
        dest.writeInt(taskName);
        dest.writeInt(taskImageId);
        dest.writeBooleanArray(new boolean[]{completed});
    }

}
