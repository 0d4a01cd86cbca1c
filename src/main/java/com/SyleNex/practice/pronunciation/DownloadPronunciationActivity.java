/*
 * Shows a loading spinner, makes sure the pronunciation game list is cached in preferences, and
 * then either opens the requested game or shows an update-app panel. onCreate reads the launch
 * extras and starts PronunciationDataLoader when a game id is present. The loader's background
 * step downloads the list only when the cache is empty and online. Its UI step reads the cache
 * whatever happened: if the cached "data" object holds a key for the requested id, it starts
 * PronunciationGame and closes itself, otherwise it hides the spinner and shows the update panel.
 */
package com.SyleNex.practice.pronunciation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPronunciationActivity extends CAActivity {
    /**
     * Stays -1 only when the intent carries no extras bundle, because getInt without a default
     * returns 0 for a missing key; in that case no loader runs and the spinner keeps spinning.
     */
    public int pronunciationId = -1;
public int organization=0;
/**
 * Read from the extras and passed unchanged to PronunciationGame.
 */
public boolean calledFromPractice;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout updateAppLayout;
    public Button updateAppButton;
    public TextView keyNotFoundView;
    /**
     * Read from the extras with a default of 0 and forwarded unchanged to PronunciationGame.
     */
    public int isPracticeGame;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with the reverse slide animation, the opposite of the one used when
        // opening the store.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pronunciation);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.pullToRefreshInLoading);
        // Posting defers the call until the view is attached to the window and laid out, so the
        // indicator starts after layout rather than during onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

            }
        });

        updateAppLayout = (RelativeLayout)findViewById(R.id.updateAppLayout);
        updateAppButton = (Button) findViewById(R.id.updateAppButton);
        keyNotFoundView = (TextView)findViewById(R.id.keyNotFound);

        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // Tries the store app's market scheme first. If no activity can handle it, the web
                // URL is tried next. If that also fails, the error is only printed in debug mode
                // and the tap does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } catch (ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (ActivityNotFoundException e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        });




        Bundle paramBundle = getIntent().getExtras();
        if (paramBundle != null) {
            calledFromPractice = paramBundle.getBoolean("calledFromPractice", false);
            pronunciationId = paramBundle.getInt("pronunciationId");
            organization = paramBundle.getInt("org",0);
            isPracticeGame=paramBundle.getInt("isPracticeGame", 0);

        }

        // Only a set id starts the loader. For example, extras with pronunciationId 12 run it,
        // while a launch with no extras leaves the spinner showing.
        if(pronunciationId!=-1){
            PronunciationDataLoader pronunciationDataLoader=new PronunciationDataLoader();
            pronunciationDataLoader.execute();

        }




    }

    public class PronunciationDataLoader extends AsyncTask<String, Void, Boolean> {

        /**
         * Returns true when online and false when offline. onPostExecute ignores this value and
         * reads the cache either way, so an offline launch with a filled cache still opens the
         * game.
         */
        @Override
        public Boolean doInBackground(String... args) {
            if(CAUtility.isConnectedToInternet(getApplicationContext())){

                fetchPronunciationList();
                return  true;
            }
            else
                return false;

        }

        @Override
        public void onPostExecute(Boolean result) {

            // An empty cache makes the JSONObject constructor throw. The exception is printed
            // and the spinner is replaced by the update panel.
            String actResponse = Preferences.get(getApplicationContext(),"PRONUNCIATION_JSON_DATA","");
            try {
                JSONObject actObject = new JSONObject(actResponse);
                Log.d("PronunBugDownload", "act 5 " + actObject);
                JSONObject objectmain=actObject.getJSONObject("data");
                CustomLog.d("PronunBugDownload", "act mainObject is  " + objectmain);

                Log.d("PronunBugDownload","act TAskNUM is  "+pronunciationId);
                // Keys in the cached "data" object are game ids as strings. For example, id 12 is
                // looked up as "12", so ids missing from an older downloaded list lead to the
                // update panel.
                if(objectmain.has(String.valueOf(pronunciationId))){
                    Log.d("PronunBugDownload", "act HAs");
                    Intent intent=new Intent(getApplicationContext(), PronunciationGame.class);
                    intent.putExtra("isDeep",true);
                    intent.putExtra("gameNumber",pronunciationId);
                    intent.putExtra("organization",organization);
                    intent.putExtra("language","english");
                    intent.putExtra("isPracticeGame",isPracticeGame);
                    intent.putExtra("calledFromPractice", calledFromPractice);
                    // The no-animation flag, finish(), and overridePendingTransition(0,0) together
                    // swap this screen for the game with no visible transition, and remove it from
                    // the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }
                else{
                    Log.d("PronunBugDownload", "act NOT HAS");
                    refreshLayout.setVisibility(View.GONE);
                    updateAppLayout.setVisibility(View.VISIBLE);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                refreshLayout.setVisibility(View.GONE);
                updateAppLayout.setVisibility(View.VISIBLE);
            }


        }

        public final void fetchPronunciationList() {
            String actResponse = Preferences.get(getApplicationContext(),"PRONUNCIATION_JSON_DATA","");
            // A cache that is not empty skips the network call entirely. Here, then, the list is
            // only downloaded the first time and never refreshed.
            if(!actResponse.equalsIgnoreCase("")){
                return;
            }
            ArrayList<CAServerParameter> params  = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("pronunciation_game","true"));
            params.add(new CAServerParameter("language",Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase(Locale.US)));
            try {
                String actJsonString = CAServerInterface.callPHPActionSync(getApplicationContext(),"getPronunciationGameList",params);
                JSONObject  actJson=new JSONObject(actJsonString);
                Log.d("PronunBugDownload", "act json is "+actJson);
                // The "success" value is cached only when it is a JSON object. Other responses,
                // and any exception caught below, leave the cache as it was.
                if (actJson.has("success") && actJson.get("success") instanceof JSONObject) {
                    JSONObject successJson = actJson.getJSONObject("success");
                    Preferences.put(getApplicationContext(),"PRONUNCIATION_JSON_DATA",successJson.toString());

                }

            } catch (Exception e) {
                e.printStackTrace();
            }



        }
    }


}
