package com.SyleNex.startup.screen;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.login.LoginSignupUtility;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the avatar and gender choices, the chosen country code, and the calls that send
 * the name, phone number and user tag to the server.
 */
public class StartupScreenNameLast extends CAFragmentActivity  implements AdapterView.OnItemSelectedListener
{
    public AvatarGenderImageAdapter avatarGenderAdapter;
    /**
     * -1 until a gender is picked in selectAvatar. 0 makes updateOptionViews and
     * selectAvatarForGender use avatarValues; any other value uses centerPositions. Saved as
     * "genderVal".
     */
    public int selectedPosition = -1;
    public ViewFlipper viewFlipper;
    public ImageGenderSelectedAdapter genderSelectedAdapter;
    public int defaultAvatarResId = R.drawable.avatar_m_school;
    /**
     * Each row of these tables is {drawable resource id, selected flag}. The select methods clear
     * every flag and then set 1 on the chosen row, so at most one row per table is marked.
     */
    public int[][] avatarOptions;
    public int[][] avatarValues;
    public int[][] abTestAvatarOptions;
    public int[][] centerPositions;

    public TextView errorText;
    public String countryCode = "";
    public List<HashMap<String, String>> countryCodes;
    public ImageAdapter imageAdapter;
    public UrlFetchTask loadTask;
    public Bitmap avatarBitmap;
    public int defaultAvatarRes = R.drawable.avatar_myfl;

    public LinearLayout ageLayout, collegeOptionLayout, languageLayout, goalLayout, avatarPickerLayout;
    public LinearLayout footerLayout;
    public RelativeLayout avatarLayout;
    public GoogleApiClient googleApiClient;

    /**
     * Request code for the hint picker. The picked number comes back with this code.
     */
    private static final int RESOLVE_HINT = 1471;
    public String initialUtmSource;

    public FirebaseAnalytics firebaseAnalytics;


    public HashMap<String, String> eventParams;

    public Timer resendTimer;

    @Override
    public void onDestroy() {
        // The parent is torn down first. Cleanup runs inside the try so that a failure here is
        // only logged.
        super.onDestroy();

        try {
            if(resendTimer != null) {
                // Cancelling stops any pending timer task from running against a destroyed
                // activity. Nulling it avoids a second cancel.
                resendTimer.cancel();
                resendTimer = null;
            }

            // The isRecycled check and the null afterwards mean the bitmap is never recycled
            // twice.
            if(avatarBitmap != null && (!avatarBitmap.isRecycled())) {
                avatarBitmap.recycle();
                avatarBitmap = null;
            }
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes countryCodes directly, so the list must be in the same order as the spinner
        // rows, and every map needs a "code" key.
        countryCode = countryCodes.get(pos).get("code");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read when the activity is recreated, or the slide and
        // gender choice are lost on rotation.
        outState.putInt("currentSlide", viewFlipper.getDisplayedChild());
        outState.putInt("genderVal", selectedPosition);
    }


    /**
     * This method will enable the slide animation
     *
     * @return Animation object.
     */
    public final Animation createSlideAnimation() {
        // Moves the view from x = 0 to x = +1.0 of the parent width, fully off to the right, with
        // y unchanged. It runs for 400 ms and speeds up as it goes.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }


    /**
     * Redraws the option rows from the table that selectedPosition picks. With 0, the avatar
     * picker row's parent is hidden and four rows are shown, labelled SCHOOL, COLLEGE, WORKING,
     * RETIRED. Otherwise five rows are shown, with HOUSEWIFE fourth and RETIRED fifth.
     * avatarValues needs at least 4 rows and centerPositions at least 5.
     */
    public final void updateOptionViews() {
        ImageView ageImage = (ImageView) ageLayout.findViewById(R.id.imageView);
        ImageView ageRadio = (ImageView) ageLayout.findViewById(R.id.radioButton);
        TextView ageText = (TextView) ageLayout.findViewById(R.id.genderTV);
        ImageView collegeImage = (ImageView) collegeOptionLayout.findViewById(R.id.imageView);
        ImageView collegeRadio = (ImageView) collegeOptionLayout.findViewById(R.id.radioButton);
        TextView collegeText = (TextView) collegeOptionLayout.findViewById(R.id.genderTV);
        ImageView goalImage = (ImageView) goalLayout.findViewById(R.id.imageView);
        ImageView goalRadio = (ImageView) goalLayout.findViewById(R.id.radioButton);
        TextView goalText = (TextView) goalLayout.findViewById(R.id.genderTV);
        ImageView languageImage = (ImageView) languageLayout.findViewById(R.id.imageView);
        ImageView languageRadio = (ImageView) languageLayout.findViewById(R.id.radioButton);
        TextView languageText = (TextView) languageLayout.findViewById(R.id.genderTV);
        ImageView avatarImage = (ImageView) avatarPickerLayout.findViewById(R.id.imageView);
        ImageView avatarRadio = (ImageView) avatarPickerLayout.findViewById(R.id.radioButton);
        TextView avatarText = (TextView) avatarPickerLayout.findViewById(R.id.genderTV);

        // Landscape gives less height, so every label drops to 14sp.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            collegeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            goalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            avatarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        if (selectedPosition == 0) {
            ((LinearLayout) avatarPickerLayout.getParent()).setVisibility(View.GONE);

            ageImage.setImageResource(avatarValues[0][0]);
            collegeImage.setImageResource(avatarValues[1][0]);
            goalImage.setImageResource(avatarValues[2][0]);
            languageImage.setImageResource(avatarValues[3][0]);

            // Flag 1 shows the green checked radio at full opacity. Any other value shows the
            // unchecked radio faded to 20% alpha.
            if (avatarValues[0][1] == 1) {
                ageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                ageRadio.setAlpha(1f);

            } else {
                ageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                ageRadio.setAlpha(0.2f);

            }
            if (avatarValues[0][1] == 1) {
                ageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                ageRadio.setAlpha(1f);

            } else {
                ageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                ageRadio.setAlpha(0.2f);

            }

            if (avatarValues[1][1] == 1) {
                collegeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                collegeRadio.setAlpha(1f);

            } else {
                collegeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                collegeRadio.setAlpha(0.2f);

            }

            if (avatarValues[2][1] == 1) {
                goalRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                goalRadio.setAlpha(1f);

            } else {
                goalRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                goalRadio.setAlpha(0.2f);

            }

            if (avatarValues[3][1] == 1) {
                languageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                languageRadio.setAlpha(1f);

            } else {
                languageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                languageRadio.setAlpha(0.2f);

            }


            ageText.setText("SCHOOL");
            collegeText.setText("COLLEGE");
            goalText.setText("WORKING");
            languageText.setText("RETIRED");
        } else {
            ((LinearLayout) avatarPickerLayout.getParent()).setVisibility(View.VISIBLE);
            ageImage.setImageResource(centerPositions[0][0]);
            collegeImage.setImageResource(centerPositions[1][0]);
            goalImage.setImageResource(centerPositions[2][0]);
            languageImage.setImageResource(centerPositions[3][0]);
            avatarImage.setImageResource(centerPositions[4][0]);


            if (centerPositions[0][1] == 1) {
                ageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                ageRadio.setAlpha(1f);

            } else {
                ageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                ageRadio.setAlpha(0.2f);
            }

            if (centerPositions[0][1] == 1) {
                ageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                ageRadio.setAlpha(1f);

            } else {
                ageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                ageRadio.setAlpha(0.2f);

            }

            if (centerPositions[1][1] == 1) {
                collegeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                collegeRadio.setAlpha(1f);


            } else {
                collegeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                collegeRadio.setAlpha(0.2f);

            }

            if (centerPositions[2][1] == 1) {
                goalRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                goalRadio.setAlpha(1f);

            } else {
                goalRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                goalRadio.setAlpha(0.2f);

            }

            if (centerPositions[3][1] == 1) {
                languageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                languageRadio.setAlpha(1f);

            } else {
                languageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                languageRadio.setAlpha(0.2f);

            }

            if (centerPositions[4][1] == 1) {
                avatarRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                avatarRadio.setAlpha(1f);

            } else {
                avatarRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                avatarRadio.setAlpha(0.2f);

            }

            ageText.setText("SCHOOL");
            collegeText.setText("COLLEGE");
            goalText.setText("WORKING");
            languageText.setText("HOUSEWIFE");
            avatarText.setText("RETIRED");
        }

    }

    /**
     * Opens the phone-number hint picker. googleApiClient must already be set. If the intent
     * cannot be sent, the error is only logged and no picker appears.
     */
    public final void requestPhoneHint() {
        Log.d("PhoneFetcher","inside requestHint");
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent pendingIntent = Auth.CredentialsApi.getHintPickerIntent(
                googleApiClient, hintRequest);
        try {
            Log.d("PhoneFetcher","try00");
            startIntentSenderForResult(pendingIntent.getIntentSender(), RESOLVE_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.d("PhoneFetcher","catch11");
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * The first name is stored locally and the last name is always blank. The background update
     * and the stored preferences run even for an empty name. The extra server request further down
     * runs only for a known user id and a non-empty name.
     */
    public final void saveUserName(final String name, final String fromScreen) {

        // Falls back to "NO_UTM" so analytics always gets a source value.
        initialUtmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
        eventParams = new HashMap<>();
        eventParams.put("InitialSourceUTM", initialUtmSource);
        eventParams.put("Name", name);
        CAAnalyticsUtility.sendEvent("InitialScreens", "NameScreen_NextPressed", name, initialUtmSource);
        CAUtility.event(getApplicationContext(), "NameScreen_NextPressed", eventParams);

        Preferences.put(this, "USER_FIRSTNAME", name);
        Preferences.put(this, "USER_LASTNAME", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginSignupUtility.updateUserName(getApplicationContext(), name, "", fromScreen);
            }
        }).start();

        // -1 means no user id has been stored yet.
        int currentUserId = Preferences.get(this, "USER_ID", -1);
        if (currentUserId > -1 && name != null && !name.isEmpty()) {
            ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
            parameters.add(new CAServerParameter("userId", String.valueOf(currentUserId)));
            parameters.add(new CAServerParameter("firstName", name));
            parameters.add(new CAServerParameter("lastName", ""));
            updateUnsyncedUrls("https://new.learning-app.example/", "updateUserNameForAndroid", parameters);
        }
    }

    /**
     * Marks the tapped row in the gender-specific table, records its drawable, and fires the
     * footer's click listener.
     */
    public final void selectAvatarForGender(int position) {

        if (selectedPosition == 0) {
            // The resource is stored before the check below. So position 4 (or 5 in the other
            // branch) changes defaultAvatarResId but marks no row and fires no footer click.
            defaultAvatarResId = avatarValues[position][0];

            if (position == 4)
                return;

            for (int i = 0; i < avatarValues.length; i++) {

                avatarValues[i][1] = 0;

            }
            avatarValues[position][1] = 1;

            // The flags changed in place, so the adapter must be told to redraw the check marks.
            genderSelectedAdapter.notifyDataSetChanged();
            CAMixPanel.registerSuperProperties(new String[]{"Intro Screen:Avatar Selected"}, new String[]{String.valueOf(avatarOptions[position][0])});

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // callOnClick (API 15+) runs only the click listener. Older versions fall back to
                // performClick.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            }

        } else {

            defaultAvatarResId = centerPositions[position][0];

            if (position == 5)
                return;

            for (int i = 0; i < centerPositions.length; i++) {

                centerPositions[i][1] = 0;

            }
            centerPositions[position][1] = 1;

            genderSelectedAdapter.notifyDataSetChanged();
            CAMixPanel.registerSuperProperties(new String[]{"Intro Screen:Avatar Selected"}, new String[]{String.valueOf(avatarOptions[position][0])});

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            }
        }
    }


    /**
     * Users with IS_USER_TAGGED_AVATAR_NEW equal to 1 or 3 choose a gender from
     * abTestAvatarOptions. Everyone else chooses a picture from avatarOptions. Both paths end by
     * firing the footer's click listener.
     */
    public final void selectAvatar(int position) {
        Log.d("ABTestAvatar", "selectAvtaar ");

        // Users tagged 1 or 3 pick a gender avatar instead of a picture avatar
        if (Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                || Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3) {
            Log.d("ABTestAvatar", "selectAvtaar  -1 ");
            // Stored before the check below, so position 2 updates defaultAvatarRes but leaves the
            // flags and selectedPosition unchanged.
            defaultAvatarRes = abTestAvatarOptions[position][0];
            Log.d("ABTestAvatar", "selectAvtaar " + defaultAvatarRes);
            if (position == 2)
                return;

            for (int i = 0; i < abTestAvatarOptions.length; i++) {

                abTestAvatarOptions[i][1] = 0;

            }
            abTestAvatarOptions[position][1] = 1;

            // The gender is the tapped position: 0 logs a male event, 1 a female event.
            // firebaseAnalytics may be null, so both calls are guarded.
            selectedPosition = position;
            Log.d("ABTestAvatar", "genderVal " + selectedPosition);
            if (selectedPosition == 0) {
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("genderMaleSelected", null);
                }
            } else if (selectedPosition == 1) {
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("genderFemaleSelected", null);
                }
            }
            sendAvatarTaggedInfo("genderAvatarSelected");
            // Must run after selectedPosition is set, because that value picks which table
            // updateOptionViews draws from.
            updateOptionViews();
            avatarGenderAdapter.notifyDataSetChanged();

            CAMixPanel.registerSuperProperties(new String[]{"Intro Screen:Avatar Selected"}, new String[]{String.valueOf(avatarOptions[position][0])});

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            }
        } else {
            Log.d("ABTestAvatar", "selectAvtaar 0 ");
            // Stored before the check, so position 9 changes defaultAvatarRes but marks no row and
            // fires no footer click.
            defaultAvatarRes = avatarOptions[position][0];

            if (position == 9)
                return;

            for (int i = 0; i < avatarOptions.length; i++) {

                avatarOptions[i][1] = 0;

            }
            avatarOptions[position][1] = 1;

            imageAdapter.notifyDataSetChanged();
            CAMixPanel.registerSuperProperties(new String[]{"Intro Screen:Avatar Selected"}, new String[]{String.valueOf(avatarOptions[position][0])});

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            }
        }
    }

    /**
     * Does nothing when no PROFILE_IMAGE is stored. Any earlier load is cancelled first, so only
     * the latest task can deliver the bitmap.
     */
    public final void loadProfileImage() {
        String profileImageURL = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
        if (!"".equals(profileImageURL)) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new UrlFetchTask();
            // From Honeycomb on, execute() runs tasks one after another. The thread pool keeps
            // this load from waiting behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileImageURL);
            else
                loadTask.execute(profileImageURL);
        }
    }

    /**
     * Sends the phone number from a background thread. The "email" parameter carries the value of
     * UserEarning.getUserId. isVerifiedValue is sent as its decimal string.
     */
    public final void sendPhoneNumber(final String phoneNumber, final int isVerifiedValue) {
        Log.d("PhoneFetcherNew","sendPhoneNumber : "+phoneNumber+" ; "+isVerifiedValue);
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                parameters.add(new CAServerParameter("phoneNumber", phoneNumber));
                parameters.add(new CAServerParameter("isVerified", String.valueOf(isVerifiedValue)));
                parameters.add(new CAServerParameter("pref", "true"));
                parameters.add(new CAServerParameter("calledFrom", "b2c"));

                try {
                    String result;
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        result = CAServerInterface.callPHPActionSync(getApplicationContext(),
                                "saveUserPhoneNumber", parameters);

                        JSONObject json = new JSONObject(result);
                        // A reply without a "success" key is treated as a failure, and the same
                        // parameters go to syncUnsyncedUrls, just as when offline.
                        if (!json.has("success")) {
                            syncUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "saveUserPhoneNumber", parameters);
                        }
                    } else {
                        syncUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "saveUserPhoneNumber", parameters);
                    }

                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }

            }
        }).start();
    }

    /**
     * Sends isTagged as a string from a background thread. Retry behaviour matches
     * sendPhoneNumber: offline or no "success" key goes to syncUnsyncedUrls, and exceptions are
     * only logged.
     */
    public final void sendUserTag(final int isTagged) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                parameters.add(new CAServerParameter("isTagged", String.valueOf(isTagged)));
                parameters.add(new CAServerParameter("pref", "true"));

                try {
                    String result;
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        result = CAServerInterface.callPHPActionSync(getApplicationContext(),
                                "tagUser", parameters);

                        JSONObject json = new JSONObject(result);
                        if (!json.has("success")) {
                            syncUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "tagUser", parameters);
                        }
                    } else {
                        syncUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "tagUser", parameters);
                    }

                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }

            }
        }).start();
    }

}
