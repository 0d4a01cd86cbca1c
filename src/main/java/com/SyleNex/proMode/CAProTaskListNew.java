/*
 * Shows a screen of pro features built from an embedded JSON list, and lets the user download
 * every lesson package whose zip is not yet on the device. onCreate calls loadPendingPackages to
 * collect those packages, then loadFeatureList to turn the JSON entries into row maps for the
 * nested adapter, which draws header rows and feature rows. Tapping the download row starts and
 * binds the content downloader service. onServiceConnected then shows a progress dialog and calls
 * downloadNextPackage, which works through pendingPackages one at a time: onDownloadFinished
 * advances downloadIndex and calls it again until the list runs out and a refresh broadcast is
 * sent. onStop detaches the listener and unbinds, and other feature rows open the activity class
 * stored in their row map.
 */
package com.SyleNex.proMode;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.download.content.ContentDownloader;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.adjectivegame.ChooseAdjectiveGame;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.fastreading.ChooseFastReadingGame;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.pronunciation.ChoosePronunciationGame;
import com.SyleNex.practice.speedgame.SpeedGameActivity;
import com.SyleNex.practice.succinct.ChooseSuccinctGame;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.MemoryMapActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CAProTaskListNew extends CAFragmentActivity implements CADownloadService.DownloadStateListener {
    /**
     * Appended to getFilesDir() to form the folder where downloaded lesson zips are looked for, so
     * loadPendingPackages treats a package as done only when its zip exists under this folder.
     */
    public static final String LESSON_SAVE_PATH = "/Downloadable Lessons/";
    /**
     * The download object the service returns for currentPackage; this activity is set as its
     * listener so each finished package drives the next one.
     */
    public CADownload currentDownload;
    /**
     * Position in pendingPackages of the package being downloaded; it starts at 0, only grows, and
     * the adapter compares it with pendingPackages.size() to decide whether the unlock row still
     * shows the download icon.
     */
    public int downloadIndex;
    /**
     * Packages whose zip file is missing, filled once in onCreate; its size is the progress dialog
     * maximum and the bound for downloadIndex.
     */
    public ArrayList<LessonPackage> pendingPackages;
    public LessonPackage currentPackage;
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; downloadNextPackage and
     * onStop call it, so it must be non-null by the time a download step runs.
     */
    public ContentDownloader contentDownloader;
    public boolean isServiceBound;
    public RecyclerView featureList;
    public ProgressDialog progressDialog;
    /**
     * One map per visible row with keys type, title, subTitle, image and right_image, plus
     * class_name for rows that open another screen; the adapter holds this same list.
     */
    public ArrayList<HashMap<String, Object>> featureItems;
    public ProFeatureListAdapter featureAdapter;
    public RelativeLayout rootView;

    /**
     * Bridges the bound download service back to this activity: once connected, the dialog is
     * built and the first package download starts.
     */
    public ServiceConnection downloadServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the downloader's own binder type to reach the service instance
            // in the same process.
            ContentDownloader.ServiceBinder contentBinder = (ContentDownloader.ServiceBinder) service;
            contentDownloader = contentBinder.getService();
            isServiceBound = true;
            progressDialog = new ProgressDialog(CAProTaskListNew.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setIndeterminate(false);
            // Progress is counted in whole packages, not bytes: with 3 pending packages the bar
            // runs 0 to 3 and onDownloadFinished sets it to 1, 2, then 3.
            progressDialog.setMax(pendingPackages.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back can dismiss the dialog but touches outside it cannot; the cancel listener is
            // empty, so cancelling only hides the dialog and the download chain keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setMessage(getString(R.string.complete_dictionary_downloading_text));
            // Showing a dialog on a destroyed activity fails with a window token error, so the
            // dialog is shown only while the activity is alive; the download still starts either
            // way.
            if (!CAUtility.isActivityDestroyed(CAProTaskListNew.this)) {
                progressDialog.show();
            }
            // Starts the chain at the current downloadIndex; later steps come from
            // onDownloadFinished.
            downloadNextPackage();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isServiceBound = false;
            contentDownloader = null;
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_task_list);
        featureList = findViewById(R.id.recyclerView);
        rootView = findViewById(R.id.rootView);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        // The same bold thin typeface is applied to both toolbar title states so the title keeps
        // one look while collapsing.
        Typeface typeface = Typeface.create("sans-serif-thin", Typeface.BOLD);
        collapsingToolbarLayout.setCollapsedTitleTypeface(typeface);
        collapsingToolbarLayout.setExpandedTitleTypeface(typeface);
        // pendingPackages must be filled before the adapter is created, because binding the unlock
        // row reads it to pick between the download icon and the done icon.
        loadPendingPackages();
        loadFeatureList();
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void finishAfterTransition() {
        // The return transition is set before super.finishAfterTransition so the framework uses it
        // when it runs the exit.
        getWindow().setReturnTransition(createReturnTransition());
        super.finishAfterTransition();
    }

    public final void loadPendingPackages() {
        Defaults defaults = Defaults.getInstance(this);
        // Fetches the packages for the current course with the second argument 0; their order
        // decides where the 400 cutoff below stops the scan.
        ArrayList<LessonPackage> availablePackages = LessonPackage.get(defaults.courseId, 0);
        pendingPackages = new ArrayList<>();
        for (int i = 0; i < availablePackages.size(); i++) {
            LessonPackage lessonPackage = availablePackages.get(i);
            // The zip name is built from the language pair and lesson range, lowercased with
            // Locale.US so device locale cannot change the letters; for example languages Hindi
            // and English with lessons 1 to 25 give hindi_to_english_L1_to_L25.zip.
            String zipName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L" + lessonPackage.getStartLesson() + "_to_L" + lessonPackage.getEndLesson() + ".zip";
            // The loop stops at the first package whose start lesson is 400 or more, so that
            // package and every entry after it in the list are never added, whatever their start
            // lesson.
            if(lessonPackage.getStartLesson()>=400)
                break;
            String zipPath = getFilesDir() + LESSON_SAVE_PATH + zipName;
            // Any file at the expected path counts as downloaded; only packages with no file there
            // are queued.
            if (!new File(zipPath).exists()) {
                pendingPackages.add(lessonPackage);
            }
        }


    }

    /**
     * Builds featureItems from the embedded JSON and attaches the adapter; some rows are renamed
     * from string resources, some are dropped by language or a preference, and any exception
     * leaves the list without an adapter.
     */
    public final void loadFeatureList() {

        Defaults defaults = Defaults.getInstance(this);
        featureItems = new ArrayList<>();

        // Lesson count for the course, inserted into the unlock row title further down.
        int no_of_lessons = Lesson.getNumberOfLessons(defaults.courseId, 0);
        try {
            // Each entry is a header or an item; an item's rightIcon of none, download or list
            // later decides whether its row is informational, starts the lesson download or opens
            // a screen.
            JSONArray jsonArray = new JSONArray("[{\"type\":\"header\",\"title\":\"Unlock Lessons\"},{\"type\":\"item\",\"icon\":\"unlocked_lessons\",\"title\":\"Unlock all lessons\",\"rightIcon\":\"download\"},{\"type\":\"header\",\"title\":\"Hello English Pro Features\"},{\"type\":\"item\",\"icon\":\"target_difficult_words\",\"title\":\"Memory Map\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"adaptive_wordd_practice\",\"title\":\"Rapid revision game\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"comprehension_reading1\",\"title\":\"Synonym Practice\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"flip_card\",\"title\":\"Confusing Words\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"pronunciation_game\",\"title\":\"Perfect Pro-nun-cia-tion\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"succinct_card\",\"title\":\"Smart Writing\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"emphasis_game\",\"title\":\"Active Listening\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"fast_reading\",\"title\":\"Faster Reading\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"grammar_chatbot\",\"title\":\"Grammar chat bot\",\"rightIcon\":\"list\"},{\"type\":\"header\",\"title\":\"Other Benefites of Pro\"},{\"type\":\"item\",\"icon\":\"vocab_chatbots\",\"title\":\"Smart\",\"rightIcon\":\"none\"},{\"type\":\"item\",\"icon\":\"voice_over_lessons\",\"title\":\"Lesson\",\"rightIcon\":\"none\"},{\"type\":\"item\",\"icon\":\"pro_live_class\",\"title\":\"Live Class\",\"rightIcon\":\"none\"},{\"type\":\"item\",\"icon\":\"pro_go_ad_free\",\"title\":\"Go Adfree\",\"rightIcon\":\"none\"}]");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String type = obj.optString("type");
                String title = obj.optString("title");
                // A missing rightIcon becomes an empty string, which the adapter treats like list
                // and shows an arrow for.
                String rightImage = obj.optString("rightIcon", "");
                String icon = "";
                String subTitle = "";
                HashMap<String, Object> data = new HashMap<>();
                // Header rows skip the branch below, so they keep an empty icon and subtitle and
                // only the title is shown.
                if ("header".equalsIgnoreCase(type)) {
                    // Headers have no icon or subtitle
                } else {
                    // getString throws when an item has no icon, and the outer catch then ends the
                    // whole build before the adapter is attached.
                    icon = obj.getString("icon");


                    // Item titles in the JSON act as keys: each branch swaps in a resource string
                    // of the form "Title: description", splitting at colons so the part before the
                    // first colon becomes the title and the next part the subtitle; for "Audio:
                    // hear each lesson explained" the title is "Audio" and the subtitle " hear
                    // each lesson explained", trimmed when stored.
                    if (title.equals("Lesson")) {
                        // This row appears only when the source language is Hindi; for any other
                        // language continue drops it, so it never reaches featureItems.
                        if ("hindi".equalsIgnoreCase(defaults.fromLanguage)) {
                            subTitle = getResources().getString(R.string.lesson_pro_details);
                            // Only the first two pieces of the split are used, so text after a
                            // second colon is lost, and a string ending in its only colon splits
                            // into one piece and index 1 throws into the outer catch.
                            if (subTitle.contains(":")) {
                                String subSrt[] = subTitle.split(":");
                                title = subSrt[0];
                                subTitle = subSrt[1];
                            } else {
                                // Without a colon the whole resource text stays as the subtitle
                                // and a fixed title is used; every branch below follows this same
                                // pattern with its own fallback title.
                                title = "Audio Explanations";
                            }
                        } else {
                            continue;
                        }
                    } else if (title.equals("Smart")) {
                        String subSrt = getResources().getString(R.string.feature_smart_revision);
                        subTitle = subSrt;
                        if (subTitle.contains(":")) {
                            String subStrt[] = subTitle.split(":");
                            title = subStrt[0];
                            subTitle = subStrt[1].trim();
                        } else {
                            title = "Smart Revision";
                        }
                    } else if (title.equals("Rapid revision game")) {
                        String subStrt = getResources().getString(R.string.feature_rapid_fire);
                        subTitle = subStrt;
                        // class_name holds the activity class the row opens when tapped; only rows
                        // whose rightIcon is list get one.
                        data.put("class_name", SpeedGameActivity.class);
                        if (subTitle.contains(":")) {
                            String subS[] = subTitle.split(":");
                            title = subS[0];
                            subTitle = subS[1].trim();
                        } else {
                            title = "Rapid Revision";
                        }
                    } else if (title.equals("Live Class")) {
                        // The live class row is shown only when the IS_PRO_LIVE_CLASS_ENABLED
                        // preference is true, defaulting to false; otherwise continue drops it.
                        if (Preferences.get(getApplicationContext(), "IS_PRO_LIVE_CLASS_ENABLED", false)) {
                            String subStrt = getResources().getString(R.string.feature_live_class);
                            subTitle = subStrt;
                            if (subTitle.contains(":")) {
                                String subS[] = subTitle.split(":");
                                title = subS[0];
                                subTitle = subS[1].trim();
                            } else {
                                title = "Live Class";
                            }
                        } else {
                            continue;
                        }
                    } else if (title.equals("Go Adfree")) {
                        String subS = getResources().getString(R.string.feature_ad_free);
                        subTitle = subS;
                        if (subTitle.contains(":")) {
                            String subStrt[] = subTitle.split(":");
                            title = subStrt[0];
                            subTitle = subStrt[1].trim();
                        } else {
                            title = "Go Adfree";
                        }
                    } else if (title.equals("Unlock all lessons")) {
                        // This row has no colon split: the subtitle is a fixed resource and the
                        // title is a format string filled with the lesson count, so a resource
                        // "Unlock %s lessons" with 120 lessons gives "Unlock 120 lessons".
                        subTitle = getString(R.string.download_lessons);
                        String subStr = getString(R.string.all_lesson_unlock);
                        title = String.format(Locale.US, subStr, "" + no_of_lessons);
                    } else if (title.equals("Memory Map")) {
                        String subStr = getResources().getString(R.string.feature_memory_map);
                        subTitle = subStr;
                        data.put("class_name", MemoryMapActivity.class);
                        if (subTitle.contains(":")) {
                            String subStrt[] = subTitle.split(":");
                            title = subStrt[0];
                            subTitle = subStrt[1].trim();
                        } else {
                            title = "Memory Map";
                        }
                    } else if (title.equalsIgnoreCase("Synonym Practice")) {
                        String subStrggg = getResources().getString(R.string.synonymn_pro_details);
                        subTitle = subStrggg;
                        data.put("class_name", ChooseAdjectiveGame.class);
                        if (subTitle.contains(":")) {
                            String subStrt[] = subTitle.split(":");
                            title = subStrt[0];
                            subTitle = subStrt[1].trim();
                        } else {
                            title = "Synonym Game";
                        }
                    } else if (title.equalsIgnoreCase("Confusing Words")) {
                        String subString = getResources().getString(R.string.flip_pro_details);
                        subTitle = subString;
                        data.put("class_name", ChooseFlipGame.class);
                        if (subTitle.contains(":")) {
                            String subStrt[] = subTitle.split(":");
                            title = subStrt[0];
                            subTitle = subStrt[1].trim();
                        } else {
                            title = "Flip Game";
                        }
                    } else if (title.equalsIgnoreCase("Perfect Pro-nun-cia-tion")) {
                        String subString = getResources().getString(R.string.pronunciation_pro_details);
                        subTitle = subString;
                        data.put("class_name", ChoosePronunciationGame.class);
                        if (subTitle.contains(":")) {
                            String subS[] = subTitle.split(":");
                            title = subS[0];
                            subTitle = subS[1].trim();
                        } else {
                            title = "Pronunciation Game";
                        }
                    } else if (title.equalsIgnoreCase("Smart Writing")) {
                        String subS = getResources().getString(R.string.succinct_pro_details);
                        subTitle = subS;
                        data.put("class_name", ChooseSuccinctGame.class);
                        if (subTitle.contains(":")) {
                            String subStrt[] = subTitle.split(":");
                            title = subStrt[0];
                            subTitle = subStrt[1].trim();
                        } else {
                            title = "Succinct Game";
                        }
                    } else if (title.equalsIgnoreCase("Active Listening")) {
                        String subS = getResources().getString(R.string.emphasis_pro_details);
                        subTitle = subS;
                        data.put("class_name", ChooseEmphasisGame.class);
                        if (subTitle.contains(":")) {
                            String subStrt[] = subTitle.split(":");
                            title = subStrt[0];
                            subTitle = subStrt[1].trim();
                        } else {
                            title = "Emphasis Game";
                        }
                    } else if (title.equalsIgnoreCase("Faster Reading")) {
                        String subS = getResources().getString(R.string.fast_reading_pro_details);
                        subTitle = subS;
                        data.put("class_name", ChooseFastReadingGame.class);
                        if (subTitle.contains(":")) {
                            String subStrt[] = subTitle.split(":");
                            title = subStrt[0];
                            subTitle = subStrt[1].trim();
                        } else {
                            title = "Speed Reading Game";
                        }
                    } else if (title.equalsIgnoreCase("Grammar chat bot")) {
                        // Like the Lesson row, the chat bot row exists only for Hindi as the
                        // source language and is skipped for others.
                        if ("hindi".equalsIgnoreCase(defaults.fromLanguage)) {
                            String subS = getString(R.string.chatbot_pro_details);
                            subTitle = subS;
                            data.put("class_name", ChooseHelplineType.class);
                            if (subTitle.contains(":")) {
                                String subStrt[] = subTitle.split(":");
                                title = subStrt[0];
                                subTitle = subStrt[1].trim();
                            } else {
                                title = "Bots";
                            }
                        } else {
                            continue;
                        }
                    } else {
                        // An item title with no matching branch is kept as a row with empty title
                        // and subtitle, still showing its icon.
                        subTitle = "";
                        title = "";
                    }
                }
                // Every row stores the same five keys; titles and subtitles are trimmed here,
                // which also removes the leading space left after the colon split.
                data.put("type", type);
                data.put("title", title.trim());
                data.put("subTitle", subTitle.trim());
                data.put("image", icon);
                data.put("right_image", rightImage);
                featureItems.add(data);

            }
            // The adapter is created only after all rows are built and holds the same list object,
            // so later changes to featureItems show up after a notify call.
            LinearLayoutManager llm = new LinearLayoutManager(this);
            this.featureList.setLayoutManager(llm);
            featureAdapter = new ProFeatureListAdapter(featureItems);
            this.featureList.setAdapter(featureAdapter);

        } catch (Exception e) {
            // Any failure while building is swallowed; the stack trace is printed only in debug
            // mode and the screen stays without rows.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the exit animation: the back icon is hidden first, the root view fades out while
     * sliding toward the top, and the feature list gets its own fade, all run together as one set.
     */
    public final Transition createReturnTransition() {
        findViewById(R.id.backIcon).setVisibility(View.GONE);
        TransitionSet transitionSet = new TransitionSet();
        TransitionSet exitTransitionSet = new TransitionSet();
        exitTransitionSet.addTarget(rootView);
        exitTransitionSet.addTransition(new Fade(Fade.OUT));
        exitTransitionSet.addTransition(new Slide(Gravity.TOP));
        transitionSet.addTransition(exitTransitionSet);
        Transition changeBounds = new Fade();
        changeBounds.addTarget(featureList);
        transitionSet.addTransition(changeBounds);
        return transitionSet;
    }

    /**
     * Downloads one package per call; the service is given this activity as listener, and the
     * chain continues only through onDownloadFinished, so contentDownloader must already be bound.
     */
    public final void downloadNextPackage() {
        if (downloadIndex < pendingPackages.size()) {
            currentPackage = pendingPackages.get(downloadIndex);
            Context context = getApplicationContext();
            Defaults defaults = Defaults.getInstance(context);

            contentDownloader.startDownloadingPackage(currentPackage, defaults, this);
            // The download object is looked up after starting so its listener can be set; when the
            // lookup returns null no listener is attached here.
            currentDownload = contentDownloader.getDownload(currentPackage);
            if (currentDownload != null) {
                currentDownload.setDownloadListener(this);
            }
        } else {
            CAUtility.showToast(CAProTaskListNew.this, "All lessons have been unlocked");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CAProTaskListNew.this);
            // Tells local receivers that lessons changed, with EXTRA_ORG set to 0.
            Intent refreshIntent = new Intent("ACTION_REFRESH_LIST");
            refreshIntent.putExtra("EXTRA_ORG", 0);
            localBroadcastManager.sendBroadcast(refreshIntent);
            if (featureAdapter != null) {
                // Position 1 is the unlock row, right after the first header, so rebinding it
                // swaps the download icon for the done icon and disables the row.
                featureAdapter.notifyItemChanged(1);
            }

        }

    }

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    @Override
    public void onDownloadFinished(CADownload download) {
        // Each finished package moves the index and the bar forward by one; with 2 pending
        // packages the first finish sets progress to 1 and starts index 1, the second sets 2 and
        // ends the chain.
        downloadIndex += 1;
        if (progressDialog != null) {
            progressDialog.setProgress(downloadIndex);
        }
        downloadNextPackage();
    }

    @Override
    public void onDownloadFailed(Throwable throwable) {

    }

    @Override
    public void onStop() {
        // Leaving the screen detaches this activity from the running download and unbinds, so
        // callbacks stop reaching a stopped activity.
        super.onStop();
        try {
            // If the service was never bound, contentDownloader is null and this line throws;
            // unbindService likewise throws for a connection that is not bound, and the catch
            // below absorbs both cases.
            CADownload currentDownload = contentDownloader.getDownload(currentPackage);
            if (currentDownload != null) {
                currentDownload.setDownloadListener(null);
            }
            unbindService(downloadServiceConnection);
            isServiceBound = false;
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // Dismissal sits outside the try so the dialog is closed even when unbinding failed.
        if (progressDialog != null && progressDialog.isShowing() && !CAUtility.isActivityDestroyed(CAProTaskListNew.this)) {
            progressDialog.dismiss();
        }
    }

    /**
     * Draws featureItems as two view types: 0 for headers with gradient text and 1 for feature
     * rows with an icon, a subtitle and a right icon that decides what a tap does.
     */
    public class ProFeatureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<HashMap<String, Object>> featureItems;

        /**
         * Keeps the list reference passed in, which is the activity's featureItems.
         */
        public ProFeatureListAdapter(ArrayList<HashMap<String, Object>> featureItems) {
            this.featureItems = featureItems;
        }

        /**
         * Holds the views of one feature row and the map it was last bound to.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;

            public HashMap<String, Object> mItem;
            public final TextView title;
            public final TextView subTitle;
            public final ImageView image;
            public final ImageView rightImage;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                title = (TextView) view.findViewById(R.id.title);
                subTitle = (TextView) view.findViewById(R.id.subTitle);
                image = (ImageView) view.findViewById(R.id.image);
                rightImage = (ImageView) view.findViewById(R.id.rightImage);
            }

        }

        /**
         * Holds the single title view of a header row.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final TextView title;
            public HashMap<String, Object> mItem;


            public HeaderViewHolder(View view) {
                super(view);
                mView = view;
                title = (TextView) mView.findViewById(R.id.title);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 1 gets the item layout and any other type the header layout, matching
            // getItemViewType.
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pro_item_layout, parent, false);
                viewHolder = new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pro_header_layout, parent, false);
                viewHolder = new HeaderViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int vType = holder.getItemViewType();
            if (vType == 0) {
                HeaderViewHolder vHold = (HeaderViewHolder) holder;
                // The holder's current adapter position is used to read the row map.
                vHold.mItem = featureItems.get(holder.getAdapterPosition());
                vHold.title.setText((String) vHold.mItem.get("title"));
                Paint paint = vHold.title.getPaint();
                // The text width is measured so the gradient runs from the first letter to the
                // last; CLAMP repeats the end colour past that width.
                float width = paint.measureText((String) vHold.mItem.get("title"));

                // The gradient ends at the text size vertically, so the colour shift runs
                // diagonally across the text.
                Shader textShader = new LinearGradient(0, 0, width, vHold.title.getTextSize(),
                        new int[]{Color.parseColor("#784592"), Color.parseColor("#ba4a96")}, null, Shader.TileMode.CLAMP);
                vHold.title.getPaint().setShader(textShader);

            } else if (vType == 1) {
                final ViewHolder vHold = (ViewHolder) holder;
                vHold.mItem = featureItems.get(holder.getAdapterPosition());
                vHold.title.setText((String) vHold.mItem.get("title"));
                vHold.subTitle.setText((String) vHold.mItem.get("subTitle"));
                String imageStr = (String) vHold.mItem.get("image");
                if (CAUtility.isValidString(imageStr)) {
                    // The JSON icon name is resolved to a drawable ID at runtime; getIdentifier
                    // returns 0 when no such drawable exists, and then no image is loaded.
                    int imageId = getResources().getIdentifier(imageStr, "drawable", getPackageName());
                    // Glide refuses to start a load for a destroyed activity, so binding stops
                    // here, which also skips the right icon and click setup.
                    if (CAUtility.isActivityDestroyed(CAProTaskListNew.this)) {
                        return;
                    }
                    if (imageId > 0) {
                        Glide.with(CAProTaskListNew.this)
                                .asBitmap()
                                .load(imageId)
                                .apply(RequestOptions.circleCropTransform())
                                .into(vHold.image);
                    }
                } else {
                    Glide.with(CAProTaskListNew.this)
                            .clear(vHold.image);
                }
                final String rightImage = (String) vHold.mItem.get("right_image");
                // Holders are recycled, so visibility is reset before a none row may hide it
                // again.
                vHold.rightImage.setVisibility(View.VISIBLE);
                // Informational rows hide the right icon and are disabled, and a disabled view
                // does not fire its click listener.
                if ("none".equalsIgnoreCase(rightImage)) {
                    vHold.rightImage.setVisibility(View.GONE);
                    vHold.mView.setEnabled(false);
                } else if ("download".equalsIgnoreCase(rightImage)) {
                    // The download row stays active while some package is not yet finished; once
                    // downloadIndex reaches the pending count it shows the done drawable, loses
                    // its tint and is disabled.
                    if ((pendingPackages != null && pendingPackages.size() != 0) && downloadIndex < pendingPackages.size()) {
                        vHold.mView.setEnabled(true);
                        Glide.with(CAProTaskListNew.this)
                                .load(R.drawable.download_image)
                                .into(vHold.rightImage);
                        vHold.rightImage.setColorFilter(ContextCompat.getColor(CAProTaskListNew.this, R.color.challenge_text_color));
                    } else {
                        Glide.with(CAProTaskListNew.this)
                                .load(R.drawable.right)
                                .into(vHold.rightImage);
                        // Clears the tint a recycled holder may carry so the done icon shows its
                        // own colours.
                        vHold.rightImage.setColorFilter(null);
                        vHold.rightImage.clearColorFilter();
                        vHold.mView.setEnabled(false);
                    }
                } else {
                    // Every other row, list or empty rightIcon, gets a tinted arrow and stays
                    // enabled.
                    Glide.with(CAProTaskListNew.this)
                            .load(R.drawable.ic_keyboard_arrow_right_black_ca_24dp)
                            .into(vHold.rightImage);
                    vHold.mView.setEnabled(true);
                    vHold.rightImage.setColorFilter(ContextCompat.getColor(CAProTaskListNew.this, R.color.challenge_text_color));
                }

                // The listener captures rightImage at bind time, so a tap uses the row's type from
                // its latest binding.
                vHold.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("none".equalsIgnoreCase(rightImage)) {
                            // Informational rows are not clickable
                        } else if ("download".equalsIgnoreCase(rightImage)) {
                            // A tap on the active download row starts the unlock flow.
                            startUnlockDownload();
                        } else {
                            if (vHold.mItem.get("title").equals("Rapid revision game")) {
                                if (!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
                                    if(Preferences.get(getApplicationContext(), "KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME", false)){
                                        Log.d("ProTaskScreen","Called ro List ");
                                        Intent sign = new Intent(CAProTaskListNew.this, ProTaskTrialPopup.class);
                                        sign.putExtra("taskType", 41);
                                        sign.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(sign);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }
                                    else{
                                        Class mClass = (Class) vHold.mItem.get("class_name");
                                        Intent int1 = new Intent(CAProTaskListNew.this, mClass);
                                        int1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(int1);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }
                                } else {
                                    Class mClass = (Class) vHold.mItem.get("class_name");
                                    Intent int1 = new Intent(CAProTaskListNew.this, mClass);
                                    int1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(int1);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                }
                            } else {
                                // Opens the row's class_name activity; FLAG_ACTIVITY_CLEAR_TOP
                                // reuses an existing instance in the task and removes activities
                                // above it, and the custom animation replaces the default one.
                                Class mClass = (Class) vHold.mItem.get("class_name");
                                Intent int1 = new Intent(CAProTaskListNew.this, mClass);
                                int1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(int1);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }

                    }
                });

            }
        }

        @Override
        public int getItemViewType(int position) {
            // A row of type header gives view type 0 and every other row 1.
            String vType = (String) featureItems.get(position).get("type");
            if ("header".equalsIgnoreCase(vType)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return featureItems.size();
        }

        /**
         * Replaces the adapter's list with a new one and rebinds every row.
         */
        public void refreshValues(ArrayList<HashMap<String, Object>> featureItems) {
            this.featureItems = featureItems;
            notifyDataSetChanged();
        }
    }

    /**
     * With packages pending the service does the work; with none left it runs the same completion
     * steps as downloadNextPackage, without a dialog.
     */
    public final void startUnlockDownload() {
        if ((pendingPackages != null && pendingPackages.size() > 0)) {
            startDownloadService();
        } else {
            CAUtility.showToast(CAProTaskListNew.this, "All lessons have been unlocked");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CAProTaskListNew.this);
            Intent refreshIntent = new Intent("ACTION_REFRESH_LIST");
            refreshIntent.putExtra("EXTRA_ORG", 0);
            localBroadcastManager.sendBroadcast(refreshIntent);
            if (featureAdapter != null) {
                featureAdapter.notifyItemChanged(1);
            }
        }
    }

    public final void startDownloadService() {
        // The service is both started and bound: starting keeps it alive after onStop unbinds, and
        // binding delivers onServiceConnected, which begins the downloads.
        Intent downloadServiceIntent = new Intent(this, CAContentDownloader.class);
        // The flag is passed as the string "false", not a boolean extra.
        downloadServiceIntent.putExtra("conditionalDownload", "false");
        // From Android 8 a background app must use startForegroundService, and the service must
        // then call startForeground shortly after it starts.
        if (CAUtility.isOreo()) {
            startForegroundService(downloadServiceIntent);
        } else {
            startService(downloadServiceIntent);
        }
        // BIND_AUTO_CREATE creates the service if needed; the connection callback then shows the
        // dialog and starts downloading.
        bindService(downloadServiceIntent, downloadServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
