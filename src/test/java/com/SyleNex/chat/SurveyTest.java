/*
 * Tests the survey that a helpline "feedback" push brings, with a fresh local backend per test.
 * The push's msg is a JSON array of questions, and the waits check it is stored under its
 * message_id, 501. The first test reaches CAFeedBackActivity through the notification, the chat
 * launcher and the chat's survey button, answers "Yes", then checks the backend's surveyResponses
 * row and the thanks layout. The second stops the backend before answering, waits until the failed
 * call is queued in the UNSYNCED_URLS preference, starts a new backend, fires a connectivity
 * change and expects the answer to arrive. The third opens the survey for an unknown message id
 * and expects the app to start NewMainActivity.
 */
package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import backend.Backend;

import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.CAChatWithSupportLauncher;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.ConnectivityChangeReceiver;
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

/** The learner answers the survey a helpline "feedback" push brought; the answer reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Replaced in the reconnect test after the first backend is stopped, so stopBackend always
     * stops the instance running at the end.
     */
    private Backend backend;
    private Context context;

    @Before
    public void startBackend() throws Exception {
        // Started before the learner email is set and Firebase is initialised, so the app's first
        // server call already finds it.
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
        // a set-up learner
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        // One question with id 501 and the options Yes and No, for example
        // [{"message_id":"501","question":"Was the answer clear?","options":["Yes","No"]}], sent
        // as the push's msg.
        String questions = new JSONArray().put(new JSONObject().put("message_id", "501").put("question", "Was the answer clear?")
                .put("options", new JSONArray().put("Yes").put("No"))).toString();
        // The push id is 90, while the survey message is looked up by the question's message_id
        // 501.
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", "90").addData("message", new JSONObject().put("t", "feedback").put("msg", questions).toString()).build());
        // Up to 600 × 50 ms, about 30 s, for the push to be stored under 501 for this learner's
        // user id.
        for (int i = 0; i < 600 && HelplineData.getMessageById("501", UserEarning.getUserId(context)) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the learner taps the push's notification: it opens the helpline chat, whose survey message offers the survey
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's contentIntent is unwrapped into the Intent it would
        // start when tapped.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The launcher does not open the chat at once, so each round below moves the main looper's
        // clock 100 ms ahead (up to 60 s of looper time) and checks for the started intent.
        CAChatWithSupportLauncher launcher = Robolectric.buildActivity(CAChatWithSupportLauncher.class, open).setup().get();
        Intent chatIntent = null;
        for (int i = 0; i < 600 && chatIntent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            chatIntent = shadowOf(launcher).getNextStartedActivity();
        }
        CAChatWithSupport chat = Robolectric.buildActivity(CAChatWithSupport.class, chatIntent).setup().get();
        // Rows are scanned after every idle because the survey message's row may be bound late.
        ListView messages = (ListView) chat.findViewById(R.id.lViewMessage);
        View survey = null;
        for (int i = 0; i < 600 && survey == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int row = 0; row < messages.getChildCount(); row++) {
                View button = messages.getChildAt(row).findViewById(R.id.chat_general_survey);
                // Only a survey button that is actually shown counts; across rows the last shown
                // one is kept.
                survey = button != null && button.isShown() ? button : survey;
            }
        }
        survey.performClick();
        Intent feedback = shadowOf(chat).getNextStartedActivity();
        assertEquals(CAFeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        CAFeedBackActivity screen = Robolectric.buildActivity(CAFeedBackActivity.class, feedback).setup().get();
        // The survey loads on the AsyncTask pool; its result is posted back to the main looper.
        for (int i = 0; i < 600 && screen.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No started activity means the survey loaded; the third test shows that a message that
        // cannot be found starts the home screen instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        HelplineChatTest.assertOnScreen(screen.findViewById(R.id.heading));
        // Lets the option cards finish binding before one is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // The tap goes to the clickable card holding the "Yes" label, not to the label itself.
        optionCard(screen.findViewById(R.id.container), "Yes").performClick();
        // This loop only sleeps and never idles the main looper, so the answer reaches the backend
        // without further main-thread work.
        for (int i = 0; i < 600 && backend.store.rows("surveyResponses").isEmpty(); i++) {
            Thread.sleep(50);
        }

        JSONObject answer = backend.store.rows("surveyResponses").get(0);
        assertEquals("Yes", answer.getString("response"));
        // The answer carries the question's message_id, not the push id.
        assertEquals("501", answer.getString("message_id"));
        // The thanks layout is already visible once the answer has reached the backend.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.thanksLayout).getVisibility());
    }

    @Test
    public void anAnswerWhoseSendingFailsIsSentWhenTheConnectionComesBack() throws Exception {
        String questions = new JSONArray().put(new JSONObject().put("message_id", "501").put("question", "Was the answer clear?")
                .put("options", new JSONArray().put("Yes").put("No"))).toString();
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", "90").addData("message", new JSONObject().put("t", "feedback").put("msg", questions).toString()).build());
        // Same push and wait as the first test, but the survey screen below is opened directly
        // with messageId 501 instead of through the notification.
        for (int i = 0; i < 600 && HelplineData.getMessageById("501", UserEarning.getUserId(context)) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CAFeedBackActivity screen = Robolectric.buildActivity(CAFeedBackActivity.class,
                new Intent(context, CAFeedBackActivity.class).putExtra("messageId", "501")).setup().get();
        for (int i = 0; i < 600 && screen.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the connection drops while the learner answers
        backend.stop();
        optionCard(screen.findViewById(R.id.container), "Yes").performClick();
        // A failed send is expected to leave its URL, including "saveSurveyResponse", in the
        // UNSYNCED_URLS preference; this waits up to 200 × 50 ms, about 10 s, for that.
        for (int i = 0; i < 200 && !Preferences.get(context, "UNSYNCED_URLS", "").contains("saveSurveyResponse"); i++) {
            Thread.sleep(50);
        }
        // Assigned to the field, so the final check and stopBackend use this new instance.
        backend = ChatTestBackend.start();
        // The connectivity broadcast is delivered straight to the receiver; the idle runs what it
        // posts, then the queued answer is expected to be sent again.
        new ConnectivityChangeReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && backend.store.rows("surveyResponses").isEmpty(); i++) {
            Thread.sleep(50);
        }

        assertEquals("Yes", backend.store.rows("surveyResponses").get(0).getString("response"));
    }

    @Test
    public void aSurveyThatIsNotStoredSendsTheLearnerHome() throws Exception {
        // No message is stored as "missing", so the screen has no survey to show.
        CAFeedBackActivity screen = Robolectric.buildActivity(CAFeedBackActivity.class,
                new Intent(context, CAFeedBackActivity.class).putExtra("messageId", "missing")).setup().get();
        // The message loads on the AsyncTask pool; its result is posted back to the main looper.
        for (int i = 0; i < 600 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // peekNextStartedActivity in the loop leaves the intent queued, so getNextStartedActivity
        // returns that same intent here.
        assertEquals(NewMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The option card showing text: the nearest view above its label that takes taps. */
    private static View optionCard(View view, String text) {
        // A view matches only with id text_card_text and exactly the given text; from there the
        // walk goes up through the parents to the first one with a click listener, and that view
        // is the card returned. If nothing matches under the given view, null comes back.
        if (view.getId() == R.id.text_card_text && ((TextView) view).getText().toString().equals(text)) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = optionCard(((ViewGroup) view).getChildAt(i), text);
            if (card != null) {
                return card;
            }
        }
        return null;
    }
}
