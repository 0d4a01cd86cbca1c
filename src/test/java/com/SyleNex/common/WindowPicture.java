package com.SyleNex.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A picture of an activity's window as a user sees it (the test runs with Robolectric's NATIVE graphics):
 * the decor view drawn into a bitmap, kept as target/pictures/NAME.png to look at.
 */
public final class WindowPicture {
    private WindowPicture() {
    }

    /**
     * How many pixels inside the view's box on screen stand out from the box's commonest colour (a channel
     * differing by more than 64): 0 when the view has no room, lies off screen or nothing readable is drawn there.
     */
    public static int inkIn(Activity activity, View view, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // the frame's time, as the window's own draw sets it: a view animation is drawn where it stands now
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        // a layout still pending (a view just shown) is done first, as the window's next frame does it
        if (decor.isLayoutRequested() && decor.getWidth() > 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
        }
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File("target/pictures/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Rect box = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(box) || !box.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
            return 0;
        }
        Map<Integer, Integer> counts = new HashMap<>();
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                counts.merge(picture.getPixel(x, y), 1, Integer::sum);
            }
        }
        int background = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        int ink = 0;
        for (Map.Entry<Integer, Integer> colour : counts.entrySet()) {
            int c = colour.getKey();
            int difference = Math.max(Math.abs(Color.red(c) - Color.red(background)),
                    Math.max(Math.abs(Color.green(c) - Color.green(background)), Math.abs(Color.blue(c) - Color.blue(background))));
            if (difference > 64) {
                ink += colour.getValue();
            }
        }
        return ink;
    }
}
