/*
 * Collects the user's occupation during initial setup. A spinner picks the job type, and taps on
 * the industry, company and department views open picker activities. Their results come back
 * through onActivityResult into the industry, companyName, recordId, typedText and department
 * fields, and some into Preferences. onCreateView must run first: it binds the views, parses the
 * built-in industry and department JSON arrays into the lists handed to the pickers, and wires the
 * listeners. sendOccupationInfoToServer then reads those shared fields on a worker thread, posts
 * them, stores the server's returned names, and queues the request with SyncService when it cannot
 * complete.
 */
package com.SyleNex.initial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.SelectActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.popups.SearchCompanyActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OccupationInputFragment extends InitialSetupFragment implements AdapterView.OnItemSelectedListener {
    public Spinner typeSpinner;
    public AppCompatButton submitButton;
    /**
     * Position 0 holds the localized prompt, so any index above 0 means a real job type; the same
     * list backs the spinner adapter, so spinner positions index it directly.
     */
    public List<String> jobTypes = new ArrayList<>();
    /**
     * Set false in onCreateView and true when the send thread starts; nothing in this class resets
     * it afterwards.
     */
    public boolean loading;
    public ArrayList<String> industries = new ArrayList<>();
    public JSONArray industriesJson = new JSONArray();
    /**
     * Stays -1 until onItemSelected first runs; both -1 and 0 are sent to the server as "NA".
     */
    public int jobTypeIndex = -1;
    public TextView industryView;
    public String industry = "";

    /**
     * Set true just before a picker is launched and cleared on OK results for request codes 515
     * and 520; here it is read only by the log in setVisibility.
     */
    public boolean launchingActivity = false;
    public String companyName ="";
    public LinearLayout companyLayout, typeLayout, deptLayout, industryLayout;
    public TextView companyView;
    public TextView deptView;
    public ImageView workspaceImage;
    public TextView headingView;
    /**
     * Filled only from the company search result and sent unchanged, so it stays empty unless a
     * company was picked.
     */
    public String recordId = "";
    public String industryName = "";

    public String calledFrom = "InitialScreen";

    public ArrayList<String> departments = new ArrayList<>();
    public JSONArray departmentsJson = new JSONArray();
    public String department = "";
    /**
     * Comes back from the company search with the text the user typed there and is sent as its own
     * parameter next to companyName.
     */
    public String typedText = "";

    /**
     * Assigns a fresh list rather than clearing the old one, then copies each JSON entry as a
     * string; if reading fails partway, the list keeps the entries added before the error.
     */
    public final void loadDepartments() {
        departments = new ArrayList<>();
        try {
            for(int i = 0; i < departmentsJson.length(); i++) {
                String str = departmentsJson.getString(i);
                departments.add(str);
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }

    }

    /**
     * Same copy as loadDepartments, but from industriesJson; an empty array gives an empty picker
     * list.
     */
    public final void loadIndustries() {
        industries = new ArrayList<>();
        try {
            for(int i = 0; i < industriesJson.length(); i++) {
                String str = industriesJson.getString(i);
                industries.add(str);
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    public final void loadJobTypes() {
        jobTypes = new ArrayList<>();
        // The localized prompt goes first so the spinner opens on it; the English labels after it
        // are the exact occupationType strings sent to the server.
        jobTypes.add(getResources().getString(R.string.choose));

        jobTypes.add("Self Employed (Business owner)");
        jobTypes.add("Employee (In job)");
    }

    /**
     * Each tap logs an event and then calls openSelectActivity(2), which routes to the industries
     * list and request code 515.
     */
    public final void setIndustryClickListener() {
        industryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("calledFrom", calledFrom);
                    CAUtility.event(getActivity(), "OrganizationPopupIndustryClicked", hashMap);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                openSelectActivity(2);
            }
        });
    }

    /**
     * Puts the right-arrow drawable on the submit button, with different steps on newer and older
     * API levels; any Throwable is caught so a drawable problem cannot break view creation.
     */
    public final void setSubmitArrow() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Drawable drawable = ContextCompat.
                        getDrawable(getActivity(), R.drawable.bm_keyboard_arrow_right_white_24dp);
                // The argument order is left, top, right, bottom, so the arrow sits to the right
                // of the text.
                submitButton.setCompoundDrawablesWithIntrinsicBounds
                        (null,
                                null,
                                drawable,
                                null);
            } else {
                // The array has four slots in left, top, right, bottom order; empty slots are null
                // and skipped, and the rest are wrapped and tinted with ca_blue.
                Drawable[] drawables = submitButton.getCompoundDrawables();
                for (int i = 0; i < drawables.length; i++) {
                    if (drawables[i] == null) {
                        continue;
                    }
                    drawables[i] = DrawableCompat.wrap(drawables[i]);
                    DrawableCompat.setTint(drawables[i], getResources().getColor(R.color.ca_blue));
                }
                // Tinting produces new wrapped drawables, so they must be set back on the button
                // to take effect.
                submitButton.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Opens the company search with request code 516, passing the current companyName so the
     * picker can show the earlier choice, plus the industries list; the result lands in the 516
     * branch of onActivityResult.
     */
    public final void openCompanySearch(int selectIndex) {
        try {
            launchingActivity = true;
            Intent intent = new Intent(getActivity(), SearchCompanyActivity.class);
            intent.putExtra("selectIndex", selectIndex);
            intent.putExtra("selectedCompanyVal", companyName);
            intent.putStringArrayListExtra("list", industries);
            startActivityForResult(intent, 516);
        }
        catch(Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }
    /**
     * selectIndex 2 sends the industries list with request code 515; any other value sends the
     * departments list with 520. The department view passes 3, so it takes the 520 path.
     */
    public final void openSelectActivity(int selectIndex) {
        try {
            launchingActivity = true;
            Intent intent = new Intent(getActivity(), SelectActivity.class);
            intent.putExtra("selectIndex", selectIndex);
            Log.d("OccupationScreen", "selectIndex is " + selectIndex);
            if (selectIndex == 2) {
                intent.putStringArrayListExtra("list", industries);
                startActivityForResult(intent, 515);
            } else {
                intent.putStringArrayListExtra("list", departments);
                startActivityForResult(intent, 520);
            }
        }
        catch(Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OccupationScreen", "onActivityResult is " + resultCode);
        if (resultCode == Activity.RESULT_OK && requestCode == 515) {
            launchingActivity = false;
            int modifiedSelectIndex = data.getIntExtra("selectIndex", -1);
            Log.d("OccupationScreen", "onActivityResult selectIndex is " + modifiedSelectIndex);
            String selectedStr = data.getStringExtra("selectedStr");
            Log.d("OccupationScreen", "onActivityResult selectedStr is " + selectedStr);
            // The picked industry is persisted under USER_INDUSTRY at once, before any server
            // send; the send may later overwrite it with the server's name.
            industry = selectedStr;
            industryView.setText(selectedStr);
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("calledFrom", calledFrom);
                CAUtility.event(getActivity(), "OrganizationPopupIndustrySelected", hashMap);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            Preferences.put(getActivity(), "USER_INDUSTRY", industry);
            launchingActivity = false;
        } else if (resultCode == Activity.RESULT_OK && requestCode == 516) {
            String selectedStr = data.getStringExtra("selectedStr");
            recordId = data.getStringExtra("record_id");
            industryName = data.getStringExtra("industryName");
            industry = industryName;
            industryView.setText(industryName);
            Preferences.put(getActivity(), "USER_INDUSTRY", industry);
            // Read before companyName is set; both values are sent later as separate parameters.
            typedText = data.getStringExtra("typedTextVal");
            Log.d("OccupationScreen", "onActivityResult selectedStr is " + selectedStr);
            companyName = selectedStr;
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("calledFrom", calledFrom);
                CAUtility.event(getActivity(), "OrganizationPopupCompanySelected", hashMap);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            companyView.setText(companyName);

            // The department row is shown only after a company result arrives.
            deptLayout.setVisibility(View.VISIBLE);
        }
        // A plain if after the chain, but the request codes differ, so at most one branch runs for
        // a given result.
        if (resultCode == Activity.RESULT_OK && requestCode == 520) {
            launchingActivity = false;
            String selectedStr = data.getStringExtra("selectedStr");
            department = selectedStr;
            deptView.setText(selectedStr);
            // The department is persisted as soon as it is picked, under the same key the server
            // response later writes.
            Preferences.put(getActivity(), "USER_ORGANIZATION_DEPT", department);
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("calledFrom", calledFrom);
                CAUtility.event(getActivity(), "OrganizationPopupDeptSelected", hashMap);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment's container attaches the returned
        // view.
        View root = inflater.inflate(R.layout.fragment_occupation_input, container, false);


        companyView = root.findViewById(R.id.nameCompany);
        industryView = root.findViewById(R.id.spinnerIndustry);
        typeSpinner = root.findViewById(R.id.spinnerType);
        submitButton = root.findViewById(R.id.submitButton);

        typeLayout = root.findViewById(R.id.typeLayout);
        companyLayout = root.findViewById(R.id.companyLayout);
        deptLayout = root.findViewById(R.id.deptLayout);
        industryLayout = root.findViewById(R.id.industryLayout);
        deptView = root.findViewById(R.id.spinnerDept);
        workspaceImage = root.findViewById(R.id.imageView);
        headingView = root.findViewById(R.id.headingTV);
        Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        headingView.setTypeface(font);
        // Loads the animated workspace image without disk caching; both listener callbacks return
        // false, so Glide still handles the failure or sets the drawable into the view itself.
        Glide.with(getActivity()).load(R.drawable.workspace_loop)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Play the animated workspace image only once
                        if (resource instanceof GifDrawable) {
                            ((GifDrawable) resource).setLoopCount(1);
                        }
                        return false;
                    }
                })
                .into(workspaceImage);

        // Runs after submitButton is bound, since setSubmitArrow reads and changes its compound
        // drawables.
        setSubmitArrow();
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("calledFrom", calledFrom);
            CAUtility.event(getActivity(), "OrganizationPopupShown", hashMap);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        FirebaseAnalytics.getInstance(getActivity()).logEvent("OccupationScreenShown", null);
        // Cleared on each view creation; the send thread sets it to true.
        loading = false;

        // The touch listener only warns when offline and returns false, so the click listener
        // below still gets the tap.
        companyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!CAUtility.isConnectedToInternet(getActivity())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
                return false;
            }
        });

        companyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("calledFrom", calledFrom);
                    CAUtility.event(getActivity(), "OrganizationPopupNameCompanyClicked", hashMap);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                // Checked again here, so an offline tap shows the toast and opens nothing.
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    openCompanySearch(2);
                }
            }
        });

        // The industry names are kept as JSON text and parsed here; if parsing fails,
        // industriesJson keeps its initial empty array and the industry picker gets an empty list.
        String inds = "[\"Accounting\", \"Airlines/Aviation\", \"Alternative Dispute Resolution\", \"Alternative Medicine\", \"Animation\", \"Apparel & Fashion\", \"Architecture & Planning\", \"Arts and Crafts\", \"Automotive\", \"Aviation & Aerospace\", \"Banking\", \"Biotechnology\", \"Broadcast Media\", \"Building Materials\", \"Business Supplies and Equipment\", \"Capital Markets\", \"Chemicals\", \"Civic & Social Organization\", \"Civil Engineering\", \"Commercial Real Estate\", \"Computer & Network Security\", \"Computer Games\", \"Computer Hardware\", \"Computer Networking\", \"Computer Software\", \"Construction\", \"Consumer Electronics\", \"Consumer Goods\", \"Consumer Services\", \"Cosmetics\", \"Dairy\", \"Defense & Space\", \"Design\", \"Education Management\", \"E-Learning\", \"Electrical/Electronic Manufacturing\", \"Entertainment\", \"Environmental Services\", \"Events Services\", \"Executive Office\", \"Facilities Services\", \"Farming\", \"Financial Services\", \"Fine Art\", \"Fishery\", \"Food & Beverages\", \"Food Production\", \"Fund-Raising\", \"Furniture\", \"Gambling & Casinos\", \"Glass, Ceramics & Concrete\", \"Government Administration\", \"Government Relations\", \"Graphic Design\", \"Health, Wellness and Fitness\", \"Higher Education\", \"Hospital & Health Care\", \"Hospitality\", \"Human Resources\", \"Import and Export\", \"Individual & Family Services\", \"Industrial Automation\", \"Information Services\", \"Information Technology and Services\", \"Insurance\", \"International Affairs\", \"International Trade and Development\", \"Internet\", \"Investment Banking\", \"Investment Management\", \"Judiciary\", \"Law Enforcement\", \"Law Practice\", \"Legal Services\", \"Legislative Office\", \"Leisure, Travel & Tourism\", \"Libraries\", \"Logistics and Supply Chain\", \"Luxury Goods & Jewelry\", \"Machinery\", \"Management Consulting\", \"Maritime\", \"Marketing and Advertising\", \"Market Research\", \"Mechanical or Industrial Engineering\", \"Media Production\", \"Medical Devices\", \"Medical Practice\", \"Mental Health Care\", \"Military\", \"Mining & Metals\", \"Motion Pictures and Film\", \"Museums and Institutions\", \"Music\", \"Nanotechnology\", \"Newspapers\", \"Nonprofit Organization Management\", \"Oil & Energy\", \"Online Media\", \"Outsourcing/Offshoring\", \"Package/Freight Delivery\", \"Packaging and Containers\", \"Paper & Forest Products\", \"Performing Arts\", \"Pharmaceuticals\", \"Philanthropy\", \"Photography\", \"Plastics\", \"Political Organization\", \"Primary/Secondary Education\", \"Printing\", \"Professional Training & Coaching\", \"Program Development\", \"Public Policy\", \"Public Relations and Communications\", \"Public Safety\", \"Publishing\", \"Railroad Manufacture\", \"Ranching\", \"Real Estate\", \"Recreational Facilities and Services\", \"Religious Institutions\", \"Renewables & Environment\", \"Research\", \"Restaurants\", \"Retail\", \"Security and Investigations\", \"Semiconductors\", \"Shipbuilding\", \"Sporting Goods\", \"Sports\", \"Staffing and Recruiting\", \"Supermarkets\", \"Telecommunications\", \"Textiles\", \"Think Tanks\", \"Tobacco\", \"Translation and Localization\", \"Transportation/Trucking/Railroad\", \"Utilities\", \"Venture Capital & Private Equity\", \"Veterinary\", \"Warehousing\", \"Wholesale\", \"Wine and Spirits\", \"Wireless\", \"Writing and Editing\", \"Other\"]";
        try {
            industriesJson = new JSONArray(inds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same as the industry list: on a parse error departmentsJson stays empty.
        String depts = "[ \"Production\", \"Research and Development (R&D)\", \"Purchasing / Procurement\", \"Sales & Marketing\", \"Human Resource Management (HR)\", \"Accounting and Finance\", \"Design\", \"Software\", \"Engineering\", \"Administration\", \"Logistics\", \"Customer Service\", \"Senior Management\", \"Legal\", \"Public Relations\", \"Project Management\", \"Product Management\", \"Teaching\", \"Others\" ]";

        try {
            departmentsJson = new JSONArray(depts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These must run after both parses above, since loadIndustries and loadDepartments read
        // the parsed arrays.
        loadJobTypes();
        loadIndustries();
        loadDepartments();

        // A raw ArrayAdapter over jobTypes, so the spinner rows match the list built by
        // loadJobTypes.
        ArrayAdapter jobAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, jobTypes);
        jobAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        deptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("calledFrom", calledFrom);
                    CAUtility.event(getActivity(), "OrganizationPopupDeptClicked", hashMap);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                // Passing 3 makes openSelectActivity use the departments list and request code
                // 520.
                openSelectActivity(3);
            }
        });

        typeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is logged only on ACTION_DOWN, so one tap counts once and not again
                // for its move and up events.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("calledFrom", calledFrom);
                        CAUtility.event(getActivity(), "OrganizationPopupJobTypeClicked", hashMap);
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }

                }
                // Returning false leaves the event unconsumed so the spinner still opens its
                // dropdown.
                return false;
            }
        });

        typeSpinner.setAdapter(jobAdapter);
        // The fragment itself receives selection callbacks through onItemSelected.
        typeSpinner.setOnItemSelectedListener(this);

        setIndustryClickListener();

        return root;
    }

    /**
     * Records the chosen position and reveals the industry row for any real job type. For example,
     * picking "Employee (In job)" gives i = 2, so jobTypeIndex becomes 2 and industryLayout is
     * shown.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d("OccupationScreen", "iNsde onItemSelected " + i);
        String jobType = jobTypes.get(i);
        Log.d("OccupationScreen", "after iNsde onItemSelected " + jobType);
        jobTypeIndex = i;
        // Position 0 is the prompt, so choosing it still updates jobTypeIndex but reveals nothing
        // and logs no event.
        if(i > 0) {
            industryLayout.setVisibility(View.VISIBLE);
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("calledFrom", calledFrom);
                CAUtility.event(getActivity(), "OrganizationPopupJobTypeSelected", hashMap);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Returns true with no checks, so the setup flow can move on with empty fields; the send then
     * fills them with "NA".
     */
    @Override
    public boolean canLoadNext() {
        return true;
    }

    /**
     * Only logs the visibility change and launchingActivity; it changes no view.
     */
    @Override
    public void setVisibility(boolean visible) {
        Log.d("OccupationScreen", "setVisibility " + visible + " ; " + launchingActivity);
    }

    /**
     * Logs analytics on the calling thread, then does all field cleanup, the network call and the
     * Preferences writes on a new thread.
     */
    public void sendOccupationInfoToServer() {
        Log.d("OccupationScreen", "sendOccupationInfoToServer " + jobTypeIndex);
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("calledFrom", calledFrom);
            CAUtility.event(getActivity(), "OrganizationPopupSaveCompanyCliked", hashMap);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        FirebaseAnalytics.getInstance(getActivity()).logEvent("OccupationScreenNextPressed", null);
        // The activity and prompt text are read here on the calling thread, and the worker uses
        // these captured values for its context and the prompt comparison.
        final Activity activity = getActivity();
        final String chooseText = getResources().getString(R.string.choose);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loading = true;

                // An empty company name is replaced with "NA" in the field itself, so it stays
                // "NA" after the send.
                if (TextUtils.isEmpty(companyName)) {
                    companyName = "NA";
                }

                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                String occupationType = "NA";
                // Example: jobTypeIndex 1 sends "Self Employed (Business owner)", while -1 or 0
                // sends "NA".
                if (jobTypeIndex > 0) {
                    occupationType = jobTypes.get(jobTypeIndex);
                }
                params.add(new CAServerParameter("screenSource", "InitialScreen"));
                params.add(new CAServerParameter("occupationType", occupationType));

                // Compares with the prompt text as well as empty, so a value equal to the prompt
                // is also sent as "NA"; the field keeps the replacement.
                if (TextUtils.isEmpty(industry) || industry.equals(chooseText)) {
                    industry = "NA";
                }
                if (TextUtils.isEmpty(department) || department.equals(chooseText)) {
                    department = "NA";
                }
                params.add(new CAServerParameter("departmentName", department));
                params.add(new CAServerParameter("industryName", industry));
                params.add(new CAServerParameter("user_properties", "true"));
                params.add(new CAServerParameter("companyName", companyName));
                params.add(new CAServerParameter("typedText", typedText));
                params.add(new CAServerParameter("record_id", recordId));

                //code to save the user company at local
                Preferences.put(activity, "USER_ORGANIZATION", companyName);
                // Logged after the local save, so it shows the companyName the request carries.
                Log.d("DBNPA", "sendOccupationInfoToServer companyName " + companyName + " ; " + typedText);

                try {
                    // When offline the request goes straight to the sync queue without any call.
                    if (CAUtility.isConnectedToInternet(activity)) {
                        // A blocking network call, which is why this code runs on the worker
                        // thread.
                        String response = CAServerInterface.callPHPActionSync(activity, "saveUserOccupation", params);
                        Log.d("OccupationScreen", "sendOccupationInfoToServer response" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Each stored value falls back to what was sent when the server omits its
                        // key. For example, without shortName the stored short name is
                        // companyName. companyId overwrites the USER_ORGANIZATION value saved
                        // before the call.
                        if (jsonObject.has("success")) {
                            JSONObject json = jsonObject.optJSONObject("success");
                            String shortName = json.optString("shortName", companyName);
                            String longName = json.optString("longName", companyName);
                            String orgName = json.optString("companyId", companyName);
                            String industryName = json.optString("industryName", industry);
                            String orgDept = json.optString("deptName", department);

                            Preferences.put(activity, "USER_ORGANIZATION_SHORT_NAME", shortName);
                            Preferences.put(activity, "USER_ORGANIZATION_LONG_NAME", longName);
                            Preferences.put(activity, "USER_ORGANIZATION", orgName);
                            Preferences.put(activity, "USER_INDUSTRY", industryName);
                            Preferences.put(activity, "USER_ORGANIZATION_DEPT", orgDept);

                        } else if (!jsonObject.has("success")) {
                            // A response without a success key is queued for a later retry with
                            // the same parameters.
                            queueUnsyncedUrls(activity, "https://server.example/english-app/home.php", "saveUserOccupation", params);
                        }
                    } else {
                        queueUnsyncedUrls(activity, "https://server.example/english-app/home.php", "saveUserOccupation", params);
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                    // An I/O failure during the call is also queued with the same parameters.
                    queueUnsyncedUrls(activity, "https://server.example/english-app/home.php", "saveUserOccupation", params);

                } catch (JSONException e) {
                    // An unparsable response is only logged and not queued, so that request is not
                    // retried.
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);

                }
            }
        }).start();
    }

    /**
     * Uses the fragment's current activity as the context for the private overload.
     */
    public final void queueUnsyncedUrls(String url, String method, ArrayList<CAServerParameter> params) {
        queueUnsyncedUrls(getActivity(), url, method, params);
    }

    /**
     * Hands the request to SyncService and swallows any failure, so queuing never throws back into
     * the send thread.
     */
    private void queueUnsyncedUrls(Activity activity, String url, String method, ArrayList<CAServerParameter> params) {
        try {
            SyncService.updateUnsyncedUrls(activity, url, method,
                    params, false);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }
}
