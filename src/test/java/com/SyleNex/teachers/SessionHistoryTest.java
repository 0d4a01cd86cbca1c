package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;

import java.util.ArrayList;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TE-01/TE-06: a class booked with a class credit takes its slot and shows in the session history. */
@RunWith(RobolectricTestRunner.class)
public class SessionHistoryTest {

    @Test
    public void aBookedClassTakesItsSlotAndShowsInTheHistory() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            String email = UserEarning.getUserId(context);
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", email));
            params.add(new CAServerParameter("classType", "PRIVATE_LIVE_CLASSES"));
            CAServerInterface.callPHPActionSync(context, "awardClasses", params);

            params = new ArrayList<>();
            params.add(new CAServerParameter("teacherHelloCode", "HC1001"));
            JSONArray slots = new JSONObject(CAServerInterface.callPHPActionSync(context, "getSessionTimeSlots", params)).getJSONArray("success");
            String[] start = CAFindTeacherActivityNew.getGMTTimeString(slots.getJSONObject(0).getString("start"));
            params.add(new CAServerParameter("email", email));
            params.add(new CAServerParameter("slot", new JSONArray().put(start[0] + " " + start[1]).toString()));
            JSONObject booked = new JSONObject(CAServerInterface.callPHPActionSync(context, "bookTeacherSessionBySlotNew", params));
            int sessionId = booked.getJSONArray("success").getJSONObject(0).getInt("sessionId");
            JSONObject again = new JSONObject(CAServerInterface.callPHPActionSync(context, "bookTeacherSessionBySlotNew", params));
            assertEquals("This slot is already booked", again.getString("error"));

            org.robolectric.Robolectric.buildService(FetchOldSessionsHistory.class).create().get().onHandleWork(new Intent());
            assertEquals("Meera Iyer", TeacherSessionInfo.get(null, sessionId).teacherName);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
