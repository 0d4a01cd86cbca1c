/*
 * Feeds a RecyclerView with a mixed list of rows: teacher cards, a header, pending or active
 * session cards and a credits-and-history card, each chosen by the itemType of its TeacherListDB
 * entry. The adapter keeps two lists: allTeachers is the full data, and teachers is what is shown
 * and what every position indexes into. JobFilter searches allTeachers by text and swaps its
 * result into teachers, while refreshAllItem and refreshItemAtIndex replace both lists at once.
 * Binding fills each holder from its entry and sends taps either to the interaction listener or
 * straight to a session screen.
 */
package com.SyleNex.course.advanced.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CAFlowLayout;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.teachers.TeacherSessionWaitActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TeacherItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives taps on cards, slot buttons and the revision, credit and buy-credit actions; every
     * click handler checks it for null first, so a null listener simply makes those taps do
     * nothing.
     */
    public final TeacherItemFragment.OnListFragmentInteractionListener interactionListener;
    /**
     * Rows currently displayed; getItemCount, getItemViewType and onBindViewHolder all index into
     * this list, and publishResults replaces it with the filter's result.
     */
    public List<TeacherListDB> teachers;
    /**
     * Unfiltered data that JobFilter searches, so clearing the search brings back every row an
     * earlier search hid.
     */
    public List<TeacherListDB> allTeachers;
    /**
     * Used as the context for colors, screen density, string resources, Glide image loads and
     * starting the session screens.
     */
    public Activity activity;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Created on first request by getFilter and reused afterwards.
     */
    public TeacherItemRecyclerViewAdapter.JobFilter filter;
    public int currentPage = 1;
    /**
     * Text for the header row's topic line; an empty or null value hides that line. It is replaced
     * on every refresh call.
     */
    public String nextTopic;

    public TeacherItemRecyclerViewAdapter(RecyclerView recyclerView, Activity activity, List<TeacherListDB> teachers, TeacherItemFragment.OnListFragmentInteractionListener listener, String nextTopic) {
        // Two separate copies are made so that filtering, which replaces teachers, never changes
        // allTeachers, and neither list is the object the caller passed in.
        this.allTeachers = new ArrayList<>(teachers);
        this.teachers = new ArrayList<>(teachers);
        this.activity = activity;
        interactionListener = listener;
        this.nextTopic = nextTopic;
    }

    public JobFilter getFilter() {
        // Created on first use and kept, so repeated calls return the same filter instance.
        if (filter == null)
            filter = new JobFilter();

        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's itemType is the view type, so onCreateViewHolder and onBindViewHolder both
        // switch on the same numbers 1 to 4.
        return teachers.get(position).itemType;
    }

    // Now define the view holder for Normal list item
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for a teacher card, view type 1; each child view is looked up once here so
         * binding needs no further findViewById calls.
         */
        public final View mView;
        /**
         * Set again on every bind; the click listeners read this field, so they act on the entry
         * currently shown in the recycled holder.
         */
        public TeacherListDB mItem;

        public TextView name, location, priceCount, classCount, details, profile, reviews;
        public TextView timeCount, timeTitle, type, speciality, exp;
        public TextView aboutMe;
        public ImageView onlineStatus;
        public ImageView image, detailsIcon;
        public TextView nativelanguage, otherLanaguages, talkNow;
        public RelativeLayout ratingRootLayout;
        public LinearLayout ratingLayout, nativeLanguagelayout, otherLanguageslayout, detailsLayout;
        public CAFlowLayout specialities;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            profile = (TextView) view.findViewById(R.id.profile);
            type = (TextView) view.findViewById(R.id.type);
            details = (TextView) view.findViewById(R.id.details);
            detailsIcon = (ImageView) view.findViewById(R.id.detailsIcon);
            detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLayout);
            name = (TextView) view.findViewById(R.id.userNameTeacher);
            location = (TextView) view.findViewById(R.id.userLocationTeacher);
            image = (ImageView) view.findViewById(R.id.userImageTeacher);
            speciality = (TextView) view.findViewById(R.id.speciality);
            exp = (TextView) view.findViewById(R.id.exp);
            ratingLayout = (LinearLayout) view.findViewById(R.id.ratingLayout);
            onlineStatus = (ImageView) view.findViewById(R.id.onlineStatus);
            reviews = (TextView) view.findViewById(R.id.reviews);
            nativelanguage = (TextView) view.findViewById(R.id.nativeLanguage);
            nativeLanguagelayout = (LinearLayout) view.findViewById(R.id.nativeLanguageLayout);
            otherLanaguages = (TextView) view.findViewById(R.id.otherLanguages);
            otherLanguageslayout = (LinearLayout) view.findViewById(R.id.otherLanguagesLayout);
            classCount = (TextView) view.findViewById(R.id.classCount);
            priceCount = (TextView) view.findViewById(R.id.priceCount);
            timeTitle = (TextView) view.findViewById(R.id.timeTitle);
            timeCount = (TextView) view.findViewById(R.id.timeCount);
            specialities = (CAFlowLayout) view.findViewById(R.id.specialities);
            aboutMe = (TextView) view.findViewById(R.id.description);
            talkNow = (TextView) view.findViewById(R.id.talkNow);
            ratingRootLayout = (RelativeLayout) view.findViewById(R.id.ratingRootLayout);
        }
    }

    // Now define the view holder for Header list item
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for the header row, view type 2, with the title, a more-info link and the
         * next-topic line.
         */
        public final View mView;
        public TeacherListDB mItem;
        public TextView moreInfo;

        public TextView titleText;
        public RelativeLayout nextTopicRL;
        public TextView nextTopicTV;

        public HeaderViewHolder(View view) {
            super(view);
            mView = view;
            moreInfo = (TextView) view.findViewById(R.id.moreInfo);
            titleText = (TextView) view.findViewById(R.id.titleText);
            nextTopicRL = (RelativeLayout) view.findViewById(R.id.nextTopicRL);
            nextTopicTV = (TextView) view.findViewById(R.id.nextTopicTV);
        }
    }

    // Now define the view holder for Session list item
    public class SessionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for a pending or active session card, view type 3.
         */
        public final View mView;
        public TeacherListDB mItem;

        public LinearLayout pendingSessionLayout;
        public TextView pendingDate, pendingTime, pendingTopic, pendingDuration,pendingTitle;
        public CardView pendingCard;
        public CharSequence defaultPendingTitle;

        public SessionViewHolder(View view) {
            super(view);
            mView = view;
            pendingSessionLayout = (LinearLayout) view.findViewById(R.id.pendingSessionLayout);
            pendingTime = (TextView) view.findViewById(R.id.time);
            pendingDate = (TextView) view.findViewById(R.id.date);
            pendingDuration = (TextView) view.findViewById(R.id.duration);
            pendingTopic = (TextView) view.findViewById(R.id.topic);
            pendingCard = (CardView) view.findViewById(R.id.pendingCard);
            pendingTitle = (TextView) view.findViewById(R.id.pendingTitle);
            // The layout's own title is saved before any bind changes it, so a recycled holder
            // that showed the active-session title can be set back.
            defaultPendingTitle = pendingTitle.getText();
        }
    }

    // Now define the view holder for History list item
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for the credits and past-sessions card, view type 4.
         */
        public final View mView;
        public TeacherListDB mItem;

        public LinearLayout sessionHistoryLayout, revisionLayout, creditsLayout;
        public TextView availableCredits, creditsButton, revisionHistory, revisionButton, buyCreditButton;

        public View historyDivider;

        public HistoryViewHolder(View view) {
            super(view);
            mView = view;
            sessionHistoryLayout = (LinearLayout) view.findViewById(R.id.sessionHistoryLayout);
            revisionLayout = (LinearLayout) view.findViewById(R.id.revisionLayout);
            revisionHistory = (TextView) view.findViewById(R.id.oldSessionCount);
            revisionButton = (TextView) view.findViewById(R.id.revisionButton);
            historyDivider = (View) view.findViewById(R.id.historyDivider);
            availableCredits = (TextView) view.findViewById(R.id.totalCredits);
            creditsButton = (TextView) view.findViewById(R.id.creditsButton);
            creditsLayout = (LinearLayout) view.findViewById(R.id.creditsLayout);
            buyCreditButton = (TextView) view.findViewById(R.id.buyCredit);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Maps view type to layout and holder: 1 teacher card, 2 header, 3 session card, 4 credits
        // and history card. Each layout is inflated with attachToRoot false because RecyclerView
        // attaches the view itself.
        switch (viewType) {
            case 1: {
                // We have to inflate a different layout for the normal list items
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teacher_item, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            }
            case 2: {
                // We have to inflate a different layout for the header list items
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teacher_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            }
            case 3: {
                // We have to inflate a different layout for the pending session list item
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teacher_pending_session, parent, false);
                viewHolder = new SessionViewHolder(view);
                break;
            }
            case 4: {
                // We have to inflate a different layout for the session credit list items
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teacher_history, parent, false);
                viewHolder = new HistoryViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The entry is read from the displayed list; the switch uses the holder's view type, which
        // matches this entry's itemType because the holder was created for that type.
        final TeacherListDB item = teachers.get(position);
        switch (holder.getItemViewType()) {
            case 1:
                // Cast the generic holder to ViewHolder
                final ViewHolder teacherHolder = (ViewHolder) holder;
                teacherHolder.mItem = item;

                teacherHolder.name.setText(item.name);
                teacherHolder.location.setText(item.city + ", " + item.country);
                // Only 0 counts as offline for the status dot; any other value turns it green.
                if (item.isOnline == 0) {
                    teacherHolder.onlineStatus.setColorFilter(ContextCompat.getColor(activity, R.color.grey_7));
                } else {
                    teacherHolder.onlineStatus.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green));
                }

                teacherHolder.exp.setText(item.totalExp + " experience");

                // Speciality and type labels use GONE when missing, which also removes their space
                // from the card.
                if (CAUtility.isValidString(item.speciality)) {
                    teacherHolder.speciality.setText(item.speciality);
                    teacherHolder.speciality.setVisibility(View.VISIBLE);
                } else {
                    teacherHolder.speciality.setVisibility(View.GONE);
                }

                if (CAUtility.isValidString(item.teacherType)) {
                    teacherHolder.type.setText(item.teacherType);
                    teacherHolder.type.setVisibility(View.VISIBLE);
                } else {
                    teacherHolder.type.setVisibility(View.GONE);
                }

                // The review count appears in brackets only when positive, e.g. 12 shows (12);
                // zero or less hides it.
                if (item.reviews > 0) {
                    teacherHolder.reviews.setText("(" + item.reviews + ")");
                    teacherHolder.reviews.setVisibility(View.VISIBLE);
                } else {
                    teacherHolder.reviews.setVisibility(View.GONE);
                }

                String rating = item.rating;
                Log.i("TeacherListTesting", "rating = " + rating);
                // Width and visibility are reset before the checks because holders are recycled;
                // without this a card with no rating would keep the star bar of the card bound
                // before it.
                teacherHolder.ratingLayout.getLayoutParams().width = 0;
                teacherHolder.ratingRootLayout.setVisibility(View.GONE);
                // A rating that fails CAUtility.isValidString or equals -1 leaves the bar hidden,
                // and so does a parsed value of zero or less.
                if (CAUtility.isValidString(rating) && !"-1".equalsIgnoreCase(rating)) {
                    float c = Float.valueOf(rating);
                    Log.i("TeacherListTesting", "c = " + c);

                    if (c > 0) {
                        Log.i("TeacherListTesting", "2c = " + c);

                        // The bar width grows with the rating at 10 units per point times screen
                        // density, so a rating of 4.5 at density 2.0 gives (int)(4.5 * 10 * 2.0) =
                        // 90 pixels.
                        teacherHolder.ratingLayout.getLayoutParams().width = (int) (c * 10 * CAUtility.getDensity(activity));
                        teacherHolder.ratingRootLayout.setVisibility(View.VISIBLE);
                    }
                }

                teacherHolder.classCount.setText(item.classesTaken);
                try {
                    // Zero, negative or missing prices show free in both fields; a price that
                    // cannot be parsed throws NumberFormatException inside the try and reaches the
                    // same free text through the catch.
                    if (CAUtility.isValidString(item.price) && !(Float.valueOf(item.price) <= 0)) {
                        float price = Float.valueOf(item.price);
                        // price % 1 is the fractional part, so whole prices drop the trailing .0:
                        // 250 shows the currency followed by 250, while 99.5 keeps its decimals.
                        float fractionalPart = price%1;
                        if(fractionalPart==0){
                            teacherHolder.priceCount.setText(item.currency + (int) price);
                        }else {
                        teacherHolder.priceCount.setText(item.currency + price);
                        }

                        // The second figure is half the price, formatted by its own whole-number
                        // check. "250" shows 250 and 125, "99" shows 99 and 49.5, and "99.5" shows
                        // 99.5 and 49.75.
                        float time = price / 2.0f;
                        if(time%1==0){
                            teacherHolder.timeCount.setText(item.currency + (int) time);
                        }else {
                            teacherHolder.timeCount.setText(item.currency + time);
                        }
                    } else {
                        teacherHolder.timeCount.setText("free");
                        teacherHolder.priceCount.setText("free");
                    }
                } catch (Exception e) {
                    // The stack trace is printed only in debug mode; either way the row still
                    // shows free.
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    teacherHolder.timeCount.setText("free");
                    teacherHolder.priceCount.setText("free");
                }

                // The about-me text collapses when empty so the card leaves no blank gap.
                if (CAUtility.isValidString(item.aboutme)) {
                    teacherHolder.aboutMe.setText(item.aboutme);
                    teacherHolder.aboutMe.setVisibility(View.VISIBLE);
                } else {
                    teacherHolder.aboutMe.setVisibility(View.GONE);
                }


                // Online teachers get the talk-now button and offline ones the profile button, so
                // exactly one of the two is visible.
                if (item.isOnline == 1) {
                    teacherHolder.talkNow.setVisibility(View.VISIBLE);
                    teacherHolder.profile.setVisibility(View.GONE);
                } else {
                    teacherHolder.talkNow.setVisibility(View.GONE);
                    teacherHolder.profile.setVisibility(View.VISIBLE);
                }
                // Chips are removed first because a recycled holder still holds the previous
                // teacher's chips; the row stays hidden unless at least one chip is added.
                teacherHolder.specialities.setVisibility(View.GONE);
                teacherHolder.specialities.removeAllViews();
                if (CAUtility.isValidString(item.speciality)) {
                    // The speciality string is split on commas without trimming, so Grammar, IELTS
                    // gives two chips, the second starting with a space.
                    String specialityArray[] = item.speciality.split(",");
                    if (specialityArray != null && specialityArray.length > 0) {
                        for (int i = 0; i < specialityArray.length; i++) {
                            // Each chip is inflated against the flow layout to get its layout
                            // params but not attached, then added explicitly; its first child must
                            // be the TextView that receives the text.
                            LinearLayout layout = (LinearLayout) LayoutInflater.from(teacherHolder.specialities.getContext())
                                    .inflate(R.layout.speciality_item_list, teacherHolder.specialities, false);
                            ((TextView) layout.getChildAt(0)).setText(specialityArray[i]);
                            teacherHolder.specialities.addView(layout);
                        }
                        teacherHolder.specialities.setVisibility(View.VISIBLE);
                    }
                }

                // The avatar placeholder shows while the image loads and the result is cropped to
                // a circle; passing the activity ties the request to its lifecycle.
                Glide.with(activity)
                        .load(item.image)
                        .apply(RequestOptions.placeholderOf(R.drawable.avataar_profile))
                        .apply(RequestOptions.circleCropTransform())
                        .into(teacherHolder.image);

                // The expanded state lives on the entry, not the holder, so a card keeps its open
                // or closed state when scrolled away and rebound; the arrow icon is turned 180
                // degrees while open.
                if (item.isDetailsVisible) {
                    teacherHolder.detailsLayout.setVisibility(View.VISIBLE);
                    teacherHolder.detailsIcon.setRotation(180f);
                } else {
                    teacherHolder.detailsLayout.setVisibility(View.GONE);
                    teacherHolder.detailsIcon.setRotation(0f);
                }
                teacherHolder.profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled before calling the listener, so a second tap while openSlotList
                        // is running is ignored.
                        teacherHolder.profile.setEnabled(false);
                        if (interactionListener != null) {
                            interactionListener.openSlotList(teacherHolder.mItem);
                        }

                        // Prevents multiple clicks by disabling the view for 1 second
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                teacherHolder.profile.setEnabled(true);
                            }
                        }, 1000);
                    }
                });
                teacherHolder.talkNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (interactionListener != null) {
                            // Same action as the profile button, which is shown instead of this
                            // one when the teacher is offline.
                            interactionListener.openSlotList(teacherHolder.mItem);
                        }
                    }
                });
                // Tapping anywhere else on the card reports the whole entry through
                // onListFragmentInteraction.
                teacherHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (interactionListener != null) {
                            interactionListener.onListFragmentInteraction(teacherHolder.mItem);
                        }
                    }
                });
                teacherHolder.details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is flipped on the entry and the section toggled at once, then
                        // the row is rebound so the arrow rotation set during binding matches.
                        // position is the value captured when this card was bound.
                        if (item.isDetailsVisible) {
                            item.isDetailsVisible = false;
                            teacherHolder.detailsLayout.setVisibility(View.GONE);
                        } else {
                            item.isDetailsVisible = true;
                            teacherHolder.detailsLayout.setVisibility(View.VISIBLE);
                        }
                        // Writing the same object back leaves the list contents as they were;
                        // notifyItemChanged is what triggers the rebind.
                        teachers.set(position, item);
                        notifyItemChanged(position);
                    }
                });
                teacherHolder.detailsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same toggle as the details text, so either the label or the arrow opens
                        // and closes the section.
                        if (item.isDetailsVisible) {
                            item.isDetailsVisible = false;
                            teacherHolder.detailsLayout.setVisibility(View.GONE);
                        } else {
                            item.isDetailsVisible = true;
                            teacherHolder.detailsLayout.setVisibility(View.VISIBLE);
                        }
                        teachers.set(position, item);
                        notifyItemChanged(position);
                    }
                });
                break;

            case 2:
                // Cast the generic holder to HeaderViewHolder
                final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.mItem = item;
                // The title comes from the entry's extraTitle, and the more-info link reports the
                // header entry itself to the listener.
                headerHolder.titleText.setText(item.extraTitle);
                // The topic row is shown only while a next topic is set, and hidden otherwise.
                if (!TextUtils.isEmpty(nextTopic)) {
                    headerHolder.nextTopicTV.setText("Topic for next class: " + nextTopic);
                    headerHolder.nextTopicRL.setVisibility(View.VISIBLE);
                } else {
                    headerHolder.nextTopicRL.setVisibility(View.GONE);
                }
                headerHolder.moreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (interactionListener != null) {
                            interactionListener.onListFragmentInteraction(headerHolder.mItem);
                        }
                    }
                });

                break;

            case 3:
                // Cast the generic holder to SessionViewHolder
                final SessionViewHolder sessionHolder = (SessionViewHolder) holder;
                sessionHolder.mItem = item;

                // Date, time, topic and duration are shown exactly as the strings stored on the
                // entry, with no formatting.
                sessionHolder.pendingDate.setText(item.pendingDate);
                sessionHolder.pendingTime.setText(sessionHolder.mItem.pendingTime);
                sessionHolder.pendingTopic.setText(sessionHolder.mItem.pendingTopic);
                sessionHolder.pendingDuration.setText(sessionHolder.mItem.pendingDuration);

                // An active session opens the live class through the deep-link screen, passing a
                // URL that ends in the meeting id and isCalledFromApp as the string true; any
                // other session opens the wait screen with just the meeting id.
                sessionHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sessionHolder.mItem.isActiveSession) {
                            String url = "https://app.example/liveclass/" + sessionHolder.mItem.meetingId;
                            Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                            intent.putExtra("isCalledFromApp", "true");
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, TeacherSessionWaitActivity.class);
                            intent.putExtra("meetingId", sessionHolder.mItem.meetingId);
                            activity.startActivity(intent);
                        }
                    }
                });

                // Active sessions get their own title; otherwise the layout's original title is
                // restored.
                if (sessionHolder.mItem.isActiveSession) {
                    sessionHolder.pendingTitle.setText("Active session : ");
                } else {
                    sessionHolder.pendingTitle.setText(sessionHolder.defaultPendingTitle);
                }
                break;

            case 4:
                final HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
                historyViewHolder.mItem = item;
                // Credits are a float and whole values drop the .0, so 5.0 shows 5 while 2.5 stays
                // 2.5. The value is read from the list by position, which is the same entry as
                // item.
                float creditCount = teachers.get(position).totalCredits;
                String credits = String.valueOf(creditCount);
                if ((creditCount % 1) == 0) {
                    int creditsInt = (int) creditCount;
                    credits = String.valueOf(creditsInt);
                }

                historyViewHolder.creditsLayout.setVisibility(View.VISIBLE);
                // With exactly zero credits the buy button replaces the credit-history button; any
                // other value shows the history button.
                if (historyViewHolder.mItem.totalCredits == 0) {
                    historyViewHolder.creditsButton.setVisibility(View.GONE);
                    historyViewHolder.buyCreditButton.setVisibility(View.VISIBLE);
                } else {
                    historyViewHolder.creditsButton.setVisibility(View.VISIBLE);
                    historyViewHolder.buyCreditButton.setVisibility(View.GONE);
                }
                // Locale.US keeps the formatting the same whatever the device language; the credit
                // count is passed in already converted to text.
                historyViewHolder.availableCredits.setText(String.format(Locale.US, activity.getString(R.string.total_credits), credits));

                // The past-sessions row and its divider appear only when at least one earlier
                // session exists.
                if (historyViewHolder.mItem.oldSessionCount > 0) {
                    historyViewHolder.historyDivider.setVisibility(View.VISIBLE);
                    historyViewHolder.revisionLayout.setVisibility(View.VISIBLE);
                    historyViewHolder.revisionHistory.setText(String.format(Locale.US, activity.getString(R.string.session_taken), historyViewHolder.mItem.oldSessionCount));
                } else {
                    historyViewHolder.historyDivider.setVisibility(View.GONE);
                    historyViewHolder.revisionLayout.setVisibility(View.GONE);
                }
                // The revision button and the whole revision row both open revision history, just
                // as the credits button and the whole credits row both open credit history, so the
                // larger tap area works too.
                historyViewHolder.revisionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (interactionListener != null) {
                            interactionListener.openRevisionHistory();
                        }
                    }
                });
                historyViewHolder.revisionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (interactionListener != null) {
                            interactionListener.openRevisionHistory();
                        }
                    }
                });
                historyViewHolder.creditsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (interactionListener != null) {
                            interactionListener.openCreditHistory();
                        }
                    }
                });
                historyViewHolder.creditsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (interactionListener != null) {
                            interactionListener.openCreditHistory();
                        }
                    }
                });
                historyViewHolder.buyCreditButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (interactionListener != null) {
                            interactionListener.openBuyCreditScreen();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so after a search only the matching rows are counted.
        return teachers.size();
    }

    /**
     * Replaces both lists with fresh copies, so any active search result is dropped until the
     * filter runs again, and redraws every row.
     */
    public void refreshAllItem(List<TeacherListDB> teachers, String nextTopic) {
        this.allTeachers = new ArrayList<>(teachers);
        this.teachers = new ArrayList<>(teachers);
        this.nextTopic = nextTopic;
        notifyDataSetChanged();
    }

    /**
     * Replaces both lists like refreshAllItem but redraws only row i; other rows are not rebound,
     * so changes elsewhere in the new list stay off screen until those rows are bound again.
     */
    public void refreshItemAtIndex(List<TeacherListDB> teachers, int i, String nextTopic) {
        this.allTeachers = new ArrayList<>(teachers);
        this.teachers = new ArrayList<>(teachers);
        this.nextTopic = nextTopic;
        notifyItemChanged(i);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public class JobFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread and then calls publishResults on the main
            // thread with the returned results.
            FilterResults results = new FilterResults();
            // A null or empty query returns allTeachers itself rather than a copy, so afterwards
            // teachers and allTeachers are the same list object.
            if (constraint != null && constraint.length() > 0) {
                List<TeacherListDB> filterList = new ArrayList<>();
                // Every entry, header and session rows included, is matched the same way: it stays
                // if name, speciality, city, country, totalExp, teacherType or helloCode contains
                // the query, ignoring case. For example lon keeps a teacher whose city is London,
                // and an entry with all those fields null is always dropped.
                for (int i = 0; i < allTeachers.size(); i++) {
                    TeacherListDB teacherDB = allTeachers.get(i);
                    String name = teacherDB.name;
                    String speciality = teacherDB.speciality ;
                    String city = teacherDB.city ;
                    String country = teacherDB.country ;
                    String exp = teacherDB.totalExp;
                    String type = teacherDB.teacherType;
                    String otherlang = teacherDB.helloCode;
                    if (!(name == null && speciality == null && city == null && country == null && exp == null && type == null && type == null && otherlang == null) && (
                            (name != null && name.toLowerCase().contains(constraint.toString().toLowerCase()) || // Filter by name
                                    speciality != null && speciality.toLowerCase().contains(constraint.toString().toLowerCase())||
                                    city != null && city.toLowerCase().contains(constraint.toString().toLowerCase())||
                                    country != null && country.toLowerCase().contains(constraint.toString().toLowerCase())||
                                    exp != null && exp.toLowerCase().contains(constraint.toString().toLowerCase())||
                                    type != null && type.toLowerCase().contains(constraint.toString().toLowerCase())||
                                    otherlang != null && otherlang.toLowerCase().contains(constraint.toString().toLowerCase())))) {
                        filterList.add(teacherDB);
                    }
                }
                // Matches keep the order they had in allTeachers.
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = allTeachers.size();
                results.values = allTeachers;
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list is swapped wholesale and every row redrawn, since the result can
            // differ in length from what was shown.
            teachers = (List<TeacherListDB>) results.values;
            notifyDataSetChanged();
        }
    }
}
