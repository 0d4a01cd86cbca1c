/*
 * Shows a grid of nine preset avatars during initial setup and records the one the user taps. When
 * the page first becomes visible, setVisibility calls populateAvatars to fill the shared avatars
 * array, then attaches an AvatarAdapter and a grid layout to the RecyclerView found in
 * onCreateView. A tap goes from AvatarViewHolder to selectAvatar, which stores the choice in
 * preferences, logs analytics, refreshes the grid, asks navDelegate to load the next page and
 * starts an AvatarUploadTask. selectedAvatar survives configuration changes through the
 * instance-state bundle, and it alone decides canLoadNext.
 */
package com.SyleNex.initial.avatar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.GridSpacingItemDecoration;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.initial.InitialSetupFragment;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

public class AvatarSelectionFragment extends InitialSetupFragment {
    /**
     * Null until the grid is first built; setVisibility treats null as "grid not built yet", and
     * onDestroyView resets it.
     */
    public AvatarAdapter adapter;
    /**
     * Null until a tap or a restore from saved state; the adapter compares each row against it to
     * draw the check mark.
     */
    public AvatarInfo selectedAvatar;
    public RecyclerView recyclerView;

    public AvatarSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean canLoadNext() {
        return selectedAvatar != null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_avatar_selection, container, false);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, or the choice is lost on
            // rotation.
            selectedAvatar = savedInstanceState.getParcelable("selectedInfo");
        }
        // Only looked up here; its adapter, decoration and layout manager are attached later in
        // setVisibility.
        recyclerView = layout.findViewById(R.id.avatars_grid);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes the next setVisibility(true) rebuild the adapter for the newly
        // inflated RecyclerView, which would otherwise stay empty.
        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the currently selected avatar during config change
        outState.putParcelable("selectedInfo", selectedAvatar);
    }

    /**
     * Filled by populateAvatars and indexed by position in both the adapter and selectAvatar; null
     * until the first population.
     */
    public AvatarInfo[] avatars;

    /**
     * Builds a fresh nine-entry array, with courseId choosing one of six fixed lists. Ids 62 and
     * 64 share a list, as do 54 and 56, and any id not tested falls to the last list. Each entry
     * pairs a drawable with a name string. The method returns early, leaving avatars untouched,
     * when the fragment is not attached, because Defaults needs the activity.
     */
    public final void populateAvatars() {
        if (!isAdded()) {
            return;
        }
        avatars = new AvatarInfo[9];
        Defaults defaults = Defaults.getInstance(getActivity());
        if (defaults.courseId == 44) {
            avatars[0] = new AvatarInfo(R.drawable.avatar_fyfd, "avatar_fyfd");
            avatars[1] = new AvatarInfo(R.drawable.avatar_mofaa, "avatar_mofaa");
            avatars[2] = new AvatarInfo(R.drawable.avatar_mofb, "avatar_mofb");
            avatars[3] = new AvatarInfo(R.drawable.avatar_fofaa, "avatar_fofaa");
            avatars[4] = new AvatarInfo(R.drawable.avatar_myfaa, "avatar_myfaa");
            avatars[5] = new AvatarInfo(R.drawable.avatar_fyfaa, "avatar_fyfaa");
            avatars[6] = new AvatarInfo(R.drawable.avatar_mydr, "avatar_mydr");
            avatars[7] = new AvatarInfo(R.drawable.avatar_myfl, "avatar_myfl");
            avatars[8] = new AvatarInfo(R.drawable.avatar_fofn, "avatar_fofn");
        } else if (defaults.courseId == 67) {
            avatars[0] = new AvatarInfo(R.drawable.avatar_fyfd, "avatar_fyfd");
            avatars[1] = new AvatarInfo(R.drawable.avatar_mofm, "avatar_mofm");
            avatars[2] = new AvatarInfo(R.drawable.avatar_mofb, "avatar_mofb");
            avatars[3] = new AvatarInfo(R.drawable.avatar_fofaa, "avatar_fofaa");
            avatars[4] = new AvatarInfo(R.drawable.avatar_fofn, "avatar_fofn");
            avatars[5] = new AvatarInfo(R.drawable.avatar_myfn, "avatar_myfn");
            avatars[6] = new AvatarInfo(R.drawable.avatar_mydr, "avatar_mydr");
            avatars[7] = new AvatarInfo(R.drawable.avatar_myfl, "avatar_myfl");
            avatars[8] = new AvatarInfo(R.drawable.avatar_fofn, "avatar_fofn");
        } else if (defaults.courseId == 26) {
            avatars[0] = new AvatarInfo(R.drawable.avatar_fyfd, "avatar_fyfd");
            avatars[1] = new AvatarInfo(R.drawable.avatar_mofm, "avatar_mofm");
            avatars[2] = new AvatarInfo(R.drawable.avatar_mofb, "avatar_mofb");
            avatars[3] = new AvatarInfo(R.drawable.avatar_fodb, "avatar_fodb");
            avatars[4] = new AvatarInfo(R.drawable.avatar_myfs, "avatar_myfs");
            avatars[5] = new AvatarInfo(R.drawable.avatar_fyfn, "avatar_fyfn");
            avatars[6] = new AvatarInfo(R.drawable.avatar_mydr, "avatar_mydr");
            avatars[7] = new AvatarInfo(R.drawable.avatar_fofn, "avatar_fofn");
            avatars[8] = new AvatarInfo(R.drawable.avatar_myfl, "avatar_myfl");
        } else if (defaults.courseId == 50) {
            avatars[0] = new AvatarInfo(R.drawable.avatar_fyfgc, "avatar_fyfgc");
            avatars[1] = new AvatarInfo(R.drawable.avatar_mofmc, "avatar_mofmc");
            avatars[2] = new AvatarInfo(R.drawable.avatar_myfrc, "avatar_myfrc");
            avatars[3] = new AvatarInfo(R.drawable.avatar_fofcc, "avatar_fofcc");
            avatars[4] = new AvatarInfo(R.drawable.avatar_myfl, "avatar_myfl");
            avatars[5] = new AvatarInfo(R.drawable.avatar_fyfn, "avatar_fyfn");
            avatars[6] = new AvatarInfo(R.drawable.avatar_fyfbc, "avatar_fyfbc");
            avatars[7] = new AvatarInfo(R.drawable.avatar_fofn, "avatar_fofn");
            avatars[8] = new AvatarInfo(R.drawable.avatar_myflc, "avatar_myflc");
        } else if (defaults.courseId == 62 || defaults.courseId == 64) {
            avatars[0] = new AvatarInfo(R.drawable.avatar_fyfaa, "avatar_fyfaa");
            avatars[1] = new AvatarInfo(R.drawable.avatar_mydr, "avatar_mydr");
            avatars[2] = new AvatarInfo(R.drawable.avatar_mofbm, "avatar_mofbm");
            avatars[3] = new AvatarInfo(R.drawable.avatar_fyfd, "avatar_fyfd");
            avatars[4] = new AvatarInfo(R.drawable.avatar_myfrm, "avatar_myfrm");
            avatars[5] = new AvatarInfo(R.drawable.avatar_fofaa, "avatar_fofaa");
            avatars[6] = new AvatarInfo(R.drawable.avatar_mofb, "avatar_mofb");
            avatars[7] = new AvatarInfo(R.drawable.avatar_fofn, "avatar_fofn");
            avatars[8] = new AvatarInfo(R.drawable.avatar_myfl, "avatar_myfl");
        } else if(defaults.courseId == 54 || defaults.courseId == 56) {
            avatars[0] = new AvatarInfo(R.drawable.avatar_fyfd, "avatar_fyfd");
            avatars[1] = new AvatarInfo(R.drawable.avatar_myfss, "avatar_myfss");
            avatars[2] = new AvatarInfo(R.drawable.avatar_mofbm, "avatar_mofbm");
            avatars[3] = new AvatarInfo(R.drawable.avatar_fyfes, "avatar_fyfes");
            avatars[4] = new AvatarInfo(R.drawable.avatar_myfl, "avatar_myfl");
            avatars[5] = new AvatarInfo(R.drawable.avatar_fyfn, "avatar_fyfn");
            avatars[6] = new AvatarInfo(R.drawable.avatar_mydr, "avatar_mydr");
            avatars[7] = new AvatarInfo(R.drawable.avatar_fofn, "avatar_fofn");
            avatars[8] = new AvatarInfo(R.drawable.avatar_myfn, "avatar_myfn");
        } else {
            avatars[0] = new AvatarInfo(R.drawable.avatar_fyfd, "avatar_fyfd");
            avatars[1] = new AvatarInfo(R.drawable.avatar_mofm, "avatar_mofm");
            avatars[2] = new AvatarInfo(R.drawable.avatar_mofb, "avatar_mofb");
            avatars[3] = new AvatarInfo(R.drawable.avatar_fodb, "avatar_fodb");
            avatars[4] = new AvatarInfo(R.drawable.avatar_myfl, "avatar_myfl");
            avatars[5] = new AvatarInfo(R.drawable.avatar_fyfn, "avatar_fyfn");
            avatars[6] = new AvatarInfo(R.drawable.avatar_mydr, "avatar_mydr");
            avatars[7] = new AvatarInfo(R.drawable.avatar_fofn, "avatar_fofn");
            avatars[8] = new AvatarInfo(R.drawable.avatar_myfn, "avatar_myfn");
        }
    }

    @Override
    public void setVisibility(boolean isVisible) {
        if (!isAdded()) {
            return;
        }
        // Runs only on the first visible call with no adapter, so later visibility changes keep
        // the existing grid and selection.
        if (isVisible && adapter == null) {
            populateAvatars();
            if (avatars == null) {
                return;
            }
            adapter = new AvatarAdapter();
            recyclerView.setAdapter(adapter);
            // Three columns in portrait and five in landscape, capped at the avatar count. With
            // nine avatars the cap never applies, so portrait shows 3 rows of 3 and landscape
            // shows rows of 5 and 4.
            int numColumns = 3;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numColumns = 5;
            }
            if (avatars.length <= numColumns) {
                numColumns = avatars.length;
            }
            // Uses the same column count as the layout manager so that spacing lines up with the
            // columns.
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(numColumns, 20, true);
            recyclerView.addItemDecoration(itemDecoration);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), numColumns);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public final void selectAvatar(int position) {
        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) for a holder that is not bound,
        // and this check drops such taps.
        if (position < 0 || position >= avatars.length) {
            return;
        }
        selectedAvatar = avatars[position];
        // The stored name is the drawable's resource entry name, not the name string kept in
        // AvatarInfo; in the lists above the two are written the same.
        String profileAvatarName = getResources().getResourceEntryName(selectedAvatar.drawableRes);

        // The same name goes under two keys, and uploadProfileAvatar reads PROFILE_IMAGE back.
        Preferences.put(getActivity(), "FROM_AVATARS", profileAvatarName);
        Preferences.put(getActivity(), "PROFILE_IMAGE", profileAvatarName);

        Bundle bundle = new Bundle();
        bundle.putString("Avatar", profileAvatarName);
        FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialAvatarSelected", bundle);

        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialAvatarSelected", "Avatar="+profileAvatarName);


        // A fresh bundle means the app-events logger gets only "value", not the "Avatar" key sent
        // to Firebase.
        bundle = new Bundle();
        bundle.putString("value", profileAvatarName);
        CAUtility.appEventsLogger("Avatar", bundle);

        // Rebinds every row so the check mark moves from the old selection to the new one.
        adapter.notifyDataSetChanged();

        // Navigation and the upload both need the activity, so they are skipped once the fragment
        // is detached.
        if (!isAdded()) {
            return;
        }
        // Navigation is requested before the upload starts; the upload reads the preference
        // written above.
        navDelegate.loadNext();
        uploadProfileAvatar();
    }

    /**
     * Kept so that a later selection can cancel an upload that has not finished.
     */
    public AvatarUploadTask uploadTask;

    /**
     * Reads the avatar name back from PROFILE_IMAGE and does nothing when it is empty. It cancels
     * any earlier task, then runs a new one with the name, "1" as the isInitial flag and an empty
     * gender, so no gender parameter is sent.
     */
    public final void uploadProfileAvatar() {
        String avatarImage = Preferences.get(getActivity(), "PROFILE_IMAGE", "");
        if (!"".equals(avatarImage)) {
            if (uploadTask != null) {
                uploadTask.cancel(true);
            }
            uploadTask = new AvatarUploadTask();
            uploadTask.execute(avatarImage, "1", "");
        }
    }

    /**
     * One grid cell. A click passes the cell's current adapter position to selectAvatar on the
     * outer fragment.
     */
    public class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView selectionIcon;
        public ImageView avatarImage;

        public AvatarViewHolder(View itemView) {
            super (itemView);
            selectionIcon = itemView.findViewById(R.id.radioButton);
            avatarImage = itemView.findViewById(R.id.imageView);
            CAUtility.setFontSizeToAllTextView(itemView.getContext(), itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            selectAvatar(getAdapterPosition());
        }
    }

    /**
     * Holds no data of its own; it reads the outer avatars and selectedAvatar fields, so avatars
     * must be filled before this adapter is attached.
     */
    public class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.avtaar_choose_grid_item, parent, false);
            return new AvatarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AvatarViewHolder holder, int position) {
            AvatarInfo avatar = avatars[position];
            holder.avatarImage.setImageResource(avatar.drawableRes);
            // The match goes through AvatarInfo.equals. The selected row gets a green checked icon
            // at full opacity, and the others get an unchecked icon faded to 0.2 alpha.
            if (avatar.equals(selectedAvatar)) {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                holder.selectionIcon.setAlpha(1.0f);
            } else {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                holder.selectionIcon.setAlpha(0.2f);
            }
        }

        @Override
        public int getItemCount() {
            // Equals the array length, which is nine for every list built in populateAvatars.
            return avatars.length;
        }
    }
}
