/*
 * Fetches a support message for the current course from the server and works out the text to show.
 * It mirrors that text into the local helpline chat store, then hands off to ApplyHeaderRunnable
 * on the UI thread. Results go through setters on the Lessons fragment, and ApplyHeaderRunnable,
 * BitmapLoadTarget and ShowAfterDelayRunnable later read them back through the same fragment
 * reference. The repeated isAdded checks stop the work once the fragment is detached, because
 * getActivity then no longer yields an activity.
 */
package com.SyleNex.landingpage;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchPremiumMessage implements Runnable {
    public final Lessons lessonsFragment;

    public FetchPremiumMessage(Lessons lessonsFragment) {
        this.lessonsFragment = lessonsFragment;
    }

    @Override
    public void run() {
        if (!lessonsFragment.isAdded()) {
            return;
        }

        // Without a hello code, either stored under USER_HELLO_CODE or returned by
        // CAUtility.getUserHelloCode, no request is made.
        if (!CAUtility.isValidString(Preferences.get(lessonsFragment.getActivity(), "USER_HELLO_CODE", "")) && lessonsFragment.isAdded() && !CAUtility.isValidString(CAUtility.getUserHelloCode(lessonsFragment.getActivity()))) {
            return;
        }

        if (!lessonsFragment.isAdded()) {
            return;
        }

        String facebookUserId   = Preferences.get(lessonsFragment.getActivity(), "FACEBOOK_USER_ID", "UNKNOWN");
        if (!lessonsFragment.isAdded()) {
            return;
        }

        String mailId           = Preferences.get(lessonsFragment.getActivity(), "USER_EMAIL", "");

        // The request sends the course name as pc_t, plus the stored email and Facebook id, with
        // the id falling back to UNKNOWN when it is not stored.
        ArrayList<CAServerParameter> loginDetails = new ArrayList<>();
        loginDetails.add(new CAServerParameter("support", "true"));
        loginDetails.add(new CAServerParameter("pc_t", lessonsFragment.courseObject.getCourseName()));
        loginDetails.add(new CAServerParameter("sender_mail_id", mailId));
        loginDetails.add(new CAServerParameter("sender_facebook_id", facebookUserId));

        try {
            if (!lessonsFragment.isAdded()) {
                return;
            }

            String result = CAServerInterface.callPHPActionSync(lessonsFragment.getActivity(), "getMessageToPremiumCourse", loginDetails);

            // A response without a non-empty success object posts nothing. Malformed JSON or any
            // other exception goes to the catch below.
            JSONObject jsonObject = new JSONObject(result);
            JSONObject successObject = jsonObject.optJSONObject("success");
            if (successObject != null && successObject.length() > 0) {
                // The first name is camel-cased and cut to its first word, and that word is
                // dropped unless it is 4 to 10 characters long. For example, a first word of
                // Alexander (9 characters) is kept, while Sam (3) becomes empty.
                String senderName = Preferences.get(lessonsFragment.getActivity(), "USER_FIRSTNAME", "");

                if (!CAUtility.isValidString(senderName)) {
                    senderName = "";
                } else {
                    senderName = CAUtility.toCamelCase(senderName);
                }
                if (CAUtility.isValidString(senderName)) {
                    String[] tokens = senderName.split(" ");
                    if (tokens != null && tokens.length > 0) {
                        senderName = tokens[0];
                        if (senderName.length() < 4 || senderName.length() > 10) {
                            senderName = "";
                        }
                    }
                }
                // The localized course_help text, formatted with the name, is only a fallback: the
                // server's message field replaces it when present. The ct and cn fields default to
                // premium_course and Premium Counselor.
                lessonsFragment.setMessage(String.format(Locale.US, lessonsFragment.getString(R.string.course_help), senderName));
                lessonsFragment.setCategoryType(successObject.optString("ct", "premium_course"));
                lessonsFragment.setCategoryName(successObject.optString("cn", "Premium Counselor"));
                lessonsFragment.setSenderImage(successObject.optString("image"));
                lessonsFragment.setMessage(successObject.optString("message", lessonsFragment.getMessage()));
                int showTime = successObject.optInt("showTime", 1000);
                // Each <name> placeholder is replaced by the shortened first name, or removed if
                // the name was dropped.
                if (lessonsFragment.getMessage().contains("<name>")) {
                    lessonsFragment.setMessage(lessonsFragment.getMessage().replaceAll("<name>", senderName));
                }

                if (!lessonsFragment.isAdded()) {
                    return;
                }

                String userMailId = Preferences.get(lessonsFragment.getActivity(), "USER_EMAIL", "unknown");
                // get the helpline chat category
                lessonsFragment.setHelplineCategory(HelplineCategory.getCategory(lessonsFragment.getCategoryType(), userMailId));
                if (lessonsFragment.getHelplineCategory() == null) {
                    Date currentDate = Calendar.getInstance().getTime();
                    CAChatMessage chatMessage = new CAChatMessage(lessonsFragment.getMessage(), "",
                            false, currentDate.getTime(), true, false, "");
                    chatMessage.setMsgCategory(lessonsFragment.getCategoryType());
                    chatMessage.setCategoryName(lessonsFragment.getCategoryName());
                    chatMessage.setSenderImage(lessonsFragment.getSenderImage());
                    HelplineData.storeChatMessage(chatMessage.getJSONFormat(), userMailId);

                    lessonsFragment.setHelplineCategory(HelplineCategory.getCategory(lessonsFragment.getCategoryType(), userMailId));
                } else {
                    lessonsFragment.getHelplineCategory().categoryTitle = lessonsFragment.getCategoryName();
                    lessonsFragment.getHelplineCategory().senderImage = lessonsFragment.getSenderImage();
                    HelplineCategory.updateMessageCategory(lessonsFragment.getHelplineCategory());
                }

                // The last entry returned by getMessagesByTypeSortByTime decides the final text.
                // An entry not marked is_question replaces the message, after conversion by
                // HelplineData.getChatMessage and flattening to one line. An is_question entry
                // clears the message, which ApplyHeaderRunnable then shows with the grey button.
                JSONArray messageList = HelplineData.getMessagesByTypeSortByTime(lessonsFragment.getCategoryType(), userMailId);
                if (messageList != null && messageList.length() > 0) {
                    JSONObject messageObject = messageList.optJSONObject(messageList.length() - 1);
                    if (!messageObject.optBoolean("is_question")) {
                        lessonsFragment.setMessage(messageObject.optString("message"));
                        lessonsFragment.setMessage(HelplineData.getChatMessage(lessonsFragment.getMessage()));

                        lessonsFragment.setMessage(lessonsFragment.getMessage().trim().replaceAll("\n", " ").trim());

                        if (lessonsFragment.getMessage().contains("<name>")) {
                            lessonsFragment.setMessage(lessonsFragment.getMessage().replaceAll("<name>", senderName));
                        }
                    } else {
                        lessonsFragment.setMessage("");
                    }
                }

                if (!lessonsFragment.isAdded()) {
                    return;
                }

                // Views may only be changed on the UI thread, so the header update is posted there
                // and carries the showTime delay with it.
                lessonsFragment.getActivity().runOnUiThread(new ApplyHeaderRunnable(this, showTime));
            }
        } catch (Exception e) {
            // Any failure, including a network or JSON error, is only printed in debug mode, and
            // no header update is posted.
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }
}
