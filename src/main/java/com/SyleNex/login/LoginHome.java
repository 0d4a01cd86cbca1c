/*
 * Shows the sign-in screen, which offers a Facebook login button and a hidden, underlined email
 * option. onCreate builds the views and registers a Facebook callback that passes a successful
 * result to handleLoginResult. onActivityResult hands each returned activity result to the same
 * CallbackManager so that callback can fire. Clicks on the Facebook button go through
 * clickListener, which checks connectivity first. While loggingIn is true, the back key shows a
 * styled toast instead of leaving.
 */
package com.SyleNex.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.helloenglish.ielts.R;

public class LoginHome extends CAActivity {
    public static final String EXTRA_GO_TO_HOME = "GO_TO_HOME";
    /**
     * Created in onCreate and used by onActivityResult, so it must exist before any activity
     * result comes back.
     */
    public CallbackManager callbackManager;
    public LoginButton facebookButton;
    public TextView emailButton;
    public TextView progressText;
    /**
     * When true, onBackPressed keeps the user on this screen and shows a wait message instead of
     * closing it.
     */
    public boolean loggingIn;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook SDK never gets the outcome of its login screen, and
        // the registered callback is not called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(LoginHome.this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        if(loggingIn) {
            // When a special language typeface is set, it is applied to each text view inside the
            // toast view; with none, the toast keeps only the shared toast styling.
            Toast toast = Toast.makeText(this, "Please wait, we are logging you in Hello English App ...", Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if(typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        } else {
            super.onBackPressed();
            // Plays the left-in and right-out animation pair when leaving.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // The callback is registered on the shared LoginManager before the buttons are wired, so a
        // login started from the button reports to this activity's manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        facebookButton = (LoginButton) findViewById(R.id.login_facebook);
        // Asks for the email and friends-list read permissions when the button starts a login.
        facebookButton.setReadPermissions("email", "user_friends");
        facebookButton.setOnClickListener(clickListener);

        emailButton = (TextView) findViewById(R.id.login_email);
        // The email option is hidden, though it still gets the click listener and the underline
        // set up below.
        emailButton.setVisibility(View.GONE);
        emailButton.setOnClickListener(clickListener);
        progressText = (TextView) findViewById(R.id.progress_text);

        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        TextView descriptionView = (TextView) findViewById(R.id.app_description);
        descriptionView.setTypeface(tf);
        progressText.setTypeface(tf);
        // The underline spans the whole current button text, from index 0 to its length; with
        // empty text the span covers nothing.
        UnderlineSpan underlineSpan = new UnderlineSpan();
        SpannableString spannableString = new SpannableString(emailButton.getText());
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        emailButton.setText(spannableString);
    }

    public final void handleLoginResult(LoginResult loginResult) {
        // The login result is not used here.
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the Facebook button is handled; a click on any other view passed here does
            // nothing.
            if (v == facebookButton) {
                boolean isConnected = CAUtility.isConnectedToInternet(getApplicationContext());
                // Offline, a styled toast with the no-internet string is shown; online, this
                // listener only sends an analytics event.
                if(!isConnected) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.internet_not_connected, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(typeface != null) {
                        CAUtility.setFontToAllTextView(LoginHome.this, toast.getView(), typeface);
                    }
                    toast.show();
                } else {
                    CAAnalyticsUtility.sendEvent("Signup Or Signin", "FB signup button clicked", "");
                }
            }
        }
    };

}
