/*
 * Builds the rows of a ListView of a user's coin history. The constructor takes a list of
 * UserEarning records and the activity's running balances, which are matched to the earnings by
 * index. It flattens them into one list in which a date-header String comes before the first
 * earning of each new day, and it keeps a balance list aligned with those rows. getCount adds one
 * extra trailing row that shows an underlined message and opens a mail chooser when tapped.
 * getItemViewType splits header rows (type 0) from earning and trailing rows (type 1), so getView
 * can reuse recycled views of the right layout through a ViewHolder. For each earning row,
 * buildDescription turns the earning's source into formatted resource text.
 */
package com.SyleNex.user.score;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Positions 0 to items.size() - 1 map straight to items, and position items.size() is the extra
 * trailing row. For that reason getItem, getItemId, getItemViewType and getView each test for the
 * last position before touching items.
 */
public class UserCoinsHistoryAdapter extends BaseAdapter {
    /**
     * Used as the Context for inflation, resources, toasts and starting the mail chooser. It is
     * also the source of the balance list read once in the constructor.
     */
    public UserCoinsHistoryActivity activity;
    public LayoutInflater inflater;
    /**
     * Mixes two element kinds: a String date header and a UserEarning entry. The instanceof String
     * test in getItemViewType depends on no other kinds ever being added.
     */
    public ArrayList<Object> items;
    /**
     * Once the constructor finishes, balances.get(p) is the balance for row p of items. Header
     * rows hold a copy of the balance of the earning that follows them, so the two lists always
     * have the same length.
     */
    public ArrayList<Integer> balances;

    public UserCoinsHistoryAdapter(UserCoinsHistoryActivity activity, ArrayList<UserEarning> objects) {
        this.activity = activity;

        // The list is read by the same index as objects in the loop below. It must have at least
        // objects.size() entries, in the same order as the earnings; a shorter list throws
        // IndexOutOfBoundsException at balances.get(i).
        balances = activity.getBalanceData();

        inflater = LayoutInflater.from(activity);

        // The formatted text is both the header label and the key compared to detect a change of
        // day. Locale.US keeps the month abbreviation in English. SimpleDateFormat uses the
        // device's default time zone, so day boundaries follow that zone.
        SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yy", Locale.US);
        items = new ArrayList<Object>();
        ArrayList<Integer> updatedBalance = new ArrayList<Integer>();
        // Starting at null makes the test below true for the first earning, so a non-empty list
        // always opens with a header row.
        String lastDate = null;
        for (int i = 0; i < objects.size(); i++) {
            UserEarning userEarning = objects.get(i);

            // java.sql.Date(long) reads the value as milliseconds since the epoch, so getCreatedAt
            // must be in milliseconds for the header to show the right day.
            String createdDate = formatDate.format(new Date(userEarning.getCreatedAt()));

            // Only the previous earning's day is compared, so grouping assumes objects arrive
            // ordered by day; a day that reappears after another day gets a second header.
            // Example: e0 and e1 on day A and e2 on day B give items [A, e0, e1, B, e2] and
            // balances [b0, b0, b1, b2, b2].
            if (lastDate == null || !lastDate.equals(createdDate)) {
                Log.i("CoinHistory", "date: " + items.size());
                items.add(createdDate);
                // The header row takes the balance of the earning it precedes only to keep the two
                // lists index-aligned; getView never reads a balance for a header.
                updatedBalance.add(balances.get(i));
            }
            // Set after the header check, so the next earning is compared with this one's day
            // whether or not a header was just added.
            lastDate = createdDate;
            items.add(userEarning);
            updatedBalance.add(balances.get(i));
        }

        // Swaps the per-earning balances for the row-aligned list, which getView indexes by list
        // position. With an empty objects list, both items and balances stay empty and the
        // ListView shows only the trailing row.
        balances = updatedBalance;
    }

    @Override
    public int getCount() {
        /**
         * The error message is added to the listView as an extra last row.
         */
        return items.size() + 1;
    }

    /**
     * Returns null for the trailing row, so callers must check the position before casting. Other
     * positions return either a String header or a UserEarning.
     */
    @Override
    public Object getItem(int position) {
        if (position == getCount() - 1) {
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * The trailing row gets the fixed id -123. Other rows use the item's hashCode, so two headers
     * with the same text (a day that reappears out of order) get the same id.
     */
    @Override
    public long getItemId(int position) {
        if (position == getCount() - 1) {
            return -123;
        } else {
            return getItem(position).hashCode();
        }
    }

    /**
     * Only header Strings get type 0. The trailing row and all earning rows share type 1 because
     * they use the same layout, and getView toggles which child views are visible.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getCount() - 1) {
            return 1;
        } else {
            if (getItem(position) instanceof String) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1). ListView sizes
     * its recycle pools from this, so a convertView passed to getView always came from a row of
     * the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Inflates a layout only when the ListView has no view to recycle; otherwise it recovers the
     * ViewHolder from the view's tag. It then binds the row as a header, the trailing row, or an
     * earning row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder = new ViewHolder();

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            // A new header row is inflated, filled and returned right here. The header bind
            // further down therefore runs only for recycled header views.
            if (getItemViewType(position) == 0) {
                Log.i("CoinHistory", "ViewType: 1: " + position);
                String name = (String) getItem(position);

                convertView = inflater.inflate(R.layout.listitem_date, parent, false);
                holder.dateView = (TextView) convertView.findViewById(R.id.tVieDate);
                holder.dateView.setText(name);
                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
                return convertView;
            } else {
                // Earning rows and the trailing row share this layout, so all four child views are
                // looked up whichever kind of row caused the inflation.
                convertView = inflater.inflate(R.layout.listitem_user_coins_history, parent, false);
                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder.earnedViaView = (TextView) convertView.findViewById(R.id.tViewHistoryEarnedVia);
                holder.coinView = (TextView) convertView.findViewById(R.id.tViewHistoryCoin);
                holder.balanceView = (TextView) convertView.findViewById(R.id.tViewBalance);
                holder.errorView = (TextView) convertView.findViewById(R.id.errorText);

                // On tablets the coin and balance columns get a fixed width of 100 times the
                // screen density in pixels; density 2.0 gives 200 px and 1.5 gives 150 px, and the
                // int cast drops any fraction. The casts require both views to sit in a
                // RelativeLayout.
                if (CAUtility.isTablet(activity)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.balanceView.getLayoutParams();
                    params.width = (int) (100 * CAUtility.getDensity(activity));
                    holder.balanceView.setLayoutParams(params);

                    params = (RelativeLayout.LayoutParams) holder.coinView.getLayoutParams();
                    params.width = (int) (100 * CAUtility.getDensity(activity));
                    holder.coinView.setLayoutParams(params);


                    // Font-size scaling runs only for tablets and only at inflation time, so
                    // recycled tablet rows keep the sizes applied when they were created.
                    CAUtility.setFontSizeToAllTextView(activity, convertView);
                }

                // The listener is attached once per inflated type-1 view and survives recycling.
                // It only reacts when the error view is visible, which is on the trailing row;
                // earning rows set that view to GONE.
                holder.errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The MIME type message/rfc822 limits the chooser to apps that declare
                        // they handle that type. No extras are set here, so the composed mail
                        // starts with no recipient, subject or body.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("message/rfc822");
                        try {
                            // Wrapped in a chooser with an empty title. If no installed app
                            // matches, startActivity throws ActivityNotFoundException, and the
                            // catch below handles it with a toast.
                            activity.startActivity(Intent.createChooser(sendIntent, ""));
                        } catch (ActivityNotFoundException ex) {
                            // The toast is styled, and any special typeface is applied to its text
                            // views, before show is called so the user sees the final look.
                            Toast toast = Toast.makeText(activity, R.string.no_mail_client, Toast.LENGTH_SHORT);
                            CAUtility.setToastStyling(toast, activity);

                            // A null typeface means the current language needs no special font, so
                            // the toast keeps its default styling.
                            Typeface experimentalFonts = Defaults.getSpecialLanguageTypeface(activity);
                            if (experimentalFonts != null) {
                                CAUtility.setFontToAllTextView(activity, toast.getView(), experimentalFonts);
                            }
                            toast.show();
                        }
                    }
                });

                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            }
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }


        // Reached for headers only when convertView was recycled. The holder from its tag has
        // dateView set because the type-0 pool only holds date layouts.
        if (getItemViewType(position) == 0) {
            Log.i("CoinHistory", "2. ViewType: 1: " + position);
            String name = (String) getItem(position);
            holder.dateView.setText(name);
            return convertView;
        } else if (position == this.getCount() - 1) {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // Builds the span from the error view's current text, which first comes from the
            // layout, and underlines all of it. On a recycled trailing view the text already
            // carries the span, and wrapping it again just keeps the underline.
            SpannableString spannableString = new SpannableString(holder.errorView.getText());
            spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.errorView.setText(spannableString);
            // Each type-1 branch sets the visibility of all four views because a recycled type-1
            // view may last have shown the other kind of row.
            holder.errorView.setVisibility(View.VISIBLE);
            holder.earnedViaView.setVisibility(View.GONE);
            holder.coinView.setVisibility(View.GONE);
            holder.balanceView.setVisibility(View.GONE);
        } else {
            // Reverses what the trailing-row branch hid, so an earning row never shows the error
            // text even if its view last served as the trailing row.
            holder.errorView.setVisibility(View.GONE);
            holder.earnedViaView.setVisibility(View.VISIBLE);
            holder.coinView.setVisibility(View.VISIBLE);
            holder.balanceView.setVisibility(View.VISIBLE);
            // Bind the data efficiently with the holder.
            UserEarning userEarning = (UserEarning) getItem(position);

            Log.d("AlarmNew", "Mapp is " + userEarning);
            // position indexes the row-aligned list built in the constructor, not the original
            // per-earning list.
            int balance = balances.get(position);

            // buildDescription returns an empty string for a source it doesn't recognise, which
            // leaves this label blank.
            String description = buildDescription(userEarning);

            holder.earnedViaView.setText(description);
            // A positive count gets an explicit plus sign, and a negative count already has its
            // minus sign from String.valueOf: 25 shows "+25" and -10 shows "-10". A zero count
            // leaves the previous text in place, but the view is hidden below.
            if (userEarning.getCoinCount() > 0) {
                holder.coinView.setText("+" + String.valueOf(userEarning.getCoinCount()));
            } else if (userEarning.getCoinCount() < 0) {
                holder.coinView.setText(String.valueOf(userEarning.getCoinCount()));
            }

            // 0: Indian English grouping, 1: US grouping, otherwise the device locale.
            int option = CAUtility.shouldSetEnglishLocaleForString(activity);
            String myFormattedNumber;
            // Example for a balance of 1234567: option 0 gives "12,34,567" and option 1 gives
            // "1,234,567". Any other value uses the device's default locale, so the separators
            // follow the user's settings.
            if (option == 0) {
                myFormattedNumber = NumberFormat.getNumberInstance(new Locale("en", "in")).format(balance);
            } else if (option == 1) {
                myFormattedNumber = NumberFormat.getNumberInstance(Locale.US).format(balance);
            } else {
                myFormattedNumber = NumberFormat.getNumberInstance(Locale.getDefault()).format(balance);
            }
            holder.balanceView.setText(myFormattedNumber);

            // Reset to VISIBLE first because a recycled row may have been hidden for a zero count.
            // INVISIBLE for zero still keeps the view's space in the layout, unlike GONE.
            holder.coinView.setVisibility(View.VISIBLE);
            if (userEarning.getCoinCount() > 0) {
                holder.coinView.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));
            } else if (userEarning.getCoinCount() < 0) {
                holder.coinView.setTextColor(ContextCompat.getColor(activity, R.color.ca_red));
            } else {
                holder.coinView.setVisibility(View.INVISIBLE);
            }

            // Runs on every bind of an earning row, not just on inflation, so rows recycled from
            // before a language change still get the special font. Header and trailing rows are
            // not covered here.
            Typeface experimentalFonts = Defaults.getSpecialLanguageTypeface(activity);
            if (experimentalFonts != null) {
                CAUtility.setFontToAllTextView(activity, convertView, experimentalFonts);
            }
        }

        // Returned for both earning rows and the trailing row; header rows returned earlier.
        return convertView;
    }

    /**
     * Compares getEarnedViaString() with each EarnedVia constant's toString in order, and the
     * first match wins. It loads that branch's string resource and formats it with Locale.US, so
     * numbers use ASCII digits on every device. The arguments must match the resource's
     * placeholders: a missing one throws MissingFormatArgumentException, while extra ones are
     * ignored. It returns an empty string when nothing matches.
     */
    public final String buildDescription(UserEarning userEarning) {
        // Stays empty, and the row label blank, when no branch below matches the earning's source.
        String description = "";
        if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LEARN_LESSON.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LEARN_LESSON);
            // The common two-argument shape: coin count first, then challenge number.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LEARN_LESSON_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LEARN_LESSON_B2B);
            // B2B branches add Defaults' shortName between the coin count and the challenge
            // number, so their resources expect three arguments in that order.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LEARN_LESSON_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LEARN_LESSON_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SANGRIA.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_SANGRIA);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SANGRIA_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_SANGRIA_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_JUMBLE_BEE);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_JUMBLE_BEE_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SPEAK.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_SPEAK);
            // A challenge number of zero or less is shown as 1. For example, 0 becomes 1, so the
            // text never shows a zero or negative challenge.
            if (userEarning.getChallengeNumber() > 0)
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
            else
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), 1);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_CONVERSATION.toString()) ||
                userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_CONVERSATION_ADVANCED_CHAT.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_CONVERSATION);
            if (userEarning.getChallengeNumber() > 0)
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
            else
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), 1);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_CONVERSATION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_CONVERSATION_BONUS);
            if (userEarning.getChallengeNumber() > 0)
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
            else
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), 1);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.SPONSORED_CONVERSATION.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_SPONSORED_CONVERSATION);
            // Sponsored conversation text gets only the challenge number; the coin count is not
            // passed.
            if (userEarning.getChallengeNumber() > 0)
                description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
            else
                description = String.format(Locale.US, formatString, 1);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.SPONSORED_CONVERSATION_BONUS.toString()) ||
                userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_CONVERSATION_ADVANCED_CHAT_BONUS.toString())) {
            // Two more sources share the sponsored bonus resource and, like the branch above, pass
            // only the challenge number.
            String formatString = activity.getResources().getString(R.string.my_coins_details_SPONSORED_CONVERSATION_BONUS);
            if (userEarning.getChallengeNumber() > 0)
                description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
            else
                description = String.format(Locale.US, formatString, 1);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_CONVERSATION_UNLIMITED.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_CONVERSATION_UNLIMITED);
            if (userEarning.getChallengeNumber() > 0)
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
            else
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), 1);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_WEB.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_WEB);
            // Web, social, news, login, rate-us and similar branches pass only the coin count, so
            // their resources have a single placeholder.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_FACEBOOK.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_FACEBOOK);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_NEWS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_NEWS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LOGIN_FACEBOOK.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LOGIN_FACEBOOK);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LOGIN_GOOGLEPLUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LOGIN_GOOGLEPLUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.INVITE.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_INVITE);
            // An empty string fills the resource's second placeholder, so that slot shows nothing
            // after the coin count.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), "");
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.MISC_RATE_US.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_MISC_RATE_US);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.UNLOCKED_DAY.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_UNLOCKED_DAY);
            // Unlocking a day passes only the challenge number and no coin count.
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PURCHASE_COINS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PURCHASE_COINS);
            // Purchases follow the same rule of showing 1 when the challenge number is zero or
            // less.
            if (userEarning.getChallengeNumber() > 0)
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
            else
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), 1);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.BUY_COINS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_BUY_COINS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.BORROWED_FROM_FRIEND.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_BORROWED_FROM_FRIEND);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), "");
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.SENT_TO_FRIEND.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_SENT_TO_FRIEND);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), "");
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.SYLENEX_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_SYLENEX_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.QUIZ_RESPONSE.toString()) ||
                userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.QUIZ_RESPONSE_CONVERSATION.toString()) ||
                userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.QUIZ_RESPONSE_SPEED_READING.toString()) ||
                userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.QUIZ_RESPONSE_READING_COMP.toString()) ||
                userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.QUIZ_RESPONSE_LISTENING.toString())) {
            // Five quiz-response sources share this one resource, each showing only the coin
            // count.
            String formatString = activity.getResources().getString(R.string.my_coins_details_QUIZ_RESPONSE);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.ARTICLE_READING.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_ARTICLE_READING);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.ARTICLE_READING_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_ARTICLE_READING_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.NEWS_READING.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_NEWS_ARTICLE_READING);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.NEWS_READING_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_NEWS_READING_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedVia().equals(UserEarning.EarnedVia.CHAT_PREMIUM_ASK)) {
            // These two branches compare getEarnedVia() with the enum constant directly instead of
            // comparing strings, and use the resource text as is, with no formatting.
            description = activity.getResources().getString(R.string.my_coins_details_CHAT_PREMIUM_ASK);
        } else if (userEarning.getEarnedVia().equals(UserEarning.EarnedVia.CHAT_PREMIUM_REFUND)) {
            description = activity.getResources().getString(R.string.my_coins_details_CHAT_PREMIUM_REFUND);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_CONVERSATION_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_CONVERSATION_B2B_BONUS);
            if (userEarning.getChallengeNumber() > 0)
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
            else
                description = String.format(Locale.US, formatString, userEarning.getCoinCount(), "", 1);
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LEARN_B2B_LESSON_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LEARN_B2B_LESSON_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.VIDEO_LEARNING.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_WATCH_VIDEO);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }  else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.AUDIO_LEARNING.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LISTEN_AUDIO);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_SANGRIA_B2B);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_JUMBLE_BEE_B2B);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_CONVERSATION_UNLIMITED_PREMIUM.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_CONVERSATION_B2B);
            // Unlimited premium conversations reuse the B2B conversation resource, including the
            // shortName argument.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }  else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.VIDEO_LEARNING_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_WATCH_VIDEO_BONUS);
            // These video and audio bonus branches also take the three-argument shape with
            // shortName in the middle.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.AUDIO_LEARNING_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LISTEN_AUDIO_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.VIDEO_LEARNING_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_WATCH_VIDEO_B2B);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.AUDIO_LEARNING_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LISTEN_AUDIO_B2B);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SPEED_GAME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_detailsPRACTICE_SPEED_GAME_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_SANGRIA_B2B_BONUS);
            // The B2B bonus branches from here to the flip-game B2B branch all use the
            // three-argument shape: coin count, shortName, challenge number.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_JUMBLE_BEE_B2B_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_FLIP_GAME_B2B_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_SUCCINCT_GAME_B2B_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());

        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.VIDEO_LEARNING_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_VIDEO_LEARNING_B2B_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.AUDIO_LEARNING_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_AUDIO_LEARNING_B2B_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_FLIP_GAME_B2B);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LEARN_LESSON_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_LEARN_LESSON_B2B_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_SUCCINCT_GAME_B2B);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.AUDIO_LEARNING.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_AUDIO_LEARNING);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_CONVERSATION_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_CONVERSATION_B2B);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.SEE_SAMPLE_RESUME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_SEE_SAMPLE_RESUME_BONUS);
            // The resume, call-scheduling and cover-letter bonuses pass only the challenge number.
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.RESUME_FEEDBACK_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_RESUME_FEEDBACK_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.RECORD_REVIEW_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_RECORD_REVIEW_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.SCHEDULE_CALL_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_SCHEDULE_CALL_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.COVER_LETTER_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_COVER_LETTER_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        }  else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_PRONUNCIATION_GAME_B2B_BONUS);
            // The pronunciation-game B2B branches use the three-argument shape with shortName.
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_PRONUNCIATION_GAME_B2B);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_SUCCINCT_GAME);
            // Unlimited game sources map to the plain game resources and pass the coin count and
            // challenge number.
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_FLIP_GAME_UNLIMITED.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_FLIP_GAME);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_UNLIMITED.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_ADJECTIVE_GAME);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());

        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_PRONUNCIATION_GAME);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.AUDIO_LEARNING_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            // All revision bonuses share one resource, and the second argument is a literal
            // English feature name rather than a localized string, so that part of the text is
            // English in every language.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),"Audio");
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.VIDEO_LEARNING_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),"Video");
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_FAST_READING_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),"Speed Reading");
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_FLIP_GAME_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),"Flip Game");
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LEARN_LESSON_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),"Lesson");
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),"Adjective Game");
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.NEWS_READING_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),"News Reading");
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),"Succinct Game");
        }
        else if(userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_FAST_READING);
            // Unlimited fast reading uses the fast-reading resource with the coin count and
            // challenge number.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.ARTICLE_READING_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_ARTICLE_READING_B2B_BONUS);
            // Article-reading B2B branches follow the three-argument shape with shortName.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.ARTICLE_READING_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_ARTICLE_READING_B2B);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.DESCRIPTION_GAME.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_DESCRIPTION_ARTICLE_READING);
            // Description-game entries reuse the article-reading description resources and pass
            // only the challenge number.
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.DESCRIPTION_GAME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_DESCRIPTION_ARTICLE_READING_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.DESCRIPTION_GAME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_ARTICLE_READING_B2B_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.DESCRIPTION_GAME_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_ARTICLE_READING_B2B);
            // The description-game B2B bonus uses the article-reading B2B resource with the
            // three-argument shape.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_READNREPEAT_GAME);
            // The read-and-repeat and listen-and-repeat branches take the coin count and challenge
            // number.
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_READNREPEAT_GAME_BONUS);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_LISTENREPEAT_GAME);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_PRACTICE_LISTENREPEAT_GAME_BONUS);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_trivia_game);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME_B2B.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_trivia_game_B2B);
            // Trivia B2B variants insert shortName; the plain trivia variants pass two arguments.
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_trivia_game_BONUS);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME_B2B_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_trivia_game_B2B_BONUS);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(),Defaults.getInstance(activity).shortName, userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME_REVISION_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_REVISION_BONUS);
            // Trivia revision bonuses use the shared revision resource with a literal feature
            // name.
            description =String.format(Locale.US, formatString, userEarning.getCoinCount(),"Trivia Game");
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.COKE_SHARE.toString())) {
            String formatString = activity.getResources().getString(R.string.coke_share_msg);
            // Passes only the coin count.
            description =String.format(Locale.US, formatString, userEarning.getCoinCount());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LIVE_QUIZ.toString())) {
            String formatString = activity.getResources().getString(R.string.live_quiz);
            description =String.format(Locale.US, formatString, userEarning.getCoinCount());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.FIRST_TESTOUT.toString())) {
            // A fixed literal rather than a string resource, so this text is not localized.
            description ="Initial Tesout";
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.VERIFIED_TRANSLATION.toString())) {
            String formatString =activity.getString(R.string.my_coins_details_VERIFIED_TRANSLATION);
            // Math.abs drops the sign before formatting; for example, -30 becomes 30. The coin
            // column next to it still shows the signed value.
            description = String.format(Locale.US, formatString, Math.abs(userEarning.getCoinCount()));
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.LEARN_LESSON_DOUBLER_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_lesson_doubler_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.MULTIPLAYER_GAME.toString())) {
            String formatString =activity.getString(R.string.my_coins_details_MULTIPLAYER_GAME);
            // Also formats the magnitude of the coin count, so a multiplayer loss and a win of the
            // same size give the same description text.
            description = String.format(Locale.US, formatString, Math.abs(userEarning.getCoinCount()));
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SANGRIA_DOUBLER_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_sangria_doubler_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.DAILY_COINS_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_daily_BONUS);
            // Daily bonus text takes only the coin count.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.DAILY_COINS_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_daily_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.QUIZATHON_HW_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_quizathon_BONUS);
            // The quizathon and spellathon bonuses format only the coin count.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.SPELLATHON_HW_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_spellathon_BONUS);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_QUIZATHON_GAME.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_sangria_multiplayer);
            // The quizathon and spellathon game entries map to the multiplayer sangria and jumble
            // resources, with the coin count and challenge number.
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_QUIZATHON_GAME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_sangria_multiplayer_bonus);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SPELLATHON_GAME.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_jumble_multiplayer);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        } else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.PRACTICE_SPELLATHON_GAME_BONUS.toString())) {
            String formatString = activity.getResources().getString(R.string.my_coins_details_jumble_multiplayer_bonus);
            description = String.format(Locale.US, formatString, userEarning.getCoinCount(), userEarning.getChallengeNumber());
        }
        else if (userEarning.getEarnedViaString().equals(UserEarning.EarnedVia.BOOK_DEMO_CLASS.toString())) {
            // Uses the resource text without formatting.
            description = activity.getResources().getString(R.string.demo_class_booked);
        }

        // Returns whatever the matched branch set, or the initial empty string when no branch
        // matched.
        return description;
    }

    /**
     * The View Holder for the listItem layout.
     */
    public class ViewHolder {
        /**
         * A holder from a date layout has only dateView set. A holder from the coin-history layout
         * sets the other four fields and leaves dateView null. As a non-static inner class, each
         * holder also keeps a reference to its adapter.
         */
        public TextView earnedViaView;
        public TextView coinView;
        /**
         * Shows the running balance taken from the row-aligned balance list and formatted by the
         * option chosen in getView.
         */
        public TextView balanceView;
        /**
         * Visible only on the trailing row. Its click listener opens the mail chooser, and its
         * text is underlined each time that row is bound.
         */
        public TextView errorView;
        /**
         * Set only for header rows and read only when a recycled header view is bound again.
         */
        public TextView dateView;
    }
}
