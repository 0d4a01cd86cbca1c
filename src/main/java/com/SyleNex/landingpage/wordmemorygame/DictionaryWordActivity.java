/*
 * Runs a word-review session. A background task loads the decks tied to the stored session number
 * and collects their words into wordList, then the UI thread shows one word at a time through
 * fragments. Answers reported through launchNextScreen adjust wordResponse, and on "next" the word
 * is moved between the current deck, a session deck or the retired deck, with the changes queued
 * in editedDecks and editedWords. When the index passes the end of the list, a separate thread
 * writes the queued edits and advances the stored session number modulo 10. Then it either appends
 * new and wrong words for one more pass or shows the game-over view, while two progress bars
 * animate through a Handler loop.
 */
package com.SyleNex.landingpage.wordmemorygame;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.WordDeck;
import com.SyleNex.database.entity.WordDetails;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class DictionaryWordActivity extends CAFragmentActivity implements FragmentListener {
	/**
	 * Progress units per word: updateTestProgress multiplies word numbers by this, and the updater
	 * moves one unit per 10 ms tick, so each word animates over about ten ticks.
	 */
	private static final int PROGRESS_SPEED = 10;
	/**
	 * Net answer tally for the current word: launchNextScreen adds one for a correct response and
	 * subtracts one otherwise. On "next", exactly 2 counts as a pass, and the tally is reset to 0
	 * after each word.
	 */
	public int wordResponse = 0;
	
	/**
	 * Session words in play order: first the session-deck words from LoadSessionTask, then any new
	 * and wrong words appended by buildWordList.
	 */
	public ArrayList<WordDetails> wordList;
	public ArrayList<WordDeck> decks;
	/**
	 * Decks and words changed during a pass; the saving thread writes them when the pass ends, and
	 * they are cleared before a second pass starts.
	 */
	public ArrayList<WordDeck> editedDecks;
	public ArrayList<WordDetails> editedWords;
	public WordDeck currentDeck;
	/**
	 * Copies of failed words that were outside the current deck, appended to wordList by
	 * buildWordList for another look.
	 */
	public ArrayList<WordDetails> wrongWords;
	public int wordIndex;
	public LoadSessionTask loadTask;
	public ProgressDialog progressDialog;
	
	public int sessionNumber;
	public int wordsLoadedCount;
	public int newWordCount;
	/**
	 * Slot in the four-entry decks list that receives words promoted out of the current deck; the
	 * deck-scanning loops also use it as their last index.
	 */
	public int currentDeckIndex = 3;
	
	public WordDeck retiredDeck;
	
	public RelativeLayout progressBarContainer;
	public ProgressBar overallProgressBar;
	public ProgressBar currentProgressBar;
	public int progressCounter;
	public int progressTarget;
	public Handler handler;
	
	/**
	 * The end of a pass triggers buildWordList only while wordList is shorter than this.
	 */
	public int sessionWordTarget = 50;
	/**
	 * When true, progress goes to currentProgressBar and word numbers count from wordsLoadedCount
	 * rather than from zero.
	 */
	public boolean progressSwitched;

	/**
	 * Set by buildWordList, so at most one extension pass is added after the first.
	 */
	public boolean wordListLoaded = false;
	/**
	 * Ensures the stored session number is advanced only once per activity instance.
	 */
	public boolean sessionNumberSaved = false;
	public int extraWordCount = 0;


	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		CAAnalyticsUtility.sendScreenName(this);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the right_in/left_out animation used when moving forward.
		overridePendingTransition(R.anim.left_in,R.anim.right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictionary_word);
	
		progressBarContainer = (RelativeLayout)findViewById(R.id.progressBar);
		overallProgressBar = (ProgressBar) findViewById(R.id.progress);
		currentProgressBar =  (ProgressBar) findViewById(R.id.currentProgress);

		// Defaults to -1 when nothing is stored; after each session it is saved as (n+1)%10, so
		// later values fall in 0..9.
		sessionNumber = Preferences.get(getApplicationContext(), "WORD_LEARN_SESSION_NUMBER", -1);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Stays 0 without extras, and then buildWordList adds no words from the current deck.
			newWordCount = bundle.getInt("newWordCount");
		}
		handler = new Handler();
		
		if(loadTask != null) {
			loadTask.cancel(true);
		}
		// Loading runs on the thread pool, and its results reach the views through onPostExecute
		// on the UI thread.
		loadTask = new LoadSessionTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removing the callbacks and nulling the handler stops the progress loop, because
		// progressUpdater reposts itself only while getHandler() is non-null.
		if(handler != null) {
			handler.removeCallbacks(progressUpdater);
			handler = null;
		}
	}

	/**
	 * "meaning" shows the meaning screen for wordIndex. "next" grades and files the current word,
	 * then shows the intro for the following one. Any other type shows the intro for wordIndex.
	 * When wordIndex has reached the end of wordList, the pass is saved instead of showing a
	 * fragment.
	 */
	public final void showWordFragment(boolean addToStack, String type) {
		Log.i("DeckTesting", "addFragment isAddToStack = " + addToStack);
		Log.i("DeckTesting", "addFragment type = " + type);
		Log.i("DeckTesting", "addFragment wordResponse = " + wordResponse);
		Log.i("DeckTesting", "addFragment wordList = " + wordList);
		Log.i("DeckTesting", "addFragment wordIndex = " + wordIndex);
		Log.i("DeckTesting", "addFragment decks = " + decks);
		Log.i("DeckTesting", "addFragment editedDecks = " + editedDecks);
		Log.i("DeckTesting", "addFragment editedWords = " + editedWords);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment fragment = new FragmentWordIntro();
		
		transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out,
		        R.anim.left_in, R.anim.right_out);

		switch (type) {
		case "meaning":
			fragment = new FragmentWordMeaning();
			break;
		case "next":
			// Pass case. A word in the "current" deck moves into the deck at slot
			// currentDeckIndex. A word whose deck name has this session at element
			// currentDeckIndex moves to the retired deck. Any other word keeps its deck and only
			// gains a level.
			if(wordResponse == 2) {
				WordDetails currentWord = wordList.get(wordIndex);
				if("current".equalsIgnoreCase(currentWord.deckName)) {
					// The word's deckName is later set to this deck's name, so deck names also
					// serve as the deck identifier stored on each word.
					String newDeckId = decks.get(currentDeckIndex).deckName;
					WordDeck newDeck = decks.get(currentDeckIndex);
					ArrayList<String> newDeckWords;
					if(CAUtility.isValidString(newDeck.deckWords)) {
						newDeckWords =  WordDeck.convertStringToList(newDeck.deckWords);
					} else {
						newDeckWords = new ArrayList<>();
					}
					newDeckWords.add(currentWord.wordId);
					newDeck.deckWords = WordDeck.convertListToString(newDeckWords);
					decks.set(currentDeckIndex, newDeck);
					editedDecks.add(newDeck);
					
					ArrayList<String> oldDeckWords = WordDeck.convertStringToList(currentDeck.deckWords);
					oldDeckWords.remove(currentWord.wordId);
					currentDeck.deckWords = WordDeck.convertListToString(oldDeckWords);
					editedDecks.add(currentDeck);
					
					currentWord.deckName = newDeckId;
					// Combined with the increment further down, a promoted word ends at level 2.
					currentWord.level = 1;
				} else if(Integer.valueOf(WordDeck.convertStringToList(currentWord.deckName).get(currentDeckIndex)) == sessionNumber) {
					WordDeck newDeck = retiredDeck;
					ArrayList<String> newDeckWords;
					if(CAUtility.isValidString(newDeck.deckWords)) {
						newDeckWords =  WordDeck.convertStringToList(newDeck.deckWords);
					} else {
						newDeckWords = new ArrayList<>();
					}
					newDeckWords.add(currentWord.wordId);
					newDeck.deckWords = WordDeck.convertListToString(newDeckWords);
					editedDecks.add(newDeck);
					
					// Slots 0..currentDeckIndex cover all four session decks; the loop stops at
					// the first deck with a matching name, and the word id is removed from it.
					for (int i = 0; i < currentDeckIndex+1; i++) {
						if(decks.get(i).deckName.equalsIgnoreCase(currentWord.deckName)) {
							WordDeck oldDeck = decks.get(i);
							ArrayList<String> oldDeckWords =  WordDeck.convertStringToList(oldDeck.deckWords);
							oldDeckWords.remove(currentWord.wordId);
							oldDeck.deckWords = WordDeck.convertListToString(oldDeckWords);
							decks.set(i, oldDeck);
							editedDecks.add(oldDeck);
							break;
						}
					}
					
					currentWord.deckName = "retired";
				}
				currentWord.lastSeen = CAUtility.getTimeDateDataFormat(getApplicationContext(), System.currentTimeMillis());
				// Every passed word gains one level on top of any reset above.
				currentWord.level = currentWord.level + 1;
				editedWords.add(currentWord);
				wordList.set(wordIndex, currentWord);
			} else {
				WordDetails currentWord = wordList.get(wordIndex);
				currentWord.lastSeen = CAUtility.getTimeDateDataFormat(getApplicationContext(), System.currentTimeMillis());
				currentWord.level = 1;
				
				if(!"current".equalsIgnoreCase(currentWord.deckName)) {
					// newDeck is the same object as currentDeck, so the word id is added to
					// currentDeck itself.
					WordDeck newDeck = currentDeck;
					newDeck.deckName = currentDeck.deckName;
					newDeck.deckWords = currentDeck.deckWords;
					ArrayList<String> newDeckWords = WordDeck.convertStringToList(newDeck.deckWords);
					newDeckWords.add(currentWord.wordId);
					newDeck.deckWords = WordDeck.convertListToString(newDeckWords);
					editedDecks.add(newDeck);
					
					for (int i = 0; i < currentDeckIndex+1; i++) {
						if(decks.get(i).deckName.equalsIgnoreCase(currentWord.deckName)) {
							WordDeck oldDeck = decks.get(i);
							ArrayList<String> oldDeckWords =  WordDeck.convertStringToList(oldDeck.deckWords);
							oldDeckWords.remove(currentWord.wordId);
							oldDeck.deckWords = WordDeck.convertListToString(oldDeckWords);
							decks.set(i, oldDeck);
							editedDecks.add(oldDeck);
							break;
						}
					}

					currentWord.deckName = currentDeck.deckName;
					// The copy is built field by field, so the replayed entry is a separate object
					// from the one queued in editedWords.
					WordDetails wrongWord = new WordDetails();
					wrongWord.word = currentWord.word;
					wrongWord.lastSeen = currentWord.lastSeen;
					wrongWord.level = currentWord.level;
					wrongWord.type = currentWord.type;
					wrongWord.wordMeaning = currentWord.wordMeaning;
					wrongWord.deckName = currentWord.deckName;
					wrongWord.confusedWord = currentWord.confusedWord;
					wrongWord.wordDetails = currentWord.wordDetails;
					wrongWord.wordId = currentWord.wordId;
					wrongWords.add(wrongWord);
				}
				editedWords.add(currentWord);
			}
			// Resetting the tally starts the next word at 0. Popping the whole back stack and
			// forcing addToStack to false stops Back from returning to the previous word's
			// screens.
			wordResponse = 0;
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			addToStack = false;
			wordIndex++;
			break;
		default:
			break;
		}
		
		// Database writes and reloading the retired deck run off the UI thread; view changes are
		// then posted back through runOnUiThread.
		if(wordIndex >= wordList.size()) {
			Thread savingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					for(WordDeck deck : editedDecks) {
						WordDeck.update(deck);
					}

					for(WordDetails word : editedWords) {
						WordDetails.update(word);
					}

					retiredDeck = WordDeck.get("retired");
					if(!sessionNumberSaved) {
						// For example, session 9 is stored as (9+1)%10 = 0.
						Preferences.put(getApplicationContext(), "WORD_LEARN_SESSION_NUMBER" , (getSessionNumber()+1)%10);
						sessionNumberSaved = true;
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(progressDialog != null) {
								progressDialog.dismiss();
							}
							// Extends only a short first pass. If buildWordList adds nothing, the
							// size is unchanged and the game-over view is shown instead.
							if(getWordList().size() < getSessionWordTarget() && !isWordListLoaded()) {
								int existingWordListSize = getWordList().size();
								buildWordList();
								if(getWordList() != null && existingWordListSize == getWordList().size()) {
									getCurrentProgressBar().setVisibility(View.GONE);
									findViewById(R.id.deckName).setVisibility(View.GONE);
									findViewById(R.id.sessionNumber).setVisibility(View.GONE);
									findViewById(R.id.wordCount).setVisibility(View.GONE);
									findViewById(R.id.gameOver).setVisibility(View.VISIBLE);
								} else {
									// These edits were just saved, so clearing them keeps the
									// second pass from writing them again.
									editedDecks.clear();
									editedWords.clear();
									setProgressSwitched(true);
									// For example, newWordCount 5 with 3 words appended gives a
									// max of 5 + 3*10 = 35.
									getCurrentProgressBar().setMax(getNewWordCount()+(getWordList().size() - existingWordListSize)*10);
									// Here wordIndex equals the old list size. With 8 loaded words
									// and wordIndex 8, this is word 1 of the new pass.
									updateTestProgress((getSessionNumberValue() - getWordsLoadedCount()) + 1 );
									showFragment(DictionaryWordActivity.this, true, "");
								}
							} else {
								findViewById(R.id.deckName).setVisibility(View.GONE);
								findViewById(R.id.sessionNumber).setVisibility(View.GONE);
								findViewById(R.id.wordCount).setVisibility(View.GONE);
								findViewById(R.id.gameOver).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
			savingThread.start();
		} else {
			// Only "next" moves the index, so only then does the bar advance. After the switch,
			// the first appended word counts as 1.
			if("next".equalsIgnoreCase(type)) {
				if(progressSwitched) {
					updateTestProgress(wordIndex - wordsLoadedCount + 1);
				} else {
					updateTestProgress(wordIndex + 1);
				}
			}
			findViewById(R.id.deckName).setVisibility(View.VISIBLE);
			findViewById(R.id.sessionNumber).setVisibility(View.VISIBLE);
			findViewById(R.id.wordCount).setVisibility(View.VISIBLE);
			// A stored level of 0 is shown as 1.
			int level = wordList.get(wordIndex).level;
			((TextView)findViewById(R.id.deckName)).setText("Level: "+(level == 0 ? 1 : level));
			((TextView)findViewById(R.id.sessionNumber)).setText("Session: "+sessionNumber);
			((TextView)findViewById(R.id.wordCount)).setText("Word: "+(wordIndex+1)+"/"+(wordsLoadedCount+newWordCount+extraWordCount));
			Bundle bundle = new Bundle();
			bundle.putParcelable("word", wordList.get(wordIndex));
			fragment.setArguments(bundle);
			transaction.replace(R.id.container, fragment);
			if(addToStack) {
				transaction.addToBackStack(null);
			}
			// Allows the commit even after the activity state is saved, such as when the saving
			// thread posts back late; the transaction may then be lost on restore.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Resets the session lists, reads the current and retired decks, fetches the session decks and
	 * orders them into four slots, then loads each slot's words in slot order. Only words from
	 * those decks count in wordsLoadedCount.
	 */
	public class LoadSessionTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		public Boolean doInBackground(Void... params) {
			wordList = new ArrayList<>();
			editedDecks = new ArrayList<>();
			editedWords = new ArrayList<>();
			wrongWords = new ArrayList<>();
			currentDeck = WordDeck.get("current");
			retiredDeck = WordDeck.get("retired");
			decks = WordDeck.getSessionDecks(getSessionNumber());
			Log.i("DeckTesting", "before decks: " + decks);
			decks = pickSessionDecks(decks, getSessionNumber());
			Log.i("DeckTesting", "after decks: " + decks);
			for (int i = 0; i < decks.size(); i++) {
				WordDeck deck = decks.get(i);
				// Decks whose deckWords is not a valid string contribute no words.
				if(CAUtility.isValidString(deck.deckWords)) {
					ArrayList<String> wordIds = WordDeck.convertStringToList(deck.deckWords);
					Log.i("DeckTesting", "dect : " + deck.deckName + " wordIds: " + wordIds);
					for (int j = 0; j < wordIds.size(); j++) {
						wordList.add(WordDetails.get(wordIds.get(j)));
						wordsLoadedCount++;
					}
					Log.i("DeckTesting", "wordList : " + wordList);
				}
			}
			if(wordList.size() == 0) {
				// With no session words, the list is built from the current deck right away. This
				// also sets wordListLoaded, so no extension pass follows.
				buildWordList();
			}
			return true;
		}
		
		// Orders the session's decks into four slots by which position of the deck name matches the session.
		public ArrayList<WordDeck> pickSessionDecks(ArrayList<WordDeck> decks, int sessionToShow) {
			ArrayList<WordDeck> sessionDecks = new ArrayList<>();
			sessionDecks.add(new WordDeck());
			sessionDecks.add(new WordDeck());
			sessionDecks.add(new WordDeck());
			sessionDecks.add(new WordDeck());
			for (WordDeck deck:decks) {
				ArrayList<String> sessionIdentifier = WordDeck.convertStringToList(deck.deckName);
				// Each deck name must parse to at least four integers. For example, session 4 with
				// the name list [1,2,3,4] matches element 3 and fills slot 0. Earlier checks take
				// precedence, and a later deck with the same match replaces an earlier one;
				// unmatched slots keep a new WordDeck.
				if(Integer.valueOf(sessionIdentifier.get(3)) == sessionToShow) {
					sessionDecks.set(0, deck);
				} else if(Integer.valueOf(sessionIdentifier.get(2)) == sessionToShow) {
					sessionDecks.set(1, deck);
				} else if(Integer.valueOf(sessionIdentifier.get(1)) == sessionToShow) {
					sessionDecks.set(2, deck);
				} else if(Integer.valueOf(sessionIdentifier.get(0)) == sessionToShow) {
					sessionDecks.set(3, deck);
				}
			}
			return sessionDecks;
		}

		@Override
		public void onPostExecute(Boolean result) {
			progressBarContainer.setVisibility(View.GONE);
			if(wordsLoadedCount > 0) {
				overallProgressBar.setMax(wordsLoadedCount * PROGRESS_SPEED);
				if(getNewWordCount() > wordsLoadedCount) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentProgressBar.getLayoutParams();
					params.weight = getNewWordCount();
					currentProgressBar.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) overallProgressBar.getLayoutParams();
					params.weight = wordsLoadedCount;
					overallProgressBar.setLayoutParams(params);
				}
			} else {
				overallProgressBar.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentProgressBar.getLayoutParams();
				params.weight = 1;
				currentProgressBar.setLayoutParams(params);
				currentProgressBar.setMax(getNewWordCount() * PROGRESS_SPEED);
				setProgressSwitched(true);
			}
			if(getWordList().size() == 0) {
				findViewById(R.id.gameOver).setVisibility(View.VISIBLE);
			} else {
				showFragment(DictionaryWordActivity.this, false, "");
				// wordIndex is 0 here, so the bar animates toward word 1, a target of 10.
				updateTestProgress(getSessionNumberValue()+1);
			}
		}
	}

	@Override
	public void launchNextScreen(String screenName, boolean correctResponse) {
		if(correctResponse) {
			wordResponse++;
		} else {
			wordResponse--;
		}
		showWordFragment(true, screenName);
	}
	
	/**
	 * Appends up to newWordCount ids from the front of the current deck, stopping early when the
	 * deck is shorter. It then appends wrongWords and records their count. It is called from the
	 * background task and from the UI thread.
	 */
	public final void buildWordList() {
		ArrayList<String> nextWordIds;
		if(CAUtility.isValidString(currentDeck.deckWords)) {
			nextWordIds =  WordDeck.convertStringToList(currentDeck.deckWords);
		} else {
			nextWordIds = new ArrayList<>();
		}
		Log.i("CurrentDeckTesting", "1. wordList "+wordList.size());
		for (int i = 0; i < newWordCount; i++) {
			if(i >= nextWordIds.size()) {
				break;
			}
			String id = nextWordIds.get(i);
			wordList.add(WordDetails.get(id));
		}
		if(wrongWords != null && wrongWords.size() > 0) {
			wordList.addAll(wrongWords);
			extraWordCount = wrongWords.size();
		}
		Log.i("CurrentDeckTesting", "newWordPlayedCount "+newWordCount);
		Log.i("CurrentDeckTesting", "wrongWords "+wrongWords.size());
		Log.i("CurrentDeckTesting", "extrasItemCount "+extraWordCount);
		Log.i("CurrentDeckTesting", "2. wordList "+wordList.size());
		wordListLoaded = true;
	}

	public ArrayList<WordDetails> getWordList() {
		return wordList;
	}

	public void setWordList(ArrayList<WordDetails> wordList) {
		this.wordList = wordList;
	}

	public ArrayList<WordDeck> getEditedDecks() {
		return editedDecks;
	}

	public void setEditedDecks(ArrayList<WordDeck> editedDecks) {
		this.editedDecks = editedDecks;
	}

	public ArrayList<WordDetails> getEditedWords() {
		return editedWords;
	}

	public void setEditedWords(ArrayList<WordDetails> editedWords) {
		this.editedWords = editedWords;
	}

	public int getProgressCounter() {
		return progressCounter;
	}

	public int updateProgressCounter() {
		// Pre-increment, so the caller gets the new value.
		return ++progressCounter;
	}
	
	public int getProgressTarget() {
		return progressTarget;
	}

	public void setWrongWords(ArrayList<WordDetails> wrongWords) {
		this.wrongWords = wrongWords;
	}

	public void setCurrentDeck(WordDeck currentDeck) {
		this.currentDeck = currentDeck;
	}

	public void setRetiredDeck(WordDeck retiredFDeck) {
		this.retiredDeck = retiredFDeck;
	}

	public ArrayList<WordDeck> getDecks() {
		return decks;
	}

	public void setDecks(ArrayList<WordDeck> decks) {
		this.decks = decks;
	}

	public int getSessionNumber() {
		return sessionNumber;
	}

	public int getWordsLoadedCount() {
		return wordsLoadedCount;
	}

	public int incrementWordsLoadedCount() {
		// Post-increment, so the caller gets the value before the increment.
		return wordsLoadedCount++;
	}

	public RelativeLayout getProgressBarContainer() {
		return progressBarContainer;
	}

	public int getNewWordCount() {
		return newWordCount;
	}

	/**
	 * Static entry point that forwards to showWordFragment on the given activity.
	 */
	public static void showFragment(
			DictionaryWordActivity context, boolean b, String string) {
		context.showWordFragment(b, string);
	}

	public boolean isProgressSwitched() {
		return progressSwitched;
	}

	public int getSessionNumberValue() {
		// Returns wordIndex, the position in wordList, not sessionNumber.
		return wordIndex;
	}

	public boolean setProgressSwitched(boolean progressSwitched) {
		return this.progressSwitched = progressSwitched;
	}

	public boolean isSessionNumberSaved() {
		return sessionNumberSaved;
	}

	public boolean setSessionNumberSaved(boolean sessionNumberSaved) {
		return this.sessionNumberSaved = sessionNumberSaved;
	}

	public int getSessionWordTarget() {
		return sessionWordTarget;
	}

	public boolean isWordListLoaded() {
		return wordListLoaded;
	}

	public ProgressBar getCurrentProgressBar() {
		return currentProgressBar;
	}

	public ProgressBar getOverallProgressBar() {
		return overallProgressBar;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * For example, word 3 sets the target to 30 and the counter to 20; the updater then sets 21
	 * through 31, one per tick, and the bar clamps the value to its max. Non-positive numbers are
	 * ignored, and nothing animates after onDestroy has nulled the handler.
	 */
	public void updateTestProgress(int wordNumber) {
		if(wordNumber <= 0) {
			return;
		}
		progressTarget = wordNumber * PROGRESS_SPEED;
		progressCounter = progressTarget - PROGRESS_SPEED;
		if(handler != null) {
			handler.post(progressUpdater);
		}
	}
	
	// Advances the active progress bar one step per tick until the target is passed.
	public Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if(getProgressCounter() > getProgressTarget()) {
				return;
			}
			if(isProgressSwitched()) {
				currentProgressBar.setProgress(updateProgressCounter());
			} else {
				overallProgressBar.setProgress(updateProgressCounter());
			}
			if(getHandler() != null) {
				// Reposting every 10 ms keeps the loop running; it ends once the counter passes
				// the target or the handler is gone.
				getHandler().postDelayed(progressUpdater, 10);
			}
		}
	};

}
