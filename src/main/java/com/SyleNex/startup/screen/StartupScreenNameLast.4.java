package com.SyleNex.startup.screen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.quiz.CAQuizConfirmStart;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.settings.b2b.B2BPartnerships;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupScreenNameLast extends CAFragmentActivity implements AdapterView.OnItemSelectedListener{

	public FirebaseAnalytics 					firebaseAnalytics;
	public HashMap<String, String> 				eventParams;
	public String 								userType;
	public ViewFlipper 							viewFlipper;
	public RelativeLayout 						overlayLayout;
	public LinearLayout 						footerLayout;
	public int[][] 								valueMatrix;
	public LinearLayout 						contentLayout2;
	public int[][] 								secondValueMatrix;
	public boolean 								isPhoneVerified = false;
	public int 									selectedPosition = -1;


	@Override
	public void onAttachedToWindow() {
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();
	}

	@Override
	public void 
	onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("PhoneFetcher", "inside onActivityResult : " + requestCode);
		// 1471: phone number picked from the Google hint selector
		if (requestCode == 1471) {
			if (data != null) {
				Log. d("PhoneFetcher",  "data is "+data);

				// A missing credential extra is only reported here. The code below still runs, and
				// with no credential it does nothing.
				try {
					if(!data.hasExtra("com.google.android.gms.credentials.Credential")){
						Log.d("PhoneFetcher",  "Phone NUmber Not found");
						sendPhoneTaggedInfo("phoneNumberNotFound");

					}
				}catch (Exception e){

				}

				// Only a non-empty credential id counts as a picked number. It marks the phone as
				// verified before the footer click is fired.
				Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
				if(credential != null) {
					String unformattedPhone = credential.getId();
					if (!TextUtils.isEmpty(unformattedPhone)) {
						Log.d("PhoneFetcher", "unformattedPhone is " + unformattedPhone);
						Log.d("PhoneFetcher", "Phone NUmber selected");
						sendPhoneTaggedInfo("phoneNumberSelected");
						isPhoneVerified = true;
						Log.d("SENDPH", "Called 4 ");
						sendPhoneNumber(unformattedPhone, 1);

						// On API 15 and above, callOnClick runs the footer's listener directly.
						// performClick, used on older versions, also plays the click sound and
						// sends an accessibility event.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							footerLayout.callOnClick();

						} else {
							footerLayout.performClick();
						}
					}

				}

			}
		}
	}

    @Override
    public void onBackPressed() {
    	// Back first only closes the overlay. Otherwise it leaves from the first flipper page or
    	// swipes back one page.
    	if(overlayLayout.getVisibility() == View.VISIBLE){
    		overlayLayout.setVisibility(View.GONE);
    	}else{
    		if(viewFlipper.getDisplayedChild() == 0){
    			super.onBackPressed();
    			overridePendingTransition(R.anim.left_in, R.anim.right_out);
    		}else{
    			swipeListener.onSwipeRight();	
    		}
			Log.d("NewABTest","called 18");
			// This runs on both non-overlay paths, including when the activity is finishing.
			contentLayout2.setVisibility(View.VISIBLE);
    	}
    }
    

    /**
     * Slides the view left by the full parent width, so on a 1080px-wide parent it ends at x =
     * -1080. It takes 400 ms and speeds up as it goes.
     */
    public final Animation createSlideOutAnimation(){
    	Animation rightAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    	rightAnim.setDuration(400);
    	rightAnim.setInterpolator(new AccelerateInterpolator());
    	
    	return rightAnim;
    }
    
    /**
     * Logs the test-out event once per install, then opens the quiz confirm screen. Analytics
     * failures never stop the quiz from starting.
     */
    public final void trackTestOutSkip(){
		CAQuizUtility.initQuizUtility(this);
		CAMixPanel.setPeopleProperty("User: Initial Testout", "Skipped");
		CAMixPanel.track("Initial Testout: Skip", "User:", "Testout(Skip)");

		try{
			if(firebaseAnalytics != null){
				// The once-only flags live in one JSON string in preferences. If that string
				// cannot be parsed, the Firebase part is skipped.
				JSONObject jsonObject = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
				if(!jsonObject.has("StartupScreen4TestOutStarted") ||
						(jsonObject.has("StartupScreen4TestOutStarted") && !jsonObject.getBoolean("StartupScreen4TestOutStarted"))){
					Bundle bundle = null;
					// Firebase accepts a null params bundle.
					firebaseAnalytics.logEvent("StartupScreen4TestOutStarted", bundle);
					// The flag is only saved by the put after this block. If anything in between
					// throws, the event is logged again next time.
					jsonObject.put("StartupScreen4TestOutStarted", true);

					// This local shadows the field. A returning user becomes "Returning User;First
					// Last", and a missing name leaves "Returning User; ".
					String userType = "NewUser";
					if("Returning User".equalsIgnoreCase(this.userType)){
						userType = "Returning User;"+Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "")+" "+Preferences.get(getApplicationContext(), "USER_LASTNAME", "");
					}
					eventParams.put("ScreenType", userType);
					CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreen_KnoEngOptionClicked", userType);
					CAUtility.event(getApplicationContext(), "LastScreen_KnoEngOptionClicked", eventParams);
				}
				// The JSON is written back even when no flag changed.
				Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", jsonObject.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		if(Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
			String userId = UserEarning.getUserId(getApplicationContext());
			// The funnel value has the form "Yes,<epoch millis>".
			String eventValue = "Yes"+","+System.currentTimeMillis();
			try {
				CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen4TestOutStarted", eventValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
		}


		Bundle bundle = new Bundle();
        bundle.putBoolean("IS_STARTING_QUIZ", true); 
        bundle.putParcelable("quiz", new Testout(0, 0, -1, Defaults.getInstance(getApplicationContext()).courseId, 0));
        Intent intent = new Intent(StartupScreenNameLast.this, CAQuizConfirmStart.class);
        intent.putExtras(bundle);
        // CLEAR_TOP reuses an existing confirm screen in this task instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
    
    /**
     * Same once-only logging as trackTestOutSkip, keyed on the skipped flag, then routes to the
     * first real screen.
     */
    public final void openHomeAfterSkip(){
		Preferences.put(this, "HAVE_NOT_SEEN_QUICK_INFO", false);
		CAMixPanel.setPeopleProperty("User: Initial Testout", "Started");
		CAMixPanel.track("Initial Testout: Skip", "User:", "Testout(Started)");

		try{
			if(firebaseAnalytics != null){
				JSONObject jsonObject = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
				if(!jsonObject.has("StartupScreen4TestOutSkipped") ||
						(jsonObject.has("StartupScreen4TestOutSkipped") && !jsonObject.getBoolean("StartupScreen4TestOutSkipped"))){
					Bundle bundle = null;
					firebaseAnalytics.logEvent("StartupScreen4TestOutSkipped", bundle);
					jsonObject.put("StartupScreen4TestOutSkipped", true);

					String userType = "NewUser";
					if("Returning User".equalsIgnoreCase(this.userType)){
						userType = "Returning User;"+Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "")+" "+Preferences.get(getApplicationContext(), "USER_LASTNAME", "");
					}
					eventParams.put("ScreenType", userType);
					CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreen_NoEngOptionClicked", userType);
					CAUtility.event(getApplicationContext(), "LastScreen_NoEngOptionClicked", eventParams);
				}
				Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", jsonObject.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		if(Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
			String userId = UserEarning.getUserId(getApplicationContext());
			String eventValue = "Yes"+","+System.currentTimeMillis();
			try {
				CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen4TestOutSkipped", eventValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
		}

		// B2B users go to the partnerships screen, everyone else to the home screen
        try{
            // If the stored JSON is malformed, no screen is started and only the transition below
            // runs.
            JSONObject utmJson = new JSONObject(Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
            // A missing key reads as false, so such users go to the home screen.
            boolean isB2bUser = utmJson.optBoolean("utm_b2b_user");
            if(isB2bUser){
                Intent intent = new Intent(this, B2BPartnerships.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to the
                // startup screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, NewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isFirstTimeUser", true);
                startActivity(intent);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }


        overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
