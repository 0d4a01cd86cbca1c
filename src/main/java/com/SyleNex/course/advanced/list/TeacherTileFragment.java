/*
 * Fills a pager tile from the teacher passed as the "teacherObject" parcelable argument and, on
 * tap, opens that teacher's public profile with the teacher attached. Without the argument the
 * bare layout is returned, with no text, image or tap handler set.
 */
package com.SyleNex.course.advanced.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

/** A tile of the teachers pager ("teacherObject"); a tap opens the teacher's profile. */
public class TeacherTileFragment extends CAFragment {
    /**
     * The teacher shown by this tile; null when no argument was passed. It is set again each time
     * the view is created.
     */
    public TeacherListDB teacher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_course_fragment, container, false);
        // A missing argument bundle or key gives null here, which returns the unfilled layout
        // below.
        teacher = getArguments() != null ? (TeacherListDB) getArguments().getParcelable("teacherObject") : null;
        if (teacher == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.tileTitle)).setText(teacher.name);
        ((TextView) view.findViewById(R.id.tileDescription)).setText(teacher.aboutme);
        ((TextView) view.findViewById(R.id.units)).setText(teacher.rating);
        // Glide loads the image off the UI thread and ties the request to this fragment's
        // lifecycle.
        Glide.with(this).load(teacher.image).into((ImageView) view.findViewById(R.id.tileImage));
        view.findViewById(R.id.rootTile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The profile gets the name and helloCode as strings and the whole teacher
                // parcelable under "item"; "isCalledFromSearch" is always true from this tile.
                bundle.putString("friendName", teacher.name);
                bundle.putBoolean("isCalledFromSearch", true);
                bundle.putString("helloCode", teacher.helloCode);
                bundle.putParcelable("item", teacher);
                startActivity(new Intent(getActivity(), UserPublicProfile.class).putExtras(bundle));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        return view;
    }

    /**
     * Pager scroll-state changes need nothing from this tile.
     */
    @Override
    public void pageScrollStateChanged() {
    }
}
