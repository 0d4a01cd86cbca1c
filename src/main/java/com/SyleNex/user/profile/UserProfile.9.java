package com.SyleNex.user.profile;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.SlidingTabLayoutBlue;
import com.SyleNex.common.views.SlidingTabStripBlue;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Profile Screen for app.
 */
public class UserProfile extends CAFragmentActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public LinearLayout googleLoginButton;
	public LinearLayout b2bLayout;
	public TextView googleLoginText;
	public TextView loginStatusText;
	public TextView nameText;
	public static boolean defaultFlag = true;
	public TextView headerText;
	public RelativeLayout editLayout;
	public RelativeLayout nameLayout;
	public ImageView cameraIcon;
	public TextView helloCodeText;
	public TextView ageText;
	public String helloCode;
	public RelativeLayout backButton;
	public int currentPage = 0;
	public static LocationManager locationManager;
	public DatabaseInterface database;
	public Typeface regularTypeface;
	public Typeface boldTypeface;
	public GoogleApiClient mGoogleApiClient;
	public AvatarUploadTask profileImageTask;
	public static List<HashMap<String,String>> globalRankList = new ArrayList<>();
	public static List<HashMap<String,String>> cityRankList = new ArrayList<>();
	public static List<HashMap<String,String>> b2bRankersList = new ArrayList<>();
	public static List<HashMap<String,String>> b2bRankList = new ArrayList<>();
	public static List<HashMap<String,String>> b2bRankCache = new ArrayList<>();
	public ViewPager viewPager;
	public SlidingTabLayoutBlue tabLayout;
	public ProfileBroadcastReceiver connectivityReceiver;
	public HomeWorkSyncReceiver homeWorkReceiver;
	public CityDataSyncReceiver cityReceiver;
	public int selectedTab;
	public int playServicesErrorCode = -999;
	public boolean showPlayServicesError = false;
	public int cityRankPosition = 0;
	public boolean facebookLinked = false;
	public static boolean forceRefresh = false;
	public boolean googleLinked = false;
	public boolean isRankingVisible;
	public boolean hasSchoolTab = false;
	public String[] nameParts;

	/**
	 * Broadcast receiver for homework data sync events.
	 */
	public class HomeWorkSyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onProfileReceived(UserProfile.this);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// restore instance
		super.onRestoreInstanceState(savedInstanceState);
		// This must use the same key that onSaveInstanceState writes.
		isRankingVisible = savedInstanceState.getBoolean("mIsAlreadyRequestingPermission");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		isRankingVisible = false;
		try {
			switch (requestCode) {
				// An empty grantResults, which is what a cancelled request returns, makes index 0
				// throw. The outer catch absorbs it, so no dialog or action follows.
				case 19880: { // read external storage
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						try {
							// Request code 2 identifies the image-pick result.
							startActivityForResult(intent, 2);
						} catch (ActivityNotFoundException ex) {
							if (CAUtility.isDebugModeOn) {
								ex.printStackTrace();
							}
						}
					} else {
						// check if there is why we need message dialog.
						if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							showErrorDialog(R.string.perm_readexternal_why_we_need_message);
						} else {
							// End with goto settings message
							showMessageDialog(R.string.perm_readexternal_go_to_settings_message);
						}
					}
					return;
				}
				case 19881: { // contacts
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (CAUtility.isConnectedToInternet(getApplicationContext())) {
							// The Play Services error dialog is only shown. Sign-in below still
							// starts either way.
							if (showPlayServicesError) {
								try {
									GooglePlayServicesUtil.getErrorDialog(playServicesErrorCode, this, 0).show();
								} catch (Throwable ex) {
									ex.printStackTrace();
								}

							}
							loginStatusText.setText(getString(R.string.login_connecting));
							// Disabled and dimmed while connecting so repeated taps do not start a
							// second sign-in.
							googleLoginButton.setEnabled(false);
							googleLoginButton.setAlpha(0.8f);

							startGoogleSignIn();

						} else {
							CAUtility.showToast(getString(R.string.network_error_1));
						}

					} else {
						// check if there is why we need message dialog.
						if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
							showErrorDialog(R.string.perm_contacts_why_we_need_message);
						} else {
							// End with goto settings message
							showMessageDialog(R.string.perm_contacts_go_to_settings_message);
						}
					}
					return;
				}
				case 19882: { // coarse location
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						requestLocationPermission();
					} else {
						// check if there is why we need message dialog.
						if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							showErrorDialog(R.string.perm_location_why_we_need_message);
						}
					}

					return;
				}
				case 19883: { // fine location
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						//Fetch the location info.
						runInBackground(new Runnable() {
							@Override
							public void run() {
								fetchLocation(UserProfile.this);
							}
						});
					} else {
						// check if there is why we need message dialog.
						if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
							showErrorDialog(R.string.perm_location_why_we_need_message);
						}
					}
					return;
				}
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResume() {
		facebookLinked = true;
		super.onResume();
		// Each receiver registered here is unregistered through the same field in onStop.
		homeWorkReceiver = new HomeWorkSyncReceiver();
		IntentFilter homeWorkFilter = new IntentFilter("com.SyleNex.HomeWork.DataSync");
		LocalBroadcastManager.getInstance(this).registerReceiver(homeWorkReceiver, homeWorkFilter);

		connectivityReceiver = new ProfileBroadcastReceiver();

		cityReceiver = new CityDataSyncReceiver();
		IntentFilter cityFilter = new IntentFilter("com.SyleNex.CityFragment.DataSync");
		LocalBroadcastManager.getInstance(this).registerReceiver(cityReceiver, cityFilter);

		// Registering and setting broadcast receiver
		IntentFilter filter = new IntentFilter("com.SyleNex.OrgFragment.DataSync");
		LocalBroadcastManager.getInstance(this).registerReceiver(connectivityReceiver, filter);
		String locationInfo = "{}";
		locationInfo = Preferences.get(getApplicationContext(), "LATITUDE_LANGITUDE_INFORMATION", locationInfo);
		JSONObject jsonLocation = null;
		try {
			jsonLocation = new JSONObject(locationInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// True if the network provider is on or a stored location has at least one key. The
		// default "{}" has length 0, and a parse failure leaves jsonLocation null, so then only
		// the provider decides.
		forceRefresh = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || (jsonLocation != null && jsonLocation.length() > 0);
		String email = Preferences.get(UserProfile.this, "USER_FACEBOOK_EMAIL", "");
		if(!email.isEmpty()) {
			((TextView)findViewById(R.id.facebook_ButtonText)).setText(getString(R.string.addfriends));
			findViewById(R.id.facebook_coin_message).setVisibility(View.GONE);
        }

		String googleemail = Preferences.get(UserProfile.this, "USER_GOOGLE_EMAIL", "");
		// A stored Google email means the account is already linked, so the button is shown dimmed
		// and disabled.
		if(!googleemail.isEmpty()) {
			googleLoginButton.setAlpha(0.5f);
			loginStatusText.setText(getString(R.string.login_connected));
			googleLoginButton.setEnabled(false);
			googleLoginText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// just save instance
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsAlreadyRequestingPermission", isRankingVisible);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connects on start. onStop only disconnects when a connection is up.
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(homeWorkReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cityReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (viewPager != null) {
            // Restores the saved rank tab, defaulting to index 1, without a scroll animation.
            int tabPos = Preferences.get(getApplicationContext(), "USER_RANK_FRAGMENT", 1);
            selectedTab = tabPos;
            viewPager.setCurrentItem(tabPos, false);
        }
		// This runs on focus loss as well as gain, and each call starts new background threads.
		refreshProfile();
	}

	public final void refreshProfile() {
		helloCode = Preferences.get(this, "USER_HELLO_CODE", "-1");

		// "-1" is the "no stored code" default. A fetch is only attempted when online.
		if (helloCode.equals("-1") && CAUtility.isConnectedToInternet(getApplicationContext())) { // No hello code stored yet, fetch it
			Thread helloCodeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The fetched code goes through setPendingImagePath and is read back. The UI
					// is only touched if that value is a valid string, and only on the UI thread.
					setPendingImagePath(UserProfile.this, CAUtility.getUserHelloCode(UserProfile.this.getApplicationContext()));

					if (CAUtility.isValidString(getPendingImagePath(UserProfile.this))) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getUploadStatus(UserProfile.this).setText("Hello Code : " + getPendingImagePath(UserProfile.this));
								getCameraIcon(UserProfile.this).setVisibility(View.VISIBLE);
							}
						});
					}

				}
			});
			helloCodeThread.start();
		} else {

			helloCodeText.setText("Hello Code : " + helloCode);
			cameraIcon.setVisibility(View.VISIBLE);
		}

		String firstName = Preferences.get(this, "USER_FIRSTNAME", "");
		String lastName = Preferences.get(this, "USER_LASTNAME", "");
		// Falls back to a prompt when both name parts are empty, and leaves out the space when
		// only the last name is empty.
		if (firstName.equals("") &&
				lastName.equals("")) {
			nameText.setText("Enter Name");
		} else if (lastName.equals("")) {
			nameText.setText(CAUtility.toCamelCase(firstName));
		} else {
			nameText.setText(CAUtility.toCamelCase(firstName + " " + lastName));
		}
		String userId = UserEarning.getUserId(this);
		headerText.setText(userId);
		int orgId = Defaults.getInstance(getApplicationContext()).organizationId;
		// An organizationId of 0 means no organization, so the default title is left unchanged.
		if(orgId != 0) {
			String orgname = Defaults.getInstance(getApplicationContext()).organizationName;
			String title = orgname + " Toppers";
			String rankTitle = orgname + " " + getString(R.string.b2b_user_profile_rank_text);
			ageText.setText(title);
		}

		// Must be assigned before the two threads below start, because both read this field.
		database = new DatabaseInterface(this);//init database

		Thread earnedThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int[] userCoins = database.getUserCoinsEarning(userId);
				int[] userSubscribedCoin = database.getUserEarning(userId, Defaults.getInstance(UserProfile.this.getApplicationContext()).fromLanguageId, 0);
				// When the b2b tab is shown, the subscribed earnings are looked up for the
				// organization instead of org 0.
				if (CAUtility.getTabShowStatus(getApplicationContext(), "b2b")) {
					userSubscribedCoin = database.getUserEarning(userId, Defaults.getInstance(getApplicationContext()).fromLanguageId, Defaults.getInstance(getApplicationContext()).organizationId);
				}
				// currentPage holds the subscribed-coin count. The other fields show what is left
				// of the total. For example, 1200 total and 500 subscribed shows 500 and 700.
				currentPage = userSubscribedCoin[0];
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int localeId =CAUtility.shouldSetEnglishLocaleForString(UserProfile.this.getApplicationContext());
						// 0 formats with US grouping, 1 with Indian English, and anything else
						// with the device locale. All four fields in a branch use the same format.
						if (localeId == 0)   {
							getLocationText(UserProfile.this).setText(NumberFormat.getNumberInstance(Locale.US).format(currentPage));
							getLanguageText(UserProfile.this).setText(NumberFormat.getNumberInstance(Locale.US).format(userCoins[0]-currentPage));
							getPhoneText(UserProfile.this).setText(NumberFormat.getNumberInstance(Locale.US).format(userCoins[1]));
							getAgeLabel(UserProfile.this).setText(NumberFormat.getNumberInstance(Locale.US).format(userCoins[0] - userCoins[1]));
						}

						else if (localeId == 1)  {
							getLocationText(UserProfile.this).setText(NumberFormat.getNumberInstance(new Locale("en" , "in")).format(currentPage));
							getLanguageText(UserProfile.this).setText(NumberFormat.getNumberInstance(new Locale("en" , "in")).format(userCoins[0]-currentPage));
							getPhoneText(UserProfile.this).setText(NumberFormat.getNumberInstance(new Locale("en" , "in")).format(userCoins[1]));
							getAgeLabel(UserProfile.this).setText(NumberFormat.getNumberInstance(new Locale("en" , "in")).format(userCoins[0] - userCoins[1]));
						}
						else  {
							getLocationText(UserProfile.this).setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(currentPage));
							getLanguageText(UserProfile.this).setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(userCoins[0]-currentPage));
							getPhoneText(UserProfile.this).setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(userCoins[1]));
							getAgeLabel(UserProfile.this).setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(userCoins[0] - userCoins[1]));
						}

					}
				});
			}
		});
		earnedThread.start();

		Thread progressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int completed = 0;
				int practicesCompleted = 0;
				int daysCompleted = 0;
				try {
					//Lessons completed
					completed = database.getUserEarnings(userId, (UserEarning.EarnedVia.LEARN_LESSON), Defaults.getInstance(UserProfile.this).fromLanguageId, Defaults.getInstance(UserProfile.this).toLanguageId);
					//Sangria completed
					practicesCompleted = database.getUserEarnings(userId, (UserEarning.EarnedVia.PRACTICE_SANGRIA), Defaults.getInstance(UserProfile.this).fromLanguageId, Defaults.getInstance(UserProfile.this).toLanguageId);
					//Conversation completed
					practicesCompleted += database.getUserEarnings(userId, (UserEarning.EarnedVia.PRACTICE_CONVERSATION), Defaults.getInstance(UserProfile.this).fromLanguageId, Defaults.getInstance(UserProfile.this).toLanguageId);
					//Jumble bee completed
					practicesCompleted += database.getUserEarnings(userId, (UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE), Defaults.getInstance(UserProfile.this).fromLanguageId, Defaults.getInstance(UserProfile.this).toLanguageId);
					//total days completed
					daysCompleted = database.getAttendenceData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				//Total course size
				int allLessons = Lesson.getNumberOfLessons(Defaults.getInstance(getApplicationContext()).courseId, 0);
				// Each lesson counts as two practice activities, so practices are measured against
				// twice the lesson count.
				int totalActivities = allLessons * 2;
				long appInstallTime = CAUtility.getAppInstallTime(getApplicationContext());
				long millis = System.currentTimeMillis();
				// Days since install, plus one so the install day counts as day 1 and the divisor
				// below stays at least 1. For example, an install 36 hours ago gives toDays 1, so
				// totalDays is 2.
				int totalDays = (int) TimeUnit.MILLISECONDS.toDays(millis - appInstallTime);
				totalDays++;
				final String header = completed + " out of " + allLessons;
				final String loadingText = practicesCompleted + " out of " + totalActivities;
				// Float division. For example, 15 of 60 lessons gives 25.0. With allLessons at 0
				// this is NaN, or Infinity if completed is above 0, before the int cast in
				// setProgress.
				final float wholePercent = (float) (completed * 100) / allLessons;
				float partialPercent = (float) (practicesCompleted * 100) / totalActivities;
				// Caps attendance at the elapsed days so the day percentage never goes above 100.
				// For example, 5 attended out of 2 elapsed shows as 2/2.
				if (totalDays > 0 && daysCompleted > totalDays) {
					daysCompleted = totalDays;
				}
				final float dayPercent = (float) (daysCompleted * 100) / totalDays;
				final String daysText = daysCompleted + "/" + totalDays + " days";
				final float partialPercentCopy = partialPercent;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getUploadProgress(UserProfile.this).setProgress((int) wholePercent);
						getHeaderTitle(UserProfile.this).setText(header);
						getLoadingSpinner(UserProfile.this).setProgress((int) partialPercentCopy);
						getRankLabel(UserProfile.this).setText(loadingText);
						getProgressSpinner(UserProfile.this).setProgress((int) dayPercent);
						getStatusText(UserProfile.this).setText(daysText);
					}
				});
			}
		});
		progressThread.start();


	}

	public void updateText(CharSequence Titles[]) {
        // Organization titles are "<name> Rank", or "B2B RANK" when the name is null or empty.
        if(cityRankPosition != 0) {
			if(CAUtility.getTabShowStatus(getApplicationContext(), "b2b")){
					String title ="B2B RANK";
					if (Defaults.getInstance(getApplicationContext()).organizationName != null && !Defaults.getInstance(getApplicationContext()).organizationName.equals("")) {
						title = Defaults.getInstance(getApplicationContext()).organizationName + " Rank";
					}

					Titles[0] = title;
			}else {
				// copyOf pads the new last slot with null, and index 2 is written, so Titles needs
				// at least two entries. For example, [X, Y] becomes [org title, X, Y].
				CharSequence[] extendedTitles = Arrays.copyOf(Titles, Titles.length + 1);
				CharSequence sequence = extendedTitles[1];
				extendedTitles[1] = extendedTitles[0];
				extendedTitles[2] = sequence;
				String title ="B2B RANK";
				if (Defaults.getInstance(getApplicationContext()).organizationName != null && !Defaults.getInstance(getApplicationContext()).organizationName.equals("")) {
					title = Defaults.getInstance(getApplicationContext()).organizationName + " Rank";
				}
				extendedTitles[0] = title;
			}
        }else if(hasSchoolTab) {
            String school = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
            school = school + " RANK";
            // Only the second tab title is replaced, and every tab reads from nameParts, so
            // nameParts needs at least as many entries as the strip has tabs.
            nameParts[1] = school;
            SlidingTabStripBlue mainTabs = (SlidingTabStripBlue) tabLayout.getChildAt(0);
            for(int i = 0; i < mainTabs.getChildCount() ; i++) {
                TextView t = (TextView) mainTabs.getChildAt(i);
                t.setText(nameParts[i]);
            }
        }else if(googleLinked) {
            // "NA" is the default used when no organization short name is stored.
            String school = Preferences.get(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", "NA");
            if(school.equals("NA")) {
                String person = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
                // Order matters: "working" or any stored organization gives COMPANY before
                // "college" is checked, and anything else falls back to SCHOOL.
                if(person.contains("working") || !Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA").equals("NA"))
                    school = "COMPANY";
                else if(person.contains("college"))
                    school = "COLLEGE";
                else
                    school =  "SCHOOL";
            }
			school = school + " RANK";
            nameParts[1] = school;
            SlidingTabStripBlue mainTabs = (SlidingTabStripBlue) tabLayout.getChildAt(0);
            for(int i = 0; i < mainTabs.getChildCount() ; i++) {
                TextView t = (TextView) mainTabs.getChildAt(i);
                t.setText(nameParts[i]);
            }
        }else{
			// Puts the friends title in front and shifts the others right. For example, [X, Y]
			// becomes [FRIENDS' RANK, X, Y]. The tab strip must not have more children than
			// Titles.length + 1.
			CharSequence[] extendedTitles = Arrays.copyOf(Titles, Titles.length + 1);
			extendedTitles[2] = extendedTitles[1];
			extendedTitles[1] = extendedTitles[0];
			extendedTitles[0] = "FRIENDS' RANK";
			SlidingTabStripBlue mainTabs = (SlidingTabStripBlue) tabLayout.getChildAt(0);
			for(int i = 0; i < mainTabs.getChildCount() ; i++) {
				TextView t = (TextView) mainTabs.getChildAt(i);
				t.setText(extendedTitles[i]);
			}
		}

	}
}
