/*
 * Loads the user's rank and coin total and shows them on the homework screen. The run method reads
 * stored preferences and the database, picks a rank source and label, and shortens large ranks
 * into a number plus a unit word. Each view change is handed to the activity's UI thread through
 * small runnables that read this object's view fields. Depending on the stored rank and flags, it
 * posts ShowEmptyRankRunnable, or SetRankTextRunnable after HideRankPlaceholderRunnable, or
 * ShowRankPlaceholderRunnable. UpdateUserEarningRunnable follows each time run gets past the
 * activity check.
 */
package com.SyleNex.landingpage;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.Locale;

public class HomeworkRankUpdater implements Runnable {
    public final HomeworkNewAdapter adapter;
    /**
     * These views are only read by the posted runnables, which change them on the UI thread; this
     * class never touches them directly.
     */
    public final RelativeLayout placeholderLayout;
    public final TextView rankValueView;
    public final TextView rankLabelView;
    public final ImageView refreshIcon;
    public final TextView rankTitleView;
    public final TextView creditsView;
    public final TextView creditsLabelView;

    public HomeworkRankUpdater(HomeworkNewAdapter adapter, RelativeLayout placeholderLayout, TextView rankValueView, TextView rankLabelView, ImageView refreshIcon, TextView rankTitleView, TextView creditsView, TextView creditsLabelView) {
        this.adapter = adapter;
        this.placeholderLayout = placeholderLayout;
        this.rankValueView = rankValueView;
        this.rankLabelView = rankLabelView;
        this.refreshIcon = refreshIcon;
        this.rankTitleView = rankTitleView;
        this.creditsView = creditsView;
        this.creditsLabelView = creditsLabelView;
    }

    @Override
    public void run() {
        // Without an activity there is no context for preferences or the UI thread, so nothing is
        // loaded or shown.
        if (HomeworkNewAdapter.accessActivity(this.adapter) == null) {
            return;
        }
        // The global rank is the default, and -1 means no rank is stored.
        int rank = Preferences.get(HomeworkNewAdapter.accessActivity(this.adapter), "userRank", -1);
        if (HomeworkNewAdapter.accessActivity(this.adapter) == null) {
            return;
        }

        String rankType = HomeworkNewAdapter.accessActivity(this.adapter).getString(R.string.homescreen_my_rank_label);
        // A stored city rank replaces the global rank and its label.
        if (Preferences.get(HomeworkNewAdapter.accessActivity(this.adapter), "userCityRank", -1) != -1) {
            rank = Preferences.get(HomeworkNewAdapter.accessActivity(this.adapter), "userCityRank", -1);
            rankType = HomeworkNewAdapter.accessActivity(this.adapter).getString(R.string.user_profile_city_rank_text);
        }

        // For a user in an organization (non-zero id), the organization rank and short name win
        // over both others, even when that rank is -1, which then leads to the empty rank view.
        // Otherwise the city rank is checked again with the same result as above.
        if (Defaults.getInstance(HomeworkNewAdapter.accessActivity(this.adapter)).organizationId != 0) {
            rank = Preferences.get(HomeworkNewAdapter.accessActivity(this.adapter), "userB2BRank", -1);
            rankType = Defaults.getInstance(HomeworkNewAdapter.accessActivity(this.adapter)).shortName + " Rank";
        } else if (Preferences.get(HomeworkNewAdapter.accessActivity(this.adapter), "userCityRank", -1) != -1) {
            rank = Preferences.get(HomeworkNewAdapter.accessActivity(this.adapter), "userCityRank", -1);
            rankType = HomeworkNewAdapter.accessActivity(this.adapter).getString(R.string.user_profile_city_rank_text);
        }

        // A rank is shown only when it exists, the refresh-icon flag is off and the login type is
        // not GCM in any letter case. A stored rank that fails either of the last two conditions
        // shows the placeholder instead.
        if (rank == -1) {
            HomeworkNewAdapter.accessActivity(this.adapter).runOnUiThread(new ShowEmptyRankRunnable(this));
        } else if (!Preferences.get(HomeworkNewAdapter.accessActivity(this.adapter), "SHOULD_SHOW_REFRESH_RANK_ICON", false)
                && !"GCM".equalsIgnoreCase(Preferences.get(HomeworkNewAdapter.accessActivity(this.adapter), "LOGIN_TYPE_NEW", ""))) {
            HomeworkNewAdapter.accessActivity(this.adapter).runOnUiThread(new HideRankPlaceholderRunnable(this));
            String rankValue;
            // Stays empty for ranks under 1000, which SetRankTextRunnable treats as having no unit
            // label.
            String rankSuffix = "";

            // South Asian countries show large ranks in lakh/crore units
            if (rank < 1000) {
                rankValue = String.valueOf(rank);
            } else if (rank < 1000 || rank >= 100000) {
                // From 100000 to 999999, the four South Asian countries get lakhs and others get
                // thousands: 250000 gives "2.5" LAKH in India and "250.0" THOUSAND elsewhere.
                if (rank >= 100000 && rank < 1000000) {
                    if (HomeworkNewAdapter.accessCountry(this.adapter).equals("India")
                            || HomeworkNewAdapter.accessCountry(this.adapter).equals("Pakistan")
                            || HomeworkNewAdapter.accessCountry(this.adapter).equals("Bangladesh")
                            || HomeworkNewAdapter.accessCountry(this.adapter).equals("Nepal")) {
                        float rankLakh = ((float) rank) / 100000.0f;
                        // The locale type picks the number format: 0 uses US, 1 uses English
                        // India, and any other value uses the default locale, which can change the
                        // decimal separator.
                        int localeType = CAUtility.shouldSetEnglishLocaleForString(HomeworkNewAdapter.accessActivity(this.adapter));
                        if (localeType == 0) {
                            rankValue = String.format(Locale.US, "%.1f", rankLakh);
                        } else if (localeType == 1) {
                            rankValue = String.format(new Locale("en", "in"), "%.1f", rankLakh);
                        } else {
                            rankValue = String.format(Locale.getDefault(), "%.1f", rankLakh);
                        }
                        rankSuffix = "LAKH";
                    } else {
                        float rankThousand = ((float) rank) / 1000.0f;
                        int localeType = CAUtility.shouldSetEnglishLocaleForString(HomeworkNewAdapter.accessActivity(this.adapter));
                        if (localeType == 0) {
                            rankValue = String.format(Locale.US, "%.1f", rankThousand);
                        } else if (localeType == 1) {
                            rankValue = String.format(new Locale("en", "in"), "%.1f", rankThousand);
                        } else {
                            rankValue = String.format(Locale.getDefault(), "%.1f", rankThousand);
                        }
                        rankSuffix = "THOUSAND";
                    }
                } else if (!HomeworkNewAdapter.accessCountry(this.adapter).equals("India")
                        && !HomeworkNewAdapter.accessCountry(this.adapter).equals("Pakistan")
                        && !HomeworkNewAdapter.accessCountry(this.adapter).equals("Bangladesh")
                        && !HomeworkNewAdapter.accessCountry(this.adapter).equals("Nepal")) {
                    float rankMillion = ((float) rank) / 1000000.0f;
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(HomeworkNewAdapter.accessActivity(this.adapter));
                    if (localeType == 0) {
                        rankValue = String.format(Locale.US, "%.1f", rankMillion);
                    } else if (localeType == 1) {
                        rankValue = String.format(new Locale("en", "in"), "%.1f", rankMillion);
                    } else {
                        rankValue = String.format(Locale.getDefault(), "%.1f", rankMillion);
                    }
                    rankSuffix = "MILLION";
                } else if (rank >= 10000000) {
                    float rankCrore = ((float) rank) / 1.0E7f;
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(HomeworkNewAdapter.accessActivity(this.adapter));
                    if (localeType == 0) {
                        rankValue = String.format(Locale.US, "%.2f", rankCrore);
                    } else if (localeType == 1) {
                        rankValue = String.format(new Locale("en", "in"), "%.2f", rankCrore);
                    } else {
                        rankValue = String.format(Locale.getDefault(), "%.2f", rankCrore);
                    }
                    rankSuffix = "CRORE";
                } else {
                    float rankLakh = ((float) rank) / 100000.0f;
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(HomeworkNewAdapter.accessActivity(this.adapter));
                    if (localeType == 0) {
                        rankValue = String.format(Locale.US, "%.1f", rankLakh);
                    } else if (localeType == 1) {
                        rankValue = String.format(new Locale("en", "in"), "%.1f", rankLakh);
                    } else {
                        rankValue = String.format(Locale.getDefault(), "%.1f", rankLakh);
                    }
                    rankSuffix = "LAKH";
                }
            } else {
                float rankThousand = ((float) rank) / 1000.0f;
                int localeType = CAUtility.shouldSetEnglishLocaleForString(HomeworkNewAdapter.accessActivity(this.adapter));
                if (localeType == 0) {
                    rankValue = String.format(Locale.US, "%.1f", rankThousand);
                } else if (localeType == 1) {
                    rankValue = String.format(new Locale("en", "in"), "%.1f", rankThousand);
                } else {
                    rankValue = String.format(Locale.getDefault(), "%.1f", rankThousand);
                }

                rankSuffix = "THOUSAND";
            }

            // Posted after HideRankPlaceholderRunnable, so on the UI thread the views are made
            // visible before the text is set.
            HomeworkNewAdapter.accessActivity(this.adapter).runOnUiThread(new SetRankTextRunnable(this, rankSuffix, rankValue, rankType));
        } else {
            HomeworkNewAdapter.accessActivity(this.adapter).runOnUiThread(new ShowRankPlaceholderRunnable(this));
        }

        // The coin total is the first entry of the earnings array read for the current user and
        // the Defaults fromLanguageId.
        int coins = new DatabaseInterface(HomeworkNewAdapter.accessActivity(this.adapter)).getUserEarning(UserEarning.getUserId(HomeworkNewAdapter.accessActivity(this.adapter)), Defaults.getInstance(HomeworkNewAdapter.accessActivity(this.adapter)).fromLanguageId.intValue(), 0)[0];
        HomeworkNewAdapter.accessActivity(this.adapter).runOnUiThread(new UpdateUserEarningRunnable(this, coins));
    }

}
