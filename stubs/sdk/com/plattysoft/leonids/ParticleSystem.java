// Stand-in for the Leonids particle system (com.plattysoft.leonids), which no registry serves.
// Each particle is an ImageView of the bitmap on the activity's content frame, moved, turned,
// scaled and faded by a ValueAnimator over its time to live, then removed.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final List<ParticleModifier> modifiers = new ArrayList<>();
    private final Random random = new Random();
    // dp per millisecond
    private float speedMin, speedMax;
    // degrees per second
    private float rotationSpeedMin, rotationSpeedMax;
    private float scaleMin = 1f, scaleMax = 1f;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float min, float max) {
        speedMin = min;
        speedMax = max;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float min, float max) {
        rotationSpeedMin = min;
        rotationSpeedMax = max;
        return this;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        scaleMin = min;
        scaleMax = max;
        return this;
    }

    /** Fades each particle out over the last millis of its life. */
    public ParticleSystem setFadeOut(long millis, Interpolator interpolator) {
        fadeOutMillis = millis;
        fadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Emits numParticles (at most maxParticles) at once from the centre of emitter. */
    public void oneShot(View emitter, int numParticles) {
        final ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] frameLocation = new int[2];
        int[] emitterLocation = new int[2];
        frame.getLocationInWindow(frameLocation);
        emitter.getLocationInWindow(emitterLocation);
        float originX = emitterLocation[0] - frameLocation[0] + (emitter.getWidth() - bitmap.getWidth()) / 2f;
        float originY = emitterLocation[1] - frameLocation[1] + (emitter.getHeight() - bitmap.getHeight()) / 2f;
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = between(speedMin, speedMax) * density;
            emit(frame, originX, originY, (float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed,
                    between(rotationSpeedMin, rotationSpeedMax) / 1000f, between(scaleMin, scaleMax));
        }
    }

    private void emit(final ViewGroup frame, final float x, final float y, final float speedX, final float speedY,
                      final float degreesPerMilli, float scale) {
        final ImageView particle = new ImageView(activity);
        particle.setImageBitmap(bitmap);
        particle.setTranslationX(x);
        particle.setTranslationY(y);
        particle.setScaleX(scale);
        particle.setScaleY(scale);
        // Each particle here starts at a random angle from 0 to 359 degrees, unlike Leonids, where
        // particles start unrotated unless setInitialRotationRange is called; this stub has no
        // such setter.
        final float startRotation = random.nextInt(360);
        particle.setRotation(startRotation);
        frame.addView(particle, new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long millis = animation.getCurrentPlayTime();
                particle.setTranslationX(x + speedX * millis);
                particle.setTranslationY(y + speedY * millis);
                particle.setRotation(startRotation + degreesPerMilli * millis);
                long fadeStart = timeToLive - fadeOutMillis;
                if (fadeOutMillis > 0 && millis > fadeStart) {
                    float fraction = Math.min(1f, (millis - fadeStart) / (float) fadeOutMillis);
                    particle.setAlpha(1f - fadeOutInterpolator.getInterpolation(fraction));
                }
                for (ParticleModifier modifier : modifiers) {
                    modifier.apply(particle, millis);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                frame.removeView(particle);
            }
        });
        animator.start();
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
