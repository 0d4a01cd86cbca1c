/*
 * Lists the learner's resume services from the local ResumeService store at once, then on every
 * resume refreshes that store from the server on a background thread and lists it again only if
 * the refresh succeeded. showServices sets the services field and the adapter from the same query,
 * so a row's position matches its entry in the field that the item click reads. fetchServices
 * merges each server item into the stored row with the same ID, or adds a new row, keeping the
 * stored value of most fields the server leaves out.
 */
package com.SyleNex.course.advanced.list.resumeservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.ResumeService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The resume-writing service: lists every bought service (ResumeService rows) with its state,
 * brought up to date from the server (getUserAllData with "resume_service": STATUS submitted is 1,
 * with the writer; reviewed 2; approved 3; else 0, waiting for the resume; the writer's comments
 * and edited resume).
 * A service whose edited resume is ready opens it in EditedResumePreviewActivity, view only once
 * approved; one with the writer opens its pages in ResumeServicePageListActivity ("resumeId",
 * "resumeStatus", "paymentId").
 */
public class CAResumeServiceActivity extends CAFragmentActivity {

    /**
     * Request code used when opening the edited-resume preview.
     */
    private static final int EDITED_RESUME_REQUEST = 1;

    /**
     * Services as last listed by showServices, in row order; read by the item click on the UI
     * thread.
     */
    public ArrayList<ResumeService> services;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_service);
        ((RelativeLayout) findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListView serviceList = (ListView) findViewById(R.id.serviceList);
        // With no services, the emptyText view shows in place of the list.
        serviceList.setEmptyView(findViewById(R.id.emptyText));
        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResumeService service = services.get(position);
                // Until the resume is uploaded (status 0) there are no pages to show.
                if (service.status == 0) {
                    Toast.makeText(getApplicationContext(), R.string.resume_service_not_uploaded, Toast.LENGTH_SHORT).show();
                    return;
                }
                // An edited resume with at least one page takes precedence over the page list;
                // only status 3 (approved) opens it view only.
                if (service.editedResumeTotalpages > 0) {
                    Intent intent = new Intent(CAResumeServiceActivity.this, EditedResumePreviewActivity.class);
                    intent.putExtra("resume", service);
                    intent.putExtra("title", service.resumeName);
                    intent.putExtra("isView", service.status == 3);
                    startActivityForResult(intent, EDITED_RESUME_REQUEST);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    return;
                }
                // Otherwise (any nonzero status with no edited pages yet) the page list opens,
                // keyed by resume id, with the status and payment id.
                Intent intent = new Intent(CAResumeServiceActivity.this, ResumeServicePageListActivity.class);
                intent.putExtra("resumeId", service.resumeId);
                intent.putExtra("resumeStatus", service.status);
                intent.putExtra("paymentId", service.paymentId);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored rows first so the screen is filled while the server call runs.
        showServices();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetchServices does a blocking network call plus database writes, so it runs on
                // this thread; the list is redrawn on the UI thread only when it returned true.
                if (fetchServices()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showServices();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Re-reads the store each call, so rows changed by fetchServices or other screens appear.
     */
    public final void showServices() {
        services = ResumeService.getConfirmReviewedResumes();
        int[] states = {R.string.resume_service_waiting, R.string.resume_service_with_writer, R.string.resume_service_edited, R.string.resume_service_approved};
        ArrayList<String> labels = new ArrayList<>();
        for (ResumeService service : services) {
            // Each label is the name, a newline and the state text; the status is clamped to 0..3,
            // so for example 5 shows as approved and -1 as waiting.
            labels.add(service.resumeName + "\n" + getString(states[Math.max(0, Math.min(service.status, 3))]));
        }
        ((ListView) findViewById(R.id.serviceList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    /** Keeps the server's state of each bought service; false when it could not be had. */
    public final boolean fetchServices() {
        try {
            // Sends resume_service=true with the user's id under "email"; the synchronous call
            // blocks, so this method must not run on the UI thread.
            JSONObject json = new JSONObject(CAServerInterface.callPHPActionSync(this, "getUserAllData",
                    CAServerParameter.from("resume_service", "true", "email", UserEarning.getUserId(getApplicationContext()))));
            // Anything but status 1 with a "success" array is a failure and leaves the store
            // untouched.
            JSONArray all = json.optInt("status") == 1 ? json.optJSONArray("success") : null;
            if (all == null) {
                return false;
            }
            ArrayList<ResumeService> kept = ResumeService.getConfirmReviewedResumes();
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                ResumeService service = null;
                // Matches the stored row by server ID; the loop does not stop early, so if several
                // rows share an ID the last one is used.
                for (ResumeService row : kept) {
                    if (row.resumeId.equals(item.getString("ID"))) {
                        service = row;
                    }
                }
                boolean isNew = service == null;
                if (isNew) {
                    service = new ResumeService();
                    service.resumeId = item.getString("ID");
                    // A new row takes the learner's current source language from Defaults.
                    service.language = Defaults.getInstance(this).fromLanguage;
                }
                String status = item.optString("STATUS");
                // Example: "reviewed" gives 2; a missing or unknown STATUS gives 0. The status is
                // always overwritten, unlike the fields below.
                service.status = "approved".equals(status) ? 3 : "reviewed".equals(status) ? 2 : "submitted".equals(status) ? 1 : 0;
                // The name is rebuilt from the id each time, so any stored name is replaced.
                service.resumeName = getString(R.string.resume_service_name, service.resumeId);
                // Each optString and optInt falls back to the row's current value, so a field the
                // server omits keeps what the row had; a new row falls back to ResumeService's own
                // defaults.
                service.paymentId = item.optString("PAYMENT_ID", service.paymentId);
                service.totalPages = item.optInt("TOTAL_PAGES", service.totalPages);
                JSONObject comments = item.optJSONObject("COMMENTS");
                // COMMENTS is stored as its JSON text; when it is absent or not an object, the old
                // text stays.
                service.comments = comments == null ? service.comments : comments.toString();
                service.editedResumeImage = item.optString("EDITED_RESUME_IMAGE", service.editedResumeImage);
                service.editedResumePath = item.optString("EDITED_RESUME_PATH", service.editedResumePath);
                service.editedResumeTotalpages = item.optInt("EDITED_TOTAL_PAGES", service.editedResumeTotalpages);
                service.requestCount = item.optInt("REQUEST_COUNT", service.requestCount);
                service.submittedTime = item.optString("SUBMISSION_TIME", service.submittedTime);
                // New rows are inserted, known rows updated in place.
                if (isNew) {
                    ResumeService.add(service);
                } else {
                    ResumeService.update(service);
                }
            }
            return true;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide of the one used when this screen opens its children.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
