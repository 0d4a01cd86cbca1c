package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.shortcuts.HelplineShortCutActivity;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** CH-03: the learner answers the survey a helpline "feedback" push brought; the answer reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    private Backend backend;
    private Context context;

    @Before
    public void startBackend() throws Exception {
        backend = ChatTestBackend.start();
        context = RuntimeEnvironment.getApplication();
        // On a device the manifest's FirebaseInitProvider does this before the app starts; Robolectric starts no providers.
        com.google.firebase.FirebaseApp.initializeApp(context);
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
    }

    @After
    public void stopBackend() {
        ChatTestBackend.stop(backend);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAnsweredSurveyIsSentAndThanksTheLearner() throws Exception {
        String questions = new JSONArray().put(new JSONObject().put("message_id", "s1").put("question", "Was the answer clear?")
                .put("options", new JSONArray().put("Yes").put("No"))).toString();
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", "90").addData("message", new JSONObject().put("t", "feedback").put("msg", questions).toString()).build());
        for (int i = 0; i < 600 && HelplineData.getMessageById("s1", UserEarning.getUserId(context)) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The survey shows in the teacher's chat, whose "Take the survey" opens it.
        Intent choose = shadowOf(Robolectric.buildActivity(HelplineShortCutActivity.class).setup().get()).getNextStartedActivity();
        ChooseHelplineType helplines = Robolectric.buildActivity(ChooseHelplineType.class, choose).setup().get();
        ListView list = (ListView) helplines.findViewById(R.id.helplines);
        for (int i = 0; i < 1500 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        CAChatWithSupport chat = Robolectric.buildActivity(CAChatWithSupport.class, shadowOf(helplines).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.lViewMessage);
        View survey = null;
        for (int i = 0; i < 1500 && survey == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int row = 0; row < messages.getChildCount(); row++) {
                View button = messages.getChildAt(row).findViewById(R.id.chat_general_survey);
                survey = button != null && button.isShown() ? button : survey;
            }
        }
        survey.performClick();
        CAFeedBackActivity screen = Robolectric.buildActivity(CAFeedBackActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The survey loads on the AsyncTask pool; its result is posted back to the main looper.
        for (int i = 0; i < 1500 && screen.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        HelplineChatTest.assertOnScreen(screen.findViewById(R.id.heading));
        screen.showNextQuestion("Yes", "s1");
        for (int i = 0; i < 600 && backend.store.rows("surveyResponses").isEmpty(); i++) {
            Thread.sleep(50);
        }

        JSONObject answer = backend.store.rows("surveyResponses").get(0);
        assertEquals("Yes", answer.getString("response"));
        assertEquals("s1", answer.getString("message_id"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.thanksLayout).getVisibility());
    }

    @Test
    public void aSurveyThatIsNotStoredSendsTheLearnerHome() throws Exception {
        CAFeedBackActivity screen = Robolectric.buildActivity(CAFeedBackActivity.class,
                new Intent(context, CAFeedBackActivity.class).putExtra("messageId", "missing")).setup().get();
        // The message loads on the AsyncTask pool; its result is posted back to the main looper.
        for (int i = 0; i < 1500 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(NewMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
