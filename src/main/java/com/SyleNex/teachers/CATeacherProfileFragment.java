/*
 * Shows one teacher's profile page, built from a parcelled teacher record and a position passed in
 * through the fragment arguments. It fills the header, five info cards and three text sections. It
 * asks the host activity, through TeacherProfileListener, for profile and cover bitmaps it already
 * holds, and loads any missing image on a plain background thread. When the device is online it
 * starts LoadTeacherProfileTask, which overwrites fields of the same teacherData object from the
 * server; on success the UI thread refills the cards, reloads both images with the force flag set
 * and shows the online status. The host's postponed enter transition is resumed on the first
 * pre-draw, and the profile image gets a position-based transition name.
 */
package com.SyleNex.teachers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Personalised teacher page
 */
public class CATeacherProfileFragment extends CAFragment {
    /**
     * Captured once in onCreate and then used by the image threads and the task for file paths,
     * server calls and runOnUiThread.
     */
    public Activity activity;
    // the teacher profile data
    public TeacherData teacherData;
    /**
     * Width of the default display in pixels; loadCoverImage divides it by density to get the
     * cover width it requests.
     */
    public float screenWidth = 0;
    public RelativeLayout progressBar;
    public TextView statusIcon;
    public TextView statusText;
    public CACircularImageView profileImage;
    public ImageView coverImage;
    public TextView aboutText;
    /**
     * Index given to newInstance; it is used only to build the transition name.
     */
    public int position;
    public LinearLayout infoLayout;
    /**
     * Kept so that a later onCreateView can cancel the running load before it starts a new one.
     */
    public LoadTeacherProfileTask loadTask;
    /**
     * Written by the background task and read in onPostExecute; when the is_online key is absent,
     * optInt returns 0 and the teacher counts as offline.
     */
    public boolean online = true;
    public TextView qualificationText;
    public TextView specializationText;
    /**
     * Stays null when the host activity does not implement the interface; onCreateView then skips
     * both initial image loads, and the images only load after a successful profile fetch.
     */
    public TeacherProfileListener listener;

    /**
     * Display scale factor; loadProfileImage multiplies it into the avatar size and loadCoverImage
     * divides the screen width by it.
     */
    public float density;

    public CATeacherProfileFragment() {

    }

    /**
     * The keys "data" and "position" must match the ones read back in onCreate; a fragment built
     * with the empty constructor has no teacherData.
     */
    public static CATeacherProfileFragment newInstance(int position, TeacherData teacherData) {
        CATeacherProfileFragment fragment = new CATeacherProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", teacherData);
        args.putInt("position", position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Nullable
    public View getSharedElement() {
        // Returns the profile image for the shared-element transition when isViewInBounds reports
        // it visible, otherwise null.
        View sharedView = getView().findViewById(R.id.image);
        if (isViewInBounds(getView().findViewById(R.id.mainLayout), sharedView)) {
            return sharedView;
        }
        return null;
    }

    @Override
    public void setVisibility(boolean visible) {

    }

    /**
     * getLocalVisibleRect writes the view's own visible region into the passed rect and returns
     * true if any part of the view is visible.
     */
    public static boolean isViewInBounds(View container, View view) {
        Rect containerBounds = new Rect();
        container.getHitRect(containerBounds);
        return view.getLocalVisibleRect(containerBounds);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // try to cast the host activity to the listener
        try {
            // If the cast fails, listener keeps its previous value and the exception is printed
            // only in debug mode.
            listener = (TeacherProfileListener) activity;
        } catch (ClassCastException castException) {
            // the parent activity did not implement the listener
            if (CAUtility.isDebugModeOn) {
                castException.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Without arguments, teacherData stays null and position stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            teacherData = bundle.getParcelable("data");
            position = bundle.getInt("position", 0);
        }

        density = CAUtility.getDensity(activity);

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the container's context rather than the inflater passed in.
        LayoutInflater inflater2 = LayoutInflater.from(container.getContext());
        final View rootView = inflater2.inflate(R.layout.fragment_premium_teacher_profile, container, false);
        coverImage = (ImageView) rootView.findViewById(R.id.coverImage);
        profileImage = (CACircularImageView) rootView.findViewById(R.id.image);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.progressBar);
        aboutText = (TextView) rootView.findViewById(R.id.aboutContent);
        qualificationText = (TextView) rootView.findViewById(R.id.qualificationContent);
        specializationText = (TextView) rootView.findViewById(R.id.specializationContent);

        // set default drawable
        profileImage.setImageResource(R.drawable.ic_person_black_48dp);
        coverImage.setImageResource(R.drawable.ic_person_black_48dp);
        Log.i("DataTesting", "mTeacherProfileListener = " + listener);

        // Cached bitmaps are looked up by imageName; a null result falls back to a load with force
        // false.
        if (listener != null) {
            // try loading image from list as fetched previously
            // load profile picture
            Bitmap bitmap = listener.getImageBitmap(teacherData.imageName);
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap);
            } else {
                loadProfileImage(false);
            }
            // load cover image
            bitmap = listener.getImageCoverBitmap(teacherData.imageName);
            if (bitmap != null) {
                coverImage.setImageBitmap(bitmap);
            } else {
                loadCoverImage(false);
            }
        }

        Log.i("DataTesting", "position = " + position);

        // required for shared element transaction
        if (Build.VERSION.SDK_INT >= 21) {
            // Transition names are per page, so position 3 gives "image_3"; names are only
            // supported from API 21.
            profileImage.setTransitionName("image"+"_" + position);
        }

        ((TextView) rootView.findViewById(R.id.name)).setText(teacherData.name);
        ((TextView) rootView.findViewById(R.id.aboutHeading)).setText(String.format(Locale.US, getString(R.string.teacher_profile_about), teacherData.name));

        statusIcon = (TextView) rootView.findViewById(R.id.statusIcon);
        statusText = (TextView) rootView.findViewById(R.id.statusText);

        infoLayout = (LinearLayout) rootView.findViewById(R.id.userInfomationLayout);

        // Must run after infoLayout, aboutText, qualificationText and specializationText are
        // assigned above.
        populateStats();

        // defer the activity transition until all initial data and ui has been populated
        rootView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so the transition is resumed only once;
                        // returning true lets this frame draw.
                        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                        getActivity().startPostponedEnterTransition();
                        return true;
                    }
                }
        );

        // send the call to fetch a teacher profile by id
        if (CAUtility.isConnectedToInternet(activity)) {
            // A view recreated while an earlier fetch is still running cancels that fetch first.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadTeacherProfileTask();
            // The thread-pool executor lets this fetch run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        final Button buttonStartSession = (Button) rootView.findViewById(R.id.startSessionButton);
        buttonStartSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send an intent
                Intent bookSessionIntent = new Intent(activity, TeachersFragment.class);
                startActivity(bookSessionIntent);
                // Applied right after startActivity so the new screen slides in from the right.
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        return rootView;
    }

    /**
     * Fills the info cards and text sections from the current teacher data.
     */
    public final void populateStats() {
        // populate the info cards from the teacher data
        for (int i = 0; i < 5; i++) {
            // Assumes infoLayout has at least five children, each containing text, subText,
            // background and textLayout views.
            LinearLayout item = (LinearLayout) infoLayout.getChildAt(i);
            TextView text = (TextView) item.findViewById(R.id.text);
            TextView subText = (TextView) item.findViewById(R.id.subText);
            RelativeLayout background = (RelativeLayout) item.findViewById(R.id.background);
            RelativeLayout textLayout = (RelativeLayout) item.findViewById(R.id.textLayout);
            if (i == 0) {
                text.setText(teacherData.rating);
                // getString needs an attached fragment; returning here leaves the remaining cards
                // and the text sections unfilled.
                if (!isAdded()) return;
                subText.setText(String.format(Locale.US, getString(R.string.teacher_profile_reviews), teacherData.reviews));
                item.findViewById(R.id.star).setVisibility(View.VISIBLE);
                background.setBackgroundResource(R.drawable.circle_green);
            } else if (i == 1) {
                text.setText(teacherData.totalSessions);
                subText.setText("Students taught");
                background.setBackgroundResource(R.drawable.circle_purple);
            } else if (i == 2) {
                text.setText(teacherData.helloScore);
                subText.setText("Hello Score");
                background.setBackgroundResource(R.drawable.circle_grey_9);
            } else if (i == 3) {
                // The certified card shows an icon instead of text, so the text layout is hidden.
                ImageView image = (ImageView) item.findViewById(R.id.doneImage);
                image.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);
                subText.setText("Hello English Certified");
                // Only "1", compared ignoring case, counts as certified; any other value,
                // including null, gives the red circle and the cross image.
                if ("1".equalsIgnoreCase(teacherData.isCertified)) {
                    background.setBackgroundResource(R.drawable.circle_green);
                } else {
                    background.setBackgroundResource(R.drawable.circle_red);
                    image.setImageResource(R.drawable.cross);
                }
            } else if (i == 4) {
                if (!isAdded()) return;
                // The price and a currency label are filled into the resource format string, which
                // also needs an attached fragment.
                text.setText(String.format(Locale.US, getString(R.string.teacher_profile_price), "Rs", teacherData.price));
                subText.setText("Price per session(15 mins)");
                background.setBackgroundResource(R.drawable.circle_purple);
            }
        }

        // Text sections are filled after the loop, so a return inside the loop skips them too.
        aboutText.setText(teacherData.about);
        qualificationText.setText(teacherData.qualifications);
        specializationText.setText(teacherData.specialities);
    }

    /**
     * Runs CAUtility.getImageBitmap off the UI thread and posts the bitmap only when it is
     * non-null; the force flag is passed straight through as its last argument.
     */
    public final void loadProfileImage(boolean force) {

        final boolean cache = force;
        Runnable oRunnable = new Runnable() {
            public void run() {

                // A detached fragment skips the load, because activity and density could be stale.
                if (!isAdded()) return;
                // The profile and cover loaders use the same local path and the same image URL,
                // differing only in the size they request.
                String profilePictureFile = activity.getFilesDir() + "/TeacherImages/" + teacherData.imageName;
                // For example, a density of 2 requests a 100 by 100 bitmap.
                int profileAvatarSize = (int) (50 * density);
                final Bitmap imageBitmap = CAUtility.getImageBitmap(activity, teacherData.image, profilePictureFile, profileAvatarSize, profileAvatarSize, cache);
                if (imageBitmap != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The view field is checked because the post runs later on the UI
                            // thread.
                            if (profileImage != null) {
                                profileImage.setImageBitmap(imageBitmap);
                            }

                        }
                    });
                }
            }
        };
        new Thread(oRunnable).start();

    }

    public final void loadCoverImage(boolean force) {

        final boolean cache = force;
        Runnable oRunnable = new Runnable() {
            public void run() {

                if (!isAdded()) return;
                String coverPictureFile = activity.getFilesDir() + "/TeacherImages/" + teacherData.imageName;
                // This local shadows the field; for example, 1080 pixels at density 3 requests a
                // cover 360 wide and 90 high.
                int screenWidth = (int) (CATeacherProfileFragment.this.screenWidth / density);
                final Bitmap imageBitmap = CAUtility.getImageBitmap(activity, teacherData.image, coverPictureFile, screenWidth, 90, cache);
                if (imageBitmap != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (coverImage != null) {
                                coverImage.setImageBitmap(imageBitmap);

                            }

                        }
                    });
                }
            }
        };
        new Thread(oRunnable).start();

    }

    /**
     * Implemented by the host activity to hand over bitmaps it has already fetched, keyed by image
     * name; returning null triggers a fresh load.
     */
    public interface TeacherProfileListener {

        public Bitmap getImageBitmap(String imageName);

        public Bitmap getImageCoverBitmap(String imageName);
    }

    // Async task to load teacher info for the provided teacher id in the fragment
    public class LoadTeacherProfileTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Calls the getTeacherProfile action synchronously with teacher=true and the teacher id,
         * then copies fields from the "success" object into teacherData. Each optString falls back
         * to the current value, so keys missing from the response keep the old data.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            // check if the task was cancelled, exit silently
            if (isCancelled()) {
                // A task cancelled before it starts makes no network call.
                return false;
            }

            // create the params list
            ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
            parameterList.add(new CAServerParameter("teacher","true"));
            parameterList.add(new CAServerParameter("teacherId",teacherData.teacherId));

            // get the response of the action
            try {
                String responseString = CAServerInterface.callPHPActionSync(activity, "getTeacherProfile", parameterList);
                // Checked again after the blocking call so that a cancelled task never parses the
                // response or writes to teacherData.
                if (isCancelled()) {
                    return false;
                }
                JSONObject resultObject = new JSONObject(responseString);
                JSONObject successObject = resultObject.optJSONObject("success");
                // A response without a success object counts as a failure and leaves the page as
                // it was.
                if (successObject == null) {
                    return false;
                }

                // update the teacher data with the fetched values
                teacherData.email = successObject.optString("email", teacherData.email);
                teacherData.name = successObject.optString("name", teacherData.name);
                teacherData.image = successObject.optString("image", teacherData.image);
                // The local file name is the last path segment of the image value; for example
                // ".../t/abc.jpg" gives "abc.jpg".
                if (CAUtility.isValidString(teacherData.image)) {
                    File imageFile = new File(teacherData.image);
                    teacherData.imageName = imageFile.getName();
                }
                teacherData.specialities = successObject.optString("speciality", teacherData.specialities);
                teacherData.rating = successObject.optString("rating", teacherData.rating);
                teacherData.reviews = successObject.optString("reviews", teacherData.reviews);
                teacherData.qualifications = successObject.optString("education", teacherData.qualifications);
                teacherData.nativeLanguage = successObject.optString("nativeLanguage", teacherData.nativeLanguage);
                teacherData.otherLanguages = successObject.optString("otherLanguages", teacherData.otherLanguages);
                teacherData.topics = successObject.optString("topics", teacherData.topics);

                int isOnline = successObject.optInt("is_online");
                online = isOnline == 1;
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
                return false;
            }

            return true;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so the spinner shows for the whole
            // fetch.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Boolean status) {
            super.onPostExecute(status);

            // Hidden on both success and failure.
            progressBar.setVisibility(View.GONE);

            if (status.booleanValue()) {
                // populate the profile with new data
                populateStats();

                // force image loading
                loadProfileImage(true);
                loadCoverImage(true);

                // update online status
                if (!online) {
                    statusIcon.setBackgroundResource(R.drawable.circle_red);
                    statusText.setText("offline");
                    statusText.setTextColor(ContextCompat.getColor(activity, R.color.ca_red));
                } else {
                    statusIcon.setBackgroundResource(R.drawable.circle_green);
                    statusText.setText("online");
                    statusText.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));
                }
            }
        }
    }
}
