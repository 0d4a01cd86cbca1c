/*
 * Pre-fills an edit box with the caller's EXTRA_QUESTION text. It finishes with either the
 * trimmed, non-empty text and EXTRA_ADD true as RESULT_OK, or a plain RESULT_CANCELED.
 */
package com.SyleNex.Forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.SyleNex.app.CAActivity;
import com.SyleNex.chat.general.CAChatGeneral;
import com.helloenglish.ielts.R;

/**
 * Shows the text the user is about to send to the helpline so it can be edited, sent or dropped.
 * A send returns the text under CAChatGeneral.EXTRA_QUESTION with CAChatGeneral.EXTRA_ADD true.
 */
public class SuggestOptions extends CAActivity {
    public EditText questionBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_options);
        questionBox = (EditText) findViewById(R.id.questionBox);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without the extra the box starts empty.
            questionBox.setText(extras.getString(CAChatGeneral.EXTRA_QUESTION, ""));
        }
        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = questionBox.getText().toString().trim();
                // Blank or whitespace-only text leaves the screen open and sets no result.
                if (question.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(CAChatGeneral.EXTRA_ADD, true);
                data.putExtra(CAChatGeneral.EXTRA_QUESTION, question);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no data, so the caller sees no question.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
