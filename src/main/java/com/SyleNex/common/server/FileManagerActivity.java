/*
 * Hosts a drill-down file browser in which each folder is a fileItemFragment placed in one
 * container. Tapping an entry replaces the current fragment with one for that entry's path. The
 * root folder "files" is added without animation and without a back-stack entry, while deeper
 * folders slide in and are pushed on the back stack, so Back returns one level. Fragments report
 * titles through a callback that appends or trims the last segment of the sub-path text in the
 * header.
 */
package com.SyleNex.common.server;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

public class FileManagerActivity extends CAFragmentActivity implements fileItemFragment.OnListFragmentInteractionListener, fileItemFragment.OnListFragmentTitleListener{
    public RelativeLayout backIconView;
    public TextView subPathView;
    public TextView titleView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(FileManagerActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        backIconView = (RelativeLayout) findViewById(R.id.backIcon);
        subPathView = findViewById(R.id.subPath);
        titleView = findViewById(R.id.title);

       // The root listing's first path segment is "files", so it is not put on the back stack and
       // Back from it closes the activity.
       addFragmentFileManager(new String[]{"files"} , "files");


        backIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Dims the back icon while it is pressed; returning false lets the click listener still
        // fire.
        backIconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event){
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIconView.setAlpha((float) 0.5);
                } else {
                    backIconView.setAlpha((float) 1.0);
                }
                return false;
            }}
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when a folder opens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void addFragmentFileManager(String[] path, String name) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any path whose first segment is not "files" counts as a subfolder. Custom animations
        // must be set before replace to apply; the last two animate popping it.
        if(!"files".equals(path[0])) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        }
        Fragment fragment = new fileItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("folderName",name);
        bundle.putStringArray("folderPath",path);
        fragment.setArguments(bundle);

        transaction.replace(R.id.fragmentContainer, fragment);
        if(!"files".equals(path[0])) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the change go through even after state is saved, but the
        // change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onListFragmentInteraction(FileItem item) {
        // Opens the tapped entry, passing its path and name as the new fragment's arguments.
        addFragmentFileManager(item.mPath,item.fileName);
    }

    @Override
    public void onListFragmentTitleInteraction(String item, boolean flag) {
        Log.d("SaurabhFileManager1", "interface interaction: "+item+" flag: "+flag);
        // A true flag means a folder was entered, so its name is appended; false means one was
        // left, so the last "/segment" is removed.
        if(item.trim().equals("files")) {
            subPathView.setVisibility(View.GONE);

        } else {

            subPathView.setVisibility(View.VISIBLE);

            if(flag) {
                String currentString = subPathView.getText().toString();
                subPathView.setText(currentString+"/"+item);

            } else {
                String currentString = subPathView.getText().toString();
                // lastSegment includes the leading slash. For "/a/b" it is "/b", which leaves
                // "/a"; for "/a" nothing remains, so the view is cleared and hidden.
                String lastSegment = currentString.substring(currentString.lastIndexOf("/"), currentString.length());

                if(currentString.substring(0, currentString.length() - lastSegment.length()).trim().equals("")) {
                    subPathView.setText("");
                    subPathView.setVisibility(View.GONE);
                } else {
                    subPathView.setText(currentString.substring(0, currentString.length() - lastSegment.length()));
                }
            }

        }
    }




}
