/*
 * Builds and launches share intents that hand a text message, and sometimes a local image file, to
 * one messaging or social app, to an email client or to a texting app. Each method follows the
 * same sequence: build the intent, usually pinned to one app's package, start it, apply the
 * right_in/left_out transition and return true. When no activity can handle the intent,
 * ActivityNotFoundException is caught, a missing-client toast is shown and false is returned. The
 * overloads that take an image path wrap the file in a FileProvider content URI and switch the
 * MIME type to an image type. The two post-composer methods also query the package manager to pin
 * an exact compose activity.
 */
package com.SyleNex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.helloenglish.ielts.R;

import java.io.File;
import java.util.List;

public class CALinkShareUtility {
    /**
     * Opens a chooser limited to email apps, with a subject and an HTML-formatted body. It returns
     * true once the chooser is started, and false with a toast when nothing can handle it.
     */
    public static boolean onShareViaMailClicked(Activity activity, String message, LinearLayout progressView, String subject) {

        Log.d("ArticleShareCopy", ",mail: " + message);
        final String chooserDialogTitle = activity.getString(R.string.invite_mail_email_chooser);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The message is parsed as HTML, so markup such as <b> or <br> becomes styled text in the
        // mail body instead of literal tags.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
        try {
            activity.startActivity(Intent.createChooser(intent, chooserDialogTitle));
            // Must come after startActivity, because it sets the enter and exit animations for the
            // activity switch just requested.
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } catch (ActivityNotFoundException e) {
            // Reached only when startActivity finds no handler, so the caller gets false and no
            // transition is applied.
            CAUtility.showToast(activity.getString(R.string.no_mail_client));
            return false;
        }
    }

    /**
     * Sends plain text only to the package set below. It returns false with a toast when that app
     * is absent or cannot receive text/plain.
     */
    public static boolean onShareViaFacebookClicked(Activity activity, String message, View progressView) {
        Log.d("ArticleShareCopy", "facebook: " + message);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage limits resolution to this one app, so no chooser appears and a missing app
        // surfaces as ActivityNotFoundException.
        intent.setPackage("com.facebook.katana");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } catch(ActivityNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.no_facebook_client));
            return false;
        }
    }

    /**
     * Same flow as the text-only share above, aimed at a different package and using its own
     * missing-client toast.
     */
    public static boolean onShareViaMessengerClicked(Activity activity, String message, LinearLayout progressView) {
        Log.d("ArticleShareCopy", "messenger: " + message);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.orca");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } catch(ActivityNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.no_messenger_client));
            return false;
        }
    }

    /**
     * Hands the message to a texting app, using a different intent shape before and after KitKat.
     */
    public static boolean onShareViaSMSClicked(Activity activity, String message, LinearLayout progressView) {
        Log.d("ArticleShareCopy", "sms: " + message);
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the default SMS app is looked up so the share goes straight to it.
            // The result can be null when no default is set.
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);

            // With no default package the intent stays untargeted, and the system may offer its
            // own picker of text/plain handlers.
            if (defaultSmsPackageName != null) {
                intent.setPackage(defaultSmsPackageName);
            }
            try {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return true;
            } catch(ActivityNotFoundException e) {
                CAUtility.showToast(activity.getString(R.string.no_messenger_client));
                return false;
            }
        } else {
            // Before KitKat, the message travels in the "sms_body" extra on an ACTION_VIEW intent
            // with the mms-sms directory type.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", message);
            try {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return true;
            } catch(ActivityNotFoundException e) {
                CAUtility.showToast(activity.getString(R.string.no_messenger_client));
                return false;
            }
        }

    }

    /**
     * Shares plain text to a single package. It prefers an exact compose activity when one of four
     * known class names is found, and otherwise falls back to targeting by package alone.
     */
    public static boolean onShareViaTwitterClicked(Activity activity, String message, View progressView) {
        Log.d("ArticleShareCopy", "twitter: " + message);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.twitter.android");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        PackageManager pm = activity.getPackageManager();
        // Because the package is already set, this lists only that app's activities that accept a
        // text/plain ACTION_SEND. An empty list leaves the intent unchanged.
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            // The last name is compared ignoring case, so a differently cased class name still
            // matches. setClassName below still uses the spelling written here.
            if (("com.twitter.applib.PostActivity".equals(app.activityInfo.name)
                    || "com.twitter.android.PostActivity".equals(app.activityInfo.name)
                    || "com.twitter.android.composer.TextFirstComposerActivity".equals(app.activityInfo.name)
                    || "com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(app.activityInfo.name))) {
                String activityName = null;
                if("com.twitter.android.composer.TextFirstComposerActivity".equals(app.activityInfo.name)) {
                    activityName = "com.twitter.android.composer.TextFirstComposerActivity";
                } else if("com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(app.activityInfo.name)) {
                    activityName = "com.twitter.android.composer.ComposerActivity";
                } else {
                    // Only the two PostActivity names reach this branch. When the applib name
                    // matched, that name is used; otherwise the other PostActivity name is used.
                    activityName = "com.twitter.applib.PostActivity".equals(app.activityInfo.name) ? "com.twitter.applib.PostActivity" : "com.twitter.android.PostActivity";
                }
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Sets an explicit component inside the target package, so the system starts that
                // activity directly. The break keeps the first match in the list.
                shareIntent.setClassName("com.twitter.android", activityName);
                break;
            }
        }

        // If no compose activity matched, this start still resolves by package alone. The toast
        // path covers the case where the app is absent.
        try {
            activity.startActivity(shareIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } catch(ActivityNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.no_twitter_client));
            return false;
        }
    }

    /**
     * Same text-only flow, aimed at another messaging package.
     */
    public static boolean onShareViaWhatsappClicked(Activity activity, String message, View progressView) {
        Log.d("ArticleShareCopy", "watsaap: " + message);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } catch(ActivityNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.no_whatsapp_client));
            return false;
        }
    }

    /**
     * Attaches a local image when CAUtility.isValidString accepts the path. The text goes along as
     * EXTRA_TEXT either way.
     */
    public static boolean onShareViaFacebookClicked(Activity activity, String message, View progressView, String image) {
        Log.d("ArticleShareCopy", "facebook: " + message);
        Intent intent = new Intent(Intent.ACTION_SEND);
        if(CAUtility.isValidString(image)) {
            // The file becomes a content URI whose authority is the app's package name. A
            // FileProvider must therefore be declared under that authority with a path covering
            // the file; otherwise getUriForFile throws IllegalArgumentException, which the catch
            // below does not handle.
            Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(image));
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }

        intent.setPackage("com.facebook.katana");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } catch(ActivityNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.no_facebook_client));
            return false;
        }
    }

    /**
     * Image-capable variant of the text share above, using the same URI and MIME rules as the
     * previous method.
     */
    public static boolean onShareViaMessengerClicked(Activity activity, String message, LinearLayout progressView, String image) {
        Log.d("ArticleShareCopy", "messenger: " + message);

        Intent intent = new Intent(Intent.ACTION_SEND);
        if(CAUtility.isValidString(image)) {
            Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(image));
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        intent.setPackage("com.facebook.orca");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

            return true;
        } catch(ActivityNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.no_messenger_client));
            return false;
        }
    }

    public static boolean onShareViaWhatsappClicked(Activity activity, String message, View progressView, String image) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        if(CAUtility.isValidString(image)) {
            Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(image));
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if (image.endsWith("gif"))
                intent.setType("gif/*");
            else {
                intent.setType("image/*");
            }
        } else {
            intent.setType("text/plain");
        }
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } catch(ActivityNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.no_whatsapp_client));
            return false;
        }
    }

    /**
     * Combines the image attachment of the overloads above with the compose-activity lookup of the
     * text-only version.
     */
    public static boolean onShareViaTwitterClicked(Activity activity, String message, View progressView, String image) {
        Log.d("ArticleShareCopy", "twitter: " + message);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if(CAUtility.isValidString(image)) {
            Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(image));
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.setPackage("com.twitter.android");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            if (("com.twitter.applib.PostActivity".equals(app.activityInfo.name)
                    || "com.twitter.android.PostActivity".equals(app.activityInfo.name)
                    || "com.twitter.android.composer.TextFirstComposerActivity".equals(app.activityInfo.name)
                    || "com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(app.activityInfo.name))) {
                String activityName = null;
                if("com.twitter.android.composer.TextFirstComposerActivity".equals(app.activityInfo.name)) {
                    activityName = "com.twitter.android.composer.TextFirstComposerActivity";
                } else if("com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(app.activityInfo.name)) {
                    activityName = "com.twitter.android.composer.ComposerActivity";
                } else {
                    activityName = "com.twitter.applib.PostActivity".equals(app.activityInfo.name) ? "com.twitter.applib.PostActivity" : "com.twitter.android.PostActivity";
                }
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setClassName("com.twitter.android", activityName);
                break;
            }
        }

        try {
            activity.startActivity(shareIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } catch(ActivityNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.no_twitter_client));
            return false;
        }
    }

}
