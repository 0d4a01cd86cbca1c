package com.SyleNex.user.profile;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.SlidingTabLayoutBlue;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.settings.defaults.Defaults;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.Arrays;
import java.util.Timer;

public class UserProfile extends CAFragmentActivity  implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static boolean defaultFlag = true;
	/**
	 * This field is static, so it is shared by all instances. Each onCreate reassigns it.
	 */
	public static LocationManager locationManager;

	public TextView googleLoginLabel;
	public FirebaseAnalytics firebaseAnalytics;
	public ProgressBar gamesProgress;
	public LocationUpdateListener locationListener;
	public TextView gamesProgressText;
	public ProgressBar attendanceProgress;
	public TextView statusText;
	public ImageView avatarImage;
	public ImageView completionProgressHelp;
	public RelativeLayout contentLayout;
	public LinearLayout afterCoinsDivider;
	public LinearLayout normalRankLayout;
	public LinearLayout b2bRankLayout;
	public LinearLayout cityRankLayout;
	public LinearLayout progressLinearLayout;
	public LinearLayout cityRankLayout2;
	public LinearLayout afterProgressDivider;
	public TextView closeInfoText;
	public LinearLayout locationPanelLayout;
	public RelativeLayout editLayout;
	public CallbackManager facebookCallbackManager;
	public GoogleApiClient googleApiClient;
	public LinearLayout faceBookLayout;
	public Timer refreshTimer;
	public LinearLayout googleLoginButton;
	public SignInButton googleSignInButton;
	public TextView googleBonusCoinsText;
	public ImageView editButton;
	public TextView googleLoginText;
	public RelativeLayout avatarLayout;
	public TextView helloCodeText;
	public ImageView cameraIcon;
	public ScrollView profileScroll;
	public ImageView coverEditIcon;
	public TextView ageText;
	public Bitmap profileBitmap;
	public TextView emailText;
	public Bitmap avatarBitmap;
	public Bitmap coverBitmap;
	public SlidingTabLayoutBlue tabLayout;
	public ViewPager viewPager;
	public RankPagerAdapter pagerAdapter;
	public Typeface regularTypeface;
	public Typeface boldTypeface;
	public RelativeLayout nameLayout;
	public RelativeLayout backButton;
	public LinearLayout b2bContainer;
	public TextView nameText;
	public LinearLayout errorLayout;
	public EditText editName;
	public TextView cityRankToggle;
	public TextView headerText;
	public TextView birthdayText;
	public CACircularImageView avatarView;
	public TextView coinsWon;
	public String[] nameParts;
	public TextView coinsExtra;
	public TextView coinsSpent;
	public TextView ageLabel;
	public LinearLayout coinsLayout;
	public TextView bioText;
	public ProgressBar progressBar;
	public LinearLayout friendDialogLayout;
	public float density = 0.0F;
	public float touchStartY = 0.0F;
	public int cityRankPosition = 0;
	public boolean facebookLinked = false;


	/**
	 * This listener forwards location fixes to a background update and stops listening once the
	 * provider is turned off.
	 */
	public class LocationUpdateListener implements LocationListener {

		@Override
		public void onLocationChanged(final Location location)
		{
			// A null fix is ignored, so no update is started.
			if(location != null)
			{
				final double latitude = location.getLatitude();
				final double longitude = location.getLongitude();

				runInBackground(new Runnable() {
					@Override
					public void run() {
						UserProfile.updateLocation(UserProfile.this, latitude, longitude);
					}
				});

			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			try
			{
				// Any exception from removing updates is swallowed, so a disabled provider never
				// crashes the screen.
				if(getLocationManager() != null && getLocationListener(UserProfile.this) != null)
				{
					getLocationManager().removeUpdates(getLocationListener(UserProfile.this));
				}
			}
			catch (Exception e)
			{

			}
		}

		@Override
		public void onProviderEnabled(String provider)
		{

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_profile);

		firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		locationListener = new LocationUpdateListener();

		coverEditIcon = (ImageView) findViewById(R.id.settingIcon);
		if(savedInstanceState != null)
		{
			onRestoreInstanceState(savedInstanceState);
		}

		if(CAUtility.isTablet(this))
		{
			// On tablets the title text is enlarged to 20sp.
			TextView defaultSubmit =  findViewById(com.razorpay.R.id.title) ;
			defaultSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		UserKeysDB.getAllKeysData();

		coverEditIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(UserProfile.this, getCoverEditIcon(UserProfile.this));
				menu.inflate(R.menu.user_profile_menu);

				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						menu.dismiss();
						switch (item.getItemId()) {
							case R.id.changeOrg:
								// These keys are reset to "NA", the same value the tab setup
								// checks for "no organization", before the rank data is reloaded.
								Preferences.put(getApplicationContext(), "USER_ORGANIZATION", "NA");
								Preferences.put(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", "NA");
								Preferences.put(getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", "NA");
								Preferences.put(getApplicationContext(), "USER_INDUSTRY", "NA");
								finishRankLoad(UserProfile.this);
								break;
						}
						return false;
					}
				});
				// The popup is shown only while the activity is still alive, since the click can
				// arrive after the activity has started finishing.
				if (!CAUtility.isActivityDestroyed(UserProfile.this))
					menu.show();
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		density  = getResources().getDisplayMetrics().density;
		// This is the screen width in density-independent pixels. For example, 1080 px at density
		// 3.0 gives 360.
		touchStartY = outMetrics.widthPixels / density;

		nameParts = getResources().getStringArray(R.array.userprofile_tabs_name);
		cityRankPosition = Defaults.getInstance(getApplicationContext()).organizationId;
		// This keeps a reference to the original resource array. The copy below is a separate
		// array, so backupTabs[0] and backupTabs[1] can still be read after slots 1 and 2 are
		// overwritten.
		String[] backupTabs = nameParts;
		String cityId = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
		// cityRankPosition holds the organizationId from Defaults. A nonzero value selects the
		// organization tab layout; zero selects the friends layout.
		if(cityRankPosition != 0) {
			// copyOf returns a new array one slot longer with the old entries at the same indexes
			// and null in the new last slot. Slots 0 to 2 are then overwritten, so the tab
			// resource needs at least two entries. For example, [A, B] becomes [orgName, A or
			// "<city> RANK", B].
			nameParts = Arrays.copyOf(nameParts, nameParts.length + 1);
			String orgName = Defaults.getInstance(getApplicationContext()).organizationName;
			// A null or empty organization name falls back to the fixed "B2B RANK" title.
			if(orgName != null && !orgName.equals("")) {
				orgName = orgName + " Rank";
			} else {
				orgName = "B2B RANK";
			}

			nameParts[0] = orgName;
			// "NA" is the stored default when no server city is known. In that case the original
			// first tab title is kept instead of a "<city> RANK" title.
			if(cityId.equals("NA")) {
				nameParts[1]=backupTabs[0];
			} else {
				nameParts[1] = cityId + " RANK";
			}
			nameParts[2]=backupTabs[1];
			nameParts = filterVisibleTabs(nameParts);
		}
		else
		{

			nameParts = Arrays.copyOf(nameParts, nameParts.length + 1);
			nameParts[0]  = "FRIENDS' RANK";
			if(cityId.equals("NA")) {
				nameParts[1]=backupTabs[0];
			} else {
				nameParts[1] = cityId + " RANK";
			}
			nameParts[2]=backupTabs[1];
			String profileTag  = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
			String userSchool = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
			// The school tab needs both a stored school and the CSF check. It takes precedence
			// over the organization tab.
			boolean shouldAddIndustryTab = (!userSchool.equalsIgnoreCase("NA")) &&  CAUtility.isCSFUser(UserProfile.this);

			if(shouldAddIndustryTab){
				addSchoolTab(nameParts);
			}
			else if(profileTag.contains("working") || !Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA").equals("NA"))
			{
				addOrganizationTab(nameParts);
				coverEditIcon.setVisibility(View.VISIBLE);
			}
			else{
				coverEditIcon.setVisibility(View.GONE);
			}
		}

		profileScroll = (ScrollView) findViewById(com.razorpay.R.id.scrollView);
		nameLayout = (RelativeLayout) findViewById(R.id.rootView);
		backButton = (RelativeLayout) findViewById(R.id.backIcon);
		nameText =  (TextView) findViewById(R.id.userName);
		editName = (EditText) findViewById(R.id.edit_name);
		headerText =  (TextView) findViewById(R.id.userEmail);
		helloCodeText =  (TextView) findViewById(R.id.userHelloCode);
		cameraIcon = (ImageView) findViewById(R.id.copyLink);

		avatarView =  (CACircularImageView) findViewById(R.id.userImage);
		coinsWon = (TextView)findViewById(R.id.coinsWon);
		coinsExtra = (TextView)findViewById(R.id.coinsExtra);
		coinsSpent = (TextView)findViewById(R.id.coinsSpent);
		ageLabel = (TextView)findViewById(R.id.coinsLeft);
		coinsLayout = (LinearLayout) findViewById(R.id.coinsLayout);
		bioText = (TextView)findViewById(R.id.coinsFullHistory);
		b2bContainer = (LinearLayout)findViewById(R.id.topRankersLayout);
		progressBar = (ProgressBar) findViewById(R.id.lessonsProgress);
		googleLoginLabel = (TextView)findViewById(R.id.lessonsProgressText);
		gamesProgress = (ProgressBar) findViewById(R.id.gamesProgress);
		gamesProgressText = (TextView)findViewById(R.id.gamesProgressText);
		attendanceProgress = (ProgressBar) findViewById(R.id.attendanceProgress);
		statusText = (TextView)findViewById(R.id.attendanceProgressText);
		emailText = (TextView)findViewById(R.id.refresB2BLeaderboard);
		avatarImage = (ImageView)findViewById(R.id.coinsDetailHelp);
		completionProgressHelp = (ImageView)findViewById(R.id.completionProgressHelp);


		contentLayout = (RelativeLayout) findViewById(R.id.dialogBox);
		normalRankLayout = (LinearLayout) findViewById(R.id.rankDialogLayout);
		friendDialogLayout = (LinearLayout) findViewById(R.id.friendDialogLayout);
		cityRankLayout = (LinearLayout) findViewById(R.id.coinsDialogLayout);
		cityRankLayout2 = (LinearLayout) findViewById(R.id.completionDialogLayout);
		closeInfoText = (TextView) findViewById(R.id.submitDialog);
		avatarLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		ageText = (TextView)findViewById(R.id.staircaseLeaderboardHeading);
		errorLayout = (LinearLayout) findViewById(R.id.turnOnLocationDialogLayout);
		cityRankToggle = (TextView) findViewById(R.id.IgnoreDialog);
		birthdayText = (TextView)findViewById(R.id.openLocationDialog);




		afterCoinsDivider = (LinearLayout) findViewById(R.id.afterCoinsDivider);
		b2bRankLayout = (LinearLayout) findViewById(R.id.progressLayoutHeading);
		progressLinearLayout = (LinearLayout) findViewById(R.id.progressLinearLayout);
		afterProgressDivider = (LinearLayout) findViewById(R.id.afterProgressDivider);
		locationPanelLayout = (LinearLayout) findViewById(R.id.loginLayout);
		editLayout = (RelativeLayout) findViewById(R.id.userdetails);

		viewPager = (ViewPager) findViewById(R.id.rankPager);
		pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With a limit of 2, pages up to two positions away from the current one are kept alive.
		// With three tabs, all of them stay loaded.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);

		tabLayout = (SlidingTabLayoutBlue) findViewById(R.id.rank_tab_bar);
		tabLayout.setCustomTabColorizer(new SlidingTabLayoutBlue.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return ContextCompat.getColor(getApplicationContext(), R.color.ca_green);
			}
		});
		tabLayout.setOnPageChangeListener(pagerAdapter);
		tabLayout.setViewPager(viewPager);

		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

		faceBookLayout = (LinearLayout) findViewById(R.id.faceBook);
		googleLoginButton = (LinearLayout) findViewById(R.id.googlePlusLogin);
		editButton= (ImageView) findViewById(R.id.edit_button);

		googleSignInButton = new SignInButton(this);
		googleLoginText = (TextView)findViewById(R.id.googlePlusText);
		googleBonusCoinsText = (TextView)findViewById(R.id.googlePlusBonusCoinsText);

		// The Facebook callback is registered only on API 15 and above. On older versions the
		// Facebook layout is hidden instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			facebookCallbackManager = CallbackManager.Factory.create();

			LoginManager.getInstance().registerCallback(facebookCallbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(final LoginResult loginResult) {
							handleLoginResult(UserProfile.this, loginResult);
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException exception) {
						}
					});
		}
		else
		{
			faceBookLayout.setVisibility(View.GONE);
		}


		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestProfile()
				.requestId()
				.requestScopes(new Scope("profile"), new Scope("https://www.googleapis.com/auth/plus.me"),
						new Scope("https://www.googleapis.com/auth/plus.login"))
				.requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
				.build();
		// enableAutoManage ties connecting and disconnecting the client to this activity's
		// lifecycle and sends connection failures to this activity's onConnectionFailed.
		googleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();

		regularTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		boldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

		// The bold typeface is applied to every text view under nameLayout. The regular typeface
		// goes only to views under b2bContainer tagged "topRankersRank".
		CAUtility.setFontToAllTextView(this, nameLayout, boldTypeface);

		CAUtility.setFontToAllTextViewWithTag(this, b2bContainer, regularTypeface, "topRankersRank");


		// A failed analytics call is only logged and does not stop the screen from loading.
		try
		{
			if(firebaseAnalytics != null) {
				firebaseAnalytics.logEvent("ReportCardView",null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if(Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
			String userId = UserEarning.getUserId(UserProfile.this);
			// The funnel value is "Yes," followed by the current time in epoch milliseconds.
			String funnelValue = "Yes," + System.currentTimeMillis();
			try {
				CAAnalyticsUtility.addFunnelEvents(UserProfile.this, userId, "ReportCardView", funnelValue);
			} catch (Exception e) {
				e.printStackTrace();
			}

			//Start analytics events funnel service
			CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
		}

		// Throwable is caught so that a failed avatar load, including an Error such as running out
		// of memory, does not stop the rest of onCreate.
		try
		{
			loadAvatar();
		}
		catch (Throwable t) {
			if (CAUtility.isDebugModeOn) {
				t.printStackTrace();
			}
		}

		refreshProfile();
		setupClickListeners();
		try {
			// From Marshmallow on, location access goes through the runtime permission check.
			// Below that, the location is fetched directly on a background thread.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//To Support Marshmallow for Location Permission
				checkLocationPermission();
			} else {
				runInBackground(new Runnable() {
					@Override
					public void run() {
						fetchLocation(UserProfile.this);
					}
				});
			}
		}
		catch (Throwable e)
		{
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		if (CAUtility.isLollipop())
		{
			CAUtility.setupEnterAnimation(this);
		}

		loadBadges();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			// Unlike onPause, this also drops the listener reference, so later removal attempts
			// are skipped.
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
				locationListener = null;
			}

			if(refreshTimer != null)
			{
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
		catch (Exception e)
		{

		}
		try {
			// Each bitmap is recycled only if it has not been recycled already. It is then set to
			// null so it is not reused.
			if (profileBitmap != null && !profileBitmap.isRecycled())
			{
				profileBitmap.recycle();
				profileBitmap = null;
			}
			// The view's drawable is cleared before avatarBitmap is recycled, so the view is not
			// left holding a recycled bitmap.
			if(avatarView != null)
			{
				avatarView.setImageDrawable(null);
			}
			if(avatarBitmap != null && !avatarBitmap.isRecycled()) {
				avatarBitmap.recycle();
				avatarBitmap = null;
			}
			if(coverBitmap != null && !coverBitmap.isRecycled()) {
				coverBitmap.recycle();
				coverBitmap = null;
			}
		}
		catch (Throwable e)
		{
			if(CAUtility.isDebugModeOn)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause()
	{
		facebookLinked = false;
		super.onPause();
		try
		{
			// Updates are stopped on pause, but the listener reference is kept.
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}
		catch (Exception e)
		{

		}

		// If the name editor is still open, a Done action is fired so the pending edit goes
		// through the same handling as a user pressing Done.
		if (editName.getVisibility() == View.VISIBLE) {
			editName.onEditorAction (EditorInfo.IME_ACTION_DONE);
		}
	}

}
