// Stand-in for the Leonids particle system's modifier type (com.plattysoft.leonids), which no
// registry serves: changes a particle view as its life goes on.
package com.plattysoft.leonids.modifiers;

import android.view.View;

public interface ParticleModifier {
    /** Applies the change to particle, millis after it was emitted. */
    void apply(View particle, long millis);
}
