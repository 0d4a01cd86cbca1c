package com.SyleNex.initial;

import androidx.fragment.app.Fragment;

import com.SyleNex.initial.navigation.NavigationDelegate;

/**
 * One screen of the first-run onboarding. The host sets navDelegate on every screen it shows,
 * asks canLoadNext/canLoadPrevious before moving on or back, and calls setVisibility when the
 * screen comes to the top of the back stack (true) or leaves it (false).
 */
public class InitialSetupFragment extends Fragment {

    public NavigationDelegate navDelegate;

    public boolean canLoadNext() {
        return true;
    }

    public boolean canLoadPrevious() {
        return true;
    }

    public void setVisibility(boolean visible) {
    }
}
