/*
 * Shows a scrollable list of teachers read from the local database on a background task and
 * refreshes it when local sync broadcasts arrive. The first successful load while online also
 * enqueues one forced download of the teacher and course lists, and loading can restart on later
 * sync broadcasts. Tapping a teacher stores it in selectedTeacher. A teacher offering a demo then
 * goes through a credits fetch whose callback decides whether to open the slot-booking screen; any
 * other teacher triggers a background callback request to the server. The receiver is registered
 * in onCreateView and released in onDestroyView, which also cancels any running load.
 */
package com.SyleNex.landingpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CAFlowLayout;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.course.advanced.service.PremiumTeacherListDownload;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.teachers.ChooseTeacherSlotActivity;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the host fragment and as a P2CreditsUpdateListener; its own onCreditsUpdate and the
 * creditsListener field both route to handleBookingRequest.
 */
public class TeacherListFragment extends CAFragment implements P2CreditsUpdateListener {
    public RecyclerView teacherRecyclerView;
    public ProgressBar progressBar;
    public TextView registrationText;
    /**
     * Holds the most recent non-empty list from TeacherLoadTask; it is replaced, not merged, on
     * each successful load.
     */
    public ArrayList<TeacherListDB> teacherList;
    public TeacherLoadTask teacherLoadTask;
    /**
     * Set once the forced download has been enqueued and never cleared here, so each fragment
     * instance requests at most one forced refresh.
     */
    public boolean isDownloadStarted=false;
    /**
     * Shared between a row click and the asynchronous credits callback, so handleBookingRequest
     * books whichever teacher was tapped last; bindTeacherList seeds it with the first list item.
     */
    public TeacherListDB selectedTeacher;
    public SyncReceiver syncReceiver;
    public String videoName="Hello%20English%20Proplatinum.mp4";
    public float heightDp=0.0f;
    public float density = 0.0f;

    public float widthDp=0.0f;

    /**
     * Read from the "isCalledFromActivity" argument; when true the fragment starts loading itself
     * in onCreateView.
     */
    public boolean isCalledFromActivity=false;
    public ImageView playShadow;
    public ImageView playButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_list,container,false);

        teacherRecyclerView = (RecyclerView) view.findViewById(R.id.teachersRV);
        progressBar = (ProgressBar) view.findViewById(R.id.teacherProgressBar);
        registrationText = (TextView) view.findViewById(R.id.teacherRegistrationTV);
        playShadow = (ImageView) view.findViewById(R.id.playShadow);
        playButton = (ImageView) view.findViewById(R.id.playButton);
        Log.d("TEacherInfo","onCerate ");

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

         // Converts the screen size from pixels to dp, e.g. 1080 px wide at density 3.0 gives
         // widthDp 360.
         density  = getResources().getDisplayMetrics().density;
         heightDp = outMetrics.heightPixels / density;
         widthDp = outMetrics.widthPixels / density;
        Bundle bundle = getArguments();
        // Without the argument the flag stays false and loading waits for a setVisibility(true)
        // call or a sync broadcast.
        if(bundle!=null && bundle.containsKey("isCalledFromActivity")){
            isCalledFromActivity = bundle.getBoolean("isCalledFromActivity");
        }

        // The clickable and coloured spans cover the last 10 characters of this string, so it must
        // be at least 10 characters long or setSpan throws.
        String regisTxt = getString(R.string.apply_as_teacher);
        SpannableString spannableString = new SpannableString(regisTxt);
        final ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.ca_green));
        // The last 10 characters of the text act as the registration link
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Log.d("Clickckc", "click called ");
                openRegistrationForm();
            }
        },regisTxt.length()-10,regisTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundSpan,regisTxt.length()-10,regisTxt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registrationText.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the coloured
        // text would not respond.
        registrationText.setMovementMethod(LinkMovementMethod.getInstance());

        // The null check keeps the receiver from being registered twice while it is still live;
        // onDestroyView nulls it so the next created view registers it again.
        if(syncReceiver==null) {
            syncReceiver=new SyncReceiver();
            IntentFilter intentFilter=new IntentFilter("com.syleNex.teacherList.sync");
            IntentFilter intentFilter2 = new IntentFilter("P2CreditsManager.ActionCreditsDidUpdate");

            IntentFilter intentFilter3 = new IntentFilter("com.syleNex.courseList.sync");
            // One receiver instance serves three actions: teacher-list sync, credits update and
            // course-list sync.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver,intentFilter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, intentFilter2);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, intentFilter3);
        }

        // Starts the first load immediately when the fragment is hosted directly rather than
        // through a pager.
        if(isCalledFromActivity){
            setVisibility(true);
        }
        return view;
    }

    /**
     * Splits broadcasts in two: a credits update only reads the private-class credit, and every
     * other registered action (teacher or course list sync) restarts the teacher load.
     */
    public class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null && "P2CreditsManager.ActionCreditsDidUpdate".equals(intent.getAction())){
                P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
            }else {
                Log.d("PremiumPlanFetch", "onREceive PlansSyncReceiver ");
                // Cancelling the previous task first means a burst of broadcasts ends with only
                // the newest task allowed to post its result.
                if (teacherLoadTask != null) {
                    teacherLoadTask.cancel(true);
                }
                teacherLoadTask = new TeacherLoadTask();
                teacherLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Passed to P2CreditsManager.fetch in onTeacherClicked; whatever the error argument holds, the
     * callback still proceeds to handleBookingRequest.
     */
    public P2CreditsUpdateListener creditsListener = new P2CreditsUpdateListener() {
        @Override
        public void onCreditsUpdate(@NonNull Set<P2Credit> p2Credits, @Nullable String error) {
            handleBookingRequest();
        }
    };

    /**
     * Decides the booking path from the private-class credit: with credits left it logs a
     * non-trial booking and opens the slot list; with none, a user in the trial period gets a
     * toast and no booking, and anyone else still goes to the slot list.
     */
    public final void handleBookingRequest() {
        P2Credit credit =  P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
        // A missing credit object is handled the same as zero credits left.
        if(credit != null && credit.left() > 0){
            trackLiveClassBooking(false);
            openSlotList(selectedTeacher);
            return;
        }

        // Trial users with no private-class credit are stopped here; the event is tracked with
        // isTrialPeriod=true before the toast.
        if(CAProUtility.isInTrialPeriod(getActivity())){
            trackLiveClassBooking(true);
            CAUtility.showToast(getString(R.string.class_notbooked_trial));
        }else{
            // Outside the trial this path opens the slot list without recording a booking event.
            openSlotList(selectedTeacher);
        }
    }

    /**
     * Opens the teacher application form in the in-app deeplink screen, passing the same address
     * under both "url" and "data".
     */
    public final void openRegistrationForm() {
        Intent intent = new Intent(getActivity(), NewDeeplinkUtility.class);
        Bundle bundle = new Bundle();
        bundle.putString("isCalledFromApp", "true");
        bundle.putString("url", "https://forms.example/apply-as-teacher");
        bundle.putString("data", "https://forms.example/apply-as-teacher");
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Records the booking tap twice, once through CAUtility.event and once through
     * CAAnalyticsUtility using the map's string form; any failure is swallowed so booking
     * continues.
     */
    public final void trackLiveClassBooking(boolean isTrialPeriod) {
        try {
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("isTrialPeriod", "" + isTrialPeriod);
            CAUtility.event(getActivity(), "LiveClassBookCLicked", dataMap);
            CAAnalyticsUtility.sendEvent("Premium", "LiveClassBookCLicked", dataMap.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the cached teacher list off the main thread and reports through its Boolean result
     * whether anything was found.
     */
    public class TeacherLoadTask extends AsyncTask<Void,Void,Boolean>{
        private ArrayList<TeacherListDB> loadedList;

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                // Read on a pool thread and handed to teacherList in onPostExecute, which a
                // cancelled task skips.
                loadedList = TeacherListDB.getList();
                // An empty list and a failed read both fall through to false, so the current list
                // stays on screen.
                if(loadedList.size()>0)
                    return true;
            }catch (Exception e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean value) {
            super.onPostExecute(value);
            // Only a non-empty result replaces the list and hides the spinner; on false the
            // spinner state is left as it was.
            if(value){
                P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
                registrationText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The list read on the pool thread is assigned to the shared field here, on the
                // main thread, before binding.
                teacherList = loadedList;
                bindTeacherList();
            }
            // Force a single background refresh of the teacher and course lists
            if(CAUtility.isConnectedToInternet(getActivity())) {
                // Checked on every load, but because the flag is never reset only the first load
                // that finds a connection enqueues work.
                if (!isDownloadStarted) {
                    isDownloadStarted=true;
                    progressBar.setVisibility(View.VISIBLE);
                    Intent downloadIntent = new Intent();
                    // The same intent, carrying isForceSync=true, is handed to both download
                    // services.
                    downloadIntent.putExtra("isForceSync", true);
                    PremiumTeacherListDownload.enqueueWork(getActivity(), downloadIntent);
                    PremiumCourseListDownloadService.enqueueWork(getActivity(), downloadIntent);

                }
            }
        }
    }

    /**
     * Each time the fragment becomes visible the cached list is re-read, cancelling any load still
     * running.
     */
    @Override
    public void setVisibility(boolean isVisible) {
        super.setVisibility(isVisible);
        if(isVisible){
            if (teacherLoadTask != null) {

                teacherLoadTask.cancel(true);
            }

            teacherLoadTask = new TeacherLoadTask();
            teacherLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Same effect as creditsListener, for callers that register the fragment itself as the
     * listener.
     */
    @Override
    public void onCreditsUpdate(@NonNull Set<P2Credit> p2Credits, @Nullable String error) {
        handleBookingRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEacherInfo","onDestroy ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("TEacherInfo","onStop ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("TEacherInfo","onPause ");
    }

    /**
     * Tears down what onCreateView set up, so a task finishing later does not touch views that are
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (teacherLoadTask != null) {
            teacherLoadTask.cancel(true);
        }

        // A single unregisterReceiver call removes the receiver from all three filters it was
        // registered with.
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }

    }

    /**
     * Logs the teacher tap, then opens the slot chooser for one class; the analytics block is
     * wrapped so its failure cannot stop navigation.
     */
    public void openSlotList(TeacherListDB item){
        try{
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("TeacherHelloCode", item.helloCode);
            dataMap.put("analyticsVersion", "v2");
            CAUtility.event(getActivity(), "TeacherInListClicked", dataMap);
            CAAnalyticsUtility.sendEvent("Teacher", item.helloCode, "TeacherInListClicked");

        }catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        Intent intent=new Intent(getActivity(),ChooseTeacherSlotActivity.class);
        // Mutates the list item itself before it is put into the intent, so the row object also
        // carries numberofClasses=1 afterwards.
        item.numberofClasses=1;
        intent.putExtra("calledFrom","upcoming");
        intent.putExtra("item",item);
        intent.putExtra("callFromSlot",true);
        // Request code 512 is shared with the public-profile launch in the adapter.
        startActivityForResult(intent,512);
        getActivity().overridePendingTransition(R.anim.right_in,R.anim.left_out);
    }

    /**
     * Binds TeacherListDB rows into cards; it has a single view type, so each row uses
     * fragment_teacher_item.
     */
    public class TeacherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public ArrayList<TeacherListDB> items;
        public TeacherListAdapter(ArrayList<TeacherListDB> items){
            this.items=items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            // getItemViewType always returns 1, so this branch is the only one ever taken.
            if(viewType==1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teacher_item,parent,false);

                viewHolder = new ViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * Swaps in a new backing list and redraws every row; bindTeacherList builds a fresh
         * adapter instead.
         */
        public void refreshValues(ArrayList<TeacherListDB> teacherListDBS) {
            this.items=teacherListDBS;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

            if(viewHolder.getItemViewType()==1) {
                final ViewHolder holder = (ViewHolder) viewHolder;
                // Reads the item by the holder's adapter position rather than the position
                // argument.
                holder.mItem=items.get(viewHolder.getAdapterPosition());
                Log.d("TcherDemoCHanges","holder.mItem is "+holder.mItem.toString());
                int isDemoExist = holder.mItem.isDemoAvailable;

                // Every piece of row state is reset before being set again, because recycled
                // holders keep whatever the previous row left on them.
                holder.demoPrice.setVisibility(View.GONE);
                if (isDemoExist== 1) {
                    holder.profile.setText("BOOK A DEMO");
                    // A demo price is shown only when the demo class type is "2" and the teacher
                    // has a demo price string.
                    if ("2".equalsIgnoreCase(CAUtility.getDemoClassType()) && CAUtility.isValidString(holder.mItem.demoPrice)) {

                        String demoClassPrice = holder.mItem.demoPrice;
                        String privateClassPrice = holder.mItem.classPrice;
                        String currency = holder.mItem.currency;
                        if (CAUtility.isValidString(privateClassPrice)) {
                            // Both prices must parse as floats; a non-numeric string throws
                            // NumberFormatException here.
                            float demoPrice = Float.valueOf(demoClassPrice);
                            float privatePrice = Float.valueOf(privateClassPrice);
                            // Example: currency "$", class price "12.6", demo "5" gives rounded 13
                            // and demoRound 5, text "$13 $5 Demo Price", with blue strikethrough
                            // over the first three characters "$13".
                            if (demoPrice < privatePrice) {
                                int rounded = Math.round(privatePrice);

                                String str = "";
                                str = currency + rounded;
                                int demoRound = Math.round(demoPrice);
                                str = str + " " + currency + demoRound + " Demo Price";
                                SpannableString spanString = new SpannableString(str);
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_blue));

                                // Strike through the regular class price
                                spanString.setSpan(foregroundColorSpan, 0, (currency + rounded).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                spanString.setSpan(new StrikethroughSpan(), 0, (currency + rounded).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                holder.demoPrice.setText(spanString);
                            } else {
                                // When the demo is not cheaper, the raw demo price string is shown
                                // unrounded with a space after the currency.
                                holder.demoPrice.setText(currency + " " + demoClassPrice + " Demo Price");

                            }
                        } else {
                            holder.demoPrice.setText(currency + " " + demoClassPrice + " Demo Price");
                        }
                        holder.demoPrice.setVisibility(View.VISIBLE);
                    }
                } else {

                    holder.profile.setText("BOOK SESSION");
                }

                // Re-enables the row and button by default so a recycled row that showed "No slot"
                // does not stay disabled.
                holder.profile.setEnabled(true);
                holder.mView.setEnabled(true);
                holder.exp.setText((holder.mItem.totalExp)+" experience");

                holder.slot.setVisibility(View.GONE);
                holder.profile.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_green));

                // An empty slotCount leaves the slot label hidden; the string "0" turns the button
                // into a red, disabled "No slot"; any other value is shown as "N slots available".
                if(CAUtility.isValidString(holder.mItem.slotCount)){
                    if("0".equalsIgnoreCase(holder.mItem.slotCount)){
                        holder.profile.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_red));
                        holder.profile.setText("No slot");
                        holder.profile.setEnabled(false);
                        holder.mView.setEnabled(false);
                    }
                    else {
                        holder.slot.setText(holder.mItem.slotCount+" slots available");
                        holder.exp.setText((holder.mItem.totalExp)+" experience");
                        holder.slot.setVisibility(View.VISIBLE);

                    }
                }
                holder.name.setText(holder.mItem.name);
                holder.location.setText(holder.mItem.city+", "+holder.mItem.country);
                if (holder.mItem.isOnline==0){
                    holder.onlineStatus.setColorFilter(ContextCompat.getColor(getActivity(),R.color.grey_7));
                }
                else
                    holder.onlineStatus.setColorFilter(ContextCompat.getColor(getActivity(),R.color.ca_green));

                if(CAUtility.isValidString(holder.mItem.speciality)) {
                    holder.speciality.setText(holder.mItem.speciality);
                    holder.speciality.setVisibility(View.VISIBLE);
                }else{
                    holder.speciality.setVisibility(View.GONE);
                }

                if(CAUtility.isValidString(holder.mItem.teacherType)) {
                    holder.type.setText(holder.mItem.teacherType);
                    holder.type.setVisibility(View.VISIBLE);
                }else{
                    holder.type.setVisibility(View.GONE);
                }

                // Zero or negative review counts hide the label instead of showing "(0)".
                if(holder.mItem.reviews>0){
                    holder.reviews.setText("("+holder.mItem.reviews+")");
                    holder.reviews.setVisibility(View.VISIBLE);

                }else{
                    holder.reviews.setVisibility(View.GONE);
                }


                holder.onlineStatus.setVisibility(View.GONE);
                String ratingString = holder.mItem.rating;
                holder.ratingRootLayout.setVisibility(View.GONE);
                // A rating of "-1", an empty value or a non-positive number hides the rating
                // block; "4.26" would display as "4.3".
                if(CAUtility.isValidString(ratingString)&&!"-1".equalsIgnoreCase(ratingString)){
                    float rating = Float.valueOf(ratingString);
                    if(rating>0) {
                        String str = String.format("%.1f", Float.valueOf(rating));
                        Log.i("TeacherListTesting", "str = " + str);
                        holder.ratingValTV.setText("" + str);
                        holder.ratingRootLayout.setVisibility(View.VISIBLE);
                    }

                }

                holder.classCount.setText(holder.mItem.classesTaken);

                // Chips are cleared first so a recycled row does not append to the previous
                // teacher's specialities.
                holder.specialities.setVisibility(View.GONE);
                holder.specialities.removeAllViews();
                if(CAUtility.isValidString(holder.mItem.speciality)){
                    // Splits on commas without trimming, so "Grammar, IELTS" gives two chips, the
                    // second with a leading space.
                    String[] specialities=holder.mItem.speciality.split(",");
                    if(specialities!=null && specialities.length>0) {

                        for (int i = 0; i < specialities.length; i++) {
                            LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(holder.specialities.getContext()).inflate(R.layout.speciality_item_list,holder.specialities,false);
                            TextView textView= (TextView) linearLayout.getChildAt(0);
                            textView.setText(""+specialities[i]);
                            holder.specialities.addView(linearLayout);

                        }
                        holder.specialities.setVisibility(View.VISIBLE);

                    }

                }
                // Loads the avatar as a circle, showing the default avatar drawable until the
                // image arrives.
                Glide.with(getActivity()).load(holder.mItem.image).placeholder(R.drawable.avataar_profile).circleCrop().into(holder.image);

                // The card and the booking button both go through onTeacherClicked, while the
                // avatar opens the public profile.
                holder.teacherCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTeacherClicked(holder.mItem);
                    }
                });

                // Opens the teacher's public profile using the row's name, code and image.
                holder.userImageRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("friendName", holder.mItem.name);
                        bundle.putBoolean("isCalledFromSearch", true);
                        bundle.putString("helloCode", holder.mItem.helloCode);
                        bundle.putBoolean("calledFromPractice", true);
                        bundle.putString("transitionName", "sender_image");
                        bundle.putInt("selectedPage", 1);
                        bundle.putString("avatarName", holder.mItem.image);
                        Intent intent1 = new Intent(getActivity(), UserPublicProfile.class);
                        intent1.putExtras(bundle);
                        startActivityForResult(intent1, 512);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    }
                });

                holder.profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        onTeacherClicked(holder.mItem);
                    }
                });

            }

        }

        /**
         * Stores the tapped teacher for handleBookingRequest, then branches on demo availability.
         */
        public void onTeacherClicked(TeacherListDB mItem) {
            selectedTeacher = mItem;
            final int finalIsDemoExistVal = selectedTeacher.isDemoAvailable;
            Log.d("DemoooTT","finalIsDemoExistVal "+finalIsDemoExistVal);
            if (finalIsDemoExistVal==1) {
                // The booking decision happens later in creditsListener, once the credits fetch
                // reports back.
                P2CreditsManager.shared().fetch(creditsListener);
            } else {
                // Teachers without a demo skip booking and instead file a callback request tagged
                // with this screen name.
                scheduleCounsellorCall(getActivity(),"TeacherFragment");
            }
        }


        /**
         * Caches every view of a teacher row once, so binding does not search the layout again for
         * each row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

           public final View mView;
           public TextView profile;
           public TextView type;
           public ImageView onlineStatus;

           public LinearLayout detailsLayout;
           public CardView teacherCardView;
           public ImageView detailsIcon;
           public TextView details;
           public TextView name;
           public TextView location;
           public ImageView image;
           public RelativeLayout selectedLayout;

           public TextView nativelanguage;
           public TextView speciality;
           public TextView exp;
           public TextView reviews;
           public TextView classCount;
           public TextView priceCount;
           public TextView timeCount;
           public TextView timeTitle;
           public CAFlowLayout specialities;
           public RelativeLayout ratingRootLayout;
           public TextView ratingValTV;
           public TeacherListDB mItem;
           public RelativeLayout userImageRL;
           public TextView slot;
           public TextView demoPrice;
            public ViewHolder(View view) {
                super(view);
                mView=view;
                profile = (TextView) view.findViewById(R.id.profile);
                type = (TextView) view.findViewById(R.id.type);

                details = (TextView)view.findViewById(R.id.details);
                detailsIcon = (ImageView)view.findViewById(R.id.detailsIcon);
                detailsLayout = (LinearLayout)view.findViewById(R.id.detailsLayout);

                name = (TextView)view.findViewById(R.id.userNameTeacher);
                location = (TextView)view.findViewById(R.id.userLocationTeacher);
                image = (ImageView) view.findViewById(R.id.userImageTeacher);
                speciality=view.findViewById(R.id.speciality);
                exp=view.findViewById(R.id.exp);
                onlineStatus=view.findViewById(R.id.onlineStatus);

                nativelanguage = (TextView) view.findViewById(R.id.nativeLanguage);
                reviews=view.findViewById(R.id.reviews);
                classCount = (TextView) view.findViewById(R.id.classCount);
                priceCount = (TextView) view.findViewById(R.id.priceCount);
                timeTitle = (TextView) view.findViewById(R.id.timeTitle);
                timeCount = (TextView) view.findViewById(R.id.timeCount);

                specialities= (CAFlowLayout) view.findViewById(R.id.specialities);
                ratingRootLayout =view.findViewById(R.id.ratingRootLayout);
                selectedLayout =view.findViewById(R.id.selectedLayout);
                demoPrice = view.findViewById(R.id.demoPrice);
                slot = view.findViewById(R.id.slot);
                teacherCardView = (CardView)view.findViewById(R.id.teacherCardView);
                userImageRL = view.findViewById(R.id.userImageRL);
                ratingValTV = view.findViewById(R.id.ratingValTV);
            }
        }
    }

    /**
     * Sends a callback request on a new thread, since callPHPActionSync blocks until the server
     * answers, and reports the outcome as a toast posted back to the UI thread.
     */
    public static void scheduleCounsellorCall(final Activity activity, final String screenSource){
        // Read on the caller's thread before the worker starts; an unset number is sent as an
        // empty string.
        final String phoneNumber=Preferences.get(activity, "USER_PHONE_NUMBER", "");
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> requestParams = new ArrayList<>();
                requestParams.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                requestParams.add(new CAServerParameter("offline_ads", "true"));
                requestParams.add(new CAServerParameter("phoneNumber",phoneNumber));
                requestParams.add(new CAServerParameter("topicName","Teacher Bulk Plan"));
                requestParams.add(new CAServerParameter("screenSource",screenSource));
                try {
                    // Without a connection no request is made and the network-error toast is shown
                    // instead.
                    if (CAUtility.isConnectedToInternet(activity)) {
                        String json = CAServerInterface.callPHPActionSync(activity, "saveUserCallRequest", requestParams);
                        JSONObject responseObj=new JSONObject(json);
                        // Only a response with a "success" object shows a message; any other
                        // response ends silently.
                        if(responseObj.has("success")){
                            JSONObject successObj=responseObj.getJSONObject("success");
                            // The server's message is used when present; otherwise the bundled
                            // bulk-session text is shown.
                            final String message=successObj.optString("message",activity.getString(R.string.teacher_book_session_bulk));
                            if(activity==null){
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CAUtility.showLongToast(message);
                                }
                            });
                        }
                    }else{
                        if(activity==null){
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CAUtility.showToast(activity.getString(R.string.network_error_1));
                            }
                        });
                    }
                }catch (IOException e) {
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
     * Does nothing for a null or empty list, leaving any previous adapter in place.
     */
    public final void bindTeacherList() {
        if(this.teacherList!=null && this.teacherList.size()>0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            teacherRecyclerView.setLayoutManager(linearLayoutManager);
            // Defaults the selection to the first teacher before any row is tapped.
            selectedTeacher =this.teacherList.get(0);
            TeacherListAdapter adapter = new TeacherListAdapter(this.teacherList);
            teacherRecyclerView.setAdapter(adapter);
            // Nested scrolling is turned off so the list scrolls together with its enclosing
            // scrolling parent rather than on its own.
            teacherRecyclerView.setNestedScrollingEnabled(false);
            teacherRecyclerView.setHasFixedSize(false);
        }
    }
}
