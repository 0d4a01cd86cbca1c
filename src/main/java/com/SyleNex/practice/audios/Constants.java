package com.SyleNex.practice.audios;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.helloenglish.ielts.R;

/** Values the audio player's notification uses: the picture shown until the audio's own image loads. */
public class Constants {

    public static Bitmap getDefaultAlbumArt(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_audios, options);
    }
}
