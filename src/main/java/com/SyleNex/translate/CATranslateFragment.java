/*
 * Sends the typed text to the server on a worker thread and shows the reply below it. A tap on the
 * translate button trims the text, skips empty input or no network, shows the progress bar and
 * calls translate, which posts its outcome back to the UI thread. A reply whose record id is not
 * yet saved is stored in TranslationDB with zeroed feedback. message and answer are shared between
 * the click handlers and the background result, so openTranslator hands TranslateActivity the
 * latest pair.
 */
package com.SyleNex.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.TranslationDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The translation tab of CATranslationFragmentActivity: translates the text typed from the user's
 * language to English (sendMessageForTranslation, kept as a translation record like
 * TranslateActivity's), and opens the answer in TranslateActivity to verify, share or rate it.
 */
public class CATranslateFragment extends Fragment {
    public EditText fromText;
    public TextView translatedText;
    public View progressBar, openTranslator;
    /**
     * fromLang stays null until onCreateView reads it from Defaults; toLang is fixed at English.
     */
    public String fromLang, toLang = "English";
    public String message, answer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translate, container, false);
        fromText = view.findViewById(R.id.fromText);
        translatedText = view.findViewById(R.id.translatedText);
        progressBar = view.findViewById(R.id.progressBar);
        openTranslator = view.findViewById(R.id.openTranslator);
        fromLang = Defaults.getInstance(getActivity()).fromLanguage;
        view.findViewById(R.id.translateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is kept in the field, so the openTranslator tap passes the text of the
                // latest translate tap.
                message = fromText.getText().toString().trim();
                if (message.length() == 0) {
                    return;
                }
                if (!CAUtility.isConnectedToInternet(getActivity())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    return;
                }
                // The progress bar is hidden again only by the UI-thread callback in translate.
                progressBar.setVisibility(View.VISIBLE);
                translate(getActivity(), message);
            }
        });
        openTranslator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TranslateActivity.class);
                intent.putExtra("translate", message);
                intent.putExtra("translated", answer);
                intent.putExtra("fromLang", fromLang);
                intent.putExtra("toLang", toLang);
                startActivity(intent);
                // Sets the transition animations for the launch just started.
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        return view;
    }

    public void translate(final Activity activity, final String text) {
        // A plain thread runs the blocking server call off the UI thread; it is not tied to the
        // fragment's lifecycle, which is why the callback checks isAdded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on any failure, and the UI callback turns that into a network error
                // toast.
                String reply = null;
                try {
                    ArrayList<CAServerParameter> paramList = new ArrayList<CAServerParameter>();
                    paramList.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                    paramList.add(new CAServerParameter("supportTranslation", "true"));
                    paramList.add(new CAServerParameter("message", text));
                    paramList.add(new CAServerParameter("fromLang", fromLang));
                    paramList.add(new CAServerParameter("toLang", toLang));
                    paramList.add(new CAServerParameter("userLang", fromLang));
                    paramList.add(new CAServerParameter("userName", Preferences.get(activity, "USER_FIRSTNAME", "User")));
                    // The reply sits at success.reply.answer and the record id at
                    // success.recordId; a response without a reply node leaves reply null.
                    JSONObject success = new JSONObject(CAServerInterface.callPHPActionSync(activity, "sendMessageForTranslation", paramList)).optJSONObject("success");
                    JSONObject replyNode = success == null ? null : success.optJSONObject("reply");
                    if (replyNode != null) {
                        reply = replyNode.optString("answer");
                        String recordId = success.optString("recordId");
                        // The record id decides duplicates: a record already stored is left as it
                        // is.
                        if (TranslationDB.getTranslation(recordId) == null) {
                            TranslationDB translation = new TranslationDB();
                            translation.recordId = recordId;
                            translation.forumId = replyNode.optString("forumId");
                            translation.message = text;
                            translation.answer = reply;
                            translation.feedbackV = "0";
                            translation.feedbackM = "0";
                            translation.lastSeen = System.currentTimeMillis();
                            translation.fromLang = fromLang;
                            translation.toLang = toLang;
                            translation.status = 0;
                            TranslationDB.addTranslation(translation);
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // A final copy is needed for the inner Runnable, since reply is reassigned above.
                final String result = reply;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the request ran, and getString
                        // needs an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        // An empty answer still counts as a result and is shown; only a missing
                        // reply gives the toast.
                        if (result == null) {
                            CAUtility.showToast(getString(R.string.network_error_1));
                            return;
                        }
                        answer = result;
                        translatedText.setText(result);
                        openTranslator.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }
}
