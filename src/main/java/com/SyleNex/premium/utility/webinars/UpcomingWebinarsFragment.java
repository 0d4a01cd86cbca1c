/*
 * Lists the webinars that have not started yet, one text row each, and opens a row's details
 * screen, where it can be booked. collect rebuilds webinars and details as parallel lists
 * alongside the row texts, so row i, webinars[i] and details[i] always describe the same webinar.
 * It first takes live-event tiles whose link path is webinar/<id>, then adds stored sessions that
 * are not already listed. setVisibility runs collect each time the fragment is shown, and
 * onActivityResult runs it again after a successful booking. offered runs the same collection on a
 * fresh instance to find the extras of one offered webinar.
 */
package com.SyleNex.premium.utility.webinars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.database.entity.HelloEnglishWebinars;
import com.SyleNex.premium.utility.P2UtilityFragment;
import com.SyleNex.premium.utility.TitleRowsAdapter;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.teachers.teacherchathead.WebinarDetailsActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The webinars not started yet: those the live events offer (LiveCoursesDB, a tile whose link is
 * .../webinar/<id>) and those the user booked. A row opens the webinar's details, where one not yet
 * booked is booked. With none, the live tab is told (WEBINAR_DATA_REFRESH) and hides the webinars
 * section.
 */
public class UpcomingWebinarsFragment extends CAFragment implements TitleRowsAdapter.RowClickListener {
  /**
   * Parallel to details and to the adapter's rows; each collect replaces both lists with new ones
   * rather than clearing them.
   */
  public ArrayList<HelloEnglishWebinars> webinars = new ArrayList<>();
  /** Each row's extras for WebinarDetailsActivity. */
  public ArrayList<Bundle> details = new ArrayList<>();
  /**
   * Request code that onActivityResult matches to recognise a return from WebinarDetailsActivity.
   */
  public static final int BOOK_WEBINAR = 701;
  /**
   * Starts with no rows; rows arrive only when setVisibility runs collect.
   */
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
    // Nothing is collected while hidden or detached, since collect and the broadcast both need a
    // context.
    if (!isVisible || getContext() == null) return;
    adapter.refreshValues(collect(getContext()));
    // Checked after collect, so it reflects the list just built; an empty list tells the live tab
    // to hide the section.
    if (webinars.isEmpty()) {
      LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(P2UtilityFragment.WEBINAR_DATA_REFRESH));
    }
  }

  /** The details screen's extras of webinar id, when the live events offer it and it is not booked yet; else null. */
  public static Bundle offered(Context context, String id) {
    // collect is an instance method that fills instance fields, so a throwaway fragment that is
    // never attached is used only to hold the lists.
    UpcomingWebinarsFragment list = new UpcomingWebinarsFragment();
    list.collect(context);
    for (int i = 0; i < list.webinars.size(); i++) {
      // Ids are compared as text. A webinar that already has a stored session counts as booked and
      // is passed over; only offered, unbooked ones return their extras.
      if (id.equals(String.valueOf(list.webinars.get(i).webinarId)) && HelloEnglishWebinars.getSession(list.webinars.get(i).webinarId) == null) {
        return list.details.get(i);
      }
    }
    return null;
  }

  /** Fills webinars and details with the upcoming webinars, and gives their rows' texts. */
  private ArrayList<String> collect(Context context) {
    webinars = new ArrayList<>();
    details = new ArrayList<>();
    ArrayList<String> rows = new ArrayList<>();
    // Each live task is a JSON object whose "data" field is itself a JSON string; a tile whose
    // data fails to parse is skipped.
    JSONArray events = LiveCoursesDB.getAllLiveTasks(null, false);
    for (int i = 0; i < events.length(); i++) {
      JSONObject event = events.optJSONObject(i);
      JSONObject data;
      try {
        data = new JSONObject(event.optString("data"));
      } catch (JSONException e) {
        continue;
      }
      // bottomCTA is used only when topCTA is absent. For a link path of /webinar/57 the segments
      // are [webinar, 57], which gives webinar id 57. Any other shape is skipped, as is an event
      // whose start time is now or already past.
      List<String> link = Uri.parse(data.optString("topCTA", data.optString("bottomCTA"))).getPathSegments();
      long start = CAUtility.getLocalTimeFromGMT(event.optString("startTime"));
      if (link.size() != 2 || !"webinar".equals(link.get(0)) || start <= System.currentTimeMillis()) continue;
      // A stored session is used as it is when one exists; otherwise one is built from the tile
      // and is not stored.
      HelloEnglishWebinars webinar = HelloEnglishWebinars.getSession(Integer.parseInt(link.get(1)));
      if (webinar == null) {
        webinar = new HelloEnglishWebinars();
        webinar.webinarId = Integer.parseInt(link.get(1));
        webinar.webinarTitle = data.optString("title");
        webinar.teacherName = data.optString("teacherName");
        webinar.date = start;
        webinar.webinarType = "webinar";
      }
      Bundle extras = detailsOf(webinar);
      // Length in whole minutes: an event whose end is 5,400,000 ms after its start gives 90.
      extras.putString("duration", String.valueOf((CAUtility.getLocalTimeFromGMT(event.optString("endTime")) - start) / 60000));
      extras.putString("credits", data.optString("credits"));
      extras.putFloat("price", (float) data.optDouble("price", 0));
      extras.putString("currency", data.optString("currency"));
      // The user's credit balance, 0 when never stored, is passed so the details screen can
      // compare it with the credits the webinar asks for.
      extras.putFloat("totalCredits", Preferences.get(context, "USER_CREDITS_LEFT", 0f));
      addRow(rows, webinar, extras);
    }
    // Second pass: stored sessions that no live event listed are added while still in the future.
    // They carry only the basic extras, without duration, price or credits.
    for (HelloEnglishWebinars webinar : HelloEnglishWebinars.getAll()) {
      boolean listed = false;
      for (HelloEnglishWebinars shown : webinars) {
        // Scans the whole list rather than stopping at the first match; the result is the same
        // either way.
        listed |= shown.webinarId == webinar.webinarId;
      }
      if (!listed && webinar.date > System.currentTimeMillis()) {
        addRow(rows, webinar, detailsOf(webinar));
      }
    }
    return rows;
  }

  private void addRow(ArrayList<String> rows, HelloEnglishWebinars webinar, Bundle extras) {
    webinars.add(webinar);
    details.add(extras);
    // The row text is "title - teacher, date". Adding to all three lists in the same call keeps
    // them aligned.
    rows.add(webinar.webinarTitle + " - " + webinar.teacherName + ", " + CAUtility.getDateFormat(webinar.date));
  }

  private static Bundle detailsOf(HelloEnglishWebinars webinar) {
    Bundle extras = new Bundle();
    extras.putString("id", String.valueOf(webinar.webinarId));
    extras.putString("type", webinar.webinarType);
    extras.putLong("startTime", webinar.date);
    return extras;
  }

  @Override
  public void onRowClick(int position) {
    // Guards against a click whose position lies beyond lists that a rebuild has shortened.
    if (getActivity() == null || position < 0 || position >= webinars.size()) return;
    Intent intent = new Intent(getActivity(), WebinarDetailsActivity.class);
    intent.putExtras(details.get(position));
    startActivityForResult(intent, BOOK_WEBINAR);
    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  /** A webinar booked on its details screen is listed as booked. */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Re-collecting picks up the newly booked webinar's stored session, so its row now comes from
    // that session.
    if (requestCode == BOOK_WEBINAR && resultCode == Activity.RESULT_OK) {
      setVisibility(true);
    }
  }

  @Override
  public void pageScrollStateChanged() {
  }
}
