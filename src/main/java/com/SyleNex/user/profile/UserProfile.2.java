package com.SyleNex.user.profile;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.SlidingTabStripBlue;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.location.LocationGlobalReceiver;
import com.SyleNex.login.LoginSignupUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public static LocationManager locationManager;
	public static List<HashMap<String, String>> b2bRankList = new ArrayList<>();
	public ProgressBar gamesProgress;
	public LocationUpdateListener locationListener;
	public String adminArea;
	public String cachedName;
	public TextView nameText;
	public String cachedEmail;
	public String cachedPhone;
	public String addressText;
	public DatabaseInterface database;
	public GoogleApiClient apiClient;
	public LinearLayout faceBookLayout;
	public RelativeLayout avatarLayout;
	public boolean isResolvingConnection;
	public ConnectionResult connectionResult;
	public Bitmap selectedBitmap;
	public RankPagerAdapter rankPagerAdapter;
	public Typeface regularTypeface;
	public ProfileBroadcastReceiver connectivityReceiver;
	public LinearLayout googleSignInLayout;
	public TextView statusText;
	public CACircularImageView profileImage;
	public float density = 0.0F;
	public String userCountry = CAUtility.getCountry(TimeZone.getDefault());

	public class LocationUpdateListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Null locations are ignored, and onLocationReceived runs off the callback thread.
			if (location != null) {
				final double latitude = location.getLatitude();
				final double longitude = location.getLongitude();
				UserProfile.this.runInBackground(new Runnable() {
					@Override
					public void run() {
						onLocationReceived(UserProfile.this, latitude, longitude);
					}
				});
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			try {
				// When the provider is disabled, the listener is removed. Any exception is ignored
				// so the callback never throws.
				if(getLocationManager() != null && getLocationListener(UserProfile.this) != null) {
					getLocationManager().removeUpdates(getLocationListener(UserProfile.this));
				}
			}catch (Exception e) {

			}
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	public final void updateLocation(double latitude, double longitude) {

		try {
			// Stop further location updates.
			if(locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}
		catch (Exception e){
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}

		// A value of -1 in either coordinate means no usable fix. Updates are already stopped at
		// this point, but nothing is stored.
		if (latitude == -1 || longitude == -1)
			return;

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("latitude",latitude);
			jsonObject.put("longitude",longitude);

		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		Preferences.put(getApplicationContext(),"LATITUDE_LANGITUDE_INFORMATION",jsonObject.toString());

		try {

			Geocoder geocoder = new Geocoder(this, Locale.US);
			// If the geocoder returns an empty list, get(0) throws and the outer catch ends the
			// method. The coordinates are already saved by then, but no city, state or profile is
			// written.
			List<Address> addresses = geocoder.getFromLocation(latitude,longitude,1);
			addressText = addresses.toString();
			adminArea = addresses.get(0).getAdminArea();
			cachedName = addresses.get(0).getCountryName();
			cachedEmail = addresses.get(0).getLocality();
			cachedPhone = addresses.get(0).getPostalCode();
			// The country stored here comes from the time zone read at construction, not from the
			// geocoder result.
			Preferences.put(getBaseContext(), "LOCATION_COUNTRY", userCountry);
			// cachedEmail holds the locality here. A literal "null" string counts as missing, the
			// same as null or empty.
			if (cachedEmail != null && !cachedEmail.equals("null") && !cachedEmail.equals("")) {
				Preferences.put(getBaseContext(), "LOCATION_CITY", cachedEmail);
				Preferences.put(getBaseContext(), "LOCATION_CITY_SERVER", cachedEmail);
				// The global and local broadcasts are sent from the UI thread once the city is
				// stored.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(getApplicationContext(), LocationGlobalReceiver.class);
						sendBroadcast(intent);

						Intent intent2 = new Intent("com.SyleNex.CityFragment.DataSync");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
					}
				});

			}
			if (cachedPhone == null) {
				cachedPhone = "NA";
			}
			if (addressText == null) {
				addressText = "NA";
			}
			if (userCountry == null) {
				userCountry = "NA";
			}
			// Without both a locality and an admin area, LOCATION_STATE is not written and
			// saveProfile is not called. The "NA" defaults above do not count for this check.
			if (cachedEmail == null || adminArea == null) {
				return;
			}
			Preferences.put(getBaseContext(), "LOCATION_STATE", adminArea);
			// saveProfile runs on its own thread. Its exceptions are printed even when debug mode
			// is off.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						UserProfile profile = UserProfile.this;
						saveProfile(profile, UserEarning.getUserId(profile.getBaseContext()),
								getCachedName(UserProfile.this), getCachedEmail(UserProfile.this), getCachedPhone(UserProfile.this),
								getCachedLocation(UserProfile.this), getCachedDate(UserProfile.this));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	public final void handleGoogleSignInResult(GoogleSignInResult result) {
		if (result == null) {
			return;
		}
		if (result.isSuccess()) {
			onGoogleSignInSuccess(result.getSignInAccount());
		}
	}

	/**
	 * Returns false only when the premium user data marks the given section as "Hide".
	 */
	public final boolean isProfileSectionVisible(String sectionKey) {
		JSONObject showStatus = new JSONObject();
		String premiumData = Preferences.get(getApplicationContext(), "PREMIUM_USER_DATA", "");
		// Missing or unparseable premium data falls back to an empty object, which makes every
		// section visible.
		if (premiumData != null && !premiumData.isEmpty()) {
			try {
				JSONObject premiumObject = new JSONObject(premiumData);
				if (premiumObject.has("profileShowStatus")) {
					showStatus = premiumObject.getJSONObject("profileShowStatus");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		boolean has = showStatus.has(sectionKey);
		boolean isVisible = true;
		if (has) {
			try {
				String status = showStatus.getString(sectionKey);
				// The match is case-insensitive. A missing key, empty value or any other value
				// keeps the section visible.
				if (!TextUtils.isEmpty(status) && status.toLowerCase().equalsIgnoreCase("Hide")) {
					isVisible = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isVisible;
	}

	public final void onFacebookLoginSuccess(LoginResult result) {
		Handler handler = new Handler();
		// The request is sent only for a logged-in user with a token. The button stays disabled
		// and dimmed to 0.8 until something re-enables it.
		if (Preferences.get(getApplicationContext(), "USER_LOGGED_IN", false) && result.getAccessToken() != null) {
			((TextView) findViewById(com.helloenglish.ielts.R.id.facebook_ButtonText))
					.setText(getString(com.helloenglish.ielts.R.string.login_connecting));
			faceBookLayout.setEnabled(false);
			faceBookLayout.setAlpha(0.8F);
			GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new FacebookGraphCallback(this, handler));
			Bundle bundle = new Bundle();
			bundle.putString("fields", "id, first_name, last_name, email, gender, timezone, locale");
			request.setParameters(bundle);
			request.executeAsync();
		}
	}

	public final void onGoogleSignInSuccess(GoogleSignInAccount account) {
		Handler handler = new Handler();
		// The result is truncated toward zero, so a density of 2.0 gives 120 and 1.5 gives 90.
		int scaledDensity = (int) (density * 60.0F);
		if (LoginSignupUtility.googlePlusLoginCompleted(this, account, handler, apiClient, scaledDensity, true)) {
			Bundle extras = getIntent().getExtras();
			// GO_TO_HOME defaults to true. Only an explicit false picks the reverse exit
			// animation.
			if (extras != null && !extras.getBoolean("GO_TO_HOME", true)) {
				finish();
				overridePendingTransition(com.helloenglish.ielts.R.anim.right_out,
						com.helloenglish.ielts.R.anim.left_in);
			} else {
				finish();
				overridePendingTransition(com.helloenglish.ielts.R.anim.left_in,
						com.helloenglish.ielts.R.anim.right_out);
			}
			// These writes still run after finish(), because finish() only schedules the close.
			Preferences.put(this, "FROM_GOOGLEPLUS", true);
			Preferences.put(this, "FROM_PHOTOS", false);
			Preferences.put(this, "FROM_CUSTOM_AVATAR", false);
			// A Facebook picture already chosen keeps priority, so PROFILE_IMAGE switches to
			// Google only when FROM_FACEBOOK is false.
			if (!Preferences.get(this, "FROM_FACEBOOK", false)) {
				Preferences.put(this, "PROFILE_IMAGE", "Google");
				updateProfilePicture();
				updateLoginViews();
			}
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					getGoogleSignInLayout(UserProfile.this).setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public final void fetchFacebookFriends() {
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray friends, GraphResponse response) {
				try {
					// A null result restores the button and hides the avatar after 500 ms without
					// a toast. An empty list does the same on the UI thread and also shows "not
					// found".
					if (friends == null) {
						getFaceBookLayout(UserProfile.this).setEnabled(true);
						getFaceBookLayout(UserProfile.this).setAlpha(1.0F);
						getAvatarLayout(UserProfile.this).postDelayed(new Runnable() {
							@Override
							public void run() {
								getAvatarLayout(UserProfile.this).setVisibility(View.GONE);
							}
						}, 500L);
						return;
					}
					if (friends.length() == 0) {
						UserProfile.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getFaceBookLayout(UserProfile.this).setEnabled(true);
								getFaceBookLayout(UserProfile.this).setAlpha(1.0F);
								getAvatarLayout(UserProfile.this).postDelayed(new Runnable() {
									@Override
									public void run() {
										getAvatarLayout(UserProfile.this).setVisibility(View.GONE);
									}
								}, 500L);
								CAUtility.showToast(UserProfile.this.getString(com.helloenglish.ielts.R.string.result_not_found));
							}
						});
					} else {
						// A running rank task is cancelled before a new one is created, so only
						// one friends list is processed at a time.
						if (getRankTask(UserProfile.this) != null) {
							getRankTask(UserProfile.this).cancel(true);
						}
						setRankTask(UserProfile.this, new RankLoadTask());
						// From API 11 the task goes to the thread pool so it does not wait behind
						// other AsyncTasks on the serial default executor.
						if (Build.VERSION.SDK_INT >= 11) {
							getRankTask(UserProfile.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friends);
						} else {
							getRankTask(UserProfile.this).execute(friends);
						}
					}
				} catch (Throwable e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("fields", "name,id");
		request.setParameters(bundle);
		request.executeAsync();
	}

	public final void openAvatarsScreen() {
		// Request code 4 marks the avatar screen result.
		startActivityForResult(new Intent(this, AvatarsScreen.class), 4);
		overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
	}

	public final void openGallery() {
		// From API 23 the gallery is opened through the storage permission request instead of
		// directly here. Request code 2 marks the pick result.
		if (Build.VERSION.SDK_INT >= 23) {
			requestStoragePermission();
		} else {
			Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the picked image scaled by the screen density, falling back to a 320x320 decode on failure.
	 */
	public final void loadSelectedBitmap(String path) {
		try {
			// Both sides use (density + 0.5) * 400, so a density of 2.0 gives 1000 x 1000, and the
			// unset default of 0.0 still gives 200 x 200.
			int width = (int) ((density + 0.5) * 400.0);
			int height = (int) ((density + 0.5) * 400.0);
			selectedBitmap = CAUtility.getBitmap(path, width, height);
		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
			// Any failure in the first decode, including an out-of-memory error, is retried once
			// at a fixed 320 x 320. If that also fails, selectedBitmap keeps its earlier value.
			try {
				selectedBitmap = CAUtility.getBitmap(path, null, 320, 320);
			} catch (Throwable e1) {
				if (CAUtility.isDebugModeOn) {
					e1.printStackTrace();
				}
			}
		}
	}

	public final void setFacebookProfileImage() {
		if (Preferences.get(this, "USER_LOGGED_IN", false)) {
			if (!Preferences.get(this, "FACEBOOK_PICTURE_LINK", "").equals("")) {
				if (CAUtility.isActivityDestroyed(this)) {
					return;
				}
				String pictureLink = Preferences.get(this, "FACEBOOK_PICTURE_LINK", "");
				// A densityDpi of 320 gives 19200 for both width and height in the URL.
				int size = (int) (getResources().getDisplayMetrics().densityDpi * 60.0F);
				String pictureUrl = pictureLink + "?type=large&redirect=true&width=" + size + "&height=" + size;
				profileImage.setImageChangeListiner(imageChangeListener);
				avatarLayout.setVisibility(View.VISIBLE);
				Glide.with(this).asBitmap().load(pictureUrl).thumbnail(0.1F).apply(RequestOptions.circleCropTransform())
						.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
						if (bitmap == null) {
							getAvatarLayout(UserProfile.this).setVisibility(View.GONE);
							return;
						}
						getProfileImage(UserProfile.this).setImageBitmap(bitmap);
						// The flags are written only after a non-null bitmap arrives. A failed
						// load leaves the previous image source recorded.
						Preferences.put(UserProfile.this, "IS_USER_IMAGE_UPLOADED", false);
						Preferences.put(UserProfile.this, "USER_IMAGE_SAVE_PATH", "facebook");
						Preferences.put(UserProfile.this, "FROM_FACEBOOK", true);
						Preferences.put(UserProfile.this, "FROM_GOOGLEPLUS", false);
						Preferences.put(UserProfile.this, "FROM_PHOTOS", false);
						Preferences.put(UserProfile.this, "FROM_CUSTOM_AVATAR", false);
						Preferences.put(UserProfile.this.getApplicationContext(), "PROFILE_IMAGE", "FaceBook");
						onProfileImageLoaded(UserProfile.this);
					}
				});
			} else {
				CAUtility.showToast(getString(com.helloenglish.ielts.R.string.connect_with_facebook));
			}
		}
	}

	public final void setGoogleProfileImage() {
		if (Preferences.get(this, "USER_LOGGED_IN", false)) {
			if (!Preferences.get(this, "GOOGLEPLUS_PICTURE_LINK", "").equals("")) {
				profileImage.setImageChangeListiner(imageChangeListener);
				avatarLayout.setVisibility(View.VISIBLE);
				if (CAUtility.isActivityDestroyed(this)) {
					return;
				}
				String pictureLink = Preferences.get(this, "GOOGLEPLUS_PICTURE_LINK", "");
				Glide.with(this).asBitmap().load(pictureLink).thumbnail(0.1F).apply(RequestOptions.circleCropTransform())
						.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
						if (bitmap == null) {
							getAvatarLayout(UserProfile.this).setVisibility(View.GONE);
							return;
						}
						getProfileImage(UserProfile.this).setImageBitmap(bitmap);
						Preferences.put(UserProfile.this, "FROM_FACEBOOK", false);
						Preferences.put(UserProfile.this, "FROM_GOOGLEPLUS", true);
						Preferences.put(UserProfile.this, "FROM_PHOTOS", false);
						Preferences.put(UserProfile.this, "FROM_CUSTOM_AVATAR", false);
						Preferences.put(UserProfile.this.getApplicationContext(), "PROFILE_IMAGE", "Google");
						onProfileImageLoaded(UserProfile.this);
					}
				});
			} else {
				CAUtility.showToast(getString(com.helloenglish.ielts.R.string.connect_with_gplus));
			}
		}
	}

	public final void updateOrganizationRankTab() {
		// The background thread only posts the work back to the UI thread, so every view change
		// below happens on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserProfile.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String longName = Preferences.get(UserProfile.this.getApplicationContext(),
									"USER_ORGANIZATION_LONG_NAME", "NA");
							if (!longName.equals("NA")) {
								String title = UserProfile.this.getResources()
										.getString(com.helloenglish.ielts.R.string.my_city_rank) + " " + longName;
								getOrganizationRankFragment(UserProfile.this).rankTitleText.setText(title);
							} else {
								String title = UserProfile.this.getResources()
										.getString(com.helloenglish.ielts.R.string.my_city_rank) + " XYZ";
								getOrganizationRankFragment(UserProfile.this).rankTitleText.setText(title);
							}
							getOrganizationRankFragment(UserProfile.this).loadingView.setVisibility(View.GONE);
							LinearLayout rankContainer = getOrganizationRankFragment(UserProfile.this).rankContainer;
							int index = 0;
							rankContainer.setVisibility(View.VISIBLE);
							if (Build.VERSION.SDK_INT >= 15) {
								getOrganizationRankFragment(UserProfile.this).rankTabButton.callOnClick();
							} else {
								getOrganizationRankFragment(UserProfile.this).rankTabButton.performClick();
							}
							String shortName = Preferences.get(UserProfile.this.getApplicationContext(),
									"USER_ORGANIZATION_SHORT_NAME", "NA");
							// With no short name, the label is COMPANY when PROFILE_IMAGE contains
							// "working" or USER_ORGANIZATION is set. Otherwise it is COLLEGE when
							// PROFILE_IMAGE contains "college", and SCHOOL in all other cases,
							// giving a tab 1 title such as "SCHOOL RANK".
							if (shortName.equals("NA")) {
								String profileImageType = Preferences.get(UserProfile.this.getApplicationContext(), "PROFILE_IMAGE",
										"");
								if (!profileImageType.contains("working") && Preferences.get(UserProfile.this.getApplicationContext(),
										"USER_ORGANIZATION", "NA").equals("NA")) {
									if (profileImageType.contains("college")) {
										shortName = "COLLEGE";
									} else {
										shortName = "SCHOOL";
									}
								} else {
									shortName = "COMPANY";
								}
							}
							getTabTitles(UserProfile.this)[1] = shortName + " RANK";
							LinearLayout tabStrip = (SlidingTabStripBlue) getSlidingTabLayout(UserProfile.this).getChildAt(0);
							// Every child of the tab strip is cast to TextView, and tabTitles must
							// have at least as many entries as there are tabs. Any mismatch is
							// swallowed by the catch below.
							for (; index < tabStrip.getChildCount(); index++) {
								((TextView) tabStrip.getChildAt(index)).setText(getTabTitles(UserProfile.this)[index]);
							}
						} catch (Exception e) {
							if (CAUtility.isDebugModeOn) {
								CAUtility.printStackTrace(e);
							}
						}
					}
				});
			}
		}).start();
	}

	public final void resolveConnectionFailure() {
		ConnectionResult result = connectionResult;
		if (result != null && result.hasResolution()) {
			try {
				// The flag is set before the resolution starts. If sending fails, it is cleared
				// and the client reconnects directly. Request code 1 identifies the result.
				isResolvingConnection = true;
				connectionResult.startResolutionForResult(this, 1);
			} catch (IntentSender.SendIntentException e) {
				isResolvingConnection = false;
				apiClient.connect();
			}
		}
	}

	/**
	 * Keeps only the tab titles whose rank section is not hidden for this user.
	 */
	public final String[] filterVisibleTabs(String[] tabTitles) {
		String[] sectionKeys = new String[3];
		int index = 0;
		sectionKeys[0] = "b2bRankLayout";
		sectionKeys[1] = "cityRankFragment";
		sectionKeys[2] = "globalRankFragment";
		ArrayList<String> visibleTitles = new ArrayList<>();
		// Title i is checked against sectionKeys[i], so tabTitles must list at most three titles,
		// in the order b2b, city, global. For example, {"A","B","C"} with cityRankFragment hidden
		// gives {"A","C"}.
		for (int i = 0; i < tabTitles.length; i++) {
			if (isProfileSectionVisible(sectionKeys[i])) {
				visibleTitles.add(tabTitles[i]);
			}
		}
		String[] result = new String[visibleTitles.size()];
		for (; index < visibleTitles.size(); index++) {
			result[index] = visibleTitles.get(index);
		}
		return result;
	}
}
