package com.SyleNex.user.profile;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.practice.speaknlearn.ChatBotWrapper;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public View divider;
    public String titleText = "";
    public String helloCodeToSearch = "";
    public String avatarName;
    public TextView userNameText;
    public TextView headerView;
    public TextView bidAmountText;
    public TextView bioView;
    public TextView genderView;
    public TextView decreaseBidPriceText;
    public TextView bookSessionText;
    public boolean showBottomSheet;
    public boolean isAlreadyFollowing;
    public String countryCode;
    public ImageView coverImage;
    public String sharedText;
    public boolean hasCourse;

    public ArrayList<HashMap<String, String>> questionList = new ArrayList<HashMap<String, String>>();

    public int answerCount = 0;
    public String sortMode = "recent";
    public int pageNumber = 0;
    public int botModeFlag = -1;
    public String defaultAvatarName;
    public float coursesPriceOffset = 0.0f;
    public float creditCost = 0.0f;
    public boolean initialized = false;
    public JSONObject profileJson;
    public JSONArray answeredByMeArray;
    public NonScrollListView my_questions_list;
    public RecyclerView followersList;
    public FollowersAdapter followersAdapter2;

    public JSONArray classReviews;
    public JSONArray courseReviews;

    public RelativeLayout chatBotLayout;
    public boolean isPro, isPlatinum, isGold, reviewMode;

    public TextView bidLabelText;
    public AlertDialog lowBalanceDialog;

    /**
     * Runs only on the viewer's own profile, and only when the train-chat-bot preference is on;
     * that preference defaults to false. Any exception is swallowed and printed only in debug
     * mode.
     */
    public final void bindUserInfo(JSONObject jsonObjectBidInfo) {
        String userHelloCode = CAUtility.getUserHelloCode(getApplicationContext()) ;
        if(!helloCodeToSearch.equalsIgnoreCase(userHelloCode)){
            return;
        }
        if(!Preferences.get(getApplicationContext(),"USER_PROFILE_TRAIN_CHAT_BOT_IS_ENABLE",false)) return;

        try {
            LinearLayout userInfoAddLayout = (LinearLayout) findViewById(R.id.userInfoAddLayout);
            ImageView userInfoImage = (ImageView) findViewById(R.id.userInfoImage);
            TextView infoTitle = (TextView) findViewById(R.id.infoTitle);
            TextView infoDescription = (TextView) findViewById(R.id.infoDescription);
            TextView infoButton = (TextView) findViewById(R.id.infoButton);
            String tempLink = "";

            if (jsonObjectBidInfo != null) {
                tempLink = jsonObjectBidInfo.optString("link", "");
                String tempTitle = jsonObjectBidInfo.optString("title", "");
                String tempDescription = jsonObjectBidInfo.optString("description", "");
                String tempCta = jsonObjectBidInfo.optString("cta", "");

                // Server texts replace the layout texts only when valid. Otherwise the texts from
                // the layout remain.
                if (CAUtility.isValidString(tempTitle) ) {
                    infoTitle.setText(tempTitle);
                }

                if (CAUtility.isValidString(tempDescription)) {
                    infoDescription.setText(tempDescription);
                }

                if (CAUtility.isValidString(tempCta) ) {
                    infoButton.setText(tempCta);
                }

            }
            userInfoAddLayout.setVisibility(View.VISIBLE);

            // Applied after the server texts, so bot mode always overrides the title, description
            // and button text.
            if(botModeFlag==1) {
                infoButton.setText("Share");
                infoTitle.setVisibility(View.GONE);
                infoDescription.setText(getString(R.string.bot_share_description));
            }

            // Copied into a variable that is never reassigned, so the anonymous listener below can
            // capture it.
            String finalTempLink = tempLink;
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When getMaxCount returns 1 this shares a link built from getUserCity and
                    // getErrorMessage. Otherwise it opens the deep link, or ChatBotWrapper when no
                    // link came in.
                    if(getMaxCount(UserPublicProfile.this) == 1) {
                        CAUtility.sendSharedEvent(UserPublicProfile.this, "All", getUserCity(UserPublicProfile.this), "user_public_profile");
                        String mailString = getString(R.string.invite_mail_email_chooser);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String text = getString(R.string.bot_share_text);
                        String learnText = getString(R.string.learn_text);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + "https://profile.example/game-chatbot/"+ getUserCity(UserPublicProfile.this) + "/user/" + helloCodeToSearch + "/" +
                                getErrorMessage(UserPublicProfile.this) + "\n\n" + learnText + "\n" +
                                "https://invite.example/download");
                        try {
                            startActivity(Intent.createChooser(sendIntent, mailString));
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    else {

                        setLoading2(UserPublicProfile.this, true);
                        if(CAUtility.isValidString(finalTempLink)) {
                            Intent intent = new Intent(getApplicationContext(), NewDeeplinkUtility.class);
                            intent.putExtra("isCalledFromApp", "true");
                            intent.putExtra("url", finalTempLink);
                            startActivity(intent);

                        }
                        else {
                            Intent intent = new Intent(UserPublicProfile.this, ChatBotWrapper.class);
                            // getUserCity must return a decimal integer string here. Otherwise
                            // parseInt throws NumberFormatException inside the click handler,
                            // outside the surrounding try.
                            int id = Integer.parseInt(getUserCity(UserPublicProfile.this));
                            intent.putExtra("id", id);
                            intent.putExtra("isCalledFromApp", "true");
                            startActivity(intent);

                        }
                    }
                    // Runs after either branch, so every start from this button uses the same
                    // slide animation.
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
            });

            String newName = CAUtility.getNewNameForOldAVatars(avatarName);
            // Names starting with "avatar_" are resolved as drawable resources. getIdentifier
            // returns 0 when no drawable has that name, and the load is then skipped.
            if(newName.startsWith("avatar_")){
                int lAvatarId = getResources().getIdentifier(newName, "drawable", getPackageName());
                if(lAvatarId > 0)
                    Glide.with(this).load(lAvatarId).apply(RequestOptions.circleCropTransform()).into(userInfoImage);
            }
            else {
                // Fall back to the default avatar drawable, else load the avatar as an image source
                if(CAUtility.isValidString(defaultAvatarName)) {
                    defaultAvatarName = CAUtility.getNewNameForOldAVatars(defaultAvatarName);
                    int defaultAvatarId = getResources().getIdentifier(defaultAvatarName, "drawable", getPackageName());
                    if(defaultAvatarId > 0)
                        Glide.with(this).load(defaultAvatarId).apply(RequestOptions.circleCropTransform()).into(userInfoImage);
                }
                else {
                    Glide.with(this).load(avatarName).thumbnail(0.1f).apply(RequestOptions.circleCropTransform()).into(userInfoImage);
                }
            }
            // The round background is loaded separately and set as the view background, behind the
            // avatar image.
            Glide.with(this).asDrawable().load(R.drawable.profile_avatar_bg).apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if(resource != null)
                        userInfoImage.setBackground(resource);
                }
            });

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a profile response and rebuilds questionList. It posts its UI work through
     * runOnUiThread, so it can be called from a worker thread. Rows are built only when type is
     * "all" or "answeredByMe"; any other type leaves questionList empty.
     */
    public final void handleProfileResponse(String data, String fromTeacher, String type, String sortMode) {
        System.out.println("devlog res:" + data);
        this.sortMode = sortMode;
        try {
            profileJson = new JSONObject(data);
            JSONArray postDataAraay = new JSONArray();
            JSONArray myAnswerDataArray = new JSONArray();
            answeredByMeArray = new JSONArray();
            try {
                if(profileJson.has("myQuestions")) {
                    postDataAraay = profileJson.getJSONArray("myQuestions");
                }
                if(profileJson.has("answeredByMe")) {
                    answeredByMeArray = profileJson.getJSONArray("answeredByMe");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.out.println("devlog type:" + type);
            System.out.println("devlog myAnswerDataArray:" + answeredByMeArray.toString());
            if(answeredByMeArray.length() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.forumLayout).setVisibility(View.VISIBLE);
                    }
                });
            }

            try {
                // The list is reassigned, not cleared, so anything still holding the previous list
                // keeps its old rows.
                questionList = new ArrayList<HashMap<String, String>>();

                if (type.equalsIgnoreCase("all") || type.equalsIgnoreCase("answeredByMe")) {
                    HashMap<String, String> typeTitleMap = new HashMap<String, String>();
                    typeTitleMap.put("postTypeTitle", "Top Answer Posts");
                    typeTitleMap.put("type", "answeredByMe");
                    questionList.add(typeTitleMap);

                    System.out.println("devlog mMyQuestionArray:" + questionList.size());

                    // Every row needs NumberOfAnswer, QuestionBody, QuestionId and creationDate. A
                    // missing key throws JSONException, which the catch below swallows. The list
                    // keeps only the rows built so far, and the refresh posted further down never
                    // runs.
                    for (int i = 0; i < answeredByMeArray.length(); i++) {
                        HashMap<String, String> tempMap = new HashMap<String, String>();
                        tempMap.put("NumberOfAnswer", answeredByMeArray.getJSONObject(i).getString("NumberOfAnswer"));
                        tempMap.put("QuestionBody", answeredByMeArray.getJSONObject(i).getString("QuestionBody"));
                        tempMap.put("QuestionId", answeredByMeArray.getJSONObject(i).getString("QuestionId"));

                        // A non-empty AnswerBody also requires answerUserName and answerImage, or
                        // getString throws. Rows without an answer carry no userName, AnswerBody
                        // or answerImage keys.
                        if (answeredByMeArray.getJSONObject(i).has("AnswerBody")
                                && !answeredByMeArray.getJSONObject(i).get("AnswerBody").toString().equalsIgnoreCase("")) {

                            tempMap.put("userName", answeredByMeArray.getJSONObject(i).getString("answerUserName"));
                            tempMap.put("AnswerBody", answeredByMeArray.getJSONObject(i).getString("AnswerBody"));
                            tempMap.put("answerImage", answeredByMeArray.getJSONObject(i).getString("answerImage"));

                        }

                        tempMap.put("creationDate", answeredByMeArray.getJSONObject(i).getString("creationDate"));


                        questionList.add(tempMap);

                    }
                    System.out.println("devlog myAnswerDataArray.length():" + answeredByMeArray.length());

                    // A full page of exactly 10 answers adds a trailing "arrow" row and moves
                    // paging on: answerCount 10, pageNumber 11. With 10 answers the list holds 12
                    // rows: the title row, 10 answers and the arrow. Zero answers adds a
                    // "noquestion" row after the title instead.
                    if (answeredByMeArray.length() == 10) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("arrow", "down");
                        questionList.add(temp);
                        answerCount = 10;
                        pageNumber = 11;
                    } else if (answeredByMeArray.length() == 0) {
                        HashMap<String, String> typeTitleMapNodata = new HashMap<String, String>();
                        typeTitleMapNodata.put("noquestion", "");
                        questionList.add(typeTitleMapNodata);
                    }
                }

                System.out.println("devlog mMyQuestionArray size:" + questionList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an adapter already set, only a refresh is needed. Otherwise
                        // callLoadProfileData is called instead.
                        if(my_questions_list.getAdapter() != null) {
                            ((MyArticleListAdapter)my_questions_list.getAdapter()).notifyDataSetChanged();
                        }
                        else {
                            callLoadProfileData(UserPublicProfile.this);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Horizontal and not reversed. A fresh adapter replaces any previous one on each call.
     */
    public final void setupFollowersList() {
        SafeLinearLayoutManager lManager = new SafeLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        lManager.setSmoothScrollbarEnabled(true);
        followersList.setLayoutManager(lManager);

        followersAdapter2 = new FollowersAdapter(UserPublicProfile.this);
        followersList.setAdapter(followersAdapter2);
        followersAdapter2.notifyDataSetChanged();
    }

    /**
     * The same adapter instance also handles item clicks. Each call replaces the previous adapter.
     */
    public final void loadProfileData() {
        MyArticleListAdapter adapter = new MyArticleListAdapter();
        my_questions_list.setAdapter(adapter);
        my_questions_list.setOnItemClickListener(adapter);
    }

    /**
     * The layout becomes visible at once; the rest runs 1000 ms later on the main thread.
     */
    public final void showChatBotPrompt(boolean show) {
        chatBotLayout.setVisibility(View.VISIBLE);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity can finish during the delay, so the delayed work is dropped in that
                // case.
                if(CAUtility.isActivityDestroyed(UserPublicProfile.this))
                    return;
                if (show) {
                    String chatStr  = getString(R.string.profile_talk_msg);
                    // Locale.US keeps the number in ASCII digits whatever the device locale is.
                    String formattedString = String.format(Locale.US, chatStr, getPageCount(UserPublicProfile.this));
                    ((TextView) findViewById(R.id.suggestedText)).setText(formattedString);
                    ((TextView) findViewById(R.id.suggestedTextCoins)).setText(""+ getPageCount(UserPublicProfile.this));
                    getOverlayLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                } else {
                    getOverlayLayout(UserPublicProfile.this).setVisibility(View.GONE);
                }
                // The listener is set again on every call and replaces the previous one.
                getReportLayout(UserPublicProfile.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UserPublicProfile.this, ChatBotWrapper.class);
                        // Another user's profile opens in "user" mode. Your own profile opens in
                        // "preview" mode only when getMaxCount returns 1. Otherwise no mode extra
                        // is sent.
                        if(!helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext()))) {
                            intent.putExtra("mode", "user");
                            intent.putExtra("avatarName", getErrorMessage(UserPublicProfile.this));
                            intent.putExtra("userHelloCode", helloCodeToSearch);
                        }
                        else if(getMaxCount(UserPublicProfile.this) == 1){
                            // own profile: launch it in preview mode
                            intent.putExtra("mode", "preview");
                            intent.putExtra("userHelloCode", helloCodeToSearch);
                        }

                        int id = Integer.parseInt(getUserCity(UserPublicProfile.this));
                        intent.putExtra("id", id);
                        intent.putExtra("isCalledFromApp", "true");
                        startActivity(intent);
                    }
                });

            }
        }, 1000);

    }

    /**
     * Builds the low-balance dialog from a balance and a cost. Whole numbers drop their decimal
     * part: 5.0 prints as "5" and 2.5 stays "2.5". The plural form is used only above 1. A balance
     * of 2.5 and a cost of 1 give "2.5 credits", "1 credit" and "1.5 more credits".
     */
    public final void applyScroll(final float myBalance, final float creditCost) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View mView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) mView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) mView.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(UserPublicProfile.this, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(UserPublicProfile.this, R.color.ca_red));

            TextView titleTextView = (TextView) mView.findViewById(R.id.titleText);
            String creditText = getString(R.string.credit_low_balance_topper);
            String myBalanceTem = "" + myBalance;

            float lowbalance = myBalance - creditCost;


            if(myBalance%1 == 0) {
                myBalanceTem = ""+(int)myBalance;
            }

            String costTem = "" + creditCost;
            if(creditCost%1 == 0) {
                costTem = ""+(int)creditCost;
            }
            String costDiff = "" + lowbalance;
            if(lowbalance%1 == 0) {
                costDiff = ""+(int)lowbalance;
            }

            String currentBalance = myBalanceTem + (myBalance > 1 ? " credits" : " credit");
            String costText = costTem + (creditCost > 1 ? " credits" : " credit");
            costDiff = costDiff + (lowbalance > 1 ? " more credits" : " more credit");
            // Locale.US keeps the digits and the decimal point fixed whatever the device locale
            // is.
            creditText = String.format(Locale.US, creditText, currentBalance, costText, costDiff);
            negativeButton.setText("CANCEL");
            positiveButton.setText("BUY NOW");

            titleTextView.setText(creditText);

            builder.setView(mView);
            // create alert dialog
            builder.setInverseBackgroundForced(true);
            lowBalanceDialog = builder.create();

            // cancel() also fires any cancel listener on the dialog, while the positive button
            // uses dismiss().
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    lowBalanceDialog.cancel();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    lowBalanceDialog.dismiss();
                    // The payment screen is chosen by the country derived from the default time
                    // zone, not from the account.
                    String country = CAUtility.getCountry(TimeZone.getDefault());
                    Log.d("PlacingBid", "countru os " + country);
                    if ("india".equalsIgnoreCase(country)) {

                        Intent intent = new Intent(UserPublicProfile.this, CAPaymentActivity.class);
                        if ("india".equalsIgnoreCase(country)) {
                            intent = new Intent(UserPublicProfile.this, CAPaymentOptionActivity.class);
                        }

                        float creditDiff = myBalance-creditCost;

                        intent.putExtra("amount", ""+creditDiff);
                        String description = "Session with  student ";
                        intent.putExtra("productName", "buy_credit");
                        intent.putExtra("description", description);
                        // Request code 777 identifies this return in onActivityResult. Both
                        // branches use it.
                        startActivityForResult(intent, 777);
                    } else {
                        startActivityForResult(new Intent(UserPublicProfile.this, CABuyCreditActivity.class), 777);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                }
            });
            // Showing a dialog on a destroyed activity throws, hence the check. The catch on
            // Throwable covers the rest of the build.
            if(!CAUtility.isActivityDestroyed(this))
                lowBalanceDialog.show();

        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the reviews for "class" or "course", served from the cached array when it is already
     * set. One server call fills both caches at once, so asking for one type also refreshes the
     * other.
     */
    public JSONArray getReviews(String type) {
        if("class".equalsIgnoreCase(type)) {
            if(classReviews != null) {
                return classReviews;
            }
        }
        else if("course".equalsIgnoreCase(type)) {
            if(courseReviews != null) {
                return courseReviews;
            }
        }

        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("teacher", "true"));
        parameters.add(new CAServerParameter("teacherHelloCode", helloCodeToSearch));
        parameters.add(new CAServerParameter("type", type));
        try {
            String response = CAServerInterface.callPHPActionSync(this, "getCoursesReviews", parameters);
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("success")) {
                responseObject = responseObject.optJSONObject("success");
                // optJSONArray gives null for a missing key. That cache stays null, and the next
                // call for that type asks the server again.
                classReviews = responseObject.optJSONArray("teachers");
                courseReviews = responseObject.optJSONArray("course");
                if ("class".equalsIgnoreCase(type)) {
                    return classReviews;
                } else {
                    return courseReviews;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Reached when the response has no "success" key or the call failed. The result is
        // whatever the cache holds, possibly null. Any type other than "class" is treated as
        // "course" here and is never served from the cache.
        if ("class".equalsIgnoreCase(type)) {
            return classReviews;
        }
        return courseReviews;
    }



    public AlertDialog dialogAlert;
    /**
     * Only the OK button is shown; the negative button is hidden.
     */
    public final void showStudentTopperDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) mView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) mView.findViewById(R.id.positiveButton);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));

            TextView titleTextView = (TextView) mView.findViewById(R.id.titleText);
            String text = getString(R.string.student_topper_popup_text);
            positiveButton.setText("OK");

            titleTextView.setText(text);

            builder.setView(mView);
            // create alert dialog
            builder.setInverseBackgroundForced(true);
            dialogAlert = builder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogAlert.cancel();

                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogAlert.dismiss();


                }
            });
            // Showing a dialog on a destroyed activity throws, hence the check.
            if(!CAUtility.isActivityDestroyed(UserPublicProfile.this))
                dialogAlert.show();

        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called from any thread; the view work is posted to the UI thread. Exceptions there
     * are printed, not rethrown.
     */
    public final void hideLoadingDiv() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    callSelectTab(UserPublicProfile.this,View.GONE);
                    getAvatarView(UserPublicProfile.this).clearAnimation();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public final void initialize() {
        try {
            if (!bidAmountText.getText().toString().equalsIgnoreCase("") && !userNameText.getText().toString().equalsIgnoreCase("")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Matching ignores case, as in bindUserInfo.
     */
    public boolean isUserProfile() {
        String userHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        return userHelloCode.equalsIgnoreCase(helloCodeToSearch);
    }

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        public TapGestureListener() {
            super();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Eat the message
            return true;
        }
    }

    public class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }


        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
