/*
 * Pages through teacher profiles with a ViewPager, starting at the position passed by the opening
 * screen. The flag isFromList picks the data source: either CATeacherListActivity's static list,
 * or CAFindTeacherActivity's list together with MAX_ITEM. The same flag routes the image getters
 * that the fragments call. On Lollipop and later, the enter transition is postponed and a
 * shared-element callback remaps the returning image to whichever page is showing.
 * finishAfterTransition sets isReturning before the exit starts and returns both the starting and
 * the final positions. The page position and the source survive recreation through saved state.
 */
package com.SyleNex.teachers;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.util.List;
import java.util.Map;

public class CATeacherProfile extends CAFragmentActivity implements CATeacherProfileFragment.TeacherProfileListener, ViewPager.OnPageChangeListener {
    /**
     * currentPosition follows the selected page. originalPosition is the page first opened and
     * changes only through restored state.
     */
    public int currentPosition, originalPosition;
    public TeacherFragmentPagerAdapter pagerAdapter;
    /**
     * Set just before the return transition, so the shared-element callback remaps only on the way
     * back.
     */
    public boolean isReturning;
    public boolean isFromList;
    // A reference to the ViewPager in the layout
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_teacher_profile);

        if (CAUtility.isLollipop()) {
            // Holds the enter animation until startPostponedEnterTransition is called for this
            // activity.
            postponeEnterTransition();
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    Log.i("DataTesting", "mIsReturning = " + isReturning);
                    if (isReturning) {
                        View sharedView = pagerAdapter.getCurrentDetailsFragment().getSharedElement();
                        Log.i("DataTesting", "sharedView = " + sharedView + " current = " + currentPosition + " original = " + originalPosition);
                        if (sharedView == null) {
                            // If shared element is null, then it has been scrolled off screen and
                            // no longer visible. In this case we cancel the shared element transition by
                            // removing the shared element from the shared elements map.
                            names.clear();
                            sharedElements.clear();
                        } else if (currentPosition != originalPosition) {
                            // If the user has swiped to a different ViewPager page, then we need to
                            // remove the old shared element and replace it with the new shared element
                            // that should be transitioned instead.
                            names.clear();
                            sharedElements.clear();
                            names.add(sharedView.getTransitionName());
                            sharedElements.put(sharedView.getTransitionName(), sharedView);
                        }
                    }
                }

                @Override
                public void onSharedElementStart(List<String> sharedElementNames,
                                                 List<View> sharedElements, List<View> sharedElementSnapshots) {
                }

                @Override
                public void onSharedElementEnd(List<String> sharedElementNames,
                                               List<View> sharedElements, List<View> sharedElementSnapshots) {
                }
            });
        }

        if (bundle == null) {
            isFromList = getIntent().getBooleanExtra("isFromList", false);
            // A first launch needs intent extras. Without them getExtras() is null and this
            // throws, and a missing key gives position 0.
            currentPosition = getIntent().getExtras().getInt("extra_current_item_position");
            originalPosition = currentPosition;
        } else {
            // After recreation the saved values take precedence over the intent, so the page the
            // user had reached is restored.
            isFromList = bundle.getBoolean("state_is_from_list");
            currentPosition = bundle.getInt("state_current_position");
            originalPosition = bundle.getInt("state_old_position");
        }

        // After process death the opening list's static data is gone, so there is nothing to page.
        if ((isFromList ? CATeacherListActivity.getTeacherData() : CAFindTeacherActivity.getTeacherData()) == null) {
            finish();
            return;
        }

        if(isFromList)
        pagerAdapter
                = new TeacherFragmentPagerAdapter(getSupportFragmentManager(), CATeacherListActivity.getTeacherData());
        else
        pagerAdapter
                = new TeacherFragmentPagerAdapter(getSupportFragmentManager(), CAFindTeacherActivity.getTeacherData(), CAFindTeacherActivity.MAX_ITEM);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // From here on, onPageSelected keeps currentPosition in step with swipes. Both the return
        // transition and the saved state use it.
        viewPager.addOnPageChangeListener(this);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void finishAfterTransition() {
        // This must be set before super starts the exit transition, because onMapSharedElements
        // reads it during that transition.
        isReturning = true;
        Intent data = new Intent();
        // The old position is read from the launch intent again rather than from originalPosition,
        // so it still comes from the extras after recreation.
        data.putExtra(
                "extra_old_item_position",
                getIntent().getExtras().getInt("extra_current_item_position"));
        data.putExtra("extra_current_item_position", currentPosition);
        setResult(RESULT_OK, data);
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Before API 21 there is no scene transition, so a slide animation is applied instead.
        if (Build.VERSION.SDK_INT < 21) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public Bitmap getImageBitmap(String imageName) {
        // Fragments get images from whichever screen opened this one, matching the data source
        // chosen in onCreate.
        if(isFromList){
            return CATeacherListActivity.getImageBitmap(imageName);
        }else
        return CAFindTeacherActivity.getImageBitmap(imageName);
    }

    @Override
    public Bitmap getImageCoverBitmap(String imageName) {
        if(isFromList){
            return CATeacherListActivity.getImageCoverBitmap(imageName);
        }else
        return CAFindTeacherActivity.getImageCoverBitmap(imageName);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the three keys that onCreate reads back when a bundle is present.
        outState.putInt("state_current_position", currentPosition);
        outState.putInt("state_old_position", originalPosition);
        outState.putBoolean("state_is_from_list", isFromList);
    }
}
