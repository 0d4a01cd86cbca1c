/*
 * Shows a bilingual word list. When the language pair's dictionary file is missing, it downloads
 * the file as a zip through a bound CADownloadService, then unzips it and saves it to the database
 * in onDownloadFinished. Once the file exists, LoadWordsTask fills the list with a short seed list
 * of common words. Tapping a letter while fewer than 100 rows are shown starts a LoadMoreTask
 * chain that appends one letter's database rows at a time from 'a' through 'z'. Search text
 * filters the in-memory dictionary held by Defaults, and the filter panel swaps the list between
 * mAllWords and the user's saved words. The static word lists, userWordList and instance are
 * written from background threads while the UI thread reads them, and setVisibility(true) or the
 * download-completed broadcast drives onFragmentVisible.
 */
package com.SyleNex.landingpage;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.practice.dictionary.CAWordsAdapterNew;
import com.SyleNex.practice.dictionary.DictionaryDownloadedListener;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives the download service's started, progress, finished and failed callbacks directly, since
 * it is passed as the listener when a download is added or reattached.
 */
public class Dictionary extends CAFragment implements CADownloadService.DownloadStateListener {
	public static final int DICT_TYPE = 5001;
	/**
	 * Download URLs are BASE_PATH + languagePair + ".zip"; for the pair "hindi_to_english" the zip
	 * is fetched from BASE_PATH + "hindi_to_english.zip".
	 */
	public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Dictionary/Minified/";

	public static final String DICT_FOLDER = "Words";
	public static final String EXT_ZIP = ".zip";

	/**
	 * Appended to the app's files directory in onFragmentVisible to form dictionaryDir, where the
	 * zip is saved as temp_<pair>.zip and the unzipped <pair>.json is looked for.
	 */
	public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";

	/**
	 * Set at the end of onCreateView and cleared in onDestroyView; the static favourite callback
	 * and showWordsByFilter reach the live views through it and check isAdded first.
	 */
	public static Dictionary instance = null;
	/**
	 * While true, filter and letter-load changes are mirrored into mWordsForWordFragment; onResume
	 * sets it.
	 */
	public static boolean isActive = true;
	/**
	 * Checked for every cursor row in loadWordsForLetter; onDestroy sets it to stop a letter load
	 * in progress, and each new letter load resets it.
	 */
	public static boolean searchCancelled = false;
	/**
	 * Lets loadMoreDictionary start the letter chain once; onDestroy clears it.
	 */
	public static boolean isDictionaryLoaded = false;
	/**
	 * Rows shown by the list adapter. "meaning" holds the headword, "word" its translation,
	 * "loadMore" marks the trailing load-more entry and "isBookMarked" is "true" or "false" when
	 * present.
	 */
	public static ArrayList<HashMap<String, String>> mWords;
	/**
	 * Filters, searches and letter loads point it at the mWords list object itself rather than at
	 * a copy.
	 */
	public static ArrayList<HashMap<String, String>> mWordsForWordFragment;
	public LoadWordsTask loadTask;
	/**
	 * Filled off the UI thread in onCreateView, so it can still be null while the first rows are
	 * built; the bookmark loops test for null on each pass.
	 */
	public static JSONArray userWordList;
	public ArrayList<TextView> alphabetViews;
	/**
	 * Start index in the list for each letter, index-aligned with alphabetChars, used by the
	 * alphabet strip to jump.
	 */
	public ArrayList<Integer> alphabetPositions;

	public TextView loadingText;
	public EditText searchInput;
	public LinearLayout alphabetContainer;
	public TextView topIndexLetter;
	public ListView wordList;
	public Typeface condensedTypeface;
	public Typeface mediumTypeface;
	public View rootView;

	public ArrayList<HashMap<String, String>> mAllWords; // Used in order to restore the full dictionary data, if user presses filter my words in and out.
	/**
	 * Rebuilt by each loadUserWords call; its rows carry no "isBookMarked" key.
	 */
	public ArrayList<HashMap<String, String>> mUserWords;
	public FrameLayout downloadScreen;
	public LinearLayout progressLayout;
	public LinearLayout downloadLayout;
	public ProgressBar progressBar;
	public TextView progressText;
	public TextView progressText2;
	public Button downloadButton;
	public TextView noWordFoundText;
	public TextView movableAlphabet;
	public RelativeLayout wordListLayout;
	public RelativeLayout loadingLayout;
	public RelativeLayout searchLayout;
	public RelativeLayout optionLayout;
	public View viewB4DictLoad;
	/**
	 * Row index to replay as an item click after a letter load; only 0 triggers the replay in
	 * LoadMoreTask, and -1 means nothing is pending.
	 */
	public int indexNumberB4DictLoad = -1;
	public View dropDownArrow;
	public TextView optionText;
	public SwipeRefreshLayout refreshLayout;
	public RelativeLayout filterByLayout;
	public TextView filterAllWordsButton;
	public TextView filterMyWordsButton;
	public DictionarySearchListener searchListener;

	/**
	 * Seed words for the first screen. The 46 entries plus the load-more row give 47 rows, below
	 * the 100-row threshold, so a letter tap starts the letter chain instead of jumping.
	 */
	public String commonWords = "abandon,abandoned,abatement,abilities,ability,able,abode,aboriginal,abortion,about,above,abroad,absence,absent,absolute,absolutely,absorption,abstract,abstraction,abstracts,abusive,academic,academically,academics,academy,acc,accent,accept,acceptable,acceptance,accepted,accepting,accepts,access,accessed,accessibility,accessible,accessing,accessories,accessory,accident,accidentally,accidents,accommodate,accommodation,accommodations";
	/**
	 * Lowercase, so lookups lowercase a headword's first character with Locale.US before
	 * comparing.
	 */
	public Character[] alphabetChars = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
	/**
	 * loadDictionary starts LoadWordsTask only while this is true. LoadWordsTask clears it on
	 * success, and onDestroy and onDestroyView set it again so a new view reloads.
	 */
	public boolean shouldLoad = true;
	/**
	 * 0 means all words and 1 means the user's words; tapping the option already selected only
	 * closes the panel.
	 */
	public int selectedFilter = 0;
	private static final int MY_WORDS_FILTER = 1;
	private static final int ALL_WORDS_FILTER = 0;
	/**
	 * Running count of rows added by letter loads, used to compute where the next letter starts.
	 */
	public int loadedCount = 0;
	/**
	 * Letter index tapped while too few rows were loaded; LoadMoreTask replays the tap after each
	 * letter load and then clears it.
	 */
	public int pendingAlphabetIndex = -1;

	/*
	 * Dictionary download and mechanism stuff.
	 */
	public boolean serviceStarted = false;
	/**
	 * Built in onFragmentVisible as "<to>_to_<from>" in lowercase; it names the zip, the json file
	 * and the download URL.
	 */
	public String languagePair;
	public String dictionaryDir;
	public CADownloadService downloadService;
	/**
	 * Makes setVisibility(true) run onFragmentVisible once per created view; onCreateView sets it
	 * back to true.
	 */
	public boolean visibilityHandled = true;
	/**
	 * Registered in onResume with the local broadcast manager. On this action it re-runs
	 * onFragmentVisible, which loads the dictionary once its json file exists.
	 */
	public BroadcastReceiver downloadCompletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dictionary.download.completed".equals(intent.getAction())) {
				onFragmentVisible();
			}
		}
	};

	public Dictionary() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Fails fast with a ClassCastException naming the host when the host does not implement
	 * DictionarySearchListener, because the search bar click calls searchEnable on it.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			searchListener = (DictionarySearchListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement DictionarySearchListener");
		}
	}

	/**
	 * Runs on LoadWordsTask's background thread. It makes sure the dictionary table and the
	 * in-memory dictionary exist and builds one row per seed word with its meaning from the table.
	 * It then appends the load-more row, copies everything into mAllWords and shows the alphabet
	 * strip on the UI thread.
	 */
	public final void loadWordsFromDatabase() {
		String[] items = commonWords.split(",");
		mWords = new ArrayList<HashMap<String, String>>();
		mWordsForWordFragment = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> temp = new HashMap<>();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loads the user's words on a separate thread that is not waited for, so
				// mUserWords may not be ready when this method returns.
				loadUserWords();

			}
		}).start();


		// getActivity() returns null once the fragment is detached, so each step that needs it
		// checks isAdded first and quits.
		if (!isAdded()) { // add this check in all such methods or suppress.
			return;
		}
		DatabaseInterface databaseInterface = new DatabaseInterface(getActivity());

		if (!isAdded()) {
			return;
		}
		String language = Defaults.getInstance(getActivity()).fromLanguage;
		// Copies the complete dictionary into the database table for fromLanguage only when it is
		// not already there, so later word and letter lookups have rows to read.
		if (!databaseInterface.checkForDictionary(language)) {
			databaseInterface.SaveCompleteDictionary(language);
		}
		// The word search (filterWordsByQuery) reads the dictionary kept in memory.
		if (Defaults.getInstance(getActivity()).dictionary == null) {
			databaseInterface.readDictionaryFromJSON();
		}
		for (int i = 0; i < items.length; i++) {
			HashMap<String, String> data = new HashMap<String, String>();
			String meaning = "", word = "";
			try {
				// Seed words are URL-decoded before lookup; a decoding failure leaves word and
				// meaning as empty strings for that row.
				word = URLDecoder.decode(items[i], "UTF-8");
				if (!isAdded()) {
					return;
				}
				meaning = databaseInterface.getDictionaryMeaningFromTable(word, Defaults.getInstance(getActivity()).fromLanguage);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				// Puts "false" on each non-matching entry, and "true" with a break on the first
				// match. With userWordList null or empty, the row gets no "isBookMarked" key at
				// all.
				for (int j = 0; userWordList != null && j < userWordList.length(); j++) {
					if (userWordList.getJSONObject(j).getString("meaning").equalsIgnoreCase(word)) {
						data.put("isBookMarked", "true");
						break;
					} else {
						data.put("isBookMarked", "false");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The keys follow loadWordsForLetter's layout: the table's meaning goes under "word"
			// and the seed headword under "meaning".
			data.put("word", meaning);
			data.put("meaning", word);
			data.put("loadMore", "false");
			// mWords is static and loadMoreDictionary can set it to null from the UI thread while
			// this loop runs, so it is recreated before each add.
			if (mWords == null) {
				mWords = new ArrayList<HashMap<String, String>>();
			}
			mWords.add(data);

			if (mWordsForWordFragment == null) {
				mWordsForWordFragment = new ArrayList<HashMap<String, String>>();
			}
			mWordsForWordFragment.add(data);
		}
		//loading more word entry
		mWords.add(temp);
		// temp was already added to mWords. Filling it afterwards still shows in that row because
		// the list holds the same map, and the same map is then added to mWordsForWordFragment.
		temp.put("isBookMarked", "false");
		temp.put("word", "");
		temp.put("meaning", "");
		temp.put("loadMore", "true");
		mWordsForWordFragment.add(temp);
		// A separate copy, so clearing and refilling mWords for a filter can restore these rows.
		mAllWords = new ArrayList<>();
		mAllWords.addAll(mWords);

		try {
			// Appends one zero per letter so that alphabetPositions.set(i, …) has a slot for each
			// of the 26 letters. The catch covers a list that was never created because
			// onCreateView returned early.
			for (int i = 0; i < alphabetChars.length; i++) {
				alphabetPositions.add(0);
			}
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}

		if (!isAdded()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				int sdk = Build.VERSION.SDK_INT;
				// The alphabet strip stays hidden on API levels 14, 15, 21 and 22 and is shown on
				// all others.
				if (sdk != Build.VERSION_CODES.ICE_CREAM_SANDWICH && sdk != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && sdk != Build.VERSION_CODES.LOLLIPOP && sdk != Build.VERSION_CODES.LOLLIPOP_MR1) {
					alphabetContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Called from background threads. Reads the user's saved words from the database into a fresh
	 * mUserWords. Any exception, including one from a null result of getUserWords, is printed and
	 * leaves mUserWords with the rows built so far.
	 */
	public final void loadUserWords() {
		if (!isAdded()) {
			return;
		}
		DatabaseInterface databaseInterface = new DatabaseInterface(getActivity());
		JSONArray jsonWordList = databaseInterface.getUserWords();
		String meaning;
		String word;

		mUserWords = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> data = new HashMap<String, String>();
		try {
			for (int i = 0; i < jsonWordList.length(); i++) {
				word = jsonWordList.getJSONObject(i).getString("word");
				meaning = jsonWordList.getJSONObject(i).getString("meaning");
				data = new HashMap<String, String>();
				data.put("word", word);
				data.put("meaning", meaning);
				data.put("loadMore", "false");
				mUserWords.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on LoadMoreTask's background thread and reads one letter's rows for fromLanguage into
	 * mAllWords. It returns true when the cursor was read to the end, and false when the fragment
	 * is detached, there is no cursor or the load is cancelled.
	 */
	public final boolean loadWordsForLetter(String searchLetter) {
		searchCancelled = false;
		if (!isAdded()) {
			return false;
		}
		DatabaseInterface databaseInterface = new DatabaseInterface(getActivity());
		if (!isAdded()) {
			return false;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// View changes must happen on the UI thread, so the no-result text is hidden
				// through runOnUiThread.
				noWordFoundText.setVisibility(View.GONE);
			}
		});


		// Polls every two seconds until the dictionary database is no longer being created, so the
		// query below does not read a half-built table. An interruption is only logged and the
		// wait goes on.
		while (databaseInterface.isCreatingDictionaryDatabase()) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}

		Cursor c = databaseInterface.getDictionaryFromTable(Defaults.getInstance(CAApplication.getApplication()).fromLanguage, searchLetter);
		if (c == null) {
			return false;
		}

		// mAllWords is replaced with only this letter's rows. LoadMoreTask.onPostExecute appends
		// them to mWords, so mWords grows letter by letter, and then copies the whole list back
		// into mAllWords.
		mAllWords = new ArrayList<>();

		HashMap<String, String> tempData = new HashMap<>();
		if (!isAdded()) {
			return false;
		}
		tempData.put("heading", getString(R.string.audio_dictionary_heading));

		if (c.moveToFirst()) {
			do {
				// A cancelled load closes the cursor and returns false, so onPostExecute appends
				// nothing.
				if (searchCancelled) {
					c.close();
					return false;
				}

				String englishWord = c.getString(c.getColumnIndex("dict_word"));
				String transWord = c.getString(c.getColumnIndex("dict_meaning"));
				int is_user_word = c.getInt(c.getColumnIndex("dict_is_userword"));

				HashMap<String, String> data = new HashMap<>();
				try {
					// A row whose decoding throws is still added, holding only the keys put before
					// the failure.
					data.put("word", URLDecoder.decode(transWord, "UTF-8"));
					data.put("meaning", URLDecoder.decode(englishWord, "UTF-8"));
					data.put("loadMore", "false");
					// The table's dict_is_userword column marks bookmarks: 1 gives "true", and any
					// other value gives "false".
					if (is_user_word == 1) {
						data.put("isBookMarked", "true");
					} else {
						data.put("isBookMarked", "false");
					}
				} catch (UnsupportedEncodingException e) {
					CAUtility.printStackTrace(e);
				}

				mAllWords.add(data);
			} while (c.moveToNext());
		}

		c.close();

		// The letter's start is recorded as loadedCount + 1 before this letter's rows are counted.
		// With 120 rows counted, loading 'b' records 121 and then adds b's row count. The lookup
		// uses the first character of searchLetter, so an empty string would throw.
		for (int i = 0; i < alphabetChars.length; i++) {

			if (searchLetter.charAt(0) == alphabetChars[i]) {
				alphabetPositions.set(i, loadedCount + 1);
				break;
			}
		}
		loadedCount += mAllWords.size();


		return true;

	}

	/** Lists the words matching the search box; an empty box lists all words again. Before the list loads, its load applies the text. */
	public final void searchWords() {
		// Surrounding spaces are trimmed, so a box holding only spaces counts as empty and lists
		// all words.
		String query = searchInput.getText().toString().trim();
		// With no adapter yet the call does nothing; LoadWordsTask.onPostExecute runs the search
		// again once the adapter is set.
		if (wordList.getAdapter() == null) {
			return;
		}
		if (query.isEmpty()) {
			showWordsByFilter(ALL_WORDS_FILTER);
			return;
		}
		// filterWordsByQuery replaces mWords with a new list, which is then handed to the adapter.
		filterWordsByQuery(query);
		((CAWordsAdapterNew) wordList.getAdapter()).refreshList(mWords);
	}

	/**
	 * Scans every entry of the in-memory dictionary, whose keys are URL-encoded headwords and
	 * whose values hold the translation in the first object's "word". A row is kept when the
	 * decoded headword or translation contains the query, ignoring case under Locale.US. For the
	 * query "acc", "accent" and "access" match and "abandon" does not. Rows come in the map's
	 * enumeration order, not sorted.
	 */
	public final void filterWordsByQuery(String query) {
		mWords = new ArrayList<HashMap<String, String>>();
		String word = null;
		String translation;
		int index = 0;
		Defaults defaults = Defaults.getInstance(getActivity());
		// mWords has already been replaced by an empty list here. With no dictionary in memory,
		// the search shows nothing and the no-result text keeps its current state.
		if (defaults.dictionary == null) {
			return;
		}
		HashMap<String, String> data = new HashMap<String, String>();
		Enumeration enu = defaults.dictionary.keys();
		while (enu.hasMoreElements()) {

			translation = (String) enu.nextElement();

			try {
				JSONArray eachTypedWord = defaults.dictionary.get(translation);
				word = eachTypedWord.getJSONObject(0).getString("word");
				String decodedWord = URLDecoder.decode(word, "UTF-8");
				decodedWord = decodedWord.toLowerCase(Locale.US);
				query = query.toLowerCase(Locale.US);

				String decodedTranslation = URLDecoder.decode(translation, "UTF-8");
				decodedTranslation = decodedTranslation.toLowerCase(Locale.US);

				if (decodedWord.contains(query) || decodedTranslation.contains(query)) {
					data = new HashMap<String, String>();
					data.put("word", URLDecoder.decode(word, "UTF-8"));
					data.put("meaning", URLDecoder.decode(translation, "UTF-8"));
					data.put("loadMore", "false");

					//set the icon status when searching the word
					data.put("isBookMarked", "false");
					// There is no break, so the row ends up "true" if any saved word's meaning
					// equals the key, ignoring case.
					for (int j = 0; userWordList != null && j < userWordList.length(); j++) {
						if (userWordList.getJSONObject(j).getString("meaning").equalsIgnoreCase(translation)) {
							data.put("isBookMarked", "true");
						}
					}
					mWords.add(data);
				}
			} catch (UnsupportedEncodingException e) {
				CAUtility.printStackTrace(e);
			} catch (JSONException e) {
				CAUtility.printStackTrace(e);
			}

			index++;

		}
		mWordsForWordFragment = mWords;
		// Shows the no-result text when nothing matched and hides it otherwise.
		if (mWords.size() == 0) {
			noWordFoundText.setVisibility(View.VISIBLE);
		} else {
			noWordFoundText.setVisibility(View.GONE);
		}
	}

	/**
	 * ALL_WORDS_FILTER refills mWords in place from mAllWords and rebuilds the letter index. Any
	 * other value loads the user's words on a background thread and swaps them in on the UI
	 * thread.
	 */
	public final void showWordsByFilter(int filter) {
		switch (filter) {
			case ALL_WORDS_FILTER:
				if (!isAdded()) {
					return;
				}
				optionText.setText(getActivity().getResources().getString(R.string.complete_dictionary_back_to_all_words_text));
				// Cleared and refilled in place, so every holder of this list object, the adapter
				// included, sees the new rows.
				mWords.clear();
				mWords.addAll(mAllWords);
				if (isActive) {
					mWordsForWordFragment = mWords;
				}
				if (instance != null && instance.isAdded()) {
					((CAWordsAdapterNew) instance.wordList.getAdapter()).refreshList(mWords);
				}
				try {
					// With more than 100 rows, each letter gets the index of the first row whose
					// headword starts with it, so rows "abandon", "able", "bake" give a=0 and b=2.
					// Letters with no row keep their old position. With 100 or fewer rows every
					// letter points at 0. Any exception, such as a position list shorter than 26,
					// is ignored.
					if (mWords.size() > 100) {
						for (int i = 0; i < alphabetChars.length; i++) {
							boolean containsWord = false;
							for (int j = 0; j < mWords.size(); j++) {

								if (mWords.get(j).get("meaning").length() > 0 && !containsWord) {
									if (mWords.get(j).get("meaning").toLowerCase(Locale.US).charAt(0) == alphabetChars[i]) {
										alphabetPositions.set(i, j);
										containsWord = true;
									}
								}
							}
						}
					} else {
						for (int i = 0; i < alphabetChars.length; i++) {
							alphabetPositions.set(i, 0);
						}
					}
				} catch (Exception e) {

				}
				break;
			default:
				if (!isAdded()) {
					return;
				}
				optionText.setText(getActivity().getResources().getString(R.string.complete_dictionary_my_words_text));
				// The user's words are read off the UI thread. Back on the UI thread the current
				// rows are saved into mAllWords so "all words" can restore them, mWords is refilled
				// with the user's words, and the adapter refresh and the index rebuild (with no
				// 100-row threshold) follow.
				new Thread(new Runnable() {
					@Override
					public void run() {

						// Nothing happens before any words have been loaded, while either list is
						// still null.
						if (mAllWords != null && mWords != null) {
							loadUserWords();

							if (isAdded()) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (instance == null || !instance.isAdded()) {
											return;
										}
										// Whatever mWords holds now, search results included,
										// becomes what "all words" will restore.
										mAllWords.clear();
										mAllWords.addAll(mWords);
										mWords.clear();
										mWords.addAll(mUserWords);
										if (isActive) {
											mWordsForWordFragment = mWords;
										}
										((CAWordsAdapterNew) getWordList(instance).getAdapter()).refreshList(mWords);
										try {
											for (int i = 0; i < alphabetChars.length; i++) {
												boolean containsWord = false;
												for (int j = 0; j < mWords.size(); j++) {
													if(i==0){
														System.out.println("wordsdebug mWords: "   + mWords.get(j).get("meaning"));
													}

													if (mWords.get(j).get("meaning").length() > 0 && !containsWord) {
														if (mWords.get(j).get("meaning").toLowerCase(Locale.US).charAt(0) == alphabetChars[i]) {
															alphabetPositions.set(i, j);
															containsWord = true;
														}
													}
												}
											}
										} catch (Exception e) {

										}
										// The top index letter is shown and the loading text
										// hidden once the user's words are on screen.
										getTopIndexLetter(Dictionary.this).setVisibility(View.VISIBLE);
										getLoadingText(Dictionary.this).setVisibility(View.GONE);
									}
								});
							}
						}
					}
				}).start();
				break;
		}
	}

	/**
	 * Inflates the layout, finds the views, builds the 26-letter strip and starts the user-word
	 * read. It also applies text shared into the host, wires the listeners and publishes the
	 * instance. When hosted by DictionaryActivity it becomes visible at once and hides the search
	 * bar.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// A new view must load again, so the next setVisibility(true) is allowed to run
		// onFragmentVisible.
		visibilityHandled = true;
		Log.i("MainTest", "Dictionary onCreateView start");
		rootView = inflater.inflate(R.layout.fragment_dictionary, container, false);

		// Restoring the state;
		if (savedInstanceState != null) {
			// Restored so a recreated fragment does not start and bind the download service a
			// second time.
			serviceStarted = savedInstanceState.getBoolean("isDictionaryServiceStarted");
		} else {
			serviceStarted = false;
		}

		//----------Code for getting screen size -----------
		if (!isAdded()) { // add this check in all such methods or suppress.
			return rootView;
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		wordListLayout = (RelativeLayout) rootView.findViewById(R.id.lLayoutWordList);
		wordListLayout.requestFocus();

		wordList = (ListView) rootView.findViewById(R.id.lVUserWordList);
		searchInput = (EditText) rootView.findViewById(R.id.eTextInputSearch);
		searchInput.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(android.text.Editable s) {
				// Every edit re-runs searchWords, which scans the whole in-memory dictionary.
				searchWords();
			}
		});

		alphabetContainer = (LinearLayout) rootView.findViewById(R.id.alphabetList);

		topIndexLetter = (TextView) rootView.findViewById(R.id.topIndexAlphabet);
		loadingText = (TextView) rootView.findViewById(R.id.loadingText);

		downloadScreen = (FrameLayout) rootView.findViewById(R.id.downloadScreen);
		progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
		downloadLayout = (LinearLayout) rootView.findViewById(R.id.download_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		progressText = (TextView) rootView.findViewById(R.id.progress_text);
		progressText2 = (TextView) rootView.findViewById(R.id.progress_text_2);
		downloadButton = (Button) rootView.findViewById(R.id.download_button);

		noWordFoundText = (TextView) rootView.findViewById(R.id.noWordFound);
		movableAlphabet = (TextView) rootView.findViewById(R.id.movableAlphabet);

		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.dictionary_loading);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefreshInLoading);

		filterByLayout = (RelativeLayout) rootView.findViewById(R.id.filterByLayout);
		filterAllWordsButton = (TextView) rootView.findViewById(R.id.filterByAllWords);
		filterMyWordsButton = (TextView) rootView.findViewById(R.id.filterByMyWords);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.dictionarySearch);

		optionLayout = (RelativeLayout) rootView.findViewById(R.id.optionLayout);
		dropDownArrow = (View) rootView.findViewById(R.id.dropDownArrow);
		optionText = (TextView) rootView.findViewById(R.id.optionText);

		// Suppressing because the loading layout is blocking the view below and there's nothing
		// to do on a click for the layout anyway
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		optionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotating the arrow 180 degrees points it up while the panel is open; closing the
				// panel resets it to 0.
				dropDownArrow.setRotation(180.0f);// drop down should flip
				showFilterByLayout();
			}
		});
		// The bar's range matches the percentages delivered to onDownloadProgressUpdate.
		progressBar.setMax(100);
		if (!isAdded()) {
			return rootView;
		}
		String downloadTextFormat = getResources().getString(R.string.complete_dictionary_download_text);
		if (!isAdded()) {
			return rootView;
		}
		// The prompt on the download screen names fromLanguage.
		String downloadText = String.format(Locale.US, downloadTextFormat, Defaults.getInstance(getActivity()).fromLanguage);
		condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		Typeface condensedBoldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
		downloadButton.setTypeface(condensedBoldTypeface);
		((TextView) rootView.findViewById(R.id.download_bulk_text)).setText(downloadText);

		if (!isAdded()) {
			return rootView;
		}
		final DatabaseInterface databaseInterface = new DatabaseInterface(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user's words are read off the UI thread; until this finishes, userWordList
				// can be null or hold an earlier result.
				userWordList = databaseInterface.getUserWords();
			}
		}).start();

		//-------Adding Alphabet here-------

		alphabetPositions = new ArrayList<>();
		alphabetViews = new ArrayList<>();

		// Builds one strip item per letter in alphabetChars order, so alphabetViews index i
		// belongs to alphabetChars[i] and to alphabetPositions index i. alphabetPositions starts
		// empty here, and loadWordsFromDatabase appends its 26 slots.
		for (int i = 0; i < alphabetChars.length; i++) {
			if (!isAdded()) {
				return rootView;
			}
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.alphabet_new, alphabetContainer, false);
			final TextView alphabetTextView = (TextView) view.findViewById(R.id.text);
			alphabetTextView.setText(alphabetChars[i].toString());
			// Items sit at half opacity and turn fully opaque while pressed or dragged over. The
			// touch listener returns false, so the click still fires.
			view.setAlpha(0.5f);

			final int position = i;
			alphabetTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Under 100 rows, as with the 47 seed rows, the tap is remembered and the
						// letter chain is started; LoadMoreTask replays the tap after each letter
						// load. With 100 or more rows, the list jumps to the letter's recorded
						// position.
						if (mWords.size() < 100) {
							pendingAlphabetIndex = position;
							loadMoreDictionary();
						} else {
							getWordList(Dictionary.this).setSelection(alphabetPositions.get(position));
							// After 200 ms the list has laid out the new position, so the letter
							// labels are read from the translation of the child at index 1. Any
							// failure, such as fewer than two visible rows, is ignored.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isAdded()) {
										return;
									}
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												View childView = getWordList(Dictionary.this).getChildAt(1);
												TextView wordBox = (TextView) childView.findViewById(R.id.transWord);
												String letter = String.valueOf(wordBox.getText().charAt(0));
												getTopIndexLetter(Dictionary.this).setText(letter);
												getMovableAlphabet(Dictionary.this).setText(letter);
											} catch (Exception e) {

											}
										}
									});
								}
							}, 200);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			alphabetTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						view.setAlpha(1.0f);
					} else {
						view.setAlpha(0.5f);
					}
					return false;
				}
			});
			alphabetContainer.addView(view);
			alphabetViews.add(alphabetTextView);
		}

		// Get intent, action and MIME type
		if (!isAdded()) {
			return rootView;
		}
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// A plain-text share puts its text into the search box, whose watcher runs searchWords.
		// With no adapter yet that call returns, and LoadWordsTask applies the text later.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				try {
					handleSharedText(intent); // Handle text being sent
				} catch (Exception e) {
					if (CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
				}
			}
		}
		setupListeners();
		// instance is published only after the views and listeners exist, since static callbacks
		// use them through it.
		instance = this;
		adjustForTablet();
		Log.i("MainTest", "Dictionary onCreateView end");
		// DictionaryActivity shows this fragment directly, so visibility is triggered here rather
		// than by the host.
		if (getActivity() instanceof DictionaryActivity) {
			setVisibility(true);
			wordList.setPadding(0, 0, 0, 0);
			searchLayout.setVisibility(View.GONE);
		}


		return rootView;

	}

	public final void setupListeners() {

		// On each scroll, updates both letter labels from the translation of the child at index 1.
		// Any exception, such as too few rows or empty text, is ignored.
		wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			                     int totalItemCount) {

				try {
					View childView = getWordList(Dictionary.this).getChildAt(1);
					TextView wordBox = (TextView) childView.findViewById(R.id.transWord);
					String letter = String.valueOf(wordBox.getText().charAt(0));
					getTopIndexLetter(Dictionary.this).setText(letter);
					getMovableAlphabet(Dictionary.this).setText(letter);
				} catch (Exception e) {

				}
			}
		});


		// Online with no service yet, the first tap only starts and binds the service; addDownload
		// runs on a tap made while downloadService is bound. Offline, a styled toast is shown
		// instead.
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = BASE_PATH + languagePair + EXT_ZIP;
				String zipFilePath = DICTIONARY_SAVE_PATH + "temp_" + languagePair + EXT_ZIP;
				if (!isAdded()) {
					return;
				}
				if (CAUtility.isConnectedToInternet(Dictionary.this.getActivity())) {
					if (!serviceStarted && downloadService == null) {
						Intent downloadIntent = new Intent(getActivity(), CADownloadService.class);
						// Allowing the android system to start it.
						if (!isAdded()) {
							return;
						}
						// On Oreo and later the service is started with startForegroundService.
						if (CAUtility.isOreo()) {
							getActivity().startForegroundService(downloadIntent);
						} else {
							getActivity().startService(downloadIntent);
						}
						if (!isAdded()) {
							return;
						}
						// BIND_AUTO_CREATE creates the service for as long as the binding exists;
						// onServiceConnected stores it in downloadService.
						getActivity().bindService(downloadIntent,
								serviceConnection,
								Context.BIND_AUTO_CREATE);
						serviceStarted = true;
					} else {
						/*
						 * Service has already been started.
						 */
						if (downloadService != null) {
							downloadService.addDownload(url, zipFilePath, Dictionary.this);
						}
					}
				} else {
					if (!isAdded()) {
						return;
					}
					String networkErrorMsg = getString(R.string.network_error_1);
					if (!isAdded()) {
						return;
					}
					Toast networkErrorToast = Toast.makeText(getActivity(), networkErrorMsg, Toast.LENGTH_SHORT);
					if (!isAdded()) {
						return;
					}
					CAUtility.setToastStyling(networkErrorToast, getActivity());
					if (!isAdded()) {
						return;
					}
					Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
					if (typeface != null) {
						if (!isAdded()) {
							return;
						}
						CAUtility.setFontToAllTextView(getActivity(), networkErrorToast.getView(), typeface);
					}
					networkErrorToast.show();
				}
			}
		});

		// Tapping the selected option only closes the panel. Otherwise the choice is recorded and
		// applied, except when no rows have loaded yet; then it returns with the panel still open.
		filterAllWordsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedFilter == ALL_WORDS_FILTER) {
					//ignore
					getFilterByLayout(Dictionary.this).setVisibility(View.GONE);
					getDropDownArrow(Dictionary.this).setRotation(0.0f);
				} else {
					selectedFilter = ALL_WORDS_FILTER;
					if (mAllWords == null) {
						return;
					}
					if (mAllWords.size() > 0 && !isAdded()) {
						return;
					}
					applyFilter(ALL_WORDS_FILTER);
					getFilterByLayout(Dictionary.this).setVisibility(View.GONE);
					getDropDownArrow(Dictionary.this).setRotation(0.0f);// reset to original position
				}
			}
		});

		// Works like the all-words option, but the user's words are read inside showWordsByFilter,
		// so there is no null check on mUserWords to stop it.
		filterMyWordsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedFilter == MY_WORDS_FILTER) {
					getFilterByLayout(Dictionary.this).setVisibility(View.GONE);
					getDropDownArrow(Dictionary.this).setRotation(0.0f);
				} else {
					selectedFilter = MY_WORDS_FILTER;
					if (mUserWords != null && mUserWords.size() > 0 && !isAdded()) {
						return;
					}
					applyFilter(MY_WORDS_FILTER);
					getFilterByLayout(Dictionary.this).setVisibility(View.GONE);
					getDropDownArrow(Dictionary.this).setRotation(0.0f);// reset to original position
				}
			}
		});
		// Tapping the panel's background closes it.
		filterByLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilterByLayout();
			}
		});
		// Searching is handed to the host activity.
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSearchListener(Dictionary.this).searchEnable();
			}
		});
	}

	/**
	 * On tablets only, moves the index letter and the filter panel down and makes three texts 1.5
	 * times larger. getTextSize returns pixels, so it is divided by density to get dips: 14dp at
	 * density 2 is 28px and becomes 28 × 1.5 / 2 = 21dp.
	 */
	public final void adjustForTablet() {
		if (!isAdded()) {
			return;
		}
		if (!CAUtility.isTablet(getActivity())) {
			return;
		}
		if (!isAdded()) {
			return;
		}
		float density = CAUtility.getDensity(getActivity());
		if (!isAdded()) {
			return;
		}
		CAUtility.setViewTopMargin(getActivity(), topIndexLetter, density * 55f, 1.5f);
		if (!isAdded()) {
			return;
		}
		CAUtility.setViewTopMargin(getActivity(), rootView.findViewById(R.id.filterByInnerContainer), density * 48f, 1.5f);
		topIndexLetter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, topIndexLetter.getTextSize() * 1.5f / density);
		filterAllWordsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, filterAllWordsButton.getTextSize() * 1.5f / density);
		filterMyWordsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, filterMyWordsButton.getTextSize() * 1.5f / density);

	}

	/**
	 * page is not read; progress through the alphabet is tracked by nextLetter.
	 */
	public void customLoadMoreDataFromApi(int page) {
		// Loads the words of the next letter until 'z' has been passed.

		if (nextLetter > 'z') {
			return;
		}
		// An empty argument makes LoadMoreTask load the letter in nextLetter rather than run a
		// text search.
		LoadMoreTask loadMoreTask = new LoadMoreTask();
		loadMoreTask.execute("");
	}

	public int pageNumber = 1;
	/**
	 * Advanced only after a successful letter load. Incrementing 'z' gives '{', which is greater
	 * than 'z' and ends the chain.
	 */
	public char nextLetter = 'a';

	/**
	 * Loads one letter in the background. Then, on the UI thread, it appends the rows to mWords,
	 * updates the adapter, advances nextLetter and starts the next task, so letters load one after
	 * another through 'z'.
	 */
	public class LoadMoreTask extends AsyncTask<String, Void, Boolean> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(String... args) {
			if (isCancelled()) {
				return false;
			}
			Boolean isWordsLoaded = false;
			// The text-search path leaves isWordsLoaded false, so onPostExecute appends nothing
			// for it.
			if (args[0].length() > 0) {
				filterWordsByQuery(args[0]);
			} else {
				isWordsLoaded = loadWordsForLetter(String.valueOf(nextLetter));
			}
			return isWordsLoaded;
		}

		@Override
		public void onPostExecute(Boolean isWordsLoaded) {
			// A failed or cancelled load skips appending, and the chain stops there, since the
			// next task is only started on success.
			if (isWordsLoaded && isAdded()) {
				// loadMoreDictionary sets mWords to null before the first letter, so the first
				// letter's rows replace the seed rows instead of following them.
				if (mWords == null) {
					mWords = new ArrayList<HashMap<String, String>>();
				}
				mWords.addAll(mAllWords);
				// A separate copy, so clearing mWords for a filter leaves the full list available
				// to restore.
				mAllWords = new ArrayList<>(mWords);
				if (isActive) {
					mWordsForWordFragment = mWords;
				}
				// The first letter load creates the adapter when LoadWordsTask has not; later
				// loads only refresh it with the grown list.
				if (isAdded() && getWordList(Dictionary.this).getAdapter() == null) {
					CAWordsAdapterNew adapter = new CAWordsAdapterNew(getActivity(), Dictionary.this, mWords, getWordList(Dictionary.this));
					getWordList(Dictionary.this).setAdapter(adapter);
					((CAWordsAdapterNew) getWordList(Dictionary.this).getAdapter()).notifyDataSetChanged();
					getWordList(Dictionary.this).setOnItemClickListener(adapter);
					getWordList(Dictionary.this).setOnTouchListener(adapter);
				} else {
					if (isAdded())
						((CAWordsAdapterNew) getWordList(Dictionary.this).getAdapter()).refreshList(mWords);
				}
				nextLetter++;

				if (!isAdded()) {
					return;
				}

				// Stores the running row count in preferences after each letter.
				Preferences.put(getActivity(), "NUMBER_OF_WORDS", mWords.size());
				loadingLayout.setVisibility(View.GONE);
				// Starts the next letter; pageNumber++ passes the old value and then increments.
				customLoadMoreDataFromApi(pageNumber++);
			}
			// The loading layout is hidden whether or not the load succeeded.
			loadingLayout.setVisibility(View.GONE);
			if (pendingAlphabetIndex > -1) {
				int pendingIndex = pendingAlphabetIndex;
				// Cleared before the click is replayed, so the click can set it again while there
				// are still fewer than 100 rows.
				pendingAlphabetIndex = -1;
				alphabetViews.get(pendingIndex).callOnClick();
			}
			// Replays a click on the first row, using the view saved before the load.
			if (indexNumberB4DictLoad == 0) {
				getDropDownArrow(Dictionary.this).setRotation(180.0f);
				getWordList(Dictionary.this).performItemClick(viewB4DictLoad, indexNumberB4DictLoad, getWordList(Dictionary.this).getAdapter().getItemId(indexNumberB4DictLoad));
			}
		}
	}

	/**
	 * Builds the seed rows in the background. Then, on the UI thread, it sets a new adapter on
	 * mWords, re-applies any search text and hides the loading views. Clearing shouldLoad stops
	 * loadDictionary from repeating the load for this fragment.
	 */
	public class LoadWordsTask extends AsyncTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... voids) {
			loadWordsFromDatabase();
			return null;
		}

		@Override
		public void onPostExecute(Void aVoid) {
			if (!isAdded()) {
				return;
			}
			CAWordsAdapterNew adapter = new CAWordsAdapterNew(getActivity(), Dictionary.this, mWords, getWordList(Dictionary.this));
			getWordList(Dictionary.this).setAdapter(adapter);
			getWordList(Dictionary.this).setOnItemClickListener(adapter);
			getWordList(Dictionary.this).setOnTouchListener(adapter);
			if (!isAdded()) {
				return;
			}
			adapter.notifyDataSetChanged();
			// Search text typed or shared before the adapter existed was ignored by searchWords,
			// so it is applied now.
			if (searchInput.getText().length() > 0) {
				searchWords();
			}
			getTopIndexLetter(Dictionary.this).setVisibility(View.VISIBLE);
			getLoadingText(Dictionary.this).setVisibility(View.GONE);
			shouldLoad = false;
			getLoadingLayout(Dictionary.this).setVisibility(View.GONE);
		}

	}

	/**
	 * Implemented by the host activity and called when the search bar is tapped.
	 */
	public interface DictionarySearchListener {
		void searchEnable();
	}

	public void handleSharedText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// A share intent without text leaves the search box as it is.
		if (sharedText != null) {
			// Update UI to reflect text being shared
			searchInput.setText(sharedText);
		}
	}

	/*
	 * Dictionary download and mechanism stuff.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		// Stores the bound service. When a download for this pair's URL is already running, it
		// shows progress and reattaches this fragment as the download's listener.
		@Override
		public void onServiceConnected(ComponentName className,
		                               IBinder service) {
			// Bound to the download service; keep its instance.
			if (!(service instanceof CADownloadService.ServiceBinder)) {
				return;
			}
			CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) service;
			downloadService = binder.getService();
			String url = BASE_PATH + languagePair + EXT_ZIP;
			String zipFilePath = DICTIONARY_SAVE_PATH + "temp_" + languagePair + EXT_ZIP;
			// Clearing the downloaded broadcast intent undoes the hand-off set up in onStop, so
			// completion is handled by onDownloadFinished here. If the service has no download
			// object, the NullPointerException ends the host activity.
			if (downloadService.isDowloading(url)) {
				// Retaching to the already running download.
				CADownload activeDownload = downloadService.getDownload(url);
				getProgressLayout(Dictionary.this).setVisibility(View.VISIBLE);
				getDownloadLayout(Dictionary.this).setVisibility(View.GONE);
				try {
					activeDownload.setDownloadListener(Dictionary.this);
					activeDownload.setDownloadedBroadcastIntent(null);
				} catch (NullPointerException npe) {
					// Just finish.
					if (!isAdded()) {
						return;
					}
					getActivity().finish();
					return;
				}
			} else {
				Preferences.get(getActivity(), "DELETED_DICTIONARY_ONCE", false);
			}
		}

		// The service connection was lost, so downloadService is cleared. A later button tap
		// starts and binds the service again only if serviceStarted is false.
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			downloadService = null;
		}
	};

	@Override
	public void pageScrollStateChanged() {
		/*
		 * Do nothing...
		 */
	}

	/**
	 * Hands a running download over so it can finish without this screen. The listener is removed,
	 * and the download gets a broadcast intent for DictionaryDownloadedListener carrying any host
	 * extras, the unzip folder, the zip path and a notification that opens NewMainActivity with
	 * its parent stack. The finally block then unbinds and stops the service, and any error there,
	 * such as unbinding a service that was never bound, is swallowed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (downloadService != null) {
				String url = BASE_PATH + languagePair + EXT_ZIP;
				CADownload activeDownload = downloadService.getDownload(url);
				if (activeDownload != null) {
					activeDownload.setDownloadListener(null);

					if (!isAdded()) {
						return;
					}
					Intent intentToStartAfterDownload = new Intent(getActivity(), DictionaryDownloadedListener.class);
					if (!isAdded()) {
						return;
					}
					if (getActivity().getIntent().getExtras() != null) {
						if (!isAdded()) {
							return;
						}
						intentToStartAfterDownload.putExtras(getActivity().getIntent().getExtras());
					}
					// Uses dictionaryDir, the same folder onDownloadFinished unzips from, giving
					// for example <files>/Dictionaries/temp_hindi_to_english.zip.
					String zipFilePath = dictionaryDir + "temp_" + languagePair + EXT_ZIP;
					intentToStartAfterDownload.putExtra("WHERE_TO_UNZIP", dictionaryDir);
					intentToStartAfterDownload.putExtra("ZIP_FILE_PATH", zipFilePath);
					if (!isAdded()) {
						return;
					}
					Intent upIntent = new Intent(getActivity(), NewMainActivity.class);
					if (!isAdded()) {
						return;
					}
					// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0,
					// so the notification carries the current extras.
					PendingIntent pIntent = TaskStackBuilder.create(getActivity())
							.addParentStack(NewMainActivity.class)
							.addNextIntent(upIntent)
							.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					intentToStartAfterDownload.putExtra("NOTIFICATION_INTENT", pIntent);
					intentToStartAfterDownload.putExtra("NOTIFICATION_TITLE", getString(R.string.app_name_final));
					if (!isAdded()) {
						return;
					}
					intentToStartAfterDownload.putExtra("NOTIFICATION_MESSAGE", Defaults.getInstance(getActivity()).fromLanguage + " is downloaded.");
					activeDownload.setDownloadedBroadcastIntent(intentToStartAfterDownload);
				}
			}
		} catch (NullPointerException npe) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(npe);
			}
		} finally {
			try {
				if (!isAdded()) {
					return;
				}
				getActivity().unbindService(serviceConnection);
				Intent intent = new Intent(getActivity(), CADownloadService.class);
				getActivity().stopService(intent);
			} catch (Throwable throwable) {
			}
		}
	}

	/**
	 * Swaps the download button for the progress bar.
	 */
	@Override
	public void onDownloadStarted() {
		getProgressLayout(Dictionary.this).setVisibility(View.VISIBLE);
		getDownloadLayout(Dictionary.this).setVisibility(View.GONE);
	}

	/**
	 * Runs on a new thread because unzipping and saving the dictionary are slow. While it runs, a
	 * NewMainActivity host is told unzipping is in progress and the progress text shows an
	 * unzipping message. When it is done, the text is cleared and loadDictionary runs on the UI
	 * thread, loading only while shouldLoad is true.
	 */
	@Override
	public void onDownloadFinished(final CADownload download) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				if (getActivity() instanceof NewMainActivity) {
					((NewMainActivity) getActivity()).setIsUnzipping(true);
				}

				if (!isAdded()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isAdded()) {
							return;
						}
						getProgressText2(Dictionary.this).setText(getResources().getString(R.string.complete_dictionary_upzipping_text));
					}
				});

				String zipFilePath = getDictionaryDir(Dictionary.this) + "temp_" + getLanguagePair(Dictionary.this) + ".zip";

				// Unzips temp_<pair>.zip into dictionaryDir, the folder onFragmentVisible checks
				// for <pair>.json.
				FileUnzipper fileUnzipper = new FileUnzipper(zipFilePath, getDictionaryDir(Dictionary.this), false);
				fileUnzipper.unzip();
				if (!isAdded()) {
					return;
				}
				final DatabaseInterface databaseInterface = new DatabaseInterface(getActivity());
				if (!isAdded()) {
					return;
				}
				// Saves the complete dictionary into the database before loading, so the word
				// lookups find rows.
				databaseInterface.SaveCompleteDictionary(Defaults.getInstance(getActivity()).fromLanguage);


				if (!isAdded()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getProgressText2(Dictionary.this).setText("");
						loadDictionaryFor(Dictionary.this);
					}
				});
				if (!isAdded()) {
					return;
				}
				if (getActivity() instanceof NewMainActivity) {
					((NewMainActivity) getActivity()).setIsUnzipping(false);
				}
			}
		}).start();
	}

	/**
	 * A cancelled download fails silently. A null message or STATE_FAIL_NETWORK shows the network
	 * text, and any other message shows the general failure text; then the download button comes
	 * back.
	 */
	@Override
	public void onDownloadFailed(Throwable error) {
		String errorString = error.getLocalizedMessage();
		if (errorString == null || !errorString.equals("STATE_FAIL_CANCELLED")) {
			String errorMessage = "";
			if (!isAdded()) {
				return;
			}
			if (errorString == null) {
				errorMessage = getString(R.string.downloadable_lesson_download_failed_network);
			} else if (errorString.equals("STATE_FAIL_NETWORK")) {
				errorMessage = getString(R.string.downloadable_lesson_download_failed_network);
			} else {
				errorMessage = getString(R.string.downloadable_lesson_download_failed_other);
			}
			if (!isAdded()) {
				return;
			}
			Toast networkErrorToast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
			if (!isAdded()) {
				return;
			}
			CAUtility.setToastStyling(networkErrorToast, getActivity());
			Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
			if (typeface != null) {
				if (!isAdded()) {
					return;
				}
				CAUtility.setFontToAllTextView(getActivity(), networkErrorToast.getView(), typeface);
			}
			networkErrorToast.show();
			getProgressLayout(Dictionary.this).setVisibility(View.GONE);
			getDownloadLayout(Dictionary.this).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The bar takes the rounded value and the text the raw float: 42.5 sets the bar to 43 and
	 * shows "42.5%".
	 */
	@Override
	public void onDownloadProgressUpdate(Float progress) {
		progressBar.setProgress(Math.round(progress));
		progressText.setText(progress + "%");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("MainTest", "Dictionary onResume start");
		isActive = true;
		// The search box is emptied each time the screen returns; text shared into it stays.
		if (searchInput.getText().length() > 0 && !Intent.ACTION_SEND.equals(getActivity().getIntent().getAction())) {
			searchInput.setText("");
		}

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Unregistering first keeps repeated resumes from registering the receiver twice.
		broadcastManager.unregisterReceiver(downloadCompletedReceiver);
		IntentFilter lessonClickedFilter = new IntentFilter(
				"com.dictionary.download.completed");
		broadcastManager.registerReceiver(downloadCompletedReceiver,
				lessonClickedFilter);
		Log.i("MainTest", "Dictionary onResume end");
	}

	/**
	 * Resets the static flags so the next instance loads afresh, and stops a letter load in
	 * progress.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		shouldLoad = true;
		searchCancelled = true;
		isDictionaryLoaded = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so static callbacks stop reaching views that are gone. With no activity, the
		// unregister call throws and the exception is caught.
		instance = null;
		shouldLoad = true;
		try {
			if (downloadCompletedReceiver != null)
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadCompletedReceiver);
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated fragment knows the service was already started and bound.
		outState.putBoolean("isDictionaryServiceStarted", serviceStarted);

	}

	/**
	 * Both panel methods ignore errors from views that are not created yet.
	 */
	public void hideFilterByLayout() {
		try {
			filterByLayout.setVisibility(View.GONE);
			dropDownArrow.setRotation(0.0f);

		} catch (Exception e) {
			//Do nothing
		}
	}

	public void showFilterByLayout() {
		try {
			filterByLayout.setVisibility(View.VISIBLE);
			dropDownArrow.setRotation(180.0f);// drop down should flip

		} catch (Exception e) {
			//Do nothing
		}
	}

	/**
	 * Showing runs onFragmentVisible once per created view and selects strip 2 on a
	 * NewMainActivity host; hiding calls the empty onHidden. The filter panel is closed either
	 * way.
	 */
	@Override
	public void setVisibility(boolean isVisible) {
		if (isVisible) {
			if (!visibilityHandled) {
				return;
			}
			visibilityHandled = false;
			onFragmentVisible();
			try {
				if (getActivity() instanceof NewMainActivity) {
					((NewMainActivity) getActivity()).setSliderStrip(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onHidden();
		}
		hideFilterByLayout();
	}

	public final void onHidden() {
	}

	/**
	 * Builds languagePair and dictionaryDir from the current languages, then loads the dictionary
	 * when <pair>.json exists in dictionaryDir. Otherwise it shows the download screen and, when
	 * online with the service not yet started, starts and binds the service. onServiceConnected
	 * only reattaches to a download that is already running.
	 */
	public final void onFragmentVisible() {
		Log.d("DictBug", "insid onFragmentVisible");
		if (!isAdded()) {
			return;
		}
		Defaults defaults = Defaults.getInstance(getActivity());
		String mFromLanguage = defaults.fromLanguage;
		String mToLanguage = defaults.toLanguage;
		// toLanguage "Hindi" and fromLanguage "English" give "hindi_to_english".
		languagePair = (mToLanguage.toLowerCase(Locale.US) + "_to_" + mFromLanguage.toLowerCase(Locale.US));

		if (!isAdded()) {
			return;
		}
		dictionaryDir = getActivity().getFilesDir() + DICTIONARY_SAVE_PATH;
		/*
		 * If the current dictionary is not present in the device only then
		 * download according to the connection state.
		 */
		CAMixPanel.track("Main Screen: Dictionary ", "", "");

		File mFile = new File(dictionaryDir + languagePair + ".json");
		Preferences.get(getActivity(), "DELETED_DICTIONARY_ONCE", false);
		if (mFile.exists()) {
			Log.d("DictBug", "insid onFragmentVisible-- 1");
			loadDictionary();
		} else {
			/*
			* Dictionary doesn't exist... Implies opening dictionary for the first time on
			 * this device.
			 */
			downloadScreen.setVisibility(View.VISIBLE);
			// Offline, nothing is started; the download screen's button handles later attempts.
			if (!serviceStarted) {
				if (CAUtility.isConnectedToInternet(getActivity())) {
					if (!isAdded()) {
						return;
					}
					Intent intent = new Intent(getActivity(), CADownloadService.class);
					if (!isAdded()) {
						return;
					}
					if (CAUtility.isOreo()) {
						getActivity().startForegroundService(intent);
					} else {
						getActivity().startService(intent);
					}
					if (!isAdded()) {
						return;
					}
					getActivity().bindService(intent,
							serviceConnection,
							Context.BIND_AUTO_CREATE);
					serviceStarted = true;
				}
			}
		}
	}

	/**
	 * Hides the download screen and, while shouldLoad is true, cancels any earlier LoadWordsTask
	 * and starts a new one on CAUtility's executor. The spinner is started through post so it runs
	 * after the layout is attached.
	 */
	public final void loadDictionary() {
		Log.d("DictBug", "insid loadDictionary");
		downloadScreen.setVisibility(View.GONE);
		if (shouldLoad) {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadingLayout.setVisibility(View.VISIBLE);
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					getRefreshLayout(Dictionary.this).setRefreshing(true);
				}
			});
			loadTask = new LoadWordsTask();
			// executeOnExecutor exists from API 11; older levels use execute.
			if (Build.VERSION.SDK_INT >= 11) {
				loadTask.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
			} else {
				loadTask.execute();
			}
		}
	}

	/**
	 * Starts the letter chain only on the first call while isDictionaryLoaded is false. Setting
	 * mWords to null makes the first letter's rows replace the seed list.
	 */
	public void loadMoreDictionary() {
		if (!isDictionaryLoaded) {
			isDictionaryLoaded = true;
			mWords = null;
			loadingLayout.setVisibility(View.VISIBLE);
			customLoadMoreDataFromApi(pageNumber);
		}
	}

	private void applyFilter(int whichFilter) {
		showWordsByFilter(whichFilter);
	}

	/**
	 * Called statically when a word's bookmark changes. On a background thread it sets
	 * "isBookMarked" on every row in mWords whose headword equals meaning, ignoring case, then
	 * refreshes the adapter on the UI thread. Without a live, attached instance nothing happens.
	 */
	public static void onWordMarkedFavorite(String word, final String meaning, String language, final boolean isBookMarked) {
		Fragment current = instance;
		if (current != null && current.isAdded()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mWords != null) {
						for (int i = 0; i < mWords.size(); i++) {
							HashMap<String, String> data = mWords.get(i);
							if (meaning.equalsIgnoreCase(data.get("meaning"))) {
								// "" + isBookMarked gives "true" or "false", the same strings the
								// other row builders use.
								data.put("isBookMarked", "" + isBookMarked);
								mWords.set(i, data);
							}
						}
						if (getInstance() == null) {
							return;
						}
						getInstance().getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (getInstance() != null && getInstance().isAdded()) {
									((CAWordsAdapterNew) getWordList(getInstance()).getAdapter()).refreshList(mWords);
								}
							}
						});
					}
				}
			}).start();
		}
	}

	public static Dictionary getInstance() {
		return instance;
	}

	/**
	 * Static getters over fields, used by the inner and anonymous classes and by the static
	 * favourite callback.
	 */
	private static TextView getLoadingText(Dictionary instance) {
		return instance.loadingText;
	}

	private static ListView getWordList(Dictionary instance) {
		return instance.wordList;
	}

	private static TextView getTopIndexLetter(Dictionary instance) {
		return instance.topIndexLetter;
	}

	private static TextView getMovableAlphabet(Dictionary instance) {
		return instance.movableAlphabet;
	}

	private static SwipeRefreshLayout getRefreshLayout(Dictionary instance) {
		return instance.refreshLayout;
	}

	private static String getLanguagePair(Dictionary instance) {
		return instance.languagePair;
	}

	private static View getDropDownArrow(Dictionary instance) {
		return instance.dropDownArrow;
	}

	private static RelativeLayout getFilterByLayout(Dictionary instance) {
		return instance.filterByLayout;
	}

	private static DictionarySearchListener getSearchListener(Dictionary instance) {
		return instance.searchListener;
	}

	private static LinearLayout getProgressLayout(Dictionary instance) {
		return instance.progressLayout;
	}

	private static LinearLayout getDownloadLayout(Dictionary instance) {
		return instance.downloadLayout;
	}

	private static TextView getProgressText2(Dictionary instance) {
		return instance.progressText2;
	}

	private static String getDictionaryDir(Dictionary instance) {
		return instance.dictionaryDir;
	}

	private static void loadDictionaryFor(Dictionary instance) {
		instance.loadDictionary();
	}

	private static RelativeLayout getLoadingLayout(Dictionary instance) {
		return instance.loadingLayout;
	}
}
