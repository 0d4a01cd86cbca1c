// Stand-in for the Leonids particle system's ScaleModifier (com.plattysoft.leonids), which no
// registry serves: scales a particle from one value to another between two points of its life.
package com.plattysoft.leonids.modifiers;

import android.view.View;

public class ScaleModifier implements ParticleModifier {
    private final float initialScale;
    private final float finalScale;
    private final long startMillis;
    private final long endMillis;

    public ScaleModifier(float initialScale, float finalScale, long startMillis, long endMillis) {
        this.initialScale = initialScale;
        this.finalScale = finalScale;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public void apply(View particle, long millis) {
        if (millis < startMillis) {
            return;
        }
        float fraction = millis >= endMillis ? 1f : (millis - startMillis) / (float) (endMillis - startMillis);
        float scale = initialScale + (finalScale - initialScale) * fraction;
        particle.setScaleX(scale);
        particle.setScaleY(scale);
    }
}
