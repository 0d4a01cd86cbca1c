/*
 * Shows a teacher's live classes inside a host profile screen, which must be a UserPublicProfile
 * because it is cast to that type throughout: a seven-day availability chart, a priced list of
 * classes with booking buttons, header stats and up to three reviews. onCreateView starts three
 * AsyncTasks. SlotsTask turns the host's slot data into the availability JSON and then draws it,
 * CreditsTask reads the private-class credit balance and the class list, and ReviewsTask loads
 * reviews. Each booking button compares the shared credits field against a price. With enough
 * credits it opens ChooseTeacherSlotActivity or a confirm dialog that runs BookSessionTask; with
 * too few it leads to a buy-credit dialog and payment screens, whose result adds to credits.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.teachers.CAChatWithTeachers;
import com.SyleNex.teachers.CAFindTeacherActivityNew;
import com.SyleNex.teachers.ChooseTeacherSlotActivity;
import com.SyleNex.teachers.TeacherSlotData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements P2CreditsUpdateListener so that P2CreditsManager.fetch(this) reports back through
 * onCreditsUpdate. Both the availability card click and requestCreditsThenBook start that fetch.
 */
public class TeacherLiveClassesFragment extends CAFragment implements P2CreditsUpdateListener
{
    /**
     * Request codes checked in onActivityResult. buyCredits launches both payment screens with
     * BUY_CREDIT_REQUEST, and the slot chooser is launched with BUY_SESSION_REQUEST.
     */
    public static final int BUY_CREDIT_REQUEST = 51;
    public static final int BUY_SESSION_REQUEST = 5555;
    /**
     * Set from getActivity() in onCreateView and read by tasks and click handlers afterwards; code
     * that runs before onCreateView finds it null.
     */
    private Activity activity;
    private ViewGroup rootView;
    private NonScrollListView classList;
    private ReviewListAdapter reviewAdapter;
    private ListView reviewList;
    private CardView reviewListContainer;
    /**
     * Balance in credit units. CreditsTask sets it to max minus taken, onActivityResult adds to it
     * and then overwrites it from getUserCredits, and every booking button compares against it. A
     * value of exactly zero makes showBuyCreditDialog skip its dialog.
     */
    private float credits;
    @Nullable
    private JSONObject pendingBooking;
    private ClassListAdapter classAdapter;
    /**
     * Each task is kept so that a later onCreateView can cancel the running one before starting a
     * new one; cancelling stops its onPostExecute from running.
     */
    private SlotsTask slotsTask;
    private CreditsTask courseTask;
    private ReviewsTask reviewsTask;
    /**
     * Shared by both dialogs. Their button listeners read this field when clicked, so they act on
     * whichever dialog was created last.
     */
    private AlertDialog dialog;
    TeacherListDB teacher;
    /**
     * Backing list of ReviewListAdapter. onCreateView clears it before starting ReviewsTask, and
     * it is only added to in ReviewsTask.onPostExecute on the UI thread.
     */
    private ArrayList<HashMap<String, String>> reviews = new ArrayList<>();
    private TextView moreReviews;
    /**
     * Holds the "success" array from the most recent booking reply.
     */
    private JSONArray successSessions;
    private BookSessionTask bookTask;
    TextView availabilityTitle;
    /**
     * Up to seven day objects, each with "day", "date" and a "slots" array of {"start","end"} time
     * strings in H:mm form. buildList writes it and setupAvailability reads it.
     */
    private JSONArray availability = new JSONArray();
    CardView availabilityLayout;
    /**
     * Written by CreditsTask on its background thread and read in its onPostExecute.
     */
    private ArrayList<PremiumListTable> classes;

    public TeacherLiveClassesFragment() {
    }

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Draws the availability chart into seven bar layouts, where each bar is 130dp tall and stands
     * for 24 hours. It first adds three grey 1dp gridlines to each bar, then adds one green view
     * per slot, placed and sized by the slot's hours. SlotsTask.onPostExecute calls it on the UI
     * thread. It only adds views, so a second call draws on top of the first.
     */
    private void setupAvailability() {
        System.out.println("robinn setupAvailability");
        RelativeLayout bar1 = (RelativeLayout) rootView.findViewById(R.id.bar1);
        RelativeLayout bar2 = (RelativeLayout) rootView.findViewById(R.id.bar2);
        RelativeLayout bar3 = (RelativeLayout) rootView.findViewById(R.id.bar3);
        RelativeLayout bar4 = (RelativeLayout) rootView.findViewById(R.id.bar4);
        RelativeLayout bar5 = (RelativeLayout) rootView.findViewById(R.id.bar5);
        RelativeLayout bar6 = (RelativeLayout) rootView.findViewById(R.id.bar6);
        RelativeLayout bar7 = (RelativeLayout) rootView.findViewById(R.id.bar7);

        ArrayList<RelativeLayout> bars = new ArrayList<>();
        bars.add(bar1);
        bars.add(bar2);
        bars.add(bar3);
        bars.add(bar4);
        bars.add(bar5);
        bars.add(bar6);
        bars.add(bar7);
        // The gridlines sit at quarter heights. With density 2, parentHeight is 260px and 260 / 4
        // = 65, so the lines fall at 65, 130 and 195 px, which mark 6:00, 12:00 and 18:00.
        for (int i = 0; i < bars.size(); i++) {
            for (int j = 0; j < 3; j++) {
                View view = new View(activity);
                view.setBackgroundColor(activity.getResources().getColor(R.color.grey_d));
                bars.get(i).addView(view);
                bars.get(i).measure(0, 0);
                // addView gave the child the parent's default RelativeLayout.LayoutParams, which
                // is why this cast holds and margins can be set.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

                int parentHeight = (int) (CAUtility.getDensity(activity) * 130);
                // Integer division runs before the multiply, so any remainder of parentHeight / 4
                // is dropped before scaling by j + 1.
                params.topMargin = parentHeight / 4 * (j + 1);
                params.height = (int) (CAUtility.getDensity(activity) * 1);
                view.setLayoutParams(params);
            }
        }


        TextView day1 = (TextView) rootView.findViewById(R.id.bar1Day);
        TextView day2 = (TextView) rootView.findViewById(R.id.bar2Day);
        TextView day3 = (TextView) rootView.findViewById(R.id.bar3Day);
        TextView day4 = (TextView) rootView.findViewById(R.id.bar4Day);
        TextView day5 = (TextView) rootView.findViewById(R.id.bar5Day);
        TextView day6 = (TextView) rootView.findViewById(R.id.bar6Day);
        TextView day7 = (TextView) rootView.findViewById(R.id.bar7Day);

        ArrayList<TextView> days = new ArrayList<>();
        days.add(day1);
        days.add(day2);
        days.add(day3);
        days.add(day4);
        days.add(day5);
        days.add(day6);
        days.add(day7);

        TextView date1 = (TextView) rootView.findViewById(R.id.bar1Date);
        TextView date2 = (TextView) rootView.findViewById(R.id.bar2Date);
        TextView date3 = (TextView) rootView.findViewById(R.id.bar3Date);
        TextView date4 = (TextView) rootView.findViewById(R.id.bar4Date);
        TextView date5 = (TextView) rootView.findViewById(R.id.bar5Date);
        TextView date6 = (TextView) rootView.findViewById(R.id.bar6Date);
        TextView date7 = (TextView) rootView.findViewById(R.id.bar7Date);
        ArrayList<TextView> dates = new ArrayList<>();
        dates.add(date1);
        dates.add(date2);
        dates.add(date3);
        dates.add(date4);
        dates.add(date5);
        dates.add(date6);
        dates.add(date7);

        // days, dates and bars are indexed by position and hold seven entries each, so
        // availability can feed at most seven columns. Any exception escapes to the outer catch
        // and stops drawing there, leaving the columns already drawn.
        try {
            for (int i = 0; i < availability.length(); i++) {
                days.get(i).setText(availability.getJSONObject(i).getString("day"));
                dates.get(i).setText(availability.getJSONObject(i).getString("date"));
                JSONArray slotList = availability.getJSONObject(i).getJSONArray("slots");

                if (slotList != null && slotList.length() > 0) {
                    for (int j = 0; j < slotList.length(); j++) {
                        float start = 0, end = 0;
                        try {
                            JSONObject slotObj = slotList.getJSONObject(j);
                            // Converts "H:mm" to fractional hours: "18:30" gives 18 + 30 / 60 =
                            // 18.5. A missing key is caught just below and leaves start and end at
                            // 0, which yields a zero-height view. A string without a colon throws
                            // an exception this catch does not handle, so it ends the whole chart.
                            start = (Float.parseFloat(slotObj.getString("start").split(":")[0]) + (Float.parseFloat(slotObj.getString("start").split(":")[1]) / 60));
                            end = (Float.parseFloat(slotObj.getString("end").split(":")[0]) + (Float.parseFloat(slotObj.getString("end").split(":")[1]) / 60));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int parentHeight = (int) (CAUtility.getDensity(activity) * 130);
                        View view = new View(activity);
                        view.setBackgroundColor(activity.getResources().getColor(R.color.ca_green));
                        bars.get(i).addView(view);
                        bars.get(i).measure(0, 0);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Maps hours onto the bar. With density 2 (parentHeight 260), the slot
                        // 18:30 to 21:00 gets topMargin 18.5 * 260 / 24 = 200 and height 2.5 * 260
                        // / 24 = 27 after truncation to int.
                        params.topMargin = (int) (start * parentHeight / 24);
                        params.height = (int) ((end - start) * parentHeight / 24);
                        System.out.println("robinn topMargin:" + params.topMargin + "/" + params.height + "/" + bars.get(i).getHeight());
                        view.setLayoutParams(params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The first call creates the adapter; later calls notify it, and a new list view gets it
     * attached. moreReviews is made visible here but never hidden.
     */
    private void refreshReviewList(boolean hasMore) {
        // notifyDataSetChanged makes an attached list reread reviews after ReviewsTask has added
        // to it.
        if (reviewAdapter != null) {
            reviewAdapter.notifyDataSetChanged();
        } else {
            reviewAdapter = new ReviewListAdapter();
        }
        if (reviewList.getAdapter() != reviewAdapter) {
            reviewList.setAdapter(reviewAdapter);
            reviewList.setOnItemClickListener(reviewAdapter);
        }
        if(hasMore){
            moreReviews.setVisibility(View.VISIBLE);
        }

        reviewListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Confirm dialog for booking one class, reached from onTalkNow only when credits cover
     * featurePrice. On confirm with a connection it logs analytics, shows the host's progress, and
     * runs BookSessionTask with the table. Without a connection it shows a network toast. Either
     * way the dialog closes. Any failure while building, such as a non-numeric price, is caught at
     * the end, and then no dialog appears.
     */
    private void showBookSessionDialog(PremiumListTable table) {
        try {
            dialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflaterLongRealism = LayoutInflater.from(activity);
            View layout = inflaterLongRealism.inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_red));
            TextView title = (TextView) layout.findViewById(R.id.titleText);
            String message = getString(R.string.book_session_message);
            float taritff = java.lang.Float.valueOf((table.internationalPrice));
            float tariffFinal = java.lang.Float.valueOf((table.featurePrice));
            String rupee = taritff + "";
            // For "$" the dialog shows internationalPrice, trimmed to an integer when whole, so
            // "12.0" shows as "12" and "12.5" stays "12.5". For any other currency it shows
            // featurePrice with the same trimming.
            if ("$".equalsIgnoreCase(teacher.currency)) {
                if (taritff % 1 == 0) {
                    rupee = (int) (taritff) + "";
                }
            } else {
                if (tariffFinal % 1 == 0) {
                    rupee = (int) (tariffFinal) + "";
                } else {
                    rupee = tariffFinal + "";
                }
            }
            // The string resource's placeholders take teacher name, session time and currency plus
            // price, in that order; Locale.US keeps a dot as the decimal separator.
            message = String.format(Locale.US, message, teacher.name, teacher.sessionTime, teacher.currency + rupee);
            negativeButton.setText("CANCEL");
            positiveButton.setText("CONFIRM");
            title.setText(message);
            builder.setView(layout);
            builder.setInverseBackgroundForced(true);
            dialog = builder.create();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CAUtility.isConnectedToInternet(activity)) {
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("TeacherHelloCode", teacher.helloCode);
                            params.put("TeacherClass", table.featureName);
                            params.put("analyticsVersion", "v2");
                            CAUtility.event(activity, "TeacherSlotSelected", params);
                            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, table.featureName + ": TeacherSlotSelected");
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                        ((UserPublicProfile) activity).progressVisibility(View.VISIBLE);
                        // Cancelling the earlier task keeps its onPostExecute from running, so
                        // only the result of the latest confirm is shown.
                        if (bookTask != null) {
                            bookTask.cancel(true);
                        }
                        bookTask = new BookSessionTask();
                        bookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, table);
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                    dialog.dismiss();
                }
            });
            // Showing a dialog on a destroyed activity fails, so the show is skipped in that case.
            if (!CAUtility.isActivityDestroyed(activity)) {
                dialog.show();
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Explains a credit shortfall and offers to buy. All figures come from table.featurePrice,
     * table.internationalPrice and the credits field. When credits is exactly 0 it goes straight
     * to buyCredits without a dialog. Analytics failures are swallowed separately so they cannot
     * stop the dialog.
     */
    private void showBuyCreditDialog(String required, PremiumListTable table) {
        if (credits == 0) {
            //dont show dailog in this case.
            buyCredits(table);
            return;
        }
        try {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("TeacherHelloCode", teacher.helloCode);
                params.put("TeacherClass", table.featureName);
                params.put("analyticsVersion", "v2");
                CAUtility.event(activity, "TeacherBuyCreditPopup", params);
                CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, table.featureName + ": TeacherBuyCreditPopup");

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflaterLongRealism = LayoutInflater.from(activity);
            View layout = inflaterLongRealism.inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_red));
            TextView title = (TextView) layout.findViewById(R.id.titleText);
            String message = getString(R.string.credit_low_balance);
            float requiredCredits = java.lang.Float.valueOf(table.featurePrice);
            float remainingCredits = requiredCredits - credits;
            String credit = null;

            String requiredCreditStr = requiredCredits + "";
            // Whole values lose the trailing ".0": 5.0f becomes "5", while 2.5f stays "2.5". The
            // same trimming is repeated for available and remaining amounts below.
            if (requiredCredits % 1 == 0) {
                requiredCreditStr = (int) (requiredCredits) + "";
            } else {
                requiredCreditStr = requiredCredits + "";
            }
            String availableCreditStr = credits + "";
            if (credits % 1 == 0) {
                availableCreditStr = (int) (credits) + "";
            } else {
                availableCreditStr = credits + "";
            }


            float tariffFinal = java.lang.Float.valueOf(table.internationalPrice);
            String dollor = tariffFinal + "";
            // Non-"$" currencies show the required credits in place of a money amount.
            if ("$".equalsIgnoreCase(teacher.currency)) {
                if (tariffFinal % 1 == 0) {
                    dollor = (int) (tariffFinal) + "";
                }
            } else {
                dollor = requiredCreditStr;
            }
            String dollorAvailable = (credits) + "";
            // For "$" the available amount is credits / 65, and the remaining amount becomes
            // internationalPrice minus that quotient. For other currencies the remaining amount
            // stays featurePrice minus credits. Example: currency "Rs", featurePrice "5" and
            // credits 2 give required "5", available "2" and remaining "3".
            if ("$".equalsIgnoreCase(teacher.currency)) {
                float availableDollor = credits / 65;
                if (availableDollor % 1 == 0) {
                    dollorAvailable = (int) availableDollor + "";
                } else {
                    dollorAvailable = availableDollor + "";
                }
                remainingCredits = tariffFinal - availableDollor;

            } else {
                dollorAvailable = availableCreditStr;
            }
            String dollorRemaining = remainingCredits + "";
            if (remainingCredits % 1 == 0) {
                dollorRemaining = (int) remainingCredits + "";
            } else {
                dollorRemaining = remainingCredits + "";
            }

            // The singular "credit" is used for any value of 1 or less, so both 1 and 0.5 read
            // "credit".
            credit = (requiredCreditStr) + (requiredCredits > 1 ? " credits" : " credit");
            String availableCredit = availableCreditStr + (credits > 1 ? " credits" : " credit");

            // Nine arguments that must match the placeholders of credit_low_balance in order.
            // dollorRemaining and the last argument format remainingCredits the same way.
            message = String.format(Locale.US, message, credit, teacher.currency, dollor, availableCredit, teacher.currency, dollorAvailable, dollorRemaining, teacher.currency, remainingCredits % 1 == 0 ? (int) remainingCredits + "" : remainingCredits + "");
            negativeButton.setText("CANCEL");
            positiveButton.setText("BUY NOW");
            title.setText(message);
            builder.setView(layout);
            builder.setInverseBackgroundForced(true);
            dialog = builder.create();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Dismissing first and then calling buyCredits means a return from payment
                    // lands back on this fragment with no dialog open.
                    buyCredits(table);
                }
            });
            if (!CAUtility.isActivityDestroyed(activity)) {
                dialog.show();
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                t.printStackTrace();
            }
        }
    }


    /**
     * Picks between booking and buying for one class. credits of at least featurePrice opens the
     * confirm dialog, so featurePrice "3" with credits 3 books; with credits 2.5 it leads to the
     * buy dialog. All three price fields are parsed first with no catch, so a non-numeric value in
     * any of them throws out of the method before either dialog.
     */
    private void onTalkNow(PremiumListTable table) {
        float singleClassTariff = java.lang.Float.valueOf(table.internationalPrice);
        float bulkDiscount = java.lang.Float.valueOf(table.bulkClassDiscount);
        float singleClassTariffFinal = java.lang.Float.valueOf(table.featurePrice);
        float singleClassTariffWithDiscount = singleClassTariff * (100 - bulkDiscount) / 100;
        float singleClassTariffFinalWithDiscount = singleClassTariffFinal * (100 - bulkDiscount) / 100;

        if (credits >= java.lang.Float.valueOf(table.featurePrice)) {
            showBookSessionDialog(table);
        } else {
            showBuyCreditDialog(table.featurePrice, table);
        }

    }


    /**
     * Runs on SlotsTask's background thread. It groups the slots by weekday abbreviation, lays out
     * the next seven days starting today with dd/MM dates, and rebuilds availability from the two.
     * The grouping key is only the weekday name, so slots on the same weekday in different weeks
     * share one column. Any failure is caught, and availability then keeps whatever value it held
     * at that point.
     */
    public void buildList(ArrayList<TeacherSlotData> slotLists) {
        try {
            ArrayList<String> dayNameList = new ArrayList<>();
            dayNameList.add("Mon");
            dayNameList.add("Tue");
            dayNameList.add("Wed");
            dayNameList.add("Thu");
            dayNameList.add("Fri");
            dayNameList.add("Sat");
            dayNameList.add("Sun");

            ArrayList<String> days = new ArrayList<>();
            ArrayList<String> dates = new ArrayList<>();
            HashMap<String, String> slots = new HashMap<>();
            for (TeacherSlotData slot : slotLists) {
                String day = getDayFormat(CAFindTeacherActivityNew.getTimeInMills(slot.slotStartDateTimeLocal));
                String startTime = slot.slotStartTimeLocal;
                String endTime = slot.slotEndTimeLocal;
                JSONArray slotList = new JSONArray();
                // Each day's list is kept as JSON text and reparsed on every append, so slots keep
                // their arrival order within a day.
                if (slots.containsKey(day)) {
                    String slotsList = slots.get(day);
                    slotList = new JSONArray(slotsList);
                }
                JSONObject dayObj = new JSONObject();
                dayObj.put("start", startTime);
                dayObj.put("end", endTime);
                slotList.put(dayObj);
                slots.put(day, slotList.toString());
                if (!days.contains(day)) {
                    days.add(day);
                }

            }
            Log.i("TeacherProfileTesting", "days = " + days);
            Log.i("TeacherProfileTesting", "temp = " + slots);

            // getDayFormat uses Locale.US, so today's name matches one entry of dayNameList. If
            // today is "Fri" (index 4), i runs 4..10 and i >= 7 wraps by subtracting 7, giving
            // Fri, Sat, Sun, Mon, Tue, Wed, Thu.
            String day = getDayFormat(Calendar.getInstance().getTime().getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            days.clear();
            int currentDayIndex = dayNameList.indexOf(day);
            for (int i = currentDayIndex; i < currentDayIndex + 7; i++) {
                if (i >= dayNameList.size()) {
                    days.add(dayNameList.get(i - 7));
                } else {
                    days.add(dayNameList.get(i));
                }
                dates.add(getDateFormat(calendar.getTime().getTime()));

                // Steps exactly 86,400,000 ms per day, starting at the current time.
                calendar.setTimeInMillis(calendar.getTimeInMillis() + (24 * 60 * 60 * 1000));
            }
            Log.i("TeacherProfileTesting", "days = " + days);
            Log.i("TeacherProfileTesting", "temp = " + slots);
            Log.i("TeacherProfileTesting", "date = " + dates);
            // Replaced before the UI update so that setupAvailability, which SlotsTask runs after
            // this method returns, reads the new array.
            availability = new JSONArray();

            // The first argument false selects the standard-time short name, even during daylight
            // time.
            TimeZone timezoneee = TimeZone.getTimeZone(TimeZone.getDefault().getID());
            String zoneName = timezoneee.getDisplayName(false, TimeZone.SHORT);
            // A detached fragment returns here, and availability is then the new empty array, so
            // setupAvailability draws only gridlines.
            if (!isAdded()) return;
            // This method runs off the UI thread, so the title is set through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    availabilityTitle.setText("Upcoming Availability (" + zoneName + ")");

                }
            });

            for (int i = 0; i < days.size(); i++) {

                String dayLocal = days.get(i);
                // A day with no slots gets an empty "slots" array, and the day name is stored
                // upper-cased, as in "FRI".
                String slotsList = slots.get(dayLocal);
                JSONArray listArray = new JSONArray();
                if (slotsList != null) {
                    listArray = new JSONArray(slotsList);
                }
                JSONObject dayObj = new JSONObject();
                dayObj.put("day", dayLocal.toUpperCase());
                dayObj.put("date", dates.get(i));
                dayObj.put("slots", listArray);
                availability.put(dayObj);
            }


            Log.i("TeacherProfileTesting", "days = " + days);
            Log.i("TeacherProfileTesting", "temp = " + slots);
            Log.i("TeacherProfileTesting", "avalilabilityData = " + availability);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats in the default time zone with Locale.US as "dd/MM", so the fifth of March gives
     * "05/03".
     */
    public String getDateFormat(long timestamp) {
        Date date = new Date(timestamp);
        int num = date.getDate();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Returns the short English weekday of the timestamp in the default time zone, one of "Mon"
     * through "Sun".
     */
    public String getDayFormat(long timestamp) {
        Date date = new Date(timestamp);
        int num = date.getDate();
        DateFormat dateFormat = new SimpleDateFormat("E", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * After a successful credit purchase it marks the host's result OK and adds the "result" extra
     * to credits straight away, so the next button check sees the new balance. A background thread
     * then reloads the balance from getUserCredits and overwrites the field with element 0. The
     * extra must be an integer string, since Integer.valueOf rejects a value like "2.5".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BUY_CREDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
            if (data != null) {
                // This local String hides the field, which is why the addition goes through
                // this.credits.
                String credits = data.getStringExtra("result");
                if (CAUtility.isValidString(credits)) {
                    this.credits += Integer.valueOf(credits);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        float[] credits = CAUtility.getUserCredits(activity);
                        TeacherLiveClassesFragment.this.credits = credits[0];
                    }
                }).start();
            }
        }
        // A booked session only marks the host's result OK; nothing on this screen is reloaded.
        if (requestCode == BUY_SESSION_REQUEST && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Finds the views, takes activity and teacher from the host, and then starts the slots,
     * credits and reviews tasks, cancelling any earlier run of each. The header stats are filled
     * from teacher afterwards. The tasks read activity and teacher, so both are set before any
     * task starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_teacher_profile_live_classes, container, false);
        classList = (NonScrollListView) rootView.findViewById(R.id.class_list);
        reviewList = (ListView) rootView.findViewById(R.id.review_list);
        this.reviewListContainer = (CardView) rootView.findViewById(R.id.review_list_Contianer);
        this.moreReviews = (TextView) rootView.findViewById(R.id.moreReview);
        availabilityTitle = (TextView) rootView.findViewById(R.id.availabilityTitle);
        availabilityLayout = (CardView) rootView.findViewById(R.id.availablityLayout);
        // The listener reads the activity field when clicked, so it can be registered before that
        // field is assigned below.
        moreReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserPublicProfile) activity).launchReviews("Class Reviews","class");
            }
        });
        activity = getActivity();

        JSONArray array = new JSONArray();
        try {
            array = new JSONArray("[{ \"title\": \"Title1\", \"description\": \"Description1\", \"image\": \"\" }, { \"title\": \"Title2\", \"description\": \"Description2\", \"image\": \"\" }, { \"title\": \"Title3\", \"description\": \"Description3\", \"image\": \"\" }]");
            // Starting availability, which setupAvailability draws if buildList fails before
            // replacing it, for example when the host's slot list is null.
            availability = new JSONArray("[{ \"day\": \"THU\", \"slots\": [{ \"start\": \"12:30\", \"end\": \"14:00\" }, { \"start\": \"18:30\", \"end\": \"21:00\" }] }, { \"day\": \"FRI\", \"slots\": [{ \"start\": \"10:30\", \"end\": \"12:00\" }, { \"start\": \"15:30\", \"end\": \"17:00\" }] }, { \"day\": \"SAT\", \"slots\": [{ \"start\": \"12:30\", \"end\": \"14:00\" }, { \"start\": \"18:30\", \"end\": \"21:00\" }] }, { \"day\": \"SUN\", \"slots\": [{ \"start\": \"12:30\", \"end\": \"14:00\" }, { \"start\": \"18:30\", \"end\": \"21:00\" }] }, { \"day\": \"MON\", \"slots\": [{ \"start\": \"12:30\", \"end\": \"14:00\" }, { \"start\": \"18:30\", \"end\": \"21:00\" }] }, { \"day\": \"TUE\", \"slots\": [{ \"start\": \"12:30\", \"end\": \"14:00\" }, { \"start\": \"18:30\", \"end\": \"21:00\" }] }, { \"day\": \"WED\", \"slots\": [{ \"start\": \"12:30\", \"end\": \"14:00\" }, { \"start\": \"18:30\", \"end\": \"21:00\" }] }]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shared teacher record that the booking paths write price, course and count fields into
        // before passing it as the "item" extra.
        teacher = ((UserPublicProfile) activity).data;
        Log.i("ChatTesting", "2. teacherItem = " + teacher);
        if (slotsTask != null) {
            slotsTask.cancel(true);
        }
        slotsTask = new SlotsTask();
        slotsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Log.d("TEacherBulkPlan","Tutorial async started ");
        if (courseTask != null) {
            courseTask.cancel(true);
        }
        courseTask = new CreditsTask();
        courseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (reviewsTask != null) {
            reviewsTask.cancel(true);
        }
        // Cleared before the new ReviewsTask so a recreated view does not show reviews twice; the
        // cancelled older task never adds its rows.
        reviews.clear();
        reviewsTask = new ReviewsTask();
        reviewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // One catch covers all the header stats, so the first failure leaves every later stat
        // unset. Integer.valueOf rejects a score such as "4.5", which stops the block at the
        // progress bar.
        try {
            Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
            CAUtility.setFontToAllTextView(getActivity(), rootView.findViewById(R.id.horizontalScrollViewTeacher), typeface);
            TextView helloScoreTextView = (TextView) rootView.findViewById(R.id.helloScoreTeacher);
            helloScoreTextView.setText(teacher.helloScore);
            if (CAUtility.isValidString(teacher.helloScore)) {
                ProgressBar helloScoreProgress = (ProgressBar) rootView.findViewById(R.id.helloenglish_score);
                helloScoreProgress.setProgress(Integer.valueOf(teacher.helloScore));
            }

            TextView classesTakenTextView = (TextView) rootView.findViewById(R.id.classesTakenTeacher);
            classesTakenTextView.setText(teacher.classesTaken);

            TextView coursesTaughtTextView = (TextView) rootView.findViewById(R.id.coursesTaughtTeacher);
            coursesTaughtTextView.setText(teacher.courseTaught);

            TextView reviewCount = (TextView) rootView.findViewById(R.id.reviews);
            // The ratings label stays in its layout state unless the review count is positive.
            if(teacher.reviews > 0) {
                reviewCount.setText("Ratings("+teacher.reviews+")");
                reviewCount.setVisibility(View.VISIBLE);
            }
            LinearLayout ratingBarLayout = (LinearLayout) rootView.findViewById(R.id.ratingLayout);
            if (CAUtility.isValidString(teacher.rating)) {
                float rating = java.lang.Float.valueOf(teacher.rating);
                TextView textView = (TextView) rootView.findViewById(R.id.teacherRating);
                // Shown with one decimal place, so a rating of "4" reads "4.0".
                textView.setText(String.format(Locale.US, "%.1f", rating));
                if (CAUtility.isValidString(teacher.rating) && !"-1".equalsIgnoreCase(teacher.rating)) {
                    float ratingFloat = java.lang.Float.valueOf(teacher.rating);
                    if (ratingFloat > 0) {
                        // 6dp of bar width per rating point: a rating of 4.5 at density 2 gives
                        // 4.5 * 6 * 2 = 54 px. A rating of "-1" or 0 or less leaves the width
                        // unchanged.
                        ratingBarLayout.getLayoutParams().width = (int) (ratingFloat * 6 * CAUtility.getDensity(getActivity()));
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return rootView;

    }

    /**
     * Callback from P2CreditsManager.fetch. It hides the host's loading layout, and on error it
     * clears pendingBooking and shows the error. Otherwise it opens ChooseTeacherSlotActivity for
     * BUY_SESSION_REQUEST. With pendingBooking set it copies the chosen class's prices, course id
     * and count into teacher. When pendingBooking is null, as on the availability card path,
     * reading it throws, and the catch books one class with the "upcoming" extras instead.
     */
    @Override
    public void onCreditsUpdate(@NonNull Set<P2Credit> credits, @Nullable String error) {
        if (getActivity() == null) return;
        ((UserPublicProfile) getActivity()).loadingLayout.setVisibility(View.GONE);
        if (error != null) {
            pendingBooking = null;
            CAUtility.showToast(error);
            return;
        }
        Intent intent = new Intent(getActivity(), ChooseTeacherSlotActivity.class);
        try {
            PremiumListTable item = (PremiumListTable) pendingBooking.get("premiumListTable");
            int count = pendingBooking.getInt("count");
            teacher.credits = item.featurePrice;

            // "$" teachers are charged internationalPrice; all others featurePrice. The credit
            // cost is always featurePrice.
            if ("$".equalsIgnoreCase(teacher.currency)) {
                teacher.price = item.internationalPrice;
            } else {
                teacher.price = item.featurePrice;
            }
            teacher.courseId = item.featureId + "";
            teacher.numberofClasses = count;
            intent.putExtra("topicId", item.featureId + "");
            intent.putExtra("courseName", item.featureName);
        } catch (Throwable t) {
            teacher.numberofClasses = 1;
            intent.putExtra("calledFrom", "upcoming");
            intent.putExtra("callFromSlot", true);

        }
        // totalCredits comes from the credits field as last set by CreditsTask or
        // onActivityResult.
        teacher.totalCredits = this.credits;
        intent.putExtra("item", teacher);
        startActivityForResult(intent, BUY_SESSION_REQUEST);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

        pendingBooking = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Page visibility hook from CAFragment: showing the page logs a "TeacherClassesShown"
     * analytics event, and hiding it calls onHidden, which is empty.
     */
    @Override
    public void setVisibility(boolean visible){
        Log.d("Logging", "Inside setVisibilty: "+visible);
        if (visible) {
            try {
                HashMap<String,String> params = new HashMap<>();
                params.put("TeacherHelloCode",teacher.helloCode);
                params.put("analyticsVersion","v2");
                CAUtility.event(activity,"TeacherClassesShown",params);
                CAAnalyticsUtility.sendEvent("Teacher",teacher.helloCode,"TeacherClassesShown");
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
        } else {
            onHidden();
        }
    }

    private void onHidden(){
    }


    /**
     * Builds availability in the background from the host's teacherSlotData and then draws it.
     * onPostExecute ignores the returned flag and always calls setupAvailability. If the host is
     * gone or the slot list is null, the exception is caught and the chart is drawn from
     * availability as it stands.
     */
    private class SlotsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ArrayList<TeacherSlotData> slotData = ((UserPublicProfile) getActivity()).teacherSlotData;
                buildList(slotData);
                return slotData.size() > 0;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean review) {
            setupAvailability();
        }
    }

    /**
     * Reads the private-class credit balance and the teacher's classes in the background. credits
     * becomes max minus taken, so max 10 and taken 3 give 7, and it is left unchanged when there
     * is no private-class entry. Classes come from PremiumListTable.getCourses with the
     * "teacher_class" type and the host's lower-cased helloCodeToSearch.
     */
    private class CreditsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            P2Credit privateClassCredits = P2CreditsManager.shared().update().get(P2Credit.KeyPrivateClasses);
            if (privateClassCredits != null) {
                credits = (privateClassCredits.max - privateClassCredits.taken);
            }
            classes = PremiumListTable.getCourses("teacher_class",((UserPublicProfile) activity).helloCodeToSearch.toLowerCase());
            return classes != null && classes.size() != 0;
        }

        @Override
        protected void onPostExecute(Boolean review) {
            // Re-setting the adapter makes the list reread its items, since setItems does not
            // notify it. The availability card only becomes clickable here, so with no classes
            // tapping it does nothing.
            if (review && classes.size() > 0) {
                if (classAdapter == null) {
                    classAdapter = new ClassListAdapter(classes);
                } else {
                    classAdapter.setItems(classes);
                }
                classList.setAdapter(classAdapter);
                classList.setVisibility(View.VISIBLE);
                availabilityLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            HashMap<String,String> params = new HashMap<>();
                            params.put("TeacherHelloCode",teacher.helloCode);
                            params.put("analyticsVersion", "v2");
                            CAUtility.event(getActivity(), "TeacherUpcomingSlotFetched", params);
                            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, "TeacherUpcomingSlotFetched");
                        } catch (Exception e){
                            if(CAUtility.isDebugModeOn){
                                e.printStackTrace();
                            }
                        }
                        ((UserPublicProfile) activity).loadingLayout.setVisibility(View.VISIBLE);
                        // This fetch runs with pendingBooking unset, which sends onCreditsUpdate
                        // down its one-class "upcoming" branch.
                        P2CreditsManager.shared().fetch(TeacherLiveClassesFragment.this);
                    }
                });
            } else {
                classList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the class and count in pendingBooking, shows the loading layout, and fetches credits;
     * onCreditsUpdate then opens the slot chooser. JSONObject on Android keeps the
     * PremiumListTable as a plain object, which is why onCreditsUpdate can cast it back. Any
     * failure here is swallowed.
     */
    private void requestCreditsThenBook(PremiumListTable table, int count) {
        try {
            this.pendingBooking = new JSONObject();
            this.pendingBooking.put("premiumListTable", table);
            this.pendingBooking.put("count", count);
            ((UserPublicProfile) activity).loadingLayout.setVisibility(View.VISIBLE);
            P2CreditsManager.shared().fetch(this);
        } catch (Throwable t) {

        }
    }

    /**
     * Opens the slot chooser directly for a bulk plan, after copying the class's credit cost, the
     * currency-dependent price, the course id, the class count and the current credits into
     * teacher. The result returns as BUY_SESSION_REQUEST.
     */
    private void openChooseSlot(PremiumListTable table, int numberofClasses) {
        teacher.credits = table.featurePrice;
        if ("$".equalsIgnoreCase(teacher.currency)) {
            teacher.price = table.internationalPrice;
        } else {
            teacher.price = table.featurePrice;
        }
        teacher.courseId = table.featureId + "";
        teacher.numberofClasses = numberofClasses;
        teacher.totalCredits = credits;
        Intent intent = new Intent(activity, ChooseTeacherSlotActivity.class);
        intent.putExtra("item", teacher);
        intent.putExtra("topicId", table.featureId + "");
        intent.putExtra("courseName", table.featureName);

        startActivityForResult(intent, BUY_SESSION_REQUEST);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Sends two analytics events and then picks a payment screen by the country derived from the
     * default time zone. For "india" it opens CAPaymentOptionActivity with the amount still
     * needed; other countries get CABuyCreditActivity with no amount. Both return as
     * BUY_CREDIT_REQUEST.
     */
    private void buyCredits(PremiumListTable table) {
        String country = CAUtility.getCountry(TimeZone.getDefault());
        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("TeacherHelloCode", teacher.helloCode);
            params.put("TeacherClass", table.featureName);
            params.put("analyticsVersion", "v2");
            CAUtility.event(activity, "TeacherCreditBuyClicked", params);
            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, table.featureName + ": TeacherCreditBuyClicked");

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            CAAnalyticsUtility.sendEvent("Teacher", "BuyCreditClickedFromPopup", "BuyCreditClickedFromPopup");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        if ("india".equalsIgnoreCase(country)) {
            if (!isAdded()) return;
            Intent intent = new Intent(getActivity(), CAPaymentOptionActivity.class);
            // With zero credits the raw featurePrice string is sent. Otherwise it sends the float
            // difference as text, so featurePrice "5" with credits 2 sends "3.0".
            if (credits == 0) {
                intent.putExtra("amount", table.featurePrice);
            } else {
                intent.putExtra("amount", (java.lang.Float.valueOf(table.featurePrice) - credits) + "");
            }
            // replaceAll takes a regex, but ":" has no special meaning there, so every colon is
            // simply removed from the title.
            intent.putExtra("description", table.featureTitle.replaceAll(":", ""));
            intent.putExtra("productName", "buy_credit");
            startActivityForResult(intent, BUY_CREDIT_REQUEST);
        } else {
            startActivityForResult(new Intent(activity, CABuyCreditActivity.class), BUY_CREDIT_REQUEST);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Rows for the teacher's classes. setItems swaps the list without notifying, so callers re-set
     * the adapter afterwards, as CreditsTask does.
     */
    class ClassListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<PremiumListTable> items;

        ClassListAdapter(ArrayList<PremiumListTable> items) {
            this.items = items;
        }

        @Override
        public PremiumListTable getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        void setItems(ArrayList<PremiumListTable> items) {
            this.items = items;
        }

        /**
         * Binds one class row through a cached ClassViewHolder. The single price uses "$" and
         * internationalPrice for "$" teachers and "Rs " with featurePrice for others, trimming
         * whole values so 12.0 shows "$12". priceRs always shows the raw featurePrice text after
         * "Approx. Rs ".
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ClassViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_teacher_live_class, parent, false);
                holder = new ClassViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ClassViewHolder) view.getTag();
            }
            final PremiumListTable item = getItem(position);
            holder.title.setText(item.featureTitle);
            holder.description.setText(item.featureDescription);
            float singleClassPrice = java.lang.Float.valueOf(item.internationalPrice);
            float singleClassPriceFinal = java.lang.Float.valueOf(item.featurePrice);
            String singleClassTariff = item.internationalPrice;
            String singleClassTarrifFinal = item.featurePrice;
            String singleClassDisccount = item.bulkClassDiscount;
            int noOfCourses = item.bulkClasses;
            if ("$".equalsIgnoreCase(teacher.currency)) {
                if (singleClassPrice % 1 == 0) {
                    holder.price.setText("$" + ((int) singleClassPrice));
                } else {
                    holder.price.setText("$" + singleClassPrice);
                }
            } else {
                if (singleClassPriceFinal % 1 == 0) {
                    holder.price.setText("Rs " + ((int) singleClassPriceFinal));
                } else {
                    holder.price.setText("Rs " + singleClassPriceFinal);
                }
            }

            holder.priceRs.setText("Approx. Rs " + singleClassTarrifFinal);
            holder.bulkClasses.setText(noOfCourses + " classes:");

            // Bulk price is unit price times bulkClasses times (100 - discount) / 100.
            // internationalPrice "10", 5 classes and discount "20" give 10 * 5 * 80 / 100 = 40,
            // shown as "$40". featurePrice "700" gives 2800, shown as "Approx. Rs 2800". bulkPrice
            // uses "$" whatever the teacher's currency.
            float bulkclassTariff = java.lang.Float.valueOf(singleClassTariff) * noOfCourses;
            float bulkclassTariffFinal = java.lang.Float.valueOf(singleClassTarrifFinal) * noOfCourses;
            bulkclassTariff = bulkclassTariff * (100 - java.lang.Float.valueOf(singleClassDisccount)) / 100;
            bulkclassTariffFinal = bulkclassTariffFinal * (100 - java.lang.Float.valueOf(singleClassDisccount)) / 100;


            holder.discount.setText("-" + singleClassDisccount + "%");
            if (bulkclassTariff % 1 == 0) {
                holder.bulkPrice.setText("$" + (int) bulkclassTariff);

            } else {
                holder.bulkPrice.setText("$" + bulkclassTariff);

            }
            if (bulkclassTariffFinal % 1 == 0) {
                holder.bulkPriceRs.setText("Approx. Rs " + (int) bulkclassTariffFinal);

            } else {
                holder.bulkPriceRs.setText("Approx. Rs " + bulkclassTariffFinal);

            }
            // The click handler recomputes the bulk total from internationalPrice and compares it
            // with credits. With bulkClasses above 0, enough credits open the slot chooser for
            // that many classes and too few show the buy dialog. In the example above that means
            // credits of at least 40 for 5 classes. With no bulk classes, credits of at least 1
            // start the one-class fetch path, and anything less shows the buy dialog.
            holder.bookSession.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        HashMap<String, String> params = new HashMap<>();
                        params.put("TeacherHelloCode", teacher.helloCode);
                        params.put("TeacherClass", item.featureName);
                        params.put("analyticsVersion", "v2");
                        CAUtility.event(activity, "TeacherClassSelected", params);
                        CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, item.featureName + ": TeacherClassSelected");

                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                    String singleClassTariff12 = item.internationalPrice;
                    String singleClassTarrifFinal12 = item.featurePrice;
                    String singleClassDisccount12 = item.bulkClassDiscount;
                    int noOfCourses12 = item.bulkClasses;
                    float bulkclassTariffFinal12 = java.lang.Float.valueOf(singleClassTariff12) * noOfCourses12;
                    bulkclassTariffFinal12 = bulkclassTariffFinal12 * (100 - java.lang.Float.valueOf(singleClassDisccount12)) / 100;
                    Log.d("TEacherBulkPlanInfoNew","mItm "+item.toString()+";"+ bulkclassTariffFinal12 +"totalCredits "+credits);
                    if (noOfCourses12 > 0) {
                        if (credits >= bulkclassTariffFinal12) {
                            openChooseSlot(item, noOfCourses12);
                        } else {
                            showBuyCreditDialog(bulkclassTariffFinal12+"" , item);
                        }
                        return;
                    }


                    if (credits >= 1 ) {
                        requestCreditsThenBook(item, 1);
                    } else {
                        showBuyCreditDialog("1" , item);
                    }
                }
            });
            holder.talkNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        HashMap<String, String> params = new HashMap<>();
                        params.put("TeacherHelloCode", teacher.helloCode);
                        params.put("TeacherClass", item.featureName);
                        params.put("analyticsVersion", "v2");
                        CAUtility.event(activity, "TeacherTalkNowClicked", params);
                        CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, item.featureName + ": TeacherTalkNowClicked");

                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    // Talk now goes through onTalkNow, which compares credits with featurePrice
                    // instead of the bulk total.
                    onTalkNow(item);
                }
            });


            // Rating Part
            String rating = item.rating;
            // Rows are recycled, so the count and rating width are reset on every bind before the
            // rating is applied.
            holder.reviewsCount.setVisibility(View.GONE);
            holder.ratingLayout.getLayoutParams().width = 0;
            if (CAUtility.isValidString(rating) && !"-1".equalsIgnoreCase(rating)) {
                float ratingFloat = java.lang.Float.valueOf(rating);
                if (ratingFloat > 0) {
                    // 15dp of width per rating point: a rating of "4" at density 2 gives 120 px.
                    // The count label shows the raw rating text in brackets, as in "(4)".
                    holder.ratingLayout.getLayoutParams().width = (int) (ratingFloat * 15 * CAUtility.getDensity(activity));
                    holder.reviewsCount.setText("("+item.rating+")");
                    holder.reviewsCount.setVisibility(View.VISIBLE);
                }
            }

            // Talk now appears only when the host's isOnline is 1.
            if (((UserPublicProfile) activity).isOnline == 1)
            holder.talkNow.setVisibility(View.VISIBLE);
            else
                holder.talkNow.setVisibility(View.GONE);

            // On the user's own profile the booking buttons and the bottom layout are hidden,
            // whatever the online state.
            if(((UserPublicProfile) activity).isUserProfile()){
                holder.bookSession.setVisibility(View.GONE);
                holder.talkNow.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        /**
         * Caches the row's view lookups so getView does not search the row again when it is
         * recycled.
         */
        class ClassViewHolder {
            TextView title;
            TextView description;
            TextView price;
            TextView priceRs;
            TextView bulkClasses;
            TextView bulkPrice;
            TextView bulkPriceRs;
            TextView discount;
            LinearLayout ratingLayout;
            TextView bookSession;
            RelativeLayout ratingRootLayout;
            TextView reviewsCount;
            TextView talkNow;
            LinearLayout bottomLayout;

            ClassViewHolder(View row) {
                title = (TextView) row.findViewById(R.id.courseTitle);
                description = (TextView) row.findViewById(R.id.courseDescription);
                price = (TextView) row.findViewById(R.id.classPrice);
                priceRs = (TextView) row.findViewById(R.id.classPriceRs);
                bulkClasses = (TextView) row.findViewById(R.id.bulkClasses);
                bulkPrice = (TextView) row.findViewById(R.id.bulkClassesPrice);
                bulkPriceRs = (TextView) row.findViewById(R.id.bulkClassesPriceRs);
                discount = (TextView) row.findViewById(R.id.discount);
                ratingLayout = (LinearLayout) row.findViewById(R.id.ratingLayout);
                bookSession = (TextView) row.findViewById(R.id.bookSession);
                ratingRootLayout = (RelativeLayout) row.findViewById(R.id.ratingRootLayout);
                reviewsCount = (TextView) row.findViewById(R.id.reviews);
                talkNow = (TextView) row.findViewById(R.id.talkNow);
                bottomLayout = (LinearLayout) row.findViewById(R.id.bottomLayout);
            }

        }
    }



    /**
     * Reads at most three reviews off the UI thread; on success they are added to the shared
     * reviews list.
     */
    private class ReviewsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Starts false; the size check sets it when there are more than three reviews, which it
         * caps at three.
         */
        boolean hasMore = false;
        /**
         * Filled on the background thread and only merged into the shared reviews list in
         * onPostExecute, so the adapter's list changes on the UI thread alone.
         */
        private final ArrayList<HashMap<String, String>> loadedReviews = new ArrayList<>();
        @Override
        protected Boolean doInBackground(Void... params) {
            // The host supplies the "class" reviews; this call runs off the UI thread.
            JSONArray reviewArray = ((UserPublicProfile) activity).getReviews("class");
            if(reviewArray != null && reviewArray.length() > 0) {
                int reviewSize = reviewArray.length();
                if(reviewSize > 3){
                    hasMore = true;
                    reviewSize = 3;
                }
                try {
                    for (int i = 0; i < reviewSize; i++) {
                        HashMap<String, String> rowItem = new HashMap<String, String>();
                        // getString throws on a missing key. The task then returns false, no row
                        // is added to reviews and the list is not refreshed.
                        rowItem.put("topicId", reviewArray.getJSONObject(i).getString("topicId"));
                        rowItem.put("title", reviewArray.getJSONObject(i).getString("title"));
                        rowItem.put("helloCode", reviewArray.getJSONObject(i).getString("helloCode"));
                        rowItem.put("rating", reviewArray.getJSONObject(i).getString("rating"));
                        rowItem.put("review", reviewArray.getJSONObject(i).getString("review"));
                        rowItem.put("image", reviewArray.getJSONObject(i).getString("image"));
                        rowItem.put("name", reviewArray.getJSONObject(i).getString("name"));

                        loadedReviews.add(rowItem);
                    }
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean review) {
            if (review) {
                reviews.addAll(loadedReviews);
                refreshReviewList(hasMore);
            }
        }
    }

    /**
     * Adapter over the fragment's reviews field, which it reads directly instead of keeping its
     * own copy; refreshReviewList attaches it and also registers it as the item click listener.
     */
    public class ReviewListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        public ReviewListAdapter() {

        }

        @Override
        public int getCount() {
            return reviews.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return reviews.get(i);
        }

        @Override
        public long getItemId(int i) {
            return getItem(i).hashCode();
        }

        /**
         * Inflates a row only when none is recycled, then binds the review text, the title, a
         * colored avatar circle, the image and the rating width. Rows built by ReviewsTask carry
         * no "loadmore" key, so every such row takes the content branch.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {

                view = getLayoutInflater().inflate(R.layout.listview_teacher_profile_review_row, viewGroup, false);

            }

            RelativeLayout rl          = (RelativeLayout)view.findViewById(R.id.task_layout);

            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
            final CACircularImageView imageView = (CACircularImageView) view.findViewById(R.id.task_image);
            final LinearLayout ratingLayout = (LinearLayout) view.findViewById(R.id.ratingLayout);
            TextView title = (TextView)view.findViewById(R.id.title);
            TextView subtitle = (TextView)view.findViewById(R.id.subtitle);
            TextView timeDate = (TextView) view.findViewById(R.id.date);
            TextView loadMore          = (TextView)view.findViewById(R.id.tvLoadMore);
            TextView noLoadMore          = (TextView)view.findViewById(R.id.tvNoMoreSearch);
            noLoadMore.setVisibility(View.GONE);
            if(!getItem(i).containsKey("loadmore")){
                loadMore.setVisibility(View.GONE);
                rl.setVisibility(View.VISIBLE);

            title.setText(getItem(i).get("review"));
            subtitle.setText(getItem(i).get("title"));
                // The circle color cycles by position through yellow, red, purple and light blue,
                // so position 5 (5 % 4 = 1) gets red.
                if (i % 4 == 0) {
                    imageLayout.setBackgroundResource(R.drawable.circle_yellow);
                } else if (i % 4 == 1) {
                    imageLayout.setBackgroundResource(R.drawable.circle_red);
                } else if (i % 4 == 2) {
                    imageLayout.setBackgroundResource(R.drawable.circle_purple);
                } else if (i % 4 == 3) {
                    imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
                }
            String image = getItem(i).get("image");
            // Glide loads the image with a person placeholder and a circle crop. With no image it
            // clears the view so a recycled row does not keep an earlier picture.
            if (image != null) {
                Glide.with(activity).load(image).apply (RequestOptions.placeholderOf (R.drawable.ic_person_black_24dp)).apply (RequestOptions.circleCropTransform()).into(imageView);
            } else {
                Glide.with(activity).clear(imageView);
            }
                String rating = getItem(i).get("rating");
                if (CAUtility.isValidString(rating)) {
                    // Width is the rating times 10, truncated to int, in dp: "4.5" gives 45dp, or
                    // 90 px at density 2. An empty rating sets the width to 0.
                    int finalRating = (int) (java.lang.Float.valueOf(rating) * 10);
                    ratingLayout.getLayoutParams().width = (int) (finalRating * CAUtility.getDensity(activity));
                } else {
                    ratingLayout.getLayoutParams().width = 0;
                }

            }

            return view;
        }

        /**
         * Opens the reviewer's profile in a new UserPublicProfile, passing the review's helloCode
         * together with fixed search and follow flags.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final HashMap<String, String> result = this.getItem(position);
            String helloCode = result.get("helloCode");
            Bundle newFragmentBundle = new Bundle();
            newFragmentBundle.putString("friendName", "");
            newFragmentBundle.putBoolean("isCalledFromSearch", true);
            newFragmentBundle.putString("isFollowing", "false");
            newFragmentBundle.putString("isFollower", "true");
            newFragmentBundle.putString("helloCode", helloCode);
            Intent newFragmentIntent = new Intent(activity, UserPublicProfile.class);
            newFragmentIntent.putExtras(newFragmentBundle);
            TeacherLiveClassesFragment.this.startActivity(newFragmentIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Books a session for one class with the server through callPHPActionSync. On success it
     * stores the session in TeacherSessionInfo and as JSON in preferences. It returns true on
     * success and also when the server sends an error message, which it keeps in error for
     * onPostExecute. It returns false when cancelled before the call.
     */
    private class BookSessionTask extends AsyncTask<PremiumListTable, Void, Boolean> {
        private PremiumListTable table;
        private String error;

        protected Boolean doInBackground(PremiumListTable... params) {
            this.table = params[0];
            // Cancellation is only checked before the server call; once the call has been sent the
            // task runs to the end.
            if (isCancelled()) {
                return false;
            } else {
                JSONArray slot = new JSONArray();
                String apiName = "bookTeacherSessionBySlotNew";
                ArrayList<CAServerParameter> slotData = new ArrayList();
                slotData.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                slotData.add(new CAServerParameter("teacher", "true"));
                slotData.add(new CAServerParameter("teacherHelloCode", teacher.helloCode));
                // The slot parameter is always the text of an empty JSON array, "[]".
                slotData.add(new CAServerParameter("slot", slot.toString()));
                slotData.add(new CAServerParameter("topicId", this.table.featureId + ""));

                try {
                    String responseCreateSession = CAServerInterface.callPHPActionSync(activity, apiName, slotData);
                    JSONObject successResponse = new JSONObject(responseCreateSession);
                    successSessions = successResponse.optJSONArray("success");

                    Log.i("ChatTesting", "teacherItem = " + teacher);
                    // Only the first entry of the success array is used for the session.
                    if(successSessions != null && successSessions.length() > 0) {
                        Preferences.put(activity, "RATE_TEACHER_SESSION", true);
                        JSONObject sessionSuccessObj = successSessions.optJSONObject(0);
                        String teacherId = teacher.id;
                        String teacherEmail  = teacher.email;
                        String description = teacher.name;
                        String imageUrl = teacher.image;
                        int sessionId = sessionSuccessObj.optInt("sessionId");
                        int ttl = sessionSuccessObj.optInt("ttl");
                        int selectedCourseId = table.featureId;
                        String superGroupName = teacher.topic;
                        String videoId = sessionSuccessObj.optString("videoId");
                        String url = sessionSuccessObj.optString("url");
                        String token = sessionSuccessObj.optString("token");
                        String startTime = sessionSuccessObj.optString("startTime");
                        TeacherSessionInfo.update(null, sessionId, teacherId, teacherEmail, startTime, selectedCourseId, "active", description, imageUrl, -1, ttl, true, superGroupName, "");


                        JSONObject dataObj = new JSONObject();
                        dataObj.put("session_id", sessionId);
                        dataObj.put("ttl", ttl);
                        dataObj.put("teacher_id", teacherId);
                        dataObj.put("teacher_email", teacherEmail);
                        dataObj.put("session_active", true);
                        dataObj.put("name", description);
                        dataObj.put("avatar", imageUrl);
                        dataObj.put("topicName", superGroupName);
                        dataObj.put("videoId", videoId);
                        dataObj.put("url", url);
                        dataObj.put("token", token);
                        dataObj.put("startTime", startTime);
                        dataObj.put("meetingId", sessionSuccessObj.optString("meetingId"));
                        // This preference is how the session reaches onPostExecute, which reads it
                        // back instead of using these local values.
                        Preferences.put(activity, "TEACHER_CHAT_SESSION_ACTIVE_DATA", dataObj.toString());
                    } else {
                        // A reply with no success entries and no valid error message returns
                        // false.
                        error = successResponse.optString("error");
                        if (!CAUtility.isValidString(error)) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                    // false covers network and parse failures, and replies with neither success
                    // nor error; onPostExecute then hides the progress and shows a network error.
                    return false;
                }
            }
        }

        /**
         * Hides the host's progress and then branches. true with an error shows the error. true
         * without one logs analytics, confirms the booking, reads the stored session and opens the
         * live class or the teacher chat, finishing the host activity either way. false shows the
         * network error.
         */
        protected void onPostExecute(Boolean success) {
            ((UserPublicProfile) activity).progressVisibility(View.GONE);
            if (success) {
                if (CAUtility.isValidString(error)) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("TeacherHelloCode", teacher.helloCode);
                        params.put("TeacherClass", table.featureName);
                        params.put("analyticsVersion", "v2");
                        CAUtility.event(activity, "TeacherSessionBooked", params);
                        CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, table.featureName + ": TeacherSessionBooked");
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    CAUtility.showToast("Session successfully booked.");
                    // Each isAdded check guards the getActivity() call that follows, which returns
                    // null once the fragment is detached.
                    if (!isAdded()) return;
                    Intent chooseSlotIntent = new Intent(getActivity(), CAChatWithTeachers.class);
                    try {
                        if (!isAdded()) return;
                        JSONObject sessionSuccessObj = new JSONObject(Preferences.get(getActivity(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                        Log.i("ChatTesting", "sessionSuccessObj = " + sessionSuccessObj);
                        // getBoolean throws when the key is missing, for example when the
                        // preference fell back to "{}"; the catch then leaves the user on this
                        // screen after the success toast.
                        if (sessionSuccessObj.getBoolean("session_active")) {
                            String teacherId = sessionSuccessObj.optString("teacher_id");
                            String teacherEmail = sessionSuccessObj.optString("teacher_email");
                            // These fallbacks fill name and avatar when the stored session lacks
                            // them.
                            String name = sessionSuccessObj.optString("name", "Test");
                            String avatar = sessionSuccessObj.optString("avatar", "avatar_myfn");
                            int sessionId = sessionSuccessObj.optInt("session_id");
                            String videoId = sessionSuccessObj.optString("videoId");
                            String meetingId = sessionSuccessObj.optString("meetingId");
                            String token = sessionSuccessObj.optString("token");
                            // With a meetingId, the live-class URL is built by appending it to a
                            // fixed base and opened through NewDeeplinkUtility. Without one,
                            // CAChatWithTeachers opens with the teacher and session extras.
                            if (CAUtility.isValidString(meetingId)) {
                                String url1 = "https://classes.example/liveclass/" + meetingId;

                                Intent deeplinkIntent = new Intent(activity, NewDeeplinkUtility.class);
                                deeplinkIntent.putExtra("isCalledFromApp", "true");
                                deeplinkIntent.putExtra("url", url1);

                                startActivity(deeplinkIntent);
                                if (!isAdded()) return;
                                getActivity().finish();
                                if (!isAdded()) return;
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else {
                                chooseSlotIntent.putExtra("teacherId", teacherId);
                                chooseSlotIntent.putExtra("teacherEmail", teacherEmail);
                                chooseSlotIntent.putExtra("sessionId", sessionId);
                                chooseSlotIntent.putExtra("avatar", avatar);
                                chooseSlotIntent.putExtra("name", name);
                                startActivity(chooseSlotIntent);
                                if (!isAdded()) return;
                                getActivity().finish();
                                if (!isAdded()) return;
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    } catch (JSONException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            } else {
                CAUtility.showToast(activity.getString(R.string.network_error_1));
            }
        }
    }
}
