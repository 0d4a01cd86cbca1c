/*
 * Shows a milestone screen: it reads a badge image name and a completed-lesson count from the
 * launching intent, fills in the message text, shows the badge and then fires a one-shot burst of
 * star particles over the layout. The badge comes from a PNG in the app's files directory when one
 * exists, and is loaded through Glide and sized to 200 dp wide. Otherwise a yellow-tinted flag
 * icon is shown. The display density set in onCreate is shared by the sizing callback and
 * emitStars, so it must be read before either runs.
 */
package com.SyleNex.CSF;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.io.File;
import java.util.Locale;

public class CAMileStoneActivity extends CAActivity {

    /**
     * Pixels per dp, used to turn the 200 dp badge width and the 15 dp star size into pixels.
     */
    public float density;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super.onBackPressed() finishes the activity, so the exit plays the
        // bottom-out animation with no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_milestone_completed);

        density = CAUtility.getDensity(this);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final ImageView badgeImage = (ImageView) findViewById(R.id.badgeImage);
        final TextView lessonCompletedText = (TextView) findViewById(R.id.lessonCompletedText);
        Bundle bundle = getIntent().getExtras();
        // Without extras the text and badge keep their layout defaults and no stars are emitted.
        if (bundle != null) {
            String imageName = bundle.getString("image");
            // getInt returns 0 when the key is absent, so the message would then read zero
            // lessons.
            int completedLesson = bundle.getInt("CompletedLesson");


            lessonCompletedText.setText(String.format(Locale.US, getString(R.string.milestone_completed_lesson), completedLesson));

            // The badge file is looked up as CSF/<image>.png under the app's internal files
            // directory.
            String imagePath = getFilesDir() + "/CSF/" + imageName + ".png";
            if (new File(imagePath).exists()) {
                Glide.with(this)
                        .asBitmap()
                        .load(imagePath)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    int height = resource.getHeight();
                                    int width = resource.getWidth();
                                    int widthInDP = (int) (200 * density);
                                    // Keeps the aspect ratio by scaling the height by the same
                                    // factor as the width; multiplying before dividing avoids
                                    // integer truncation to zero. Example: density 3 gives
                                    // widthInDP 600, and a 200x100 bitmap gives 100*600/200 = 300.
                                    int heightInDp = (height * widthInDP / width);

                                    badgeImage.getLayoutParams().width = widthInDP;
                                    badgeImage.getLayoutParams().height = heightInDp;
                                    badgeImage.setImageBitmap(resource);
                                    // Stars start only once the bitmap is ready, so the burst
                                    // appears with the badge and not before it.
                                    emitStars();
                                }
                            }
                        });
            } else {
                // Fallback when no badge file exists: the flag icon is tinted yellow and stars
                // fire at once, since there is no async load to wait for.
                badgeImage.setColorFilter(ContextCompat.getColor(this, R.color.ca_yellow));
                Glide.with(CAMileStoneActivity.this).load(R.drawable.ic_flag_black_24dp).into(badgeImage);
                emitStars();
            }
        }
    }

    /**
     * Builds a 15 dp star bitmap and hands it to a Leonids ParticleSystem for a single burst. Any
     * null bitmap or thrown exception simply ends the call with no stars.
     */
    public final void emitStars() {
        try {
            Bitmap bd = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_star_new);
            if (bd == null) {
                return;
            }

            // Crops one pixel off the right and bottom edges of the decoded star before scaling.
            Bitmap img = Bitmap.createBitmap(bd,
                    0,
                    0,
                    bd.getWidth() - 1,
                    bd.getHeight() - 1);

            if (img == null) {
                return;
            }

            img = Bitmap.createScaledBitmap(img, (int) (15 * density), (int) (15 * density), false);
            if (img == null) {
                return;
            }

            Paint paint = new Paint();

            Canvas canvas = new Canvas(img);

            canvas.drawBitmap(img, 0, 0, paint);

            // Up to 50 particles, each living 2000 ms. They fade out over the last 1000 ms and
            // shrink from full size to zero between 1500 and 2000 ms. oneShot emits 50 of them at
            // once from mileStoneLayout.
            new ParticleSystem(this, 50, img, 2000L)
                    .setSpeedRange(0.2f, 0.5f)
                    .setRotationSpeedRange(0f, 360f)
                    .setScaleRange(0.7f, 1.0f)
                    .setFadeOut(1000, new AccelerateInterpolator())
                    .addModifier(new ScaleModifier(1.0f, 0.0f, 1500, 2000))
                    .oneShot(findViewById(R.id.mileStoneLayout), 50);
        } catch (Exception e) {
        }
    }


}
