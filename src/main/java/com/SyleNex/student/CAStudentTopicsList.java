/*
 * Shows conversation topics from the local topic table and lets a student pick one to request a
 * live session. If the table has no rows for the current language, it is first seeded with a
 * built-in set. At startup onCreate calls insertDefaultTopics and then loadTopics, whose
 * LoadTopicsTask reads the table through refreshTopicList in onPostExecute and binds
 * TopicsListAdapter. A tap goes from TopicsListAdapter.onItemClick to selectTopic on a worker
 * thread, then to checkAvailability, whose CheckAvailabilityTask asks the server for a price and
 * compares it with the user's credits. The outcome is a confirm dialog leading to the
 * senior-student search screen, a low-balance dialog leading to the credit purchase screen, or a
 * toast, while activity fields carry the topic, price and credit total between steps.
 */
package com.SyleNex.student;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.StudentTopicsDB;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all the state that its inner tasks and adapter share; the inner classes are non-static, so
 * they read and write these fields directly.
 */
public class CAStudentTopicsList extends CAActivity{
    /**
     * Starts enabled; onItemClick disables it to block repeat taps, and the delayed posts enable
     * it again.
     */
    private ListView topicListView;
    /**
     * Only the latest load task is kept, because loadTopics cancels the previous one before
     * replacing it.
     */
    private LoadTopicsTask topicsLoadTask;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Overlay drawn over the list while work runs; its visibility is changed through 500 ms
     * delayed posts throughout this class.
     */
    private RelativeLayout loadingLayout;
    DatabaseInterface dbInterface;
    /**
     * Filled once in onCreate; getView uses its density to size each row icon.
     */
    DisplayMetrics displayMetrics;
    Defaults defaults;
    /**
     * Only logged by LoadTopicsTask; insertDefaultTopics declares a local array of the same name
     * instead of filling this one.
     */
    JSONArray topicsArray = new JSONArray();
    RelativeLayout backIconLayout;
    /**
     * topId and topicName are written by selectTopic on a worker thread and read inside the UI
     * runnable it posts.
     */
    int topId;
    String topicName;
    /**
     * Set from the server reply in CheckAvailabilityTask.onPostExecute; the confirm button and the
     * low-balance message read it later.
     */
    Float price;
    AlertDialog lowBalanceDialog;
    /**
     * Written on the background thread of CheckAvailabilityTask only when the server answers with
     * success, then compared with price on the UI thread.
     */
    Float totalCredits;
    AlertDialog videoNotSupportedDialog;
    /**
     * At most one availability check is kept; checkAvailability cancels the previous one before
     * starting another.
     */
    CheckAvailabilityTask availabilityTask;
    AlertDialog confirmDialog;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_chat_topic_selection);

        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        topicListView = (ListView) findViewById(R.id.topicList);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        defaults = Defaults.getInstance(getApplicationContext());
        backIconLayout = (RelativeLayout) findViewById(R.id.backIcon);
        topicListView.setEnabled(true);
        // On tablets the title text is set to 20sp.
        if (CAUtility.isTablet(this))
            ((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows clicks while the loading overlay is shown
            }
        });

        insertDefaultTopics();
        loadTopics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sends the price as text under the "price" key, so a Float of 30 arrives as "30.0". finish()
     * runs before startActivity, so this list is not left underneath the search screen.
     */
    private void openFindSeniorStudent(final Float price) {
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(price));
        Intent findTeacherActivity = new Intent(getApplicationContext(), CAFindASenioStudentActivity.class);
        findTeacherActivity.putExtras(bundle);
        finish();
        startActivity(findTeacherActivity);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    /**
     * Background request asking the server whether a session for the picked topic can start, and
     * at what price. Its result object stays empty on any failure, and errorMessage keeps the
     * server's error text when the reply carries one.
     */
    class CheckAvailabilityTask extends AsyncTask<String, Void, JSONObject> {
        String errorMessage = "";

        @Override
        protected JSONObject doInBackground(String... nameValuePairs) {
            // Arguments follow the order built in checkAvailability: topic id first, then topic
            // name.
            String topicsId = nameValuePairs[0];
            String name = nameValuePairs[1];
            JSONObject resultObj = new JSONObject();
            Log.d("CheckAvail","hasHelloCode is "+CAUtility.getReferreralCode(CAStudentTopicsList.this));
            // This is the only cancellation check in this method; it happens before the network
            // call.
            if (isCancelled()) {
                return resultObj;
            }
            // The stored code defaults to empty text when absent; it is sent with the topic name
            // and the student_chat flag.
            String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
            ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
            parameters.add(new CAServerParameter("helloCode", helloCode));
            parameters.add(new CAServerParameter("topicName", name));
            parameters.add(new CAServerParameter("helloCode", helloCode));
            parameters.add(new CAServerParameter("student_chat", "true"));
            try {
                // Blocking network call, which is why it runs in doInBackground.
                String serverResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "checkStudentAvailability", parameters);
                JSONObject responseObj = new JSONObject(serverResponse);
                Log.d("CheckAvail", "Response checkAbail: " + serverResponse);
                // A success object becomes the result and the credit total is read at the same
                // time, so onPostExecute compares figures fetched together. An error string is
                // kept for the toast. Any exception, including a reply that is not JSON, leaves
                // the result empty.
                if(responseObj.has("success")){
                    resultObj = responseObj.getJSONObject("success");
                    float[] userCredits = CAUtility.getUserCredits(getApplicationContext());
                    // Only the first element of the credits array is used as the total.
                    totalCredits = (Float) userCredits[0];
                }else if(responseObj.has("error")){
                    errorMessage = responseObj.getString("error");
                }
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }
            return resultObj;
        }

        @Override
        protected void onPostExecute(final JSONObject resultObj) {
            Log.d("CheckAvail", "errorMessage is " + errorMessage);
            // Whatever the outcome, the overlay is hidden and the list enabled 500 ms later,
            // matching the delayed show scheduled by onItemClick.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    topicListView.setEnabled(true);
                }
            }, 500);
            // A result with a price leads to a dialog. A result without a price, or an empty
            // result, leads to a toast.
            if (resultObj != null && resultObj.length() > 0) {
                Log.d("CheckAvail", "resultObj is " + resultObj);
                if (resultObj.has("price")) {
                    Log.d("CheckAvail", "hasPrice");
                    try {
                        String tempPrice = resultObj.getString("price");
                        price = Float.valueOf(tempPrice);
                        Log.d("CheckAvail", "totalCredits: " + totalCredits + " ; " + price);
                        // Example: a price of "30" parses to 30.0; with 50 credits the confirm
                        // dialog opens, with 20 the low-balance dialog opens. Equal values count
                        // as enough.
                        if (totalCredits >= price) {
                            showConfirmDialog(String.valueOf(price));

                        } else {
                            showLowBalanceDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // onPostExecute already runs on the UI thread, and runOnUiThread runs its
                    // action immediately when called from that thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the server gave no message, the generic network error text is
                            // shown instead.
                            if(!TextUtils.isEmpty(errorMessage)) {
                                try {
                                    HashMap<String, String> extras = new HashMap<String, String>();
                                    CAUtility.event(getApplicationContext(), "StudentNoTopperAvailable", extras);
                                    CAAnalyticsUtility.sendEvent("Student","StudentNoTopperAvailable", extras.toString());
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                                CAUtility.showToast(errorMessage);
                            } else {
                                CAUtility.showToast(getApplicationContext().getString(R.string.network_error_1));
                            }
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(errorMessage)) {
                            CAUtility.showToast(errorMessage);
                        } else {
                            CAUtility.showToast(getApplicationContext().getString(R.string.network_error_1));
                        }
                    }
                });
            }
        }
    }
    /**
     * Does no data work in the background. It only checks that the task is live and the activity
     * not destroyed, and leaves the database read to onPostExecute on the UI thread.
     */
    class LoadTopicsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // When the activity is already destroyed this returns false, and onPostExecute only
            // hides the overlay. A cancelled task gets onCancelled instead of onPostExecute.
            if (!isCancelled() && !CAUtility.isActivityDestroyed(CAStudentTopicsList.this)) {
                Log.d("StudentTopicsList", "DoInBCKG");
                // Views may only be touched on the UI thread, so the show is posted there. It is
                // delayed 500 ms, and the hide in onPostExecute is queued after it with the same
                // delay, so the hide lands after the show.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            loadingLayout.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }, 500);

                    }
                });
                Log.d("StudentTopicsList", "mTopicsArray is " + topicsArray);
                return true;
            }
            return false;
        }

        @Override
        protected void onCancelled(Boolean result) {
        }

        protected void onPostExecute(Boolean result) {
            Log.d("StudentTopicsList", "OnPost: " + result);
            if (result) {
                // Clears any overscroll header before the adapter is bound or refreshed.
                topicListView.setOverscrollHeader(null);
                // The topic table is read here on the UI thread, not in doInBackground.
                refreshTopicList();
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }, 500);
            } else {
                // Even when loading was skipped, the overlay is hidden after the same delay.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }, 500);
            }
        }
    }
    /**
     * Arguments are passed as strings in the order doInBackground reads them: id, then name.
     * Cancelling the older check keeps its onPostExecute from running, so only the latest tap can
     * open a dialog.
     */
    private void checkAvailability(final int topicsId, String topicsName) {
        String[] args = new String[]{String.valueOf(topicsId), topicsName};

        if (availabilityTask != null) {
            availabilityTask.cancel(true);
        }
        availabilityTask = new CheckAvailabilityTask();

        availabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
    /**
     * Called on the plain thread started by onItemClick. It copies the topic into fields, then
     * moves the rest onto the UI thread, because checkAvailability starts an AsyncTask and the
     * other branch touches views and dialogs.
     */
    private void selectTopic(StudentTopicsDB topic){
        Log.d("StudentTopicsList","Topics selected: "+topic);
        topId = topic.topicId;
        topicName = topic.topicName;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(CAUtility.isVideoSupported(getApplicationContext())) {
                    checkAvailability(topId, topicName);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the overlay and enables the list 500 ms later, as
                            // CheckAvailabilityTask does on its own path; no server request is
                            // made without video support.
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    topicListView.setEnabled(true);
                                }
                            }, 500);
                            showVideoNotSupportedDialog();
                        }
                    });
                }
            }
        });
    }
    /**
     * Serves as both the data adapter and the click handler; refreshTopicList registers it as the
     * list's item click listener when it first binds it.
     */
    public class TopicsListAdapter extends BaseAdapter implements ListView.OnItemClickListener {

        ArrayList<StudentTopicsDB> topics = new ArrayList<StudentTopicsDB>();

        /**
         * Keeps the caller's list as given; refreshList later swaps in a new one.
         */
        public TopicsListAdapter(ArrayList<StudentTopicsDB> inputTopics) {
            topics = inputTopics;
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public StudentTopicsDB getItem(int i) {
            StudentTopicsDB resultObj = topics.get(i);
            Log.d("DetaileTopicList", "104: " + resultObj.toString());
            return resultObj;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            Log.d("StudentTopicsList", "102: " + position + " ; " + convertView);
            final ViewHolder holder;
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.listitem_index_teacher_topics, viewGroup, false);
                holder = new ViewHolder();
                holder.topicNameView = (TextView) convertView.findViewById(R.id.topicName);
                holder.topicImageView = (ImageView) convertView.findViewById(R.id.topicImage);
                holder.topicImageLayout = (RelativeLayout) convertView.findViewById(R.id.topicImageLayout);

                // The typeface is applied to every text view of the new row only when one is
                // returned.
                Typeface typeface = Defaults.getSpecialLanguageTypeface(CAStudentTopicsList.this);
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(CAStudentTopicsList.this, convertView, typeface);
                }

                if (CAUtility.isTablet(CAStudentTopicsList.this))
                    CAUtility.setFontSizeToAllTextView(CAStudentTopicsList.this, convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final StudentTopicsDB topic = getItem(position);
            String name = topic.topicName;
            holder.topicNameView.setText(name);
            // Background colours cycle every five rows; for example, position 7 gives 7 % 5 = 2, a
            // red circle, and position 10 gives 0, green.
            int colorPosition = position % 5;
            if (colorPosition == 0)
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_green);
            else if (colorPosition == 1)
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_yellow);
            else if (colorPosition == 2)
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_red);
            else if (colorPosition == 3)
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_purple);
            else if (colorPosition == 4)
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_light_blue);


            holder.topicImageView.setImageResource(R.drawable.b2b_article);

            ViewGroup.LayoutParams params = holder.topicImageView.getLayoutParams();
            // 25 dp converted to pixels and truncated: at density 2.0 the icon is 50 by 50 pixels,
            // and at 1.5 it is 37 by 37.
            params.height = (int) (25 * displayMetrics.density);
            params.width = (int) (25 * displayMetrics.density);
            holder.topicImageView.setLayoutParams(params);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
            topicListView.setEnabled(false);
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                    topicListView.setEnabled(true);
                }
            }, 500);
            // Analytics failures are caught, so they cannot stop the selection.
            try {
                StudentTopicsDB topic = getItem(position);
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("Item", "Topic:" + topic.topicName);
                CAUtility.event(getApplicationContext(), "StudentTopicSelected", extras);
                CAAnalyticsUtility.sendEvent("Student","StudentTopicSelected", extras.toString());
            }catch (Exception e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }

            // Offline taps never reach the server: a styled toast is shown, and the overlay is
            // hidden and the list enabled after the same 500 ms delay, which is queued after the
            // show.
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, CAStudentTopicsList.this);
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(CAStudentTopicsList.this);
                        if (typeface != null) {
                            CAUtility.setFontToAllTextView(CAStudentTopicsList.this, toast.getView(), typeface);
                        }
                        toast.show();
                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                topicListView.setEnabled(true);
                            }
                        }, 500);
                    }
                });
            } else {
                final StudentTopicsDB topic = getItem(position);
                Log.d("StudentTopicsList", "201: " + topic);
                // selectTopic runs on a new plain thread, not on the UI thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        selectTopic(topic);
                    }
                });
                t.start();
            }
        }

        /**
         * Replaces the backing list and asks the list view to redraw.
         */
        public void refreshList(ArrayList<StudentTopicsDB> mentors) {
            this.topics = mentors;

            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView topicNameView;
            ImageView topicImageView;
            RelativeLayout topicImageLayout;
        }
    }
    /**
     * Seeds the topic table for the current source language. Seeding runs only when the
     * two-argument lookup returns no rows, so a table that already holds topics for that language
     * is left as it is.
     */
    private void insertDefaultTopics() {
        try {
            ArrayList<StudentTopicsDB> topics = StudentTopicsDB.get(null, defaults.getInstance(getApplicationContext()).fromLanguage);
            if (topics.size() == 0) {
                try {
                    // Built-in topics with ids 1 to 42. Each id is stored as a string and read
                    // with getInt, which converts text such as "1" to the number 1.
                    JSONArray topicsArray = new JSONArray("[{ \"topic_id\": \"1\", \"topic_title\": \"Introducing yourself\" }, { \"topic_id\": \"2\", \"topic_title\": \"Greetings\" }, { \"topic_id\": \"3\", \"topic_title\": \"Asking for introduction\" }, { \"topic_id\": \"4\", \"topic_title\": \"How are you?\" }, { \"topic_id\": \"5\", \"topic_title\": \"Etiquette conversation\" }, { \"topic_id\": \"6\", \"topic_title\": \"Where do you live?\" }, { \"topic_id\": \"7\", \"topic_title\": \"Introducing someone else\" }, { \"topic_id\": \"8\", \"topic_title\": \"Do you speak English?\" }, { \"topic_id\": \"9\", \"topic_title\": \"Introducing your family\" }, { \"topic_id\": \"10\", \"topic_title\": \"Talking about your family\" }, { \"topic_id\": \"11\", \"topic_title\": \"How's it going?\" }, { \"topic_id\": \"12\", \"topic_title\": \"Calling a Friend\" }, { \"topic_id\": \"13\", \"topic_title\": \"Talking on the phone\" }, { \"topic_id\": \"14\", \"topic_title\": \"Congratulating someone\" }, { \"topic_id\": \"15\", \"topic_title\": \"Complimenting Someone's Clothes\" }, { \"topic_id\": \"16\", \"topic_title\": \"Expressing Joy at Someone's Success\" }, { \"topic_id\": \"17\", \"topic_title\": \"Making plans to hang-out\" }, { \"topic_id\": \"18\", \"topic_title\": \"Saying good-bye on the phone\" }, { \"topic_id\": \"19\", \"topic_title\": \"At a store\" }, { \"topic_id\": \"20\", \"topic_title\": \"Negotiations\" }, { \"topic_id\": \"21\", \"topic_title\": \"Customer service call\" }, { \"topic_id\": \"22\", \"topic_title\": \"At an interview\" }, { \"topic_id\": \"23\", \"topic_title\": \"Describing your current job\" }, { \"topic_id\": \"24\", \"topic_title\": \"Discussing salary expectations\" }, { \"topic_id\": \"25\", \"topic_title\": \"Strengths and weaknesses\" }, { \"topic_id\": \"26\", \"topic_title\": \"Making plans\" }, { \"topic_id\": \"27\", \"topic_title\": \"Describing someone\" }, { \"topic_id\": \"28\", \"topic_title\": \"At a restaurant\" }, { \"topic_id\": \"29\", \"topic_title\": \"Giving instructions/ orders\" }, { \"topic_id\": \"30\", \"topic_title\": \"Verb have\" }, { \"topic_id\": \"31\", \"topic_title\": \"Expressing Concern for Someone\" }, { \"topic_id\": \"32\", \"topic_title\": \"Get well soon\" }, { \"topic_id\": \"33\", \"topic_title\": \"Talking to a sick friend\" }, { \"topic_id\": \"34\", \"topic_title\": \"Hobbies\" }, { \"topic_id\": \"35\", \"topic_title\": \"Cricket\" }, { \"topic_id\": \"36\", \"topic_title\": \"Favourite Movie\" }, { \"topic_id\": \"37\", \"topic_title\": \"Discussing movies\" }, { \"topic_id\": \"38\", \"topic_title\": \"Favourite Music\" }, { \"topic_id\": \"39\", \"topic_title\": \"Favourite Singer\" }, { \"topic_id\": \"40\", \"topic_title\": \"Cricket Match\" }, { \"topic_id\": \"41\", \"topic_title\": \"Talking about your house\" }, { \"topic_id\": \"42\", \"topic_title\": \"Weather\" } ]");
                    for (int k = 0; k < topicsArray.length(); k++) {
                        JSONObject topicObj = topicsArray.getJSONObject(k);
                        int id = topicObj.getInt("topic_id");
                        String name = topicObj.getString("topic_title");
                        // Each topic is written with the "true" value, which is the value
                        // refreshTopicList filters on, so seeded topics appear in the list.
                        boolean st = StudentTopicsDB.update(null, id, name, defaults.getInstance(getApplicationContext()).fromLanguage,"true",true);
                        Log.d("StudentTopicsList","Topic: "+name+" st is "+st);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Wires the back icon, starts the swipe spinner, schedules the overlay to hide after 500 ms,
     * then replaces any running load task with a new one.
     */
    private void loadTopics() {
        backIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Posted to the view's queue, so it runs after onCreate returns.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("TTLSESSION", "2000190");

                loadingLayout.setVisibility(View.GONE);

            }
        }, 500);
        dbInterface = new DatabaseInterface(this);
        // Cancelling first keeps a single load task alive.
        if (topicsLoadTask != null) {
            topicsLoadTask.cancel(true);
            topicsLoadTask = null;
        }

        topicsLoadTask = new LoadTopicsTask();

        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool is requested
        // explicitly; older releases already ran execute() in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            topicsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            topicsLoadTask.execute();
        }

    }
    /**
     * Reads the topics whose flag is "true" for the current language and pushes them into the
     * list, creating the adapter on the first call.
     */
    private void refreshTopicList() {
        ArrayList<StudentTopicsDB> topics = new ArrayList<>();
        try {
            // On a JSONException the empty list built above is kept, so the list shows no rows.
            topics = StudentTopicsDB.get(null, defaults.getInstance(getApplicationContext()).fromLanguage,"true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("StudentTopicsList","topicList is "+topics.size());
        for(int i = 0; i < topics.size(); i++){
            StudentTopicsDB topic = topics.get(i);
            Log.d("StudentTopicsList",i+" ; "+topic.toString());
        }

        TopicsListAdapter listAdapter = null;
        try {
            // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter,
            // so the wrapped adapter is tried first.
            HeaderViewListAdapter wrapperAdapter = ((HeaderViewListAdapter) topicListView.getAdapter());
            listAdapter = (TopicsListAdapter) wrapperAdapter.getWrappedAdapter();
            listAdapter.refreshList(topics);
        } catch (Throwable e) {
            // Reached when there is no wrapper, or no adapter at all. This branch binds a new
            // adapter on first load, or refreshes the bare adapter otherwise.
            try {
                if (topicListView.getAdapter() == null) {

                    // First load: the same object becomes both the data source and the item click
                    // listener.
                    TopicsListAdapter newAdapter = new TopicsListAdapter(topics);
                    topicListView.setAdapter(newAdapter);
                    topicListView.setOnItemClickListener(newAdapter);
                } else {
                    ((TopicsListAdapter) topicListView.getAdapter()).refreshList(topics);
                }
            } catch (Throwable th) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                // Last resort: builds an adapter that is not attached to the list, so the notify
                // below only reaches that object.
                listAdapter = new TopicsListAdapter(topics);
            }
        }

        // Non-null only when a wrapped adapter was found or the last-resort branch ran. In the
        // wrapped case refreshList has already notified once.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Shows the session price for the user to confirm. The argument only feeds the message text;
     * the confirm button reads the price field, which holds the same value when this is called
     * from CheckAvailabilityTask.
     */
    private void showConfirmDialog (String price) {
        try {
            AlertDialog.Builder lowBalanceDialogBuilder;
            confirmDialog = null;
            lowBalanceDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View lowBalanceDialogView = inflater.inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) lowBalanceDialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) lowBalanceDialogView.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(this,R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(this,R.color.ca_red));
            TextView askBuyText = (TextView) lowBalanceDialogView.findViewById(R.id.titleText);
            String messageFormat = getString(R.string.confirm_session_price);
            // With a price of "30.0" the text inserted into the string resource is "30.0 credits";
            // Locale.US keeps formatting independent of the device locale.
            String message = String.format(Locale.US, messageFormat, price + " credits");
            negativeButton.setText("CANCEL");
            positiveButton.setText("CONFIRM");
            askBuyText.setText(message);
            lowBalanceDialogBuilder.setView(lowBalanceDialogView);
            lowBalanceDialogBuilder.setInverseBackgroundForced(true);
            confirmDialog = lowBalanceDialogBuilder.create();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        HashMap<String, String> extras = new HashMap<String, String>();
                        CAUtility.event(getApplicationContext(), "StudentConfirmCancel", extras);
                        CAAnalyticsUtility.sendEvent("Student", "StudentConfirmCancel", extras.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    // cancel() closes the dialog and would also fire a cancel listener, but none
                    // is set here.
                    confirmDialog.cancel();

                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        HashMap<String, String> extras = new HashMap<String, String>();
                        CAUtility.event(getApplicationContext(), "StudentConfirmClicked", extras);
                        CAAnalyticsUtility.sendEvent("Student", "StudentConfirmClicked", extras.toString());
                    }catch (Exception e){
                        if(CAUtility.isDebugModeOn){
                            e.printStackTrace();
                        }
                    }
                    // Connectivity is checked again at confirm time; when offline a toast is
                    // shown, and the dialog closes either way.
                    if (CAUtility.isConnectedToInternet(getApplicationContext()))
                        openFindSeniorStudent(CAStudentTopicsList.this.price);
                    else
                        CAUtility.showToast(getString(R.string.network_error_1));
                    confirmDialog.dismiss();
                }
            });
            // The dialog is shown only while the activity is alive. Any failure while building or
            // showing it is caught below and printed only in debug mode.
            if(!CAUtility.isActivityDestroyed(this)){
                confirmDialog.show();
            }
        } catch (Throwable th) {
            if (CAUtility.isDebugModeOn) {
                th.printStackTrace();
            }
        }
    }
    /**
     * Shown when the credit total is below the price. The message is filled with the price and the
     * total as text, for example "30.0" and "20.0".
     */
    private void showLowBalanceDialog(){
        try {
            AlertDialog.Builder lowBalanceDialogBuilder;
            lowBalanceDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View lowBalanceDialogView = inflater.inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) lowBalanceDialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) lowBalanceDialogView.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_red));
            TextView askBuyText = (TextView) lowBalanceDialogView.findViewById(R.id.titleText);
            String messageFormat = getString(R.string.low_balance_stuednt);
            String message = String.format(Locale.US, messageFormat, price + "", totalCredits + "");
            negativeButton.setText("CANCEL");
            positiveButton.setText("BUY NOW");
            askBuyText.setText(message);
            lowBalanceDialogBuilder.setView(lowBalanceDialogView);
            lowBalanceDialogBuilder.setInverseBackgroundForced(true);
            lowBalanceDialog = lowBalanceDialogBuilder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        HashMap<String, String> extras = new HashMap<String, String>();
                        CAUtility.event(getApplicationContext(), "StudentBuyCancel", extras);
                        CAAnalyticsUtility.sendEvent("Student", "StudentBuyCancel", extras.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    lowBalanceDialog.cancel();

                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lowBalanceDialog.dismiss();
                    try {
                        HashMap<String, String> extras = new HashMap<String, String>();
                        CAUtility.event(getApplicationContext(), "StudentBuyClicked", extras);
                        CAAnalyticsUtility.sendEvent("Student", "StudentBuyClicked", extras.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    // Opens the purchase screen with request code 51. This screen stays underneath
                    // it, so the user comes back here afterwards.
                    startActivityForResult(new Intent(getApplicationContext(), CABuyCreditActivity.class), 51);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    lowBalanceDialog.dismiss();

                }
            });
            if(!CAUtility.isActivityDestroyed(this)){
                lowBalanceDialog.show();
            }
        } catch (Throwable th) {
            if(CAUtility.isDebugModeOn){
                th.printStackTrace();
            }
        }
    }
    /**
     * Tells the user that video sessions are unavailable on this device. The positive button is
     * hidden, leaving only OK, which cancels the dialog.
     */
    private void showVideoNotSupportedDialog () {
        try {
            AlertDialog.Builder videoNotSupportedDialogBuilder;

            videoNotSupportedDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View videoNotSupportedDialogView = inflater.inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) videoNotSupportedDialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) videoNotSupportedDialogView.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_red));
            TextView askBuyText = (TextView) videoNotSupportedDialogView.findViewById(R.id.titleText);
            String message = getString(R.string.video_not_supported);
            negativeButton.setText("OK");
            positiveButton.setVisibility(View.GONE);
            askBuyText.setText(message);
            videoNotSupportedDialogBuilder.setView(videoNotSupportedDialogView);
            videoNotSupportedDialogBuilder.setInverseBackgroundForced(true);
            videoNotSupportedDialog = videoNotSupportedDialogBuilder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    videoNotSupportedDialog.cancel();

                }
            });
            if(!CAUtility.isActivityDestroyed(this)){
                videoNotSupportedDialog.show();
            }
        } catch (Throwable th) {
            if (CAUtility.isDebugModeOn){
                th.printStackTrace();
            }
        }

    }
}
