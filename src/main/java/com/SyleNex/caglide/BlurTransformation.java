/*
 * Blurs a bitmap for Glide with RenderScript's intrinsic blur and returns a blurred ARGB_8888
 * copy. One RenderScript context is created on first construction and shared by every instance
 * through a static field. The radius drives both the blur and the disk cache key.
 */
package com.SyleNex.caglide;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    /**
     * Shared by all instances and created only while still null, so later contexts passed to the
     * constructor are ignored.
     */
    public static RenderScript renderScript;
    public int radius;

    public BlurTransformation(Context context, int radius){
        this.radius = radius;
        if (renderScript == null) renderScript = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A mutable ARGB_8888 copy matches the four-byte U8_4 element the blur expects, and the
        // output is written back into it.
        final Bitmap blurTemplate = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        final Allocation input = Allocation.createFromBitmap(renderScript, blurTemplate, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        final Allocation output = Allocation.createTyped(renderScript, input.getType());

        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        script.setRadius(radius);
        script.forEach(output);

        output.copyTo(blurTemplate);
        input.destroy();
        output.destroy();
        script.destroy();
        return blurTemplate;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Including the radius keeps results blurred with different radii in separate cache
        // entries.
        messageDigest.update(("blur transformation" + radius).getBytes());
    }
}
