/*
 * Runs a screen that lets the user share a personal referral code through six channels and submit
 * a friend's code. On create it reads the user's code from Preferences and, when that code is
 * still "-1", fetches it from the server on a worker thread. buildAllShareLinks then starts six
 * threads, and each builds a Firebase Dynamic Link tagged with its channel, the code and the
 * referral type; the loading overlay hides once all six have counted in. Each share button first
 * checks that a code is stored, launches the channel's intent, and on launch records the referral
 * on a background thread, queuing it through SyncService when the server call fails. A friend's
 * code typed into the box is sent by AcceptReferralTask, whose result chooses the toast and may
 * hide the entry row on later visits.
 */
package com.SyleNex.referral.refer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State in this activity is touched by the UI thread, the six link-builder threads, the threads
 * that record referrals and the lookup task, so each field notes who writes it.
 */
public class InviteFriends extends CAActivity {

    ImageView userImage;
    /**
     * Screen density scale, 0 until onCreate reads it. loadUserImage multiplies 60 by it, so it
     * must be set before that call; a density of 2.0 gives a 120-pixel image.
     */
    float density = 0;

    /**
     * The user's own code, read from Preferences by buildAllShareLinks with "-1" as the fallback.
     * createShareLink embeds it in every link, and each share method passes it to recordReferral.
     */
    private String helloCode;

    private TextView referralCodeView;

    private LinearLayout whatsappButton;
    private LinearLayout messengerButton;
    private LinearLayout smsButton;
    private LinearLayout emailButton;
    private LinearLayout twitterButton;
    private LinearLayout facebookButton;

    /**
     * One link per channel. createShareLink writes the long form from a builder thread and may
     * later overwrite it with the short form from the success callback, so a share method sends
     * whichever value was written last.
     */
    private String whatsappLink;
    private String messengerLink;
    private String smsLink;
    private String emailLink;
    private String twitterLink;
    private String facebookLink;

    /**
     * Counts the builder threads that have returned from createShareLink; at 6, the number of
     * threads started, the overlay is hidden.
     */
    private AtomicInteger pendingRequests;

    private RelativeLayout loadingLayout;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Entry row for a friend's code; onCreate hides it when a referral install or an earlier
     * accepted code is recorded, and a successful lookup hides it at once.
     */
    private LinearLayout helloCodeLayout;
    private EditText helloCodeBox;
    private RelativeLayout submitCodeLayout;

    /**
     * The lookup in flight. submitHelloCode cancels it before starting another, and onDestroy
     * cancels and clears it.
     */
    private AcceptReferralTask lookupTask;

    private FirebaseAnalytics analytics;

    /**
     * Server text from the last lookup. doInBackground resets it to empty at the start and
     * onPostExecute reads it to choose the toast; empty means the server sent no message.
     */
    private String referralMessage = null;

    /**
     * Sent as utm_term in every link. onCreate replaces it with the "type" from the stored
     * referral JSON before buildAllShareLinks runs.
     */
    private String referralType = "1";



    /**
     * Reads the stored code into the field, then starts one thread per channel. Each thread builds
     * its link, bumps pendingRequests and, when the count reaches 6, moves to the UI thread; after
     * 500 ms it hides the overlay and makes the code box focusable. The count follows
     * createShareLink returning, not the asynchronous short links, so the overlay can vanish while
     * links are still in their long form.
     */
    private void buildAllShareLinks() {
        helloCode = Preferences.get(this, "USER_HELLO_CODE", "-1");

        // A fresh counter on each call, so this round waits for its own six threads.
        pendingRequests = new AtomicInteger(0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                runBuildWhatsappLink();
                pendingRequests.incrementAndGet();
                // A thread that finds the count at six does the UI work through runOnUiThread,
                // because views may only be changed on the UI thread.
                if(pendingRequests.get() >= 6){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeBox.setFocusable(true);
                                    helloCodeBox.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        }).start();
        // Same pattern for another channel. Every thread must increment, or the count never
        // reaches six and the overlay stays up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runBuildMessengerLink();
                pendingRequests.incrementAndGet();
                if(pendingRequests.get() >= 6){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeBox.setFocusable(true);
                                    helloCodeBox.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runBuildSmsLink();
                pendingRequests.incrementAndGet();
                if(pendingRequests.get() >= 6){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeBox.setFocusable(true);
                                    helloCodeBox.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runBuildEmailLink();
                pendingRequests.incrementAndGet();
                if(pendingRequests.get() >= 6){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeBox.setFocusable(true);
                                    helloCodeBox.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runBuildTwitterLink();
                pendingRequests.incrementAndGet();
                if(pendingRequests.get() >= 6){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeBox.setFocusable(true);
                                    helloCodeBox.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runBuildFacebookLink();
                pendingRequests.incrementAndGet();
                if(pendingRequests.get() >= 6){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeBox.setFocusable(true);
                                    helloCodeBox.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Each of these six wrappers passes a channel label. createShareLink writes that label into
     * utm_source and also switches on it to choose the link field, so the label must match a case
     * there exactly.
     */
    private void runBuildEmailLink() {
        createShareLink("Email");
    }

    private void runBuildFacebookLink() {
        createShareLink("Facebook");
    }

    private void runBuildMessengerLink() {
        createShareLink("Messenger");
    }

    private void runBuildSmsLink() {
        createShareLink("SMS");
    }

    private void runBuildTwitterLink() {
        createShareLink("Twitter");
    }

    private void runBuildWhatsappLink() {
        createShareLink("WhatsApp");
    }

    /**
     * Asks the server for the user's code with a blocking call, so it must run off the UI thread,
     * as onCreate does. A JSON reply with a "success" key shows that value and stores it under
     * USER_HELLO_CODE; any other reply leaves the stored code alone. When offline it only shows a
     * network toast.
     */
    private void fetchHelloCode(){
        String email = UserEarning.getUserId(getApplicationContext());

        // Returns without any request when the user id equals this fixed value.
        if("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(email))
            return;

        try {
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("user_code", "true"));
            params.add(new CAServerParameter("email", email));
            // Checked again here because connectivity can change after the check in onCreate.
            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                String response = CAServerInterface.callPHPActionSync(this, "getUserCode", params);

                // A reply that is not JSON makes this constructor throw JSONException, which the
                // catch below only prints.
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("success")) {
                    // Successful.
                    final String helloCode = responseObject.getString("success");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            referralCodeView.setText(helloCode);
                        }
                    });

                    // Stored before this method returns, so buildAllShareLinks, which onCreate
                    // posts next, reads the new code instead of "-1".
                    Preferences.put(this, "USER_HELLO_CODE", helloCode);
                }
            }
            else{
                // 1. Update UI
                // 2. Continue with default -1 hello code
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getString(R.string.network_error_1);
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface faceLight = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (faceLight != null) {
                            CAUtility.setFontToAllTextView(InviteFriends.this, toast.getView(), faceLight);
                        }
                        toast.show();
                    }
                });
            }
        } catch (IOException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a channel's link in two stages. It first assembles the UTM query, URL-encodes it as a
     * single value of the referrer parameter, builds the long dynamic link synchronously and
     * stores it at once. When online, it then requests a short link and overwrites the same field
     * if that succeeds. Any exception is swallowed, which leaves that channel's field unchanged.
     */
    private void createShareLink(String source){
        try {
            // For source SMS, code AB12 and type 1 this gives utm_campaign=App
            // Referral&utm_medium=referral&utm_source=SMS&utm_content=AB12&utm_term=1.
            String referrerData = "utm_campaign=App Referral" +
                    "&utm_medium=referral" +
                    "&utm_source=" + source +
                    "&utm_content=" + helloCode +
                    "&utm_term=" + referralType;

            // URL encode referrer data
            try {
                // Encoding turns the whole query into one parameter value. The example becomes
                // utm_campaign%3DApp+Referral%26utm_medium%3Dreferral%26utm_source%3DSMS and so
                // on, so its ampersands are not read as parameters of the outer link.
                referrerData = URLEncoder.encode(referrerData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }

            // The encoded query becomes the referrer parameter of the deep link that the dynamic
            // link wraps.
            String link ="https://lingualeap.example/invite/?referrer=" + referrerData;
            // AndroidParameters built with no package name target the current app's own package.
            DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setDomainUriPrefix("https://links.lingualeap.example")
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder()
                                    .build())
                    .setIosParameters(
                            new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                    .setAppStoreId("YOUR_APP_STORE_ID")
                                    .setCustomScheme("lingualeap")
                                    .build())
                    .setLink(Uri.parse(link));
            // buildDynamicLink assembles the long link locally with no network call, so this value
            // exists even offline.
            String shortenedUrl = builder.buildDynamicLink().getUri().toString();
            // A source that matches no case stores nothing.
            switch (source){
                case "WhatsApp" :
                    whatsappLink = shortenedUrl;
                    break;
                case "Messenger" :
                    messengerLink = shortenedUrl;
                    break;
                case "SMS" :
                    smsLink = shortenedUrl;
                    break;
                case "Email" :
                    emailLink = shortenedUrl;
                    break;
                case "Twitter" :
                    twitterLink = shortenedUrl;
                    break;
                case "Facebook" :
                    facebookLink = shortenedUrl;
                    break;
            }
            Log.i("UrlTesting", "LongUrl = "+shortenedUrl);

            // Short links need the network; while offline the long link stays in place.
            if(CAUtility.isConnectedToInternet(getApplicationContext()))
                builder.buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(final ShortDynamicLink shortDynamicLink) {
                        // A null result also leaves the long link in place.
                        if(shortDynamicLink == null){
                            return;
                        }
                        String s = shortDynamicLink.getShortLink().toString();
                        Log.i("UrlTesting", "shortenUrl = "+s);
                        // Task listeners added without an executor run on the main thread, so this
                        // write can land after the overlay is gone. A share reads whatever link is
                        // stored at the moment of the tap.
                        switch (source){
                            case "WhatsApp" :
                                whatsappLink = s;
                                break;
                            case "Messenger" :
                                messengerLink = s;
                                break;
                            case "SMS" :
                                smsLink = s;
                                break;
                            case "Email" :
                                emailLink = s;
                                break;
                            case "Twitter" :
                                twitterLink = s;
                                break;
                            case "Facebook" :
                                facebookLink = s;
                                break;
                        }
                    }
                });
        } catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Guard for every share button. It returns false and shows a network toast when the stored
     * code reads as empty, and returns true otherwise.
     */
    private boolean checkHelloCode(){
        String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        if("".equals(helloCode)){
            // generate toast: Network Error, Please Try Again.
            String message = getString(R.string.network_error_1);
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), faceLight);
            }
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Shares facebookLink with the learn_text quote through the SDK share dialog, but only when
     * that dialog can show link content; otherwise nothing happens. Unlike the other channels it
     * does not disable its button.
     */
    private void shareFacebook() {
        FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(this);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String learnText = getString(R.string.learn_text);

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(facebookLink))
                    .setQuote(learnText)
                    .build();

            shareDialog.show(linkContent);

            // The referral is recorded as soon as show is called, whether or not a post follows.
            // The network call has to stay off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recordReferral(helloCode);
                }
            }).start();

        }
    }

    /**
     * Opens a chooser of apps that handle mailto, with the invite subject and an HTML body. The
     * body's format string takes two arguments, the anchor wrapping emailLink and the bare link,
     * and Locale.US fixes the formatting locale. Html.fromHtml turns the result into styled text
     * for EXTRA_TEXT.
     */
    private void shareEmail() {
        String subjectString = getString(R.string.invite_via_mail_subject);
        String appStoreLinkText = getString(R.string.app_store_link);
        appStoreLinkText = "<a href=\""+emailLink+"\">" + getString(R.string.app_store_link_text) + "</a>";
        String emailBodyString = getString(R.string.invite_via_mail_body);

        emailBodyString = String.format(Locale.US, emailBodyString, appStoreLinkText, emailLink);
        String chooserText = getString(R.string.invite_mail_email_chooser);

        // ACTION_SENDTO with a mailto: data URI limits the matches to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBodyString));

        try {
            // If no activity handles the intent, the catch shows a no-mail-client toast and no
            // referral is recorded.
            startActivity(Intent.createChooser(emailIntent, chooserText));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    recordReferral(helloCode);
                }
            }).start();

        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(InviteFriends.this, R.string.no_mail_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(InviteFriends.this);
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(InviteFriends.this, toast.getView(), faceLight);
            }
            toast.show();
        }
    }

    /**
     * Disables and dims the button so repeat taps do nothing until onResume or a failure restores
     * it. It then builds the invite text ending in messengerLink and sends it as plain text pinned
     * to a single package.
     */
    private void shareMessenger() {
        messengerButton.setEnabled(false);
        messengerButton.setAlpha(0.5f);

        // Build the text to share
        String inviteString = getString(R.string.invite_via_whatsapp);
        // The resource text uses <br> breaks, and plain-text targets get newlines instead.
        // replaceAll takes a regex, but this pattern has no special characters.
        inviteString = inviteString.replaceAll("<br>", "\n");
        inviteString = inviteString + "\n" + messengerLink;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // setPackage pins the intent to that app; if the app is absent, startActivity throws
        // ActivityNotFoundException, which the catch handles.
        sendIntent.setPackage("com.facebook.orca");
        sendIntent.putExtra(Intent.EXTRA_TEXT, inviteString);

        try {
            startActivity(sendIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    recordReferral(helloCode);
                }
            }).start();

        } catch (ActivityNotFoundException e) {
            // Re-enabled here because no other activity was opened, so onResume will not run to
            // restore it.
            messengerButton.setEnabled(true);
            messengerButton.setAlpha(1.0f);

            Toast toast = Toast.makeText(InviteFriends.this, R.string.no_messenger_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(InviteFriends.this);
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(InviteFriends.this, toast.getView(), faceLight);
            }
            toast.show();
        }
    }

    /**
     * Chooses an intent by API level. From 19 on it sends plain text, pinned to the default SMS
     * app when one is set; below 19 it uses ACTION_VIEW with the mms-sms type and the sms_body
     * extra. Both paths record the referral after a successful launch and restore the button on
     * failure.
     */
    private void shareSms() {
        smsButton.setEnabled(false);
        smsButton.setAlpha(0.5f);

        // Build the text to share
        String inviteString = getString(R.string.invite_via_whatsapp);
        inviteString = inviteString.replaceAll("<br>", "\n");
        inviteString = inviteString + "\n" + smsLink;

        // Telephony.Sms.getDefaultSmsPackage exists only from API 19, hence this branch.
        if (Build.VERSION.SDK_INT >= 19) { // For Kitkat
            String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(InviteFriends.this);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, inviteString);

            // With no default SMS app the intent stays unpinned, and the system resolves it among
            // all text senders.
            if (defaultSmsApp != null) {
                sendIntent.setPackage(defaultSmsApp);
            }

            try {
                startActivity(sendIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordReferral(helloCode);
                    }
                }).start();

            } catch (ActivityNotFoundException e) {
                smsButton.setEnabled(true);
                smsButton.setAlpha(1.0f);

                Toast toast = Toast.makeText(InviteFriends.this, R.string.no_messenger_client, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface faceLight = Defaults.getSpecialLanguageTypeface(InviteFriends.this);
                if (faceLight != null) {
                    CAUtility.setFontToAllTextView(InviteFriends.this, toast.getView(), faceLight);
                }
                toast.show();
            }
        } else { // For other android version
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("sms_body", inviteString);

            try {
                startActivity(sendIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordReferral(helloCode);
                    }
                }).start();

            } catch (ActivityNotFoundException e) {
                smsButton.setEnabled(true);
                smsButton.setAlpha(1.0f);

                Toast toast = Toast.makeText(InviteFriends.this, R.string.no_messenger_client, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface faceLight = Defaults.getSpecialLanguageTypeface(InviteFriends.this);
                if (faceLight != null) {
                    CAUtility.setFontToAllTextView(InviteFriends.this, toast.getView(), faceLight);
                }
                toast.show();
            }
        }
    }

    /**
     * Sends the invite as plain text to the app's package, then narrows the intent to one composer
     * activity when the query finds one of four known class names.
     */
    private void shareTwitter() {
        twitterButton.setEnabled(false);
        twitterButton.setAlpha(0.5f);

        // Build the text to share
        String inviteString = getString(R.string.invite_via_whatsapp);
        inviteString = inviteString.replaceAll("<br>", "\n");
        inviteString = inviteString + "\n" + twitterLink;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.twitter.android");
        sendIntent.putExtra(Intent.EXTRA_TEXT, inviteString);

        final PackageManager pm = getPackageManager();
        // queryIntentActivities lists only activities that accept this intent, so an absent app
        // yields no matches and the package-only intent is used.
        final List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);
        for (final ResolveInfo info : matches) {
            // The first match wins because of the break. The ComposerActivity name is compared
            // ignoring case, while the other three must match exactly.
            if ("com.twitter.applib.PostActivity".equals(info.activityInfo.name) ||
                    "com.twitter.android.PostActivity".equals(info.activityInfo.name) ||
                    "com.twitter.android.composer.TextFirstComposerActivity".equals(info.activityInfo.name) ||
                    "com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(info.activityInfo.name)) {
                // The chain maps the matched name onto the class to launch. The ComposerActivity
                // branch turns any casing into the exact spelling, because class names given to
                // setClassName are case-sensitive.
                String activityName = "com.twitter.android.composer.ComposerActivity";
                if("com.twitter.android.composer.TextFirstComposerActivity".equals(info.activityInfo.name)){
                    activityName = "com.twitter.android.composer.TextFirstComposerActivity";
                } else if ("com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(info.activityInfo.name)) {
                    activityName = "com.twitter.android.composer.ComposerActivity";
                } else if ("com.twitter.applib.PostActivity".equals(info.activityInfo.name)) {
                    activityName = "com.twitter.applib.PostActivity";
                } else {
                    activityName = "com.twitter.android.PostActivity";
                }

                sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // setClassName makes the intent explicit, so only that one activity can receive
                // it.
                sendIntent.setClassName("com.twitter.android", activityName);
                break;
            }
        }

        try {
            startActivity(sendIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    recordReferral(helloCode);
                }
            }).start();

        } catch (ActivityNotFoundException e) {
            twitterButton.setEnabled(true);
            twitterButton.setAlpha(1.0f);

            Toast toast = Toast.makeText(InviteFriends.this, R.string.no_twitter_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(InviteFriends.this);
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(InviteFriends.this, toast.getView(), faceLight);
            }
            toast.show();
        }
    }

    /**
     * Follows the same flow as shareMessenger, but with whatsappLink and the intent pinned to a
     * different chat package; if that app is absent, its own no-client toast appears.
     */
    private void shareWhatsapp() {
        whatsappButton.setEnabled(false);
        whatsappButton.setAlpha(0.5f);

        // Build the text to share
        String inviteString = getString(R.string.invite_via_whatsapp);
        inviteString = inviteString.replaceAll("<br>", "\n");
        inviteString = inviteString + "\n" + whatsappLink;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, inviteString);

        try {
            startActivity(sendIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    recordReferral(helloCode);
                }
            }).start();

        } catch (ActivityNotFoundException e) {
            whatsappButton.setEnabled(true);
            whatsappButton.setAlpha(1.0f);

            Toast toast = Toast.makeText(InviteFriends.this, R.string.no_whatsapp_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(InviteFriends.this);
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(InviteFriends.this, toast.getView(), faceLight);
            }
            toast.show();
        }
    }

    /**
     * Sends the typed friend code when the box is not empty and the device is online. It shows the
     * overlay after 500 ms and replaces any lookup already running; otherwise it only shows a
     * toast.
     */
    private void submitHelloCode(){
        String helloCode = helloCodeBox.getText().toString();
        // Whitespace is not trimmed, so a code made only of spaces passes this check and goes to
        // the server.
        if(helloCode == null || "".equals(helloCode) || helloCode.isEmpty()){
            // Invalid referral hello code.
            Toast toast = Toast.makeText(getApplicationContext(), R.string.invalid_number, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), faceLight);
            }
            toast.show();
        }
        else{
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
                if(lookupTask != null)
                    lookupTask.cancel(true);
                lookupTask = new AcceptReferralTask();
                // The thread-pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, helloCode);
            }else{
                // generate toast: Network Error, Please Try Again.
                String message = getString(R.string.network_error_1);
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface faceLight = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (faceLight != null) {
                    CAUtility.setFontToAllTextView(this, toast.getView(), faceLight);
                }
                toast.show();
            }
        }
    }

    /**
     * Bumps the local share counter, then reports the share to the server. It blocks on network
     * I/O, which is why every caller runs it on a new thread. For example, a stored count of 3
     * becomes 4 before the request is sent.
     */
    private void recordReferral(String helloCode){
        int currentReferralRequests = Preferences.get(this, "USER_REFERRAL_REQUESTS", 0);

        Preferences.put(this, "USER_REFERRAL_REQUESTS", ++currentReferralRequests);

        sendReferralRequest(helloCode);
    }

    /**
     * Wires the back icon and the six share buttons. Each share click passes through
     * checkHelloCode first, and all six buttons use touchListener for press feedback.
     */
    private void bindClickListeners(){
        // An empty handler still consumes taps, so nothing under the overlay reacts while it is
        // visible.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Absorbs click
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending the done action makes the editor listener hide the keyboard before the
                // screen closes.
                helloCodeBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
                InviteFriends.this.onBackPressed();
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkHelloCode())
                    shareWhatsapp();
            }
        });
        whatsappButton.setOnTouchListener(touchListener);

        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkHelloCode())
                    shareMessenger();
            }
        });
        messengerButton.setOnTouchListener(touchListener);

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkHelloCode())
                    shareSms();
            }
        });
        smsButton.setOnTouchListener(touchListener);

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkHelloCode())
                    shareEmail();
            }
        });
        emailButton.setOnTouchListener(touchListener);

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkHelloCode())
                    shareTwitter();
            }
        });
        twitterButton.setOnTouchListener(touchListener);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkHelloCode())
                    shareFacebook();
            }
        });
        facebookButton.setOnTouchListener(touchListener);
    }

    /**
     * Posts a saveReferralRequest call carrying the code, user id, first name and package name. A
     * null reply, a status other than success, or any throwable hands the same parameters to
     * queueUnsyncedRequest for a later retry; a reply without a status key counts as a throwable.
     * With an empty user id nothing is sent or queued.
     */
    private void sendReferralRequest(String helloCode) {

        String id = UserEarning.getUserId(this);
        String name = Preferences.get(this, "USER_FIRSTNAME", "");

        if(id.length() == 0)
            return;

        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("referral", "true"));
        params.add(new CAServerParameter("referralId", helloCode));
        params.add(new CAServerParameter("uid", id));
        params.add(new CAServerParameter("uname", name));
        params.add(new CAServerParameter("source", getPackageName()));
        try {
            String response = CAServerInterface.callPHPActionSync(this, "saveReferralRequest", params);
            if (response == null) {
                queueUnsyncedRequest("https://mail.lingualeap.example/english-app/home.php", "saveReferralRequest", params);
            } else {
                JSONObject responseObject = new JSONObject(response);
                if (!responseObject.getString("status").equals("success")) {
                    queueUnsyncedRequest("https://mail.lingualeap.example/english-app/home.php", "saveReferralRequest", params);
                }
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            queueUnsyncedRequest("https://mail.lingualeap.example/english-app/home.php", "saveReferralRequest", params);
        }
    }

    /**
     * Queue a request that failed or could not be sent, so it can be retried later.
     */
    private void queueUnsyncedRequest(String url, String action, ArrayList<CAServerParameter> params){
        try {
            // SyncService is given the url, action and parameters for the retry. A JSONException
            // while storing them is only logged in debug mode.
            SyncService.updateUnsyncedUrls(InviteFriends.this, url, action, params, false);
        } catch (JSONException e1) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e1);
            }
        }
    }

    /**
     * Dims a button to 0.7 while it is pressed or dragged, and restores full opacity on any other
     * action, such as up or cancel. As a field initializer it exists before onCreate calls
     * bindClickListeners.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                view.setAlpha(0.7f);
            }
            else{
                view.setAlpha(1.0f);
            }
            // Returning false so click listener can be triggered.
            return false;
        }
    };

    /**
     * Picks the image source in order: the user's image link if it is valid, else the default
     * resource id if it is positive, else the placeholder drawable. Each load crops to a circle at
     * 60 dp converted with density, so density 3 gives 180 pixels.
     */
    private void loadUserImage() {

        // Load the user's picture, falling back to the default image
        Object[] data = CAUtility.getUserImageLink(getApplicationContext(), (int) (60 * density), (int) (60 * density));
        // getUserImageLink returns the link at index 0 and a drawable id at index 1, and these
        // casts depend on that layout.
        String userImageLink = (String) data[0];
        int userDefaultImageId = (int) data[1];
        if (CAUtility.isValidString(userImageLink)) {
            // Glide refuses to start a load for a destroyed activity, so the remote load is
            // skipped in that case.
            if (CAUtility.isActivityDestroyed(this))
                return;
            Glide.with(this)
                    .load(userImageLink)
                    .thumbnail(0.1f)
                    .override((int)(60 * density))
                    .circleCrop()
                    .into(userImage);
        } else {
            if (userDefaultImageId > 0) {
                Glide.with(this)
                        .load(userDefaultImageId)
                        .thumbnail(0.1f)
                        .override((int)(60 * density))
                        .circleCrop()
                        .into(userImage);
            } else {
                Glide.with(this)
                        .load(R.drawable.user_placeholder)
                        .thumbnail(0.1f)
                        .override((int)(60 * density))
                        .circleCrop()
                        .into(userImage);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen's name to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(InviteFriends.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the right_in/left_out slide that is used when a share app opens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Binds the views, applies the title from Preferences, sets up the friend-code box, and then
     * gets the user's code before building links. The order matters: density must be set before
     * loadUserImage, and referralType must be read before buildAllShareLinks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refer_friend);

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        userImage = (ImageView) findViewById(R.id.userImage);

        referralCodeView = (TextView) findViewById(R.id.referral_code);

        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);
        messengerButton = (LinearLayout) findViewById(R.id.messenger);
        smsButton = (LinearLayout) findViewById(R.id.sms);
        emailButton = (LinearLayout) findViewById(R.id.email);
        twitterButton = (LinearLayout) findViewById(R.id.twitter);
        facebookButton = (LinearLayout) findViewById(R.id.facebook);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);

        TextView title = (TextView) findViewById(R.id.title_text);
        // A positive ticket count is added to the title; 2 tickets appends " and 2 Tickets".
        int extraTicket = Preferences.get(getApplicationContext(), "EXTRA_REFERAL_TICKET", 0);
        if(extraTicket > 0){
            title.setText(getString(R.string.setting_refer_friends2)+" and " + extraTicket + " Tickets");
        }
        try {
            // Optional JSON whose "msg" replaces the title and whose "type" replaces referralType.
            // A missing key keeps the current value, and a parse failure keeps both.
            String json = Preferences.get(getApplicationContext(), "REFERRAL_JSON", "");
            if (CAUtility.isValidString(json)) {
                JSONObject object = new JSONObject(json);
                String message = object.optString("msg");
                referralType = object.optString("type", referralType);
                if (CAUtility.isValidString(message)) {
                    title.setText(message);
                }
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn)e.printStackTrace();
        }

        // Posted to the view's queue so the spinner starts after the view is laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        helloCodeLayout = (LinearLayout) findViewById(R.id.helloCodeLayout);
        helloCodeBox = (EditText) findViewById(R.id.helloCodeBox);
        submitCodeLayout = (RelativeLayout) findViewById(R.id.submitCode);
        helloCodeBox.addTextChangedListener(new CATextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button is enabled and green only while the box has text; it starts
                // out disabled.
                if (s.length() > 0){
                    submitCodeLayout.setEnabled(true);
                    submitCodeLayout.setBackgroundResource(R.drawable.circle_green);
                }else{
                    submitCodeLayout.setEnabled(false);
                    submitCodeLayout.setBackgroundResource(R.drawable.circle_grey);
                }
            }
        });
        helloCodeBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the done action is consumed, and it hides the keyboard; returning false for
                // other actions lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMgr = (InputMethodManager) InviteFriends.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputMgr.hideSoftInputFromWindow(helloCodeBox.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        submitCodeLayout.setEnabled(false);
        submitCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before submitting.
                helloCodeBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
                submitHelloCode();
            }
        });

        String referralId = Preferences.get(getApplicationContext(), "INSTALLED_FROM_REFERRAL_ID", "");
        // The entry row is hidden once an install through a referral is recorded or a friend code
        // has been accepted, so the row is not offered again.
        if(!"".equals(referralId) || Preferences.get(getApplicationContext(), "FRIEND_REFERRAL_CODE", false))
            helloCodeLayout.setVisibility(View.GONE);
        else
            helloCodeLayout.setVisibility(View.VISIBLE);

        // Tablets get a 20sp title.
        if (CAUtility.isTablet(this)) {
            TextView titleText = (TextView) findViewById(R.id.title);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // This must be set before loadUserImage sizes the picture.
        density = getResources().getDisplayMetrics().density;

        bindClickListeners();
        loadUserImage();

        String helloCode = Preferences.get(this, "USER_HELLO_CODE", "-1");
        // "-1" means no code has been fetched yet.
        if("-1".equals(helloCode)) {
            if(CAUtility.isConnectedToInternet(getApplicationContext())){
                // The fetch blocks on the network, so it runs on a worker thread. Link building is
                // posted back to the UI thread only after the code has been stored.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchHelloCode();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildAllShareLinks();
                            }
                        });
                    }
                }).start();
            }
            else{
                // Offline with no code, the overlay is hidden and no links are built.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 500);
                String message = getString(R.string.network_error_1);
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface faceLight = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (faceLight != null) {
                    CAUtility.setFontToAllTextView(this, toast.getView(), faceLight);
                }
                toast.show();
            }
        }
        else{
            // A stored code is shown and used at once, without contacting the server.
            referralCodeView.setText(helloCode);
            buildAllShareLinks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any unfinished lookup so its onPostExecute does not run after the screen is
        // destroyed.
        if(lookupTask != null){
            lookupTask.cancel(true);
            lookupTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores all six buttons, undoing the dimming the share methods apply before another app
        // opens.
        whatsappButton.setEnabled(true);
        whatsappButton.setAlpha(1.0f);
        messengerButton.setEnabled(true);
        messengerButton.setAlpha(1.0f);
        emailButton.setEnabled(true);
        emailButton.setAlpha(1.0f);
        smsButton.setEnabled(true);
        smsButton.setAlpha(1.0f);
        twitterButton.setEnabled(true);
        twitterButton.setAlpha(1.0f);
        facebookButton.setEnabled(true);
        facebookButton.setAlpha(1.0f);
    }

    /**
     * Submits a friend's code in the background and returns a result code: 1 when the reply has a
     * success key, 2 when it has none, 3 on any exception, and 0 if cancelled before starting.
     * Server text travels through referralMessage rather than through the return value.
     */
    private class AcceptReferralTask extends AsyncTask<String, Void, Integer> {
        @Override
        public Integer doInBackground(String... params) {
            if(isCancelled()){
                return 0;
            }

            try {
                // Cleared first so that text from an earlier lookup cannot carry into this result.
                referralMessage = "";
                // Submit the friend's hello code to the server
                String id = UserEarning.getUserId(getApplicationContext());
                ArrayList<CAServerParameter> serverParams = new ArrayList<CAServerParameter>();
                serverParams.add(new CAServerParameter("referral", "true"));
                serverParams.add(new CAServerParameter("email", id));
                serverParams.add(new CAServerParameter("helloCode", params[0]));

                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "acceptReferralRequest", serverParams);

                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("success")) {
                    // Here success is read as an object. A value that is not an object gives null,
                    // and the dereference on the next line then lands in the catch, which returns
                    // 3.
                    JSONObject success = responseObject.optJSONObject("success");

                    // A false or missing status keeps the server's text for the toast, and the
                    // result is still 1.
                    if(!success.optBoolean("status")){
                        referralMessage = success.optString("text");
                    }
                    return 1;
                }else if(responseObject.has("error") && responseObject.optJSONObject("error") != null){
                    referralMessage = responseObject.optJSONObject("error").optString("text");
                }
                return 2;
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
                return 3;
            }
        }

        @Override
        public void onPostExecute(final Integer type) {
            // The overlay hides 500 ms later, whatever the result.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);

            String message = "Unable to connect to LinguaLeap server.";
            // Type 1 with an empty referralMessage hides the entry row, stores
            // FRIEND_REFERRAL_CODE so onCreate hides the row on later visits, and shows a success
            // toast. Type 1 with text shows that text, and type 2 shows the server text or a
            // generic error. Type 3 keeps the connection message.
            if(type == 1){
                if(CAUtility.isValidString(referralMessage)){
                    message = referralMessage;
                }
                else {
                    // Success
                    helloCodeLayout.setVisibility(View.GONE);
                    Preferences.put(getApplicationContext(), "FRIEND_REFERRAL_CODE", true);
                    message = "Successfully submitted.";
                }
            }else if(type == 2){
                message = "Error, Please try again.";
                if(CAUtility.isValidString(referralMessage)){
                    message = referralMessage;
                }
            }
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), faceLight);
            }
            toast.show();
        }
    }
}
