/*
 * Reads the trial package from the stored Pro plan JSON and shows its price. Each button leads to
 * one of two exits: the payment screen, opened for a result, or goToNextScreen. A RESULT_OK from
 * payment also goes to goToNextScreen, which picks the next step from the hosting activity's type.
 * canLoadNext stays false until goToNextScreen runs under InitialSetupActivityDynamic.
 */
package com.SyleNex.initial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.proMode.CAProTrialActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.helloenglish.ielts.R;

import org.json.JSONObject;

/**
 * The Pro free-trial offer: the trial package of the stored Pro plan (KEY_PRO_PLAN) with its
 * price. "Start free trial" opens the payment screen for that package; "No thanks", a trial
 * already used or a plan without a trial package moves on: to the next onboarding screen, back
 * out of CAProTrialActivity, or to the landing screen (after the placement test).
 */
public class ProTriaFragment extends InitialSetupFragment {

    /**
     * The request code that onActivityResult matches.
     */
    public static final int PAYMENT_REQUEST = 512;
    /**
     * Set only just before asking the onboarding host to load the next screen, so the host's
     * canLoadNext check lets that call through.
     */
    public boolean loadNextAllowed;
    public JSONObject trialPackage;

    @Override
    public boolean canLoadNext() {
        return loadNextAllowed;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pro_trial, container, false);
        try {
            // Bad JSON or a plan without trialPackage leaves trialPackage null; the price then
            // keeps its layout default, and both buttons simply move on.
            trialPackage = new JSONObject(Preferences.get(getActivity(), "KEY_PRO_PLAN", "{}")).optJSONObject("trialPackage");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        if (trialPackage != null) {
            ((TextView) rootView.findViewById(R.id.price)).setText(getString(R.string.pro_trial_price, trialPackage.optString("price")));
        }
        rootView.findViewById(R.id.startTrial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayment();
            }
        });
        rootView.findViewById(R.id.noThanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAAnalyticsUtility.sendEvent("InitialScreens", "InitialProTrialSkipped", "");
                goToNextScreen();
            }
        });
        return rootView;
    }

    public final void openPayment() {
        // Pro users and users whose trial is used also skip payment, so tapping start trial acts
        // like No thanks except that no event is sent.
        if (trialPackage == null || Preferences.get(getActivity(), "IS_PRO_USER", false) || Preferences.get(getActivity(), "IS_FREE_TRIAL_USED", false)) {
            goToNextScreen();
            return;
        }
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialProTrialClicked", trialPackage.optString("package"));
        Intent i = new Intent(getActivity(), CAPaymentActivity.class);
        // The payment screen receives both the local and the international price; eventPrice
        // repeats the local price.
        i.putExtra("amount", trialPackage.optString("price"));
        i.putExtra("internationalAmount", trialPackage.optString("internationalPrice"));
        i.putExtra("location", "initialScreen");
        i.putExtra("productName", "HelloEnglishPro");
        i.putExtra("paymentPackage", trialPackage.optString("package"));
        i.putExtra("eventPrice", trialPackage.optString("price"));
        startActivityForResult(i, PAYMENT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled payment keeps the user on this screen to choose again.
        if (requestCode == PAYMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            goToNextScreen();
        }
    }

    public final void goToNextScreen() {
        // A result or click that arrives after the fragment is detached is ignored, since
        // getActivity would then be null.
        if (!isAdded()) {
            return;
        }
        if (getActivity() instanceof InitialSetupActivityDynamic) {
            // Set before loadNext so that canLoadNext already reports true when the host checks
            // it.
            loadNextAllowed = true;
            ((InitialSetupActivityDynamic) getActivity()).loadNext();
        } else if (getActivity() instanceof CAProTrialActivity) {
            getActivity().onBackPressed();
        } else {
            Intent mainIntent = new Intent(getActivity(), NewMainActivity.class);
            // Clearing the task stops back from returning to onboarding; the landing screen also
            // receives isFirstTimeUser.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("isFirstTimeUser", true);
            startActivity(mainIntent);
        }
    }
}
