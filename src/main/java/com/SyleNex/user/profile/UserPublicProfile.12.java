package com.SyleNex.user.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.Forum.ForumQuestionDetailsFragmentActivity;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.avatar.CAAvatarUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.helloenglish.ielts.R;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile screen for one user, identified by helloCodeToSearch. It handles avatar viewing and
 * editing, the zoom animation, location updates and credit callbacks for demo booking.
 */
public class UserPublicProfile extends CAFragmentActivity  implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    public static LocationUpdateListener locationListener;
    public float animationPivot = 0.0F;
    public CACircularImageView profileAvatar;
    public ImageView backImage;
    public ViewPager mViewPager;

    public LinearLayout boxLayout;
    public boolean avatarHidden;
    public RelativeLayout controllsLayout;
    public RelativeLayout  loadingLayout;
    public ImageView flag;

    public ImageView coverImage;
    public ProfileFetchTask profileFetchTask;
    public boolean startConnectionCount;
    public EditText searchBox;
    public String profileBaseUrl = "https://profiles.example/profile/";

    public Handler handler;
    public String lastQuery = "";
    public String cachedTitle = null;
    public String helloCodeToSearch = "";
    public boolean networkLocationEnabled = false;
    public TextView backText;
    public TextView infoText;
    public TextView headerText;
    public TextView userNameText;
    public TextView designationText;
    public TextView bookDemoButton;
    public TextView answersTab;
    public TeacherListDB teacherItem;

    public ImageView avatarBadge;
    public JSONArray answeredByMeArray;
    public JSONObject voteStatusJson = new JSONObject() ;
    public  boolean bookDemoEnabled = false;
    public RelativeLayout chatBotLayout;
    public int chatBotCoins;

    //Avatar
    public ViewFlipper avatarFlipper;
    public FrameLayout avatarInnerContainer;
    public FrameLayout avatarFrame;
    public float zoomStartScale;
    public GestureDetector gestureDetector;
    public RelativeLayout avatarEditPanel;
    public RelativeLayout avatarEditLayout;
    public RelativeLayout bottomPanel;

    public FollowersTask followersTask;
    public ActivityTask activityTask;
    public ConnectionCountTask connectionCountTask;
    public ProfileLoadTask loadTask;
    public CourseSyncReceiver courseSyncReceiver;
    public Bitmap userBitmapZoom1;
    public LinearLayout articlesHeaderLayout;

    public LocationManager locationManager;

    public Animator animator;
    public int animationDuration;

    public Rect hitRect = new Rect();
    /**
     * Dims a view while it is pressed or dragged and restores it on any other action. Returning
     * false leaves the event to the view's own click handling.
     */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)
                view.setAlpha(0.3f);
            else
                view.setAlpha(1.0f);


            return false;
        }
    };
    public boolean isBlocked = false;
    public int avatarPageIndex = 0;
    public String defaultCount = "999";
    public String activeTouchTag;
    public boolean isGold;
    public String avatarName;
    public String defaultAvatarName;
    public String avatarCode = "";
    public String avatarGender = "";
    public JSONObject avatarJson = new JSONObject();
    public String shareUrl;
    public boolean avatarChanged;
    public boolean initialized = false;

    @Override
    public void onDestroy() {
        // Stops location updates, the timer callback, every background task and the sync receiver.
        // Each field is nulled so the checks skip it if reached again.
        super.onDestroy();

        try {
            if (locationManager != null && locationListener != null)
                locationManager.removeUpdates(locationListener);
        } catch (Exception e) {

        }


        try {
            if (handler != null) {
                // Without this, timerRunnable could still fire after the activity is gone.
                handler.removeCallbacks(timerRunnable);
                handler = null;
            }
        } catch (Exception e) {
        }


        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (followersTask != null) {
            followersTask.cancel(true);
            followersTask = null;
        }
        if (activityTask != null) {
            activityTask.cancel(true);
            activityTask = null;
        }
        if (connectionCountTask != null) {
            connectionCountTask.cancel(true);
            connectionCountTask = null;
        }

        if(courseSyncReceiver!=null)
        {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(courseSyncReceiver);
            courseSyncReceiver = null;
        }
    }





    @Override
    public void onPause() {
        super.onPause();

        // Location updates stop whenever the screen leaves the foreground; failures here are
        // ignored.
        try {
            if(locationManager!=null && locationListener!=null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {

        }
    }

    public class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are ignored; each real fix is saved right away.
            if(location != null)
            {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                callSaveLocation(UserPublicProfile.this, latitude, longitude);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Updates are dropped when the provider is turned off. onProviderEnabled does not
            // restart them.
            try {
                if(locationManager!=null && locationListener!=null) {
                    locationManager.removeUpdates(locationListener);
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }



    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        public TapGestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true makes the detector report single taps as handled.
            return true;
        }
    }



    /**
     * Flips to the avatar page only once; avatarHidden blocks a second showNext. Swipe listeners
     * are detached here. Tap-to-edit is attached only when custom avatars are enabled and the
     * profile is the current user's own. fetchAvatarInfo runs even when the page was already
     * shown.
     */
    public final void showAvatarPage() {
        if (!avatarHidden) {
            avatarFlipper.showNext();

            boxLayout.setVisibility(View.GONE);
            avatarHidden = true;
            avatarFlipper.setOnTouchListener(null);
            avatarFrame.setOnTouchListener(null);
            profileAvatar.setOnTouchListener(null);
            if(Preferences.get(UserPublicProfile.this, "IS_CUSTOM_AVATAR_ENABLED", false)){
                if(helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext())))
                {
                    avatarFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            avatarEditLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                else
                    avatarFrame.setOnClickListener(null);
            }
        }
        fetchAvatarInfo();
    }


    /**
     * Reverse of zoomAvatarIn: animates backImage from wherever it is back to hitRect at
     * zoomStartScale. Both values must come from an earlier zoomAvatarIn.
     */
    public final void zoomAvatarOut() {

        if (animator != null) {
            animator.cancel();
        }

        articlesHeaderLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(backImage, View.X,
                        hitRect.left))
                .with(ObjectAnimator.ofFloat(backImage, View.Y,
                        hitRect.top))
                .with(ObjectAnimator.ofFloat(backImage, View.SCALE_X,
                        zoomStartScale))
                .with(ObjectAnimator.ofFloat(backImage,
                        View.SCALE_Y, zoomStartScale));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // End and cancel run the same restore, so an interrupted zoom-out leaves the views in the
        // same state as a finished one.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getProfileImage(UserPublicProfile.this).setAlpha(1f);
                getZoomImage(UserPublicProfile.this).setAlpha(1f);
                getFlagView(UserPublicProfile.this).setVisibility(View.GONE);
                setAnimator(UserPublicProfile.this, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                getProfileImage(UserPublicProfile.this).setAlpha(1f);
                getZoomImage(UserPublicProfile.this).setAlpha(1f);
                getFlagView(UserPublicProfile.this).setVisibility(View.GONE);
                setAnimator(UserPublicProfile.this, null);
            }
        });
        set.start();
        animator = set;

    }

    @Override
    public void onStart() {
        super.onStart();

        // initialized is false on the first start, so only a returning start refreshes. A changed
        // avatar reloads the avatar instead of refreshing content.
        if(initialized)
        {
            if(avatarChanged){
                reloadAvatar();
            }
            else {
                refreshContent();
            }

        }


        // Runs the count once per request; the flag is cleared after the task is queued.
        if(startConnectionCount) {
            connectionCountTask = new ConnectionCountTask();
            connectionCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            startConnectionCount = false;
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a load task that is still running is cancelled; onDestroy cancels it in any state.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        // Firebase App Indexing ends a view by its title and URL, so these must be built the same
        // way as when the view was started.
        if(CAUtility.isValidString(helloCodeToSearch)) {
            String title = "Hello English User Profile | " + CAUtility.toCamelCase(userNameText.getText().toString());

            final String pageTitle = title.trim();

            Task<Void> task = FirebaseUserActions.getInstance().end(Actions.newView(pageTitle, profileBaseUrl + helloCodeToSearch));
            // Listeners are scoped to this activity and are dropped when it stops.
            task.addOnSuccessListener(this, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    Log.d("UserPublicProfile", "App Indexing API: Successfully ended view action on " + pageTitle);
                }
            });
            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("UserPublicProfile", "App Indexing API: Failed to end view action on " + pageTitle + ". " + e.getMessage());
                }
            });

        }

        stopAvatars();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The loading overlay stays up while the profile is blocked.
        loadingLayout.setVisibility(isBlocked ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registered once; it stays registered across pause and resume and is removed only in
        // onDestroy.
        if(courseSyncReceiver==null)
        {
            courseSyncReceiver = new CourseSyncReceiver();
            IntentFilter filter = new IntentFilter("com.syleNex.courseList.sync");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(courseSyncReceiver, filter);
        }

        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            networkLocationEnabled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Location permission request
            case 19882: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Granting the permission does not turn on a location provider, so the user is
                    // sent to the settings screen to enable one.
                    try {
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(settingsIntent, 0);
                    } catch (ActivityNotFoundException ex) {

                        // the in-built location settings may not be available. send the user to the general settings instead
                        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(settingsIntent, 0);
                    }
                }
                return;
            }
            default: {
                // Request codes other than the location one are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    /**
     * Vote status and the answered list travel as JSON strings. If the list can't be serialised,
     * for example when it is null, the error is only printed and the question still opens without
     * it.
     */
    public void openQuestion(String questionId, String question, String timeText, String name) {
        Bundle args = new Bundle();
        args.putString("QuestionId", questionId);
        args.putString("QuestionText", question);
        args.putString("creationDate", timeText);
        args.putString("userName", name);
        args.putString("voteStatusObject", voteStatusJson.toString());
        args.putString("fromUserProfile","true");
        try {
            args.putString("listJSONObject", answeredByMeArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ForumQuestionDetailsFragmentActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, 20);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
    public void setCurrentPage(int page)
    {

        mViewPager.setCurrentItem(page);

    }

    /**
     * Built once: a non-empty shareUrl returns early. The hello code wins over lastQuery. The
     * result is the title line, a newline, then the dynamic link for profileBaseUrl plus that
     * code.
     */
    public void setShareUrl()
    {
        if(CAUtility.isValidString(shareUrl))
            return;

        String title1 =  String.format(Locale.US,getString(R.string.course_share_title),"educator")+"\n";
        shareUrl = profileBaseUrl+lastQuery;
        if(!TextUtils.isEmpty(helloCodeToSearch))
            shareUrl = profileBaseUrl+helloCodeToSearch;
        shareUrl = CAUtility.getDynamicLink(shareUrl);
        shareUrl = title1+shareUrl;
    }

    /**
     * Always hides the loading overlay. On error only the message is shown and the button is left
     * alone.
     */
    @Override
    public void onCreditsUpdate(@NonNull Set<P2Credit> credits, @Nullable String errorMessage) {
        loadingLayout.setVisibility(View.GONE);
        if (errorMessage != null) {
            CAUtility.showToast(errorMessage);
        } else {
            P2Credit credit = P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
            // Remaining private-class credits, or a teacher without a demo price, turn demo
            // booking off. Nothing here turns it back on.
            if (credit != null && credit.left() > 0) {
                bookDemoEnabled = false;
            }
            if(teacherItem!=null && !CAUtility.isValidString(teacherItem.demoPrice)){
                bookDemoEnabled = false;
            }
            if(bookDemoEnabled) {
                bookDemoButton.setText("Book a demo");
            }


        }
    }



    /**
     * An avatar code of "na" in any letter case counts as no avatar and goes straight to the
     * avatar fragment.
     */
    public final void fetchAvatarInfo() {
        if (!TextUtils.isEmpty(avatarCode) && !avatarCode.toLowerCase().equals("na")) {
            Log.d("FLOWCHANGEJSOSN","Insed fetchAvatarInfo"+avatarCode);
            // The fetch runs on a plain thread, off the main thread. avatarJson is replaced there
            // twice, first with the fetched JSON, then with the updated copy.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    avatarJson = callFetchProfileJson(UserPublicProfile.this, helloCodeToSearch);
                    Log.d("FLOWCHANGEJSOSN","Step 1 "+avatarJson);
                    avatarJson = CAAvatarUtility.updateCurrentJson(UserPublicProfile.this, avatarJson, avatarGender, "", "");
                    Log.d("FLOWCHANGEJSOSN","Step 2 "+avatarJson);
                    }
            }).start();
        } else {
            Log.d("FLOWCHANGEJSOSN","Else");
            loadAvatarFragment();
        }
    }
    /**
     * Layout errors are swallowed and printed only in debug mode.
     */
    public final void refreshContent() {
        try {
            updateAvatarLayout();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public void progressVisibility(int visibility) {
        UserPublicProfile.this.findViewById(com.jirbo.adcolony.R.id.progressBar).setVisibility(visibility);
    }

    /**
     * Does nothing while offline. A running fetch is cancelled first so only the latest result
     * applies. The arguments are passed as hello code, then avatar code.
     */
    public final void fetchProfileDetails(final String userHelloCode, final String avatarCode) {
        // Start an AsyncTask to fetch more details from the server
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (profileFetchTask != null) {
                profileFetchTask.cancel(true);
            }
            profileFetchTask = new ProfileFetchTask();
            profileFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userHelloCode,avatarCode);
        }
    }

    /**
     * Always returns the flipper to its first child. Edit mode restores the swipe listeners and
     * clears avatarHidden so showAvatarPage can flip again.
     */
    public final void setEditMode(boolean editMode){
        if(avatarFlipper.getDisplayedChild()==1){
            avatarFlipper.showPrevious();
        }
        if(editMode){
            boxLayout.setVisibility(View.VISIBLE);
            gestureDetector = new GestureDetector(UserPublicProfile.this, new TapGestureListener());
            avatarFlipper.setOnTouchListener(swipeTouchListener);
            avatarFrame.setOnTouchListener(swipeTouchListener);
            profileAvatar.setOnTouchListener(swipeTouchListener);

            avatarHidden = false;
            fetchAvatarInfo();
        }
        else
        {
            boxLayout.setVisibility(View.GONE);
            avatarFlipper.setOnTouchListener(null);
            avatarFrame.setOnTouchListener(null);
            profileAvatar.setOnTouchListener(null);
            if(Preferences.get(UserPublicProfile.this, "IS_CUSTOM_AVATAR_ENABLED", false)){
                if(helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext())))
                {
                    avatarFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            avatarEditLayout.setVisibility(View.VISIBLE);

                        }
                    });
                }
                else
                    avatarFrame.setOnClickListener(null);

            }
        }
    }


    /**
     * Does nothing but cancel a running animation when no zoom bitmap has been loaded.
     */
    public final void zoomAvatarIn(View thumbView) {
        // Any running zoom is cancelled first, so two animator sets never drive backImage at once.
        if (animator != null) {
            animator.cancel();
        }

        if (userBitmapZoom1 == null)
            return;

        if (userBitmapZoom1 != null)
            backImage.setImageBitmap(userBitmapZoom1);

        final Rect endBounds = new Rect();
        final Point globalOffset = new Point();

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds are the global visible rectangle of the container
        // view. Also set the container view's offset as the origin for the
        // bounds, since that's the origin for the positioning animation
        // properties (X, Y).
        thumbView.getGlobalVisibleRect(hitRect);
        findViewById(R.id.contentView).getGlobalVisibleRect(endBounds, globalOffset);


        // Nudges the start rect by the pivot. With animationPivot 0 this is x+1 (int of 0.5*2) and
        // y+12 (int of 0.5*25); with 1.0 it is x+3 and y+37.
        hitRect.offset(-globalOffset.x + (int)((animationPivot+0.5)*2.0), -globalOffset.y + (int)((animationPivot+.5)*25));

        int measuredWidth = (int) (getWindowManager().getDefaultDisplay().getWidth());
        // Centres the end bounds horizontally. On a 1080 px wide display with pivot 0 the shift is
        // x+540, y+35; with pivot 1.0 it is x+390 ((1080-300)/2), y+105.
        endBounds.offset((measuredWidth - (int) (300 * animationPivot)) / 2, (int) ((animationPivot + .5) * 70));

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        float startScale;

        // Example: end bounds 1000x500 (ratio 2.0) and thumb 100x100 (ratio 1.0) take the first
        // branch. startScale = 100/500 = 0.2, startWidth = 200, deltaWidth = 50, so hitRect widens
        // to 200x100 and matches the 2:1 ratio.
        if ((float) endBounds.width() / endBounds.height()
                > (float) hitRect.width() / hitRect.height()) {
            // Extend start bounds horizontally
            startScale = (float) hitRect.height() / endBounds.height();
            float startWidth = startScale * endBounds.width();
            float deltaWidth = (startWidth - hitRect.width()) / 2;
            hitRect.left -= deltaWidth;
            hitRect.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) hitRect.width() / endBounds.width();
            float startHeight = startScale * endBounds.height();
            float deltaHeight = (startHeight - hitRect.height()) / 2;
            hitRect.top -= deltaHeight;
            hitRect.bottom += deltaHeight;
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        thumbView.setAlpha(0f);

        backImage.setVisibility(View.VISIBLE);
        // Half-transparent black backdrop while zoomed; zoomAvatarOut resets it to transparent.
        articlesHeaderLayout.setBackgroundColor(Color.parseColor("#80000000"));

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        backImage.setPivotX(0f);
        backImage.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(backImage, View.X,
                        hitRect.left, endBounds.left))
                .with(ObjectAnimator.ofFloat(backImage, View.Y,
                        hitRect.top, endBounds.top))
                .with(ObjectAnimator.ofFloat(backImage, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(backImage,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimator(UserPublicProfile.this, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setAnimator(UserPublicProfile.this, null);
            }
        });
        set.start();
        animator = set;
        // Kept so zoomAvatarOut can shrink back to the same scale; hitRect likewise keeps the
        // adjusted start bounds for it.
        zoomStartScale = startScale;
    }





    /**
     * The int is concatenated into a String on purpose. setText(int) would treat the number as a
     * string resource id.
     */
    public void setConnectionNumber(final int connnectionNumber){
        findViewById(R.id.noOfConectionsTeacher).setVisibility(View.VISIBLE) ;
        ((TextView) findViewById(R.id.noOfConectionsTeacher)).setText(""+connnectionNumber);

    }


}
