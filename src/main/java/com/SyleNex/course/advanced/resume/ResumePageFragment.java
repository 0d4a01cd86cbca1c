/*
 * Inflates the layout given by getLayoutId, decodes the file at "imagePath" into the page image
 * and watches its touches so that a pinch turns off the host screen's pager swiping. Subclasses
 * swap the layout by overriding getLayoutId, and that layout must still hold an ImageView with id
 * pageImage.
 */
package com.SyleNex.course.advanced.resume;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.helloenglish.ielts.R;

/**
 * One page of a resume: the image file named by the "imagePath" argument. While two fingers are
 * on the page the screen's pager stops swiping (SwipeListener).
 */
public class ResumePageFragment extends Fragment {

    public ImageView pageImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        pageImage = (ImageView) view.findViewById(R.id.pageImage);
        Bundle args = getArguments();
        if (args != null && args.getString("imagePath") != null) {
            // decodeFile returns null for a missing or unreadable file; the image is then left
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(args.getString("imagePath"));
            if (bitmap != null) {
                pageImage.setImageBitmap(bitmap);
            }
        }
        pageImage.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hosts that do not implement SwipeListener are left alone.
                if (getActivity() instanceof SwipeListener) {
                    int action = event.getActionMasked();
                    // ACTION_POINTER_DOWN means another finger has touched down, so swiping stops;
                    // it comes back when the last finger lifts or the gesture is cancelled.
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        ((SwipeListener) getActivity()).swipeState(false);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        ((SwipeListener) getActivity()).swipeState(true);
                    }
                }
                // Returning false lets the image view handle the event as usual after this
                // listener.
                return false;
            }
        });
        return view;
    }

    protected int getLayoutId() {
        return R.layout.fragment_resume_page;
    }
}
