/*
 * Shows the result screen at the end of an adaptive test and applies its outcome. When the view is
 * built, the score, level and score visibility are read from the fragment arguments; if the
 * fragment is still attached, it queues an upload job, fills in the score and level texts, and
 * resets the stored homework state to start at that level. The back-to-homework link calls the
 * activity's back handling, and a background thread records the first test-out for the level
 * below.
 */
package com.SyleNex.settings.test.adaptiveTest;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

public class CAAdaptiveEndScreen extends CAFragment {
    public TextView informationView;
    public TextView backToHomeworkView;
    public String score;
    public int level;
    public TextView levelView;

    @Override
    public void setVisibility(boolean visibility) {

    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adaptive_end_fragment, container, false);
        informationView = (TextView) view.findViewById(R.id.information);
        backToHomeworkView = (TextView) view.findViewById(R.id.backtoHomework);
        levelView = (TextView) view.findViewById(R.id.level);


        // Without arguments, score stays null, level stays 0 and the information view keeps its
        // layout visibility.
        Bundle bundle = getArguments();

        if(bundle != null){
            score = bundle.getString("score");
            level = bundle.getInt("level");
            // The flag arrives as an int, and only exactly 1 shows the score; a missing key reads
            // as 0 and hides it.
            boolean isScoreVisible = bundle.getInt("isScoreVisible") == 1;
            if(isScoreVisible ){
                informationView.setVisibility(View.VISIBLE);
            }else{
                informationView.setVisibility(View.GONE);
            }
        }

        // When detached, this returns before the upload, texts, preference writes, click listener
        // and database update.
        if(!isAdded()) {
            return view;
        }

        Intent intent = new Intent();
        CAAdaptiveTestUploadService.enqueueWork(getActivity(), intent);


        informationView.setText("Your Hello English Score is \n"+score);
        levelView.setText("Your initial level is lesson "+level);
        backToHomeworkView.setVisibility(View.VISIBLE);
        Log.d("LevelDynamics","AdaptveTet "+level);

        // The test level becomes the current day, and daily homework restarts as an empty JSON
        // object with zero bonus.
        Preferences.put(getActivity(), "USER_CURRENTDAY", level);
        Preferences.remove(getActivity(), "HOMEWORK_EVENT_DATA");
        Preferences.put(getActivity(), "DAILY_HOMEWORK", "{}");
        Preferences.put(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", "0");

        backToHomeworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAdded()) {
                    return;
                }
                getActivity().onBackPressed();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()) {
                    return;
                }

                // Passes one below the reached level, so level 5 records 4.
                CAQuizUtility.updateFirstTestoutInDB(getActivity(), level-1, 0);
            }
        }).start();
        return view;
    }


    public interface AdProScreenListener{
        public void addProScreen();
        public void addTestimonialScreen();
    }
}
