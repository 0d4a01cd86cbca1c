/*
 * Builds a full-window popup listing tip strings and reports its closing to a listener and to the
 * hosting lesson. The constructor wires every close control to dismiss(), adds one row per tip
 * from createTipView and creates the window. show() displays it afterwards. Every close path,
 * including ones the system starts, ends in dismiss(), and the dismissing flag keeps that method
 * from handling its own callback twice.
 */
package com.SyleNex.lessons.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

public class CATipPopup {

    public PopupWindow popupWindow;
    public View anchorView;
    public Activity activity;
    public CATipPopupMessageListener listener;
    /**
     * True only during dismiss()'s own popupWindow.dismiss() call, which marks that close as one
     * this class started.
     */
    private boolean dismissing;

    public CATipPopup(Activity context, View anchorView, String tips[], final CATipPopupMessageListener listener) {
        this.anchorView = anchorView;
        this.activity = context;
        this.listener = listener;
        // The popup takes the content area's size as measured now and never follows later changes,
        // so build it after that view has been laid out.
        Window win = context.getWindow();
        View view = win.findViewById(android.R.id.content);
        int popupHeight = view.getHeight();
        int popupWidth = view.getWidth();

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // anchorView only supplies layout parameters here, because attachToRoot is false, but it
        // must be a ViewGroup or the cast throws.
        final View popupView = inflater.inflate(R.layout.popup_jelly_tips, (ViewGroup) anchorView, false);
        Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
        if (typeface != null) {
            CAUtility.setFontToAllTextView(activity, popupView, typeface);
        }
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
        // Even a null listener makes the content panel clickable, so taps inside it stop there
        // instead of reaching the root's close handler.
        popupView.findViewById(R.id.popup_content).setOnClickListener(null);
        popupView.findViewById(R.id.dismis_popup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });


        popupView.findViewById(R.id.tips_got_it_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        if (CAUtility.getTheme() == 1) {
            popupView.findViewById(R.id.popup_content).setBackgroundColor(Color.parseColor("#45596c"));
        } else if (CAUtility.getTheme() == 2) {
            popupView.findViewById(R.id.popup_content).setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        LinearLayout linearLayout = popupView.findViewById(R.id.tips_scroller);
        // An empty array leaves the list empty, and a null one throws here.
        for (int ii = 0; ii < tips.length; ii++) {
            linearLayout.addView(createTipView(tips[ii]));
        }

        popupWindow = new PopupWindow(popupView, popupWidth, popupHeight, true);
        // A close started elsewhere, such as the back key on this focusable window, finds the flag
        // clear and runs dismiss(), so the listener and the lesson are still told.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (!dismissing) {
                    dismiss();
                }
            }

        });
    }

    /**
     * Text size in dp does not follow the user's font scale. The colour is ca_blue unless theme 1
     * turns it white.
     */
    public final TextView createTipView(String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.ca_blue));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = CAUtility.dpToPx(20, activity);
        layoutParams.rightMargin = CAUtility.dpToPx(20, activity);
        layoutParams.topMargin = CAUtility.dpToPx(10, activity);
        textView.setLayoutParams(layoutParams);

        if (CAUtility.getTheme() == 1) {
            textView.setTextColor(Color.parseColor("#ffffff"));
        }

        Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        return textView;
    }

    /**
     * popupWindow stays non-null, so each call notifies the listener again even when the window is
     * already closed. The listener must be non-null.
     */
    public void dismiss() {
        Log.i("TipTesting", "dismiss called");
        if (popupWindow != null) {
            dismissing = true;
            popupWindow.dismiss();
            dismissing = false;
            listener.onTipPopupClosed();
            // A host that isn't a CALesson makes the cast throw, and the stack trace prints only
            // in debug mode.
            try {
                ((CALesson) activity).setTipVisiblilty(false);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * anchorView must be attached to a window, since its window token places the popup.
     */
    public void show() {
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    public interface CATipPopupMessageListener {
        void onTipPopupClosed();
    }
}
