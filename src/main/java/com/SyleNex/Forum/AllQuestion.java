/*
 * Fragment that lists forum questions inside a host ForumQuestionList activity and passes every
 * list action back to that host. The host pushes rows through loadList. Each row is a string map
 * that the adapter draws as one of three kinds: a section header (has postTypeTitle), a load-more
 * or no-more footer (has loadmore, honoured only on the last row), or a question card. The adapter
 * reads the questions field directly, so loadList swaps that list and then either notifies the
 * existing adapter or creates one. onCreateView must run first, because it binds the views and
 * reads isContentOnly from the fragment arguments.
 */
package com.SyleNex.Forum;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AllQuestion extends CAFragment {

    public ListView my_questions_list;
    /**
     * Backing list read live by MyArticleListAdapter. Replacing it only shows up in the list after
     * notifyDataSetChanged or setupAdapter.
     */
    public ArrayList<HashMap<String, String>> questions = new ArrayList<HashMap<String, String>>();
    /**
     * Thin sans-serif face applied only to the questionMark1 text of question rows.
     */
    public Typeface tf;
    public TextView noSearchText;

    public int pageIndex = 0;

    //Density
    public float density;
    public RelativeLayout noItemLayout;
    /**
     * One-shot guard so the screen-name and event analytics are sent only the first time the
     * fragment becomes visible.
     */
    public boolean analyticsSent;

    public boolean isLoading = false;
    public boolean isLastPage = false;

    /**
     * Read from the "isContentOnly" argument. It decides whether a single-row list shows the empty
     * message and whether the add-question prompt can appear.
     */
    public boolean isContentOnly = false;


    public AllQuestion() {
        // Required empty public constructor
    }


    /**
     * The one adapter instance is also the item click listener, so taps are routed through its
     * onItemClick.
     */
    public final void setupAdapter() {
        MyArticleListAdapter adapter = new MyArticleListAdapter();

        my_questions_list.setAdapter(adapter);
        my_questions_list.setOnItemClickListener(adapter);
    }

    /**
     * Expects a non-null list. In content-only mode a list with exactly one row shows an
     * empty-state message instead of the list.
     */
    public void loadList(ArrayList<HashMap<String, String>> qs) {
        if (qs.size() == 1 && isContentOnly) {// a single entry in content-only mode means there is nothing to list
            HashMap<String, String> data = qs.get(0);
            String type = data.get("activityType");
            String sortBy = data.get("sortBy");
            // The message names the row's activityType, plus its lessonNumber only when the type
            // is "lesson". An "unanswered" sortBy overrides both with its own message.
            String searchText = "";
            if ("lesson".equalsIgnoreCase(type)) {
                String lessonNum = data.get("lessonNumber");
                searchText = String.format(Locale.US, getString(R.string.no_forum_lesson), type, lessonNum);
            } else {
                searchText = String.format(Locale.US, getString(R.string.no_forum_lesson), type, "");
            }

            if ("unanswered".equalsIgnoreCase(sortBy)) {
                searchText = getString(R.string.no_unanswered_forum_question);
            }

            // show no item layout and set text
            noItemLayout.setVisibility(View.VISIBLE);
            my_questions_list.setVisibility(View.GONE);
            // Assumes the first child of noItemLayout is a TextView.
            TextView tv = (TextView) noItemLayout.getChildAt(0);
            tv.setText(searchText);

            // Returns before questions is assigned, so the adapter keeps whatever rows it held
            // before.
            return;
        } else {
            noItemLayout.setVisibility(View.GONE);
            my_questions_list.setVisibility(View.VISIBLE);
        }

        this.questions = qs;

        // Reuses the adapter already attached on later loads, and builds it only on the first
        // call.
        if (my_questions_list.getAdapter() != null) {
            MyArticleListAdapter adapter = (MyArticleListAdapter) my_questions_list.getAdapter();
            adapter.notifyDataSetChanged();

        } else {
            setupAdapter();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.tf = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        View view = (ViewGroup) inflater.inflate(R.layout.fragment_forum, container, false);
        my_questions_list = (ListView) view.findViewById(R.id.my_questions_list);
        my_questions_list.setVisibility(View.VISIBLE);
        noSearchText = (TextView) view.findViewById(R.id.no_search);
        noItemLayout = (RelativeLayout) view.findViewById(R.id.noItemLayout);
        density = CAUtility.getDensity(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("isContentOnly")) {
            isContentOnly = bundle.getBoolean("isContentOnly");
        }

        return view;
    }

    @Override
    public void setVisibility(boolean visible) {
        if (visible) {
            if (analyticsSent == false) {
                analyticsSent = true;
                CAAnalyticsUtility.sendScreenName(getActivity(), "ForumAllPost");
                CAUtility.event(getActivity(), "ForumAllPost", null);
            }
            onShow();
        } else {
            onHide();
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void onShow() {
        // Code to run on fragment become visible
    }

    public final void onHide() {
        // Code to run on fragment become hidden
    }

    // Adapter for the question list
    public class MyArticleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public HashMap<String, String> getItem(int pos) {
            return questions.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            LayoutInflater articleLayoutInflater = getActivity().getLayoutInflater();
            // Each call inflates a fresh row instead of reusing convertView, so every visibility
            // and listener below starts from the layout defaults for each row.
            convertView = articleLayoutInflater.inflate(R.layout.listitem_forum_questions, parent, false);

            LinearLayout question1 = (LinearLayout) convertView.findViewById(R.id.question1);
            RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            TextView question = (TextView) convertView.findViewById(R.id.question);
            TextView answerCount = (TextView) convertView.findViewById(R.id.answerCount);
            TextView answer = (TextView) convertView.findViewById(R.id.bestAnswer);
            ImageView userImage = (ImageView) convertView.findViewById(R.id.userImage);
            ImageView gemImage = (ImageView) convertView.findViewById(R.id.proImage);
            TextView userName = (TextView) convertView.findViewById(R.id.createdAt);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
            RelativeLayout titleContainer = (RelativeLayout) convertView.findViewById(R.id.titleContianer);
            LinearLayout addQuestionLayout = (LinearLayout) convertView.findViewById(R.id.addQuestionLayout);
            TextView postTypeTitle = (TextView) convertView.findViewById(R.id.postTypeTitle);
            final ImageView optionButton = (ImageView) convertView.findViewById(R.id.optionButton);

            titleContainer.setVisibility(View.GONE);
            convertView.findViewById(R.id.tvNoMoreSearch).setVisibility(View.GONE);
            convertView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
            // The add-question prompt, when shown on the "all" header, moves focus to the host
            // activity's searchBox1 view.
            addQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().findViewById(R.id.searchBox1).requestFocus();
                }
            });

            // The footer is recognised only on the last position. Its value "load more"
            // (case-insensitive) shows a clickable load-more link, and any other value shows the
            // no-more text.
            if (pos == (getCount() - 1) && getItem(pos).containsKey("loadmore")) {
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                convertView.findViewById(R.id.question1).setVisibility(View.GONE);
                if (getItem(pos).get("loadmore").equalsIgnoreCase("load more")) {
                    convertView.findViewById(R.id.tvNoMoreSearch).setVisibility(View.GONE);
                    convertView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.tvLoadMore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ForumQuestionList) getActivity()).loadMoreQuestionList(String.valueOf(getCount() - 2));
                        }
                    });
                } else {
                    convertView.findViewById(R.id.tvNoMoreSearch).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
                }
            } else if (getItem(pos).containsKey("postTypeTitle")) {
                question1.setVisibility(View.GONE);
                titleContainer.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                postTypeTitle.setText(getItem(pos).get("postTypeTitle"));
                // The header's type is stored on the option button so the click handler can pass
                // it to showSortOptions, together with the button's on-screen x,y position.
                optionButton.setTag(getItem(pos).get("type"));
                optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int location[] = new int[2];
                        v.getLocationOnScreen(location);
                        ((ForumQuestionList) getActivity()).showSortOptions(optionButton.getTag().toString(), location);
                    }
                });
                // The add-question prompt appears only on the header whose type is "all", and
                // never in content-only mode.
                if (!isContentOnly && getItem(pos).containsKey("type") && getItem(pos).get("type").equalsIgnoreCase("all")) {
                    addQuestionLayout.setVisibility(View.VISIBLE);
                }

            } else {
                // Cycles the avatar circle colour through five drawables by position. Example:
                // position 7 gives 7%5 = 2, which is red.
                int colorCode = pos%5;
                if (colorCode == 0) {
                    imageLayout.setBackgroundResource(R.drawable.circle_green);
                } else if (colorCode == 1) {
                    imageLayout.setBackgroundResource(R.drawable.circle_yellow);
                } else if (colorCode == 2) {
                    imageLayout.setBackgroundResource(R.drawable.circle_red);
                } else if (colorCode == 3) {
                    imageLayout.setBackgroundResource(R.drawable.circle_purple);
                } else  if (colorCode == 4){
                    imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
                }


                // Question text and answer count are shown as the raw strings from the row map.
                question.setText(getItem(pos).get("QuestionBody"));
                answerCount.setText(getItem(pos).get("NumberOfAnswer"));
                if (getItem(pos).containsKey("AnswerBody")) {

                    answer.setText(getItem(pos).get("AnswerBody"));
                    convertView.findViewById(R.id.answerLayout).setVisibility(View.VISIBLE);
                    // Starts the image load only while the fragment is attached to its activity,
                    // which Glide.with(fragment) requires.
                    if (isAdded()) {
                        Glide.with(AllQuestion.this).load(getItem(pos).get("answerImage"))
                                .apply(RequestOptions.circleCropTransform())
                                .into(userImage);
                    }
                    // The badge shows if either proUser or isGold is "true". proUser selects the
                    // gold_badge drawable, and isGold alone selects pro_badge. A badged row also
                    // gives questionMark1 the same colour as the avatar circle, while other rows
                    // get a transparent background.
                    if ("true".equalsIgnoreCase(getItem(pos).get("proUser")) || "true".equalsIgnoreCase(getItem(pos).get("isGold"))) {
                        gemImage.setVisibility(View.VISIBLE);
                        if("true".equalsIgnoreCase(getItem(pos).get("proUser"))) {
                            gemImage.setImageResource(R.drawable.gold_badge);
                        }else{
                            gemImage.setImageResource(R.drawable.pro_badge);
                        }
                        if (colorCode == 0) {
                            convertView.findViewById(R.id.questionMark1).setBackgroundResource(R.drawable.circle_green);
                        } else if (colorCode == 1) {
                            convertView.findViewById(R.id.questionMark1).setBackgroundResource(R.drawable.circle_yellow);
                        } else if (colorCode == 2) {
                            convertView.findViewById(R.id.questionMark1).setBackgroundResource(R.drawable.circle_red);
                        } else if (colorCode == 3) {
                            convertView.findViewById(R.id.questionMark1).setBackgroundResource(R.drawable.circle_purple);
                        } else  if (colorCode == 4){
                            convertView.findViewById(R.id.questionMark1).setBackgroundResource(R.drawable.circle_light_blue);
                        }
                    } else {
                        gemImage.setVisibility(View.GONE);
                        convertView.findViewById(R.id.questionMark1).setBackgroundResource(R.color.transparent);
                    }
                } else {
                    convertView.findViewById(R.id.answerLayout).setVisibility(View.GONE);
                }
                // The createdAt view shows the creation date, not the user name.
                userName.setText(getItem(pos).get("creationDate"));

                ((TextView) convertView.findViewById(R.id.questionMark1)).setTypeface(tf);

            }

            // When a special-language typeface is configured it is applied to every TextView in
            // the row, after the per-row setup above.
            Typeface tf = Defaults.getSpecialLanguageTypeface(getActivity());
            if (tf != null) {
                CAUtility.setFontToAllTextView(getActivity(), convertView, tf);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps on header and footer rows are ignored. A question tap opens that question in
            // the host and passes "all" as the final argument.
            if (!getItem(position).containsKey("postTypeTitle") && !getItem(position).containsKey("loadmore")) {
                System.out.println("alexk getitem:" + getItem(position).toString());

                ((ForumQuestionList) getActivity()).openQuestion(getItem(position).get("QuestionId"),
                        getItem(position).get("QuestionBody"),
                        getItem(position).get("creationDate"), getItem(position).get("userName"),
                        "all");
            }

        }
    }
}
