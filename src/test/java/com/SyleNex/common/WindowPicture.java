package com.SyleNex.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * A picture of an activity's window as a user sees it (the test runs with Robolectric's NATIVE graphics):
 * the decor view drawn into a bitmap, kept as target/pictures/NAME.png to look at.
 */
public final class WindowPicture {
    private WindowPicture() {
    }

    /** How many colours the picture holds inside the view's box on screen: 0 when the view has no room or lies off screen, 1 when nothing is drawn over its background. */
    public static int coloursIn(Activity activity, View view, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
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
        Set<Integer> colours = new HashSet<>();
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                colours.add(picture.getPixel(x, y));
            }
        }
        return colours.size();
    }
}
