package com.SyleNex.teachers;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the teacher screens share: the server's slot times ("yyyy-MM-dd HH:mm:ss" in GMT) turned
 * into local and GMT dates and times, the length of a slot, the state of the learner's teacher
 * chat session and the teachers' page texts.
 */
public class CAFindTeacherActivityNew {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern, boolean gmt) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(gmt ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        return format;
    }

    private static Date parseGMT(String dateTimeGMT) {
        try {
            return format(SERVER_FORMAT, true).parse(dateTimeGMT);
        } catch (ParseException | NullPointerException e) {
            CAUtility.printStackTrace(e);
            return new Date(0);
        }
    }

    /** The server's GMT date-time as a local one, in the same form. */
    public static String getFormattedDateTime(String dateTimeGMT) {
        return format(SERVER_FORMAT, false).format(parseGMT(dateTimeGMT));
    }

    /** {date "yyyy-MM-dd", time "hh:mm a"} of the server's GMT date-time, in local time. */
    public static String[] getLocalTimeString(String dateTimeGMT) {
        Date date = parseGMT(dateTimeGMT);
        return new String[]{format("yyyy-MM-dd", false).format(date), format("hh:mm a", false).format(date)};
    }

    /** {date "yyyy-MM-dd", time "HH:mm"} of the server's date-time, in GMT. */
    public static String[] getGMTTimeString(String dateTimeGMT) {
        Date date = parseGMT(dateTimeGMT);
        return new String[]{format("yyyy-MM-dd", true).format(date), format("HH:mm", true).format(date)};
    }

    /** The minutes from start to end (both GMT date-times), as text. */
    public static String getDuration(String startGMT, String endGMT) {
        long minutes = (parseGMT(endGMT).getTime() - parseGMT(startGMT).getTime()) / 60000;
        return String.valueOf(minutes);
    }

    /** Milliseconds of a local date-time ("yyyy-MM-dd HH:mm:ss"); 0 when it does not parse. */
    public static long getTimeInMills(String dateTimeLocal) {
        try {
            return format(SERVER_FORMAT, false).parse(dateTimeLocal).getTime();
        } catch (ParseException | NullPointerException e) {
            CAUtility.printStackTrace(e);
            return 0;
        }
    }

    /**
     * "true" while a teacher chat session is running (TEACHER_CHAT_SESSION_ACTIVE_DATA),
     * "pending" while a booked session waits to start (CHECK_FOR_PENDING_SESSION), else "false".
     */
    public static String teacherChatSessionState(Context context) {
        try {
            JSONObject active = new JSONObject(Preferences.get(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
            if (active.optBoolean("session_active")) {
                return "true";
            }
            JSONObject pending = new JSONObject(Preferences.get(context, "CHECK_FOR_PENDING_SESSION", "{}"));
            if (pending.length() > 0) {
                return "pending";
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
        return "false";
    }

    /** The teachers' page texts ("howItWorks", "videoText") from the server; null on failure. */
    public static JSONObject getStaticData(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("teacher", "true"));
        params.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
        try {
            return new JSONObject(CAServerInterface.callPHPActionSync(activity, "getTeacherStaticData", params)).optJSONObject("success");
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
            return null;
        }
    }
}
