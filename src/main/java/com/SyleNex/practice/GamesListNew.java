/*
 * Shows a grid of practice game tiles and opens the chosen game, or an upgrade screen when a
 * locked game is picked. onCreate measures the screen width, finds the grid and back button,
 * builds the shared games list with loadGames, then sets the column count by orientation. The
 * inner GameAdapter reads that list by position, both to draw tiles and to route clicks. Each
 * entry is a map keyed by "title", "difficulty", "image", "game" and "isPro", plus an optional
 * "location". onDestroy empties and nulls the list, after which the adapter reports zero items.
 */
package com.SyleNex.practice;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.adjectivegame.ChooseAdjectiveGame;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.fastreading.ChooseFastReadingGame;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.pronunciation.ChoosePronunciationGame;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.speedgame.SpeedGameActivity;
import com.SyleNex.practice.succinct.ChooseSuccinctGame;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.SyleNex.practice.wordofthedaygame.ChooseWordOfTheDayGame;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GamesListNew extends CAActivity {
    public GridView gameGridView;
    public RelativeLayout backButton;

    /**
     * Built by loadGames and read by GameAdapter by position, so list order is grid order; set to
     * null in onDestroy.
     */
    public ArrayList<HashMap<String, Object>> games;
    /**
     * Width in dp, computed in onCreate as pixels divided by density; getView multiplies it back
     * by density to get pixel tile heights. Both fields stay 0 until onCreate has run.
     */
    public float screenWidthDp = 0;
    public float density = 0;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly so back still
        // leaves the screen; the slide-out animation is applied in either case.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public final void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap, then delegates to onBackPressed so the same fallback and
                // animation apply.
                CAMixPanel.track("Game List: Back Press", "", "");
                onBackPressed();
            }
        });
    }

    public final void loadGames() {
        // Rebuilds the list from scratch in a fixed order: the first three entries are free and
        // have no "location"; the rest are flagged isPro and carry a location tag used by
        // onItemClick.
        games = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> gameData;

        {//Spelling Bee
            gameData = new HashMap<String, Object>();
            // Titles embed newlines to control where the tile text breaks.
            gameData.put("title", "Spelling\nbee");
            gameData.put("difficulty", "EASY");
            gameData.put("image", R.drawable.spelling_bee);
            gameData.put("game", JumbleBeeNative.class);
            gameData.put("isPro", false);

            games.add(gameData);
        }

        {//Sangria Native
            gameData = new HashMap<String, Object>();
            gameData.put("title", getString(R.string.games_list_tea_game));
            gameData.put("difficulty", "EASY");
            gameData.put("image", R.drawable.cutting_chai);
            gameData.put("game", SangriaGameNative.class);
            gameData.put("isPro", false);

            games.add(gameData);
        }


        {//Vocab Game
            gameData = new HashMap<String, Object>();
            gameData.put("title", "Vocab\ngame");
            gameData.put("difficulty", "EASY");
            gameData.put("image", R.drawable.word_of_the_day_game_icon);
            gameData.put("game", ChooseWordOfTheDayGame.class);
            gameData.put("isPro", false);

            games.add(gameData);
        }


      {//Reading Game
            gameData = new HashMap<String, Object>();
            gameData.put("title", "Reading\ngame");
            gameData.put("difficulty", "EASY");
            gameData.put("image", R.drawable.fast_reading);
            gameData.put("game", ChooseFastReadingGame.class);
          // The location tag becomes the upgrade screen's "Location" extra, for example
          // "GameList_FastReadingGame".
          gameData.put("location", "FastReadingGame");
            gameData.put("isPro", true);

            games.add(gameData);
        }

        {//Emphasis Game
            gameData = new HashMap<String, Object>();
            gameData.put("title", "Emphasis\ngame");
            gameData.put("difficulty", "DIFFICULT");
            gameData.put("image", R.drawable.emphasis_game);
            gameData.put("game", ChooseEmphasisGame.class);
            gameData.put("location", "EmphasisGame");
            gameData.put("isPro", true);

            games.add(gameData);
        }
        {//Flip Game
            gameData = new HashMap<String, Object>();
            gameData.put("title", "Flip\ngame");
            gameData.put("difficulty", "DIFFICULT");
            gameData.put("image", R.drawable.flip_card);
            gameData.put("game", ChooseFlipGame.class);
            gameData.put("location", "FlipGame");
            gameData.put("isPro", true);
            games.add(gameData);
        }
        {//Succinct Game
            gameData = new HashMap<String, Object>();
            gameData.put("title", "Succinct\ngame");
            gameData.put("difficulty", "DIFFICULT");
            gameData.put("image", R.drawable.succinct_card);
            gameData.put("game", ChooseSuccinctGame.class);
            gameData.put("isPro", true);
            gameData.put("location", "SuccinctGame");

            games.add(gameData);
        }
        {//Synonym Game
            gameData = new HashMap<String, Object>();
            gameData.put("title", "Synonym\ngame");
            gameData.put("difficulty", "DIFFICULT");
            gameData.put("image", R.drawable.comprehension_reading1);
            gameData.put("game", ChooseAdjectiveGame.class);
            gameData.put("isPro", true);
            gameData.put("location", "SynonymGame");

            games.add(gameData);
        }
        {//Pronunciation Game
            gameData = new HashMap<String, Object>();
            gameData.put("title", "Pro-nun-\ncia-tion\ngame");
            gameData.put("difficulty", "DIFFICULT");
            gameData.put("image", R.drawable.pronunciation_game);
            gameData.put("game", ChoosePronunciationGame.class);
            gameData.put("isPro", true);
            gameData.put("location", "PronunciationGame");

            games.add(gameData);
        }
        {//Rapid Game
            gameData = new HashMap<String, Object>();
            gameData.put("title", getString(R.string.rapid_fire_game_title));
            gameData.put("difficulty", "DIFFICULT");
            gameData.put("image", R.drawable.adaptive_wordd_practice);
            gameData.put("game", SpeedGameActivity.class);
            // "RapidFire" is the exact value onItemClick compares to send eligible non-pro users
            // to the trial popup instead of the upgrade screen.
            gameData.put("location", "RapidFire");
            gameData.put("isPro", true);

            games.add(gameData);
        }

        // The adapter reads the games field directly, so after the list is replaced an existing
        // adapter only needs notifyDataSetChanged. On the first call it is created and also
        // registered as the click listener.
        GameAdapter adapter = (GameAdapter) gameGridView.getAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new GameAdapter();
            gameGridView.setAdapter(adapter);
            gameGridView.setOnItemClickListener(adapter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Two columns in portrait, three otherwise, matching the rule in onCreate. Tile heights
        // are set in getView only when a view is inflated.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gameGridView.setNumColumns(2);
        } else {
            gameGridView.setNumColumns(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_list_new);

        // Pixel width comes from the default display's metrics, density from the resources. For
        // example, 1080 px at density 3.0 gives screenWidthDp = 360.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;
        screenWidthDp = outMetrics.widthPixels / density;

        // The grid must be assigned before loadGames, which reads and sets its adapter.
        gameGridView = (GridView) findViewById(R.id.gameGridView);

        backButton = (RelativeLayout) findViewById(R.id.backIcon);

        CAMixPanel.track("Practice: Games list opened", "", "");

        loadGames();

        // Same orientation rule as onConfigurationChanged, applied for the initial layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gameGridView.setNumColumns(2);
        } else {
            gameGridView.setNumColumns(3);
        }
        // Runs after backButton is found, since it attaches the listener to that view.
        setupBackButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the list is safe for the adapter because getCount treats null as zero items.
        if (this.games != null) {
            this.games.clear();
            this.games = null;
        }
    }

    /**
     * Serves both as the grid's data source and as its click handler, reading the outer games list
     * by position.
     */
    public class GameAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return ((games != null) ? games.size() : 0);
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CAUtility.memotryInfo("1 : " + position);
            ViewHolder viewHolder;
            // A view is inflated only when none is recycled; its child views are cached in a
            // ViewHolder stored as the tag, so reused views skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamelist_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.difficultyView = (TextView) convertView.findViewById(R.id.difficulty);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.backgroundImage);
                viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.rootView);
                // Tile height: a half (portrait) or a third (landscape) of the screen width
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // For a 360 dp screen at density 3.0 this gives (int)(360 * 3.0 / 2) = 540 px.
                    viewHolder.rootView.getLayoutParams().height = (int) (screenWidthDp * density / 2);
                } else {
                    // The same width would give (int)(360 * 3.0 / 3) = 360 px.
                    viewHolder.rootView.getLayoutParams().height = (int) (screenWidthDp * density / 3);
                }

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, Object> game = getItem(position);
            String title = (String) game.get("title");
            String difficulty = (String) game.get("difficulty");

            viewHolder.titleView.setText(title);
            viewHolder.difficultyView.setText(difficulty);

             // Text is already set; only the image load is skipped when the activity is gone, so
             // Glide is never handed a destroyed activity.
             if (CAUtility.isActivityDestroyed(GamesListNew.this))
                return convertView;

            // The image value is a drawable resource id; disk caching is turned off for these
            // loads.
            Glide.with(GamesListNew.this)
                    .load(game.get("image"))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(viewHolder.imageView);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Three routes follow: the Rapid Fire trial popup, the upgrade screen for locked
            // games, or the game itself.
            Class c = (Class) getItem(position).get("game");
            Intent intent;
           Log.d("ProTaskScreen", ""+position+" Called Before  "+c);
            // Taken only for the RapidFire entry when the user is not pro and the speed-game
            // sampler preference is true; the popup is opened with taskType 41.
            if (getItem(position).get("location")!=null&&getItem(position).get("location").equals("RapidFire")&&!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)&&Preferences.get(getApplicationContext(), "KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME", false)) {
                Log.d("ProTaskScreen", "Called GameList ");
                Intent n = new Intent(GamesListNew.this, ProTaskTrialPopup.class);
                n.putExtra("taskType",41);
                n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(n);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }else if(!Preferences.get(GamesListNew.this, "IS_PRO_USER", false) && (Boolean) getItem(position).get("isPro")){
                intent = new Intent(GamesListNew.this, CAProFeaturesList.class);
                // The preference defaults to "2", which selects CAProFeatureListNew; any other
                // value keeps CAProFeaturesList.
                if ("2".equalsIgnoreCase(Preferences.get(GamesListNew.this, "PRO_PURCHASE_SCREEN_TYPE", "2"))) {
                    intent = new Intent(GamesListNew.this, CAProFeatureListNew.class);
                }
                // For example, a non-pro tap on the Emphasis tile sends "GameList_EmphasisGame".
                intent.putExtra("Location", "GameList_" + (String) getItem(position).get("location"));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }else{
                // Launches the activity class stored under "game", with CLEAR_TOP set on the
                // intent.
                intent = new Intent(GamesListNew.this, c);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    /**
     * Holds the child views of one tile so getView can rebind recycled views through the tag.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView difficultyView;
        public ImageView imageView;
        public RelativeLayout rootView;
    }
}
