/*
 * Shows how many revision words fall into strong, medium and weak groups by half-life, with three
 * cards that open a word-history screen for type 1, 2 or 3. loadWordCounts runs WordCountTask on
 * the thread pool. If the task finds no words and no fetch has completed, it starts
 * GameFetchService and leaves the counts untouched. fetchReceiver, registered between onStart and
 * onStop, reloads the counts when a "com.wordlist.completed" broadcast arrives, until one reports
 * completion. Counts also reload when the revise popup returns RESULT_OK. Children of brainLayout
 * fade in and out in a staggered loop.
 */
package com.SyleNex.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.landingpage.wordmemorygame.WordHistoryActivity;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.speedgame.GameFetchService;
import com.SyleNex.proMode.ProTaskBanner;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class MemoryMapActivity extends CAActivity {
    public CardView firstCard;
    public CardView secondCard;
    public CardView thirdCard;
    public TextView reviseNowButton;
    public TextView countView;
    public TextView countView2;
    public TextView countView3;
    public ProTaskBanner proTaskBanner;
    /**
     * Request code for the revise popup; onActivityResult reloads counts only for this code with
     * RESULT_OK.
     */
    public static final int PLAY_GAME_REQUEST = 1110;
    /**
     * Assigned on the background thread in WordCountTask, so it holds the list from the most
     * recent load.
     */
    public ArrayList<WordDetails> words;
    public int weakCount;
    public int strongCount;
    public int mediumCount;
    /**
     * Set by fetchReceiver and read in WordCountTask; once true, an empty word list no longer
     * starts a fetch.
     */
    public boolean fetchCompleted;
    public ImageView helpIcon;
    public RelativeLayout brainLayout;


    /**
     * Reloads the word counts when the word list fetch broadcast arrives
     */
    public BroadcastReceiver fetchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Pull data out of the Intent and update the UI
            if (fetchCompleted) {
                return;
            }
            if(arg1 != null) {
                fetchCompleted = arg1.getBooleanExtra("isFetchCompleted", false);
            }
            loadWordCounts();

        }
    };

    /**
     * Clears only children 2 to 7, the ones sharing the second animation in startBrainAnimations;
     * onDestroy wraps this call in a try block.
     */
    public final void clearAnimations(){

        for (int i=2; i<=7;i++){
            brainLayout.getChildAt(i).clearAnimation();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLAY_GAME_REQUEST && resultCode == RESULT_OK) {
            loadWordCounts();
        }
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        /**
         * Send screen name to analytics
         */
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, debug builds finish the screen and other builds
        // swallow the exception; the exit transition is applied in both cases.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // In debug mode, finish if going back fails
            if(CAUtility.isDebugModeOn) {
                finish();
            }
        }
        // Reverses the right_in/left_out slide used when this screen opens other screens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_memory_map);
        brainLayout = (RelativeLayout)findViewById(R.id.brainLayout);

        firstCard = (CardView) findViewById(R.id.card1);
        secondCard = (CardView) findViewById(R.id.card2);
        thirdCard = (CardView) findViewById(R.id.card3);
        countView=(TextView)findViewById(R.id.count);
        countView2=(TextView)findViewById(R.id.count2);
        countView3=(TextView)findViewById(R.id.count3);
        reviseNowButton=(TextView)findViewById(R.id.reviseNow);
        helpIcon=(ImageView) findViewById(R.id.helpIcon);
        Typeface tb = Typeface.create("sans-serif-condensed", Typeface.BOLD);

        // Users tagged for the key flow do not get the revise button.
        boolean userFromKeyFlow = Preferences.get(getApplicationContext(), "KEY_USER_TAGGED_FOR_KEY_FLOW", false);
        if (userFromKeyFlow) {
            reviseNowButton.setVisibility(View.GONE);
        }

        // OR-ing the flag adds an underline while keeping the view's existing paint flags.
        reviseNowButton.setPaintFlags(reviseNowButton.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
        reviseNowButton.setTypeface(tb);
        reviseNowButton.setOnClickListener(clickListener);
        helpIcon.setOnClickListener(clickListener);
        // The progress bar stays visible until a load completes with a result of 1.
        loadWordCounts();

        startBrainAnimations();

        firstCard.setOnClickListener(clickListener);
        secondCard.setOnClickListener(clickListener);
        thirdCard.setOnClickListener(clickListener);

        findViewById(R.id.backIcon).
                setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        showProTaskBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            clearAnimations();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only while the activity is started, so broadcasts sent while it is stopped
        // are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(fetchReceiver, new IntentFilter("com.wordlist.completed"));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchReceiver);
    }

    /**
     * The cards pass type 1, 2 or 3, and every launch sets the "rapidFire" extra to true.
     */
    public final void startWordHistory(int type) {
        Intent intent = new Intent(this, WordHistoryActivity.class);
        intent.putExtra("rapidFire", true);
        intent.putExtra("type", type);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public final void loadWordCounts() {
        WordCountTask task = new WordCountTask();
        // THREAD_POOL_EXECUTOR lets overlapping loads run at the same time instead of serially,
        // which is why each task keeps its own counters.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == reviseNowButton) {

                Intent intent = new Intent(MemoryMapActivity.this, ProTaskTrialPopup.class);
                // Task type 41 is passed to the popup; its result comes back through
                // onActivityResult with PLAY_GAME_REQUEST.
                intent.putExtra("taskType",41);
                startActivityForResult(intent, PLAY_GAME_REQUEST);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

            } else if (v == firstCard) {
                startWordHistory(1);

            } else if (v == secondCard) {
                startWordHistory(2);

            } else if (v == thirdCard) {
                startWordHistory(3);
            } else if (v == helpIcon) {
                showHelpDialog(MemoryMapActivity.this);
            }

        }
    };

    /**
     * The three fades last 800 ms each and start at 0, 800 and 1600 ms: child 0 goes from 1 to 0,
     * children 2 to 7 share one animation from 0.7 to 0, and child 8 goes from 1 to 0. Child 1 is
     * not animated, and the layout needs at least nine children.
     */
    public final void startBrainAnimations() {

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(800);
        // INFINITE with REVERSE makes each cycle fade out and then back in, so one full pulse
        // takes 1600 ms.
        aa.setRepeatCount(Animation.INFINITE);
        aa.setRepeatMode(Animation.REVERSE);
        brainLayout.getChildAt(0).startAnimation(aa);

        AlphaAnimation aa1 = new AlphaAnimation(0.7f, 0.0f);
        aa1.setDuration(800);
        aa1.setStartOffset(800);
        aa1.setRepeatCount(Animation.INFINITE);
        aa1.setRepeatMode(Animation.REVERSE);
        for (int i=2; i<=7;i++){
            brainLayout.getChildAt(i).startAnimation(aa1);
        }

        AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0.0f);
        aa2.setDuration(800);
        aa2.setStartOffset(1600);
        aa2.setRepeatCount(Animation.INFINITE);
        aa2.setRepeatMode(Animation.REVERSE);
        brainLayout.getChildAt(8).startAnimation(aa2);
    }
    /**
     * The banner is created at most once per activity, and nothing is built after the activity is
     * destroyed; exceptions are printed only in debug mode.
     */
    public final void showProTaskBanner() {
        try{
            if(CAUtility.isActivityDestroyed(this)) {
                return;
            }
            View footerShadow = findViewById(R.id.footerShadow);
            if(proTaskBanner == null) {
                proTaskBanner = new ProTaskBanner(this, findViewById(R.id.rootView), footerShadow, "MemoryMap", true, "false", -1, -1);
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Static so it can be used with any activity; it returns on null and shows the dialog only
     * while the activity is alive, since showing a dialog on a destroyed window throws.
     */
    public static void showHelpDialog(final Activity activity) {
        if (activity == null)
            return;
        try {
            AlertDialog.Builder messageDailog = new AlertDialog.Builder(activity);
            String message = activity.getString(R.string.memorymap_help_text);
            messageDailog.setTitle(activity.getString(R.string.memory_map));
            messageDailog.setMessage(message);
            messageDailog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   dialog.cancel();
                }
            });

            AlertDialog alert = messageDailog.create();
            alert.setCanceledOnTouchOutside(true);
            alert.setCancelable(true);
            if(!CAUtility.isActivityDestroyed(activity)) {
                alert.show();
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result is 1 when counts were computed, and 0 when a fetch was started instead and the
     * displayed counts should stay as they are.
     */
    public class WordCountTask extends AsyncTask<Void, Void, Integer> {
        private int taskStrongCount;
        private int taskMediumCount;
        private int taskWeakCount;

        @Override
        public Integer doInBackground(Void... voidd) {

            // Each load counts into its own fields, so overlapping loads do not add to each
            // other's totals.
            taskStrongCount = 0;
            taskMediumCount = 0;
            taskWeakCount = 0;
                ArrayList<WordDetails> list = WordDetails.getAllNew("revision");
                words = list;
                // An empty list before any fetch has completed starts GameFetchService with an
                // empty intent. Once fetchCompleted is true, an empty list returns 1 and shows all
                // three counts as zero.
                if(list.size() == 0 && !fetchCompleted) {
                    GameFetchService.enqueueWork(MemoryMapActivity.this, new Intent());
                    return 0;
                }
                for (int i = 0; i < list.size(); i++) {
                    // Half-life above 33 counts as strong, above 7 as medium, and anything else as
                    // weak; for example, 40 is strong, 33 is medium and 7 is weak.
                    if (list.get(i).halfLife > 33) {
                        taskStrongCount++;
                    } else if (list.get(i).halfLife > 7) {
                        taskMediumCount++;
                    } else {
                        taskWeakCount++;
                    }
                }

            return 1;
        }

        @Override
        public void onPostExecute(Integer integer) {
            // Only a completed count updates the fields and views; this runs on the UI thread, so
            // the fields always match the text shown.
            if(integer == 1) {
                strongCount = taskStrongCount;
                mediumCount = taskMediumCount;
                weakCount = taskWeakCount;
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                countView.setText(CAUtility.getNumberString(strongCount));
                countView2.setText(CAUtility.getNumberString(mediumCount));
                countView3.setText(CAUtility.getNumberString(weakCount));
            }
        }
    }

}
