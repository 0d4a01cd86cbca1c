/*
 * Hosts a tabbed file picker in which each tab is a SelectFilesFragment built for one tab name. It
 * is used either to choose files to send or, when started with the delete extra, to delete them.
 * The pager adapter creates one fragment per tab and keeps the fragments array pointing at the
 * live instances, which the select-all box, the next button and the page-change callbacks all read
 * by tab index. The header count is held in selectedCount; incrementSelected adjusts it, and
 * select-all and delete reset it. On next, the chosen files from every tab are either gathered and
 * passed to ShareContentSelectReceiver, or deleted from disk with each tab reloaded.
 */
package com.SyleNex.shareit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;

public class ShareContentSelectFiles extends CAFragmentActivity {
    public TextView selectedCountView, nextButton;
    public CheckBox selectAllCheckBox;
    public String[] tabNames;

    public ViewPager viewPager;

    public SlidingTabLayout tabLayout;

    /**
     * The adapter that provides the fragments for each of the sections.
     */
    public ShareContentSelectFiles.AppSectionsPagerAdapter pagerAdapter;
    /**
     * Filled only when next is pressed in share mode, by joining every tab's files and check flags
     * in tab order.
     */
    public ArrayList<File> fileList;
    public ArrayList<Boolean> checkedList;
    public int selectedCount;
    public Boolean deleteMode;
    /**
     * One entry per tab, created in the adapter constructor. destroyItem sets an entry to null,
     * and instantiateItem puts the live fragment back.
     */
    public CAFragment[] fragments;
    public float heightDp = 0;
    public float density = 0;
    public float widthDp = 0;
    /**
     * Index of the page last selected; onPageScrollStateChanged forwards to the fragment at this
     * index.
     */
    public int currentPage = 0;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content_select_files);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // True only when ShareContent's manage button starts this screen; otherwise false.
        this.deleteMode = getIntent().getBooleanExtra("delete", false);
        this.fileList = new ArrayList<File>();
        this.checkedList = new ArrayList<Boolean>();
        //Getting device density and responsive Height

        density = getResources().getDisplayMetrics().density;
        // Screen size in dp: for example, 1080 by 1920 pixels at density 3.0 gives 360 by 640 dp.
        // These values must be set before the adapter is built, because its pagePixelWidth
        // initializer reads them.
        heightDp = ((float)displayMetrics.heightPixels/density);
        widthDp = ((float)displayMetrics.widthPixels/density);


        this.selectedCountView = (TextView) findViewById(R.id.selectedFilesCount);
        this.nextButton = (TextView) findViewById(R.id.nextButton);
        // Delete mode relabels the next button and makes it bold with a fixed colour; the tap
        // handling for each mode is chosen in setupNavigationListeners.
        if(this.deleteMode) {
            nextButton.setText("DELETE");
            nextButton.setTypeface(null, Typeface.BOLD);
            nextButton.setTextColor(Color.parseColor("#FFE4534E"));
        }

        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between sections.
        this.tabNames = getResources().getStringArray(R.array.shareit_content_tabs_name);
        this.pagerAdapter = new ShareContentSelectFiles.AppSectionsPagerAdapter(getSupportFragmentManager());
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to four pages on each side of the current one alive, so with few tabs every
        // fragment stays instantiated for the loops that read fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);

        // Give the SlidingTabLayout the ViewPager
        this.tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_layout);
        this.tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.ca_green_hover));

        this.tabLayout.setViewPager(viewPager);
        tabLayout.setDistributeEvenly(true);
        // Page changes reach the adapter through the tab layout and drive setVisibleSlide and
        // currentPage.
        this.tabLayout.setOnPageChangeListener(pagerAdapter);

        // Needs nextButton, which is assigned above.
        this.setupNavigationListeners();


        this.selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        this.selectAllCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                Log.d("Working", "checkbox");
                int total = 0;
                for (int i = 0; i < tabNames.length; i++) {
                    Log.d("Working-i", String.valueOf(i));
                    Log.d("mlevels", String.valueOf(fragments[i]));
                    int j = 0;
                    boolean checkSelectAll = checked;
                    ArrayList<Boolean> allSelected = new ArrayList<>();
                    // total counts every entry in the tab, whether or not it was checked before.
                    total += ((SelectFilesFragment) fragments[i]).getCheckedList().size();
                    Log.d("Getsize", String.valueOf(((SelectFilesFragment) fragments[i]).getCheckedList().size()));
                    while (j < (((SelectFilesFragment) fragments[i]).getCheckedList().size())) {
                        Log.d("Working-j", String.valueOf(j));
                        allSelected.add(j, checkSelectAll);
                        j++;
                    }
                    Log.d("listSize", String.valueOf(allSelected.size()));
                    ((SelectFilesFragment) fragments[i]).setCheckedList(allSelected);
                }

                // This overrides any count built up through incrementSelected.
                selectedCount = checked ? total : 0;
                if (checked) {
                    selectedCountView.setText("SELECTED(" + total + ")");
                } else {
                    selectedCountView.setText("SELECTED(0)");
                }
            }
        });
    }

    public final void setupNavigationListeners() {
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share mode rebuilds fileList and checkedList from scratch on each tap, so the
                // lists passed on match the current state of the tabs.
                if (!deleteMode) {
                    Intent intent = new Intent(ShareContentSelectFiles.this, ShareContentSelectReceiver.class);
                    fileList.clear();
                    checkedList.clear();
                    for (int i = 0; i < tabNames.length; i++) {
                        fileList.addAll(((SelectFilesFragment) fragments[i]).getFileList());
                        checkedList.addAll(((SelectFilesFragment) fragments[i]).adapter.getCheckedList());
                    }
                    // CLEAR_TOP brings an existing receiver screen in this task forward and
                    // finishes the activities above it, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("receive", false);
                    intent.putExtra("filelist", fileList);
                    intent.putExtra("checklist", checkedList);
                    startActivity(intent);
                    ShareContentSelectFiles.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    //delete logic here
                    for (int j = 0; j < fragments.length; j++) {
                        // For each tab, every position the adapter reports as clicked is removed
                        // from disk. The contents of a folder are deleted through deleteRecursive
                        // before the folder itself.
                        ArrayList<File> tempFileList = ((SelectFilesFragment) fragments[j]).getFileList();
                        ArrayList<Boolean> tempCheckList = ((SelectFilesFragment) fragments[j]).getCheckedList();
                        for (int i = 0; i < tempFileList.size(); i++) {
                            if (((SelectFilesFragment) fragments[j]).adapter.getClicked(i)) {
                                Log.d("FileDeleted", tempFileList.get(i).getName());
                                if (tempFileList.get(i).isDirectory())
                                    ((SelectFilesFragment) fragments[j]).deleteRecursive(tempFileList.get(i).listFiles());
                                tempFileList.get(i).delete();
                                // The slot is set to null rather than removed, so indices stay
                                // aligned with the adapter positions checked by getClicked for the
                                // rest of the loop.
                                tempFileList.set(i, null);
                                tempCheckList.set(i, false);
                            }
                            ((SelectFilesFragment) fragments[j]).setFileList(tempFileList);
                            ((SelectFilesFragment) fragments[j]).setCheckedList(tempCheckList);
                        }
                        ((SelectFilesFragment) fragments[j]).adapter.clear();
                        ((SelectFilesFragment) fragments[j]).refreshFileList();
                        ((SelectFilesFragment) fragments[j]).adapter.notifyDataSetChanged();
                    }
                    // Every selection has just been deleted and the tabs reloaded, so the count
                    // restarts at zero.
                    selectedCount = 0;
                    selectedCountView.setText("SELECTED(0)");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Adds count to the running total and redraws the header; a negative count lowers the total.
     */
    public void incrementSelected(int count) {
        selectedCount += count;
        selectedCountView.setText("SELECTED(" + selectedCount + ")");
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections
     * or tabs presented.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        public int selectedIndex = 0;

        // Called when the page is scrolled
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Computed once, when the adapter is created, from the dp width and density set earlier in
         * onCreate; multiplying them gives back about the screen width in pixels.
         */
        public int pagePixelWidth = (int) (widthDp * density);

        /**
         * Creates one SelectFilesFragment per tab and passes the tab name as its type argument.
         */
        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            int fragmentsAmount = tabNames.length;
            fragments = new CAFragment[fragmentsAmount];
            for (int i = 0; i < fragmentsAmount; i++) {
                fragments[i] = new SelectFilesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", tabNames[i]);
                fragments[i].setArguments(bundle);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the slot so that setVisibleSlide and onPause skip the destroyed page through
            // their null checks.
            fragments[position] = null;
            super.destroyItem(container, position, object);
        }

        /**
         * Hides every live fragment; any error thrown along the way is caught and ignored.
         */
        public void onPause() {
            try {
                for (int i = 0; i < fragments.length; i++) {
                    if (fragments[i] != null) {
                        fragments[i].setVisibility(false);
                    }
                }
            } catch (Throwable e) {
            }
        }

        /**
         * Hides every live fragment other than the one at position, then shows that one. A null
         * entry at position throws, and the error is caught and logged.
         */
        public void setVisibleSlide(int position) {
            try {
                for (int i = 0; i < fragments.length; i++) {
                    if ((fragments[i] != null) && (i != position)) {
                        fragments[i].setVisibility(false);
                    }
                }
                fragments[position].setVisibility(true);
            } catch (Throwable e) {
                e.printStackTrace();
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }


        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public Fragment getItem(int position) {

            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may return a fragment it already holds, for instance after
            // recreation, instead of calling getItem. Storing the result keeps fragments pointing
            // at the instance actually shown.
            Object obj = super.instantiateItem(container, position);
            try {
                fragments[position] = (CAFragment) obj;
            } catch (ClassCastException e) {
                CAUtility.printStackTrace(e);
            }
            return obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Forwards to the page recorded by the last onPageSelected.
            fragments[currentPage].pageScrollStateChanged();
        }

        @Override
        public void onPageSelected(int position) {
            // Visibility is updated before currentPage changes.
            setVisibleSlide(position);
            currentPage = position;
        }
    }
}
