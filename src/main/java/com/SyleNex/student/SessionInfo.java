package com.SyleNex.student;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What a teacher session and a student session share: TeacherSessionInfo and StudentSessionInfo
 * extend it and keep these fields in their own tables.
 */
public class SessionInfo {

    public int sessionId;
    /**
     * "yyyy-MM-dd HH:mm:ss" in GMT.
     */
    public String sessionStartTime;
    public int topicId;
    public String sessionStatus;
    public int sessionRating;
    public int ttl;
    public String topicName;
    public String recording;

    /**
     * The start time in milliseconds, or 0 when it is missing or not in the stored format.
     */
    public long getSessionStartTime() {
        if (sessionStartTime == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(sessionStartTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
