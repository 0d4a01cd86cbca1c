/*
 * Holds decoded bitmaps for a lesson screen, in a flat keyed map and in a map of keyed maps, so
 * they survive configuration changes, and recycles them all when the ViewModel is cleared.
 */
package com.SyleNex.lessons.lesson;

import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

import com.SyleNex.common.CAUtility;

import java.util.HashMap;
import java.util.Map;

public class CALessonViewModel extends ViewModel {
    public HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
    public HashMap<String, HashMap<String, Bitmap>> bitmapHashMapNew = new HashMap<>();

    public HashMap<String, Bitmap> getBitmapHashMap() {
        return bitmapHashMap;
    }

    public HashMap<String, HashMap<String, Bitmap>> getBitmapHashMapNew() {
        return bitmapHashMapNew;
    }

    public void setBitmapHashMap(HashMap<String, Bitmap> bitmapHashMap) {
        this.bitmapHashMap = bitmapHashMap;
    }

    public void setBitmapHashMapNew(HashMap<String, HashMap<String, Bitmap>> bitmapHashMapNew) {
        this.bitmapHashMapNew = bitmapHashMapNew;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Every non-null bitmap not yet recycled in both maps is recycled, including maps handed
        // in through the setters, and then both fields are set to null. After this the getters
        // return null, so any holder must stop drawing these bitmaps first.
        try {
            if (bitmapHashMap != null) {
                for (Map.Entry<String, Bitmap> entry : bitmapHashMap.entrySet()) {
                    Bitmap bitmap = entry.getValue();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmapHashMap = null;
            }
            for (HashMap<String, Bitmap> innerMap : bitmapHashMapNew.values()) {
                // be sure to check if list is not null
                if (innerMap != null) {
                    for (Map.Entry<String, Bitmap> entry : innerMap.entrySet()) {
                        Bitmap bitmap = entry.getValue();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            bitmapHashMapNew = null;
            // Both calls only request a collection; exceptions from the loops are printed only in
            // debug mode.
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
