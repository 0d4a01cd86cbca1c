/*
 * Starts a P2PrivateClassTopicsFetcher for the default topic list whenever it is shown and no
 * fetch is running. It acts as that fetcher's listener, filling the rows with each topic's name
 * and a Booked marker. A tap looks up the topic at the row's index and opens TeacherListActivity
 * for it. The classes-left count in the subtitle is read once, when the view is built.
 */
package com.SyleNex.premium.utility.topics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.course.advanced.list.TeacherListActivity;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.utility.P2UtilitySectionFragment;
import com.SyleNex.premium.utility.TitleRowsAdapter;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The private-classes slot of a user with class credits: the classes left and the topics of the
 * classes; a topic opens the teachers who teach it.
 */
public class P2PrivateClassTopicsFragment extends P2UtilitySectionFragment implements P2PrivateClassTopicsFetchListener,
  TitleRowsAdapter.RowClickListener {
  /**
   * Replaced as a whole by each successful fetch; its order matches the adapter rows.
   */
  public ArrayList<P2PrivateClassTopic> topics = new ArrayList<>();
  public TitleRowsAdapter adapter = new TitleRowsAdapter(new ArrayList<String>(), this);
  /**
   * Kept to tell whether a fetch is still running.
   */
  public P2PrivateClassTopicsFetcher fetcher;

  @Override
  public P2Credit credits() {
    return P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_feedback_list, container, false);
    ((TextView) view.findViewById(R.id.feedback_title)).setText(R.string.p2_private_classes_title);
    P2Credit credit = credits();
    ((TextView) view.findViewById(R.id.feedback_subtitle)).setText(String.format(Locale.US,
      getString(R.string.p2_classes_left), credit == null ? 0 : credit.left()));
    RecyclerView list = view.findViewById(R.id.feedback_list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
    return view;
  }

  @Override
  public void setVisibility(boolean isVisible) {
    super.setVisibility(isVisible);
    // A new fetch starts only when none has run or the last one has finished, so showing the slot
    // again while a fetch runs does not start another.
    if (isVisible && getContext() != null && (fetcher == null || fetcher.getStatus() == AsyncTask.Status.FINISHED)) {
      fetcher = new P2PrivateClassTopicsFetcher(getContext(), this);
      fetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Override
  public void onTopicsListFetchFinished(ArrayList<P2PrivateClassTopic> topics, int totalCount) {
    this.topics = topics;
    ArrayList<String> rows = new ArrayList<>();
    for (P2PrivateClassTopic topic : topics) {
      // status is matched ignoring case but shown as sent: a topic Grammar with status booked
      // reads Grammar (booked).
      rows.add("Booked".equalsIgnoreCase(topic.status) ? topic.name + " (" + topic.status + ")" : topic.name);
    }
    adapter.refreshValues(rows);
  }

  /**
   * On failure, the rows already shown are kept and no message is displayed.
   */
  @Override
  public void onTopicsListFetchFailed(String errorMessage) {
  }

  @Override
  public void onRowClick(int position) {
    // The range check drops the -1 the adapter reports for a row that has left it.
    if (getActivity() == null || position < 0 || position >= topics.size()) return;
    Intent intent = new Intent(getActivity(), TeacherListActivity.class);
    intent.putExtra("topicName", topics.get(position).name);
    intent.putExtra("topicIdFromList", (int) topics.get(position).id);
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  @Override
  public void pageScrollStateChanged() {
  }
}
