/*
 * Shows one word with its meaning above a pager of meme pages fetched from the backend.
 * onCreateView fills the views, builds the share link and shows a pager holding only the add page.
 * It fetches memes at once only if setVisibility(true) came first; otherwise setVisibility starts
 * the fetch once the view exists. loadMemes turns each returned JSON object into a string map on a
 * worker thread, then, on the UI thread, replaces memes and rebuilds the pager through showMemes.
 * The memesLoaded flag limits this to one fetch until a failure or a successful publish clears it.
 * Publishing, bookmarking and deleting change both the server and the local memes list.
 */
package com.SyleNex.practice.dictionary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One dictionary word page: the word, its meaning and the pager of memes made for the word
 * (RelatedMemesFragment pages, with a last page to add a meme). The memes are fetched the first
 * time the page becomes visible; memes are drawn in DrawingActivity and published, bookmarked and
 * deleted through the backend.
 */
public class WordFragmentNew extends Fragment {
    /**
     * Request code passed to the drawing screen and matched in onActivityResult, so only that
     * screen's result gets published.
     */
    public static final int DRAW_MEME_REQUEST = 401;

    /**
     * Built in onCreateView from the language and meaning; showShareLayout adds the selected
     * meme's id to it.
     */
    public String APP_URI = "";
    public View rootView;
    public String word = "";
    /**
     * Holds the English headword, so this value, not word, is sent as "word" in every server call
     * here.
     */
    public String meaning = "";
    public boolean isUserWord;
    public View loadingView;
    public ViewPager memePager;
    /**
     * Each map carries one server row's keys as strings; "id", "image", "systemTime",
     * "isBookmarked" and "bookmarks" are read here.
     */
    public ArrayList<HashMap<String, String>> memes = new ArrayList<>();
    /**
     * Indexed by pager position, with one slot per page. Slots fill only as the adapter creates
     * pages, so an entry can still be null.
     */
    public RelatedMemesFragment[] memePages = new RelatedMemesFragment[0];
    /**
     * Reset to 0 by showMemes. A value equal to memes.size() means the add page is selected.
     */
    public int selectedMeme = 0;
    /**
     * Set before the fetch thread starts, so further calls return while it runs. Cleared on
     * failure and after a publish so the next call fetches again.
     */
    public boolean memesLoaded = false;
    /**
     * Remembers a setVisibility(true) that came before the view existed, so onCreateView can start
     * the fetch.
     */
    public boolean visible = false;

    /**
     * Fragments recreated by the system use the no-argument constructor, in which case word and
     * meaning stay as empty strings.
     */
    @SuppressLint("ValidFragment")
    public WordFragmentNew(String word, String meaning, boolean isUserWord) {
        this.word = word;
        this.meaning = meaning;
        this.isUserWord = isUserWord;
    }

    public WordFragmentNew() {
    }

    public static View getLoadingView(WordFragmentNew fragment) {
        return fragment.loadingView;
    }

    /** The name RelatedMemesFragment dispatches its calls by. */
    public String getParentType() {
        return "WordFragmentNew";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_word_new, container, false);
        ((TextView) rootView.findViewById(R.id.word)).setText(word);
        ((TextView) rootView.findViewById(R.id.meaning)).setText(meaning);
        loadingView = rootView.findViewById(R.id.loadingView);
        memePager = rootView.findViewById(R.id.memePager);
        memePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips slots the adapter has not filled yet, and pages whose view does not exist
                // yet.
                if (position < memePages.length && memePages[position] != null && memePages[position].rootView != null) {
                    memePages[position].onSlideVisible();
                }
            }
        });
        rootView.findViewById(R.id.walkThrough).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the walkthrough overlay hides it; showWalkThrough shows it again.
                v.setVisibility(View.GONE);
            }
        });
        // Lowercasing with Locale.US keeps the link the same whatever the device locale is.
        String language = Defaults.getInstance(getActivity()).fromLanguage.toLowerCase(Locale.US);
        // The pages are built with (translation, headword): "meaning" holds the English word.
        APP_URI = "https://dictionary.example/translate/english-" + language + "-dictionary/meaning-of-" + meaning + "-in-" + CAUtility.toCamelCase(language);
        // memes is still empty here, so the pager starts with only the add page.
        showMemes();
        // Covers a setVisibility(true) that arrived earlier and skipped loadMemes because rootView
        // was still null.
        if (visible) {
            loadMemes();
        }
        return rootView;
    }

    /** The pager shows the page selected; a page becoming visible fetches its memes once. */
    public void setVisibility(boolean visible) {
        this.visible = visible;
        // loadMemes uses loadingView, which exists only after onCreateView, so an early call just
        // records the flag.
        if (visible && rootView != null) {
            loadMemes();
        }
    }

    public void loadMemes() {
        if (memesLoaded) {
            return;
        }
        // Set before the thread starts, so a second call made during the request returns at once.
        memesLoaded = true;
        // Captured on the UI thread so the worker still has an activity if the fragment detaches.
        final Activity activity = getActivity();
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HashMap<String, String>> list = new ArrayList<>();
                // A one-element array lets the inner Runnable read a flag set in the catch block,
                // since captured locals must be effectively final.
                final boolean[] failed = {false};
                try {
                    ArrayList<CAServerParameter> parameters = new ArrayList<>();
                    parameters.add(new CAServerParameter("word", meaning));
                    parameters.add(new CAServerParameter("helloCode", Preferences.get(activity, "USER_HELLO_CODE", "NA")));
                    // A reply that is not an object with a "success" array throws, and that is
                    // handled as a failed fetch.
                    JSONArray rows = new JSONObject(CAServerInterface.callPHPActionSync(activity, "getWordMemes", parameters)).getJSONArray("success");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        HashMap<String, String> meme = new HashMap<>();
                        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // Every value is read as text, so a number such as 12 is stored as
                            // "12".
                            meme.put(key, row.getString(key));
                        }
                        list.add(meme);
                    }
                } catch (Exception e) {
                    // Cleared so a later call can try the fetch again.
                    memesLoaded = false;
                    failed[0] = true;
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have detached while the request ran; if so, its views
                        // are left alone.
                        if (!isAdded()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (failed[0]) {
                            // A failed fetch keeps the memes already shown.
                            CAUtility.showToast(activity.getString(R.string.news_no_internet));
                            return;
                        }
                        memes = list;
                        showMemes();
                    }
                });
            }
        }).start();
    }

    /** The memes, then one page without an id: the page to add a meme. */
    public void showMemes() {
        // One extra slot for the add page. For example, 3 memes give 4 pages: positions 0 to 2 are
        // memes and 3 is the add page.
        memePages = new RelatedMemesFragment[memes.size() + 1];
        // A new adapter on each call makes the pager rebuild every page. The child fragment
        // manager ties the pages to this fragment.
        memePager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The position past the last meme gets an empty map, so that page has no id and
                // acts as the add page.
                HashMap<String, String> data = position < memes.size() ? memes.get(position) : new HashMap<String, String>();
                RelatedMemesFragment page = new RelatedMemesFragment(data, getParentType(), WordFragmentNew.this, position, memes.size() + 1);
                page.updateActivity(getActivity());
                memePages[position] = page;
                return page;
            }

            @Override
            public int getCount() {
                return memes.size() + 1;
            }
        });
        // The rebuilt pager starts at its first page, so the selection goes back to 0.
        selectedMeme = 0;
    }

    public void onMemePageSelected(int position) {
        selectedMeme = position;
    }

    public void showWalkThrough() {
        rootView.findViewById(R.id.walkThrough).setVisibility(View.VISIBLE);
    }

    /** Opens the drawing screen; the picture it returns is published as a new meme. */
    public void showAddNewMeme() {
        // The drawn picture comes back to onActivityResult under DRAW_MEME_REQUEST.
        startActivityForResult(new Intent(getActivity(), DrawingActivity.class), DRAW_MEME_REQUEST);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /** Opens the drawing screen over the picture of the meme at position. */
    public void openEditMeme(int position) {
        // Also rejects the add page, whose position equals memes.size().
        if (position < 0 || position >= memes.size()) {
            return;
        }
        Intent intent = new Intent(getActivity(), DrawingActivity.class);
        intent.putExtra("image", memes.get(position).get("image"));
        intent.putExtra("systemTime", memes.get(position).get("systemTime"));
        // An edit returns under the same request code, so the edited picture is published as a new
        // image meme.
        startActivityForResult(intent, DRAW_MEME_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled drawing, or a result without a Uri, publishes nothing.
        if (requestCode == DRAW_MEME_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            final String path = data.getData().toString();
            // On success, publishMemes calls loadMemes, which hides this indicator when the reload
            // finishes.
            loadingView.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The upload and the server call run on this worker thread, off the UI thread.
                    publishMemes("image", path);
                }
            }).start();
        }
    }

    /**
     * Sends a meme of the type ("image": a picture file, uploaded first; "text": the text) for this
     * word. Runs off the UI thread; a failure shows the try-again screen, which repeats it.
     */
    public void publishMemes(String type, String content) {
        Activity activity = getActivity();
        // getActivity is null once the fragment has detached; in that case nothing is sent.
        if (activity == null) {
            return;
        }
        try {
            String image = "";
            String text = "";
            if ("image".equalsIgnoreCase(type)) {
                image = CAServerInterface.uploadMediaFile(content, "memes");
                // An empty upload result is turned into an exception so it takes the same failure
                // path as network errors.
                if (image.length() == 0) {
                    throw new java.io.IOException("upload failed");
                }
            } else {
                text = content;
            }
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("word", meaning));
            parameters.add(new CAServerParameter("type", type));
            parameters.add(new CAServerParameter("text", text));
            parameters.add(new CAServerParameter("image", image));
            parameters.add(new CAServerParameter("name", Preferences.get(activity, "USER_FIRSTNAME", "")));
            parameters.add(new CAServerParameter("helloCode", Preferences.get(activity, "USER_HELLO_CODE", "NA")));
            // Any reply without a "success" key counts as a failure and goes to the retry screen.
            if (!new JSONObject(CAServerInterface.callPHPActionSync(activity, "publishUserMeme", parameters)).has("success")) {
                throw new java.io.IOException("not published");
            }
            // Cleared so that loadMemes fetches again and shows the new meme.
            memesLoaded = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        loadMemes();
                    }
                }
            });
        } catch (Exception e) {
            // The task keeps the same type and content, so a retry repeats exactly this publish.
            activity.runOnUiThread(failureTask(type, content));
        }
    }

    public Runnable failureTask(String type, String content) {
        return new PublishFailureTask(this, type, content);
    }

    /** Bookmarks ("1") or un-bookmarks ("0") a meme; true when the server took it. */
    public boolean bookmarkMemes(String memeId, String bookmark) {
        Activity activity = getActivity();
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("memeId", memeId));
            parameters.add(new CAServerParameter("bookmark", bookmark));
            parameters.add(new CAServerParameter("helloCode", Preferences.get(activity, "USER_HELLO_CODE", "NA")));
            JSONObject result = new JSONObject(CAServerInterface.callPHPActionSync(activity, "bookmarkUserMeme", parameters));
            if (!result.has("success")) {
                return false;
            }
            // Updates the local maps in place, so pages can show the new state without a fetch.
            // Every meme with a matching id is changed.
            for (HashMap<String, String> meme : memes) {
                if (memeId.equals(meme.get("id"))) {
                    meme.put("isBookmarked", bookmark);
                    // optString gives an empty string when the reply has no bookmark count.
                    meme.put("bookmarks", result.getJSONObject("success").optString("bookmarks"));
                }
            }
            return true;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /** Deletes one of the user's memes and shows the pager without it. Runs off the UI thread. */
    public void deleteMemesFromServer(final String memeId) {
        final Activity activity = getActivity();
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("memeId", memeId));
            parameters.add(new CAServerParameter("helloCode", Preferences.get(activity, "USER_HELLO_CODE", "NA")));
            if (!new JSONObject(CAServerInterface.callPHPActionSync(activity, "deleteUserMeme", parameters)).has("success")) {
                CAUtility.showToast(activity.getString(R.string.news_no_internet));
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Walking backwards means removing index i does not shift entries not yet
                    // checked. Every meme with the id is removed.
                    for (int i = memes.size() - 1; i >= 0; i--) {
                        if (memeId.equals(memes.get(i).get("id"))) {
                            memes.remove(i);
                        }
                    }
                    // The list is trimmed even if the fragment has detached; the pager is rebuilt
                    // only when it is attached.
                    if (isAdded()) {
                        showMemes();
                    }
                }
            });
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            // getActivity returns null after a detach, and then no toast is shown.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CAUtility.showToast(activity.getString(R.string.news_no_internet));
                    }
                });
            }
        }
    }

    /** Shares the link of the meme shown. */
    public void showShareLayout() {
        String url = APP_URI;
        // On the add page selectedMeme equals memes.size(). For example, with 2 memes and position
        // 2 selected, the plain word link is shared with no memeId.
        if (selectedMeme < memes.size()) {
            url = url + "?memeId=" + memes.get(selectedMeme).get("id");
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(share, "Share"));
    }
}
