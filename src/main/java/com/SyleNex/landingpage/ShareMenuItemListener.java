/*
 * Handles a pick from the share popup of the feed card at listener.position. Before checking which
 * item was chosen, it rebuilds a share link in the Practice fragment's state from a fixed base
 * URI, a path segment picked from the card's activity type, the challenge number and a slug made
 * from the card title. The link is stored through setCurrentTab, setPendingAction and
 * setServerCity. The shareWithFriend item opens SelectFriendActivity with that message, an image
 * path and the title. The share item sends the learn text plus the link through the system
 * chooser. Both log an analytics event from the card name saved with setLastQuery, and the method
 * always returns false.
 */
package com.SyleNex.landingpage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.util.HashMap;

public class ShareMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final SharePopupClickListener listener;
    public final PopupMenu menu;

    public ShareMenuItemListener(SharePopupClickListener listener, PopupMenu menu) {
        this.listener = listener;
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Practice.setFeedPosition(listener.practice, listener.position);
        Practice.setCurrentTab(listener.practice, "");
        // The URI is reset to the base on every click, because it is kept in Practice and the
        // appends below would otherwise stack on an earlier click's path.
        Practice.setFeedUri(listener.practice, Uri.parse("https://learnapp.example/"));

        String urlp = "Game";
        // Index 0 is the activity type used by the switch, and index 1 is the challenge number
        // appended as a path segment below.
        int[] commonCard = Practice.getActivityTypeAndChallengeNumber(((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("name").toString());
        // Types 10, 13, 14, 22 and 23 get fixed game paths and keep the word Game in the message;
        // any other type uses the card's imageFolder as both the path segment and the message
        // word.
        switch (commonCard[0]) {
            case 10:
                Practice.setFeedUri(listener.practice, Practice.getFeedUri(listener.practice).buildUpon().appendPath("game-flip").build());
                break;
            case 13:
                Practice.setFeedUri(listener.practice, Practice.getFeedUri(listener.practice).buildUpon().appendPath("game-succinct").build());
                break;
            case 14:
                Practice.setFeedUri(listener.practice, Practice.getFeedUri(listener.practice).buildUpon().appendPath("game-pronunciation").build());
                break;
            case 22:
                Practice.setFeedUri(listener.practice, Practice.getFeedUri(listener.practice).buildUpon().appendPath("game-fastreading").build());
                break;
            case 23:
                Practice.setFeedUri(listener.practice, Practice.getFeedUri(listener.practice).buildUpon().appendPath("game-synonym").build());
                break;
            default:
                Practice.setFeedUri(listener.practice, Practice.getFeedUri(listener.practice).buildUpon().appendPath(((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("imageFolder").toString()).build());
                urlp = ((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("imageFolder").toString();
                break;
        }
        String titleString = ((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("title").toString();
        // Slug steps, e.g. for the title Don't  stop: now! — line breaks, tabs and angle brackets
        // become spaces, and the apostrophe is dropped before other punctuation (Dont, not Don t).
        // Remaining punctuation becomes spaces, runs of spaces collapse, and spaces turn into
        // hyphens, giving Dont-stop-now.
        titleString = titleString.trim().replaceAll("[\n\r\n\t<>]", " ");
        titleString = titleString.replaceAll("'", "");
        titleString = titleString.replaceAll("\\p{P}", " ").trim();
        titleString = titleString.replaceAll("( )+", " ");
        titleString = titleString.replaceAll(" ", "-");
        titleString = CAUtility.stripNonValidXMLCharacters(titleString);
        // CurrentTab now holds the link, e.g. base/game-flip/7/Dont-stop-now once the next line
        // adds the slug.
        Practice.setCurrentTab(listener.practice, Practice.getFeedUri(listener.practice).buildUpon().appendPath(String.valueOf(commonCard[1])).build().toString());
        Practice.setCurrentTab(listener.practice, Practice.getCurrentTab(listener.practice) + "/" + titleString);
        Practice.setPendingAction(listener.practice, Practice.getCurrentTab(listener.practice));
        // Friendly message with the link; this is the url extra sent to SelectFriendActivity.
        Practice.setServerCity(listener.practice, "Hey! I really like this " + urlp + ". Check it out here.\n\n" + Practice.getCurrentTab(listener.practice));
        String learnText = listener.practice.getString(R.string.learn_text);
        // From here on, CurrentTab is the learn text, a blank line and the link, which becomes the
        // EXTRA_TEXT of the plain share.
        Practice.setCurrentTab(listener.practice, learnText + "\n\n" + Practice.getCurrentTab(listener.practice));
        Log.d("APP_URI", Practice.getCurrentTab(listener.practice));
        try {
            Practice.setLastQuery(listener.practice, ((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("name").toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // The popup is closed before either action starts another activity.
        menu.dismiss();
        switch (item.getItemId()) {
            case R.id.shareWithFriend:
                // getActivity() is only usable while the fragment is attached; returning false
                // here leaves the click unconsumed.
                if (!listener.practice.isAdded()) return false;
                Intent shareWithFriend = new Intent(listener.practice.getActivity(), SelectFriendActivity.class);
                shareWithFriend.putExtra("url", Practice.getServerCity(listener.practice));
                // Image path: BASE_PATH, the imageFolder part before any ':' and a slash, then
                // imageServer if present, otherwise imageFolder_image. E.g. folder grammar:1 and
                // image a.png give BASE_PATH + grammar/grammar:1_a.png.
                String serverCity = Practice.BASE_PATH + ((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("imageFolder").toString().split(":")[0] + "/";
                if (CAUtility.isValidString(((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("image").toString())) {
                    serverCity += (((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("imageServer") != null) ? ((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("imageServer").toString() : ((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("imageFolder").toString() + "_" + ((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("image").toString();
                    shareWithFriend.putExtra("ogImage", serverCity);
                }
                // placeholderImage must be stored as an Integer in the card map for this cast.
                shareWithFriend.putExtra("placeHolder", ((Integer) ((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("placeholderImage")).intValue());
                shareWithFriend.putExtra("ogTitle", (String) (((HashMap<String, Object>) Practice.getCards(listener.practice).get(listener.position)).get("title")));
                listener.practice.startActivity(shareWithFriend);
                // Attachment is checked again after startActivity, before getActivity() is used
                // for the slide transition.
                if (listener.practice.isAdded()) {
                    listener.practice.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    String activityName;
                    String activitiViewType;
                    if (CAUtility.isValidString(Practice.getLastQuery(listener.practice))) {
                        // The name is split on ':'. With three or more parts, fields 1 and 2 are
                        // the name and view type (x:Quiz:Game); otherwise fields 0 and 1 are used
                        // (Quiz:Game). A name needs at least one ':' here.
                        String[] meta = Practice.getLastQuery(listener.practice).split(":");

                        if (meta.length > 2) {
                            activityName = meta[1];
                            activitiViewType = meta[2];
                        } else {
                            activityName = meta[0];
                            activitiViewType = meta[1];
                        }
                        CAUtility.sendSharedEvent(CAApplication.getApplication(), "Internal", activitiViewType, CAUtility.toCamelCase(activityName));
                    }
                }

                break;
            case R.id.share:
                if (CAUtility.isValidString(Practice.getLastQuery(listener.practice))) {
                    String[] meta = Practice.getLastQuery(listener.practice).split(":");
                    String activityName;
                    String activitiViewType;
                    if (meta.length > 2) {
                        activityName = meta[1];
                        activitiViewType = meta[2];
                    } else {
                        activityName = meta[0];
                        activitiViewType = meta[1];
                    }
                    CAUtility.sendShareClickedEvent(CAApplication.getApplication(), activitiViewType, CAUtility.toCamelCase(activityName));
                }

                String title = listener.practice.getString(R.string.choose_option);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, Practice.getCurrentTab(listener.practice));
                try {
                    // If no handler exists for the chooser, the exception is caught and only
                    // printed in debug mode.
                    listener.practice.startActivity(Intent.createChooser(i, title));
                } catch (ActivityNotFoundException ex) {
                    if (CAUtility.isDebugModeOn)
                        ex.printStackTrace();
                }
                break;

        }
        return false;
    }
}
