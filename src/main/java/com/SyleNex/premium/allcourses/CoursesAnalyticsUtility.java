/*
 * Static helpers that turn course tile, detail, homework, payment and paywall interactions into
 * analytics events, keeping no state between calls. Each builds a string parameter map and passes
 * it to CAUtility.event, and sends a summary string to CAAnalyticsUtility.sendEvent under a
 * category such as Premium or Homework. sendButtonCLickEvent and sendCourseDetailShownEvent also
 * send the values as a Bundle through CAUtility.appEventsLogger. Most helpers catch every
 * exception and print it only in debug mode. The two homework helpers have no try block, so their
 * failures reach the caller. sendCourseImpressionEvent does not send anything at once but
 * registers a scroll listener that sends events later.
 */
package com.SyleNex.premium.allcourses;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;

import java.util.ArrayList;
import java.util.HashMap;

public class CoursesAnalyticsUtility {

    /**
     * The event name comes from the caller, and subCalledFrom is recorded under enrollStatus. A
     * null allCourses throws on the field read and is swallowed by the catch.
     */
    public static void sendButtonCLickEvent(Context context, String eventName, AllCourses allCourses, String fragment, String subCalledFrom) {
        try {
            int courseId = allCourses.courseId;
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", "" + courseId);
            paramMap.put("enrollStatus", subCalledFrom);
            paramMap.put("calledFrom", fragment);
            CAUtility.event(context, eventName, paramMap);
            // HashMap.toString gives "{key=value, ...}" in no fixed key order, so the summary
            // string's order can differ between calls.
            CAAnalyticsUtility.sendEvent("Premium", eventName, paramMap.toString());

            Bundle bundle = new Bundle();
            bundle.putString("courseId", "" + courseId);
            bundle.putString("enrollStatus", subCalledFrom);
            bundle.putString("calledFrom", fragment);
            CAUtility.appEventsLogger(eventName, bundle);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }


    public static void sendHWTileClickEvent(Context context, int courseId, int activityType, int activityUnitId) {
        // Example: unit 12 gives "<activity name>:12", and courseId 5 then gives the event value
        // "courseId = 5&Activity = <activity name>:12".
        String activityName = CAUtility.getActivityName(activityType) + ":" + activityUnitId;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("courseId", "" + courseId);
        paramMap.put("Activity", activityName);
        String eventValue = "courseId = " + courseId + "&Activity = " + activityName;
        Log.d("EventHHWHW", "TileClicked " + eventValue);
        CAAnalyticsUtility.sendEvent("Homework", "TileClicked", eventValue);
        // The map-based event name is the category joined to the action, "Homework_TileClicked",
        // while sendEvent gets them separately.
        CAUtility.event(context, "Homework_" + "TileClicked", paramMap);
    }

    /**
     * Same parameters and value format as the tile-click helper, but reported under the
     * TileViewed_New action.
     */
    public static void sendHWTileShownEvent(Context context, int courseId, int activityType, int activityUnitId) {
        String activityName = CAUtility.getActivityName(activityType) + ":" + activityUnitId;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("courseId", "" + courseId);
        paramMap.put("Activity", activityName);
        String eventValue = "courseId = " + courseId + "&Activity = " + activityName;
        Log.d("REETCUTA", "sendHWTileShownEvent " + eventValue);
        CAAnalyticsUtility.sendEvent("Homework", "TileViewed_New", eventValue);
        CAUtility.event(context, "Homework_" + "TileViewed_New", paramMap);
    }

    /**
     * Each call adds another listener, so calling it twice on one list sends every impression
     * twice. The events go out on every scroll callback, not once per course, so a tile that stays
     * on screen is reported again with each scroll step.
     */
    public static void sendCourseImpressionEvent(final Context context, final String subCalledFrom, RecyclerView list, final LinearLayoutManager mLayoutManager, final ArrayList<AllCourses> allCoursesArrayList) {
        Log.d("REcommendedCoursesAn", "sendCourseImpressionEvent " + subCalledFrom);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Despite the variable names, these return partly visible items too. When
                    // nothing is laid out both are RecyclerView.NO_POSITION (-1), and get(-1) then
                    // throws into the outer catch.
                    int firstCompleteVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                    int lastCompleteVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    Log.d("REcommendedCoursesAn", subCalledFrom + " firstCompleteVisibleItem " + firstCompleteVisibleItem + ":" + lastCompleteVisibleItem);

                    // The range is inclusive: first 2 and last 4 send events for positions 2, 3
                    // and 4.
                    while (firstCompleteVisibleItem <= lastCompleteVisibleItem) {
                        // Adapter positions index allCoursesArrayList directly, so its order must
                        // match the adapter's. A position past its end throws into the outer catch
                        // and skips the rest of the loop.
                        AllCourses allCourses = allCoursesArrayList.get(firstCompleteVisibleItem);
                        // The inner catch keeps one failing course from stopping the events for
                        // the others in range.
                        try {
                            Log.d("REcommendedCoursesAn", subCalledFrom + " Sending evnet");
                            int courseId = allCourses.courseId;
                            HashMap<String, String> paramMap = new HashMap<>();
                            paramMap.put("courseId", "" + courseId);
                            paramMap.put("calledFrom", subCalledFrom);
                            CAUtility.event(context, "CourseTileShown", paramMap);
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn)
                                CAUtility.printStackTrace(e);
                        }
                        firstCompleteVisibleItem++;
                    }

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        });

    }

    /**
     * price and actualPrice join currency and amount with no separator, so currency "INR" and
     * amount "499" give "INR499"; value and currency keep the actual figures apart. sendEvent here
     * takes the course id as its action, not the event name.
     */
    public static void premiumPaymentInitiated(Context context, String courseId, String method, String subCalledFrom, String amount, String currency, String actualAmount, String actualCurrency) {
        try {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("Item", courseId);
            paramMap.put("Method", method);
            paramMap.put("location", subCalledFrom);
            paramMap.put("price", currency + amount);
            paramMap.put("actualPrice", actualCurrency + actualAmount);
            paramMap.put("value", actualAmount);
            paramMap.put("currency", actualCurrency);

            CAUtility.event(context, "PremiumPaymentInitiated", paramMap);
            CAAnalyticsUtility.sendEvent("Premium", courseId, "PremiumPaymentInitiated: " + paramMap.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

    }

    /**
     * enrollStatus is taken from allCourses.isEnroll and goes only into the Bundle, not into the
     * map.
     */
    public static void sendCourseDetailShownEvent(Context context, AllCourses allCourses, String fragment) {
        try {
            int courseId = allCourses.courseId;
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", "" + courseId);
            paramMap.put("calledFrom", fragment);
            CAUtility.event(context, "CourseDetailsShown", paramMap);
            CAAnalyticsUtility.sendEvent("Premium", "CourseDetailsShown", paramMap.toString());

            Bundle bundle = new Bundle();
            bundle.putString("courseId", "" + courseId);
            bundle.putString("enrollStatus", "" + allCourses.isEnroll);
            bundle.putString("calledFrom", fragment);
            CAUtility.appEventsLogger("CourseDetailsShown", bundle);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public static void sendCourseTileCLickedEvent(Context context, AllCourses allCourses, String fragment) {
        try {
            int courseId = allCourses.courseId;
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", "" + courseId);
            paramMap.put("calledFrom", fragment);
            CAUtility.event(context, "CourseTileCLicked", paramMap);
            CAAnalyticsUtility.sendEvent("Premium", "CourseTileCLicked", paramMap.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * The trialAvailable argument is recorded under the key courseUnitId.
     */
    public static void sendPremiumTileShownEvent(Context context, AllCourses allCourses, String fragment, String trialAvailable) {
        try {
            int courseId = allCourses.courseId;
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", "" + courseId);
            paramMap.put("courseUnitId", "" + trialAvailable);
            paramMap.put("calledFrom", fragment);
            CAUtility.event(context, "PremiumTileShown", paramMap);
            CAAnalyticsUtility.sendEvent("Premium", "PremiumTileShown", paramMap.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * The nature argument is recorded under the key courseUnitId.
     */
    public static void sendPaywallShownEvent(Context context, int courseId, String fragment, int nature) {
        try {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("courseId", "" + courseId);
            paramMap.put("courseUnitId", "" + nature);
            paramMap.put("calledFrom", fragment);
            CAUtility.event(context, "PaywallShown", paramMap);
            CAAnalyticsUtility.sendEvent("Premium", "PaywallShown", paramMap.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * -1 marks an absent id, and its key is left out: courseId -1 with planId 3 gives only
     * courseUnitId=3 and location. The caller's location goes under location, not calledFrom.
     */
    public static void sendProPaywallShownEvent(Context context, int courseId, String fragment, int planId) {
        try {
            HashMap<String, String> paramMap = new HashMap<>();
            if (courseId != -1)
                paramMap.put("courseId", "" + courseId);
            if (planId != -1)
                paramMap.put("courseUnitId", "" + planId);
            paramMap.put("location", fragment);
            CAUtility.event(context, "ProPaywallShown", paramMap);
            CAAnalyticsUtility.sendEvent("Premium", "ProPaywallShown", paramMap.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Records only where the list was shown, under location.
     */
    public static void sendProFeatureListShownEvent(Context context, String fragment) {
        try {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("location", fragment);
            CAUtility.event(context, "ProFeatureListShown", paramMap);
            CAAnalyticsUtility.sendEvent("Premium", "ProFeatureListShown", paramMap.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }
}
