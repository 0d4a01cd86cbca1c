/*
 * Loads the words for a speed game from the database on a background thread and turns each one
 * into a multiple-choice question. It stores the chosen wrong answers in the word's details JSON
 * under keys worngAnswer1 onward. The fragment is retained across re-creation, so a finished list
 * reaches the current activity through RequestListener, either from onPostExecute or from
 * onActivityCreated. When the database yields no words, it enqueues GameFetchService and waits for
 * the "com.wordlist.completed" local broadcast, which reloads the list; the fetchCompleted flag
 * carried by that broadcast ends the cycle. wordList, downloading and fetchCompleted are shared
 * between the worker thread and the main-thread callbacks.
 */
package com.SyleNex.practice.speedgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.WordDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * This fragment fetches words from the DB and passes them on to the activity
 * without any reload on orientation change, and starts GameFetchService
 * when no word is available.
 */
public class GameRetainFragment extends Fragment {

    /**
     * Also the fragment-manager tag used by findOrCreateRetainFragment.
     */
    public static String TAG = "GameRetainFragment";
    /**
     * Written by the background task; onActivityCreated clears it after handing it over.
     */
    private ArrayList<WordDetails> wordList;
    /**
     * downloading is true while a WordFetchTask runs. Once the broadcast sets fetchCompleted, an
     * empty reload is reported as finished instead of requesting another fetch, and later
     * broadcasts are ignored.
     */
    private boolean fetchCompleted, downloading;
    private RequestListener listener;
    /**
     * The currently attached activity, used by the background task to start the fetch service;
     * null while detached.
     */
    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment's onCreate runs only once; onAttach keeps this activity current on
        // every re-creation.
        activity = getActivity();

        // retain this fragment
        setRetainInstance(true);

        loadList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof RequestListener) {
            listener = (RequestListener) activity;
        } else {
            // Attaching to any activity that does not implement RequestListener fails immediately.
            throw new IllegalStateException("Parent activity must implement NetworkRequestListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so broadcasts sent while
        // stopped are not received.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(fetchCompletedReceiver, new IntentFilter("com.wordlist.completed"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(fetchCompletedReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands an already loaded list to the newly created activity when no load is running, then
        // clears it so this path does not deliver it again.
        if (null != wordList && wordList.size() > 0
                && null != listener && !downloading) {
            listener.onRequestFinished(wordList);
            wordList = null;
            downloading = false;
        }
    }

    private BroadcastReceiver fetchCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fetchCompleted) {
                return;
            }
            if (null != intent) {
                fetchCompleted = intent.getBooleanExtra("isFetchCompleted", false);   // constraint on when to start retry
            }
            // Each accepted broadcast reloads from the database with the updated fetchCompleted
            // value.
            loadList();
        }
    };

    public boolean isDownloading() {
        return downloading;
    }

    public void loadList() {
        // Each call starts a new task on the shared thread pool, so several loads may overlap.
        WordFetchTask wordFetchTask = new WordFetchTask();
        wordFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Background request task to fetch data from DB
     */
    public class WordFetchTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the load starts.
            if (null != listener) {
                listener.onRequestStarted();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Set on the worker thread and cleared again in onPostExecute.
            downloading = true;
            wordList = WordDetails.getAllNewOrdered("revision");
            if (wordList.size() > 0) {
                wordList = buildUniqueWordList();
            }
            // An empty list has three outcomes. If the fetch service has completed, the task
            // returns 1 (finished). If an activity is attached, it enqueues GameFetchService and
            // returns -1 (waiting). Otherwise it falls through, builds nothing and returns 0
            // (failed).
            if (wordList.size() == 0) {
                if (fetchCompleted) {
                    return 1;
                } else if (null != activity && isAdded()) {
                    //No words yet: let GameFetchService fetch them
                    Intent fetchIntent = new Intent();
                    GameFetchService.enqueueWork(activity, fetchIntent);
                    return -1;
                }
            }

            // add wrong options to each word
            ArrayList<Integer> arrayRandomComplete = new ArrayList<>();
            // Only the first MAX_PLAY_WORD words get wrong answers, and wrong answers are drawn
            // only from those same words.
            int numberOfWords = (wordList.size() < SpeedGameActivity.MAX_PLAY_WORD) ? wordList.size() : SpeedGameActivity.MAX_PLAY_WORD;

            for (int i = 0; i < numberOfWords; i++) {
                arrayRandomComplete.add(i);
            }

            for (int i = 0; i < numberOfWords; i++) {
                try {
                    WordDetails word = wordList.get(i);
                    JSONObject wordDetailsJSON = new JSONObject(word.wordDetails);
                    ArrayList<String> allOption = new ArrayList<>();
                    ArrayList<String> allOptionMeaning = new ArrayList<>();
                    allOption.add(word.word); // add actual answer in all option list
                    allOptionMeaning.add(word.wordMeaning);
                    int currentLength = word.word.length();
                    String currentSubString = (currentLength >= 2) ? word.word.substring(0, 2) : word.word;
                    boolean isSpacePresent = word.word.contains(" ");
                    // Reshuffled for each word. Because Collections.sort is stable, candidates
                    // with equal scores keep this random order, which varies the wrong answers
                    // chosen.
                    Collections.shuffle(arrayRandomComplete);
                    ArrayList<OptionSort> arrayOption = new ArrayList<>();
                    ArrayList<OptionSort> arrayOptionFull = new ArrayList<>();
                    for (int j = 0; j < numberOfWords; j++) {
                        if (i == arrayRandomComplete.get(j)) {
                            continue;// skip own word
                        }
                        String optionWord = wordList.get(arrayRandomComplete.get(j)).word;
                        String optionMeaning = wordList.get(arrayRandomComplete.get(j)).wordMeaning;
                        // Integer division makes the score coarse: 100 when the length difference
                        // is below the word's length and 0 otherwise, plus 50 for sharing the
                        // first two characters. For "apple", "apply" scores 100 + 50 = 150, and
                        // "cat" (2/5 = 0) scores 100. For a one-letter word, a five-letter
                        // candidate (4/1 = 4, so 1 - 4 = -3, clamped) scores 0. An empty word
                        // divides by zero, and the catch then skips it.
                        int per = (1 - (Math.abs(currentLength - optionWord.length()) / currentLength));
                        per = (Math.max(per, 0) * 100);
                        boolean lengthPerAdd = optionWord.startsWith(currentSubString);
                        if (lengthPerAdd) {
                            per += 50;
                        }
                        OptionSort option = new OptionSort();
                        option.per = per;
                        option.option = optionWord;
                        option.meaning = optionMeaning;
                        option.index = arrayRandomComplete.get(j);
                        arrayOptionFull.add(option);
                        // Candidates that match the answer in having a space or not are preferred;
                        // with fewer than three such matches, the unfiltered list is used.
                        if (isSpacePresent == optionWord.contains(" ")) {
                            arrayOption.add(option);
                        }
                    }
                    if (arrayOption.size() < 3) {
                        arrayOption = arrayOptionFull;
                    }
                    // Highest score first.
                    Collections.sort(arrayOption, new OptionSort());

                    // add punctuation of actual answer into options
                    String punctuation = "";
                    if (word.word.endsWith("?")) {
                        punctuation = "?";
                    } else if (word.word.endsWith(".")) {
                        punctuation = ".";
                    } else if (word.word.endsWith("!")) {
                        punctuation = "!";
                    }

                    int count = 1;  // key number of the next wrong answer
                    int omitCount = 0;
                    // Each rejected candidate raises the bound by one, so the loop continues until
                    // MAX_OPTION - 1 wrong answers are accepted or the candidates run out.
                    for (int j = 0; j < SpeedGameActivity.MAX_OPTION - 1 + omitCount && j < arrayOption.size(); j++) {
                        String option = arrayOption.get(j).option;
                        String optionMeaning = arrayOption.get(j).meaning;
                        boolean isPunctuationLast = option.endsWith("?");
                        String optionPunctuation;

                        if (isPunctuationLast) {
                            optionPunctuation = "?";
                        } else {
                            isPunctuationLast = option.endsWith(".");
                            if (isPunctuationLast) {
                                optionPunctuation = ".";
                            } else {
                                isPunctuationLast = option.endsWith("!");
                                if (isPunctuationLast) {
                                    optionPunctuation = "!";
                                } else {
                                    isPunctuationLast = false;
                                    optionPunctuation = "";
                                }
                            }
                        }
                        if (isPunctuationLast) {
                            // Only one trailing ?, . or ! is stripped, then the answer's own
                            // ending is added; for example, answer "How are you?" and candidate
                            // "Fine." give "Fine?".
                            option = option.substring(0, option.lastIndexOf(optionPunctuation));
                        }
                        option += punctuation;

                        // remove option that is actual answer or redundant option.
                        // the option ends with the actual answer's punctuation.
                        if (i != arrayOption.get(j).index && !allOption.contains(option)
                                && !allOptionMeaning.contains(optionMeaning)) {
                            allOption.add(option);
                            allOptionMeaning.add(optionMeaning);
                            // Keys are numbered from 1 in acceptance order;
                            // FragmentSpeedGameOptionSlide1 reads these exact keys, up to 3.
                            wordDetailsJSON.put("worngAnswer" + count++, option);
                        } else {
                            omitCount++;
                        }
                    }
                    word.wordDetails = wordDetailsJSON.toString();
                    wordList.set(i, word);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }

            if (wordList.size() == 0) {
                return 0;
            }
            return 1;
        }

        /**
         * Runs on the main thread. A result of -1 sends no callback, leaving the broadcast
         * receiver to trigger the next load.
         */
        protected void onPostExecute(Integer result) {
            downloading = false;
            if (result == 1) {
                if (null != listener) {
                    listener.onRequestFinished(wordList);
                }
            } else if (result == 0) {
                if (null != listener) {
                    listener.onRequestFailed();
                }
            }
        }

        /**
         * Keeps the first occurrence in database order, so order decides which of two overlapping
         * entries survives. If "Good morning" comes first, a later "good" is dropped as contained
         * in it; if "good" comes first, both are kept.
         */
        private ArrayList<WordDetails> buildUniqueWordList() {
            ArrayList<WordDetails> uniqueOptions = new ArrayList<>();
            for (WordDetails option : wordList) {
                if (!containsWord(uniqueOptions, option.word)) {
                    uniqueOptions.add(option);
                }
            }
            return uniqueOptions;
        }

        private boolean containsWord(ArrayList<WordDetails> allOptions, String word) {
            // Ignored words are reported as already present, so they are never kept.
            if (SpeedGameActivity.ignoreList.contains(word)) {
                return true;
            }
            for (WordDetails option : allOptions) {
                // true if a listed word contains this word or the word is ignored.
                if (option.word.toLowerCase().contains(word.toLowerCase()) || SpeedGameActivity.ignoreList.contains(word)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A list set here is delivered by onActivityCreated if it is non-empty and no load is running.
     */
    public void setData(ArrayList<WordDetails> list) {
        wordList = list;
    }

    public static GameRetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        // Reuses the instance retained across re-creation, found by TAG; otherwise it adds a new
        // one, whose onCreate starts the first load.
        GameRetainFragment fragment = (GameRetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new GameRetainFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    public interface RequestListener {
        void onRequestFinished(ArrayList<WordDetails> wordList);

        void onRequestStarted();

        void onRequestFailed();
    }

    /**
     * Serves both as a candidate record and, through a separate instance, as the comparator that
     * orders candidates by descending per.
     */
    public class OptionSort implements Comparator<OptionSort> {
        /**
         * Similarity score: 0, 50, 100 or 150.
         */
        public int per;
        public String option;
        public String meaning;
        /**
         * Position of the candidate in wordList, used to reject the answer's own word.
         */
        public int index;

        @Override
        public int compare(OptionSort option1, OptionSort option2) {
            if (option1.per > option2.per) {
                return -1;
            } else if (option1.per < option2.per) {
                return 1;
            }
            return 0;
        }
    }
}
