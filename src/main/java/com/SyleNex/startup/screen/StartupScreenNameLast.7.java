package com.SyleNex.startup.screen;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.cardview.widget.CardView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupScreenNameLast extends CAFragmentActivity implements AdapterView.OnItemSelectedListener {


    public RelativeLayout avatarLayout;
    public ImageAdapter imageAdapter;
    public AvatarGenderImageAdapter avatarGenderAdapter;
    public Button confirmButton;
    public ArrayList<Integer> selectedReasons = new ArrayList<Integer>();
    public Button nextButton;
    public EditText nameInput;
    public LinearLayout footerView;
    public boolean hasSelectedOption = false;
    public String avatarGender;
    public boolean hasClickedNext;
    public TextView titleText;
    public Defaults defaults;
    public FirebaseAnalytics firebaseAnalytics;
    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public ViewFlipper viewFlipper;
    public TextView subTitleText;
    public LinearLayout phoneLayout;
    public TextView hintText;

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Reads IS_USER_TAGGED_AVATAR_NEW (-1 when never stored) on the calling thread and posts it
     * with eventName from a new thread, because callPHPActionSync blocks. The value is captured
     * before the thread starts, so later preference changes don't affect this send.
     */
    public final void sendUserTaggedInformation(final String eventName) {
        final int finalValue = Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1);
        Log.d("PhoneFetcherNew", "sendUserTaggedInformation : " + eventName + " ; " + finalValue);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                String loginId = UserEarning.getUserId(getApplicationContext());
                params.add(new CAServerParameter("email", loginId));
                params.add(new CAServerParameter("isTagged", String.valueOf(finalValue)));
                params.add(new CAServerParameter("pref", "true"));
                params.add(new CAServerParameter("eventName", eventName));

                try {

                    // When offline the network call is skipped and the request goes straight to
                    // syncUnsyncedUrls to be sent later.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        String syncRes = CAServerInterface.callPHPActionSync(getApplicationContext(), "sendUserTaggedInfo", params);
                        JSONObject response = new JSONObject(syncRes);
                        // Any reply without a "success" key, including an error payload, is queued
                        // the same way as the offline case.
                        if (!response.has("success")) {
                            syncUnsyncedUrls(StartupScreenNameLast.this, "https://mail.learning-app.example/english-app/home.php", "sendUserTaggedInfo", params);
                        }
                    } else {
                        syncUnsyncedUrls(StartupScreenNameLast.this, "https://mail.learning-app.example/english-app/home.php", "sendUserTaggedInfo", params);
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Same flow as sendUserTaggedInformation, but it posts IS_USER_TAGGED_PHONE_NUMBER_NEW under
     * the same sendUserTaggedInfo action.
     */
    public final void sendPhoneNumberTaggedInformation(final String eventName) {
        final int finalValue = Preferences.get(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", -1);
        int phoneTemp = Preferences.get(getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", -1);
        // A stored temp value of 11 cancels the send before any logging or thread start.
        if (phoneTemp == 11)
            return;
        Log.d("PhoneFetcherNew", "sendUserTaggedInformation : " + eventName + " ; " + finalValue);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                String loginId = UserEarning.getUserId(getApplicationContext());
                params.add(new CAServerParameter("email", loginId));
                params.add(new CAServerParameter("isTagged", String.valueOf(finalValue)));
                params.add(new CAServerParameter("pref", "true"));
                params.add(new CAServerParameter("eventName", eventName));

                try {

                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        String syncRes = CAServerInterface.callPHPActionSync(getApplicationContext(), "sendUserTaggedInfo", params);
                        JSONObject response = new JSONObject(syncRes);
                        if (!response.has("success")) {
                            syncUnsyncedUrls(StartupScreenNameLast.this, "https://mail.learning-app.example/english-app/home.php", "sendUserTaggedInfo", params);
                        }
                    } else {
                        syncUnsyncedUrls(StartupScreenNameLast.this, "https://mail.learning-app.example/english-app/home.php", "sendUserTaggedInfo", params);
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Row count and labels depend on getSelectedCountryIndex. Index 0 uses getRightPositions with
     * four labels, and index 1 uses getCenterPositions with five labels, adding HOUSEWIFE at
     * position 3. Any other index gives zero rows. Each row entry holds the drawable resource at
     * [0] and a selected flag at [1].
     */
    public class ImageGenderSelectedAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ImageGenderSelectedAdapter() {
        }

        @Override
        public int getCount() {
            // getView only tests for index 0 and treats everything else as index 1, so it relies
            // on this count being zero for other indexes.
            if (getSelectedCountryIndex(StartupScreenNameLast.this) == 0)
                return getRightPositions(StartupScreenNameLast.this).length;
            else if (getSelectedCountryIndex(StartupScreenNameLast.this) == 1)
                return getCenterPositions(StartupScreenNameLast.this).length;
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflation and tablet font scaling happen only for a new view. A recycled view keeps
            // its scaling and only has its content rebound below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.avtaar_choose_grid_item_subtitle, parent, false);

                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ImageView radioButton = (ImageView) convertView.findViewById(R.id.radioButton);
            TextView genderTextView = (TextView) convertView.findViewById(R.id.genderTV);
            CardView outerContainer = (CardView) convertView.findViewById(R.id.outerContainer);

            if (getSelectedCountryIndex(StartupScreenNameLast.this) == 0) {
                final int imageRes = getRightPositions(StartupScreenNameLast.this)[position][0];
                imageView.setImageResource(imageRes);

                // A value of 1 at [1] marks the selected item: the green checked icon at full
                // opacity. Anything else shows the unchecked icon dimmed to 0.2 alpha.
                if (getRightPositions(StartupScreenNameLast.this)[position][1] == 1) {
                    radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                    radioButton.setAlpha(1.0f);
                } else {
                    radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    radioButton.setAlpha(0.2f);
                }
                // Labels are tied to the position, not to the array contents. Reordering the
                // position array means updating these strings too. Only positions 0 to 3 get a
                // label in this branch.
                if (position == 0) {
                    genderTextView.setText("SCHOOL");
                } else if (position == 1) {
                    genderTextView.setText("COLLEGE");
                } else if (position == 2) {
                    genderTextView.setText("WORKING");
                } else if (position == 3) {
                    genderTextView.setText("RETIRED");
                }
            } else {
                final int imageRes = getCenterPositions(StartupScreenNameLast.this)[position][0];
                imageView.setImageResource(imageRes);

                if (getCenterPositions(StartupScreenNameLast.this)[position][1] == 1) {
                    radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                    radioButton.setAlpha(1.0f);
                } else {
                    radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    radioButton.setAlpha(0.2f);
                }
                if (position == 0) {
                    genderTextView.setText("SCHOOL");
                } else if (position == 1) {
                    genderTextView.setText("COLLEGE");
                } else if (position == 2) {
                    genderTextView.setText("WORKING");
                } else if (position == 3) {
                    genderTextView.setText("HOUSEWIFE");
                } else if (position == 4) {
                    genderTextView.setText("RETIRED");
                }
            }

            return convertView;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            Log.d("ABTestAvatar", "onItem:  2eky1ut ");
            setPageIndex(StartupScreenNameLast.this, position);

        }
    }

    /**
     * Rows come from getLeftPositions and are labelled MALE at 0 and FEMALE at 1. Later positions
     * keep whatever label the reused view had.
     */
    public class AvatarGenderImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


        public AvatarGenderImageAdapter() {

        }

        @Override
        public int getCount() {
            return getLeftPositions(StartupScreenNameLast.this).length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.avtaar_choose_grid_item_subtitle, parent, false);

                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            TextView genderTextView = (TextView) convertView.findViewById(R.id.genderTV);
            ImageView randioButton = (ImageView) convertView.findViewById(R.id.radioButton);

            final int imageRes = getLeftPositions(StartupScreenNameLast.this)[position][0];
            imageView.setImageResource(imageRes);
            if (position == 0) {
                genderTextView.setText("MALE");
            } else if (position == 1) {
                genderTextView.setText("FEMALE");
            }
            if (getLeftPositions(StartupScreenNameLast.this)[position][1] == 1) {
                randioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                randioButton.setAlpha(1.0f);
            } else {
                randioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                randioButton.setAlpha(0.2f);
            }
            return convertView;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            Log.d("ABTestAvatar", "onItem:  gender avatarCont ");
            // A click only hands the position to showPage; the radio icons follow the [1] flags,
            // not the click.
            showPage(StartupScreenNameLast.this, position);

        }
    }

    /**
     * A multi-select list: selectedReasons holds the positions of the checked rows as Integer
     * values.
     */
    public class LearningReasonAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public LearningReasonAdapter() {
        }

        @Override
        public int getCount() {
            return getPrimaryPositions(StartupScreenNameLast.this).length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_choose_learning_reason, parent, false);
                holder = new ViewHolder();
                holder.radioImage = (ImageView) convertView.findViewById(R.id.radioImage);
                // This icon id comes from com.razorpay.R, not the app's R. The inflated layout
                // must contain a view with that id, or holder.icon is null.
                holder.icon = (ImageView) convertView.findViewById(com.razorpay.R.id.icon);
                holder.languageText = (TextView) convertView.findViewById(R.id.language_text);
                holder.englishText = (TextView) convertView.findViewById(R.id.english_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The checked state is read from selectedReasons on every bind, so changing the list
            // and calling notifyDataSetChanged is enough to redraw it.
            if (selectedReasons.contains(Integer.valueOf(position))) {
                holder.radioImage.setImageResource(R.drawable.chekbox_green_black_tick);
                holder.radioImage.setAlpha(1f);
            } else {
                holder.radioImage.setImageResource(R.drawable.checkbox_outline_black);
                holder.radioImage.setAlpha(0.54f);
            }


            // Both arrays are indexed by the same position, so getSecondaryPositions must be at
            // least as long as getPrimaryPositions, whose length is getCount(). Secondary entries
            // are drawables and primary entries are string resources.
            holder.icon.setImageResource(getSecondaryPositions(StartupScreenNameLast.this)[position]);
            holder.languageText.setText(getResources().getString(getPrimaryPositions(StartupScreenNameLast.this)[position]));

            // Phone layout visibility is reset on every row bind, so it follows selectedReasons
            // even without a click.
            if (selectedReasons.size() > 0) {
                Log.d("NewABTest", "called 19");
                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);

            } else {
                Log.d("NewABTest", "called 191");
                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.GONE);
            }

            return convertView;
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedReasons.contains(Integer.valueOf(position))) {
                // Deselecting the last row (getCount() - 1) also dismisses the keyboard and
                // removes footerView from the list.
                if (selectedReasons.contains(getCount() - 1) && position == getCount() - 1) {
                    dismissSearchKeyboard(StartupScreenNameLast.this);
                    getListView(StartupScreenNameLast.this).removeFooterView(footerView);
                }
                // Removal goes through indexOf, so the entry equal to position is removed, not the
                // element stored at index position.
                selectedReasons.remove(selectedReasons.indexOf(Integer.valueOf(position)));
            } else {
                //Send Event for First Selection of any value

                try {
                    // The first selection ever logs StartupScreen2OptionSelected once. A true flag
                    // in the SPECIAL_FIREBASE_ANALYTICS JSON (default "{}") stops repeats across
                    // launches. Any exception, such as unparsable stored JSON, skips the event but
                    // does not stop the selection below.
                    if (getAnalytics(StartupScreenNameLast.this) != null) {
                        JSONObject jsonObject = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                        if (!jsonObject.has("StartupScreen2OptionSelected") || (jsonObject.has("StartupScreen2OptionSelected") && !jsonObject.getBoolean("StartupScreen2OptionSelected"))) {
                            getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen2OptionSelected", null);
                            jsonObject.put("StartupScreen2OptionSelected", true);

                        }
                        Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The funnel event is recorded only when FRESH_INSTALLS_NEW_LANG_NEW is set. Its
                // value is "Yes," plus the current milliseconds, for example "Yes,123456789". The
                // analytics service is started even if addFunnelEvents threw.
                if (Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                    String emailId = UserEarning.getUserId(getApplicationContext());
                    try {
                        String eventKey = "StartupScreen2OptionSelected";

                        long nextTimeStamp = System.currentTimeMillis();
                        String value = "Yes," + nextTimeStamp;

                        CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), emailId, eventKey, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                }
                selectedReasons.add(Integer.valueOf(position));
                dismissSearchKeyboard(StartupScreenNameLast.this);
                // Selecting the last row hides the search field.
                if (selectedReasons.contains(getCount() - 1)) {
                    getSearchField(StartupScreenNameLast.this).setVisibility(View.GONE);

                }
            }
            // The phone container gets a bottom margin of the scale factor times 65, so a factor
            // of 2.0 gives 130. The params are FrameLayout ones, so the container is assumed to
            // sit in a FrameLayout.
            if (position > -1 && selectedReasons.size() > 0) {
                FrameLayout.LayoutParams layoutParamsNew = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParamsNew.bottomMargin = (int) (getScaleFactor(StartupScreenNameLast.this) * 65);

                getPhoneContainer(StartupScreenNameLast.this).setLayoutParams(layoutParamsNew);

                Log.d("NewABTest", "called 1232");
                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);

            } else {
                Log.d("NewABTest", "called 12324");
                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.GONE);
            }
            // Rebinds every row so the checkboxes and the phone layout reflect the new selection.
            notifyDataSetChanged();

        }

        public class ViewHolder {
            public TextView englishText;
            public TextView languageText;
            public ImageView radioImage;
            public ImageView icon;

            public ViewHolder() {
            }
        }

    }

    /**
     * Posts strings[0] as the avatar of the current user via addAvatar. The request is queued when
     * offline or when the reply lacks "success". The task always returns null.
     */
    public class AddAvatarTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {

            // Cancellation is checked only once, before any work starts.
            if (this.isCancelled()) {
                return null;
            }

            // For this fixed user id nothing is sent or queued.
            if ("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(UserEarning.getUserId(getApplicationContext()))) {
                return null;
            }

            // strings[0] is required; executing with no arguments throws
            // ArrayIndexOutOfBoundsException.
            String avatarURL = strings[0];
            try {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                params.add(new CAServerParameter("avatar", avatarURL));
                params.add(new CAServerParameter("user_action", "true"));
                String emailId = UserEarning.getUserId(getApplicationContext());
                params.add(new CAServerParameter("email", emailId));
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    String syncRes = CAServerInterface.callPHPActionSync(StartupScreenNameLast.this, "addAvatar", params);
                    JSONObject response = new JSONObject(syncRes);
                    if (!response.has("success")) {
                        syncUnsyncedUrls(StartupScreenNameLast.this, "https://mail.learning-app.example/english-app/home.php", "addAvatar", params);
                    }
                } else {
                    syncUnsyncedUrls(StartupScreenNameLast.this, "https://mail.learning-app.example/english-app/home.php", "addAvatar", params);
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }


    }

    /**
     * An unlabelled avatar grid built from getGridPositions. Entries are laid out as [drawable,
     * selected flag], the same as the other adapters.
     */
    public class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


        public ImageAdapter() {

        }

        @Override
        public int getCount() {
            return getGridPositions(StartupScreenNameLast.this).length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.avtaar_choose_grid_item, parent, false);

                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ImageView randioButton = (ImageView) convertView.findViewById(R.id.radioButton);

            final int imageRes = getGridPositions(StartupScreenNameLast.this)[position][0];
            imageView.setImageResource(imageRes);

            if (getGridPositions(StartupScreenNameLast.this)[position][1] == 1) {
                randioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                randioButton.setAlpha(1.0f);
            } else {
                randioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                randioButton.setAlpha(0.2f);
            }

            return convertView;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            Log.d("ABTestAvatar", "onItem: avatarCont ");
            // A click hands the position to showPage, as in the gender adapter.
            showPage(StartupScreenNameLast.this, position);

        }
    }
}
