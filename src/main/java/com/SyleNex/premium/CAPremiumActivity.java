package com.SyleNex.premium;

import androidx.fragment.app.Fragment;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.utility.P2UtilityFragment;

/**
 * The premium screen: what the plan gives (classes, webinars, feedback, other benefits) to a user
 * who holds one, and every plan to a user who does not.
 */
public class CAPremiumActivity extends CAPlansActivity {

    @Override
    public Fragment createFragment() {
        if (!Preferences.get(this, "IS_PRO_USER", false)) {
            return super.createFragment();
        }
        final P2UtilityFragment fragment = new P2UtilityFragment();
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                fragment.setVisibility(true);
                // The plan's classes and feedback left; the fragment shows them again when they are in.
                P2CreditsManager.shared().fetch(null);
            }
        });
        return fragment;
    }
}
