/*
 * Each time the fragment is shown, it refreshes the feedback count from P2CreditsManager and
 * starts a TopicsTask, whose result replaces both the raw topics array and the row titles. Rows
 * and topics share indexes, so a tap is looked up in topics by adapter position. The tag set when
 * the fragment is added decides both the credit read and the type sent to the server.
 */
package com.SyleNex.premium.utility.feedback;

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

import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.recordfeedback.CARecordFeedbackActivity;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.premium.CAWritingFeedbackActivity;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.utility.TitleRowsAdapter;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The feedback topics of the credit type in this fragment's tag (FEEDBACK_SPEAKING or
 * FEEDBACK_WRITING), from getFeedbackTopics, with the feedback left. With feedback left a topic
 * opens the writing or recording screen; without, the plans.
 */
public class P2FeedbackTopicsFragment extends CAFragment implements TitleRowsAdapter.RowClickListener {
  /**
   * Holds the last successful server list; its indexes match the adapter's rows.
   */
  public JSONArray topics = new JSONArray();
  public TitleRowsAdapter adapter = new TitleRowsAdapter(new ArrayList<String>(), this);
  public TextView subtitle;

  /**
   * Any tag other than the writing key is treated as speaking.
   */
  public boolean isWriting() {
    return P2Credit.KeyWritingFeedback.equals(getTag());
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_feedback_list, container, false);
    ((TextView) view.findViewById(R.id.feedback_title)).setText(isWriting() ? R.string.p2_writing_feedback_title : R.string.p2_speaking_feedback_title);
    subtitle = view.findViewById(R.id.feedback_subtitle);
    RecyclerView list = view.findViewById(R.id.feedback_list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
    return view;
  }

  /**
   * A missing credit counts as none left, which sends taps to the plans screen.
   */
  public int feedbackLeft() {
    P2Credit credit = P2CreditsManager.shared().get(getTag());
    return credit == null ? 0 : credit.left();
  }

  @Override
  public void setVisibility(boolean isVisible) {
    super.setVisibility(isVisible);
    // Hiding, or a call before the fragment is attached, does nothing further.
    if (!isVisible || getContext() == null) return;
    // subtitle is null until onCreateView has run.
    if (subtitle != null) {
      subtitle.setText(String.format(Locale.US, getString(R.string.p2_feedback_left), feedbackLeft()));
    }
    // A new request is started on every show, on the shared thread pool.
    new TopicsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onRowClick(int position) {
    JSONObject topic = topics.optJSONObject(position);
    // optJSONObject gives null for an index out of range, including the -1 the adapter reports for
    // a removed row.
    if (getActivity() == null || topic == null) return;
    Intent intent;
    // With nothing left, the tap goes to plans. calledFrom liveTab becomes the plans fragment's
    // location, and offering carries this credit type.
    if (feedbackLeft() <= 0) {
      intent = new Intent(getActivity(), CAPlansActivity.class);
      intent.putExtra("calledFrom", "liveTab");
      intent.putExtra("offering", getTag());
    } else if (isWriting()) {
      intent = new Intent(getActivity(), CAWritingFeedbackActivity.class);
      // The writing screen gets the whole topic as a JSON string.
      intent.putExtra("item", topic.toString());
    } else {
      intent = new Intent(getActivity(), CARecordFeedbackActivity.class);
      intent.putExtra("recordId", topic.optString("id"));
      intent.putExtra("title", topic.optString("title"));
      intent.putExtra("description", topic.optString("description"));
    }
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  @Override
  public void pageScrollStateChanged() {
  }

  public class TopicsTask extends AsyncTask<Void, Void, JSONArray> {
    /**
     * Captured when the task is built in setVisibility, so the background step uses the tag from
     * that moment.
     */
    public final String type = getTag();

    @Override
    public JSONArray doInBackground(Void... voids) {
      try {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(getContext())));
        params.add(new CAServerParameter("type", type));
        // A reply without a success array gives null, as does any exception.
        return new JSONObject(CAServerInterface.callPHPActionSync(getContext(), "getFeedbackTopics", params)).optJSONArray("success");
      } catch (Exception e) {
        return null;
      }
    }

    @Override
    public void onPostExecute(JSONArray result) {
      // On failure, the previous topics and rows stay on screen.
      if (result == null) return;
      // topics and the adapter rows are replaced together, so a row's position finds its topic.
      topics = result;
      ArrayList<String> rows = new ArrayList<>();
      for (int i = 0; i < result.length(); i++) {
        rows.add(result.optJSONObject(i).optString("title"));
      }
      adapter.refreshValues(rows);
    }
  }
}
