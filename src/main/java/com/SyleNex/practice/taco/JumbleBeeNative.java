/*
 * Runs a spelling round loop: onCreate reads the lesson number and organization from the intent,
 * reads homework settings and loads word/clue pairs, then showWord builds a board for each word.
 * Each tile tap appends a letter to typed and hands the animation to TileFlyAnimationListener, and
 * onTileMoveComplete scores a full row, advances currentWord and schedules the next board. When
 * the words run out, endGame stores the best score, broadcasts completion, may settle the homework
 * bonus and a key, and fades the board into the score animation. The getters feed CoinsAnimation
 * with the totals, the bonus and the homework state.
 */
package com.SyleNex.practice.taco;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The spelling game: each round shows a clue and the letters of its word shuffled on the board.
 * Tapping letters flies them, in order, into the answer slots; a full row is checked against the
 * word. SpellathonWords holds "word^clue^word^clue..."; a lesson task plays its lesson's pairs (10
 * at most, words of up to 10 letters as the lesson card counts them), the games list plays the
 * user's words topped up from the lessons.
 */
public class JumbleBeeNative extends CoinsAnimationActivity {

    /**
     * Cap on rounds per game: loadWords stops adding pairs once words holds this many, even if
     * later pairs would fit.
     */
    public static final int MAX_WORDS = 10;

    /**
     * Each entry is {word, clue}, both trimmed; the word keeps its inner spaces here and showWord
     * strips them.
     */
    public ArrayList<String[]> words = new ArrayList<String[]>();
    /**
     * Index of the round being played; once it equals words.size(), showWord ends the game.
     */
    public int currentWord = 0;
    /**
     * Current word without spaces, upper-cased with Locale.US, so it can be compared exactly with
     * typed.
     */
    public String answer = "";
    /**
     * Letters tapped this round, in tap order; its length also gives the next slot to fill.
     */
    public StringBuilder typed = new StringBuilder();
    /**
     * earnedCoins and failedCoins each grow by coinsPerQuestion per round, so their sum is the
     * total reachable, which the homework percentage uses.
     */
    public int earnedCoins = 0;
    public int failedCoins = 0;
    public int lossCount = 0;
    /**
     * Replaced by the lesson's per-question coins (at least 1) in loadWords; user word games keep
     * 1.
     */
    public int coinsPerQuestion = 1;
    /**
     * -1 until onCreate reads the stored best score from the database.
     */
    public int lastHighestEarnedCoins = -1;
    public int lessonNumber = 0;
    public int organization = 0;
    public boolean isHomeWork = false;
    public boolean homeWorkCompleted = false;
    public int passingScore = 0;
    public int bonusCoinsEarned = 0;
    /**
     * Stays true unless endGame runs the key award and it returns false.
     */
    public boolean keyRetained = true;
    public boolean isDoublerAdLoaded = false;

    public float density;
    public int boardHeight;
    public int rowCount = 250;
    /**
     * Number of letters in answer, which is also the number of slots, bees and fly views built.
     */
    public int tileCount;
    /**
     * One bee ImageView per slot in beeRow; showWord makes only the first visible.
     */
    public List<View> tileViews = new ArrayList<View>();
    /**
     * Hidden green views in flyLayer, one per slot.
     */
    public List<TextView> textViews = new ArrayList<TextView>();
    /**
     * Grey answer slots in bottomBar; index i holds position i of the answer.
     */
    public List<TextView> slotViews = new ArrayList<TextView>();
    /**
     * One TRUE is appended per tap; onTileMoveComplete does nothing while any TRUE remains.
     */
    public List<Boolean> tileFlags = new ArrayList<Boolean>();

    public CoinsAnimation resultView;
    public RelativeLayout boardLayout;
    public LinearLayout boardContainer;
    public LinearLayout bottomBar;
    public FrameLayout flyLayer;
    public LinearLayout beeRow;
    public TextView clueView;
    public TextView progressView;
    public ImageView monsterView;
    public TextView messageView;
    public View loadingView;
    public View resultLayout;
    public View keyView;
    public TextView claimView;
    public TextView doublerView;
    public TextView doubledCoinsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jumble_bee_native);
        density = getResources().getDisplayMetrics().density;

        boardLayout = (RelativeLayout) findViewById(R.id.boardLayout);
        boardContainer = (LinearLayout) findViewById(R.id.boardContainer);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        flyLayer = (FrameLayout) findViewById(R.id.flyLayer);
        beeRow = (LinearLayout) findViewById(R.id.beeRow);
        clueView = (TextView) findViewById(R.id.questionText);
        progressView = (TextView) findViewById(R.id.progressText);
        monsterView = (ImageView) findViewById(R.id.monsterImage);
        messageView = (TextView) findViewById(R.id.endpopupText);
        loadingView = findViewById(R.id.loadingLayout);
        resultLayout = findViewById(R.id.resultLayout);
        keyView = findViewById(R.id.keyImage);
        claimView = (TextView) findViewById(R.id.claimText);
        doublerView = (TextView) findViewById(R.id.doublerText);
        doubledCoinsView = (TextView) findViewById(R.id.doubleText);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lessonNumber = extras.getInt("TASK_NUMBER", 0);
            // The "organization" extra wins; "org" is read only when it is absent, and 0 when both
            // are.
            organization = extras.getInt("organization", extras.getInt("org", 0));
        }
        resultView = new CoinsAnimation(this, this);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The coins were recorded when the round ended; claiming closes the game.
        claimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Order matters: both loaders need lessonNumber and organization from the extras, and
        // loadWords sets coinsPerQuestion before updateEquivalentCoins uses it.
        readHomeWork();
        loadWords();
        // The stored best for this lesson and earning channel is read before play so the end
        // screen can compare against it.
        lastHighestEarnedCoins = new DatabaseInterface(this).getUserEarningCoins(UserEarning.getUserId(this), getEarnedVia(), lessonNumber);
        resultView.updateEquivalentCoins(coinsPerQuestion);
        loadingView.setVisibility(View.GONE);
        // If loadWords found no pairs, showWord goes straight to endGame with zero coins.
        showWord();
    }

    /**
     * A lesson number above 0 takes pairs from the lesson's "SpellathonWords" and coins per
     * question from the lesson; otherwise the user's pair string for the organization is used. A
     * JSONException before pairs is set leaves it null, and the method returns with words empty.
     */
    public final void loadWords() {
        DatabaseInterface db = new DatabaseInterface(this);
        String pairs = null;
        try {
            if (lessonNumber > 0) {
                JSONObject content = db.getLocalLessonTacoObject(lessonNumber, organization);
                if (content != null) {
                    pairs = content.getString("SpellathonWords");
                }
                // Advanced courses use their own course id; every other organization uses the
                // default course id.
                int courseId = CAAdvancedCourses.isAdvanceCourse(organization) ? CAAdvancedCourses.getCourseId(organization) : Defaults.getInstance(this).courseId;
                Lesson lesson = Lesson.get(lessonNumber, courseId, organization);
                if (lesson != null) {
                    coinsPerQuestion = Math.max(1, lesson.getPerQuestionCoins());
                }
            } else {
                pairs = db.getLocalUserTacoObject(organization);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        if (pairs == null) {
            return;
        }
        // For example "bee^insect^honey^sweet" splits into four parts and gives two pairs; a
        // trailing word without a clue is dropped by split.length / 2.
        String[] split = pairs.split("\\^");
        for (int i = 0; i < split.length / 2 && words.size() < MAX_WORDS; i++) {
            String word = split[i * 2].trim();
            // Words of more than 10 letters do not fit the board.
            if (word.length() == 0 || word.replaceAll("[ ]", "").length() > 10) {
                continue;
            }
            words.add(new String[]{word, split[i * 2 + 1].trim()});
        }
    }

    /**
     * Scans the stored DAILY_HOMEWORK "HW" array for a taskType 2 entry with this lessonNumber,
     * and a later match overwrites an earlier one. With the default "{}", getJSONArray throws and
     * isHomeWork stays false.
     */
    public final void readHomeWork() {
        try {
            JSONArray hwData = new JSONObject(Preferences.get(this, "DAILY_HOMEWORK", "{}")).getJSONArray("HW");
            for (int i = 0; i < hwData.length(); i++) {
                JSONObject task = hwData.getJSONObject(i);
                if (Integer.valueOf(task.getString("taskType")) == 2 && task.getInt("taskNumber") == lessonNumber) {
                    isHomeWork = true;
                    homeWorkCompleted = task.getBoolean("taskCompleted");
                    passingScore = Integer.valueOf(task.getString("passingPercent"));
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Any non-zero organization that is not an advanced course uses the B2B channel; this value
     * keys both reading and saving the best score.
     */
    public final UserEarning.EarnedVia getEarnedVia() {
        if (organization != 0 && !CAAdvancedCourses.isAdvanceCourse(organization)) {
            return UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B;
        }
        return UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE;
    }

    /**
     * Lays out one letter tile per letter (spaces dropped), shuffled, with an empty slot, a bee and
     * a flying copy for each answer position.
     */
    public final void showWord() {
        if (currentWord >= words.size()) {
            endGame();
            return;
        }
        // For example "ice cream" becomes "ICECREAM", giving 8 tiles.
        answer = words.get(currentWord)[0].replaceAll("[ ]", "").toUpperCase(Locale.US);
        clueView.setText(words.get(currentWord)[1]);
        // Shows the round out of the total, for example "3/10".
        progressView.setText(String.format(Locale.US, "%d/%d", currentWord + 1, words.size()));
        typed.setLength(0);
        tileCount = answer.length();
        // Clearing all containers and lists before rebuilding keeps index i of slotViews,
        // tileViews and textViews aligned with answer position i.
        boardContainer.removeAllViews();
        bottomBar.removeAllViews();
        beeRow.removeAllViews();
        flyLayer.removeAllViews();
        tileViews.clear();
        textViews.clear();
        slotViews.clear();
        tileFlags.clear();

        ArrayList<Character> letters = new ArrayList<Character>();
        for (char c : answer.toCharArray()) {
            letters.add(c);
        }
        // A shuffle can leave the letters in their original order.
        Collections.shuffle(letters);
        // 36dp in pixels, for example 72 px at density 2.0, used for tiles, slots, bees and fly
        // views alike.
        int size = (int) (36 * density);
        for (int i = 0; i < tileCount; i++) {
            final TextView tile = newLetterView(String.valueOf(letters.get(i)), R.drawable.hexagon_yellow, size);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTileTapped(tile);
                }
            });
            boardContainer.addView(tile);

            TextView slot = newLetterView("", R.drawable.hexagon_grey, size);
            bottomBar.addView(slot);
            slotViews.add(slot);

            ImageView bee = new ImageView(this);
            bee.setImageResource(R.drawable.spelling_bee);
            bee.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            beeRow.addView(bee, new LinearLayout.LayoutParams(size, size));
            tileViews.add(bee);

            TextView flying = newLetterView("", R.drawable.hexagon_green, size);
            flying.setVisibility(View.GONE);
            flyLayer.addView(flying, new FrameLayout.LayoutParams(size, size));
            textViews.add(flying);
        }
    }

    public final TextView newLetterView(String text, int background, int size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(android.view.Gravity.CENTER);
        view.setBackgroundResource(background);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return view;
    }

    /**
     * The tapped letter goes to the next empty slot: a short press animation, then the fly-in.
     */
    public final void onTileTapped(TextView tile) {
        // Ignores taps on tiles already used, and all taps once every slot is filled.
        if (!tile.isEnabled() || typed.length() >= tileCount) {
            return;
        }
        tile.setEnabled(false);
        typed.append(tile.getText());
        // 1-based position after appending, so the third tap fills slotViews.get(2).
        int tileIndex = typed.length();
        tileFlags.add(Boolean.TRUE);
        TextView slot = slotViews.get(tileIndex - 1);
        // The slot's position inside bottomBar plus bottomBar's own position in its parent; getX
        // and getY are relative to the parent, not the screen.
        int[] targetLocation = {(int) (bottomBar.getX() + slot.getX()), (int) (bottomBar.getY() + slot.getY())};
        // Shrinks the tile to 90% about its centre over 100 ms; the listener then carries the
        // letter to the slot.
        ScaleAnimation press = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, tile.getWidth() / 2f, tile.getHeight() / 2f);
        press.setDuration(100);
        press.setAnimationListener(new TileFlyAnimationListener(this, 0, 0, 0, -20 * density, tileIndex, tile, targetLocation, tile.getText(), tile, slot));
        tile.startAnimation(press);
    }

    public final void onTileFlown(View tileView, int tileIndex) {
        // INVISIBLE keeps the tile's space in boardContainer, so the remaining tiles do not shift.
        tileView.setVisibility(View.INVISIBLE);
    }

    /**
     * When every slot is filled and no letter is still moving, the row is checked.
     */
    public final void onTileMoveComplete() {
        // Returns early unless every slot is filled and no TRUE flag remains.
        if (typed.length() < tileCount || tileFlags.contains(Boolean.TRUE)) {
            return;
        }
        // The whole row is compared in order, so "EBE" against "BEE" counts as wrong even though
        // the letters match.
        if (answer.equals(typed.toString())) {
            earnedCoins += coinsPerQuestion;
            resultView.ShowAwardPoint();
        } else {
            failedCoins += coinsPerQuestion;
            lossCount++;
            // On a wrong answer, the clue line is replaced by the word as written in the pair,
            // spaces included.
            clueView.setText(words.get(currentWord)[0]);
        }
        // The round advances now; the next board is built 1000 ms later through boardLayout's
        // handler on the main thread.
        currentWord++;
        boardLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWord();
            }
        }, 1000);
    }

    public final void endGame() {
        // Coins are saved and broadcast first, then the homework and key steps, then the fade
        // whose listener receives earnedCoins.
        saveCoinsAndNotify();
        if (isHomeWork && !homeWorkCompleted) {
            updateHomeWorkScore();
        }
        if (lessonNumber > 0 && isKeyAvailable()) {
            // Passes the round count, the coins earned and the total reachable under a per-lesson
            // "JUMBLE-" id; the result feeds hasKey.
            keyRetained = CAKeysUtility.awardKeyIfNeeded(this, words.size(), "JUMBLE-" + lessonNumber, earnedCoins, earnedCoins + failedCoins, CAKeysUtility.type_jumble_exit, lessonNumber, CAKeysUtility.type_jumble_exit);
        }
        // The board fades to half opacity over 300 ms before ScoreAnimationEndListener takes over.
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.5f);
        fade.setDuration(300);
        fade.setAnimationListener(new ScoreAnimationEndListener(this, earnedCoins));
        boardLayout.startAnimation(fade);
    }

    public final void saveCoinsAndNotify() {
        DatabaseInterface db = new DatabaseInterface(this);
        String userId = UserEarning.getUserId(this);
        // Writes only when the best is beaten: with a stored 6 and 5 earned, nothing is written,
        // but the broadcast below is sent either way.
        if (earnedCoins > db.getUserEarningCoins(userId, getEarnedVia(), lessonNumber)) {
            if (organization != 0) {
                db.updateUserCoins(userId, getEarnedVia(), lessonNumber, earnedCoins, "" + organization);
            } else {
                db.updateUserCoins(userId, getEarnedVia(), lessonNumber, earnedCoins);
            }
        }
        // A local broadcast, delivered only inside this app's process.
        Intent intent = new Intent("com.task.completed.status");
        intent.putExtra("completed", true);
        intent.putExtra("coins", earnedCoins);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public final void updateHomeWorkScore() {
        // Math.max keeps the divisor at least 1 when no rounds were played; then the score is 0%.
        int total = Math.max(1, earnedCoins + failedCoins);
        // Integer percentage: 7 earned of 10 gives 70, which returns early when passingScore is
        // 75.
        if (100 * earnedCoins / total < passingScore) {
            return;
        }
        try {
            JSONObject hwObj = new JSONObject(Preferences.get(this, "DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = hwObj.getJSONArray("HW");
            for (int i = 0; i < hwArray.length(); i++) {
                JSONObject task = hwArray.getJSONObject(i);
                // Only an unfinished matching task with non-negative bonusCoins pays; it is then
                // marked completed and the whole DAILY_HOMEWORK object is saved back.
                if (Integer.valueOf(task.getString("taskType")) == 2 && task.getInt("taskNumber") == lessonNumber && !task.getBoolean("taskCompleted") && task.getInt("bonusCoins") >= 0) {
                    bonusCoinsEarned = task.getInt("bonusCoins");
                    // The bonus is stored under its own earning channel, tagged with the
                    // HomeWorkId.
                    new DatabaseInterface(this).updateUserCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_BONUS, lessonNumber, bonusCoinsEarned, hwObj.getString("HomeWorkId"));
                    // A running total kept as a string in preferences.
                    int bonusEarned = Integer.valueOf(Preferences.get(this, "DAILY_HOMEWORK_BONUS_EARNED", "0")) + bonusCoinsEarned;
                    Preferences.put(this, "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned));
                    task.put("taskCompleted", true);
                    Preferences.put(this, "DAILY_HOMEWORK", hwObj.toString());
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    public final int getLossCount() {
        return lossCount;
    }

    public final int getPassingScore() {
        return passingScore;
    }

    public final int getProTaskId() {
        return lessonNumber;
    }

    public final boolean hasKey() {
        return keyRetained;
    }

    public final boolean isKeyAvailable() {
        // True only for lessons, and only when KEY_USER_KEYS_DETAILS holds something other than
        // the default "{}".
        return lessonNumber > 0 && !"{}".equals(Preferences.get(this, "KEY_USER_KEYS_DETAILS", "{}"));
    }

    public final boolean isBonusCollected() {
        // True while no bonus has been recorded (0), false once updateHomeWorkScore stored a
        // positive bonus.
        return bonusCoinsEarned <= 0;
    }

    public final boolean shouldDelayResult() {
        return isHomeWork;
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    @Override
    public int getBonusCoins() {
        return bonusCoinsEarned;
    }

    @Override
    public boolean isHomeWork() {
        return isHomeWork;
    }

    @Override
    public void onDestroy() {
        // Releases the CoinsAnimation before the activity itself is torn down.
        resultView.onDestroy();
        super.onDestroy();
    }
}
