package com.SyleNex.premium.utility.webinars;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.HelloEnglishWebinars;
import com.SyleNex.premium.utility.P2UtilityFragment;
import com.SyleNex.premium.utility.TitleRowsAdapter;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.teachers.teacherchathead.WebinarDetailsActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * The webinars the user booked that have not started yet; one opens its details. With none, the
 * live tab is told (WEBINAR_DATA_REFRESH) and hides the webinars section.
 */
public class UpcomingWebinarsFragment extends CAFragment implements TitleRowsAdapter.RowClickListener {
  public ArrayList<HelloEnglishWebinars> webinars = new ArrayList<>();
  public TitleRowsAdapter adapter = new TitleRowsAdapter(new ArrayList<String>(), this);

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_feedback_list, container, false);
    ((TextView) view.findViewById(R.id.feedback_title)).setText(R.string.p2_webinars_title);
    ((TextView) view.findViewById(R.id.feedback_subtitle)).setText(R.string.p2_webinars_subtitle);
    RecyclerView list = view.findViewById(R.id.feedback_list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
    return view;
  }

  @Override
  public void setVisibility(boolean isVisible) {
    super.setVisibility(isVisible);
    if (!isVisible || getContext() == null) return;
    webinars = new ArrayList<>();
    ArrayList<String> rows = new ArrayList<>();
    for (HelloEnglishWebinars webinar : HelloEnglishWebinars.getAll()) {
      if (webinar.date > System.currentTimeMillis()) {
        webinars.add(webinar);
        rows.add(webinar.webinarTitle + " - " + webinar.teacherName + ", " + CAUtility.getDateFormat(webinar.date));
      }
    }
    adapter.refreshValues(rows);
    if (webinars.isEmpty()) {
      LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(P2UtilityFragment.WEBINAR_DATA_REFRESH));
    }
  }

  @Override
  public void onRowClick(int position) {
    if (getActivity() == null || position < 0 || position >= webinars.size()) return;
    HelloEnglishWebinars webinar = webinars.get(position);
    Intent intent = new Intent(getActivity(), WebinarDetailsActivity.class);
    intent.putExtra("id", String.valueOf(webinar.webinarId));
    intent.putExtra("type", webinar.webinarType);
    intent.putExtra("startTime", webinar.date);
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  @Override
  public void pageScrollStateChanged() {
  }
}
