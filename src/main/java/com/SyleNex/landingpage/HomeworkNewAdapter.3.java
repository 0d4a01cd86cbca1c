package com.SyleNex.landingpage;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RecyclerView adapter for the homework screen. It holds the host activity and HomeworkNew
 * fragment so that it can attach the avatar fragment, read preferences and show dialogs from the
 * items it binds.
 */
public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public AlertDialog alertDialog;
    public float density = 0.0F;
    public float screenDpWidth = 0.0F;
    public String label;
    public boolean isCurrentDayAssigned;
    public CAAppCompatActivity activity;
    public HomeworkNew homework;
    public RecyclerView recyclerView;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);

        }
    }

    /**
     * Sizes the avatar card and attaches a CAFragmentComicAvatar into frameLayoutTime after 2000
     * ms. The Handler binds to the calling thread's Looper, so this must be called from a thread
     * that has one (normally the main thread); the delayed work then touches views on that same
     * thread.
     */
    public final void showAvatarCard(final FrameLayout frameLayoutTime, final FrameLayout frameLayout, final ImageView avatarImageView) {
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                float screenWidthDp;
                // If the screen width cannot be read, nothing is resized or attached and the
                // avatar image stays as it was.
                try {
                    screenWidthDp = HomeworkNewAdapter.getScreenWidthDp(HomeworkNewAdapter.this);
                } catch (Exception e) {
                    Log.d("SDFADFSFDF", "CATATTCCHCH");
                    CAUtility.printStackTrace(e);
                    return;
                }

                try {
                    // The card is 90% of the screen width and then scaled down to a 160 dp target.
                    // For example, a 400 dp wide screen gives cardWidth 360 and p = 160 / 360 ≈
                    // 0.444. At density 2.0 the layout width is 720 px and its scaled visual width
                    // is about 320 px.
                    float cardWidth = (float) (screenWidthDp * 0.9);
                    float p = ((float) 160) / cardWidth;
                    float screenHeight = HomeworkNewAdapter.getScreenHeightDp(HomeworkNewAdapter.this);
                    // Layout params are in pixels, so each dp value is multiplied by the density.
                    // Both frames get the same width and the full screen height.
                    frameLayoutTime.getLayoutParams().width = (int) (HomeworkNewAdapter.getDensity(HomeworkNewAdapter.this) * cardWidth);
                    frameLayoutTime.getLayoutParams().height = (int) (HomeworkNewAdapter.getDensity(HomeworkNewAdapter.this) * screenHeight);

                    frameLayout.getLayoutParams().width = (int) (HomeworkNewAdapter.getDensity(HomeworkNewAdapter.this) * cardWidth);
                    frameLayout.getLayoutParams().height = (int) (screenHeight * HomeworkNewAdapter.getDensity(HomeworkNewAdapter.this));

                    Log.d("TestAvatarN", "Width is " + cardWidth);
                    // Pivot values are in pixels, not fractions, so 0.9 keeps the scaled card
                    // anchored at its top-left corner rather than its centre.
                    frameLayoutTime.setPivotX(0.9f);
                    frameLayoutTime.setPivotY(0.9f);
                    frameLayoutTime.setScaleX(p);
                    frameLayoutTime.setScaleY(p);

                    String avatarName = "avatar_current";

                    Log.d("TestAvatarN", "name is " + avatarName);

                    // The transaction belongs to the HomeworkNew child fragment manager, so the
                    // avatar fragment's lifecycle follows that fragment rather than the activity.
                    FragmentTransaction transaction = homework.getChildFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("isMyAvatar", "true");
                    bundle.putString("avatarPackage", avatarName);

                    JSONArray friendExpressionsMapping = new JSONArray();
                    try {
                        // Built-in conversation script passed whole to the avatar fragment. If
                        // parsing fails, the bundle has no "conversation" entry, but the fragment
                        // is still created and attached below.
                        JSONObject converdationObject = new JSONObject("{ \"showAds\": \"no\", \"FriendExpressionMappings\": [ [{ \"start\": \"50\", \"end\": \"2324\", \"type\": [\"head_rotate_right\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2690\", \"type\": [\"neutral\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"1985\", \"type\": [\"head_rotate_left\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3343\", \"type\": [\"LFA_on_waist_RFA_straight\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"neutral\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2194\", \"type\": [\"rightArmWave\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"neutral\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"neutral\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"neutral\"], \"replace\": [] }] ], \"FriendPhoneMappings\": [ [ [\"0\", \"HH\"], [\"89\", \"AY\"], [\"178\", \"D\"], [\"268\", \"UW\"], [\"357\", \"Y\"], [\"446\", \"UW\"], [\"536\", \"N\"], [\"625\", \"OW\"], [\"715\", \"W\"], [\"804\", \"AH\"], [\"893\", \"T\"], [\"983\", \"AE\"], [\"1072\", \"D\"], [\"1162\", \"AH\"], [\"1251\", \"M\"], [\"1340\", \"Z\"], [\"1430\", \"AE\"], [\"1519\", \"P\"], [\"1608\", \"AH\"], [\"1698\", \"L\"], [\"1787\", \"IH\"], [\"1877\", \"Z\"], [\"1966\", \"T\"], [\"2055\", \"EH\"], [\"2145\", \"S\"], [\"2234\", \"T\"] ], [ [\"0\", \"N\"], [\"86\", \"OW\"], [\"173\", \"S\"], [\"260\", \"IH\"], [\"347\", \"L\"], [\"433\", \"IY\"], [\"520\", \"IH\"], [\"607\", \"T\"], [\"694\", \"S\"], [\"780\", \"DH\"], [\"867\", \"AH\"], [\"954\", \"B\"], [\"1041\", \"AH\"], [\"1128\", \"M\"], [\"1214\", \"P\"], [\"1301\", \"IH\"], [\"1388\", \"N\"], [\"1475\", \"DH\"], [\"1561\", \"AH\"], [\"1648\", \"F\"], [\"1735\", \"R\"], [\"1822\", \"AH\"], [\"1909\", \"N\"], [\"1995\", \"T\"], [\"2082\", \"AH\"], [\"2169\", \"V\"], [\"2256\", \"DH\"], [\"2342\", \"AH\"], [\"2429\", \"N\"], [\"2516\", \"EH\"], [\"2603\", \"K\"] ], [ [\"0\", \"IH\"], [\"76\", \"T\"], [\"152\", \"HH\"], [\"229\", \"EH\"], [\"305\", \"L\"], [\"381\", \"P\"], [\"458\", \"S\"], [\"534\", \"P\"], [\"610\", \"R\"], [\"687\", \"AH\"], [\"763\", \"T\"], [\"839\", \"EH\"], [\"916\", \"K\"], [\"992\", \"T\"], [\"1068\", \"DH\"], [\"1145\", \"AH\"], [\"1221\", \"V\"], [\"1297\", \"OW\"], [\"1374\", \"K\"], [\"1450\", \"AH\"], [\"1526\", \"L\"], [\"1603\", \"K\"], [\"1679\", \"AO\"], [\"1755\", \"R\"], [\"1832\", \"D\"], [\"1908\", \"Z\"] ], [ [\"0\", \"Y\"], [\"98\", \"UH\"], [\"196\", \"R\"], [\"294\", \"R\"], [\"393\", \"AY\"], [\"491\", \"T\"], [\"589\", \"DH\"], [\"688\", \"AH\"], [\"786\", \"B\"], [\"884\", \"IH\"], [\"983\", \"G\"], [\"1081\", \"ER\"], [\"1179\", \"DH\"], [\"1278\", \"AH\"], [\"1376\", \"AE\"], [\"1474\", \"D\"], [\"1573\", \"AH\"], [\"1671\", \"M\"], [\"1769\", \"Z\"], [\"1868\", \"AE\"], [\"1966\", \"P\"], [\"2064\", \"AH\"], [\"2163\", \"L\"], [\"2261\", \"DH\"], [\"2359\", \"AH\"], [\"2458\", \"D\"], [\"2556\", \"IY\"], [\"2654\", \"P\"], [\"2753\", \"ER\"], [\"2851\", \"DH\"], [\"2949\", \"AH\"], [\"3048\", \"V\"], [\"3146\", \"OY\"], [\"3244\", \"S\"] ], [ [\"0\", \"W\"], [\"82\", \"IH\"], [\"164\", \"M\"], [\"247\", \"AH\"], [\"329\", \"N\"], [\"411\", \"HH\"], [\"494\", \"AE\"], [\"576\", \"V\"], [\"659\", \"IH\"], [\"741\", \"T\"], [\"823\", \"AE\"], [\"906\", \"Z\"], [\"988\", \"W\"], [\"1071\", \"EH\"], [\"1153\", \"L\"], [\"1235\", \"B\"], [\"1318\", \"AH\"], [\"1400\", \"T\"], [\"1482\", \"IH\"], [\"1565\", \"T\"], [\"1647\", \"IH\"], [\"1730\", \"Z\"], [\"1812\", \"M\"], [\"1894\", \"AO\"], [\"1977\", \"R\"], [\"2059\", \"P\"], [\"2142\", \"R\"], [\"2224\", \"AA\"], [\"2306\", \"M\"], [\"2389\", \"AH\"], [\"2471\", \"N\"], [\"2553\", \"AH\"], [\"2636\", \"N\"], [\"2718\", \"T\"], [\"2801\", \"IH\"], [\"2883\", \"N\"], [\"2965\", \"M\"], [\"3048\", \"EH\"], [\"3130\", \"N\"] ], [ [\"0\", \"TH\"], [\"78\", \"AE\"], [\"156\", \"NG\"], [\"235\", \"K\"], [\"313\", \"S\"], [\"391\", \"S\"], [\"470\", \"AY\"], [\"548\", \"AH\"], [\"626\", \"N\"], [\"705\", \"S\"], [\"783\", \"W\"], [\"861\", \"AA\"], [\"940\", \"Z\"], [\"1018\", \"M\"], [\"1097\", \"AY\"], [\"1175\", \"F\"], [\"1253\", \"EY\"], [\"1332\", \"V\"], [\"1410\", \"ER\"], [\"1488\", \"IH\"], [\"1567\", \"T\"], [\"1645\", \"S\"], [\"1723\", \"AH\"], [\"1802\", \"B\"], [\"1880\", \"JH\"], [\"1958\", \"EH\"], [\"2037\", \"K\"], [\"2115\", \"T\"] ] ], \"Level\": \"1000147\", \"type\": \"avatar\", \"ImageNumber\": \"1\", \"offline\": true, \"min_app_version\": \"420\", \"friend_avatar_type\": \"1\", \"background\": \"avatar_bg2_test\", \"background_type\": \"1\", \"Title\": \"conversationDataTest\", \"FriendName\": \"Meera\", \"MyEnglishMessages\": [\"The apple which God asked Adam and Eve not to eat?\", \"Oh this! I remember getting this bump when i was growing up!\", \"I thought it had something to do with the depth of the voice.\", \"Does that mean that women do not have Adam's apple?\", \"Oh! I'm glad you remember all the science we learnt.\", \"Clearly, you scored the best in it!\"], \"MyHindiMessages\": [\"\", \"\", \"\", \"\", \"Glad = \\u062e\\u0648\\u0634 \\u06c1\\u0648\\u06ba\", \"\"], \"FriendEnglishMessages\": [\"Hi! Do you know what Adam's Apple is? test\", \"No silly! It's the bump in the front of the neck!\", \"It helps protect the vocal cords. \", \"You're right! The bigger the adam's apple, the deeper the voice. \", \"Women have it as well but it is more prominent in men. \", \"Thanks! Science was my favourite subject.\"], \"FriendHindiMessages\": [\"\", \"Bump = \\u0679\\u0645\\u067e, Front = \\u0633\\u0627\\u0645\\u0646\\u06d2\", \"\", \"\", \"Prominent = \\u0645\\u0645\\u062a\\u0627\\u0632\", \"\"], \"MyEnglishMessagesAudio\": [\"2.mp3\", \"4.mp3\", \"6.mp3\", \"8.mp3\", \"10.mp3\", \"12.mp3\"], \"FriendEnglishMessagesAudio\": [\"1.mp3\", \"3.mp3\", \"5.mp3\", \"7.mp3\", \"9.mp3\", \"11.mp3\"], \"NextQuestionLink\": [\"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\"], \"coin\": 5, \"dictionary\": [ [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"APPLE\", \"AE P AH L\"], [\"WHICH\", \"W IH CH\"], [\"WHICH(2)\", \"HH W IH CH\"], [\"GOD\", \"G AA D\"], [\"ASKED\", \"AE S K T\"], [\"ASKED(2)\", \"AE S T\"], [\"ADAM\", \"AE D AH M\"], [\"AND\", \"AH N D\"], [\"AND(2)\", \"AE N D\"], [\"EVE\", \"IY V\"], [\"NOT\", \"N AA T\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"EAT\", \"IY T\"], [\"OH\", \"OW\"], [\"THIS\", \"DH IH S\"], [\"I\", \"AY\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"GETTING\", \"G EH T IH NG\"], [\"GETTING(2)\", \"G IH T IH NG\"], [\"THIS\", \"DH IH S\"], [\"BUMP\", \"B AH M P\"], [\"WHEN\", \"W EH N\"], [\"WHEN(2)\", \"HH W EH N\"], [\"WHEN(3)\", \"W IH N\"], [\"WHEN(4)\", \"HH W IH N\"], [\"I\", \"AY\"], [\"WAS\", \"W AA Z\"], [\"WAS(2)\", \"W AH Z\"], [\"WAS(3)\", \"W AO Z\"], [\"GROWING\", \"G R OW IH NG\"], [\"UP\", \"AH P\"], [\"I\", \"AY\"], [\"THOUGHT\", \"TH AO T\"], [\"IT\", \"IH T\"], [\"HAD\", \"HH AE D\"], [\"SOMETHING\", \"S AH M TH IH NG\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"DO\", \"D UW\"], [\"WITH\", \"W IH DH\"], [\"WITH(2)\", \"W IH TH\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"DEPTH\", \"D EH P TH\"], [\"OF\", \"AH V\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"VOICE\", \"V OY S\"], [\"DOES\", \"D AH Z\"], [\"DOES(2)\", \"D IH Z\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"MEAN\", \"M IY N\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"WOMEN\", \"W IH M AH N\"], [\"DO\", \"D UW\"], [\"NOT\", \"N AA T\"], [\"HAVE\", \"HH AE V\"], [\"ADAM'S\", \"AE D AH M Z\"], [\"APPLE\", \"AE P AH L\"], [\"OH\", \"OW\"], [\"I'M\", \"AY M\"], [\"I'M(2)\", \"AH M\"], [\"GLAD\", \"G L AE D\"], [\"YOU\", \"Y UW\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"ALL\", \"AO L\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"SCIENCE\", \"S AY AH N S\"], [\"WE\", \"W IY\"], [\"LEARNT\", \"L ER N T\"], [\"CLEARLY\", \"K L IH R L IY\"], [\"YOU\", \"Y UW\"], [\"SCORED\", \"S K AO R D\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"BEST\", \"B EH S T\"], [\"IN\", \"IH N\"], [\"IT\", \"IH T\"] ] }");
                        friendExpressionsMapping = converdationObject.optJSONArray("FriendExpressionMappings");
                        // The avatar package name is written into the conversation as well as into
                        // the bundle, so both carry the same value.
                        converdationObject.put("avatar", avatarName);
                        bundle.putString("conversation", converdationObject.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                    // The fragment is placed into frameLayoutTime by its view id. That id must be
                    // unique within the child fragment manager's view hierarchy, or the fragment
                    // may land in another frame with the same id.
                    int id = frameLayoutTime.getId();
                    HomeworkNewAdapter.setComicAvatar(HomeworkNewAdapter.this, new CAFragmentComicAvatar());
                    HomeworkNewAdapter.getComicAvatar(HomeworkNewAdapter.this).setArguments(bundle);
                    // Each call creates a new fragment instance and replaces whatever was in that
                    // container.
                    transaction.replace(id, HomeworkNewAdapter.getComicAvatar(HomeworkNewAdapter.this));
                    // Because the transaction is on the back stack, a back press removes the
                    // avatar fragment before leaving the screen.
                    transaction.addToBackStack(null);
                    // The commit runs 2 s after scheduling, possibly after the host has saved its
                    // state. commitAllowingStateLoss does not throw in that case, but the
                    // transaction can be lost if state is restored. Since it is on the back stack,
                    // rSt is its back stack entry id.
                    int rSt = transaction.commitAllowingStateLoss();
                    Log.d("SDFADFSFDF", "Visibility is et ");
                    avatarImageView.setVisibility(View.VISIBLE);

                    String fromAvatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
                    // getIdentifier returns 0 when no drawable of that name exists in this
                    // package.
                    int imageId = HomeworkNewAdapter.getActivity(HomeworkNewAdapter.this).getResources()
                            .getIdentifier(fromAvatar, "drawable", HomeworkNewAdapter.getActivity(HomeworkNewAdapter.this).getPackageName());

                    // Disk and memory caching are both skipped, so the drawable is decoded again
                    // on every call.
                    Glide.with(HomeworkNewAdapter.getActivity(HomeworkNewAdapter.this)).load(imageId).
                                    apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).
                                    apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.circleCropTransform()).into(avatarImageView);

                    Log.d("TestAvatarN", "CALLLLING ");
                    Log.d("SDFADFSFDF", "rSt is " + rSt + " ; " + HomeworkNewAdapter.isAnimationEnabled(HomeworkNewAdapter.this));
                } catch (Exception e) {
                    Log.d("SDFADFSFDF", "CATATTCCHCH");
                    CAUtility.printStackTrace(e);
                }
            }
        }, 2000);
    }

    /**
     * Reads the stored credits on the calling thread and sets the text on the UI thread. String
     * concatenation prints the float with a decimal, for example 12f as "12.0".
     */
    public final void showCreditsLeft(final TextView creditsName, final TextView creditsCount) {
        final float creditsCountFloat = Preferences.get(FacebookSdk.getApplicationContext(), "USER_CREDITS_LEFT", 0f);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                creditsName.setText("" + creditsCountFloat);
            }
        });

    }

    /**
     * Starts the rank/topper loading in the background and refreshes the stored coin total
     * from the user's earnings.
     */
    public final void loadEarningsData(final TextView fullRankTV, final TextView countryRankTV, final TextView globalRankTV, final TextView weekTextTV, final TextView countriesText, final ImageView avatarImage, final RelativeLayout topperLayout) {
        new Thread(new HomeworkRankUpdater(this, topperLayout, fullRankTV, countryRankTV, avatarImage, globalRankTV, weekTextTV, countriesText)).start();
        // Runs on its own thread, so the database read stays off the main thread. Nothing orders
        // it against the rank updater thread above, and either may finish first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userID = UserEarning.getUserId(HomeworkNewAdapter.getActivity(HomeworkNewAdapter.this));
                DatabaseInterface dbInterface = new DatabaseInterface(HomeworkNewAdapter.getActivity(HomeworkNewAdapter.this));
                HomeworkNewAdapter.setUserEarning(HomeworkNewAdapter.this, dbInterface.getUserEarning(userID));
                // The stored value is written after the user earning is set, because both happen
                // in order on this one thread.
                Preferences.put(HomeworkNewAdapter.getActivity(HomeworkNewAdapter.this), "USER_TOTAL_COINS_LEFT",
                        HomeworkNewAdapter.getSelectedIndex(HomeworkNewAdapter.this));
            }
        }).start();
    }

    /**
     * Shows the topper message with a single OK button. A null activity does nothing, and any
     * Throwable is swallowed and printed only in debug mode.
     */
    public final void showTopperDialog() {
        try {
            if (activity == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.alert_dialog, null);
            TextView declineButton = dialogView.findViewById(R.id.negativeButton);
            TextView acceptButton = dialogView.findViewById(R.id.positiveButton);
            // The decline button is hidden, so its cancel listener below only fires if it is made
            // visible again.
            declineButton.setVisibility(View.GONE);
            acceptButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));
            declineButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_red));
            TextView tv = dialogView.findViewById(R.id.titleText);
            String text = activity.getString(R.string.student_topper_popup_text);
            String okString = "OK";
            acceptButton.setText(okString);
            tv.setText(text);
            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);
            // alertDialog is a field that is replaced on every call. The click listeners read the
            // field when clicked, so they act on the most recently created dialog.
            alertDialog = builder.create();
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // Showing a dialog for a destroyed activity fails at the window manager, so the dialog
            // is built but not shown in that case.
            if (!CAUtility.isActivityDestroyed(activity))
                alertDialog.show();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

        }
    }

}
