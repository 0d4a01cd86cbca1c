/*
 * Collects the learner's name during initial setup, cleans it, stores it locally and queues it for
 * the server. The field is prefilled from the stored first and last names. Pressing Done clears
 * focus and asks navDelegate for the next page, while leaving the page unsubmitted or destroying
 * the view calls saveName. saveName strips filler phrases and falls back to the local part of an
 * email-shaped user id. It writes preferences, then on a background thread updates the name and,
 * when a user id is stored, records a server call through syncUserName. onCreateView also reshapes
 * the following setup pages from the stored profile image name.
 */
package com.SyleNex.initial;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.login.LoginSignupUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class NameInputFragment extends InitialSetupFragment implements View.OnFocusChangeListener, View.OnClickListener, TextView.OnEditorActionListener {
    public EditText nameInput;
    /**
     * Reset to false by any editor action and set true by saveName; setVisibility reads it to
     * decide whether leaving should save and whether arriving should refocus the field.
     */
    public boolean nameSubmitted;
    public FirebaseAnalytics analytics;
    public ImageView loopImageView;
    public TextView nameHeadingView;

    public NameInputFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View view) {
        // A tap anywhere on the root view drops focus from the field, which hides the keyboard
        // through onFocusChange.
        Log.d("OccupationScreenNameSc","Clear 4 ");
        nameInput.clearFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field may already be unusable during teardown, so clearing focus is guarded and
        // saving still runs afterwards.
        try {
            Log.d("OccupationScreenNameSc","Clear 2 ");
            nameInput.clearFocus();
        }catch (Exception e){
            Log.d("OccupationScreenNameSc","Catch 2 ");
        }
        saveName();

    }

    public final void saveName() {
        // Returns quietly if called before onCreateView has bound the field.
        if(nameInput == null)
            return;
        nameSubmitted = true;
        Context context = CAApplication.getApplication();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent("InitialNameEntered", null);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialNameEntered", "");
        String name = nameInput.getText().toString();
        // The text is lowercased and every occurrence of "example" is removed, even inside a
        // longer word. Only the standalone word "eg" is removed, so "meg" is kept, and the phrase
        // "my name is" is removed. For example, "My name is anna" becomes " anna" before
        // toCamelCase and the final trim.
        name = name.toLowerCase(Locale.US).replace("example", "");
        name = name.toLowerCase(Locale.US).replaceAll("\\beg\\b", "");
        name = name.toLowerCase(Locale.US).replace("my name is", "");
        name = CAUtility.toCamelCase(name);
        name = name.trim();
        // An empty result falls back to the part of the user id before "@", but only when the
        // whole id matches Android's email address pattern.
        if (TextUtils.isEmpty(name)) {
            String userId = UserEarning.getUserId(context);
            if (Patterns.EMAIL_ADDRESS.matcher(userId).matches()) {
                String[] tempName = userId.split("@");
                name = CAUtility.toCamelCase(tempName[0]);
                Preferences.put(context, "USER_FIRSTNAME", name);
            }
        }

        // If both the typed text and the fallback are empty, nothing is stored or sent.
        if (!name.isEmpty() && name.length() > 0) {
            Preferences.put(context, "USER_FIRSTNAME", name);
            Preferences.put(context, "USER_LASTNAME", "");
            final String firstName = name;
            // The name update and the sync request run off the main thread, using the application
            // context rather than the fragment's activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginSignupUtility.updateUserName(context, firstName, "", "auto");
                    int userId = Preferences.get(context, "USER_ID", -1);
                    // -1 is the default when no user id is stored, so the server request is only
                    // queued for a known user.
                    if (userId > -1) {
                        if (!firstName.isEmpty()) {
                            String baseURL = "https://server.example/";
                            String action = "updateUserNameForAndroid";
                            ArrayList<CAServerParameter> userInfoParamList = new ArrayList<CAServerParameter>();

                            userInfoParamList.add(new CAServerParameter("userId", String.valueOf(userId)));
                            userInfoParamList.add(new CAServerParameter("firstName", firstName));
                            userInfoParamList.add(new CAServerParameter("lastName", ""));

                            syncUserName(context, baseURL, action, userInfoParamList);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Hands the request to SyncService.updateUnsyncedUrls; a JSONException is swallowed and
     * printed only in debug mode, so callers never see a failure.
     */
    public final void syncUserName(Context context, String baseURL, String action, ArrayList<CAServerParameter> paramList){
        try {
            SyncService.updateUnsyncedUrls(context, baseURL, action, paramList, false);
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any editor action marks the name as not yet submitted; only IME_ACTION_DONE moves on and
        // consumes the event, while other actions return false so default handling still runs.
        nameSubmitted = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Log.d("OccupationScreenNameSc","Clear 3 ");
            nameInput.clearFocus();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navDelegate.loadNext();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(final View view, boolean hasFocus) {
        // Only losing focus hides the soft keyboard; isAdded is checked so getActivity is not used
        // after the fragment is detached.
        if(!hasFocus) {
            if(isAdded()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && isAdded()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        Log.d("OccupationScreenNameSc","Inside setVisi name "+visible+" ; "+nameSubmitted);
        // Leaving without a submitted name saves whatever is typed. Otherwise, an unsubmitted name
        // gets focus for typing and a submitted one has its focus cleared.
        if(! visible && ! nameSubmitted) {
            try {
                Log.d("OccupationScreenNameSc","Clear 1 ");
                nameInput.clearFocus();
            }catch (Exception e){
                Log.d("OccupationScreenNameSc","catch 1 ");
            }
            saveName();
        } else {
            try {
                if(!nameSubmitted) {
                    Log.d("OccupationScreenNameSc", "request 1 ");
                    nameInput.requestFocus();
                }else {
                    Log.d("OccupationScreenNameSc", "clear 11 ");
                    nameInput.clearFocus();
                }
            }catch (Exception e){
                Log.d("OccupationScreenNameSc", "request catch 1 ");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_input, container, false);

        nameInput = (EditText) view.findViewById(R.id.name_input);

        loopImageView = (ImageView) view.findViewById(R.id.imageView);
        nameHeadingView = (TextView) view.findViewById(R.id.nameHeading);

        Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        nameHeadingView.setTypeface(font);

        nameInput.setOnFocusChangeListener(this);
        nameInput.setOnEditorActionListener(this);
        view.setOnClickListener(this);

        String firstname = Preferences.get(getActivity(), "USER_FIRSTNAME", "");
        String lastname = Preferences.get(getActivity(), "USER_LASTNAME", "");
        // The parts are joined with a space, so the check trims first. The field is filled only if
        // a stored part is non-blank, and then with the untrimmed text, e.g. "Anna " when no last
        // name is stored.
        String name = firstname + " " + lastname;
        if(!TextUtils.isEmpty(name.trim())){
            nameInput.setText(name);
        }

        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent("InitialNameScreenShown", null);

        String imageName = Preferences.get(getActivity(), "PROFILE_IMAGE","");
         Log.d("OccupationScreenNameSc","inside onCratView name "+imageName);
        // The animation is loaded without disk caching, and a GIF result is limited to one play.
        // Both callbacks return false, so Glide still sets the image on the view.
        Glide.with(getActivity())
                .load(R.drawable.suit_up_loop)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof GifDrawable) {
                            ((GifDrawable) resource).setLoopCount(1);
                        }
                        return false;
                    }
                })
                .into(loopImageView);

        // The stored profile image name picks the next page. A name containing "working" inserts
        // the occupation page and removes the college page; "college" does the reverse; anything
        // else removes both. "working" is checked first, so a name containing both takes the
        // occupation path. Each removal is wrapped so an exception is only logged and later steps
        // still run.
        if (navDelegate != null) {
            Log.d("CollegeScreen","Inside if "+imageName);
            if (imageName.contains("working")) {
                navDelegate.insertNextFragment(OccupationInputFragment.class);
                try {
                    navDelegate.removeNextFragment(CollegeInputScreen.class);
                }catch (Exception e){
                    Log.d("CollegeScreen","Catch 1");
                }
            }
            else if (imageName.contains("college")){
                navDelegate.insertNextFragment(CollegeInputScreen.class);
                try {
                    navDelegate.removeNextFragment(OccupationInputFragment.class);
                }catch (Exception e){
                    Log.d("CollegeScreen","Catch 2");
                }
            }
            else {
                try {
                    navDelegate.removeNextFragment(OccupationInputFragment.class);
                }catch (Exception e){
                    Log.d("CollegeScreen","Catch 3");
                }
                try {
                    navDelegate.removeNextFragment(CollegeInputScreen.class);
                }catch (Exception e){
                    Log.d("CollegeScreen","Catch 4");
                }
            }

        }
        return view;
    }

}
