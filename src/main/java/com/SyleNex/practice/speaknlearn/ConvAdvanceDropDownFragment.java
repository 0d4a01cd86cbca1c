/*
 * Shows a tappable label that opens a selection screen for a slide's answer options, then passes
 * the chosen option to the host activity. onAttach casts the host to ConversationSLidesListener
 * and reads the options, type, slide position, default list and prompt texts from the arguments.
 * onCreateView calls loadOptions, which splits the options into parallel lists of values and
 * next-question numbers and picks the selector mode. A tap calls openSelector, which starts
 * SelectActivity in mode 1 or ConvAdvanceSelectActivity in mode 2. onActivityResult then maps the
 * returned position to its next question and reports both through the listener.
 */
package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.SelectActivity;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class ConvAdvanceDropDownFragment extends CAFragment {
    private TextView selectedLabel;
    private ConversationSLidesListener listener;
    private ArrayList<OptionItem> options;
    private String selectOptionText = "Select Option";
    private String selectOptionText2 = "Select Option";
    private String type;
    private int position;
    private RelativeLayout bottomBar;
    private ArrayList<String> defaultList;
    private int defaultMode = 1;
    /**
     * 1 opens the plain SelectActivity and 2 opens the searchable ConvAdvanceSelectActivity.
     * loadOptions only ever raises it to 2, so once set it stays 2 for this instance.
     */
    private int optionMode =1;
    /**
     * Parallel lists: index i of optionValues and nextQuestions both come from options[i], so a
     * position returned by a selector indexes both.
     */
    ArrayList<String> optionValues = new ArrayList<>();
    ArrayList<Integer> nextQuestions = new ArrayList<>();
    // Select screen code start
    private boolean selecting = false;
    // Select screen code end
    public ConvAdvanceDropDownFragment() {

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Rebuilds both lists from scratch. For example, options [Yes→4, list.jobs→7] give
     * optionValues [Yes, list.jobs], nextQuestions [4, 7] and mode 2. Any exception, such as
     * options being null when no arguments were given, is only printed, which can leave the lists
     * empty or partly filled.
     */
    private void loadOptions(){

        optionValues = new ArrayList<>();
        nextQuestions = new ArrayList<>();
        try {
            for(int i =0; i < options.size(); i ++) {
                // an option starting with "list." switches to the searchable select screen
                if(options.get(i).optionValue.contains("list.")){
                    optionMode = 2;
                }
                optionValues.add(options.get(i).optionValue);
                nextQuestions.add(options.get(i).nextQuestion);

            }
        }catch (Exception e) {
            CAUtility.printStackTrace(e);
        }

    }


    // Select screen code start
    /**
     * Open Select screen
     *
     * @param selectedIndex tag passed to the select screen as "selectIndex".
     */
    private void openSelector(int selectedIndex) {
        Intent intent;
        try {
            selecting = true;
            // Both branches send the same prompt texts and option values. Only the searchable
            // screen also receives defaultList, which it shows before anything is typed.
            if(optionMode == 1) {
                intent = new Intent(getActivity(), SelectActivity.class);
                intent.putExtra("selectIndex", selectedIndex);
                intent.putExtra("selectoptionText", selectOptionText);
                intent.putExtra("selectoptionText2", selectOptionText2);
                Log.d("OccupationScreen","selectIndex is "+selectedIndex);
                intent.putStringArrayListExtra("list", optionValues);
                startActivityForResult(intent, 515);
            }else{
                intent = new Intent(getActivity(), ConvAdvanceSelectActivity.class);
                intent.putExtra("selectIndex", selectedIndex);
                intent.putExtra("selectoptionText", selectOptionText);
                intent.putExtra("selectoptionText2", selectOptionText2);
                intent.putStringArrayListExtra("defaultList",defaultList);
                Log.d("OccupationScreen","selectIndex is "+selectedIndex);
                intent.putStringArrayListExtra("list", optionValues);
                startActivityForResult(intent, 515);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    // Select screen code end

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String selectedStr;
        Log.d("OccupationScreen","onActivityResult is "+resultCode);
        // Only a RESULT_OK result is handled. A cancelled selector leaves the label and the
        // listener untouched.
        if (resultCode == Activity.RESULT_OK) {

            // Select screen code start
            selecting = false;

            selectedStr = data.getStringExtra("selectedStr");
            Log.d("OccupationScreen","onActivityResult selectedStr is "+selectedStr);

                // The index refers to the fragment's own option order rather than the row tapped
                // in a filtered list. It selects the next question: with the example in
                // loadOptions, index 1 sends next question 7.
                int positionIndex = data.getIntExtra("position",-1);
            Log.d("OccupationScreen","onActivityResult positionIndex is "+positionIndex);

            Log.d("OccupationScreen","onActivityResult positionIndex value is "+String.valueOf(nextQuestions.get(positionIndex)));

            selectedLabel.setText(selectedStr);

            // Passes the answer text, this slide's position as a string, an empty string, the
            // type, the next question number and the option index.
            listener.sendAnswer(selectedStr, String.valueOf(position),"",type, nextQuestions.get(positionIndex),positionIndex);
            // Select screen code end
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the exception is swallowed and
            // listener stays null.
            listener = (ConversationSLidesListener) context;
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // Arguments are read here, before onCreate and onCreateView, so the options exist when
        // loadOptions runs. The prompt defaults match the field initializers.
        if (getArguments() != null) {
            options = getArguments().getParcelableArrayList("optionList");
            type = getArguments().getString("type","");
            position = getArguments().getInt("position",0);
            defaultList = getArguments().getStringArrayList("defaultList");
            selectOptionText = getArguments().getString("selectoptionText", "Select Option");
            selectOptionText2 = getArguments().getString("selectoptionText2", "Select Option");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having already set listener.
        listener.setVisibilityContainer();
    }

    @Override
    public void pageScrollStateChanged() {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_conv_advance_dropdown, container, false);
        selectedLabel = view.findViewById(R.id.spinnerIndustry);
        bottomBar = view.findViewById(R.id.lLayoutBottomBar);
        selectedLabel.setText(selectOptionText);
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        selectedLabel.setTypeface(typeface);
        // Builds the value lists before the click listener is set, so a tap always finds them
        // filled.
        loadOptions();
        // The tap passes 3 as selectIndex. ConvAdvanceSelectActivity uses 3 to show
        // selectoptionText2 as its search hint.
        selectedLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select screen code start
                openSelector(3);
                // Select screen code end

            }
        });
        // The avatar game host gets a white bottom bar; other hosts keep the layout's colour.
        if(listener instanceof ConversationGameAdvanceAvatar){
            bottomBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        return view;
    }
    @Override
    public void setVisibility(boolean isVisible) {
    }
    /**
     * Static helper that hides the soft keyboard for the window holding the given view. The flag 0
     * requests no extra hide behaviour.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
