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
import com.SyleNex.database.entity.ResumeService;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * The resume-writing service: lists every bought service (ResumeService rows) and opens the
 * chosen one's pages in ResumeServicePageListActivity ("resumeId", "resumeStatus", "paymentId").
 */
public class CAResumeServiceActivity extends CAFragmentActivity {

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
        services = ResumeService.getConfirmReviewedResumes();
        ArrayList<String> labels = new ArrayList<>();
        for (ResumeService service : services) {
            labels.add(service.resumeName);
        }
        ((ListView) findViewById(R.id.serviceList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
