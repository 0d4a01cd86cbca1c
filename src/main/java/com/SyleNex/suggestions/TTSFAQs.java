/*
 * Shows a text-to-speech FAQ screen with condensed fonts and an underlined mail link. Tapping the
 * link builds a report of device and TTS details and hands it to an email app through a chooser.
 * Back navigation adds a slide animation.
 */
package com.SyleNex.suggestions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

public class TTSFAQs extends CAActivity {

    public TextView mailUs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_faqs);
        mailUs = (TextView) findViewById(R.id.mail_us);

        // The title gets the bold condensed face. The variable is then reused for the normal face,
        // which also styles the mail link below.
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        ((TextView)findViewById(R.id.title_text)).setTypeface(typeface);

        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        ((TextView)findViewById(R.id.tts_faqs)).setTypeface(typeface);


        // Underlines the whole mail label, from index 0 to its length.
        UnderlineSpan mUnderlineSpan = new UnderlineSpan();
        SpannableString ss = new SpannableString(mailUs.getText());
        ss.setSpan(mUnderlineSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mailUs.setText(ss);
        mailUs.setTypeface(typeface);
        mailUs.setOnClickListener(mailClickListener);       
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public View.OnClickListener mailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only when the clicked view is mailUs, so any other view given this listener is
            // ignored.
            if (view == mailUs) {
                sendErrorReport();
            }
        }
    };    

    /**
     * The body lists model, manufacturer, brand, device, Android release, and the TTS engine and
     * languages from CATTSUtility. Each appears on its own line as "key = value", and the body
     * ends with two blank lines.
     */
    public final void sendErrorReport(){
        String emailAddress[] = new String[]{"support@mail.example"};
        String mailSubject = "Text-To-Speech Error";
        String mailContent = "My error details: \n\n";
        mailContent += "MODEL = " + Build.MODEL + "\n";
        mailContent += "MANUFACTURER = " + Build.MANUFACTURER + "\n";
        mailContent += "BRAND = " + Build.BRAND + "\n";
        mailContent += "DEVICE = " + Build.DEVICE + "\n";
        mailContent += "ANDROID_VERSION = " + Build.VERSION.RELEASE + "\n";
        mailContent += "TTS_ENGINE = " + CATTSUtility.getEngine() + "\n";
        mailContent += "TTS_VOICE_DATA_LANGUAGE = " + CATTSUtility.getLanguage() + "\n";
        mailContent += "TTS_VOICE_DATA_DEFAULT_LANGUAGE = " + CATTSUtility.getDefaultLanguage() + "\n";
        mailContent += "\n";
        mailContent += "\n";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailContent);
        // The message/rfc822 type narrows the chooser to apps that handle mail.
        emailIntent.setType("message/rfc822");
        // If no app can take the intent, a styled toast says there is no mail client, using the
        // special-language typeface when one is set.
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.invite_mail_email_chooser)));
        } catch (ActivityNotFoundException ex) {
            Toast emailToast = Toast.makeText(TTSFAQs.this, R.string.no_mail_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(emailToast, getApplicationContext());
            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(TTSFAQs.this);
            if(specialLanguageTypeface != null){
                CAUtility.setFontToAllTextView(TTSFAQs.this, emailToast.getView(), specialLanguageTypeface);
            }
            emailToast.show();
        }
    }
}
