package com.SyleNex.user.profile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentTransaction;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for the user whose hello code is in helloCodeToSearch. It shows that user's comic
 * avatar and forum question list, and treats the signed-in user's own code differently.
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public String helloCodeToSearch = "";

    public TextView headerText;
    public NonScrollListView my_questions_list;
    public ArrayList<HashMap<String, String>> questionList = new ArrayList<>();

    public int pageNumber = 0;

    public String filterText2 = "";

    public boolean avatarHidden2;

    public String draftText = "";

    public TextView nameText3;
    public RelativeLayout avatarContainerLayout;

    public TextView ageView2;

    public CAFragmentComicAvatar avatarFragment;
    public String errorMessage = "";

    public boolean avatarLoaded = false;

    public String defaultAvatarName;

    public boolean avatarChanged;

    public String avatarName;
    public String avatarCode = "";
    public String avatarGender = "";
    public JSONObject avatarJson = new JSONObject();

    public TextView avatarTitleView;

    public String activeTouchTag;

    public float animationPivot = 0.0F;
    public float avatarWidth = 0.0F;

    /**
     * Resolves which avatar to show into errorMessage, then either mounts a new
     * CAFragmentComicAvatar or removes the existing one.
     */
    public void  loadAvatarFragment()
    {
        Log.d("PubicProfileZip","Actua REndering ");

        // Another user's profile: take its draft, then its other avatar name, then an old-style name
        if(!CAUtility.getUserHelloCode(UserPublicProfile.this).equalsIgnoreCase(helloCodeToSearch)){
            if(CAUtility.isValidString(filterText2) && filterText2.startsWith("avatar")) {
                errorMessage = filterText2;
            }
            else if(CAUtility.isValidString(draftText) && draftText.startsWith("avatar"))
            {
                errorMessage = draftText;
            }
            else if(CAUtility.isValidString(avatarName) && avatarName.contains("avatar")) {
                errorMessage = CAUtility.getNewNameForOldAVatars(avatarName);
            }
        }
        else { // Own profile: avatar stored in preferences
            // A stored value of another type throws ClassCastException. The assignment is then
            // skipped and errorMessage keeps its previous value, which the next step may still
            // replace with the default.
            try {
                errorMessage = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", errorMessage);
            } catch (ClassCastException e) {
            }
        }

        // If neither path found a usable name, defaultAvatarName is used.
        if(!CAUtility.isValidString(errorMessage)) { errorMessage = defaultAvatarName;}


        // The fragment is built only while avatarChanged is false. When it is true, a name
        // starting with "avatar_" does nothing at all, and any other name falls through to the
        // branch that removes the current fragment.
        if (CAUtility.isValidString(errorMessage) && !avatarChanged) {

            // Under low memory nothing is unzipped and no fragment is built.
            if(handleLowMemory()){
                return;
            }

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            final Bundle bundle = new Bundle();
            String avatarToUnzip = errorMessage;
            String avatarToUnzipNew = "";
            Log.d("FLOWCHANGEJSOSN", "Befire "+avatarToUnzip);
            // A blank avatarCode, or "na" in any case, means there is no code, so the resolved
            // avatar name is used. Otherwise the code wins with every ".zip" removed, e.g.
            // "avatar_12.zip" gives "avatar_12".
            if (TextUtils.isEmpty(avatarCode)|| avatarCode.toLowerCase().equals("na")) {
                avatarToUnzipNew = avatarToUnzip;
            }
            else {
                avatarToUnzipNew = avatarCode.replace(".zip","");
            }
            Log.d("FLOWCHANGEJSOSN", "After "+avatarToUnzipNew);
            String basepath = getFilesDir() + CAFragmentComicAvatar.basePath;
            String unzipLocation = basepath + "avatar_master_folder/";
            Log.d("LenaAvatarNew","unzipLocation is "+unzipLocation);
            String myJSonPath = basepath + "avatar_master_folder/avatar_current.json";
            // Unzip using the real package name before it is replaced by "avatar_current" below.
            // The own profile then reads the package under that fixed name, but the unzip step
            // still needs the actual avatar.
            unzipAvatar(avatarToUnzipNew);
            if (CAUtility.getUserHelloCode(this).equalsIgnoreCase(helloCodeToSearch)) {

                // The flag is the string "true", not a boolean.
                bundle.putString("isMyAvatar", "true");
                avatarToUnzipNew = "avatar_current";

            }
            bundle.putString("defaultJson", new JSONObject().toString());
            bundle.putString("avatarJsonObj", avatarJson.toString());
            bundle.putString("avatarPackage", avatarToUnzipNew);
            bundle.putString("gender", avatarGender);
            // Both sizes are scaled by animationPivot and truncated to int. A pivot of 1.5 with
            // avatarWidth 200 gives height 450 and width 300. With the field defaults of 0.0, both
            // come out as 0.
            bundle.putInt("height", (int) (300*animationPivot));
            bundle.putInt("width", (int) (avatarWidth*animationPivot));

            try {
                // Default conversation, replaced by the stored one when present
                JSONObject conversationDataJson = new JSONObject("{ \"showAds\": \"no\", \"FriendExpressionMappings\": [ [{ \"start\": \"50\", \"end\": \"2324\", \"type\": [\"head_rotate_right\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2690\", \"type\": [\"rightArmWave\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"1985\", \"type\": [\"head_rotate_left\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3343\", \"type\": [\"LFA_on_waist_RFA_straight\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"rightArmWave\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2194\", \"type\": [\"rightArmWave\"], \"replace\": [] }] ], \"FriendPhoneMappings\": [ [ [\"0\", \"HH\"], [\"89\", \"AY\"], [\"178\", \"D\"], [\"268\", \"UW\"], [\"357\", \"Y\"], [\"446\", \"UW\"], [\"536\", \"N\"], [\"625\", \"OW\"], [\"715\", \"W\"], [\"804\", \"AH\"], [\"893\", \"T\"], [\"983\", \"AE\"], [\"1072\", \"D\"], [\"1162\", \"AH\"], [\"1251\", \"M\"], [\"1340\", \"Z\"], [\"1430\", \"AE\"], [\"1519\", \"P\"], [\"1608\", \"AH\"], [\"1698\", \"L\"], [\"1787\", \"IH\"], [\"1877\", \"Z\"], [\"1966\", \"T\"], [\"2055\", \"EH\"], [\"2145\", \"S\"], [\"2234\", \"T\"] ], [ [\"0\", \"N\"], [\"86\", \"OW\"], [\"173\", \"S\"], [\"260\", \"IH\"], [\"347\", \"L\"], [\"433\", \"IY\"], [\"520\", \"IH\"], [\"607\", \"T\"], [\"694\", \"S\"], [\"780\", \"DH\"], [\"867\", \"AH\"], [\"954\", \"B\"], [\"1041\", \"AH\"], [\"1128\", \"M\"], [\"1214\", \"P\"], [\"1301\", \"IH\"], [\"1388\", \"N\"], [\"1475\", \"DH\"], [\"1561\", \"AH\"], [\"1648\", \"F\"], [\"1735\", \"R\"], [\"1822\", \"AH\"], [\"1909\", \"N\"], [\"1995\", \"T\"], [\"2082\", \"AH\"], [\"2169\", \"V\"], [\"2256\", \"DH\"], [\"2342\", \"AH\"], [\"2429\", \"N\"], [\"2516\", \"EH\"], [\"2603\", \"K\"] ], [ [\"0\", \"IH\"], [\"76\", \"T\"], [\"152\", \"HH\"], [\"229\", \"EH\"], [\"305\", \"L\"], [\"381\", \"P\"], [\"458\", \"S\"], [\"534\", \"P\"], [\"610\", \"R\"], [\"687\", \"AH\"], [\"763\", \"T\"], [\"839\", \"EH\"], [\"916\", \"K\"], [\"992\", \"T\"], [\"1068\", \"DH\"], [\"1145\", \"AH\"], [\"1221\", \"V\"], [\"1297\", \"OW\"], [\"1374\", \"K\"], [\"1450\", \"AH\"], [\"1526\", \"L\"], [\"1603\", \"K\"], [\"1679\", \"AO\"], [\"1755\", \"R\"], [\"1832\", \"D\"], [\"1908\", \"Z\"] ], [ [\"0\", \"Y\"], [\"98\", \"UH\"], [\"196\", \"R\"], [\"294\", \"R\"], [\"393\", \"AY\"], [\"491\", \"T\"], [\"589\", \"DH\"], [\"688\", \"AH\"], [\"786\", \"B\"], [\"884\", \"IH\"], [\"983\", \"G\"], [\"1081\", \"ER\"], [\"1179\", \"DH\"], [\"1278\", \"AH\"], [\"1376\", \"AE\"], [\"1474\", \"D\"], [\"1573\", \"AH\"], [\"1671\", \"M\"], [\"1769\", \"Z\"], [\"1868\", \"AE\"], [\"1966\", \"P\"], [\"2064\", \"AH\"], [\"2163\", \"L\"], [\"2261\", \"DH\"], [\"2359\", \"AH\"], [\"2458\", \"D\"], [\"2556\", \"IY\"], [\"2654\", \"P\"], [\"2753\", \"ER\"], [\"2851\", \"DH\"], [\"2949\", \"AH\"], [\"3048\", \"V\"], [\"3146\", \"OY\"], [\"3244\", \"S\"] ], [ [\"0\", \"W\"], [\"82\", \"IH\"], [\"164\", \"M\"], [\"247\", \"AH\"], [\"329\", \"N\"], [\"411\", \"HH\"], [\"494\", \"AE\"], [\"576\", \"V\"], [\"659\", \"IH\"], [\"741\", \"T\"], [\"823\", \"AE\"], [\"906\", \"Z\"], [\"988\", \"W\"], [\"1071\", \"EH\"], [\"1153\", \"L\"], [\"1235\", \"B\"], [\"1318\", \"AH\"], [\"1400\", \"T\"], [\"1482\", \"IH\"], [\"1565\", \"T\"], [\"1647\", \"IH\"], [\"1730\", \"Z\"], [\"1812\", \"M\"], [\"1894\", \"AO\"], [\"1977\", \"R\"], [\"2059\", \"P\"], [\"2142\", \"R\"], [\"2224\", \"AA\"], [\"2306\", \"M\"], [\"2389\", \"AH\"], [\"2471\", \"N\"], [\"2553\", \"AH\"], [\"2636\", \"N\"], [\"2718\", \"T\"], [\"2801\", \"IH\"], [\"2883\", \"N\"], [\"2965\", \"M\"], [\"3048\", \"EH\"], [\"3130\", \"N\"] ], [ [\"0\", \"TH\"], [\"78\", \"AE\"], [\"156\", \"NG\"], [\"235\", \"K\"], [\"313\", \"S\"], [\"391\", \"S\"], [\"470\", \"AY\"], [\"548\", \"AH\"], [\"626\", \"N\"], [\"705\", \"S\"], [\"783\", \"W\"], [\"861\", \"AA\"], [\"940\", \"Z\"], [\"1018\", \"M\"], [\"1097\", \"AY\"], [\"1175\", \"F\"], [\"1253\", \"EY\"], [\"1332\", \"V\"], [\"1410\", \"ER\"], [\"1488\", \"IH\"], [\"1567\", \"T\"], [\"1645\", \"S\"], [\"1723\", \"AH\"], [\"1802\", \"B\"], [\"1880\", \"JH\"], [\"1958\", \"EH\"], [\"2037\", \"K\"], [\"2115\", \"T\"] ] ], \"Level\": \"1000147\", \"type\": \"avatar\", \"ImageNumber\": \"1\", \"offline\": true, \"min_app_version\": \"420\", \"friend_avatar_type\": \"1\", \"background\": \"avatar_bg2_test\", \"background_type\": \"1\", \"Title\": \"conversationDataTest\", \"FriendName\": \"Meera\", \"MyEnglishMessages\": [\"The apple which God asked Adam and Eve not to eat?\", \"Oh this! I remember getting this bump when i was growing up!\", \"I thought it had something to do with the depth of the voice.\", \"Does that mean that women do not have Adam's apple?\", \"Oh! I'm glad you remember all the science we learnt.\", \"Clearly, you scored the best in it!\"], \"MyHindiMessages\": [\"\", \"\", \"\", \"\", \"Glad = \\u062e\\u0648\\u0634 \\u06c1\\u0648\\u06ba\", \"\"], \"FriendEnglishMessages\": [\"Hi! Do you know what Adam's Apple is? test\", \"No silly! It's the bump in the front of the neck!\", \"It helps protect the vocal cords. \", \"You're right! The bigger the adam's apple, the deeper the voice. \", \"Women have it as well but it is more prominent in men. \", \"Thanks! Science was my favourite subject.\"], \"FriendHindiMessages\": [\"\", \"Bump = \\u0679\\u0645\\u067e, Front = \\u0633\\u0627\\u0645\\u0646\\u06d2\", \"\", \"\", \"Prominent = \\u0645\\u0645\\u062a\\u0627\\u0632\", \"\"], \"MyEnglishMessagesAudio\": [\"2.mp3\", \"4.mp3\", \"6.mp3\", \"8.mp3\", \"10.mp3\", \"12.mp3\"], \"FriendEnglishMessagesAudio\": [\"1.mp3\", \"3.mp3\", \"5.mp3\", \"7.mp3\", \"9.mp3\", \"11.mp3\"], \"NextQuestionLink\": [\"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\"], \"coin\": 5, \"dictionary\": [ [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"APPLE\", \"AE P AH L\"], [\"WHICH\", \"W IH CH\"], [\"WHICH(2)\", \"HH W IH CH\"], [\"GOD\", \"G AA D\"], [\"ASKED\", \"AE S K T\"], [\"ASKED(2)\", \"AE S T\"], [\"ADAM\", \"AE D AH M\"], [\"AND\", \"AH N D\"], [\"AND(2)\", \"AE N D\"], [\"EVE\", \"IY V\"], [\"NOT\", \"N AA T\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"EAT\", \"IY T\"], [\"OH\", \"OW\"], [\"THIS\", \"DH IH S\"], [\"I\", \"AY\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"GETTING\", \"G EH T IH NG\"], [\"GETTING(2)\", \"G IH T IH NG\"], [\"THIS\", \"DH IH S\"], [\"BUMP\", \"B AH M P\"], [\"WHEN\", \"W EH N\"], [\"WHEN(2)\", \"HH W EH N\"], [\"WHEN(3)\", \"W IH N\"], [\"WHEN(4)\", \"HH W IH N\"], [\"I\", \"AY\"], [\"WAS\", \"W AA Z\"], [\"WAS(2)\", \"W AH Z\"], [\"WAS(3)\", \"W AO Z\"], [\"GROWING\", \"G R OW IH NG\"], [\"UP\", \"AH P\"], [\"I\", \"AY\"], [\"THOUGHT\", \"TH AO T\"], [\"IT\", \"IH T\"], [\"HAD\", \"HH AE D\"], [\"SOMETHING\", \"S AH M TH IH NG\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"DO\", \"D UW\"], [\"WITH\", \"W IH DH\"], [\"WITH(2)\", \"W IH TH\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"DEPTH\", \"D EH P TH\"], [\"OF\", \"AH V\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"VOICE\", \"V OY S\"], [\"DOES\", \"D AH Z\"], [\"DOES(2)\", \"D IH Z\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"MEAN\", \"M IY N\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"WOMEN\", \"W IH M AH N\"], [\"DO\", \"D UW\"], [\"NOT\", \"N AA T\"], [\"HAVE\", \"HH AE V\"], [\"ADAM'S\", \"AE D AH M Z\"], [\"APPLE\", \"AE P AH L\"], [\"OH\", \"OW\"], [\"I'M\", \"AY M\"], [\"I'M(2)\", \"AH M\"], [\"GLAD\", \"G L AE D\"], [\"YOU\", \"Y UW\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"ALL\", \"AO L\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"SCIENCE\", \"S AY AH N S\"], [\"WE\", \"W IY\"], [\"LEARNT\", \"L ER N T\"], [\"CLEARLY\", \"K L IH R L IY\"], [\"YOU\", \"Y UW\"], [\"SCORED\", \"S K AO R D\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"BEST\", \"B EH S T\"], [\"IN\", \"IH N\"], [\"IT\", \"IH T\"] ] }");

                // "{}" marks that nothing is stored. Only that exact text keeps the built-in
                // conversation.
                String conversationJson = Preferences.get(UserPublicProfile.this, "KEY_AVATAR_PROFILE_ANIMATION", "{}");

                if (!conversationJson.equals("{}")) {
                    conversationDataJson = new JSONObject(conversationJson);
                }
                // The "avatar" key is always overwritten, so any avatar named in a stored
                // conversation is ignored in favour of the package chosen here.
                conversationDataJson.put("avatar", avatarToUnzipNew);
                bundle.putString("conversation", conversationDataJson.toString());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            avatarFragment = new CAFragmentComicAvatar();
            avatarFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the replace go through even after the activity state is
            // saved, but the change is then not restored with that state.
            ft.replace(R.id.avatarProfileInnerContainer, avatarFragment).commitAllowingStateLoss();
            return;

        } else if (CAUtility.isValidString(errorMessage) && !errorMessage.startsWith("avatar_")) {
            setEditMode(false);

            try {
                // Stop the avatar before removing it. If no fragment exists yet, there is nothing
                // to remove.
                if (avatarFragment != null) {
                    stopAvatars();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(avatarFragment).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes the caller makes
     * reach the adapter on the next refresh.
     */
    public void loadList(ArrayList<HashMap<String, String>> mMyQuestionArray){
        this.questionList = mMyQuestionArray;
        Log.i("MyQuestionList","mMyQuestionArray size = "+questionList.size());
        Log.i("MyQuestionList","mMyQuestionArray = "+mMyQuestionArray);
        System.out.println("oliverr mMyQuestionArray:"+questionList.get(0).get("votes"));
        // Once an adapter exists, only a refresh is needed. Before that, the list goes through
        // loadProfileData.
        if(my_questions_list.getAdapter() != null) {
            ((MyArticleListAdapter) my_questions_list.getAdapter()).notifyDataSetChanged();
        } else {
            loadProfileData();
        }

        // The forum section is shown on both paths.
        findViewById(R.id.forumLayout).setVisibility(View.VISIBLE);
    }

    /**
     * The network fetch runs on a new thread, and every toast is posted back with runOnUiThread.
     * The response is passed on through callPostStatus and callSelectTab.
     */
    public void loadQuestionList(final String helloCode, final String filter, final String userId){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        // "all" becomes an empty filter. "answeredByMe" in any case is sent in
                        // exactly that case. Anything else is sent unchanged. A null filter throws
                        // here and ends in the generic catch.
                        String filterSend = filter;
                        // selected All Questions tab
                        if(filter.equalsIgnoreCase("all")) {
                            filterSend = "";
                        } else if (filter.equalsIgnoreCase("answeredByMe")) {
                            filterSend = "answeredByMe";
                        }

                        String response = callFetchHelloCode(UserPublicProfile.this, userId, helloCode
                                , filterSend);
                        // An empty or invalid response shows a toast and leaves the cached list
                        // untouched.
                        if (!CAUtility.isValidString(response)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    CAUtility.showToast("Unable to connect to Hello-English server.");
                                }
                            });
                            return;
                        }

                        // The raw response is cached before it is processed, so it stays stored
                        // even if callPostStatus fails afterwards. callPostStatus receives the
                        // original filter, not filterSend.
                        Preferences.put(getApplicationContext(), "FORUM_QUESTIONS_LIST", response);
                        // save and show tab contents based on server request

                        callPostStatus(UserPublicProfile.this, response, helloCode, filter, userId);

                        callSelectTab(UserPublicProfile.this, 8);


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String networkErrorMessage = getString(R.string.network_error_1);
                                Toast toast = Toast.makeText(getApplicationContext(), networkErrorMessage, Toast.LENGTH_SHORT);

                                // try to set text style as per the language.
                                CAUtility.setToastStyling(toast, getApplicationContext());

                                // Set font if present
                                Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                if (specialLanguageTypeface != null) {
                                    CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), specialLanguageTypeface);
                                }

                                toast.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

}
