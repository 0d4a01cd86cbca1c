/*
 * Shows an animated search screen while a session request runs in the background. onCreate reads
 * the screen size and the optional price extra, starts SessionStartTask only when a price is
 * present, and then starts four animation chains: two peg sequences and two sliding map layers.
 * Each chain restarts itself from its own animation-end callback, so the peg chains stop when
 * their arrays run out while the map slides keep repeating. The task finishes the activity when a
 * non-empty server reply lacks a success message, and it toasts any collected error text when it
 * returns true and the text passes CAUtility.isValidString.
 */
package com.SyleNex.student;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CAFindASenioStudentActivity extends CAActivity {
    public RelativeLayout mapLayout;
    /**
     * Display density multiplier that turns the 20 dp peg size into pixels; a density of 2.0 gives
     * a 40-pixel peg.
     */
    public float density = 0;
    /**
     * Screen width in pixels; peg x fractions and both map slide distances scale by it.
     */
    public float screenWidth = 0;
    /**
     * The request currently running; bookSession cancels any earlier one before replacing it.
     */
    public SessionStartTask bookTask;
    public RelativeLayout mapLayout2;

    /**
     * Screen height in pixels; peg y fractions scale by it.
     */
    public float screenHeight = 0;
    /**
     * Each row holds x then y as fractions of the screen; on a 1080x1920 screen the row {.6f, .4f}
     * puts the peg's top-left corner at (648, 768).
     */
    public float pegPosition[][] = {
            {.5f, .5f},
            {.6f, .4f},
            {.7f, .3f},
            {.7f, .5f},
            {.4f, .3f},
            {.2f, .45f},
            {.4f, .4f},
            {.9f, .35f},
            {.3f, .65f},
    };

    /**
     * Next row of pegPosition to place; it advances only in the fade-end callback, so the chain
     * stops once it reaches 9, the row count.
     */
    public int index = 0;

    /**
     * Same x and y fraction layout as pegPosition, used for the pegs on the second map layer.
     */
    public float pegPosition2[][] = {
            {.4f, .4f},
            {.5f, .34f},
            {.1f, .6f},
            {.5f, .5f},
            {.8f, .26f},
    };

    /**
     * Next row of pegPosition2; the second peg chain stops when it reaches 5.
     */
    public int index2 = 0;

    /**
     * Stays null when the intent carries no "price" extra, and then bookSession sends no request.
     */
    public String price = null;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_senior_student_new);
        density = getResources().getDisplayMetrics().density;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        density = getResources().getDisplayMetrics().density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            price = extras.getString("price");
            Log.d("StudentAvailable", "onCreate findseniorStudent " + price);
        }
        mapLayout = (RelativeLayout) findViewById(R.id.mapBG);
        mapLayout2 = (RelativeLayout) findViewById(R.id.mapBG2);

        // The request is started first, but none of the animations wait for it; all four chains
        // start in the same call.
        bookSession();
        placeFirstPegs();
        slideFirstMap();
        slideSecondMap();
        placeSecondPegs();
    }

    // Adds one peg per fade-in; each finished fade places the next one.
    public final void placeFirstPegs() {
        Log.d("NewAnim", "Inside animateMap: " + index);
        // Ending condition of the chain: once index equals the array length, nothing is added and
        // no further fade starts.
        if (index < pegPosition.length) {
            float touchX = pegPosition[index][0] * screenWidth;
            float touchY = pegPosition[index][1] * screenHeight;
            Log.d("PlaceImage", "Inside placeImage: " + touchX + " ; " + touchY);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.location_peg);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Fixed 20 dp square regardless of the drawable's own size.
            layoutParams.height = (int) (20 * density);
            layoutParams.width = (int) (20 * density);
            int left = (int) touchX;
            int top = (int) touchY;
            Log.d("PlaceImage", "Inside placeImage touchX: " + left + " ; " + top);
            // The margins place the peg's top-left corner at the fraction, not its centre, so a
            // peg at x fraction .9f can reach past the right edge on narrow screens.
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            imageView.setLayoutParams(layoutParams);

            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeIn.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    Log.d("PlaceImage", "Inside placeImage : animatin end " + index + " ; " + screenWidth);
                    index++;
                    placeFirstPegs();
                }
            });
            // The fade is set before the view is attached and begins once the view is drawn inside
            // mapLayout.
            imageView.startAnimation(fadeIn);

            mapLayout.addView(imageView);
        }
    }

    /**
     * False only for the first pass; set true when the first slide ends so later passes use the
     * longer right-edge start.
     */
    public boolean mapSlidFinished = false;

    // Slides the first map off screen, then keeps looping it from the right edge.
    public final void slideFirstMap() {
        Log.d("NewAnim", "animateMap 2 " + screenWidth + " ; " + density);
        if (!mapSlidFinished) {
            // First pass moves from the current position to one screen width left in 5 s; later
            // passes cover two widths in 10 s, so the speed matches, e.g. 216 px per second on a
            // 1080-px-wide screen.
            TranslateAnimation mapAnim = new TranslateAnimation(0, (-1) * screenWidth, 0, 0);
            mapAnim.setDuration(5000);
            mapAnim.setInterpolator(new LinearInterpolator());
            mapLayout.startAnimation(mapAnim);
            // The listener is set right after startAnimation on the same thread, before any frame
            // is drawn, so the end callback still fires.
            mapAnim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mapSlidFinished = true;
                    mapLayout.clearAnimation();
                    slideFirstMap();
                }
            });
        } else {
            // From here on the layer enters from the right edge and leaves on the left, looping
            // without end.
            TranslateAnimation mapAnim = new TranslateAnimation(screenWidth, (-1) * screenWidth, 0, 0);
            mapAnim.setDuration(10000);
            mapAnim.setInterpolator(new LinearInterpolator());
            mapLayout.startAnimation(mapAnim);
            mapAnim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mapLayout.clearAnimation();
                    slideFirstMap();
                }
            });
        }
    }

    /**
     * Starts at the right edge at the same moment the first map starts at 0, so the two layers
     * trail each other by about one width: at 5 s the first map has left and restarts at the right
     * edge while this one sits at 0, giving a continuous scrolling map.
     */
    public final void slideSecondMap() {
        mapLayout2.setVisibility(View.VISIBLE);
        TranslateAnimation mapAnim = new TranslateAnimation(screenWidth, (-1) * screenWidth, 0, 0);
        mapAnim.setDuration(10000);
        mapAnim.setInterpolator(new LinearInterpolator());
        mapLayout2.startAnimation(mapAnim);
        mapAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mapLayout2.clearAnimation();
                mapLayout2.setVisibility(View.VISIBLE);
                slideSecondMap();
            }
        });
    }

    /**
     * Nothing is sent without a price; an earlier task is cancelled before a new one goes out on
     * the thread pool.
     */
    public final void bookSession() {
        Log.d("StudentAvailable", "bookSession ");
        if (price != null) {
            if (bookTask != null) {
                bookTask.cancel(true);
            }
            bookTask = new SessionStartTask();
            bookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, price);
        }

    }

    /**
     * Same placement and fade chain as placeFirstPegs, but on mapLayout2 with pegPosition2 and
     * index2; both chains run side by side.
     */
    public final void placeSecondPegs() {
        if (index2 < pegPosition2.length) {
            float touchX = pegPosition2[index2][0] * screenWidth;
            float touchY = pegPosition2[index2][1] * screenHeight;
            Log.d("PlaceImage", "Inside placeImage2: " + touchX + " ; " + touchY);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.location_peg);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = (int) (20 * density);
            layoutParams.width = (int) (20 * density);
            int left = (int) touchX;
            int top = (int) touchY;
            Log.d("PlaceImage", "Inside placeImage touchX2: " + left + " ; " + top);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            imageView.setLayoutParams(layoutParams);

            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeIn.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    Log.d("PlaceImage", "Inside placeImage : animatin end2 " + index2 + " ; " + screenWidth);
                    index2++;
                    placeSecondPegs();
                }
            });
            imageView.startAnimation(fadeIn);

            mapLayout2.addView(imageView);

        }
    }

    /**
     * Sends the startASession request; true means the reply arrived and parsed, not that a session
     * started.
     */
    public class SessionStartTask extends AsyncTask<String, Void, Boolean> {
        public String errorMessage;

        @Override
        public Boolean doInBackground(String... params) {
            if (isCancelled()) {
                return false;
            }

            // The request goes out only when CAUtility.getReferreralCode returns true for this
            // activity.
            if (!CAUtility.getReferreralCode(CAFindASenioStudentActivity.this)) {
                return false;
            }

            String price = params[0];

            // Defaults apply when nothing is stored: an empty hello code and "NA" for the
            // registration id.
            String userHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
            String gcm_reg_id = Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA");


            ArrayList<CAServerParameter> params2 = new ArrayList<CAServerParameter>();

            String email = UserEarning.getUserId(getApplicationContext());
            params2.add(new CAServerParameter("email", email));

            params2.add(new CAServerParameter("price", price));
            params2.add(new CAServerParameter("helloCode", userHelloCode));
            params2.add(new CAServerParameter("gcmId", gcm_reg_id));
            params2.add(new CAServerParameter("student_chat", "true"));

            try {
                // A blocking call, made here because doInBackground runs off the main thread.
                String amazonInitResponseStr = CAServerInterface.callPHPActionSync(getApplicationContext(), "startASession", params2);
                JSONObject resObj = new JSONObject(amazonInitResponseStr);
                Log.d("StudentAvailable", " cafin action resObj " + resObj);
                // For a non-empty reply, a missing or empty "success" value (optString gives "")
                // keeps the error text for the toast and finishes the activity.
                if (resObj.length() > 0) {
                    String succMsg = resObj.optString("success");
                    Log.d("StudentAvailable", " cafin action succMsg " + succMsg);
                    if (TextUtils.isEmpty(succMsg)) {
                        errorMessage = resObj.optString("error");
                        finish();
                    }
                } else {
                    // For an empty reply {} optString returns "", so the error text is empty and
                    // no toast follows.
                    errorMessage = resObj.optString("error");
                    Log.d("StudentAvailable", " eles cafin action errorMessage " + errorMessage);
                }
                return true;
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Runs on the main thread, which is why the toast is shown here rather than in
            // doInBackground.
            if (success && CAUtility.isValidString(errorMessage)) {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }
    }
}
