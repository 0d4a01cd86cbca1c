/*
 * Shows a two-item gender grid during initial setup and records the user's choice. The grid is
 * built lazily in setVisibility the first time the page becomes visible. Tapping a cell calls
 * selectAvatar, which stores the chosen drawable's resource entry name in preferences, logs
 * analytics, may rewrite the upcoming setup pages, refreshes the visible cells, schedules the move
 * to the next page after 200 ms and starts an upload. The selection survives recreation through
 * the saved-instance bundle, and canLoadNext blocks navigation until it is set. The adapter is
 * dropped in onDestroyView so the next visibility call rebuilds the grid against the new view.
 */
package com.SyleNex.initial.avatar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.GridSpacingItemDecoration;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.initial.InitialSetupFragment;
import com.SyleNex.initial.LearningReasonSelectionFragment;
import com.SyleNex.initial.LearningReasonSelectionFragment_new;
import com.SyleNex.initial.SchoolFormFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

/**
 * Setup page that asks for gender; it moves through the setup sequence with the inherited
 * navDelegate.
 */
public class AvatarGenderSelectionFragment extends InitialSetupFragment {

    public TextView privacyText;
    public TextView headingText;
    public TextView subHeadingText;
    public RecyclerView avatarGrid;
    public AvatarAdapter adapter;
    /**
     * Filled by loadAvatars with male at index 0 and female at index 1; adapter positions index
     * straight into it.
     */
    public AvatarInfo[] avatarInfos;
    /**
     * Null until the user taps a cell; restored from the saved state bundle and matched with
     * equals, so matching is by drawable resource only.
     */
    public AvatarInfo selectedAvatar;
    public FirebaseAnalytics analytics;
    /**
     * Keeps the latest upload so a new selection can cancel the previous one before starting
     * another.
     */
    public AvatarUploadTask uploadTask;


    /**
     * Lets the setup flow advance only once a gender has been picked.
     */
    @Override
    public boolean canLoadNext() {
        return selectedAvatar != null;
    }

    /**
     * Builds the agreement text with its tail turned into a tappable blue link that opens the
     * privacy notice in a viewer app; when no app can handle it, the exception is swallowed and
     * only printed in debug mode.
     */
    public final void updatePrivacyText() {
        SpannableString privacyStringSpannable = new SpannableString(getString(R.string.privacy_agreement));
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            public void onClick(View view) {
                try {
                    Intent viewNoticeIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.sample-app.example/Privacy.jsp"));
                    startActivity(viewNoticeIntent);
                } catch (ActivityNotFoundException e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The link covers the last 14 characters of the agreement text
        int clickableStartIndex2 = privacyStringSpannable.length()-14;
        // For example, a 60-character string gets the link and the blue color on indices 46 up to
        // 60, end exclusive.
        int clickableEndIndex2 = privacyStringSpannable.length();
        privacyStringSpannable.setSpan(clickableSpan2, clickableStartIndex2, clickableEndIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyStringSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                getActivity(), R.color.ca_light_blue)), clickableStartIndex2, clickableEndIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(privacyStringSpannable);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(ContextCompat.getColor(getActivity(), R.color.ca_light_blue));

    }

    public final void loadAvatars() {
        // When detached, returns without touching avatarInfos; setVisibility checks it for null
        // before building the adapter.
        if (!isAdded()) {
            return;
        }
        avatarInfos = new AvatarInfo[2];
        avatarInfos[0] = new AvatarInfo(R.drawable.avatar_g_male, "MALE");
        avatarInfos[1] = new AvatarInfo(R.drawable.avatar_g_female, "FEMALE");

    }

    /**
     * Ignores positions outside the array, such as the -1 that getAdapterPosition returns while a
     * cell is being laid out or removed, and taps after onDestroyView has nulled the adapter.
     */
    public final void selectAvatar(int position) {
        if (position >= 0 && position < avatarInfos.length && adapter != null) {
            selectedAvatar = avatarInfos[position];
            // The drawable's resource entry name, not its numeric id, is what analytics,
            // preferences and the upload carry.
            String resName = getResources().getResourceEntryName(selectedAvatar.drawableRes);
            if (analytics != null) {
                analytics.setUserProperty("avatar", resName);
            }
            Preferences.put(getActivity(), "SELECTED_GENDER_RES", resName);

            // In that campaign a school avatar key is stored by gender; the comparison ignores
            // case, so "MALE" matches "Male".
            if (CAUtility.isCSFCompaign(getActivity())) {
                if ("Male".equalsIgnoreCase(selectedAvatar.gender)) {
                    Preferences.put(getActivity(), "FROM_AVATARS", "avatar_m_school");
                } else {
                    Preferences.put(getActivity(), "FROM_AVATARS", "avatar_f_school");
                }

                // Removed first so a stale "SCHOOL" value does not remain when the
                // timezone-derived country is not India.
                Preferences.remove(getActivity(), "USER_SELECTED_AVATAR_NAME");
                String userCountry = CAUtility.getCountry(TimeZone.getDefault());
                if ("india".equalsIgnoreCase(userCountry)) {
                    Preferences.put(getActivity(), "USER_SELECTED_AVATAR_NAME", "SCHOOL");
                    // For users in India the upcoming avatar and learning-reason pages are taken
                    // out and the school form is inserted as the next page.
                    navDelegate.removeNextFragment(GenderBasedAvatarSelectionFragment.class);
                    navDelegate.removeNextFragment(LearningReasonSelectionFragment.class);
                    navDelegate.removeNextFragment(LearningReasonSelectionFragment_new.class);
                    navDelegate.insertNextFragment(SchoolFormFragment.class);
                }
            }
            Bundle gaBundle = new Bundle();
            gaBundle.putString("Gender", selectedAvatar.gender);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialGenderSelected", gaBundle);
            CAAnalyticsUtility.sendEvent("InitialScreens", "InitialGenderSelected", "Gender=" + selectedAvatar.gender);
            // Only the on-screen cells are rebound, so the tapped one gets the tick and green rim
            // and the others dim; with both cells visible, start 0 and end 1 give a count of 2.
            GridLayoutManager manager = (GridLayoutManager) avatarGrid.getLayoutManager();
            int start = manager.findFirstVisibleItemPosition();
            int end = manager.findLastVisibleItemPosition();
            adapter.notifyItemRangeChanged(start, end - start + 1);

            // The handler is bound to the calling thread's looper, here the main thread of the
            // click, and waits 200 ms with the refreshed tick on screen before loading the next
            // page.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AvatarGenderSelectionFragment.this.navDelegate.loadNext();
                }
            }, 200);

            // Passes "male" or "female"; the resource name itself is read back from preferences.
            uploadAvatar(selectedAvatar.gender.toLowerCase());
        }
    }

    /**
     * Reads the name that selectAvatar stored and does nothing when none is stored; otherwise it
     * requests cancellation of any earlier task and runs a new one with the resource name, "1" and
     * the gender.
     */
    public final void uploadAvatar(String gender) {
        String resName = Preferences.get(getActivity(), "SELECTED_GENDER_RES", "");
        if (!"".equals(resName)) {
            if (uploadTask != null) {
                uploadTask.cancel(true);
            }

            uploadTask = new AvatarUploadTask();
            uploadTask.execute(resName, "1", gender);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_avatar_selection, container, false);
        privacyText = root.findViewById(R.id.privacyAgreeTV);
        headingText = root.findViewById(R.id.avatarScreenHeading);
        subHeadingText = root.findViewById(R.id.avatarScreenSubHeading);
        Typeface ct = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        headingText.setTypeface(ct);
        subHeadingText.setTypeface(ct);
        headingText.setText(getString(R.string.startscreen_choose_gender));

        // Restores the selection so the rebuilt grid can mark it and canLoadNext stays true after
        // recreation.
        if (savedInstanceState != null) {
            selectedAvatar = savedInstanceState.getParcelable("selectedInfo");
        }
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent("InitialGenderShown", null);
        avatarGrid = root.findViewById(R.id.avatars_grid);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null adapter makes setVisibility rebuild the grid for a new view and makes
        // selectAvatar ignore taps meanwhile.
        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // AvatarInfo is Parcelable; null is stored when nothing has been picked.
        outState.putParcelable("selectedInfo", selectedAvatar);
    }

    @Override
    public void setVisibility(boolean visilbe) {
        // Builds the grid only while the adapter is null, so repeated visibility calls do not
        // stack another item decoration.
        if (isAdded() && visilbe) {
            if (adapter == null) {
                loadAvatars();
                if (avatarInfos != null) {
                    adapter = new AvatarAdapter();
                    avatarGrid.setAdapter(adapter);
                    // 4 columns in landscape and 2 in portrait, capped by the item count; with two
                    // avatars both cases give 2 columns.
                    int count = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
                    int actualCount = avatarInfos.length <= count ? avatarInfos.length : count;
                    GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(actualCount, 32, true);
                    avatarGrid.addItemDecoration(itemDecoration);
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), actualCount);
                    avatarGrid.setLayoutManager(layoutManager);
                }
            }

            // The agreement is shown only when isEUCountr returns true, though its text is built
            // in both cases.
            if(CAUtility.isEUCountr()){
                privacyText.setVisibility(View.VISIBLE);
            }else{
                privacyText.setVisibility(View.GONE);
            }
            updatePrivacyText();

        }
    }

    /**
     * Binds each AvatarInfo into a cell and draws the selection state from the fragment's
     * selectedAvatar.
     */
    public class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.listitem_avatar, parent, false);
            return new AvatarViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AvatarViewHolder holder, int position) {
            AvatarInfo info = avatarInfos[position];
            holder.avatarImage.setImageResource(info.drawableRes);
            holder.genderText.setText(info.gender);
            String genderInUK = CAUtility.getTransLiteratedString(info.gender);
            // The transliteration line is made visible only when a non-empty string comes back.
            if (!TextUtils.isEmpty(genderInUK)) {
                holder.transLiterText.setVisibility(View.VISIBLE);
                holder.transLiterText.setText("(" + genderInUK + ")");
            }
            // isBinding stays true while state is applied, so onCheckedChanged ignores changes
            // caused by binding.
            holder.isBinding = true;

            // The selected cell shows the tick and green circle at full opacity; other cells get
            // their default rim back and dim to 0.54 once any avatar is selected, staying fully
            // opaque while none is.
            if (info.equals(selectedAvatar)) {
                holder.tickLayout.setVisibility(View.VISIBLE);
                holder.greenRimLayout.setBackgroundResource(R.drawable.circle_green);
                holder.greenRimLayout.setAlpha(1.0f);
            } else {
                holder.tickLayout.setVisibility(View.GONE);
                holder.greenRimLayout.setBackground(holder.defaultRimBackground);

                if (selectedAvatar != null) {
                    holder.greenRimLayout.setAlpha(0.54f);
                }else {
                    holder.greenRimLayout.setAlpha(1.0f);
                }
            }

            holder.isBinding = false;
        }

        @Override
        public int getItemCount() {
            return avatarInfos.length;
        }
    }

    /**
     * Holds one cell's views; the rim's default background is captured at construction so binding
     * can restore it after the green circle was applied.
     */
    public class AvatarViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        public ImageView avatarImage;
        public TextView genderText;
        public TextView transLiterText;
        public RelativeLayout tickLayout;
        public RelativeLayout greenRimLayout;
        public boolean isBinding;
        public Drawable defaultRimBackground;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.imageView);
            genderText = itemView.findViewById(R.id.genderTV);
            transLiterText = itemView.findViewById(R.id.transLiterTV);
            tickLayout = itemView.findViewById(R.id.tickLayout);
            greenRimLayout = itemView.findViewById(R.id.greenRimRL);
            defaultRimBackground = greenRimLayout.getBackground();
            CAUtility.setFontSizeToAllTextView(itemView.getContext(), itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isBinding) {
                AvatarGenderSelectionFragment.this.selectAvatar(getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            // A tap anywhere on the cell selects its current adapter position.
            AvatarGenderSelectionFragment.this.selectAvatar(getAdapterPosition());
        }
    }
}
