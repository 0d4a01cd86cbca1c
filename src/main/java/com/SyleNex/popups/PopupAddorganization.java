/*
 * Runs a paged popup that asks for the user's company, department, industry, occupation type and
 * first name, saves the answers to preferences and posts them to the server. A ViewFlipper holds
 * the pages. Swipes, picker results and the occupation spinner all move through showFlipperPage,
 * which flips pages, recolours four indicator circles and shows the one input layout that matches
 * the displayed page. Company, industry and department are chosen in separate activities started
 * for a result, and onActivityResult copies each choice into fields that
 * sendOccupationInfoToServer reads later. The close control, the name button, the keyboard Done
 * action and the system back all go through onBackPressed, which sends the answers before the
 * popup closes.
 */
package com.SyleNex.popups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.SelectActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.login.LoginSignupUtility;
import com.SyleNex.startup.screen.OnSwipeTouchListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the occupation spinner and the name field's editor actions;
 * onCreate registers it for both.
 */
public class PopupAddorganization extends CAActivity implements Spinner.OnItemSelectedListener, TextView.OnEditorActionListener {

    /**
     * Spinner entries built by loadOccupations. Index 0 is the localized placeholder, so only
     * indices above 0 count as an answer.
     */
    private List<String> occupations = new ArrayList<>();
    private TextView companyText;
    private TextView heading;
    private TextView industryText;
    private Spinner typeSpinner;
    /**
     * Only one input layout is visible at a time; showFlipperPage picks it from the displayed page
     * index.
     */
    private LinearLayout typeLayout;
    private RelativeLayout companyLayout, industryLayout, nameLayout,closeLayout, deptLayout;
    TextView deptText;
    /**
     * Industry names parsed from industryJson by loadIndustries. They are handed to both the
     * industry picker and the company search as the "list" extra.
     */
    private ArrayList<String> industryList = new ArrayList<>();
    private JSONArray industryJson = new JSONArray();
    private Button submitOrgButton, submitNameButton;

    /**
     * Stays -1 until the spinner reports a selection. Both -1 and the placeholder position 0 are
     * sent as "NA".
     */
    private int occupationIndex = -1;
    /**
     * Set from the industry picker, the company search result, or the stored USER_INDUSTRY in
     * suggestion mode. startCompanySearch may overwrite it with "NA".
     */
    private String industry = "";
    /**
     * Empty until the company search returns. A non-empty value, other than the placeholder, is
     * what lets a forward move leave page 0.
     */
    private String companyName = "";
    private float screenHeightDp = 0;
    /**
     * Display density. The circle scale pivots sit at 5 * density pixels, which is 5 dp from each
     * circle's top-left corner.
     */
    private float density = 0;
    private ViewFlipper flipper;
    
    private ImageView firstCircle;
    private ImageView secondCircle;
    private ImageView thirdCircle;
    private ImageView fourthCircle;

    /**
     * Record id returned by the company search. showFlipperPage skips pages whenever this is not
     * "-1", and that includes its initial empty value.
     */
    private String recordId = "";
    private String industryName = "";

    /**
     * True only when the launching intent carries isSuggestion=true. It decides calledFrom,
     * whether the heading shows, and whether a stored industry is preset.
     */
    private boolean isSuggestion = false;
    /**
     * Either "mainActivity" or "reportCard". It is attached to every analytics event and decides
     * the screenSource parameter.
     */
    private String calledFrom = "";

    TextInputEditText nameInput;
    /**
     * Department names for SelectActivity, filled by loadDepartments.
     */
    ArrayList<String> departmentList = new ArrayList<>();
    private JSONArray departmentJson = new JSONArray();
    /**
     * Chosen department. Only the department picker result sets it, and it is sent as
     * departmentName.
     */
    String department = "";
    /**
     * Text the user typed in the company search. It comes back with the search result and is sent
     * unchanged as typedText.
     */
    private String typedText = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("ShowCustomPopup", "Inside onCreate popupOrg");
        setContentView(R.layout.popup_organization_input);

        companyText = findViewById(R.id.nameCompany);
        industryText = findViewById(R.id.spinnerIndustry);
        typeSpinner = findViewById(R.id.spinnerType);
        typeLayout = findViewById(R.id.typeLayout);
        companyLayout = findViewById(R.id.companyLayout);
        industryLayout = findViewById(R.id.industryLayout);
        nameLayout = findViewById(R.id.nameLayout);
        submitOrgButton = findViewById(R.id.submitOrg);
        closeLayout = findViewById(R.id.close);
        flipper = findViewById(R.id.flipper);
        firstCircle = findViewById(R.id.circle1);
        secondCircle = findViewById(R.id.circle2);
        thirdCircle = findViewById(R.id.circle3);
        fourthCircle = findViewById(R.id.circle4);
        submitNameButton = findViewById(R.id.submitName);
        nameInput = findViewById(R.id.name_input);
        nameInput.setOnEditorActionListener(this);

        heading = findViewById(R.id.popupHeading);
        deptLayout = findViewById(R.id.deptLayout);
        deptText = findViewById(R.id.spinnerDept);

        // With no extras, or no isSuggestion key, isSuggestion stays false and the popup behaves
        // as opened from the report card.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            if (extras.containsKey("isSuggestion")) {
                isSuggestion = extras.getBoolean("isSuggestion");
            }
        }

        if (isSuggestion) {
            calledFrom = "mainActivity";
            heading.setVisibility(View.VISIBLE);
        } else {
            calledFrom = "reportCard";
            heading.setVisibility(View.GONE);
        }

        // Analytics failures here and in the listeners below are swallowed; the stack trace prints
        // only in debug mode.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("calledFrom", calledFrom);
            CAUtility.event(getApplicationContext(), "OrganizationPopupShown", params);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // screenHeightDp is the display height in pixels divided by density. For example, 1920 px
        // at density 3.0 gives 640 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels / density;

        // Starts with the first circle highlighted to match page 0. showFlipperPage recolours all
        // four on every move.
        firstCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
        secondCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
        thirdCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
        fourthCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));

        // Prefills the name field only when a first name is stored and the user id is an e-mail
        // whose part before '@' differs from it, ignoring case. If the stored name equals that
        // local part, the field stays empty for the user to type.
        String userName = Preferences.get(getApplicationContext(),"USER_FIRSTNAME","");
        if (!TextUtils.isEmpty(userName)) {
            String name = UserEarning.getUserId(getApplicationContext());
            boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(name).matches();
            if (isEmail) {
                String[] emailArray = name.split("@");
                name = emailArray[0];
                if (!name.toLowerCase().equals(userName.toLowerCase())) {
                    nameInput.setText(userName);
                }
            }

        }

        // Returning false lets the touch continue to the click listener. Offline, the toast shows
        // here and the click handler then declines to open the search; online, the search opens.
        companyText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
                return false;
            }
        });

        // The same listener object is called directly elsewhere to advance pages after a
        // selection, so programmatic moves and real swipes share one path.
        flipper.setOnTouchListener(swipeListener);
        try {
            // Fixed industry list. If parsing fails, industryJson stays an empty array and the
            // industry picker receives an empty list.
            industryJson = new JSONArray("[\"Accounting\", \"Airlines/Aviation\", \"Alternative Dispute Resolution\", \"Alternative Medicine\", \"Animation\", \"Apparel & Fashion\", \"Architecture & Planning\", \"Arts and Crafts\", \"Automotive\", \"Aviation & Aerospace\", \"Banking\", \"Biotechnology\", \"Broadcast Media\", \"Building Materials\", \"Business Supplies and Equipment\", \"Capital Markets\", \"Chemicals\", \"Civic & Social Organization\", \"Civil Engineering\", \"Commercial Real Estate\", \"Computer & Network Security\", \"Computer Games\", \"Computer Hardware\", \"Computer Networking\", \"Computer Software\", \"Construction\", \"Consumer Electronics\", \"Consumer Goods\", \"Consumer Services\", \"Cosmetics\", \"Dairy\", \"Defense & Space\", \"Design\", \"Education Management\", \"E-Learning\", \"Electrical/Electronic Manufacturing\", \"Entertainment\", \"Environmental Services\", \"Events Services\", \"Executive Office\", \"Facilities Services\", \"Farming\", \"Financial Services\", \"Fine Art\", \"Fishery\", \"Food & Beverages\", \"Food Production\", \"Fund-Raising\", \"Furniture\", \"Gambling & Casinos\", \"Glass, Ceramics & Concrete\", \"Government Administration\", \"Government Relations\", \"Graphic Design\", \"Health, Wellness and Fitness\", \"Higher Education\", \"Hospital & Health Care\", \"Hospitality\", \"Human Resources\", \"Import and Export\", \"Individual & Family Services\", \"Industrial Automation\", \"Information Services\", \"Information Technology and Services\", \"Insurance\", \"International Affairs\", \"International Trade and Development\", \"Internet\", \"Investment Banking\", \"Investment Management\", \"Judiciary\", \"Law Enforcement\", \"Law Practice\", \"Legal Services\", \"Legislative Office\", \"Leisure, Travel & Tourism\", \"Libraries\", \"Logistics and Supply Chain\", \"Luxury Goods & Jewelry\", \"Machinery\", \"Management Consulting\", \"Maritime\", \"Marketing and Advertising\", \"Market Research\", \"Mechanical or Industrial Engineering\", \"Media Production\", \"Medical Devices\", \"Medical Practice\", \"Mental Health Care\", \"Military\", \"Mining & Metals\", \"Motion Pictures and Film\", \"Museums and Institutions\", \"Music\", \"Nanotechnology\", \"Newspapers\", \"Nonprofit Organization Management\", \"Oil & Energy\", \"Online Media\", \"Outsourcing/Offshoring\", \"Package/Freight Delivery\", \"Packaging and Containers\", \"Paper & Forest Products\", \"Performing Arts\", \"Pharmaceuticals\", \"Philanthropy\", \"Photography\", \"Plastics\", \"Political Organization\", \"Primary/Secondary Education\", \"Printing\", \"Professional Training & Coaching\", \"Program Development\", \"Public Policy\", \"Public Relations and Communications\", \"Public Safety\", \"Publishing\", \"Railroad Manufacture\", \"Ranching\", \"Real Estate\", \"Recreational Facilities and Services\", \"Religious Institutions\", \"Renewables & Environment\", \"Research\", \"Restaurants\", \"Retail\", \"Security and Investigations\", \"Semiconductors\", \"Shipbuilding\", \"Sporting Goods\", \"Sports\", \"Staffing and Recruiting\", \"Supermarkets\", \"Telecommunications\", \"Textiles\", \"Think Tanks\", \"Tobacco\", \"Translation and Localization\", \"Transportation/Trucking/Railroad\", \"Utilities\", \"Venture Capital & Private Equity\", \"Veterinary\", \"Warehousing\", \"Wholesale\", \"Wine and Spirits\", \"Wireless\", \"Writing and Editing\", \"Other\"]");
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        try {
            // Fixed department list, parsed the same way. On failure, departmentList ends up
            // empty.
            departmentJson = new JSONArray("[ \"Production\", \"Research and Development (R&D)\", \"Purchasing / Procurement\", \"Sales & Marketing\", \"Human Resource Management (HR)\", \"Accounting and Finance\", \"Design\", \"Software\", \"Engineering\", \"Administration\", \"Logistics\", \"Customer Service\", \"Senior Management\", \"Legal\", \"Public Relations\", \"Project Management\", \"Product Management\", \"Teaching\", \"Others\" ]");
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }

        // The close control goes through onBackPressed, so the answers are sent before the
        // activity finishes.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The lists are built before the spinner adapter below is created. The adapter is bound to
        // the occupations list instance that exists at that moment.
        loadOccupations();
        loadIndustries();
        loadDepartments();
        // Animate only circles for the first screen

        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, 5*density, 5*density);
        // Scales from 1x to 1.2x about a pivot 5 dp in, over 400 ms. setFillAfter keeps the circle
        // enlarged after the animation ends.
        animation.setDuration(400);
        animation.setStartOffset(0);
        animation.setFillAfter(true);

        // Enlarges the circle that belongs to the displayed page. A page index above 3 gets no
        // enlarged circle here.
        if (flipper.getDisplayedChild() == 0)
            firstCircle.setAnimation(animation);
        else if (flipper.getDisplayedChild() == 1)
            secondCircle.setAnimation(animation);
        else if (flipper.getDisplayedChild() == 2)
            thirdCircle.setAnimation(animation);
        else if (flipper.getDisplayedChild() == 3)
            fourthCircle.setAnimation(animation);

        // Position 0 of this adapter is the placeholder string.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, occupations);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner.setAdapter(dataAdapter);
        // onItemSelected does not advance for position 0, so the placeholder the spinner starts on
        // does not move the page.
        typeSpinner.setOnItemSelectedListener(this);

        // Runs last because its suggestion branch calls showFlipperPage, which needs the views and
        // density set up above.
        setupClickListeners();
    }

    /**
     * Swaps circle sizes for a move away from the currently displayed page, so it must run before
     * showNext or showPrevious. moveTo "right" means forward; for example, on page 1 the second
     * circle shrinks from 1.2x and the third grows. Moving forward from page 3 enlarges the fourth
     * circle again because pages 3 and 4 share it. Page 4 has no branch, so leaving it only clears
     * the animations.
     */
    private void animateCircles (String moveTo) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, 5*density, 5*density);
        // The reverse scale, 1.2x back to 1x, is used for the circle being left.
        ScaleAnimation animation1 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, 5*density, 5*density);
        animation.setDuration(400);
        animation.setStartOffset(0);
        animation.setFillAfter(true);

        animation1.setDuration(400);
        animation1.setStartOffset(0);
        animation1.setFillAfter(true);
        // Clearing first lets circles enlarged by earlier moves drop back to normal size, so only
        // the pair below changes.
        clearCircleAnimations();

        Log.d("ANimaationCircle", "moveTo is " + moveTo + " ; "  + flipper.getDisplayedChild());
        if (flipper.getDisplayedChild() == 0) {
            if (moveTo.equalsIgnoreCase("right")) {
                firstCircle.startAnimation(animation1);
                secondCircle.startAnimation(animation);
            } else {
                secondCircle.startAnimation(animation1);
                firstCircle.startAnimation(animation);
            }

        }
        else if (flipper.getDisplayedChild() == 1) {
            if (moveTo.equalsIgnoreCase("right")) {
                secondCircle.startAnimation(animation1);
                thirdCircle.startAnimation(animation);
            } else {
                secondCircle.startAnimation(animation1);
                firstCircle.startAnimation(animation);
            }
        }
        else if (flipper.getDisplayedChild() == 2) {
            if (moveTo.equalsIgnoreCase("right")) {
                thirdCircle.startAnimation(animation1);
                fourthCircle.startAnimation(animation);
            } else {
                thirdCircle.startAnimation(animation1);
                secondCircle.startAnimation(animation);
            }
        }
        else if (flipper.getDisplayedChild() == 3) {
            if (moveTo.equalsIgnoreCase("right")) {
                fourthCircle.startAnimation(animation);
                thirdCircle.startAnimation(animation1);
            } else {
                fourthCircle.startAnimation(animation1);
                thirdCircle.startAnimation(animation);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Clears focus first, then asks the input method manager to hide the keyboard for the name
     * field's window. Any failure is only logged.
     */
    private void hideKeyboard() {
        try {
            nameInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }
    /**
     * Each call creates a fresh list, so repeated calls do not duplicate entries. A JSON error
     * ends the loop and keeps the entries read so far.
     */
    private void loadDepartments() {
        departmentList = new ArrayList<>();
        try {
            for (int i = 0; i < departmentJson.length(); i++) {
                departmentList.add(departmentJson.getString(i));
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }
    /**
     * Same pattern as loadDepartments, producing industryList from industryJson.
     */
    private void loadIndustries() {
        industryList = new ArrayList<>();
        try {
            for (int i = 0; i < industryJson.length(); i++) {
                industryList.add(industryJson.getString(i));
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * The placeholder goes first, so index 0 means nothing chosen. Every occupationIndex > 0 check
     * relies on this order.
     */
    private void loadOccupations() {
        occupations = new ArrayList<>();
        occupations.add(getResources().getString(R.string.choose));
        occupations.add("Self Employed (Business owner)");
        occupations.add("Employee (In job)");
    }

    private void setupClickListeners() {
        if (isSuggestion) {
            // In suggestion mode, a stored industry other than the "NA" default is shown and
            // copied into the field.
            String industry = Preferences.get(getApplicationContext(), "USER_INDUSTRY", "NA");
            if (!TextUtils.isEmpty(industry) && !industry.equals("NA")) {
                industryText.setText(industry);
                // this.industry is needed because the local variable above shares the field's
                // name.
                this.industry = industry;
                // companyName is still empty when onCreate reaches this call, so it does not flip.
                // It only refreshes the circles and layouts for the displayed page.
                showFlipperPage("left", "auto");
            }
        }
        submitOrgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("NREA", " submitOrg Called clicke");
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", calledFrom);
                    CAUtility.event(getApplicationContext(), "OrganizationPopupSaveCompanyCliked", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Sends the current answers, then advances as if the user had swiped left.
                sendOccupationInfoToServer();
                swipeListener.onSwipeLeft();
            }
        });

        submitNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is saved before onBackPressed, which sends the organization answers and
                // closes the popup.
                saveUserName();
                Log.d("NREA", "submitName clicked");
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", calledFrom);
                    CAUtility.event(getApplicationContext(), "OrganizationPopupSaveNameClicked", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                onBackPressed();
            }
        });

        industryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", calledFrom);
                    CAUtility.event(getApplicationContext(), "OrganizationPopupIndustryClicked", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Code 2 selects the industry list and request code 515.
                startSelectActivity(2);
            }
        });
        deptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", calledFrom);
                    CAUtility.event(getApplicationContext(), "OrganizationPopupDeptClicked", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Code 3 selects the department list and request code 520.
                startSelectActivity(3);
            }
        });
        companyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", calledFrom);
                    CAUtility.event(getApplicationContext(), "OrganizationPopupNameCompanyClicked", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // When offline, a tap only produces the toast from the touch listener; the search
                // opens only when connected.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    startCompanySearch(2);
                }
            }
        });
    }

    /**
     * Opens SelectActivity with a list to pick from. Code 2 sends industryList under request 515;
     * any other code sends departmentList under request 520. onActivityResult tells the two
     * results apart by request code.
     */
    private void startSelectActivity(int code) {
        try {
            Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
            intent.putExtra("selectIndex", code); // 2 -> industry popup
            if (code == 2) {
                intent.putStringArrayListExtra("list", industryList);
                startActivityForResult(intent, 515);
            }
            else {
                intent.putStringArrayListExtra("list", departmentList);
                startActivityForResult(intent, 520);
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens SearchCompanyActivity under request 516 with the current occupation, industry and
     * company as extras. An unset or placeholder occupation is passed as "NA".
     */
    private void startCompanySearch(int code) {
        try {

            String occupation = occupationIndex > 0 ? occupations.get(occupationIndex) :  "NA";
            // This rewrites the industry field itself, not just the extra. The value later sent to
            // the server is therefore also "NA" until a new industry is chosen.
            if (TextUtils.isEmpty(industry) || industry.equals(getResources().getString(R.string.choose))) {
                industry = "NA";
            }
            Intent intent = new Intent(getApplicationContext(), SearchCompanyActivity.class);
            intent.putExtra("selectIndex", code); //2 -> companySearch
            intent.putExtra("occupationType", occupation);
            intent.putExtra("industryName", industry);
            intent.putExtra("selectedCompanyVal", companyName);
            intent.putStringArrayListExtra("list", industryList);
            startActivityForResult(intent, 516);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only the Done action of the name field, saving the name and closing the popup just
     * as the name button does. Other actions return false, so the default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            nameInput.clearFocus();
            // This callback already runs on the UI thread, so runOnUiThread runs these steps at
            // once, in order: hide the keyboard, save the name, then close.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    saveUserName();
                    onBackPressed();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String selectedStr;
        Log.d("NREA", "onActivityResult is " + resultCode);
        // Industry picker result: the choice is stored, shown, and the page advances after 600 ms.
        if ((resultCode == RESULT_OK) && (requestCode == 515)) {
            int selectedIndex = data.getIntExtra("selectIndex", -1);
            Log.d("NREA", "indus onActivityResult selectIndex is " + selectedIndex);

            selectedStr = data.getStringExtra("selectedStr");
            Log.d("NREA", "indus onActivityResult selectedStr is " + selectedStr);

            industry = selectedStr;
            // Persisted at once. This is the value the suggestion branch of setupClickListeners
            // presets the next time the popup opens.
            Preferences.put(getApplicationContext(), "USER_INDUSTRY", industry);
            industryText.setText(industry);
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("calledFrom", calledFrom);
                CAUtility.event(getApplicationContext(), "OrganizationPopupIndustrySelected", params);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }


            // Handler() binds to the current thread's looper, the main one here, so the delayed
            // swipe runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeListener.onSwipeLeft();
                }
            }, 600);
        } else if ((resultCode == RESULT_OK) && (requestCode == 516)) {
            // Company search result: besides the company, it carries the record id, the company's
            // industry and the typed text. The industry from the search replaces any earlier
            // industry choice and is persisted.
            selectedStr = data.getStringExtra("selectedStr");
            recordId = data.getStringExtra("record_id");
            industryName = data.getStringExtra("industryName");
            industry = data.getStringExtra("industryName");
            Preferences.put(getApplicationContext(), "USER_INDUSTRY", industry);
            industryText.setText(industry);
            typedText = data.getStringExtra("typedTextVal");
            Log.d("DBNPA", "commpany onActivityResult selectedStr is " + typedText);

            companyName = selectedStr;
            companyText.setText(selectedStr);
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("calledFrom", calledFrom);
                CAUtility.event(getApplicationContext(), "OrganizationPopupCompanySelected", params);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // companyName was set just above, so a non-empty selection lets this delayed move
            // leave page 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeListener.onSwipeLeft();
                }
            }, 600);
        }
        // Department picker result: stored and shown, but unlike the other two pickers it does not
        // advance the page.
        if ((resultCode == RESULT_OK) && (requestCode == 520)) {
            Log.d("NREA", "Dept selected");
            selectedStr = data.getStringExtra("selectedStr");
            department = selectedStr;
            deptText.setText(department);
            Preferences.put(getApplicationContext(), "USER_ORGANIZATION_DEPT", department);
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("calledFrom", calledFrom);
                CAUtility.event(getApplicationContext(), "OrganizationPopupDeptSelected", params);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("OccupationScreen", "after iNsde onItemSelected "+ occupations.get(position) + " ; " + position);
        occupationIndex = position;
        if (position > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeListener.onSwipeLeft();
                }
            }, 600);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        sendOccupationInfoToServer();
        super.onBackPressed();
    }

    /**
     * Posts the answers from a background thread. Empty company, industry and department fields
     * are sent as "NA". When offline, when the request fails, or when the reply has no "success"
     * key, the same parameters are queued with SyncService for a later send.
     */
    public void sendOccupationInfoToServer() {
        Log.d("NREA", "sendOccupationInfoToServer " + occupationIndex);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle analyticsParams = null;
        // Logged with null parameters on the calling thread before the network work starts.
        firebaseAnalytics.logEvent("OccupationScreenNextPressed", analyticsParams);

        // The fields are read when the thread runs, not when this method is called, so a change
        // made in the meantime is what gets sent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String sentCompany = companyName;
                if (TextUtils.isEmpty(sentCompany)) {
                    sentCompany = "NA";
                }
                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext()) ));
                // No selection, or the placeholder, is sent as "NA".
                String occupation = occupationIndex > 0 ? occupations.get(occupationIndex) :  "NA";
                if (calledFrom.equals("mainActivity")) {
                    // screenSource is "mainActivity" plus the stored suggestion count minus one,
                    // floored at 0. A count of 3 gives "mainActivity2", and a count of 0 or 1
                    // gives "mainActivity0".
                    int suggestionIndex = Preferences.get(getApplicationContext(), "ORG_POPUP_SUGGESTION_CNT", 0);
                    suggestionIndex = suggestionIndex - 1;
                    if (suggestionIndex < 0)
                        suggestionIndex = 0;
                    parameters.add(new CAServerParameter("screenSource", "mainActivity" + suggestionIndex));
                } else {
                    parameters.add(new CAServerParameter("screenSource", "reportCard"));
                }

                parameters.add(new CAServerParameter("occupationType", occupation));

                String sentIndustry = industry;
                // The placeholder string counts as unset here, just like an empty value.
                if (TextUtils.isEmpty(sentIndustry) || sentIndustry.equals(getResources().getString(R.string.choose))) {
                    sentIndustry = "NA";
                }

                String sentDept = department;
                if (TextUtils.isEmpty(sentDept) || sentDept.equals(getResources().getString(R.string.choose))) {
                    sentDept = "NA";
                }

                parameters.add(new CAServerParameter("industryName", sentIndustry));
                parameters.add(new CAServerParameter("departmentName", sentDept));
                parameters.add(new CAServerParameter("user_properties", "true"));

                parameters.add(new CAServerParameter("companyName", sentCompany));
                // record_id and typedText are empty strings unless a company search has returned a
                // result.
                parameters.add(new CAServerParameter("record_id", recordId));
                parameters.add(new CAServerParameter("typedText", typedText));
                Log.d("DBNPA", "Popup send occupation " + typedText + " ; " + companyName);


                // The company is stored before the request, so it is kept locally even if the post
                // fails.
                Preferences.put(getApplicationContext(), "USER_ORGANIZATION", sentCompany);
                try {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        // The call returns the reply text on this background thread. It is parsed
                        // as a JSON object next, and non-JSON text raises the JSONException
                        // handled below.
                        String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "saveUserOccupation", parameters);
                        Log.d("NREA", "sendOccupationInfoToServer response" + response);
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.has("success")) {
                            // Parse the company, industry and department names
                            JSONObject caJSONObject = responseJson.optJSONObject("success");
                            // The short and long names fall back to the company name that was
                            // sent.
                            String shortName = caJSONObject.optString("shortName", sentCompany);
                            String longName = caJSONObject.optString("longName", sentCompany);
                            // This local shadows the field; the remaining fallbacks are the
                            // values that were sent.
                            String companyName = caJSONObject.optString("companyId", sentCompany);
                            String industryName = caJSONObject.optString("industryName", sentIndustry);
                            String deptName = caJSONObject.optString("deptName", sentDept);

                            // The server's values, or the sent fallbacks, replace the stored
                            // organization, industry, short and long names, and department.
                            Preferences.put(getApplicationContext(), "USER_ORGANIZATION", companyName);
                            Preferences.put(getApplicationContext(), "USER_INDUSTRY", industryName);
                            Preferences.put(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", shortName);
                            Preferences.put(getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", longName);
                            Preferences.put(getApplicationContext(), "USER_ORGANIZATION_DEPT", deptName);

                            // Notifies in-process receivers registered for this action that the
                            // stored organization values have changed.
                            Intent intent = new Intent("com.SyleNex.OrgFragment.DataSync");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


                        }

                        // A reply without "success" is retried later through the sync queue.
                        // IOException and JSONException below are queued the same way.
                        if (!responseJson.has("success")) {
                            String url = "https://mail.server.example/english-app/home.php";
                            queueServerUpdate(url, "saveUserOccupation", parameters);
                        }

                    } else {
                        // When offline, the post is queued without being attempted.
                        String url = "https://mail.server.example/english-app/home.php";
                        queueServerUpdate(url, "saveUserOccupation", parameters);
                    }
                } catch (IOException io) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(io);
                    }
                    queueServerUpdate("https://mail.server.example/english-app/home.php", "saveUserOccupation", parameters);
                } catch (JSONException jsone) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(jsone);
                    }
                    queueServerUpdate("https://mail.server.example/english-app/home.php", "saveUserOccupation", parameters);
                }
            }
        });
        thread.start();
    }

    /**
     * Adds the action and its parameters to SyncService's unsynced list for the given endpoint.
     * Any exception is swallowed and printed only in debug mode, so callers never see a failure.
     */
    void queueServerUpdate(String endPoint, String action, ArrayList<CAServerParameter> params) {
        try {
            SyncService.updateUnsyncedUrls(getApplicationContext(), endPoint, action, params, false);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Cleans the typed name and falls back to the e-mail local part when it is empty. The result
     * is stored as first name with an empty last name, then sent two ways: directly through
     * LoginSignupUtility on a new thread, and, when a USER_ID is stored, as a queued server
     * update.
     */
    private void saveUserName() {

        if (nameInput == null) return;
        // The application context stays valid after this activity finishes. Both callers close the
        // activity right after this method, while the thread below may still be running.
        final Context context = CAApplication.getApplication();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = null;
        firebaseAnalytics.logEvent("InitialNameEntered", params);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialNameEntered", "");

        String username = nameInput.getText().toString();
        // Each step lowercases and strips filler: "example" anywhere, even inside a longer word,
        // then "eg" as a whole word, then "my name is". For "My name is Eg Sam" this leaves "
        // sam", which toCamelCase and trim then finish.
        username = username.toLowerCase(Locale.US).replace("example", "");
        username = username.toLowerCase(Locale.US).replaceAll("\\beg\\b", "");
        username = username.toLowerCase(Locale.US).replace("my name is", "");
        username = CAUtility.toCamelCase(username);
        username = username.trim();

        // Fall back to the local part of the user's e-mail id
        if (TextUtils.isEmpty(username)) {
            // If the user id is not an e-mail, username stays empty and nothing below is stored or
            // sent.
            String login = UserEarning.getUserId(context);
            boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(login).matches();
            if (isEmail) {
                String[] emailArray = login.split("@");
                username = CAUtility.toCamelCase(emailArray[0]);
                Preferences.put(context, "USER_FIRSTNAME", CAUtility.toCamelCase(username));
            }
        }

        // Skipped when the name is still empty, so a blank value never overwrites the stored first
        // name.
        if (!username.isEmpty() && username.length() > 0) {
            final String name = username;
            Preferences.put(context, "USER_FIRSTNAME", username);
            Preferences.put(context, "USER_LASTNAME", "");
            // The direct update runs on its own thread so the UI thread does not wait on it.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginSignupUtility.updateUserName(context, name, "", "auto");
                }
            });
            thread.start();


            // USER_ID defaults to -1, so the queued update happens only after a user id has been
            // stored. It goes to a different endpoint from the occupation data.
            int userId = Preferences.get(context, "USER_ID", -1);
            if (userId > -1) {
                if (!username.isEmpty()) {
                    ArrayList<CAServerParameter> params1 = new ArrayList<>();
                    params1.add(new CAServerParameter("userId", String.valueOf(userId)));
                    params1.add(new CAServerParameter("firstName", username));
                    params1.add(new CAServerParameter("lastName", ""));
                    String url = "https://new.server.example/";
                    queueServerUpdate(url, "updateUserNameForAndroid", params1);
                }
            }
        }


    }

    /**
     * Removing each animation lets the circle drop the 1.2x scale held by setFillAfter.
     */
    private void clearCircleAnimations() {
        firstCircle.setAnimation(null);
        secondCircle.setAnimation(null);
        thirdCircle.setAnimation(null);
        fourthCircle.setAnimation(null);
    }

    /**
     * Handles real swipes on the flipper and is also called directly to step pages. Each call sets
     * the slide animations for its direction, then delegates to showFlipperPage with from "swipe".
     */
    private OnSwipeTouchListener swipeListener = new OnSwipeTouchListener() {

        @Override
        public void onSwipeLeft() {
            super.onSwipeLeft();
            Log.d("FLipperPopup", "onSwipeLeft ");
            // A left swipe moves forward, so the new page slides in from the right and the old one
            // leaves to the left.
            flipper.setInAnimation(getApplicationContext(), R.anim.right_in );
            flipper.setOutAnimation(getApplicationContext(), R.anim.left_out );

            showFlipperPage("left", "swipe");
        }

        @Override
        public void onSwipeRight() {
            super.onSwipeRight();
            Log.d("FLipperPopup", "onSwipeRight ");
            // A right swipe moves back, so the slide directions are mirrored.
            flipper.setInAnimation(getApplicationContext(), R.anim.left_in );
            flipper.setOutAnimation(getApplicationContext(),R.anim.right_out);

            showFlipperPage("right", "swipe");
        }
    };

    /**
     * Moves the flipper one page, then recolours the circles and shows the input layout for
     * whichever page ends up displayed. moveTo "left" means forward and "right" means back. A from
     * value of "auto" only moves forward when a company is set.
     */
    private void showFlipperPage(String moveTo, String from){
        int childNum = flipper.getDisplayedChild();
        Log.d("NREA", "setFlipperItem " + childNum + " ; " + moveTo + " ; " + industry + " ; " + department);

        if (moveTo.equals("left")) {
            // Forward rules: page 0, and any "auto" call, need a company that is neither empty nor
            // the placeholder. Page 1 always moves on, and other pages move on until the last
            // child.
            if (childNum != 0 && !from.equals("auto")) {
                // From page 1 the step lands on page 2. When recordId is not "-1", two nested left
                // swipes then re-enter this method to pass pages 2 and 3, so with five children
                // the user goes from page 1 straight to page 4.
                if (childNum == 1) {
                    animateCircles("right");
                    flipper.showNext();
                    if (!recordId.equals("-1")) {
                        swipeListener.onSwipeLeft();
                        swipeListener.onSwipeLeft();
                    }
                } else if (childNum < flipper.getChildCount() - 1) {
                    animateCircles("right");
                    flipper.showNext();
                }
            } else if (!TextUtils.isEmpty(companyName) && !companyName.equals(getResources().getString(R.string.choose))) {
                animateCircles("right");
                flipper.showNext();
            }

        }
        else {
            // Moving back steps one page from any page except 0. Leaving page 4 with recordId not
            // "-1" takes two more nested steps, 4 to 3 to 2 to 1, mirroring the forward skip.
            if (childNum != 0) {
                animateCircles("left");
                flipper.showPrevious();
                if (childNum == 4 && !recordId.equals("-1")) {
                    swipeListener.onSwipeRight();
                    swipeListener.onSwipeRight();
                }
            }

        }
        // The page is re-read because the moves above, nested ones included, have changed it.
        childNum = flipper.getDisplayedChild();
        Log.d("NREA", "childNum is " + childNum + " ; " + moveTo);

        // Page map: 0 is company, 1 is department, 2 is industry, 3 is occupation type and 4 is
        // name. Pages 3 and 4 both light the fourth circle.
        if (childNum == 0) {
            firstCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            secondCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            thirdCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            fourthCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));

            typeLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.VISIBLE);
            deptLayout.setVisibility(View.GONE);
            industryLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);

        } else if (childNum == 1) {
            secondCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            firstCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            thirdCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            fourthCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));

            typeLayout.setVisibility(View.GONE);
            industryLayout.setVisibility(View.GONE);
            deptLayout.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);

        } else if (childNum == 2) {
            thirdCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            secondCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            firstCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            fourthCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));

            typeLayout.setVisibility(View.GONE);
            Log.d("NREA", "recordId is " + recordId);
            industryLayout.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            deptLayout.setVisibility(View.GONE);

        }  else if (childNum == 3) {
            fourthCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            secondCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            firstCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            thirdCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));

            typeLayout.setVisibility(View.VISIBLE);
            industryLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.GONE);
            deptLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);

        } else if (childNum == 4) {
            fourthCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            secondCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            firstCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            thirdCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));

            typeLayout.setVisibility(View.GONE);
            industryLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.GONE);
            deptLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);

        } else {
            // Any other index shows the industry layout and leaves typeLayout and deptLayout as
            // they were.
            fourthCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            secondCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            firstCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));
            thirdCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_a));

            industryLayout.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
        }

    }

}
