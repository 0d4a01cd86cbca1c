/*
 * Shows a fixed grid of nine avatars of both genders and records the user's pick, without reading
 * any gender preference. setVisibility builds the array, adapter and grid once per view, and on
 * each visible call with a network connection it enqueues background work through
 * PremiumDataFetcher. A tap goes through AvatarViewHolder to selectAvatarAt. That method saves the
 * drawable name, logs analytics, redraws the visible cells, moves to the next setup screen after
 * 200 ms and starts an AvatarUploadTask. Unlike the gender-based screen, it never changes which
 * setup screens follow.
 */
package com.SyleNex.initial.avatar;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.GridSpacingItemDecoration;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.initial.InitialSetupFragment;
import com.SyleNex.premium.allcourses.PremiumDataFetcher;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

/**
 * The screen to show avatar selection with the avatars of all genders
 */
public class GeneralAvatarSelectionFragment extends InitialSetupFragment {

    public RecyclerView recyclerView;
    public TextView headingView;
    public TextView subHeadingView;
    /**
     * Non-null only after setVisibility has built the grid for the current view; selectAvatarAt
     * ignores taps while it is null.
     */
    public AvatarAdapter adapter;
    public AvatarInfo[] avatars;
    /**
     * Null until a cell is tapped or a saved selection is restored; canLoadNext and the cell
     * highlighting both depend on it.
     */
    public AvatarInfo selectedAvatar;
    /**
     * The latest upload, cancelled before a newer one starts.
     */
    public AvatarUploadTask uploadTask;
    public FirebaseAnalytics analytics;

    public GeneralAvatarSelectionFragment() {
    }

    @Override
    public boolean canLoadNext() {
        // Setup advances only once an avatar is picked or restored.
        return selectedAvatar != null;
    }

    /**
     * Builds the nine avatars in a fixed display order that mixes male and female cells. Slot 7 is
     * filled first and then replaced below with one of the two housewife drawables.
     */
    public final void loadAvatars() {

        // getResources and getActivity need the fragment attached, so a detached call leaves
        // avatars unchanged.
        if (!isAdded()) {
            return;
        }

        avatars = new AvatarInfo[9];
        avatars[0] = new AvatarInfo(R.drawable.avatar_m_school, "SCHOOL");
        avatars[1] = new AvatarInfo(R.drawable.avatar_f_school, "SCHOOL");
        avatars[2] = new AvatarInfo(R.drawable.avatar_f_retired, "RETIRED");
        avatars[3] = new AvatarInfo(R.drawable.avatar_f_working, "WORKING");
        avatars[4] = new AvatarInfo(R.drawable.avatar_m_college, "COLLEGE");
        avatars[5] = new AvatarInfo(R.drawable.avatar_m_retired, "RETIRED");
        avatars[6] = new AvatarInfo(R.drawable.avatar_f_college, "COLLEGE");
        avatars[7] = new AvatarInfo(R.drawable.avatar_f_housewife, "HOUSEWIFE");
        avatars[8] = new AvatarInfo(R.drawable.avatar_m_working, "WORKING");


        // Use the housewife avatar for India and for some courses, the international one otherwise
        String country = CAUtility.getCountry(TimeZone.getDefault());
        Defaults defaults = Defaults.getInstance(getActivity());
        // Depends only on the current course id matching one of the listed values.
        boolean isSpecialCountry = defaults.courseId == 40
                || defaults.courseId == 23
                || defaults.courseId == 22
                || defaults.courseId == 19
                || defaults.courseId == 36
                || defaults.courseId == 62
                || defaults.courseId == 32
                || defaults.courseId == 20
                || defaults.courseId == 34
                || defaults.courseId == 26
                || defaults.courseId == 27
                || defaults.courseId == 44;

        // India or a listed course keeps the plain housewife drawable; any other combination gets
        // the international one.
        if (country.equals("India") || isSpecialCountry) {
            avatars[7] = new AvatarInfo(R.drawable.avatar_f_housewife, "HOUSEWIFE");
        } else {
            avatars[7] = new AvatarInfo(R.drawable.avatar_f_international_housewife, "HOUSEWIFE");
        }
    }

    /**
     * Rejects -1 from a detached holder, any position past the nine entries, and taps made before
     * the grid exists.
     */
    public final void selectAvatarAt(int i) {
        if (i >= 0 && i < avatars.length && adapter != null) {
            this.selectedAvatar = avatars[i];

            // The entry name becomes the avatar user property and both preference values;
            // uploadProfileImage later reads PROFILE_IMAGE.
            String resourceName = getResources().getResourceEntryName(selectedAvatar.drawableRes);
            if (analytics != null) {
                analytics.setUserProperty("avatar", resourceName);
            }

            Preferences.put(getActivity(), "FROM_AVATARS", resourceName);
            Preferences.put(getActivity(), "PROFILE_IMAGE", resourceName);

            // Add log
            Bundle bundle = new Bundle();
            // The logged value is the life-stage label, such as "RETIRED", not the drawable name.
            bundle.putString("Avatar", selectedAvatar.gender);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialAvatarSelected", bundle);
            CAAnalyticsUtility.sendEvent("InitialScreens", "InitialAvatarSelected", "Avatar=" + selectedAvatar.gender);

            // Refresh the visible items to show the selection change.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Rebinding just the visible range updates ticks and dimming; with first 2 and last 5,
            // four items starting at 2 are refreshed.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            adapter.notifyItemRangeChanged(first, last - first + 1);

            // This screen never sets the key, so any value left by an earlier school selection is
            // cleared.
            Preferences.remove(getActivity(), "USER_SELECTED_AVATAR_NAME");

            // Go to next initial setup screen with small delay to show the selection change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Delayed by 200 ms so that the refreshed selection is seen before the next
                    // screen loads.
                    navDelegate.loadNext();
                }
            }, 200);

            // Upload the selected avatar as the profile image.
            uploadProfileImage();
        }
    }

    /**
     * An empty PROFILE_IMAGE means nothing is uploaded. Otherwise any running task is cancelled
     * with interruption and a new one is started with fixed extra arguments.
     */
    public final void uploadProfileImage() {
        String imageUrl = Preferences.get(getActivity(), "PROFILE_IMAGE", "");
        if (!"".equals(imageUrl)) {
            if (uploadTask != null) {
                uploadTask.cancel(true);
            }

            uploadTask = new AvatarUploadTask();
            uploadTask.execute(imageUrl, "1", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the views are prepared here; setVisibility fills the grid later.
        View v = inflater.inflate(R.layout.fragment_avatar_selection, container, false);
        headingView = (TextView) v.findViewById(R.id.avatarScreenHeading);
        subHeadingView = (TextView) v.findViewById(R.id.avatarScreenSubHeading);
        Typeface fontFamily = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        headingView.setTypeface(fontFamily);
        subHeadingView.setTypeface(fontFamily);

        if (savedInstanceState != null) {
            // Reads back the value written under "selectedInfo" in onSaveInstanceState, so a
            // recreated screen still passes canLoadNext.
            selectedAvatar = savedInstanceState.getParcelable("selectedInfo");
        }

        headingView.setText(getString(R.string.startscreen_choose_avatar));
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // Logged on every view creation, including recreation after a configuration change.
        analytics.logEvent("InitialAvatarShown", null);
        recyclerView = (RecyclerView) v.findViewById(R.id.avatars_grid);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next visible setVisibility build a fresh adapter and grid for the new view.
        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null selection is saved as well and restores as null.
        outState.putParcelable("selectedInfo", selectedAvatar);
    }

    @Override
    public void setVisibility(boolean isVisible) {
        Log.d("PreviousCourses", "setVisibility " + isVisible);
        if (isAdded() && isVisible) {

            // Runs on every visible call while connected, not just the first, and passes
            // shouldFetchIndex as the string "true".
            if (CAUtility.isConnectedToInternet(getActivity())) {
                // Enqueue the work to fetch premium data in background
                Intent intent = new Intent();
                intent.putExtra("shouldFetchIndex", "true");
                PremiumDataFetcher.enqueueWork(getActivity(), intent);
            }

            // The array, adapter and layout are built only once per view, since onDestroyView is
            // the only place that resets adapter to null.
            if (adapter == null) {
                loadAvatars();

                if (avatars != null) {
                    adapter = new AvatarAdapter();
                    recyclerView.setAdapter(adapter);

                    // Two columns in portrait and four in landscape; nine avatars never lower the
                    // count, so 2 or 4 is used as is.
                    int count = 2;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        count = 4;
                    }

                    count = avatars.length <= count ? avatars.length : count;
                    GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(count, 32, true);
                    recyclerView.addItemDecoration(itemDecoration);
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), count);
                    recyclerView.setLayoutManager(layoutManager);
                }
            }
        }
    }

    /**
     * Reads avatars and selectedAvatar at bind time, so only positions that are rebound show a new
     * selection.
     */
    public class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {


        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.listitem_avatar, parent, false);
            return new AvatarViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AvatarViewHolder holder, int position) {
            final AvatarInfo info = avatars[position];
            holder.avatarImage.setImageResource(info.drawableRes);

            String transTitle = CAUtility.getTransLiteratedString(info.gender);
            holder.genderText.setText(info.gender);

            // The transliteration line appears only when CAUtility returns text for the label.
            if (!TextUtils.isEmpty(transTitle)) {
                holder.transLiterText.setVisibility(View.VISIBLE);
                holder.transLiterText.setText("(" + transTitle + ")");
            }

            // Blocks onCheckedChanged from treating bind-time updates as a user selection.
            holder.ignoreCheckChanges = true;
            if (info.equals(selectedAvatar)) {
                holder.tickLayout.setVisibility(View.VISIBLE);
                holder.greenRimLayout.setBackgroundResource(R.drawable.circle_green);
                holder.greenRimLayout.setAlpha(1.0f);
            } else {
                // Unselected cells restore their original rim, and are dimmed to 0.54 alpha only
                // while another avatar is selected.
                holder.tickLayout.setVisibility(View.GONE);
                holder.greenRimLayout.setBackground(holder.defaultRimBackground);
                if (selectedAvatar != null) {
                    holder.greenRimLayout.setAlpha(0.54f);
                } else {
                    holder.greenRimLayout.setAlpha(1.0f);
                }
            }
            holder.ignoreCheckChanges = false;
        }

        @Override
        public int getItemCount() {
            return avatars.length;
        }
    }

    /**
     * Holds a cell's views and its original rim background, and forwards clicks to selectAvatarAt
     * by adapter position.
     */
    public class AvatarViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        public ImageView avatarImage;
        public TextView genderText;
        public TextView transLiterText;
        public RelativeLayout tickLayout;
        public RelativeLayout greenRimLayout;
        public boolean ignoreCheckChanges;
        private Drawable defaultRimBackground;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.imageView);
            genderText = (TextView) itemView.findViewById(R.id.genderTV);
            transLiterText = (TextView) itemView.findViewById(R.id.transLiterTV);
            tickLayout = (RelativeLayout) itemView.findViewById(R.id.tickLayout);
            greenRimLayout = (RelativeLayout) itemView.findViewById(R.id.greenRimRL);
            // Kept so that unselected cells can undo the circle_green background set on a selected
            // cell.
            defaultRimBackground = greenRimLayout.getBackground();

            CAUtility.setFontSizeToAllTextView(itemView.getContext(), itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Skipped while the adapter is binding this cell.
            if (!ignoreCheckChanges) {
                selectAvatarAt(getAdapterPosition());
            }
        }

        @Override
        public void onClick(View view) {
            // A -1 position from a detached holder is rejected by selectAvatarAt.
            selectAvatarAt(getAdapterPosition());
        }
    }
}
