/*
 * Builds the practice tab and runs it. onCreateView fills the shared cards list with one map per
 * game and binds that list to a vertical RecyclerView through PracticeFeedRecyclerAdapter. It also
 * starts a background fetch that fills a horizontal carousel of friend suggestions. A tapped card
 * either starts the activity class stored under its "game" key or has its task type and challenge
 * number parsed out of its name and passed to wrapperUtility.launchTask. Static accessors let
 * outside code read and set the fragment's fields, and getRequest is a standalone blocking HTTP
 * GET helper.
 */
package com.SyleNex.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.GamesListNew;
import com.SyleNex.practice.NewsFeed.FriendsCarouselAdapter;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.glassgame.GlassGame;
import com.SyleNex.practice.listening.ChooseRetentionListeningGame;
import com.SyleNex.practice.precision.ChoosePrecisionGame;
import com.SyleNex.practice.reading.ChooseReadingComprehension;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.helloenglish.ielts.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The practice tab: one card per practice game; a tap plays the game, the card's menu shares it.
 * A card's name is "<task type>_<challenge number>:<activity name>:<view type>".
 */
public class Practice extends CAFragment {
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Practice/";
    public static final String BASE_URL = "https://practice.example";

    /**
     * Card maps in display order. addCard appends to this list, the adapter reads it live, and a
     * card's index here is the position passed to the share listener and to launchTask.
     */
    public ArrayList<HashMap<String, Object>> cards = new ArrayList<>();
    public int feedPosition;
    public String currentTab = "";
    public Uri feedUri;
    public String lastQuery = "";
    public String serverCity = "";
    public String pendingAction = "";
    public RecyclerView recyclerView;
    public RecyclerView friendsCarousel;
    public ArrayList<HashMap<String, Object>> friendSuggestions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_practice, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.practiceRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // addCard only appends, so without this clear a recreated view would show every card
        // twice.
        cards.clear();
        // Task-type cards always get challenge number 1, so this call yields the name
        // "10_1:Flip:Game".
        addCard(10, "Flip", "game-flip", R.string.practice_flip, R.drawable.flip_card);
        addCard(13, "Succinct", "game-succinct", R.string.practice_succinct, R.drawable.placeholder_articles);
        addCard(14, "Pronunciation", "game-pronunciation", R.string.practice_pronunciation, R.drawable.placeholder_pronunciation);
        addCard(22, "Fast Reading", "game-fastreading", R.string.practice_fast_reading, R.drawable.placeholder_news);
        addCard(23, "Synonym", "game-synonym", R.string.practice_synonym, R.drawable.placeholder_articles);
        addCard(3, "Conversation", "conversation", R.string.practice_conversation, R.drawable.placeholder_conversations);
        // Class cards get task type 0 and the class's simple name, giving for example
        // "0_1:ChooseEmphasisGame:Game". Their "game" entry makes a tap skip task launching.
        addCard(ChooseEmphasisGame.class, "game-emphasis", R.string.practice_emphasis, R.drawable.emphasis_game);
        addCard(ChooseRetentionListeningGame.class, "game-listening", R.string.practice_retention_listening, R.drawable.placeholder_audios);
        addCard(ChoosePrecisionGame.class, "game-precision", R.string.practice_precision, R.drawable.placeholder_audios);
        addCard(ChooseReadingComprehension.class, "game-reading", R.string.practice_reading_comprehension, R.drawable.placeholder_articles);
        addCard(GlassGame.class, "game-glass", R.string.practice_glass, R.drawable.placeholder_articles);
        addCard(GamesListNew.class, "games", R.string.practice_more_games, R.drawable.word_of_the_day_game_icon);
        // The adapter keeps no copy and reads cards on each bind, so it sees all the cards added
        // above.
        recyclerView.setAdapter(new PracticeFeedRecyclerAdapter());
        friendsCarousel = (RecyclerView) rootView.findViewById(R.id.friendsCarousel);
        friendsCarousel.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The carousel is changed only when the fetch returns at least one friend; otherwise it
        // keeps the state the layout gives it.
        loadFriendSuggestions();
        return rootView;
    }

    /**
     * The learners suggested as friends (getFriendSuggestionList), shown in a carousel above the cards.
     */
    public final void loadFriendSuggestions() {
        // Captured on the calling thread before the worker starts, because getActivity returns
        // null once the fragment is detached and the worker may finish after that.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HashMap<String, Object>> friends = new ArrayList<>();
                try {
                    ArrayList<CAServerParameter> parameters = new ArrayList<>();
                    // The user id is sent under the parameter name "email".
                    parameters.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                    // callPHPActionSync blocks, which is why this runs off the main thread. The
                    // reply must be a JSON object holding an array under "success". A failure
                    // partway through the loop leaves friends holding the entries parsed up to
                    // that point.
                    JSONArray list = new JSONObject(CAServerInterface.callPHPActionSync(activity, "getFriendSuggestionList", parameters)).getJSONArray("success");
                    for (int i = 0; i < list.length(); i++) {
                        HashMap<String, Object> friend = new HashMap<>();
                        for (String key : new String[]{"name", "email", "helloCode", "imageName", "designation", "city", "country"}) {
                            // optString returns "" for an absent key, so every friend map holds
                            // all seven keys.
                            friend.put(key, list.getJSONObject(i).optString(key));
                        }
                        friends.add(friend);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Views may only be touched on the main thread, so the result is handed back
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded skips the update when the fragment has been detached while the
                        // request ran. The results are copied into friendSuggestions, the list the
                        // carousel adapter is given.
                        if (!friends.isEmpty() && isAdded()) {
                            friendSuggestions.clear();
                            friendSuggestions.addAll(friends);
                            friendsCarousel.setAdapter(new FriendsCarouselAdapter(activity, friendSuggestions));
                            friendsCarousel.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    public final void addCard(int taskType, String activityName, String imageFolder, int title, int placeholder) {
        HashMap<String, Object> card = new HashMap<>();
        // For example, addCard(22, "Fast Reading", ...) stores "22_1:Fast Reading:Game". The
        // "image" entry starts empty, and the placeholder is boxed as an Integer, which
        // onBindViewHolder casts back.
        card.put("name", taskType + "_1:" + activityName + ":Game");
        card.put("title", getString(title));
        card.put("imageFolder", imageFolder);
        card.put("image", "");
        card.put("placeholderImage", placeholder);
        cards.add(card);
    }

    /**
     * A card of a game that no task type opens: a tap opens the game's own chooser (or the game).
     */
    public final void addCard(Class<?> game, String imageFolder, int title, int placeholder) {
        // This relies on the delegated call appending exactly one card, so the last element is the
        // card just built.
        addCard(0, game.getSimpleName(), imageFolder, title, placeholder);
        cards.get(cards.size() - 1).put("game", game);
    }

    @Override
    public void pageScrollStateChanged() {
    }

    /**
     * {task type, challenge number} of a card's name.
     */
    public static int[] getActivityTypeAndChallengeNumber(String name) {
        // "22_1:Fast Reading:Game" becomes "22_1" and then ["22", "1"], returning {22, 1}. Without
        // an underscore the challenge number is 0, and a part that is not a number throws
        // NumberFormatException.
        String[] typeAndNumber = name.split(":")[0].split("_");
        return new int[]{Integer.parseInt(typeAndNumber[0]), typeAndNumber.length > 1 ? Integer.parseInt(typeAndNumber[1]) : 0};
    }

    /**
     * The body of a GET to url, or "" when it fails.
     */
    public static String getRequest(String url) {
        // Lines are appended without their line breaks, and the body is decoded as UTF-8. Connect
        // and read each time out after 15 seconds.
        StringBuilder body = new StringBuilder();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            connection.disconnect();
        } catch (Exception e) {
            // Any failure to connect, time out or read returns "", so callers cannot tell an error
            // from an empty body. The finally block still closes what was opened.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return body.toString();
    }

    /**
     * These static helpers take the fragment explicitly, so code holding a Practice reference can
     * read or set its fields.
     */
    public static ArrayList<HashMap<String, Object>> getCards(Practice practice) {
        return practice.cards;
    }

    public static void setFeedPosition(Practice practice, int position) {
        practice.feedPosition = position;
    }

    public static String getCurrentTab(Practice practice) {
        return practice.currentTab;
    }

    public static void setCurrentTab(Practice practice, String currentTab) {
        practice.currentTab = currentTab;
    }

    public static Uri getFeedUri(Practice practice) {
        return practice.feedUri;
    }

    public static void setFeedUri(Practice practice, Uri feedUri) {
        practice.feedUri = feedUri;
    }

    public static String getLastQuery(Practice practice) {
        return practice.lastQuery;
    }

    public static void setLastQuery(Practice practice, String lastQuery) {
        practice.lastQuery = lastQuery;
    }

    public static String getServerCity(Practice practice) {
        return practice.serverCity;
    }

    public static void setServerCity(Practice practice, String serverCity) {
        practice.serverCity = serverCity;
    }

    public static void setPendingAction(Practice practice, String pendingAction) {
        practice.pendingAction = pendingAction;
    }

    public class PracticeFeedRecyclerAdapter extends RecyclerView.Adapter<PracticeFeedRecyclerAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_practice_card, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The card and position are captured for the listeners below. Both the share menu and
            // launchTask receive the position.
            final HashMap<String, Object> card = cards.get(position);
            holder.title.setText(card.get("title").toString());
            // Only the placeholder drawable is shown here; the card's "image" entry is not read.
            holder.image.setImageResource((Integer) card.get("placeholderImage"));
            holder.shareMenuAnchor.setOnClickListener(new SharePopupClickListener(Practice.this, holder, position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Class cards start their activity directly. The return keeps them out of the
                    // task path, where their type 0 would be launched.
                    if (card.containsKey("game")) {
                        startActivity(new Intent(getActivity(), (Class<?>) card.get("game")));
                        return;
                    }
                    // For example, "13_1:Succinct:Game" launches task type 13, challenge 1, with
                    // the card title and image view passed along.
                    int[] typeAndNumber = getActivityTypeAndChallengeNumber(card.get("name").toString());
                    wrapperUtility.launchTask(getActivity(), typeAndNumber[0], typeAndNumber[1], 0, 1, false, false, "", card.get("title").toString(), 0, position, holder.image, 0, false, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the live list, so cards added after the adapter is set only
            // appear once the adapter is notified or rebound.
            return cards.size();
        }

        /**
         * Holds the three views of a card row, looked up once when the row is created so rebinding
         * does not search the view tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView image;
            public ImageView shareMenuAnchor;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.practiceTitle);
                image = (ImageView) itemView.findViewById(R.id.practiceImage);
                shareMenuAnchor = (ImageView) itemView.findViewById(R.id.shareMenuAnchor);
            }
        }
    }
}
