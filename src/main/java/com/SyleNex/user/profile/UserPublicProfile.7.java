package com.SyleNex.user.profile;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Class to display user's profile
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener,P2CreditsUpdateListener {


    public ImageView coverImage;
    public TextView headerView;
    public String shareUrl;
    public String errorMessage = "";

    public FrameLayout avatarContainer;
    public FrameLayout avatarFrame;
    public ViewFlipper avatarFlipper;
    public TextView followersHeadingText;
    public LinearLayout boxLayout;
    public TextView conversationTagText;
    public TextView courseTagText;
    public TextView articleTagText;
    public TextView dubbingTagText;
    public TextView addFriend;
    public TextView addFriendTeacher;

    public float animationPivot = 0.0F;
    public FollowersAdapter followersAdapter2;
    public JSONArray answeredByMeArray;
    public int answerCount = 0;
    public int pageNumber = 0;
    public boolean hasMore = false;
    public ArrayList<HashMap<String, String>> questionList = new ArrayList<HashMap<String, String>>();
    public long lastUpdateTime;

    public HashMap<Integer,Boolean> menuVisibility = new HashMap<>();

    /**
     * Appends one page of answered questions to both answeredByMeArray and questionList.
     * answeredByMeArray must already exist. A missing required key stops the rest of the batch:
     * rows already added stay, but pageNumber and answerCount are not advanced.
     */
    public final void addAnswers(JSONArray questions, String type) {

        try {
            for (int i = 0; i < questions.length(); i++) {

                answeredByMeArray.put(questions.getJSONObject(i));

                HashMap<String, String> map = new HashMap<>();
                map.put("NumberOfAnswer", questions.getJSONObject(i).getString("NumberOfAnswer"));
                map.put("QuestionBody", questions.getJSONObject(i).getString("QuestionBody"));
                map.put("QuestionId", questions.getJSONObject(i).getString("QuestionId"));
                map.put("type", "myanswer");
                map.put("sortBy", type);
                // Answer fields are copied only when AnswerBody is present and non-empty. In that
                // case answerImage is required, while a missing answerUserName is ignored.
                if (questions.getJSONObject(i).has("AnswerBody") && !questions.getJSONObject(i).get("AnswerBody").toString().equalsIgnoreCase("")) {
                    try {
                        map.put("userName", questions.getJSONObject(i).getString("answerUserName"));
                    } catch (Exception e) {
                    }
                    map.put("AnswerBody", questions.getJSONObject(i).getString("AnswerBody"));
                    map.put("answerImage", questions.getJSONObject(i).getString("answerImage"));
                }
                map.put("creationDate", questions.getJSONObject(i).getString("creationDate"));
                // Inserts at pageNumber + i, so pageNumber must never exceed questionList.size().
                // For example, with pageNumber 10 and five questions, rows go to indexes 10 to 14
                // and pageNumber becomes 15.
                questionList.add(pageNumber + i, map);
            }

            pageNumber += questions.length();
            answerCount += questions.length();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    public final void applyFilter(String direction) {
        try {
            if ("right".equalsIgnoreCase(direction)) {
                avatarFlipper.setInAnimation(UserPublicProfile.this, R.anim.left_in);
                avatarFlipper.setOutAnimation(UserPublicProfile.this, R.anim.right_out);
            } else {
                avatarFlipper.setInAnimation(UserPublicProfile.this, R.anim.right_in);
                avatarFlipper.setOutAnimation(UserPublicProfile.this, R.anim.left_out);
            }

            avatarFlipper.getDisplayedChild();
            // Runs before the flip, so the indicators are animated from the child shown before the
            // change.
            animateIndicators(direction);

            // This test is case-sensitive, unlike the "right" check above. Any value other than
            // exactly "left" flips backwards.
            if (direction.equals("left")) {
                avatarFlipper.showNext();

            } else {
                avatarFlipper.showPrevious();
            }

            int childNum = avatarFlipper.getDisplayedChild();
            Log.d("InitialTRial", "childNum is " + childNum);
            // Assumes boxLayout holds only ImageViews, one per flipper child and in the same
            // order. Only the one at the displayed index is tinted as active.
            for(int i = 0; i < boxLayout.getChildCount(); i++)
            {
                ImageView childView = (ImageView) boxLayout.getChildAt(i);
                if(i == childNum)
                {
                    childView.setColorFilter(ContextCompat.getColor(UserPublicProfile.this, R.color.ca_blue_50));
                }
                else
                {
                    childView.setColorFilter(ContextCompat.getColor(UserPublicProfile.this, R.color.grey_a));
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grows the indicator being moved to and shrinks the one being left. Both scales run for 400
     * ms between 1.0 and 1.2, and fillAfter keeps the final size after the animation ends.
     */
    public final void animateIndicators(String direction)
    {
        ScaleAnimation scaleUpAnimation =
                new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,animationPivot*5, animationPivot*5);

        ScaleAnimation scaleDownAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,animationPivot*5, animationPivot*5);

        scaleUpAnimation.setDuration(400);
        scaleUpAnimation.setStartOffset(0);
        scaleUpAnimation.setFillAfter(true);
        scaleDownAnimation.setDuration(400);
        scaleDownAnimation.setStartOffset(0);
        scaleDownAnimation.setFillAfter(true);

        scaleUpAnimation.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        ImageView imageViewArray[] = new ImageView[boxLayout.getChildCount()];

        for (int k = 0; k < boxLayout.getChildCount(); k++) {
            imageViewArray[k] = (ImageView) boxLayout.getChildAt(k);
            // Clears any earlier scale so that only this step's two indicators stay resized.
            imageViewArray[k].setAnimation(null);
        }

        int childNum = avatarFlipper.getDisplayedChild();

        if(direction.equalsIgnoreCase("left")){
            // From the last child, "left" wraps around to the first child, so the first indicator
            // grows.
            if(childNum >= (avatarFlipper.getChildCount()-1)){
                imageViewArray[boxLayout.getChildCount()-1].startAnimation(scaleDownAnimation);
                imageViewArray[0].startAnimation(scaleUpAnimation);
            }else{
                imageViewArray[childNum].startAnimation(scaleDownAnimation);
                imageViewArray[childNum+1].startAnimation(scaleUpAnimation);
            }
        }else{
            if(childNum == 0){
                imageViewArray[0].startAnimation(scaleDownAnimation);
                imageViewArray[0].startAnimation(scaleUpAnimation);
            }else{
                imageViewArray[childNum].startAnimation(scaleDownAnimation);
                imageViewArray[childNum-1].startAnimation(scaleUpAnimation);
            }
        }
    }

    public final void showOptionsMenu(View view) {

        final PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.profile_option_menu);
        Log.d("StudentAvailable","Size is "+menuVisibility.size());
                // Any map with fewer than six entries is replaced by the defaults, where only the
                // item at index 5 is visible. The loop below reads keys 0 to 6, and the menu
                // resource needs at least seven items in that order.
                if (menuVisibility == null || menuVisibility.size() < 6 ) {
                    menuVisibility = new HashMap<>();;
                    menuVisibility.put(0, false);
                    menuVisibility.put(1, false);
                    menuVisibility.put(2, false);
                    Log.d("StudentAvailable", "called 5 ");
                    menuVisibility.put(3, false);
                    menuVisibility.put(4, false);
                    menuVisibility.put(5, true);
                    menuVisibility.put(6, false);
                }
        for (int i=0; i < 7; i++ ){
            popupMenu.getMenu().getItem(i).setVisible(menuVisibility.get(i));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                switch (item.getItemId()) {

                    case R.id.addFriend:
                        // Each menu item forwards to a click on an existing view, so the action
                        // lives in that view's listener. callOnClick needs API 15; older versions
                        // fall back to performClick.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            addFriendTeacher.callOnClick();
                        } else {
                            addFriendTeacher.performClick();
                        }
                        break;

                    case R.id.removeFriend:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            getPointsView(UserPublicProfile.this).callOnClick();
                        } else {
                            getPointsView(UserPublicProfile.this).performClick();
                        }
                        break;

                    case R.id.blockProfile:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            getQualifyView(UserPublicProfile.this).callOnClick();
                        } else {
                            getQualifyView(UserPublicProfile.this).performClick();
                        }
                        break;

                    case R.id.updateCity:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            getRankView(UserPublicProfile.this).callOnClick();
                        } else {
                            getRankView(UserPublicProfile.this).performClick();
                        }
                        break;

                    case R.id.editProfileTV:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            getScoreView(UserPublicProfile.this).callOnClick();
                        } else {
                            getScoreView(UserPublicProfile.this).performClick();
                        }
                        break;

                    case R.id.shareQuestionLinkButton:
                        // Fills shareUrl, which must happen before it goes into the send intent.
                        setShareUrl();

                        String mailSubject = getString(R.string.invite_mail_email_chooser);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        try {
                            startActivity(Intent.createChooser(sendIntent, mailSubject));
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        // MenuPopupHelper is used so that setForceShowIcon can make the item icons show.
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), view);
        menuHelper.setForceShowIcon(true);
        // Showing a popup on a destroyed activity's window fails, so the menu is skipped in that
        // case.
        if (!CAUtility.isActivityDestroyed(this)) {
            menuHelper.show();
        }
    }


    /**
     * Requests the coarse location permission if it is missing; otherwise loads the last known
     * location when the flag is set, or opens the location settings screen.
     */
    public final void checkLocationSettings() {

        // Below API 23 this method does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under request code 19882.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},19882);
            }
            else if(hasMore){
                loadLastKnownLocation();

            }
            else {

                try {
                    Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    startActivityForResult(myIntent, 0);
                } catch (ActivityNotFoundException e) {
                    // Falls back to the general settings screen when no location settings screen
                    // exists. This second start has no catch of its own.
                    Intent myIntent = new Intent( Settings.ACTION_SETTINGS );
                    startActivityForResult(myIntent, 0);
                }
            }
        }
    }

}
