/*
 * Shows a selectable list of courses as cards and keeps a shared set of chosen courses in step
 * with each card's selected flag. Each bind fills the title, description, a rating or enrolment
 * label and a duration label. It then adds or removes the key "courseName;courseId" in
 * InitialSetupActivityDynamic.checkedCourses. Once three or more keys are held, the hosting
 * activity shows its next button and an InitialCourseFragment host is marked able to continue;
 * below three, both are reversed. A tap flips the item's flag and rebinds that row, which rechecks
 * the count.
 */
package com.SyleNex.initial;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<AllCourses> courses;
    public Fragment fragment;

    /**
     * Copies the incoming list, so later changes to the caller's list do not affect the adapter
     * until refreshValues is called.
     */
    public CourseAdapter(Fragment fragment, ArrayList<AllCourses> courses) {
        this.courses = new ArrayList<>(courses);
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_initial_course, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is looked up by the holder's current adapter position rather than by the
        // position argument.
        final AllCourses course = courses.get(holder.getAdapterPosition());
        final ViewHolder viewHolder = (ViewHolder) holder;

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.rootTile.getLayoutParams();
        viewHolder.rootTile.setLayoutParams(layoutParams);
        viewHolder.mItem = course;
        viewHolder.tileTitle.setText(course.courseTitle);
        viewHolder.tileDescription.setText(course.courseDescription);
        try {
            // A stored rating of 4.5 gives the text "4.5", while zero or a negative rating leaves
            // it empty. A non-numeric rating throws from Float.valueOf, and the catch then hides
            // the whole rating row.
            String rating = "";
            if (CAUtility.isValidString(course.rating)) {
                float ratingFloat = Float.valueOf(course.rating);
                if (ratingFloat > 0f) {
                    rating = String.format(Locale.US, "%.1f", ratingFloat);
                    viewHolder.rateImage.setImageResource(R.drawable.ic_star_black_24dp);
                }
            }
            // With enrolments, a rating gets the count appended in brackets and keeps the star
            // icon; without a rating, the count alone is shown with the group icon.
            if (course.enrollCount > 0) {
                String enrollCountString = CAUtility.getNumberString(course.enrollCount);
                if (CAUtility.isValidString(rating)) {
                    rating = rating + "(" + enrollCountString + ")";
                    viewHolder.rateImage.setImageResource(R.drawable.ic_star_black_24dp);
                } else {
                    rating = enrollCountString;
                    viewHolder.rateImage.setImageResource(R.drawable.ic_group_black_24dp);
                }
            }
            if (CAUtility.isValidString(rating)) {
                viewHolder.ratingView.setText(rating);
                ((LinearLayout) (viewHolder.ratingView.getParent())).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) (viewHolder.ratingView.getParent())).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((LinearLayout) (viewHolder.ratingView.getParent())).setVisibility(View.GONE);
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // The rating row's visibility is decided above, so that step must run first: if the rating
        // row is hidden, the duration is pushed right, otherwise it is centred.
        if (course.hour > 0) {
            viewHolder.durationView.setText(course.hour + " hrs");
            LinearLayout durationViewParent = ((LinearLayout) (viewHolder.durationView.getParent()));
            if ((((LinearLayout) (viewHolder.ratingView.getParent())).getVisibility() == View.GONE)) {
                durationViewParent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                durationViewParent.setGravity(Gravity.CENTER);
            }
            durationViewParent.setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) (viewHolder.durationView.getParent())).setVisibility(View.GONE);
        }

        // The contains check keeps a key from being added twice when the same row is bound again.
        if (viewHolder.mItem.selected) {
            viewHolder.selectedImage.setImageResource(R.drawable.check_news);
            if (!InitialSetupActivityDynamic.checkedCourses.contains(viewHolder.mItem.courseName+";"+viewHolder.mItem.courseId)) {
                InitialSetupActivityDynamic.checkedCourses.add(viewHolder.mItem.courseName+";"+viewHolder.mItem.courseId);
            }
        } else {
            viewHolder.selectedImage.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
            InitialSetupActivityDynamic.checkedCourses.remove(viewHolder.mItem.courseName+";"+viewHolder.mItem.courseId);
        }
        // Keys are added only as rows are bound, so the count reflects selected items that have
        // been displayed; the check runs on every bind.
        if (InitialSetupActivityDynamic.checkedCourses.size() >= 3) {
            if (fragment instanceof InitialCourseFragment) {
                ((InitialCourseFragment) fragment).isCanLoadNext = true;
            }
            ((InitialSetupActivityDynamic) fragment.getActivity()).showNextButton();
        } else {
            if (fragment instanceof InitialCourseFragment) {
                ((InitialCourseFragment) fragment).isCanLoadNext = false;
            }
            ((InitialSetupActivityDynamic) fragment.getActivity()).hideNextButton();
        }
        // Images load only while the fragment is attached. Without an image name, the view is
        // cleared so a recycled card does not keep the previous course's picture.
        if (CAUtility.isValidString(course.courseImageName)) {
            if (fragment.isAdded()) {
                Glide.with(fragment).load(course.courseImageName).into(viewHolder.tileImage);
            }
        } else {
            if (fragment.isAdded()) {
                Glide.with(fragment).clear(viewHolder.tileImage);
            }
        }

        // The click reads the position at click time, flips that item's flag and rebinds the row,
        // and the rebind updates checkedCourses and the next button.
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.mItem.selected) {
                    courses.get(holder.getAdapterPosition()).selected = false;
                } else {
                    courses.get(holder.getAdapterPosition()).selected = true;
                }
                notifyItemChanged(holder.getAdapterPosition());

            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Replaces the data with a copy and rebinds every row, which resyncs checkedCourses for the
     * rows that are shown.
     */
    public void refreshValues(ArrayList<AllCourses> courses) {
        this.courses = new ArrayList<>(courses);
        notifyDataSetChanged();
    }

    /**
     * Holds a card's views; mItem is set on each bind and read by the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public AllCourses mItem;
        public CardView rootTile;
        public ImageView tileImage;
        public TextView tileTitle;
        public TextView tileDescription;
        public TextView durationView;
        public TextView ratingView;
        public ImageView selectedImage;
        public ImageView rateImage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            rootTile = (CardView) view.findViewById(R.id.rootTile);
            tileImage = (ImageView) view.findViewById(R.id.tileImage);
            tileTitle = (TextView) view.findViewById(R.id.tileTitle);
            tileDescription = (TextView) view.findViewById(R.id.tileDescription);
            durationView = (TextView) view.findViewById(R.id.duration);
            ratingView = (TextView) view.findViewById(R.id.rating);
            rateImage = (ImageView) view.findViewById(R.id.rateImage);
            selectedImage = (ImageView) view.findViewById(R.id.selected);
        }
    }
}
