/*
 * Shows the words in Dictionary.mWordsForWordFragment as swipeable pages, one WordFragmentNew per
 * word, and starts at the position passed in the intent. onCreate loads the user's saved words
 * into the static userWordList, sets wordCount from the word list and installs TaskPagerAdapter.
 * That adapter builds each page, flags words whose meaning matches a saved one, and records live
 * fragments in wordFragments. Page selection and the first window focus both go through
 * setVisibleSlide, which marks only the shown fragment visible.
 */
package com.SyleNex.practice.dictionary;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.Dictionary;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class WordsCompleteDetailsNew extends CAFragmentActivity {
	/**
	 * One slot per word index. instantiateItem fills a slot and destroyItem empties it, so only
	 * fragments the pager currently holds are non-null and setVisibleSlide skips the rest.
	 */
	public WordFragmentNew[] wordFragments;
	public ViewPager pager;
	public ImageView backButton;
    public RelativeLayout loadingLayout;
    /**
     * Static so TaskPagerAdapter.getItem can scan it; it is reloaded from the database on every
     * onCreate.
     */
    public static JSONArray userWordList;
    public CASoundPlayer soundPlayer;
	public Bundle soundIds;
	public int startPosition = 0;
	public boolean pendingInitialSlide = true;

	public int wordCount = 0;

    public ImageView searchButton;
    public View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the search view triggers this. The screen closes with the same slide-out
            // animation as back, and then NewMainActivity.onSearchInvoked is called.
            if(v == searchButton){
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
                NewMainActivity.onSearchInvoked();
            }
        }
    };

	private void loadSounds(){
		soundPlayer = new CASoundPlayer(this, 1);
		soundIds = new Bundle();

		soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
	}

	/**
	 * Needs loadSounds to have run first, since soundIds and soundPlayer are created there.
	 */
	public void headerIconsAppersSound(){

		int soundID = soundIds.getInt("slide_transition");
		soundPlayer.play(soundID);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		CAAnalyticsUtility.sendScreenName(WordsCompleteDetailsNew.this);
	}

	@Override
	public void onBackPressed(){
		try {
			// If the default back handling throws, the activity is finished directly instead; the
			// trace is printed only in debug mode.
			super.onBackPressed();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
		catch (Exception e){
			finish();
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words_complete_details);

        pager = findViewById(R.id.pager);
        loadingLayout = findViewById(R.id.loading_layout);
        backButton = findViewById(R.id.backButton);
        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(searchClickListener);

        userWordList = new DatabaseInterface(this).getUserWords();

        Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt yields 0 when the key is absent, so the pager then starts on the first
			// word.
			startPosition = bundle.getInt("position");
		}

		try {
			// A null word list makes size() throw. The screen is then left and onCreate returns
			// before the adapter, sounds and listeners are set up.
			wordCount = Dictionary.mWordsForWordFragment.size();
		} catch (Exception e) {
			e.printStackTrace();
			onBackPressed();
			return;
		}
		// The adapter also serves as the page-change listener, so every selection runs
		// setVisibleSlide.
		if(pager.getAdapter() == null) {
            TaskPagerAdapter adapter = new TaskPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(adapter);
        }

		loadSounds();
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // Push the shadow below the title strip once its height is known
        findViewById(R.id.pager_title_strip).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the margin is set once; below
                // API 16 the older method name is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.pager_title_strip).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    findViewById(R.id.pager_title_strip).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int height = findViewById(R.id.pager_title_strip).getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.shadow).getLayoutParams();
                System.out.println("alexx height: "+height);
                // For a title strip 48 px tall, the shadow's top margin becomes 48 px, placing it
                // right under the strip.
                params.topMargin = height;
                findViewById(R.id.shadow).setLayoutParams(params);
            }
        });
	}

    public class TaskPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
            // Sized from the same list size that set wordCount, so every page index the pager asks
            // for has a slot.
            wordFragments = new WordFragmentNew[Dictionary.mWordsForWordFragment.size()];
        }

		public void destroyItem(ViewGroup container, int position, Object object) {
			wordFragments[position] =  null;
			super.destroyItem(container, position, object);
		}

        @Override
        public Fragment getItem(int index) {
			// Indices past the list, or a null list, get an empty WordFragmentNew instead of a
			// word page.
			if (Dictionary.mWordsForWordFragment != null && index < Dictionary.mWordsForWordFragment.size()) {
                HashMap<String, String> word = Dictionary.mWordsForWordFragment.get(index);
                int isUserWord = 0;
                // Linear scan of the saved words. A word counts as the user's when a stored
                // meaning, URL-decoded, equals its meaning ignoring case; stored "to%20run"
                // decodes to "to run" and matches "To Run".
                for (int i = 0; i < userWordList.length(); i++) {
                    String wordMeaning = "";
                    try {
                        // A failed decode or missing key leaves wordMeaning empty, so that entry
                        // matches only a word whose meaning is empty.
                        wordMeaning = URLDecoder.decode(userWordList.getJSONObject(i).getString("meaning"), "UTF-8");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    if (wordMeaning.equalsIgnoreCase(word.get("meaning"))) {
                        isUserWord = 1;
                        break;
                    }
                }

				Fragment wordFragment = new WordFragmentNew(word.get("word"), word.get("meaning"), (isUserWord == 1));
                Bundle bundle = new Bundle();
                bundle.putString("title", "title");
                bundle.putBoolean("isUserWord", (isUserWord == 1));
                wordFragment.setArguments(bundle);
                return wordFragment;
            }
            return new WordFragmentNew();
        }

        @Override
        public int getCount() {
            return wordCount;
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object ret = super.instantiateItem(container, position);
			try {
				// A fragment that is not a WordFragmentNew is logged and leaves its slot
				// unchanged.
				WordFragmentNew fragment = (WordFragmentNew) ret;
				wordFragments[position] = fragment;
			} catch (ClassCastException e) {
				CAUtility.printStackTrace(e);
			}
			return ret;
		}

        @Override
        public CharSequence getPageTitle(int position) {

			try {
				// The title is the word's meaning upper-cased in Locale.US; a missing entry or
				// meaning yields an empty title.
				return Dictionary.mWordsForWordFragment.get(position).get("meaning").toUpperCase(Locale.US);
			} catch (Exception e) {
				return "";
			}
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int arg0) {
            setVisibleSlide(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

		public void onPause(){
			try{
				for (int i = 0; i < wordFragments.length; i++) {
					if(wordFragments[i] != null){
						wordFragments[i].setVisibility(false);
					}
				}
			}
			catch (Throwable t){

			}
		}

		/**
		 * Hides every held fragment except the chosen one, then shows the chosen one. A null or
		 * out-of-range slot throws into the catch, leaving the others hidden.
		 */
		public void setVisibleSlide(int visiblePosition){
			try{
				for (int i = 0; i < wordFragments.length; i++) {
						if(wordFragments[i] != null && i != visiblePosition){
							wordFragments[i].setVisibility(false);
						}
					}

				wordFragments[visiblePosition].setVisibility(true);
			}
			catch (Throwable t){
				if(CAUtility.isDebugModeOn){
					CAUtility.printStackTrace(t);
				}
			}
		}
    }

	public void onDestroy() {
		// soundPlayer is still null when onCreate returned early, so release is guarded.
		if(soundPlayer != null){
			soundPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(pendingInitialSlide) {
			pendingInitialSlide = false;

			// If the pager is already on startPosition, for example both are 0, setCurrentItem
			// reports no new selection, so the slide is made visible directly.
			int oldPosition = pager.getCurrentItem();
			pager.setCurrentItem(startPosition, true);
			if (pager.getCurrentItem() == oldPosition) {
				final TaskPagerAdapter adapter = (TaskPagerAdapter) pager.getAdapter();
				adapter.setVisibleSlide(pager.getCurrentItem());
			}
		}
	}
}
