/*
 * Displays one article of a comprehension test in a tab. onCreateView reads a JSON string from its
 * arguments, turns the escaped line breaks in the article content into HTML breaks and renders the
 * result. It also shows an optional intro text above the article. setVisibility lets a caller
 * report whether the tab is showing, but the two callbacks it routes to only write log lines.
 */
package com.SyleNex.settings.test;

import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CATestComprehensionTabFragment extends Fragment {
    public View rootView;
    public DisplayMetrics displayMetrics;
    public TextView contentView;
    public JSONObject articleQuestionObject;
    public String articleText;
    public TextView articleBeforeReadView;

    public final void onVisible() {
        Log.d("ViewPager", "Inside Visibe");
    }

    public final void onHidden() {
        Log.d("ViewPager", "Inside Hidden");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test_tab_comprehension, container, false);

        // Returns the bare inflated layout when the fragment is not attached, because
        // getActivity() is used on the next line.
        if(!isAdded()) {
            return rootView;
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics= new DisplayMetrics());
        articleBeforeReadView =(TextView) rootView.findViewById(R.id.articleBeforeReadText);
        articleBeforeReadView.setVisibility(View.VISIBLE);
        contentView =(TextView) rootView.findViewById(R.id.content);
        contentView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("articleQuestionObject")) {
            // A parse failure jumps to the catch below, which only prints the stack trace. Views
            // filled before the failure keep their text, and the rest keep the layout's text.
            try {
                articleQuestionObject = new JSONObject(bundle.getString("articleQuestionObject"));
                if (articleQuestionObject.has("content")) {
                    articleText = articleQuestionObject.getString("content");
                    // Skips null, empty and the literal text "null", leaving the layout's content
                    // text in place.
                    if (articleText != null && !"".equals(articleText) && !articleText.isEmpty() && !"null".equals(articleText)) {
                        // Each escaped line break (a backslash then n, not a real newline) becomes
                        // an HTML break. A blank line such as a\n\nb first becomes "a <br>  <br>
                        // b", and the next line collapses that to "a <br> b".
                        articleText = articleText.replace("\\n", " <br> ");
                        articleText = articleText.replace("<br>  <br>", "<br>");
                        contentView.setText(Html.fromHtml(articleText));
                    }
                }
                // optString returns an empty string when the key is absent. The intro view keeps
                // its layout text unless CAUtility.isValidString accepts the value.
                String articleBeforeReadText = articleQuestionObject.optString("articleBeforeReadText");
                if (CAUtility.isValidString(articleBeforeReadText)) {
                    articleBeforeReadView.setText(articleBeforeReadText);
                }
            }
            catch (JSONException je)
            {je.printStackTrace();}
        }

        if (!isAdded()) {
            return rootView;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Routes the flag to onVisible or onHidden, and neither does more than log.
     */
    public void setVisibility(boolean visibility) {
        if (visibility) {
            onVisible();
        } else {
            onHidden();
        }
    }
}
