/*
 * Lets the user pick one open time slot for a teacher passed in the launch extras and book it.
 * onCreate starts two background jobs. A topic fetch fills the topic spinner. LoadSlotsTask
 * downloads the teacher's slots, groups them by local date into dates and slotsByDate, and
 * preselects the first slot. SlotListAdapter shows those groups and moves one shared selection
 * through selectedSlot, and the summary views follow it. The proceed button books directly when
 * private class credits remain, or sends the user to payment or plans, whose OK result comes back
 * through onActivityResult into BookSessionTask, whose stored session fields then drive the phone
 * prompt, instruction page and calendar event.
 */
package com.SyleNex.teachers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAPhoneNumberActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.utility.topics.P2PrivateClassTopic;
import com.SyleNex.premium.utility.topics.P2PrivateClassTopicsFetchListener;
import com.SyleNex.premium.utility.topics.P2PrivateClassTopicsFetcher;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.teachers.teacherchathead.ChatHeadInstructionsPage;
import com.helloenglish.ielts.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseTeacherSlotActivity extends CAFragmentActivity implements P2PrivateClassTopicsFetchListener {
    /**
     * Read from the "item" extra in onCreate; slot loading, booking and the analytics calls all
     * read its fields.
     */
    public TeacherListDB teacher;
    /**
     * Flat slot list in server order, rebuilt by LoadSlotsTask. BookSessionTask declares a local
     * of the same name that shadows it.
     */
    public ArrayList<TeacherSlotData> slots;
    /**
     * Slots grouped by their formatted local start date. Its keys are exactly the entries of
     * dates, because buildDateGroups adds to both together.
     */
    public HashMap<String, ArrayList<TeacherSlotData>> slotsByDate;
    public RelativeLayout progressBar;
    /**
     * Group order for the list: each local date once, in the order it first appears in slots.
     * Adapter group positions index into this list.
     */
    public ArrayList<String> dates;
    public RelativeLayout footer;
    public View footerShadow;
    public LoadSlotsTask loadSlotsTask;
    public SlotListAdapter slotAdapter;
    public RelativeLayout topicDropDownLayout;
    public ExpandableListView expandListView;
    public TextView proceedButton;
    public boolean callFromSlot;
    public String courseName;
    /**
     * The empty default keeps the calledFrom.equals("upcoming") checks off null when the extra is
     * absent.
     */
    public String calledFrom = "";
    /**
     * Start times sent to the booking call, each a GMT date and GMT time joined by a space.
     */
    public JSONArray slotTimes;
    /**
     * The success array of the most recent booking reply.
     */
    public JSONArray bookedSessions;
    public String teacherName;
    /**
     * Booked session start in epoch milliseconds, parsed from the reply's GMT startTime.
     */
    public long startTime;

    /**
     * startTime plus the reply's ttl seconds converted to milliseconds.
     */
    public long sessionEndTime;
    public String topicTitle;
    public String meetingId;
    public String sessionId;
    public String classInstruction;
    /**
     * Topic sent with the booking as topicIdFromList. It is set from the extras and again from the
     * spinner, and the later write wins.
     */
    public long topicId = 0;
    public int snippetPos = -1;
    public List<String> slotKeys = new ArrayList<>();
    public JSONArray slotTimesGmt = new JSONArray();
    /**
     * The slot whose isSelected is true. Every selection path clears the old slot's flag before
     * replacing this reference.
     */
    public TeacherSlotData selectedSlot;
    /**
     * Whether the proceed button offers a demo. It is set by LoadSlotsTask and can be cleared by
     * showSlotList when credits remain.
     */
    public boolean demoAvailable;
    public Spinner topicSpinner;
    /**
     * Request code whose OK result is passed straight back to the caller before this screen
     * closes.
     */
    public final static int BUY_SESSION_REQUEST = 125;
    public ArrayList<P2PrivateClassTopic> topics;
    public P2PrivateClassTopicsFetcher topicsFetcher;
    public SpinnerAdapter spinnerAdapter ;
    public P2PrivateClassTopic selectedTopic;


    /**
     * Opens the plans screen in demo mode. The teacher object goes along only for demo class type
     * "2" with valid demo data. The result returns under request code 512, the same code as
     * payment, so an OK from either screen books the session.
     */
    public final void openPlansForDemo() {
        Intent intent = new Intent(this, CAPlansActivity.class);
        intent.putExtra("calledFrom", calledFrom);
        intent.putExtra("toShowDemo", true);
        if ("2".equalsIgnoreCase(CAUtility.getDemoClassType()) && CAUtility.isValidString(teacher.demoData)) {
            intent.putExtra("teacherItem", teacher);
        }
        startActivityForResult(intent, 512);
        overridePendingTransition(R.anim.bottom_in_200ms, 0);
    }

    /**
     * Shows the progress overlay, whose click listener swallows taps, and runs the booking on the
     * thread pool. BookSessionTask.onPostExecute hides the overlay again.
     */
    public final void bookSession() {
        progressBar.setVisibility(View.VISIBLE);
        new BookSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on LoadSlotsTask's background thread after slots has been filled. It marks the first
     * slot selected and files every slot under its formatted local start date. Example: slots on
     * local dates A, A, B give dates [A, B], slotsByDate with two slots under A and one under B,
     * and the first A slot selected. With no slots nothing changes and selectedSlot keeps its old
     * value.
     */
    public final void buildDateGroups() {
        if (slots != null && slots.size() > 0) {
            TeacherSlotData slot = slots.get(0);
            selectedSlot = slot;
            slot.isSelected = true;
            for (int i = 0; i < slots.size(); i++) {
                slot = slots.get(i);
                String item = CAUtility.getDateFormat(CAFindTeacherActivityNew.getTimeInMills(slot.slotStartDateTimeLocal));
                if (!dates.contains(item)) {
                    dates.add(item);
                }
                ArrayList<TeacherSlotData> slotList;
                // The null check covers a key mapped to null. The put below stores the list
                // whether it is new or already present.
                if (slotsByDate.containsKey(item)) {
                    slotList = slotsByDate.get(item);
                    if (slotList == null) {
                        slotList = new ArrayList<>();
                    }
                } else {
                    slotList = new ArrayList<>();
                }
                slotList.add(slot);
                slotsByDate.put(item, slotList);
            }
        }
    }

    /**
     * Collects every slot with isSelected set, walking dates by index so the result follows date
     * order. It returns null, before collecting anything, when there are no groups. On the way it
     * logs a slot-selected analytics event. When the "topicName" extra is set, it also writes that
     * value into each returned slot's topics, which showSlotSummary then displays.
     */
    public final ArrayList<TeacherSlotData> getSelectedSlots() {
        try {
            if (slotsByDate == null || slotsByDate.size() == 0)
                return null;

            //Analytics Logging
            HashMap<String,String> analyticsData = new HashMap<String, String>();
            analyticsData.put("TeacherHelloCode", teacher.helloCode);
            analyticsData.put("TeacherClass", courseName);
            analyticsData.put("analyticsVersion","v2");
            if(calledFrom.equals("upcoming")) {
                CAUtility.event(ChooseTeacherSlotActivity.this,"TeacherUpcomingSlotSelected", analyticsData);
                CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName+": TeacherUpcomingSlotSelected");
            } else {
                CAUtility.event(ChooseTeacherSlotActivity.this,"TeacherSlotSelected", analyticsData);
                CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName+": TeacherSlotSelected");
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        ArrayList<TeacherSlotData> selectedSlots = new ArrayList<>();
        // dates and slotsByDate always have the same size, so i covers every group.
        for (int i = 0; i < slotsByDate.size(); i++) {
            ArrayList<TeacherSlotData> slotData = slotsByDate.get(dates.get(i));
            for (TeacherSlotData slot : slotData) {
                if (slot.isSelected) {
                    if (getIntent().getStringExtra("topicName") != null) {
                        slot.topics = getIntent().getStringExtra("topicName");
                    }
                    selectedSlots.add(slot);
                }
            }
        }
        return selectedSlots;
    }

    /**
     * Launches the payment screen for the demo. amount fills the amount, internationalAmount and
     * eventPrice extras alike. The description is the book_demo string formatted with the ISO code
     * first and the amount second. An OK result under request code 512 leads to bookSession. Any
     * exception while building the intent is swallowed, leaving the user on this screen.
     */
    public final void startPayment(String amount, String currency, String currencyISO) {
        try {
            String description = getString(R.string.book_demo);
            description = String.format(Locale.US, description, currencyISO, amount);
            Intent intent = new Intent(ChooseTeacherSlotActivity.this, CAPaymentOptionActivity.class);
            intent.putExtra("amount", amount);
            intent.putExtra("internationalAmount", amount);
            intent.putExtra("location", calledFrom);
            intent.putExtra("description", description);
            intent.putExtra("productName", teacher.demoProduct);
            intent.putExtra("paymentPackage", teacher.demoPackage);
            intent.putExtra("eventPrice", amount);
            intent.putExtra("currencyISO", currencyISO);
            startActivityForResult(intent, 512);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pays for a demo at the store price when the teacher has a demoPackage, and otherwise at the
     * teacher's own demoPrice. The store lookup answers asynchronously with a map keyed by SKU,
     * each entry holding price, currency and currencyISO.
     */
    public final void fetchDemoPriceAndPay() {
        final ArrayList<String> mSkuList = new ArrayList<>();
        final String demoProduct = teacher.demoPackage;
        // Without a package, teacher.currency fills both the currency and the ISO arguments.
        if (!CAUtility.isValidString(demoProduct)) {
            startPayment(teacher.demoPrice, teacher.currency, teacher.currency);
        } else {
            mSkuList.add(demoProduct);

            // The list holds the one SKU added just above, so this check always passes.
            if (mSkuList.size() > 0) {
                CAGoogleWalletPayment paymentFetcher = new CAGoogleWalletPayment(ChooseTeacherSlotActivity.this);
                paymentFetcher.fetchSkuDetails(mSkuList, "inapp", new CAGoogleWalletPayment.PaymentAttr() {
                    @Override
                    public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> detailList) {
                        if (detailList == null || detailList.size() == 0) {
                            // No store price available, fall back to the teacher's own demo price
                            Log.d("TEacherSlotDebug", "Cae if");
                            startPayment(teacher.demoPrice, teacher.currency, teacher.currency);
                        } else {
                            Log.d("TEacherSlotDebug", "Cae Else "+detailList);
                            startPayment(detailList.get(demoProduct).get("price"), detailList.get(demoProduct).get("currency"), detailList.get(demoProduct).get("currencyISO"));
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the confirmation panel from the first selected slot and then reveals it. It returns
     * without touching any view when nothing is selected, for example before the slots load.
     */
    public final void showSlotSummary() {
        ArrayList<TeacherSlotData> selectedSlots = getSelectedSlots();
        if (selectedSlots == null || selectedSlots.size() == 0)
            return;

        TeacherSlotData selectedSlot = selectedSlots.get(0);
        String date = CAUtility.getDateFormat(CAFindTeacherActivityNew.getTimeInMills(selectedSlot.slotStartDateTimeLocal));
        String time = selectedSlot.slotStartTimeLocal + " - " + selectedSlot.slotEndTimeLocal;
        // Today is formatted as yyyy-MM-dd in the device zone, so the (Today) tag appears only
        // when slotStartDateLocal uses that same form.
        String today = getFormattedDate(System.currentTimeMillis());
        if (today.equalsIgnoreCase(selectedSlot.slotStartDateLocal)) {
            time = time + "(Today)";
        } else {
            time = time + "(" + selectedSlot.slotStartDateLocal + ")";
        }
        TextView dateTextView = (TextView) findViewById(R.id.date);
        TextView timeTextView = (TextView) findViewById(R.id.time);
        TextView durationTextView = (TextView) findViewById(R.id.duration);
        TextView topicTextView = (TextView) findViewById(R.id.topic);
        LinearLayout topicLayout = (LinearLayout) findViewById(R.id.topicLayout);

        dateTextView.setText(date);
        timeTextView.setText(time);
        durationTextView.setText(selectedSlot.duration);
        // topicLayout is only shown here and never hidden, so it stays visible once a slot with
        // topics has been summarised.
        if (CAUtility.isValidString(selectedSlot.topics)) {
            topicTextView.setText(selectedSlot.topics);
            topicLayout.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.confirmItem).setVisibility(View.VISIBLE);
        findViewById(R.id.listTitle).setVisibility(View.VISIBLE);
    }

    /**
     * Selects the first topic and binds the spinner. It expects a non-empty topics list, because
     * get(0) throws on an empty one. It replaces any topicId taken from the extras, so once the
     * fetch finishes the booking uses the spinner's topic.
     */
    public final void setupTopicSpinner(Spinner topicSpinner) {
        selectedTopic = topics.get(0);
        topicId = selectedTopic.id;
        Log.d("TopicInfoVAL","topicIdFromList val "+topicId);

        spinnerAdapter = new SpinnerAdapter(topics);
        topicSpinner.setAdapter(spinnerAdapter);

        // On Item click Listener for Topic Selector
        topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                P2PrivateClassTopic topic = (P2PrivateClassTopic) adapterView.getItemAtPosition(i);
                selectedTopic = topic;
                topicId = selectedTopic.id;
                Log.d("TopicInfoVAL","mSelctedTopic is "+topic);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Called after a successful load with at least one date. The adapter is created once and the
     * first date group is expanded; later calls only refresh the list. The button label then
     * follows a fixed priority: remaining credits beat a demo, and a teacher without a valid
     * demoPrice never offers one.
     */
    public final void showSlotList() {
        showSlotSummary();
        if (slotAdapter == null) {
            slotAdapter = new SlotListAdapter();
            expandListView.setAdapter(slotAdapter);
            expandListView.setOnChildClickListener(slotAdapter);
            expandListView.expandGroup(0);
        } else {
            slotAdapter.notifyDataSetChanged();
        }
        int noOfCredits = 0;
        P2Credit classCredits = P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
        if (classCredits != null){
            // Remaining credits are max minus taken. For example, max 5 and taken 3 leave 2, so
            // the label becomes Confirm Booking and demoAvailable is cleared.
            noOfCredits = (int) (classCredits.max - classCredits.taken);
        }
        if(teacher != null && !CAUtility.isValidString(teacher.demoPrice)) {
            demoAvailable = false;
        }
        if (noOfCredits>0){
            demoAvailable = false;
            proceedButton.setText("Confirm Booking");
        }else if (demoAvailable) {
            proceedButton.setText("Book a demo");
        } else {
            proceedButton.setText("Book session");
        }

        // The footer with the proceed button only becomes visible here, after a successful load
        // with dates.
        footer.setVisibility(View.VISIBLE);
        footerShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the class instruction page for the session BookSessionTask last stored, then tries to
     * add a calendar event from startTime to sessionEndTime. This screen finishes with RESULT_OK
     * only when the event call returns true; otherwise it stays open under the instruction page.
     */
    public final void openClassInstructions() {
        String link = "https://classes.example/liveclass/" + meetingId;
        Intent classInstruction = new Intent(getApplicationContext(), ChatHeadInstructionsPage.class);
        classInstruction.putExtra("teacherName", teacherName);
        classInstruction.putExtra("url", link);
        classInstruction.putExtra("topic", topicTitle);
        classInstruction.putExtra("startTime", startTime);
        classInstruction.putExtra("classInstruction", this.classInstruction);
        classInstruction.putExtra("sessionId", sessionId);
        classInstruction.putExtra("isClass", true);
        startActivity(classInstruction);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

        boolean result = CAUtility.addCalenderEvent(ChooseTeacherSlotActivity.this, startTime, sessionEndTime, topicTitle + " with " + teacherName, "To join the class please click on the link mentioned below at the scheduled time: \n" + link);
        if (result) {
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

    }

    /**
     * Asks for the user's phone number before the class details are shown. An OK result under
     * request code 56580 continues in openClassInstructions. For demo class type "2", the product
     * extra is the teacher's demoProduct when a teacher is set.
     */
    public final void showPhoneDialog() {
        Log.d("PhoneOTO", "showPhoneDialog");
        Intent phoneNumberIntent = new Intent(this, CAPhoneNumberActivity.class);
        if ("2".equalsIgnoreCase(CAUtility.getDemoClassType())) {
            phoneNumberIntent.putExtra("product", teacher != null ? teacher.demoProduct : "DemoPrivateClass");
        } else {
            phoneNumberIntent.putExtra("product", "DemoPrivateClass");
        }
        phoneNumberIntent.putExtra("hideCancel", true);
        phoneNumberIntent.putExtra("title", getString(R.string.booking_phone_title));
        startActivityForResult(phoneNumberIntent, 56580);
        overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
    }

    /**
     * Redraws the summary from the current selection, whatever position is passed.
     */
    public final void onSlotChanged(int position) {
        showSlotSummary();
    }

    /**
     * Formats in the device's default time zone as yyyy-MM-dd, the form showSlotSummary compares
     * against.
     */
    public final String getFormattedDate(long milliSeconds) {
        Date date = new Date();
        date.setTime(milliSeconds);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateString = formatter.format(date);
        return dateString;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 512 && resultCode == RESULT_OK) {
            bookSession();
        } else if (requestCode == 56580 && resultCode == RESULT_OK) {
            openClassInstructions();
        } else if (requestCode == BUY_SESSION_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            P2CreditsManager.shared().fetch(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The screen name is sent each time the window attaches, before the superclass runs.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_teacher_slot);

        expandListView = (ExpandableListView) findViewById(R.id.expandListView);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        footer = (RelativeLayout) findViewById(R.id.footer);
        footerShadow = (View) findViewById(R.id.footerShadow);
        proceedButton = (TextView) findViewById(R.id.proceedButton);
        topicDropDownLayout = (RelativeLayout)findViewById(R.id.topicDropDownRL);
        topicSpinner = (Spinner) findViewById(R.id.spinnerTopics);
        topicDropDownLayout.setVisibility(View.VISIBLE);

        //fetch topics for private class
        if (topicsFetcher == null || topicsFetcher.getStatus() == AsyncTask.Status.FINISHED) {
            Log.d("Topicciic","Caaa 4 ");
            topicsFetcher = new P2PrivateClassTopicsFetcher(getApplicationContext(), this);
            topicsFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Swallow clicks on the progress overlay
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("item")) {
                teacher = bundle.getParcelable("item");
                Log.i("SlotTesting", "item = " + teacher);
                // Runs before the slot load begins. slotsByDate is still null, so getSelectedSlots
                // returns null and the summary stays hidden.
                onSlotChanged(0);
                String bookSession = getString(R.string.book_session_teacher);
                bookSession = String.format(Locale.US, bookSession, teacher.name);
                ((TextView) findViewById(R.id.title)).setText(bookSession);
                String topic = teacher.topic;
                if (CAUtility.isValidString(topic)) {
                    ((TextView) findViewById(R.id.subTitle)).setText(topic);
                    findViewById(R.id.subTitle).setVisibility(View.VISIBLE);
                }
            }
            callFromSlot = bundle.getBoolean("callFromSlot");
            courseName = bundle.getString("courseName");
            if(bundle.containsKey("calledFrom"))
                calledFrom = bundle.getString("calledFrom");
            if (bundle.containsKey("topicIdFromList")) {
                topicId = bundle.getLong("topicIdFromList");
            }
            Log.d("TopicInfoVAL","Case 2 "+topicId);
            if (bundle.containsKey("snippetPos"))
                snippetPos = bundle.getInt("snippetPos");

        }
        // Credits take priority. With any left, the session is booked at once and the button stays
        // disabled until BookSessionTask finishes, which blocks a second submit. Without credits,
        // demo class type "2" with a demo available pays for the demo; every other case opens the
        // plans screen.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int noOfCredits = 0;
                P2Credit classCredits = P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
                if (classCredits != null){
                    noOfCredits = (int) (classCredits.max - classCredits.taken);
                }
                if (noOfCredits>0){
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        proceedButton.setEnabled(false);
                        bookSession();
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                }else{
                    if (demoAvailable) {
                        if ("2".equalsIgnoreCase(CAUtility.getDemoClassType())) {
                            fetchDemoPriceAndPay();
                        } else {
                            openPlansForDemo();
                        }
                    } else {
                        openPlansForDemo();
                    }
                }

            }
        });

        // When offline, the slot collections stay unset and no load runs, so the list and footer
        // never appear.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            progressBar.setVisibility(View.GONE);
        } else {
            slots = new ArrayList<>();
            slotsByDate = new HashMap<>();
            findViewById(R.id.confirmItem).setVisibility(View.GONE);
            findViewById(R.id.listTitle).setVisibility(View.GONE);
            dates = new ArrayList<>();
            // Cancels any earlier load before starting a new one.
            if (loadSlotsTask != null) {
                loadSlotsTask.cancel(true);
            }
            loadSlotsTask = new LoadSlotsTask();
            loadSlotsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4689:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String link = "https://classes.example/liveclass/" + meetingId;
                    CAUtility.addCalenderEvent(ChooseTeacherSlotActivity.this, startTime, sessionEndTime, topicTitle + " with " + teacherName, "To join the class please click on the link mentioned below at the scheduled time:\n" + link);
                }
                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;


            default:
                break;
        }
    }

    @Override
    public void onTopicsListFetchFinished(ArrayList<P2PrivateClassTopic> topics, int dataSource) {
        Log.d("Topicciic","finsishe "+topics);
        this.topics = topics;
        setupTopicSpinner(topicSpinner);

    }

    @Override
    public void onTopicsListFetchFailed(String errorMessage) {

    }

    /**
     * Loads the teacher's open slots off the main thread. The result is 0 when cancelled, 1 for a
     * parsed reply, 2 when a teacher chat session is running, and 5 when the call or the parsing
     * throws. onPostExecute turns these codes into the list, the no-slot view or an error toast.
     */
    public class LoadSlotsTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... errors) {
            if (isCancelled())
                return 0;


            //check teacher session is going on or not.
            if ("true".equalsIgnoreCase(CAFindTeacherActivityNew.teacherChatSessionState(getApplicationContext()))) {
                return 2;
            }
            String urlAction = "getSessionTimeSlots";
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("teacher", "true"));
            if (teacher != null)
                params.add(new CAServerParameter("teacherHelloCode", teacher.helloCode));
            // A demo is offered only when the teacher's isDemoAvailable flag is 1 and a valid
            // demoPrice exists. showSlotList can still clear it later when credits remain.
            if(teacher.isDemoAvailable == 1) {
                demoAvailable = true;
            }else {
                demoAvailable = false;
            }
            if(teacher != null && !CAUtility.isValidString(teacher.demoPrice)) {
                demoAvailable = false;
            }
            try {
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), urlAction, params);
                if (isCancelled())
                    return 0;

                // Rebuilt from scratch. dates and slotsByDate are filled only after the whole
                // array parses, in buildDateGroups.
                slots = new ArrayList<>();
                JSONObject parent = new JSONObject(response);
                // A reply without a success array makes the loop throw, and the catch turns that
                // into status 5.
                JSONArray teacherSlotList = parent.optJSONArray("success");
                for (int i = 0; i < teacherSlotList.length(); i++) {
                    if (isCancelled())
                        return 0;
                    JSONObject object = teacherSlotList.optJSONObject(i);
                    // Array entries that are not objects are skipped.
                    if (object != null) {
                        // start and end are GMT date-time strings. Each is split into a date part
                        // at index 0 and a time part at index 1, once in local time and once in
                        // GMT.
                        String start = object.optString("start");
                        String end = object.optString("end");
                        TeacherSlotData data = new TeacherSlotData();
                        data.slotStartDateTimeGMT = start;
                        data.slotEndDateTimeGMT = end;
                        data.slotStartDateTimeLocal = CAFindTeacherActivityNew.getFormattedDateTime(start);
                        data.slotEndDateTimeLocal = CAFindTeacherActivityNew.getFormattedDateTime(end);

                        String[] localTime = CAFindTeacherActivityNew.getLocalTimeString(start);
                        data.slotStartDateLocal = localTime[0];
                        data.slotStartTimeLocal = localTime[1];

                        localTime = CAFindTeacherActivityNew.getLocalTimeString(end);
                        data.slotEndDateLocal = localTime[0];
                        data.slotEndTimeLocal = localTime[1];

                        String[] gmtTime = CAFindTeacherActivityNew.getGMTTimeString(start);
                        data.slotStartDateGMT = gmtTime[0];
                        data.slotStartTimeGMT = gmtTime[1];

                        // Duration is computed from the GMT strings, so it does not depend on the
                        // device zone.
                        data.duration = CAFindTeacherActivityNew.getDuration(data.slotStartDateTimeGMT, data.slotEndDateTimeGMT);
                        gmtTime = CAFindTeacherActivityNew.getGMTTimeString(end);
                        data.slotEndDateGMT = gmtTime[0];
                        data.slotEndTimeGMT = gmtTime[1];
                        // Every slot takes the teacher's price and topic. A price that
                        // Float.valueOf cannot parse ends the load with status 5.
                        data.price = Float.valueOf(teacher.price) ;
                        data.topics = teacher.topic ;
                        slots.add(data);
                    }
                }
                buildDateGroups();
                return 1;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return 5;

        }

        @Override
        public void onCancelled(Integer integer) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Integer status) {
            super.onPostExecute(status);
            progressBar.setVisibility(View.GONE);
            // The no-slot view is for a load that succeeded with no dates; statuses 2 and 5 show
            // the error toast.
            if (status == 1 && (dates == null || dates.size() == 0)) {
                findViewById(R.id.noSlot).setVisibility(View.VISIBLE);
                try {
                    HashMap<String,String> analyticsData = new HashMap<String, String>();
                    analyticsData.put("TeacherHelloCode", teacher.helloCode);
                    analyticsData.put("TeacherClass", courseName);
                    analyticsData.put("analyticsVersion","v2");
                    if(calledFrom.equals("upcoming")) {
                        CAUtility.event(ChooseTeacherSlotActivity.this,"TeacherUpcomingNoSlotAvailable", analyticsData);
                        CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName+": TeacherUpcomingNoSlotAvailable");
                    } else {
                        CAUtility.event(ChooseTeacherSlotActivity.this,"TeacherNoSlotAvailable", analyticsData);
                        CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName+": TeacherNoSlotAvailable");
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // A successful load with dates shows the list and the footer, then logs a slot-list
            // event. Analytics errors are swallowed.
            if (status == 1) {
                showSlotList();
                try {
                    HashMap<String,String> analyticsData = new HashMap<String, String>();
                    analyticsData.put("TeacherHelloCode", teacher.helloCode);
                    analyticsData.put("TeacherClass", courseName);
                    analyticsData.put("analyticsVersion","v2");
                    if(calledFrom.equals("upcoming")) {
                        CAUtility.event(ChooseTeacherSlotActivity.this,"TeacherUpcomingSlotListAvailable", analyticsData);
                        CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName+": TeacherUpcomingSlotListAvailable");
                    } else {
                        CAUtility.event(ChooseTeacherSlotActivity.this,"TeacherSlotListAvailable", analyticsData);
                        CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName+": TeacherSlotListAvailable");

                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                CAUtility.showToast("Unable to connect to Acme-Tutor server.");
            }
        }
    }

    /**
     * Two-level list whose groups are the dates and whose children are each date's slots from
     * slotsByDate. Tapping a row and checking its radio button both move the single selection. The
     * old selectedSlot is cleared, the new one marked, the summary redrawn and the list refreshed
     * so other radio buttons uncheck.
     */
    public class SlotListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        public int position;
        @Override
        public TeacherSlotData getChild(int groupPosition, int childPosition) {
            String key = dates.get(groupPosition);
            ArrayList<TeacherSlotData> list = slotsByDate.get(key);
            return list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            String key = dates.get(groupPosition);
            ArrayList<TeacherSlotData> list = slotsByDate.get(key);
            // Ids are hash codes and hasStableIds returns false, so the list does not rely on them
            // staying the same.
            return list.get(childPosition).hashCode();
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SlotViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_slot_time, parent, false);
                viewHolder = new SlotViewHolder(convertView);
                Typeface typefaceSpecial = Defaults.getSpecialLanguageTypeface(ChooseTeacherSlotActivity.this);
                if (typefaceSpecial != null) {
                    CAUtility.setFontToAllTextView(ChooseTeacherSlotActivity.this, convertView, typefaceSpecial);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SlotViewHolder) convertView.getTag();
            }
            final TeacherSlotData slot = getChild(groupPosition, childPosition);
            // The listener is cleared before setChecked so that binding a recycled row does not
            // fire the previous row's listener and move the selection.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            if (slot.isSelected) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Unchecking does nothing here; the selection moves only when a row becomes
                    // checked.
                    if (b) {
                        if (selectedSlot != null) {
                            selectedSlot.isSelected = false;
                        }
                        selectedSlot = slot;
                        selectedSlot.isSelected = b;
                        // The slot is already at this index, so the set writes back the same
                        // reference.
                        slotsByDate.get(dates.get(groupPosition)).set(childPosition, slot);
                        notifyDataSetChanged();
                        onSlotChanged(position);
                    }
                }
            });
            viewHolder.title.setText(slot.slotStartTimeLocal + " - " + slot.slotEndTimeLocal);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return slotsByDate.get(dates.get(groupPosition)).size();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public String getGroup(int groupPosition) {
            return dates.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return dates.get(groupPosition).hashCode();
        }

        @Override
        public int getGroupCount() {
            return dates.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            DateViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_slot_date, parent, false);
                viewHolder = new DateViewHolder(convertView);
                Typeface typefaceSpecial = Defaults.getSpecialLanguageTypeface(ChooseTeacherSlotActivity.this);
                if (typefaceSpecial != null) {
                    CAUtility.setFontToAllTextView(ChooseTeacherSlotActivity.this, convertView, typefaceSpecial);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DateViewHolder) convertView.getTag();
            }
            if (isExpanded) {
                viewHolder.indicator.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
            } else {
                viewHolder.indicator.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
            }
            viewHolder.title.setText(getGroup(groupPosition));
            // The header shows the date and its slot count, for example (3) for three slots.
            viewHolder.count.setText("(" + slotsByDate.get(getGroup(groupPosition)).size() + ")");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
            final TeacherSlotData slot = getChild(groupPosition, childPosition);
            if (!slot.isSelected) {
                if (selectedSlot != null) {
                    selectedSlot.isSelected = false;
                }
                selectedSlot = slot;
                slot.isSelected = true;
                onSlotChanged(position);
                slotsByDate.get(dates.get(groupPosition)).set(childPosition, slot);
                notifyDataSetChanged();
            }
            return false;
        }

        /**
         * Cached views for a slot row, stored as the row's tag.
         */
        public class SlotViewHolder {
            public TextView title;
            public RadioButton checkBox;

            public SlotViewHolder(View itemView) {
                title = (TextView) itemView.findViewById(R.id.title);
                checkBox = (RadioButton) itemView.findViewById(R.id.checkBox);
            }
        }

        /**
         * Cached views for a date header, including the arrow that flips with expansion.
         */
        public class DateViewHolder {
            public TextView title;
            public TextView count;
            public ImageView indicator;

            public DateViewHolder(View itemView) {
                title = (TextView) itemView.findViewById(R.id.title);
                count = (TextView) itemView.findViewById(R.id.count);
                indicator = (ImageView) itemView.findViewById(R.id.indicator);
            }
        }
    }

    /**
     * Books the selected slots in one server call and, on success, records the booked sessions for
     * later screens. doInBackground stores startTime, sessionEndTime, teacherName, topicTitle,
     * meetingId, sessionId and classInstruction on the activity. onPostExecute and
     * openClassInstructions later read those fields. The Boolean result and the error field
     * together give three outcomes.
     */
    public class BookSessionTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Refusal text from the server, set only when the reply had no success key.
         */
        public String error;

        @Override
        public Boolean doInBackground(Void... voids) {
            if (isCancelled())
                return false;

            // Each start is the GMT date and the GMT time joined by a space, and the array is sent
            // as the slot parameter.
            slotTimes = new JSONArray();
            ArrayList<TeacherSlotData> slots = getSelectedSlots();
            for (TeacherSlotData slot : slots) {
                String startTime = slot.slotStartDateGMT + " " + slot.slotStartTimeGMT;
                slotTimes.put(startTime);
            }
            String url = "bookTeacherSessionBySlotNew";
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            params.add(new CAServerParameter("teacher", "true"));
            params.add(new CAServerParameter("teacherHelloCode", teacher.helloCode));
            params.add(new CAServerParameter("slot", slotTimes.toString()));
            Log.d("TopicInfoVAL","PARSMS "+topicId);
            params.add(new CAServerParameter("topicIdFromList", topicId+""));
            try {
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), url, params);
                Log.d("SNippetComletion","response is "+response);
                JSONObject result = new JSONObject(response);
                if (result.has("success")) {
                    bookedSessions = result.optJSONArray("success");
                    Log.d("SNippetComletion", "Book calls " + topicId);
                    // The daily task "LC-" plus topicId is marked done unless topicId is -1; the
                    // default 0 still passes this check. A true result sends ACTION_REFRESH_LIST
                    // as a local broadcast, and any failure while broadcasting is ignored.
                    if (topicId != -1) {
                        boolean task = new DailyTask(getApplicationContext()).updateCompletedTask("LC-" + topicId);
                        Log.d("SNippetComletion", "Completeion " + task);
                        if (task) {
                            try {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                                Intent intent = new Intent("ACTION_REFRESH_LIST");
                                intent.putExtra("EXTRA_ORG", 0);
                                localBroadcastManager.sendBroadcast(intent);

                            } catch (Exception e) {
                            }
                        }
                    }
                    JSONArray teacherSessionList = new JSONArray();
                    if (bookedSessions != null) {
                        // The rating flag is set whenever the success array is present, even if no
                        // entry parses.
                        Preferences.put(getApplicationContext(), "RATE_TEACHER_SESSION", true);
                        // When several sessions come back, each pass overwrites the activity's
                        // session fields, so the last entry is the one shown. classInstruction and
                        // sessionId change even for an entry whose time fails to parse.
                        for (int i = 0; i < bookedSessions.length(); i++) {
                            JSONObject bookedSession = bookedSessions.optJSONObject(i);
                            String time = bookedSession.optString("startTime");
                            classInstruction = bookedSession.optString("classInstruction");
                            sessionId = bookedSession.optString("sessionId");
                            JSONObject sessionObject = new JSONObject();
                            Date startDate = null;
                            if (CAUtility.isValidString(time)) {
                                // The start time is parsed as GMT; an entry whose time fails to
                                // parse is left out of the saved list.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                try {
                                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    startDate = df.parse(time);
                                } catch (ParseException ex) {
                                    ex.printStackTrace();
                                }
                                if (startDate != null) {
                                    startTime = startDate.getTime();
                                    // Values from the reply take precedence, with the teacher's
                                    // name, topic and image as fallbacks.
                                    teacherName = bookedSession.optString("name", teacher.name);
                                    topicTitle = bookedSession.optString("topicTitle", teacher.topic);
                                    int ttl = bookedSession.optInt("ttl");
                                    // ttl is in seconds. For example, ttl 3600 puts the end
                                    // 3,600,000 ms after the start.
                                    sessionEndTime = startTime + (ttl * 1000);
                                    meetingId = bookedSession.optString("meetingId");
                                    sessionObject.put("time", startTime);
                                    sessionObject.put("avatar", bookedSession.optString("avatar", teacher.image));
                                    sessionObject.put("name", teacherName);
                                    sessionObject.put("topic", topicTitle);
                                    sessionObject.put("meetingId", bookedSession.optString("meetingId", ""));
                                    sessionObject.put("ttl", ttl);
                                    teacherSessionList.put(sessionObject);
                                }
                            }
                        }
                        JSONObject sessionList;
                        // The pending session list is saved only when at least one entry parsed,
                        // as an object whose data key holds the array.
                        if (teacherSessionList.length() > 0) {
                            sessionList = new JSONObject();
                            sessionList.put("data", teacherSessionList);
                            Preferences.put(getApplicationContext(), "CHECK_FOR_PENDING_SESSION", sessionList.toString());
                        }
                    }
                } else {
                    // A server refusal still returns true so onPostExecute can show the error
                    // text. false is kept for exceptions and replies with neither success nor
                    // error, which show a network error.
                    error = result.optString("error");
                    if (!CAUtility.isValidString(error)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            progressBar.setVisibility(View.GONE);
            if (aBoolean) {
                // With an error only the toast appears. On false a network error toast is shown
                // and the overlay and button are restored.
                if (CAUtility.isValidString(error)) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

                } else {
                    // With isDemoAvailable at 0, LoadSlotsTask treats this teacher object as
                    // having no demo.
                    teacher.isDemoAvailable = 0;
                    TeacherListDB.update(teacher);
                    if (demoAvailable) {
                        Preferences.put(getApplicationContext(), "IS_DEMO_TAKEN", true);
                    }
                    try{
                        HashMap<String,String> analyticsData = new HashMap<String, String>();
                        analyticsData.put("TeacherHelloCode", teacher.helloCode);
                        analyticsData.put("TeacherClass", courseName);
                        analyticsData.put("analyticsVersion","v2");
                        if(calledFrom.equals("upcoming")) {
                            CAUtility.event(ChooseTeacherSlotActivity.this,"TeacherUpcomingSessionBooked", analyticsData);
                            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName+": TeacherUpcomingSessionBooked");

                        } else {
                            CAUtility.event(ChooseTeacherSlotActivity.this,"TeacherSessionBooked", analyticsData);
                            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName+": TeacherSessionBooked");

                        }

                    } catch (Exception e){
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("DEmoCarousel","retsts ee ");
                    Preferences.put(getApplicationContext(), "KEY_IS_DEMO_AWARDED_VALID_TILL",  -1L);
                    CAUtility.showToast("Session successfully booked.");
                    String link = "https://classes.example/liveclass/" + meetingId;
                    P2CreditsManager.shared().fetch(null);
                    if (Preferences.get(getApplicationContext(), "IS_PHONE_NUMBER_FETCHED", false)) {
                        openClassInstructions();
                    } else {
                        showPhoneDialog();
                    }

                    // The class notification is raised immediately, even while the phone prompt is
                    // still open.
                    CAUtility.classNotification(getApplicationContext(), sessionId, teacherName, topicTitle, CAUtility.getFormattedDatewtihTime(startTime), link);
                }
            } else {
                CAUtility.showToast(getString(R.string.network_error_1));
            }
            // Re-enabled on every outcome, undoing the disable applied by the proceed button.
            proceedButton.setEnabled(true);
        }

    }

    /**
     * Adapter over its own copy of the topics list, so later changes to the caller's list do not
     * reach the spinner. A null list gives an empty adapter.
     */
    public class SpinnerAdapter extends BaseAdapter {

        public ArrayList<P2PrivateClassTopic> topics;

        public SpinnerAdapter(ArrayList<P2PrivateClassTopic> topics) {
            if (topics != null) {
                this.topics = new ArrayList<>(topics);
            } else {
                this.topics = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public P2PrivateClassTopic getItem(int i) {
            // An out-of-range position returns null. getView then leaves the row's previous text
            // in place.
            try{
                return topics.get(i);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TopicViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listview_revision_tab_selector_row, viewGroup, false);
                holder = new TopicViewHolder();
                holder.title = (TextView) view.findViewById(R.id.lessonTitle);
                // The size is set to 14 before the tablet scaling below runs on the row.
                holder.title.setTextSize(14);

                Typeface typefaceSpecial = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (typefaceSpecial != null) {
                    CAUtility.setFontToAllTextView(getApplicationContext(), view, typefaceSpecial);
                }
                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), view);
                }

                view.setTag(holder);
            } else {
                holder = (TopicViewHolder) view.getTag();
            }

            P2PrivateClassTopic mTopic = getItem(i);
            if(mTopic != null) {
                Log.d("TopicsTeaherInfo","mTopic get "+mTopic.toString()+";"+mTopic.name);
                holder.title.setText(mTopic.name);
            }else {
                Log.d("TopicsTeaherInfo","Elslskld ");
            }



            return view;
        }

        public class TopicViewHolder {
            public TextView title;
        }
    }
}
