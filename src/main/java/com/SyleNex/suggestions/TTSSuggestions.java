/*
 * Shows a TTS locale picker and a status-dependent suggestion that leads the user to fix their
 * text-to-speech setup. onCreate and later resumes call checkTtsStatus. If CATTSUtility has not
 * finished initializing, checkTtsStatus shows a progress layout and starts a TTSInitWaiter thread;
 * that thread polls the shared static flags and then posts updateLayout to the UI thread.
 * updateLayout marks the current locale in the list and picks one suggestion branch from
 * CATTSUtility.voiceDataAvailability. A tap on a different locale saves it to Preferences,
 * re-initializes TTS and runs the same check again.
 */
package com.SyleNex.suggestions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

/**
 * Activity that shows the TTS selection screen: lets the user pick a
 * TTS locale and suggests how to fix a missing or disabled TTS setup.
 */
public class TTSSuggestions extends CAActivity {
    /**
     * Each row is {language code, country code, display label}; columns 0 and 1 are matched
     * against CATTSUtility's codes, and column 2 is what the list shows.
     */
    public String[][] locales = {
            {"en", "IN", "English - India"},
            {"en", "US", "English - US"},
            {"en", "GB", "English - UK"}
    };
    /**
     * At most one waiter is tracked; checkTtsStatus and onDestroy cancel it through these two
     * references before replacing or abandoning it.
     */
    public Thread initThread = null;
    public TTSInitWaiter initWaiter = null;
    public ListView listView;
    /**
     * Set only by a locale tap and cleared by the next updateLayout, so the FAQ screen can open
     * automatically only right after the user changes locale.
     */
    public boolean awaitingVoiceCheck = false;
    /**
     * Counts every onResume so the first resume, which directly follows onCreate's own check, can
     * be skipped.
     */
    public int resumeCount = 0;

    /**
     * Called when activity is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions_tts);

        listView = findViewById(R.id.list);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        checkTtsStatus();
    }

    /**
     * Either waits asynchronously for TTS initialization or, when it is already done, refreshes
     * the layout at once on the calling thread.
     */
    public final void checkTtsStatus() {
        Log.i("USTTS", "values: " + CATTSUtility.isIntializationDone + "; " + CATTSUtility.isTTSInitSuccessful);
        if (!CATTSUtility.isIntializationDone) {
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
            // A previous waiter is flagged and interrupted so it stops at its next cancelled check
            // instead of also posting updateLayout.
            if (initThread != null && initWaiter != null) {
                initWaiter.cancelled = true;
                Log.i("TTSSelection", initWaiter + "; " + initWaiter.cancelled);
                initThread.interrupt();
            }
            initWaiter = new TTSInitWaiter();
            initThread = new Thread(initWaiter);
            initThread.start();
        } else {
            updateLayout();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }


    /**
     * Called when back is pressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    /**
     * Called when activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Stops a pending waiter at its next check, so it does not post updateLayout after the
        // activity is gone.
        if (initThread != null && initWaiter != null) {
            initWaiter.cancelled = true;
            Log.i("TTSSelection", initWaiter + "; " + initWaiter.cancelled);
            initThread.interrupt();
        }
        super.onDestroy();
        CAAnalyticsUtility.startServiceForSyncingUserProperties(getApplicationContext());
    }

    @Override
    public void onResume() {
        resumeCount++;
        super.onResume();
        // On the first resume nothing is done; from the second on (for example after returning
        // from Settings or the store), TTS is re-initialized only if it has not succeeded yet.
        if (resumeCount < 2)
            return;
        if (!CATTSUtility.isTTSInitSuccessful) {
            Log.d("USTTS", "inside onResume Condition");
            // Re-initializes with the codes CATTSUtility already holds, then waits for the result
            // through checkTtsStatus.
            CATTSUtility.initTTS(getApplicationContext(), CATTSUtility.languageCode, CATTSUtility.countryCode);
            checkTtsStatus();
        }
    }

    /**
     * List adapter over locales that is also the list's click listener; selectedIndex is the
     * highlighted row, and -1 highlights none.
     */
    public class TTSLocaleAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public int selectedIndex;

        public TTSLocaleAdapter(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * Called by updateLayout on later refreshes so the existing adapter is reused and only the
         * highlight moves.
         */
        public void onUpdate(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return locales.length;
        }

        @Override
        public String getItem(int i) {
            return locales[i][2];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks are resolved by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;

            // A recycled row already carries its ViewHolder as a tag, so the inflate and lookups
            // happen only for new rows.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_simple_text_1, parent, false);
                holder = new ViewHolder();
                holder.title = view.findViewById(android.R.id.text1);
                holder.selector = view.findViewById(R.id.selector);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            bindView(position, holder);

            return view;
        }

        public final void bindView(int position, ViewHolder holder) {
            holder.title.setText(getItem(position));
            // Only the row equal to selectedIndex shows its selector view; with -1 every row hides
            // it.
            if (selectedIndex == position) {
                holder.selector.setVisibility(View.VISIBLE);
            } else {
                holder.selector.setVisibility(View.GONE);
            }

        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tap on the already-selected row does nothing; with selectedIndex -1 any tap goes
            // through.
            if (i == selectedIndex)
                return;
            awaitingVoiceCheck = true;
            String[] selected = locales[i];
            // The chosen codes are stored under these preference keys before TTS is re-initialized
            // with the same pair.
            Preferences.put(TTSSuggestions.this, "PREFERED_TTS_LANGUAGE", selected[0]);
            Preferences.put(TTSSuggestions.this, "PREFERED_TTS_COUNTRY", selected[1]);
            CATTSUtility.initTTS(getApplicationContext(), selected[0], selected[1]);
            // checkTtsStatus normally sees initialization as not yet done and shows progress until
            // the waiter calls updateLayout.
            checkTtsStatus();
        }

        public class ViewHolder {
            public TextView title;
            public View selector;
        }
    }

    /**
     * Runs on the UI thread and rebuilds the whole screen state from CATTSUtility's static fields,
     * so it can be called repeatedly.
     */
    public final void updateLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
        findViewById(R.id.scrollViewTTS).setVisibility(View.VISIBLE);

        //check selected index
        int selectedIndex = -1;
        // Finds the first row whose language and country both match; for example, languageCode
        // "en" with countryCode "GB" gives index 2, while an unlisted pair leaves -1.
        for (int i = 0; i < locales.length; i++) {
            if (CATTSUtility.countryCode.equals(locales[i][1]) && CATTSUtility.languageCode.equals(locales[i][0])) {
                selectedIndex = i;
                break;
            }
        }

        //initialize/update the list
        if (listView.getAdapter() == null) {
            // Only the first call creates the adapter and registers it as the click listener;
            // later calls reach onUpdate instead.
            TTSLocaleAdapter adapter = new TTSLocaleAdapter(selectedIndex);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        } else {
            ((TTSLocaleAdapter) listView.getAdapter()).onUpdate(selectedIndex);
        }

        //check if we need to open FAQ for trouble shooting
        if (awaitingVoiceCheck) {
            // Cleared before the check, so one locale tap can open the FAQ screen at most once.
            awaitingVoiceCheck = false;
            // These five codes open the FAQ right after a locale change; 0 is not among them, so
            // it never opens the FAQ here.
            if (CATTSUtility.voiceDataAvailability == -7 ||
                    CATTSUtility.voiceDataAvailability == -6 ||
                    CATTSUtility.voiceDataAvailability == -5 ||
                    CATTSUtility.voiceDataAvailability == -2 ||
                    CATTSUtility.voiceDataAvailability == -1) {
                openFAQs();
            }
        }

        TextView suggestedActionTextView = findViewById(R.id.suggested_action_tts_text);
        Typeface typefaceRegular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface typefaceBold = Typeface.create("sans-serif-condensed", Typeface.BOLD);

        Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(this);

        // Condensed fonts are applied only when no special-language typeface is configured,
        // leaving that typeface in control otherwise.
        if (specialTypeface == null) {
            suggestedActionTextView.setTypeface(typefaceRegular);
        }
        final TextView skipTTS = findViewById(R.id.set_tts_later);
        skipTTS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        UnderlineSpan underlineSpan = new UnderlineSpan();
        SpannableString content = new SpannableString(skipTTS.getText());
        // The underline spans the label's full current text, so it covers whatever string the
        // layout supplied.
        content.setSpan(underlineSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        skipTTS.setText(content);

        if (specialTypeface == null) {
            skipTTS.setTypeface(typefaceRegular);
        }
        final Button setTtsNowButton = findViewById(R.id.set_tts_now);
        if (specialTypeface == null) {
            setTtsNowButton.setTypeface(typefaceBold);
        }

        int voiceDataAvailability = CATTSUtility.voiceDataAvailability;
        // Visibilities are reset on every call so that state from an earlier branch, such as the
        // hidden button or the shown listen layout, does not carry over.
        setTtsNowButton.setVisibility(View.VISIBLE);
        skipTTS.setVisibility(View.VISIBLE);
        findViewById(R.id.listen_layout).setVisibility(View.GONE);
        findViewById(R.id.still_error).setVisibility(View.GONE);
        // Branch order matters: -5 and -2 are tested first, then any code outside {-7, -6, -1, 0}
        // counts as working, then -7; so -6, -1 and 0 reach the final voice-data branch, e.g. 0
        // fails the first three tests and lands there.
        if (voiceDataAvailability == -5 ||
                voiceDataAvailability == -2) {
            //tts is not available
            suggestedActionTextView.setText(getString(R.string.tts_download));
            setTtsNowButton.setText(getString(R.string.tts_download_now));
            setTtsNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TTSSelection", "openPlayStore ...");
                    // Opens the store page of the first entry in CATTSUtility.possibleEngines, not
                    // of the selected locale.
                    openPlayStore(TTSSuggestions.this,
                            CATTSUtility.possibleEngines[0]);
                }
            });
            return;
        } else if (voiceDataAvailability != -7 &&
                voiceDataAvailability != -6 &&
                voiceDataAvailability != -1 &&
                voiceDataAvailability != 0) {
            //tts is working
            suggestedActionTextView.setText(getString(R.string.tts_no_error));
            setTtsNowButton.setVisibility(View.GONE);
            skipTTS.setVisibility(View.GONE);
            Log.i("TTSSelection", "showTTSWorkingLayout ...");
            // Only this branch shows the listen layout and the "still error" link.
            showWorkingLayout();
        } else if (voiceDataAvailability == -7) {
            //tts engine is disabled
            suggestedActionTextView.setText(getString(R.string.tts_enable));
            setTtsNowButton.setText(getString(R.string.tts_enable_now));
            setTtsNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TTSSelection", "openTTSEngineAppInfo ...");
                    openTTSEngineAppInfo(TTSSuggestions.this);
                }
            });
            return;
        } else {
            // Reached for -6, -1 and 0 and offers the system voice-data installer.
            suggestedActionTextView.setText(getString(R.string.tts_voice_data_download));
            setTtsNowButton.setText(getString(R.string.tts_download_now));
            setTtsNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TTSSelection", "openVoiceDataInstallation ...");
                    openVoiceDataInstallation(TTSSuggestions.this);
                }
            });
        }
    }

    /**
     * Tries the market: scheme first and falls back to the web store URL when no activity handles
     * that scheme.
     */
    public static void openPlayStore(Context context, String packageName) {
        Log.i("TTSSelection", "openPlayStore: " + packageName);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the system app-details screen for CATTSUtility.defaultEngine; any failure is swallowed
     * and printed only in debug mode.
     */
    public static void openTTSEngineAppInfo(Context context) {
        Log.i("TTSSelection", "openTTSEngineAppInfo");
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + CATTSUtility.defaultEngine);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Throwable ignored) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(ignored);
        }
    }

    /**
     * Starts the TTS engine's install-data intent; failures are swallowed like in
     * openTTSEngineAppInfo.
     */
    public static void openVoiceDataInstallation(Context context) {
        Log.i("TTSSelection", "openVoiceDataInstallation");
        try {
            context.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
        } catch (Throwable ignored) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(ignored);
        }
    }

    public final void showWorkingLayout() {
        Log.i("TTSSelection", "showTTSWorkingLayout");
        final Typeface typefaceRegular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        final LinearLayout layout = findViewById(R.id.listen_layout);
        layout.setVisibility(View.VISIBLE);
        // Dims the layout on press and restores it on any other action; returning false lets the
        // click listener still fire.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    view.setAlpha(0.7f);
                else
                    view.setAlpha(1.0f);

                return false;
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks a fixed sample sentence through CATTSUtility so the user can hear whether
                // TTS works.
                CATTSUtility.speakLearningLanguageWord("What is your name?");
            }
        });

        TextView listenText = findViewById(R.id.listen_text);
        Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(TTSSuggestions.this);
        if (specialTypeface == null) {
            listenText.setTypeface(typefaceRegular);
        }


        final TextView stillError = findViewById(R.id.still_error);
        stillError.setVisibility(View.VISIBLE);
        if (specialTypeface == null) {
            stillError.setTypeface(typefaceRegular);
        }
        UnderlineSpan underlineSpan = new UnderlineSpan();
        SpannableString content = new SpannableString(stillError.getText());
        content.setSpan(underlineSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        stillError.setText(content);
        // Same press feedback as the listen layout, again returning false so the click that opens
        // the FAQ is not consumed.
        stillError.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    view.setAlpha(0.7f);
                else
                    view.setAlpha(1f);
                return false;
            }
        });
        stillError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFAQs();
            }
        });
    }

    /**
     * Opens TTSFAQs with a slide-in animation; also called automatically from updateLayout after a
     * failed locale change.
     */
    public final void openFAQs() {
        Log.i("TTSSelection", "openTTSFAQs");
        startActivity(new Intent(this, TTSFAQs.class));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Background poller that runs off the UI thread and hands control back through runOnUiThread;
     * cancelled is checked before each sleep and before posting.
     */
    public class TTSInitWaiter implements Runnable {
        /**
         * Volatile because the UI thread writes it while the worker thread reads it.
         */
        public volatile boolean cancelled = false;

        @Override
        public void run() {
            // Polls the shared flag once per second until CATTSUtility reports initialization
            // done.
            while (!CATTSUtility.isIntializationDone) {
                if (cancelled)
                    return;
                try {
                    Thread.sleep(1000);
                    Log.i("TTSSelection", "values1: " + CATTSUtility.isIntializationDone + "; " + CATTSUtility.isTTSInitSuccessful);
                } catch (InterruptedException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }

            if (cancelled)
                return;

            try {
                // Extra 3-second wait after initialization before the layout is refreshed; an
                // interrupt here also ends at the next cancelled check.
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(ignored);
            }

            if (cancelled)
                return;

            // updateLayout touches views, so it is posted to the UI thread rather than run on this
            // worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }
}
