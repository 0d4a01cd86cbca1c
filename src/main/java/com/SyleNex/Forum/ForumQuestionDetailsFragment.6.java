package com.SyleNex.Forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumQuestionDetailsFragment extends Fragment {
	public Typeface typeface;
    public TextView headerText;
    public LinearLayout answersLayout;
    public LinearLayout answersLayout2;
    public LinearLayout whatsappButton;
    public LinearLayout messengerButton;
    public LinearLayout smsButton;
    public LinearLayout facebookButton;
    public LinearLayout actionsLayout;
    public ListView answersListView;
    public RelativeLayout contentLayout;
    public RelativeLayout headerLayout,headerLayout2;
    public RelativeLayout bottomLayout;
    public Activity activity;
    public ScrollView scrollView;
    public LinearLayout addAnswerLayout;
    public String answerId;
    public ArrayList<HashMap<String, String>> answerList3 = new ArrayList<HashMap<String, String>>();
    public HashMap<String, HashMap<String, Integer>> filterCounts;
    public JSONObject defaultJson = new JSONObject();
    public Button submitButton;
    public String userHelloCode = "";
    public String questionTitle = "";
    public String questionBody = "";
    public LinearLayout answersLayout3;
    public String questionId;

    /**
     * Sends a report of the given type for questionId when online, otherwise shows a network error
     * toast.
     */
    public final void reportQuestion(final String reportType) {
        if (CAUtility.isConnectedToInternet(activity)) {
            // Android does not allow network calls on the main thread, so the report is sent from
            // a new thread.
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<CAServerParameter> arrayList = new ArrayList<CAServerParameter>();
                    arrayList.add(new CAServerParameter("questionId", questionId));
                    arrayList.add(new CAServerParameter("reportType", reportType));
                    arrayList.add(new CAServerParameter("helloCode", getCurrentFilter(ForumQuestionDetailsFragment.this)));
                    try {
                        String response = CAServerInterface.callHelloEnglishActionSync(getHostActivity(ForumQuestionDetailsFragment.this), "reportQuestion", arrayList);
                        JSONObject json = new JSONObject(response);
                        // A reply with neither "success" nor a valid "error" string gives no
                        // feedback. IO and JSON failures are only printed.
                        if (json.has("success")) {
                            // The answer id is logged only when isBookmarked is false. The Bundle
                            // below follows the same rule, so keep both in step.
                            String loggingParams = "question=" + questionId + (isBookmarked(ForumQuestionDetailsFragment.this) ? "" : "&answer=" + answerId);
                            final Bundle param = new Bundle();
                            param.putString("question", questionId);
                            if (!isBookmarked(ForumQuestionDetailsFragment.this)) {
                                param.putString("answer", answerId);
                            }

                            CAAnalyticsUtility.sendEvent("Forum", "ForumQuestionReported", loggingParams);
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CAApplication.getApplication());
                            mFirebaseAnalytics.logEvent("ForumQuestionReported", param);
                        } else if (CAUtility.isValidString(json.optString("error"))) {
                            // The worker thread can finish after the fragment is detached, when
                            // getActivity() returns null, so the toast is posted only while the
                            // fragment is added.
                            if (!isAdded())
                                return;

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    CAUtility.showToast(json.optString("error"));
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // getString needs an attached fragment, so the offline toast is skipped once
                    // the fragment is detached.
                    if (!isAdded())
                        return;

                    String message = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getHostActivity(ForumQuestionDetailsFragment.this), message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getHostActivity(ForumQuestionDetailsFragment.this));
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getHostActivity(ForumQuestionDetailsFragment.this));
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), toast.getView(), typeface);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * All view fields used below must be assigned before this runs. Each tap handler runs its own
     * action and then calls resetViews.
     */
    public final void setClickListeners() {
        addAnswerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshVotes(ForumQuestionDetailsFragment.this);
                resetViews(ForumQuestionDetailsFragment.this);
            }
        });
        addAnswerLayout.setOnTouchListener(alphaTouchListener);

        answersLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshLayoutState(ForumQuestionDetailsFragment.this);
                resetViews(ForumQuestionDetailsFragment.this);
            }
        });
        answersLayout.setOnTouchListener(alphaTouchListener);

        answersLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshComments(ForumQuestionDetailsFragment.this);
                resetViews(ForumQuestionDetailsFragment.this);
            }
        });
        answersLayout2.setOnTouchListener(alphaTouchListener);

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshHeader(ForumQuestionDetailsFragment.this);
                resetViews(ForumQuestionDetailsFragment.this);
            }
        });
        whatsappButton.setOnTouchListener(alphaTouchListener);

        messengerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshAnswers(ForumQuestionDetailsFragment.this);
                resetViews(ForumQuestionDetailsFragment.this);
            }
        });
        messengerButton.setOnTouchListener(alphaTouchListener);

        smsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshTitle(ForumQuestionDetailsFragment.this);
                resetViews(ForumQuestionDetailsFragment.this);
            }
        });
        smsButton.setOnTouchListener(alphaTouchListener);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                applyFilter(ForumQuestionDetailsFragment.this, questionId);
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // An "answer" value of "false" blocks posting and shows answerMessage instead.
                    // If either key is missing, the JSONException is caught and the add-answer
                    // screen opens anyway.
                    if (getJsonParams(ForumQuestionDetailsFragment.this).getString("answer").equalsIgnoreCase("false")) {
                        handleNotice(ForumQuestionDetailsFragment.this, getJsonParams(ForumQuestionDetailsFragment.this).getString("answerMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(getHostActivity(ForumQuestionDetailsFragment.this), ForumAddAnswer_FullScreen.class);
                i.putExtra("QuestionId", questionId);
                i.putExtra("QuestionText",getSubtitleView(ForumQuestionDetailsFragment.this).getText().toString());
                // The result comes back to onActivityResult with request code 10.
                startActivityForResult(i, 10);
                getHostActivity(ForumQuestionDetailsFragment.this).overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // Tapping the header only calls setLoading with true.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setLoading(ForumQuestionDetailsFragment.this, true);
            }
        });
    }

    /**
     * Runs RelatedQuestionsTask on a new thread when online, otherwise shows the network error
     * toast on the UI thread.
     */
    public void loadRelatedQuestions() {
        if (CAUtility.isConnectedToInternet(getActivity())) {
            new Thread(new RelatedQuestionsTask(this)
            ).start();
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    String message = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getActivity());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * Shows a short toast with the app styling, and with the special-language typeface when one is
     * defined.
     */
    public final void showToast(String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        CAUtility.setToastStyling(toast, activity);
        Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
        if (typeface != null) {
            CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
        }
        toast.show();
    }

    /**
     * Views fade to 0.7 alpha while pressed or dragged and return to full alpha on any other
     * action. Returning false leaves the event unconsumed, so the click listeners still fire.
     */
    public View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

    public final void showReportMenu(View v) {
        // PopupMenu needs the host activity, so nothing is shown while the fragment is detached.
        if(!isAdded())
            return;

        final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.inflate(R.menu.report_option_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The menu is dismissed here by hand, and false is returned after the report
                // action has been triggered.
                popupMenu.dismiss();
                int itemId = item.getItemId();
                if (itemId == R.id.Abusive) {
                    // callOnClick needs API 15 or later. On older versions, performClick also runs
                    // the view's click listener.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        getRepliesText(ForumQuestionDetailsFragment.this).callOnClick();
                    } else {
                        getRepliesText(ForumQuestionDetailsFragment.this).performClick();
                    }
                } else if (itemId == R.id.Promotional) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        getViewsText(ForumQuestionDetailsFragment.this).callOnClick();
                    } else {
                        getViewsText(ForumQuestionDetailsFragment.this).performClick();
                    }
                } else if (itemId == R.id.Spamming) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        getLikesText(ForumQuestionDetailsFragment.this).callOnClick();
                    } else {
                        getLikesText(ForumQuestionDetailsFragment.this).performClick();
                    }
                }

                return false;
            }
        });
        if(isAdded())
            popupMenu.show();
    }

    // Puts a newly posted answer right after the question header and drops the "no answer" placeholder.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the one passed to startActivityForResult in the contentLayout click
        // handler, so the two must stay equal.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                JSONArray jsonArray;
                try {
                    ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String,String>>();
                    // Entry 0 of answerList3 is kept as the head of the new list, so the list must
                    // hold at least one entry here. An empty list throws
                    // IndexOutOfBoundsException, which the JSONException catch does not handle.
                    temp.add(answerList3.get(0));
                    JSONObject jsonObject = new JSONObject(data.getExtras().getString("result"));
                    jsonArray = jsonObject.getJSONArray("Answer");
                    HashMap<String, String> answerList2 = new HashMap<String, String>();
                    // Only the first object of the "Answer" array is read. Any missing key throws
                    // JSONException, and then answerList3 stays unchanged.
                    answerList2.put("ansId", jsonArray.getJSONObject(0).getString("ansId"));
                    answerList2.put("ansDownVotesCount", jsonArray.getJSONObject(0).getString("ansDownVotesCount"));
                    answerList2.put("ansUpVotesCount", jsonArray.getJSONObject(0).getString("ansUpVotesCount"));
                    answerList2.put("answerCreationDate", jsonArray.getJSONObject(0).getString("answerCreationDate"));
                    answerList2.put("userName", jsonArray.getJSONObject(0).getString("userName"));
                    // The user's own new answer starts with no upvote or downvote, and its
                    // occupation is an empty JSON object.
                    answerList2.put("occupation", "{\"occupation\":{}}");
                    answerList2.put("isDownvote", "0");
                    answerList2.put("isUpvote", "0");
                    // netVotes comes from defaultJson. If that key is missing, the whole insert is
                    // skipped.
                    answerList2.put("netVotes", defaultJson.getString("netVotes"));
                    answerList2.put("helloCode", userHelloCode);
                    answerList2.put("image", jsonArray.getJSONObject(0).getString("image"));
                    answerList2.put("ansBody", jsonArray.getJSONObject(0).getString("ansBody"));
                    temp.add(answerList2);

                    // The loop starts at 1 because entry 0 was already copied. Entries with a
                    // "noAnswer" key are dropped. For example, [header, noAnswer] becomes [header,
                    // new answer], and [header, a, b] becomes [header, new answer, a, b].
                    for(int i=1; i<answerList3.size(); i++)
                        if(!answerList3.get(i).containsKey("noAnswer"))
                            temp.add(answerList3.get(i));

                    answerList3 = temp;

                    ((ArticleListAdapter)answersListView.getAdapter()).notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
