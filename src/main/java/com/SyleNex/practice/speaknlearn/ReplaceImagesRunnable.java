/*
 * Undoes an image-swap expression on the main thread. Added elements named by index are hidden,
 * and each known face or body part gets back its bitmap from the first cache entry. Entries that
 * match neither case change nothing.
 */
package com.SyleNex.practice.speaknlearn;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posted by ExpressionUpdateRunnable when an expression with image swaps ends: the extra elements
 * it showed are hidden again and each swapped part shows the line's first picture of it again
 * (entry 0 of the bitmap cache list).
 */
public class ReplaceImagesRunnable implements Runnable {
    public final ExpressionUpdateRunnable expression;
    public final JSONArray replaceArray;

    public ReplaceImagesRunnable(ExpressionUpdateRunnable expression, JSONArray replaceArray) {
        this.expression = expression;
        this.replaceArray = replaceArray;
    }

    @Override
    public void run() {
        ConversationGameAvatar owner = expression.task.owner;
        for (int i = 0; i < replaceArray.length(); i++) {
            // Items that are not JSON objects are skipped.
            JSONObject entry = replaceArray.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            // A missing "image1" gives an empty string, which matches neither branch.
            String part = entry.optString("image1");
            if (part.equalsIgnoreCase("newElement")) {
                int index = entry.optInt("index", -1);
                // A missing or out-of-range index, which defaults to -1, hides nothing.
                if (index >= 0 && index < owner.candidateArray.size()) {
                    owner.candidateArray.get(index).setVisibility(View.GONE);
                }
            } else if (!owner.bitmapCacheList.isEmpty() && owner.bitmapCacheList.get(0).containsKey(part)) {
                // Cached parts other than these four are left unchanged.
                if (part.equalsIgnoreCase("leftEye")) {
                    owner.leftEyeView.setImageBitmap(owner.bitmapCacheList.get(0).get(part));
                } else if (part.equalsIgnoreCase("rightEye")) {
                    owner.rightEyeView.setImageBitmap(owner.bitmapCacheList.get(0).get(part));
                } else if (part.equalsIgnoreCase("openLips")) {
                    owner.openLipsView.setImageBitmap(owner.bitmapCacheList.get(0).get(part));
                } else if (part.equalsIgnoreCase("kurta")) {
                    owner.kurtaView.setImageBitmap(owner.bitmapCacheList.get(0).get(part));
                }
            }
        }
    }
}
