/*
 * Reloads the stored teachers each time it is shown and lists them as name and speciality rows. A
 * tap finds the teacher at the same index and opens the public profile screen with that teacher.
 * It reads the same private-classes credit as P2PrivateClassTopicsFragment and reuses the feedback
 * list layout with its own title and subtitle.
 */
package com.SyleNex.premium.utility.teachers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.utility.P2UtilitySectionFragment;
import com.SyleNex.premium.utility.TitleRowsAdapter;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * The private-classes slot of a user without class credits: the teachers (stored teacher list);
 * a teacher opens their profile, where a class can be bought.
 */
public class AvailableTeachersFragment extends P2UtilitySectionFragment implements TitleRowsAdapter.RowClickListener {
  /**
   * Kept in the same order as the adapter rows, so a row position indexes it.
   */
  public ArrayList<TeacherListDB> teachers = new ArrayList<>();
  public TitleRowsAdapter adapter = new TitleRowsAdapter(new ArrayList<String>(), this);

  @Override
  public P2Credit credits() {
    return P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_feedback_list, container, false);
    ((TextView) view.findViewById(R.id.feedback_title)).setText(R.string.p2_teachers_title);
    ((TextView) view.findViewById(R.id.feedback_subtitle)).setText(R.string.p2_teachers_subtitle);
    RecyclerView list = view.findViewById(R.id.feedback_list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
    return view;
  }

  @Override
  public void setVisibility(boolean isVisible) {
    super.setVisibility(isVisible);
    if (!isVisible) return;
    // Read from the database on every show, on the calling thread, so changes to the stored list
    // appear when the slot is shown again.
    teachers = TeacherListDB.getList();
    ArrayList<String> rows = new ArrayList<>();
    for (TeacherListDB teacher : teachers) {
      rows.add(teacher.name + " - " + teacher.speciality);
    }
    adapter.refreshValues(rows);
  }

  @Override
  public void onRowClick(int position) {
    // The range check also drops the -1 the adapter reports for a row that has left it.
    if (getActivity() == null || position < 0 || position >= teachers.size()) return;
    TeacherListDB teacher = teachers.get(position);
    Bundle bundle = new Bundle();
    bundle.putString("friendName", teacher.name);
    // The profile screen is told it came from search. It gets the teacher both as separate name
    // and helloCode extras and as the whole parcel under item.
    bundle.putBoolean("isCalledFromSearch", true);
    bundle.putString("helloCode", teacher.helloCode);
    bundle.putParcelable("item", teacher);
    startActivity(new Intent(getActivity(), UserPublicProfile.class).putExtras(bundle));
    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  @Override
  public void pageScrollStateChanged() {
  }
}
