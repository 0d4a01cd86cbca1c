/*
 * Shows a "how it works" list by inflating one row per paragraph into the content layout. The
 * paragraphs come from the "howItWorks" extra, split on line breaks, or from a built-in list of
 * eleven defaults when that extra is blank. Both the back icon and the system back button close
 * the screen with a reverse slide animation, and the screen name is sent to analytics on create.
 */
package com.SyleNex.teachers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

/**
 * Chat details page activity
 */
public class CATeacherSessionDetaitsActivity extends CAActivity {
    /**
     * Eleven paragraphs used only when the intent extra is missing or not a valid string.
     */
    public String[] defaultHowItWorks = {
            "You can either start a session with any available expert right away, or else choose a teacher of your choice and schedule a chat session with them.",
            "If you choose to talk now, each session will cost 1 credit, while if you book a session in future, you will pay anywhere from 1-3 credit / session.",
            "You pay upfront each time before booking a lesson or you can buy credits in bulk from the PREMIUM section on the app. 1 credit ~= 2 US Dollars.",
            "Each chat session is a 2 way interactive session of text based chats + voice messages that you exchange with your teacher.",
            "You will also be asked to select a topic at the time of booking or you can leave it to the teacher to decide.",
            "The teacher will also send you learning material about the topic chosen, during the session.",
            "Each chat session will last for 15 minutes.",
            "Please make sure to be online at the scheduled time. The teacher will start the session at the scheduled time.",
            "If the teacher does not come online within 1 minute of starting the session, then you get your money back.",
            "If you do not appear for the chat within 5 minutes of session starting, then the session will be considered as taken.",
            "After the session, you will be asked to review your teacher with a simple rating. If you are unsatisfied with your lesson, you can request for getting credits back. Your recorded session will be reviewed by Hello English and you will be refunded if approved. You can then re-use these credits for taking more sessions in future." };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the content view
        setContentView(R.layout.activity_chat_details);
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, neither the supplied nor the default items are added, so the list
        // stays empty.
        if (bundle != null) {
            // get the text agenda details
            String howItWorks = bundle.getString("howItWorks", "");

            // process details separated by new line characters and populate the page
            if (CAUtility.isValidString(howItWorks)) {
                // The pattern matches runs of CR and LF, so "a\r\n\r\nb" gives two rows rather
                // than three.
                String[] strings = howItWorks.split("[\\r\\n]+");
                addItems(strings);
            } else {
                // populate with default text
                addItems(defaultHowItWorks);
            }
        }

        // setup listener for back button
        View backButton = findViewById(R.id.backIcon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the icon gets the same exit animation as the
                // system back button.
                onBackPressed();
            }
        });

        CAAnalyticsUtility.sendScreenName(this, "TeacherHowItWorks");
    }

    /**
     * Appends one inflated row per string without clearing existing rows, so calling it twice
     * duplicates the list.
     */
    public final void addItems(String[] array) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content);
        for (String item : array) {
            LayoutInflater inflater = LayoutInflater.from(linearLayout.getContext());
            // Inflated with attachToRoot false so the parent's layout params apply, then added
            // explicitly below.
            View view = inflater.inflate(R.layout.contentitem_teacher, linearLayout, false);
            ((TextView) view.findViewById(R.id.text)).setText(item);
            linearLayout.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the reverse slide applies to the finishing activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
