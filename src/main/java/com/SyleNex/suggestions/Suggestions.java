/*
 * Shows one suggestion panel at a time on a popup-style screen: adding an organization, fixing
 * text-to-speech, rating the app, or inviting friends. onCreate binds the views and click
 * listeners, then calls showNextSuggestion. That method reads a persisted counter, advances it,
 * and uses the counter modulo 6 to pick a slot. A slot whose condition fails recurses to the next
 * one, capped by a per-instance attempt count. The TTS panel may wait on a background thread for
 * initialization before it is drawn, and onResume retries initialization when the user comes back
 * to that panel.
 */
package com.SyleNex.suggestions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.login.LoginHome;
import com.SyleNex.popups.PopupAddorganization;
import com.SyleNex.referral.refer.InviteFriends;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

public class Suggestions extends CAActivity {

    public RelativeLayout rootView;
    public ScrollView ttsScrollView, rateUsScrollView ,facebookLoginScrollView,inviteFriendsScrollView;
    /**
     * Counts onResume calls. The first comes right after onCreate, so a value of 2 or more means
     * the user has come back from another screen.
     */
    public int resumeCount;
    public LinearLayout suggestLayout;
    public TextView rateNow, rateLater, dismissPopup;
    public Button loginNow, loginLater, inviteNow, inviteLater;
    /**
     * Number of showNextSuggestion calls made by this instance. Each skipped slot adds one, which
     * bounds the recursion.
     */
    private int suggestionAttempts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ShowCustomPopup","showSuggested  onCreate: ");
        setContentView(R.layout.activity_suggestions);
        rootView = (RelativeLayout)findViewById(R.id.rootView);
        ttsScrollView = (ScrollView) findViewById(R.id.scrollViewTTS);
        rateUsScrollView = (ScrollView) findViewById(R.id.scrollViewRateUs);
        facebookLoginScrollView = (ScrollView) findViewById(R.id.scrollViewFacebookLogin);
        inviteFriendsScrollView = (ScrollView) findViewById(R.id.scrollViewInviteFriends);
        suggestLayout = (LinearLayout) findViewById(R.id.suggestLayout);
        rateNow = (TextView)findViewById(R.id.rateNow);
        rateLater = (TextView)findViewById(R.id.rateLater);
        loginNow = (Button)findViewById(R.id.login_now);
        loginLater = (Button)findViewById(R.id.login_later);

        inviteNow = (Button)findViewById(R.id.invite_now);
        inviteLater = (Button)findViewById(R.id.invite_later);

        // Login is hidden below API 15, which matches the version check in the loginNow listener.
        if (Build.VERSION.SDK_INT < 15){
            loginNow.setVisibility(View.GONE);
        }

        dismissPopup = (TextView)findViewById(R.id.dismis_popup);
        setClickListeners();
        showNextSuggestion();
    }



    /**
     * If TTS initialization has not finished, shows the progress layout and polls the flag every 5
     * seconds on a new thread. It then posts showTtsSuggestion to the UI thread, because views may
     * only be touched there. An interrupt only cuts the current sleep short, so polling goes on.
     * If initialization is already done, the panel is shown at once.
     */
    public final void waitForTtsThenShow() {
        if (!CATTSUtility.isIntializationDone) {
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!CATTSUtility.isIntializationDone) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTtsSuggestion();
                        }
                    });
                }
            }).start();
        } else {
            showTtsSuggestion();
        }
    }

    public final void showTtsSuggestion() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
        ttsScrollView.setVisibility(View.VISIBLE);
        TextView ttsText = (TextView) findViewById(R.id.suggested_action_tts_text);

        Typeface specialLanguageTypeface = null;
        Typeface typeface = null;
        // The sans-serif face is applied only when no special-language typeface exists. The same
        // null test later decides the face of the later button.
        if ((specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(this)) == null) {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL);
            ttsText.setTypeface(typeface);
        }

        Button setLaterButton = (Button) findViewById(R.id.set_tts_later);
        setLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Underlines the whole button label, from index 0 to its length.
        UnderlineSpan mUnderlineSpan = new UnderlineSpan();
        SpannableString ss = new SpannableString(setLaterButton.getText());
        ss.setSpan(mUnderlineSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setLaterButton.setText(ss);
        if (specialLanguageTypeface == null) {
            setLaterButton.setTypeface(typeface);
        }
        Button setNowButton = (Button) findViewById(R.id.set_tts_now);
        // Picks the message and action from the availability code: -1 and -6 ask for voice data,
        // -2 and -5 for an engine from the store, and -7 for enabling the engine. Any other code
        // closes the screen without showing a panel.
        switch (CATTSUtility.voiceDataAvailability) {
            case -1:
            case -6: {
                // Tts Voice Data not found. Please download voice data for English.
                ttsText.setText(getString(R.string.tts_voice_data_download));
                setNowButton.setText(getString(R.string.tts_download_now));
                setNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TTSSuggestions.openVoiceDataInstallation(Suggestions.this);
                    }
                });
                break;
            }
            default: {
                finish();
                overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
            }
            break;
            case -2:
            case -5: {
                // Tts Engine not available. Please download and install one engine for English.
                ttsText.setText(getString(R.string.tts_download));
                setNowButton.setText(getString(R.string.tts_download_now));
                setNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the first entry of possibleEngines is offered for download.
                        TTSSuggestions.openPlayStore(Suggestions.this, CATTSUtility.possibleEngines[0]);
                    }
                });
                break;
            }
            case -7:{
                // Tts Engine is disabled. Please enable it.
                ttsText.setText(getString(R.string.tts_enable));
                setNowButton.setText(getString(R.string.tts_enable_now));
                setNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TTSSuggestions.openTTSEngineAppInfo(Suggestions.this);
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Counted before the visibility check, so every resume advances it whether or not the TTS
        // panel is showing.
        resumeCount++;
        super.onResume();
        if (ttsScrollView.getVisibility() == View.VISIBLE) {
            // Re-initializes TTS with the saved language pair only on a return visit while the TTS
            // panel is showing and TTS still has not succeeded, for example after the user left to
            // install voice data. waitForTtsThenShow then redraws the panel for the new status.
            if (resumeCount >= 2 && !CATTSUtility.isTTSInitSuccessful) {
                Defaults defaults = Defaults.getInstance(this);
                CATTSUtility.initiateInstance(defaults.fromLanguage, defaults.toLanguage, getApplicationContext());
                waitForTtsThenShow();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the superclass back handling throws, the exception is swallowed and the screen is
        // finished directly, so the exit animation below runs on both paths.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
        }
        overridePendingTransition(R.anim.unlimited_practice_popup_top_in,
                R.anim.unlimited_practice_popup_top_out);
    }


    public final void setClickListeners(){

        dismissPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The rated flag is set before leaving, so slot 2 of showNextSuggestion and
                // isAnySuggestionRemaining both skip rating from then on. Coins for the
                // Misc/RateUs reward are credited at the same time.
                Preferences.put(getApplicationContext(), "USER_RATED_APP", true);
                String userId = UserEarning.getUserId(getApplicationContext());
                DatabaseInterface db = new DatabaseInterface(getApplicationContext());
                String[] rewardType = new String[]{"Misc", "RateUs"};
                int coins = CoinsUtility.getEquivalentCoins(getApplicationContext(), rewardType, true);
                db.updateUserCoins(userId, UserEarning.EarnedVia.MISC_RATE_US, 0, coins);
                final String appPackageName = getApplicationContext().getPackageName();
                // Tries the market: scheme first and falls back to the store web page when no app
                // handles that scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                finish();
            }
        });

        rateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen only on API 15 or higher. Otherwise a short toast is
                // shown and this screen stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    Intent login = new Intent(com.SyleNex.suggestions.Suggestions.this, LoginHome.class);
                    startActivity(login);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_SHORT).show();
                }

            }
        });

        loginLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        inviteNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(com.SyleNex.suggestions.Suggestions.this, InviteFriends.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        });

        inviteLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * The stored counter is saved one higher before the slot is chosen, and each recursive call
     * advances it again, so skipped slots are used up. Example: a stored 7 is saved as 8 and gives
     * slot 1. If TTS is fine, the method recurses, reads 8, saves 9, and lands on slot 2, which is
     * rate us unless the app is already rated.
     */
    public final void showNextSuggestion() {

        // After every one of the 6 slots has been tried with nothing to show, the screen closes.
        if (++suggestionAttempts > 6) {
            finish();
            overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
            return;
        }

        int lastSuggested = Preferences.get(this, "LAST_SUGGESTION_COUNTER", 0);
        Log.d("ShowCustomPopup","showSuggested : " + lastSuggested);
        saveSuggestionCounter(this, lastSuggested + 1);

        lastSuggested = lastSuggested % 6;
        switch (lastSuggested) {
            case 0:
            case 3: {
                // The organization popup is shown only when PROFILE_IMAGE contains "working", it
                // has been shown fewer than 4 times, the industry is NA, and the organization is
                // empty or NA. The count is raised before launching, so the popup appears at most
                // 4 times in total.
                int popUpCount = Preferences.get(getApplicationContext(), "ORG_POPUP_SUGGESTION_CNT", 0);
                boolean userLoggedinSocial = !Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "").contains("working");
                String organizationName = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
                if (!userLoggedinSocial && popUpCount < 4 && Preferences.get(this, "USER_INDUSTRY", "NA").equals("NA")
                        && (TextUtils.isEmpty(organizationName) || organizationName.equals("NA"))) {
                    popUpCount = popUpCount + 1;
                    Preferences.put(getApplicationContext(), "ORG_POPUP_SUGGESTION_CNT", popUpCount);
                    // Both layouts are hidden so nothing of this screen shows while
                    // PopupAddorganization opens and this activity finishes.
                    suggestLayout.setVisibility(View.GONE);
                    rootView.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSuggestion",true); // true if activity called from suggestion
                    Intent i = new Intent(com.SyleNex.suggestions.Suggestions.this, PopupAddorganization.class);
                    i.putExtras(bundle);
                    startActivity(i);
                    finish();
                } else {
                    showNextSuggestion();
                }

            }
            break;
            case 1: {
                // The TTS panel is offered only after initialization has finished and failed.
                // Since initialization is done, waitForTtsThenShow goes straight to
                // showTtsSuggestion without the progress layout.
                if (CATTSUtility.isIntializationDone && !CATTSUtility.isTTSInitSuccessful) {
                    waitForTtsThenShow();
                }
                else{
                    showNextSuggestion();
                }

            }
            break;
            case 2:
                if (!Preferences.get(this, "USER_RATED_APP", false)) {
                    rateUsScrollView.setVisibility(View.VISIBLE);
                    findViewById(R.id.crossPopUp).setVisibility(View.GONE);
                } else {
                    showNextSuggestion();
                }
                break;
            // Two of the six slots go to invites, so the invite panel can come up twice per cycle
            // until USER_SLIDE_98_INVITE is set.
            case 4:
            case 5:
                if (!Preferences.get(this, "USER_SLIDE_98_INVITE", false)) {
                    inviteFriendsScrollView.setVisibility(View.VISIBLE);
                } else {
                    showNextSuggestion();
                }
                break;
        }
    }

    /**
     * Persists the rotation position that showNextSuggestion reads. It is static and needs only a
     * Context.
     */
    public static void saveSuggestionCounter(Context context, int counter){
        Preferences.put(context, "LAST_SUGGESTION_COUNTER", counter);
    }

    /**
     * Returns true as soon as any check passes. The checks are: TTS initialized but failed, app
     * not rated, either USER_SLIDE_98 flag unset, or the organization popup shown fewer than 4
     * times with organization exactly NA. The organization test here reads only the count and the
     * name.
     */
    public static boolean isAnySuggestionRemaining(Context context){
            Log.d("ShowCustomPopup", "Counter us " + Preferences.get(context, "LAST_SUGGESTION_COUNTER", 0));
            Log.d("ShowCustomPopup", "After Counter us " + Preferences.get(context, "LAST_SUGGESTION_COUNTER", 0));
            if (CATTSUtility.isIntializationDone && !CATTSUtility.isTTSInitSuccessful){
                // Tts engine is not installed.
                return true;
            }
            if (!Preferences.get(context, "USER_RATED_APP", false)){
                // User has not rated app yet.
                return true;
            }
            if (!Preferences.get(context, "USER_SLIDE_98_FB_LOGIN", false)){
                return true;
            }

            if (!Preferences.get(context, "USER_SLIDE_98_INVITE", false)){
                return true;
            }

        int oRPopUpCount = Preferences.get(context, "ORG_POPUP_SUGGESTION_CNT", 0);
        String orName = Preferences.get(context, "USER_ORGANIZATION", "NA");
        if(oRPopUpCount<4  && orName.equals("NA") ) {
            return true;
        }

        return false;
    }

}
