/*
 * Shows the list of chatbots of one type, either grammar or vocabulary as chosen by the launching
 * intent, and animates the header title during shared-element transitions. onCreate wires the
 * views, reads the type and title extras, starts a load, and registers a local broadcast receiver
 * that reloads the list whenever a refresh broadcast arrives. Each load runs a LoadChatBotsTask
 * that reads the stored chatbots off the main thread, puts free ones before pro ones, then on the
 * main thread either hands them to the adapter or shows the try-again layout. The first load made
 * while online also enqueues a ChatBotDownload job. refreshRequested is set once a broadcast
 * arrives, so later loads no longer enqueue that job.
 */
package com.SyleNex.practice.speaknlearn;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.Transition;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.practice.speaknlearn.download.ChatBotDownload;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GrammerChatBotList extends CAActivity {
    public RecyclerView recyclerView;
    public RelativeLayout backIcon;
    public Button tryAgainButton;
    /**
     * Stays false until the first refresh broadcast, and nothing resets it afterwards.
     */
    public boolean refreshRequested = false;
    public LoadChatBotsTask loadTask;
    public ArrayList<ChatBotDB> chatBotList;
    public static String CHAT_BOT_LIST_REFRESH = "com.chatbot.list.refresh";
    public GrammerChatBotListAdapter adapter;
    public LinearLayout tryAgainLayout;
    public String chatBotType = "grammarBot";
    public String headerTitle = "Grammar ChatBot";
    /**
     * The enter listener animates the title only while this is false, and the return listener only
     * once it is true.
     */
    public boolean isTransitionFinished;

    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();

        isTransitionFinished = true;
    }

    /**
     * Cancels any task still pending before starting a new one, so only the newest load's result
     * reaches the views; a cancelled AsyncTask runs onCancelled instead of onPostExecute. The
     * thread-pool executor lets the load run in parallel instead of queuing behind other
     * AsyncTasks on the default serial executor.
     */
    public final void loadChatBots() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadChatBotsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammer_chat_bot_list);

        recyclerView = findViewById(R.id.list);
        backIcon = findViewById(R.id.backIcon);
        tryAgainButton = findViewById(R.id.tryAgainButtonInStartPopup);
        tryAgainLayout = findViewById(R.id.try_again_layout);

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("chatBotList", "list");
                loadChatBots();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The header title and icon are only changed when extras exist; otherwise the layout's own
        // title and image stay and chatBotType keeps its "grammarBot" default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatBotType = extras.getString("type", chatBotType);
            headerTitle = extras.getString("title", headerTitle);
            TextView title = findViewById(R.id.title);
            title.setText(headerTitle);

            ImageView senderImage = findViewById(R.id.senderImage);
            // Any type other than "grammarBot" (compared ignoring case) gets the vocabulary image,
            // for example "vocabBot".
            int image = "grammarBot".equalsIgnoreCase(chatBotType) ? R.drawable.grammar_chatbot : R.drawable.vocab_chatbots;
            Glide.with(this)
                    .load(image)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(senderImage);
        }

        // Status bar colouring is best-effort: a failure here is swallowed and only printed in
        // debug mode, so the screen still opens.
        try {
            if (CAUtility.isLollipop()) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_10_darker));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        loadChatBots();
        // The receiver is registered here and unregistered in onDestroy, so refreshes reach this
        // screen for its whole lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(CHAT_BOT_LIST_REFRESH));

        CAUtility.setupEnterAnimation(this);
        if (CAUtility.isLollipop()) {
            TextView titleView = findViewById(R.id.title);
            Transition enterTransition = getWindow().getSharedElementEnterTransition();
            enterTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    // On entry the title grows from 16sp to 20sp and fades from blue to white over
                    // 300 ms, with both animators running side by side.
                    if (!isTransitionFinished) {
                        ValueAnimator fontSizeAnim = ValueAnimator.ofFloat(16f, 20f);
                        fontSizeAnim.setDuration(300);
                        fontSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float textSize = (float) animation.getAnimatedValue();
                                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                            }
                        });

                        // ofArgb interpolates the two colours channel by channel, applying each
                        // step through the title's setTextColor.
                        ValueAnimator colorAnim = ObjectAnimator.ofArgb(titleView, "textColor", ContextCompat.getColor(GrammerChatBotList.this, R.color.ca_blue), ContextCompat.getColor(GrammerChatBotList.this, R.color.white));
                        colorAnim.setDuration(300);

                        fontSizeAnim.start();
                        colorAnim.start();

                    }
                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

            Transition returnTransition = getWindow().getSharedElementReturnTransition();
            returnTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    // The return animation mirrors the entry one, 20sp back to 16sp and white back
                    // to blue, so the title matches the calling screen's shared element.
                    if (isTransitionFinished) {
                        ValueAnimator fontSizeAnim = ValueAnimator.ofFloat(20f, 16f);
                        fontSizeAnim.setDuration(300);
                        fontSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float textSize = (float) animation.getAnimatedValue();
                                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                            }
                        });

                        ValueAnimator colorAnim = ObjectAnimator.ofArgb(titleView, "textColor", ContextCompat.getColor(GrammerChatBotList.this, R.color.white), ContextCompat.getColor(GrammerChatBotList.this, R.color.ca_blue));
                        colorAnim.setDuration(300);

                        fontSizeAnim.start();
                        colorAnim.start();
                    }
                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting the flag before reloading makes that load skip enqueuing another download.
            refreshRequested = true;
            loadChatBots();
        }
    };

    public class LoadChatBotsTask extends AsyncTask<Void, Void, Boolean> {
        // Keep free chatbots first and pro ones later
        public class ProPriorityComparator implements Comparator<ChatBotDB> {
            @Override
            public int compare(ChatBotDB chatBot1, ChatBotDB chatBot2) {
                // Only the 0/1 pair is ordered. Equal flags, and any value other than 0 or 1,
                // compare as 0, and Collections.sort is stable, so those bots keep the order they
                // were stored in. For example, [pro A, free B, pro C, free D] becomes [B, D, A,
                // C].
                if (chatBot1.chatBotIsPro == 0 && chatBot2.chatBotIsPro == 1) {
                    return -1;
                } else if (chatBot2.chatBotIsPro == 0 && chatBot1.chatBotIsPro == 1) {
                    return 1;
                }
                return 0;
            }
        }

        private ArrayList<ChatBotDB> loadedList;

        @Override
        public Boolean doInBackground(Void... unused) {
            // Runs off the main thread and fills this task's own list, which onPostExecute then
            // hands to the field that the adapter reads.
            ArrayList<ChatBotDB> list = ChatBotDB.get(null, Defaults.getInstance(getApplicationContext()).fromLanguage, chatBotType);
            if (list.size() > 0) {
                Collections.sort(list, new ProPriorityComparator());
            }
            loadedList = list;
            // The result is true only for a non-empty list, and onPostExecute uses it to decide
            // whether to show the list.
            if (list.size() == 0)
                return false;
            else
                return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The task finished without being cancelled, so its list now replaces the screen's
            // list.
            chatBotList = loadedList;
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            findViewById(R.id.fetchOnlineProgressBar).setVisibility(View.GONE);

            // On the first load while online, a download job is enqueued for this type and the
            // online progress bar stays visible. Otherwise an empty list shows the try-again
            // layout. For example, opening offline with nothing stored shows try-again, while
            // opening online with nothing stored shows only the fetching spinner.
            if (!refreshRequested && CAUtility.isConnectedToInternet(getApplicationContext())) {
                Intent intent = new Intent();
                intent.putExtra("type", chatBotType);
                ChatBotDownload.enqueueWork(GrammerChatBotList.this, intent);
                findViewById(R.id.fetchOnlineProgressBar).setVisibility(View.VISIBLE);
                tryAgainLayout.setVisibility(View.GONE);
            } else {
                if (chatBotList.size() == 0) {
                    tryAgainLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            // A non-empty list overrides the visibility set above. The adapter is built once, on
            // the first non-empty load, and later loads only swap its data.
            if (result) {
                tryAgainLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (adapter == null) {
                    adapter = new GrammerChatBotListAdapter(chatBotList, GrammerChatBotList.this);
                    // The adapter forwards this title with each chatbot it launches.
                    adapter.title = headerTitle;
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.refreshAdapter(chatBotList);
                }

            }
        }
    }
}
