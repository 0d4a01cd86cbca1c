/*
 * A Parcelable holder for one course level: its number, name, locked and needs-download flags, and
 * its Task array. The parcel layout is an int, a string, a two-element boolean array and then a
 * parcelable array. The Parcel constructor reads the fields in that same order, so any change to
 * writeToParcel must be mirrored there. extraParams is not parcelled, so it is null after
 * unparcelling; it only appears in toString.
 */
package com.SyleNex.tasks.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAUtility;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Level class will be used store various levels of the Course.
 */
public class Level implements Parcelable {
    public int levelNumber;
    public String levelName;
    /**
     * Can be null, for example when the parcel held a null array.
     */
    public Task[] tasks;
    public boolean locked;
    public boolean neededToBeDownloaded;

    public JSONObject extraParams;

    public static final Creator<Level> CREATOR = new Creator<Level>() {
        @Override
        public Level createFromParcel(Parcel source) {
            return new Level(source);
        }

        @Override
        public Level[] newArray(int size) {
            return new Level[size];
        }
    };

    public Level(int levelNumber, String levelName, Task[] tasks, boolean locked, boolean neededToBeDownloaded) {
        this.levelNumber = levelNumber;
        this.levelName = levelName;
        this.locked = locked;
        this.neededToBeDownloaded = neededToBeDownloaded;
        this.tasks = tasks;
    }

    public Level(Parcel source) {
        levelNumber = source.readInt();
        levelName = source.readString();
        boolean[] levelFlags = new boolean[2];
        // Index 0 is locked and index 1 is neededToBeDownloaded, matching the array order in
        // writeToParcel.
        source.readBooleanArray(levelFlags);
        locked = (levelFlags[0]);
        neededToBeDownloaded = (levelFlags[1]);
        Parcelable[] sourceParcelables = source.readParcelableArray(Task.class.getClassLoader());
        if (sourceParcelables != null) {
            // readParcelableArray yields a Parcelable[], so it is copied into a new Task[]. An
            // element that is not a Task would throw ArrayStoreException.
            tasks = Arrays.copyOf(sourceParcelables, sourceParcelables.length, Task[].class);
        }
    }

    final public String getLevelName() {
        return levelName;
    }

    final public int getLevelNumber() {
        return levelNumber;
    }

    final public Task[] getTasks() {
        return tasks;
    }

    final public boolean isLocked() {
        return locked;
    }

    final public boolean isNeededToBeDownloaded() {
        return neededToBeDownloaded;
    }

    final public void setIsLocked(boolean locked) {
        this.locked = (locked);
    }

    final public void setIsNeededToBeDownloaded(boolean neededToBeDownloaded) {
        this.neededToBeDownloaded = (neededToBeDownloaded);
    }

    final public void setLevelNumber(int level) {
        this.levelNumber = level;
    }

    final public void setTasks(Task[] tasks) {
        this.tasks = tasks;
    }

    final public void setlevelName(String levelName) {
        this.levelName = levelName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // neededToBeDownloaded is left out of this JSON, and the task key is spelled "LevelTaks".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LevelNumber", levelNumber);
            jsonObject.put("LevelName", levelName);
            jsonObject.put("isLocked", locked);
            jsonObject.put("LevelTaks", tasks);
            jsonObject.put("extraParams", extraParams);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return jsonObject.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(levelNumber);
        dest.writeString(levelName);
        dest.writeBooleanArray(new boolean[]{locked, neededToBeDownloaded});
        dest.writeParcelableArray(tasks, 0);
    }
}
