/*
 * Loads seven premium catalogue lists (courses, features, certificates, students, services,
 * teachers and memberships) from the local database on a background AsyncTask. Each non-empty list
 * is shown in its own horizontal ViewPager section, and the sections are then re-added to one
 * container ordered by priority. Network refreshes run through enqueued download services, and
 * their completion arrives as local broadcasts that SyncReceiver turns into a fresh database load.
 * The flags refreshOnce, refreshPending and forceSync are shared by the load task, the receiver
 * and the click handlers to decide when a load should trigger a network refresh and when the
 * loading overlay may be hidden. A one-second timer on its own HandlerThread hides that overlay
 * after a fixed number of seconds if nothing else has.
 */
package com.SyleNex.course.advanced.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.course.advanced.service.PremiumTeacherListDownload;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.PremiumItem;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Overrides the CAFragment hooks setVisibility and pageScrollStateChanged; setVisibility is the
 * call that starts the first database load.
 */
public class SpecialCourseNew2 extends CAFragment {
	/**
	 * These lists are assigned on a worker thread by LoadDataTask or by the onActivityResult
	 * threads, and read on the UI thread by populateSections and the "more" click handlers. Each
	 * reload replaces a list with a new instance rather than changing it in place.
	 */
	private ArrayList<PremiumCourse> courses;
	private ArrayList<PremiumListTable> features;
	private ArrayList<PremiumListTable> students;
	private ArrayList<PremiumListTable> certificates;
	private ArrayList<PremiumListTable> proMemberships;
	private ArrayList<PremiumListTable> services;
	private ArrayList<TeacherListDB> teachers;
	/**
	 * All seven pagers get the same padding, margin and offscreen settings in onCreateView, and
	 * each is given its adapter the first time populateSections finds data for it.
	 */
	private ViewPager coursePager, ProPager, certificationPager, studentPager, featurePager, servicePager, teacherPager;
	private TextView moreCourse, moreFeature, moreStudent, moreCertification, moreServices, proMoreText, teacherMore, teacherText, teacherSubtitle ;
	private SwipeRefreshLayout swipeRefresh;
	private NestedScrollView scrollContainer;
	private ImageView certificateRefreshButton, featureRefreshButton, refreshListButton, serviceRefreshButton, teacherRefreshButton;
	AlertDialog dialog;
	/**
	 * Both values are filled once per view creation from the display metrics in onCreateView.
	 */
	private float density = 0.0f, screenWidthDp = 0.0f;
	// 0 = portrait, 1 = landscape
	private int orientation = 0;
	/**
	 * Each section layout is detached and re-attached to rootView by populateSections, so the
	 * order the user sees follows the sorted priorities, not the XML order.
	 */
	private RelativeLayout coursesLayout, courseTitleLayout, featureTitleLayout, featureLayout, certificateLayout, noItemLayout, studentLayout, studentTitleLayout,
			certificationTitleLayout, serviceLayout, serviceTitleLayout, proLayout, proTitleLayout, teacherLayout, teacherTitleLayout;
	/**
	 * refreshOnce starts true in onCreateView and means the next successful load should also start
	 * a network refresh. It is cleared when that refresh starts or when a forced sync begins.
	 * refreshPending keeps the loading overlay up after populateSections requests a reload, until
	 * SyncReceiver clears it. forceSync lets SyncReceiver handle broadcasts even while refreshOnce
	 * is still set.
	 */
	private boolean refreshOnce = false, refreshPending = false, forceSync = false;
	private SyncReceiver syncReceiver;
	/**
	 * Set once populateSections has at least one section to place. After that, a failed sync
	 * leaves the existing content visible instead of switching to the empty-state layout.
	 */
	private boolean contentShown = false;
	/**
	 * At most one load task is tracked; every place that starts a new one cancels the previous one
	 * first.
	 */
	private LoadDataTask loadTask;
	/**
	 * timerHandler is bound to timerThread's looper, so timerRunnable runs off the UI thread.
	 * timerStart holds the epoch milliseconds when the countdown began.
	 */
	private Handler timerHandler;
	private HandlerThread timerThread;
	private long timerStart;
	/**
	 * Longest time, in seconds, that the loading overlay stays visible before timerRunnable hides
	 * it.
	 */
	private int countdownSeconds = 10;
	private RelativeLayout loadingLayout;
	private LinearLayout rootView;
	/**
	 * SyncReceiver is registered for this action and for the teacher-list sync action in onResume.
	 */
	public static final String SYNC_COURSE_ACTION = "com.syleNex.courseList.sync";
	/**
	 * onActivityResult uses these request codes to tell which list to reload after a "more" screen
	 * returns RESULT_OK.
	 */
	public static final int COURSE_MORE_REQUEST = 5551;
	public static final int FEATURE_MORE_REQUEST = 5552;
	/**
	 * soundIds maps the key "chat_send_sound" to the id that soundPlayer.load returned, for later
	 * use by playQuestionSendSound.
	 */
	private CASoundPlayer soundPlayer;
	private Bundle soundIds;
	private boolean loadRequested;

	/**
	 * Binds every section view, configures the pagers and listeners, reads the orientation and
	 * display metrics, and sets refreshOnce. The view can return early without listeners if the
	 * fragment is already detached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_special_course, container, false);
		swipeRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.pullToRefresh);
		rootView = (LinearLayout) fragmentView.findViewById(R.id.rootView);
		coursesLayout = (RelativeLayout) fragmentView.findViewById(R.id.coursesLayout);
		courseTitleLayout = (RelativeLayout) fragmentView.findViewById(R.id.courseTitle);
		coursePager = (ViewPager) fragmentView.findViewById(R.id.course_pager);
		moreCourse = (TextView) fragmentView.findViewById(R.id.moreCourse);
		certificateLayout = (RelativeLayout) fragmentView.findViewById(R.id.certificateLayout);
		certificationTitleLayout = (RelativeLayout) fragmentView.findViewById(R.id.certificationTitle);
		studentLayout = (RelativeLayout) fragmentView.findViewById(R.id.studentLayout);
		studentTitleLayout = (RelativeLayout) fragmentView.findViewById(R.id.studentTitle);
		certificationPager = (ViewPager) fragmentView.findViewById(R.id.certfication_pager);
		studentPager = (ViewPager) fragmentView.findViewById(R.id.student_pager);
		certificateRefreshButton = (ImageView) fragmentView.findViewById(R.id.certificateListRefresh);
		moreCertification = (TextView) fragmentView.findViewById(R.id.moreCertification);

		proLayout = (RelativeLayout) fragmentView.findViewById(R.id.proLayout);
		proTitleLayout = (RelativeLayout) fragmentView.findViewById(R.id.proTitle);
		ProPager = (ViewPager) fragmentView.findViewById(R.id.pro_pager);
		proMoreText = (TextView) fragmentView.findViewById(R.id.morePro);

		serviceLayout = (RelativeLayout) fragmentView.findViewById(R.id.serviceLayout);
		serviceTitleLayout= (RelativeLayout) fragmentView.findViewById(R.id.serviceTitle);
		servicePager = (ViewPager) fragmentView.findViewById(R.id.service_pager);
		serviceRefreshButton = (ImageView) fragmentView.findViewById(R.id.serviceListRefresh);
		moreServices = (TextView) fragmentView.findViewById(R.id.moreServices);

		featureLayout = (RelativeLayout) fragmentView.findViewById(R.id.featureLayout);
		featureTitleLayout = (RelativeLayout) fragmentView.findViewById(R.id.featureTitle);
		featurePager = (ViewPager) fragmentView.findViewById(R.id.feature_pager);
		featureRefreshButton = (ImageView) fragmentView.findViewById(R.id.featureListRefresh);
		moreFeature = (TextView) fragmentView.findViewById(R.id.moreFeature);
		scrollContainer = (NestedScrollView) fragmentView.findViewById(R.id.scrollContainer);
		noItemLayout = (RelativeLayout) fragmentView.findViewById(R.id.noItemLayout);
		refreshListButton = (ImageView) fragmentView.findViewById(R.id.refreshList);
		teacherRefreshButton = (ImageView) fragmentView.findViewById(R.id.teacherListRefresh);
		teacherLayout = (RelativeLayout) fragmentView.findViewById(R.id.teacherLayout);
		teacherTitleLayout = (RelativeLayout) fragmentView.findViewById(R.id.teacherTitle);
		teacherText = (TextView) fragmentView.findViewById(R.id.teacherText);
		teacherMore = (TextView) fragmentView.findViewById(R.id.teacherMore);
		moreStudent = (TextView) fragmentView.findViewById(R.id.moreStudent);
		teacherSubtitle = (TextView) fragmentView.findViewById(R.id.teacherSubtitle);
		teacherPager = (ViewPager) fragmentView.findViewById(R.id.teacher_pager);

		// The shared touch listener only dims the label while pressed; it returns false, so the
		// click listeners below still receive the tap.
		teacherMore.setOnTouchListener(mOnTouchListener);
		moreCourse.setOnTouchListener(mOnTouchListener);
		moreCertification.setOnTouchListener(mOnTouchListener);
		moreFeature.setOnTouchListener(mOnTouchListener);
		teacherMore.setOnTouchListener(mOnTouchListener);
		moreStudent.setOnTouchListener(mOnTouchListener);

		// Passes the whole current course list to the list screen. Any change made there comes
		// back through onActivityResult with COURSE_MORE_REQUEST.
		moreCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList( "courseList", courses);
				bundle.putString("title", "Premium Courses");
				bundle.putInt("type", 0);
				// getActivity() is null once the fragment is detached, so each use below is
				// preceded by an isAdded() check.
				if(!isAdded())
					return;
				Intent intent = new Intent(getActivity(), CourseDetailsListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, COURSE_MORE_REQUEST);
				if(!isAdded())
					return;
				// The transition is applied right after the launch so it animates the new
				// activity's entry.
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		// Teacher list screen is started without a request code, so nothing is reloaded when it
		// returns.
		teacherMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!isAdded())
					return;
				Intent intent = new Intent(getActivity(), TeacherListActivity.class);
				startActivity(intent);
				if(!isAdded())
					return;
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		// The student "more" label opens an informational dialog instead of a list screen.
		moreStudent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog();
			}
		});

		// Same flow as the course list but with type 2; a RESULT_OK return reloads only the
		// features list.
		moreFeature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("courseList", features);
				bundle.putString("title", "Premium Features");
				bundle.putInt("type", 2);
				if(!isAdded())
					return;
				Intent intent = new Intent(getActivity(), FeatureDetailsListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, FEATURE_MORE_REQUEST);
				if(!isAdded())
					return;
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		// clipToPadding false lets neighbouring pages show inside the pager padding. The margin is
		// 12 pixels between pages, and the offscreen limit keeps up to five pages on each side of
		// the current one alive.
		ProPager.setClipToPadding(false);
		ProPager.setPageMargin(12);
		ProPager.setOffscreenPageLimit(5);

		coursePager.setClipToPadding(false);
		coursePager.setPageMargin(12);
		coursePager.setOffscreenPageLimit(5);

		certificationPager.setClipToPadding(false);
		certificationPager.setPageMargin(12);
		certificationPager.setOffscreenPageLimit(5);

		studentPager.setClipToPadding(false);
		studentPager.setPageMargin(12);
		studentPager.setOffscreenPageLimit(5);

		servicePager.setClipToPadding(false);
		servicePager.setPageMargin(12);
		servicePager.setOffscreenPageLimit(5);

		featurePager.setClipToPadding(false);
		featurePager.setPageMargin(12);
		featurePager.setOffscreenPageLimit(5);

		teacherPager.setClipToPadding(false);
		teacherPager.setPageMargin(12);
		teacherPager.setOffscreenPageLimit(5);

		// The orientation is read once per view creation; the adapters' getPageWidth methods read
		// this field whenever the pager asks for a width.
		if(isAdded()) {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				orientation = 0;
			} else {
				orientation = 1;
			}
		}

		loadingLayout = (RelativeLayout) fragmentView.findViewById(R.id.loading_layout);
		// An empty click listener makes the overlay consume taps, so the sections underneath can't
		// be used while it is visible.
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		if(!isAdded())
			return fragmentView;
		// Width in dp is pixels divided by density; for example, 1080 pixels at density 2.75 gives
		// about 392.7 dp.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		density= getResources().getDisplayMetrics().density;
		screenWidthDp = outMetrics.widthPixels / density;
		// Marks that the first successful database load should follow up with refreshOnLaunch to
		// fetch fresh data from the network.
		refreshOnce = true;

		// One listener serves all five refresh icons and chooses its branch by comparing the
		// clicked view to each field.
		certificateRefreshButton.setOnClickListener(refreshClickListener);
		featureRefreshButton.setOnClickListener(refreshClickListener);
		teacherRefreshButton.setOnClickListener(refreshClickListener);
		refreshListButton.setOnClickListener(refreshClickListener);
		serviceRefreshButton.setOnClickListener(refreshClickListener);

		Log.i("SpecialCourseNew2", "Step 1 OnCreateView");

		initSoundPlayer();

		// Pull-to-refresh starts a forced sync. The spinner is stopped later by onPostExecute or
		// by SyncReceiver when a broadcast arrives.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				forceSyncCourses();
			}
		});
		// With "isLoad" true in the arguments the load starts right away through setVisibility;
		// otherwise it waits for the host to call setVisibility.
		Bundle bundle = getArguments();
		if (bundle != null) {
			loadRequested = bundle.getBoolean("isLoad");
			if (loadRequested) {
				setVisibility(true);
			}
		}
		return fragmentView;
	}
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any event other than down or move, including up and cancel, restores full opacity,
			// so the label is dimmed only while a finger is on it.
			if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setAlpha(0.54f);
			} else {
				v.setAlpha(1.0f);
			}
			return false;
		}
	};

	/**
	 * Runs on timerThread and re-posts itself every second until the elapsed time reaches
	 * countdownSeconds, then hides the overlay on the UI thread. For example, with timerStart at
	 * 0, a tick at 9999 ms gives 10 - 9 = 1 and reschedules. A tick at 10400 ms gives 10 - 10 = 0
	 * and stops.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Log.i("SpecialCourseNew2", " timer run()");
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// Integer division by 1000 drops the partial second; the int cast holds elapsed
				// times correctly up to about 24.8 days.
				int totalTimeSpent = (int)(currentTime - timerStart);
				int remainingTime = countdownSeconds - (totalTimeSpent / 1000);
				Log.i("SpecialCourseNew2", " remainingTime = "+remainingTime);
				if (remainingTime <= 0) {
					// Clearing timerHandler here means onDestroyView later finds no timer to
					// cancel.
					if(timerHandler != null) {
						timerHandler.removeCallbacks(timerRunnable);
						timerHandler = null;
					}
					if(!isAdded())
						return;
					// The overlay is a view, so it is changed only through runOnUiThread and not
					// from the timer thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);

						}
					});
				} else {
					Log.i("SpecialCourseNew2", " schedule remainingTime = "+remainingTime);
					timerHandler.postDelayed(timerRunnable, 1000);
				}
			} catch (Throwable e) {
				if(CAUtility.isDebugModeOn){
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Called from pull-to-refresh and also from LoadDataTask on a worker thread when every list is
	 * empty. Setting forceSync and clearing refreshOnce makes SyncReceiver process the resulting
	 * broadcast. Offline, it shows a network-error toast and enqueues nothing.
	 */
	private void forceSyncCourses() {
		if(!isAdded())
			return;
		if(CAUtility.isConnectedToInternet(getActivity())) {
			Intent intent = new Intent();
			intent.putExtra("isForceSync", true);
			forceSync = true;
			refreshOnce = false;
			if(!isAdded())
				return;
			PremiumCourseListDownloadService.enqueueWork(getActivity(), intent);
		} else {
			if(!isAdded())
				return;
			CAUtility.showToast(getString(R.string.network_error_1));

		}
	}
	/**
	 * Feature and teacher icons enqueue a forced network download and spin until the result
	 * arrives, or show a styled error toast when offline. The general refresh icon only reloads
	 * the lists from the database, without a network check.
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Both the feature icon and pull-to-refresh enqueue the same course-list download
			// service with "isForceSync".
			if(view == featureRefreshButton) {
				if(!isAdded())
					return;
				if(CAUtility.isConnectedToInternet(getActivity())) {
					if(!isAdded())
						return;
					Animation rotationAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
					featureRefreshButton.startAnimation(rotationAnim);
					if(!isAdded())
						return;
					Intent intent = new Intent();
					intent.putExtra("isForceSync", true);
					forceSync = true;
					refreshOnce = false;
					if(!isAdded())
						return;
					PremiumCourseListDownloadService.enqueueWork(getActivity(), intent);
				} else {
					if(!isAdded())
						return;
					Toast toast = Toast.makeText(getActivity(), R.string.network_error_1, Toast.LENGTH_SHORT);
					if(!isAdded())
						return;
					CAUtility.setToastStyling(toast, getActivity());
					if(!isAdded())
						return;
					// The special-language typeface is applied to every text view inside the toast
					// only when Defaults returns one.
					Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
					if(typeface != null) {
						if(!isAdded())
							return;
						CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
					}
					toast.show();
				}
			} else if(view == teacherRefreshButton) {
				if(!isAdded())
					return;
				if(CAUtility.isConnectedToInternet(getActivity())) {
					if(!isAdded())
						return;
					Animation rotationAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
					teacherRefreshButton.startAnimation(rotationAnim);
					if(!isAdded())
						return;
					Intent intent = new Intent();
					intent.putExtra("isForceSync", true);
					forceSync = true;
					refreshOnce = false;
					if(!isAdded())
						return;
					// The teacher icon stays disabled until SyncReceiver re-enables it on a
					// broadcast that carries no instructorId.
					teacherRefreshButton.setEnabled(false);
					PremiumTeacherListDownload.enqueueWork(getActivity(), intent);
				} else {
					if(!isAdded())
						return;
					Toast toast = Toast.makeText(getActivity(), R.string.network_error_1, Toast.LENGTH_SHORT);
					if(!isAdded())
						return;
					CAUtility.setToastStyling(toast, getActivity());
					if(!isAdded())
						return;
					Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
					if(typeface != null) {
						if(!isAdded())
							return;
						CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
					}
					toast.show();
				}
			} else if(view == refreshListButton) {
				if(!isAdded())
					return;
				Animation rotationAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
				refreshListButton.startAnimation(rotationAnim);
				try {
					// Cancelling with interruption stops the previous task from delivering
					// onPostExecute; its onCancelled runs instead.
					if (loadTask != null) {
						loadTask.cancel(true);
						loadTask = null;
					}
					loadTask = new LoadDataTask();
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					if(CAUtility.isDebugModeOn){
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Creates the player with one stream and loads one sound. The returned id is kept in soundIds,
	 * so playQuestionSendSound can't play anything before this has run.
	 */
	private void initSoundPlayer() {
		if(!isAdded())
			return;
		soundPlayer = new CASoundPlayer(getActivity(), 1);
		soundIds = new Bundle();
		soundIds.putInt("chat_send_sound", soundPlayer.load(R.raw.flag_drop, 1));
	}
	/**
	 * The overlay is shown and the timer started before the task, so the overlay hides after at
	 * most countdownSeconds even if the load never completes.
	 */
	private void startLoadTask() {
		loadingLayout.setVisibility(View.VISIBLE);
		startTimer();
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new LoadDataTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * doInBackground returns false when all seven lists are empty (after starting a forced sync)
	 * or when cancelled, and true otherwise. onPostExecute then chooses between populating
	 * sections, starting a network refresh, or showing the empty-state layout.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... strings) {
			if(isCancelled()) {
				return false;
			}
			// These field writes happen on the worker thread; the UI thread reads them only after
			// onPostExecute starts.
			courses = PremiumCourse.getAll();
			features = PremiumListTable.getAll("features");
			certificates = PremiumListTable.getAll("certified");
			students = PremiumListTable.getAll("students");
			services = PremiumListTable.getAll("services");
			teachers = TeacherListDB.getList();
			proMemberships = PremiumListTable.getAll("premium_membership");

			// With no data at all, a forced sync is started, and the broadcast it produces reloads
			// the lists through SyncReceiver.
			if(courses.size() == 0 && features.size() == 0 && certificates.size() == 0 && services.size() == 0 && students.size() == 0 && teachers.size() == 0 && proMemberships.size() == 0) {
				forceSyncCourses();
				return false;
			}

			try {
				// The course details cache is written only while the preference is still empty, so
				// later loads never update it. Each course's JSON is stored under both its
				// organisation id and its course id. For example, course 12 of organisation 3
				// gives keys "3" and "12", and a later course with the same organisation id
				// replaces the "3" entry.
				String premiumCourseDetailsString = Preferences.get(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", "");
				if("".equals(premiumCourseDetailsString)) {
					JSONObject premiumCourseDetails = new JSONObject();
					for(int i=0; i<courses.size(); i++) {
						PremiumCourse premiumCourse = courses.get(i);
						JSONObject json = new JSONObject();
						json.put("courseId", premiumCourse.getCourseId());
						json.put("fromLanguageId", premiumCourse.getCourseFromLanguageId());
						json.put("fromLanguage", premiumCourse.getCourseFromLanguage());
						json.put("toLanguageId", premiumCourse.getCourseToLanguageId());
						json.put("toLanguage", premiumCourse.getCourseToLanguage());
						json.put("isPurchased", premiumCourse.getCourseStatus());
						json.put("courseName", premiumCourse.getCourseName());
						premiumCourseDetails.put(String.valueOf(premiumCourse.getOrganisationId()), json);
						premiumCourseDetails.put(String.valueOf(premiumCourse.getCourseId()), json);
					}
					// An empty object is not saved, so a load with no courses leaves the
					// preference empty and the next load tries again.
					if(premiumCourseDetails.length() > 0) {
						Preferences.put(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", premiumCourseDetails.toString());
					}
				}
			} catch (Exception e) {
				if(CAUtility.isDebugModeOn){
					e.printStackTrace();
				}
			}

			if(!isCancelled()) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * AsyncTask calls this instead of onPostExecute after cancel, so a cancelled load still
		 * removes the overlay.
		 */
		@Override
		protected void onCancelled(Boolean result) {
			loadingLayout.setVisibility(View.GONE);
		}


		/**
		 * Runs on the UI thread: it stops the refresh animations and the pull spinner, then
		 * branches on whether any list had data.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			teacherRefreshButton.setAnimation(null);
			refreshListButton.setAnimation(null);
			// Posting the spinner reset queues it behind any pending work on the
			// SwipeRefreshLayout's message queue.
			swipeRefresh.post(new Runnable() {
				@Override
				public void run() {
					swipeRefresh.setRefreshing(false);
				}
			});
			if(result) {
				noItemLayout.setVisibility(View.GONE);
				scrollContainer.setVisibility(View.VISIBLE);
				populateSections();
				// On the first successful load, refreshOnLaunch fetches fresh data and the overlay
				// stays until that sync reloads or the timer fires. On later loads the overlay is
				// hidden here unless a features reload is still pending.
				if(refreshOnce) {
					refreshOnce = false;
					refreshOnLaunch();
				} else if(!refreshPending) {
					loadingLayout.setVisibility(View.GONE);
				}
			} else {
				// An empty database on the first launch with a connection starts refreshOnLaunch.
				// In every other case the empty-state layout replaces the scroll view and the
				// overlay is hidden.
				if(!isAdded())
					return;
					if(CAUtility.isConnectedToInternet(getActivity())) {
						if(refreshOnce) {
							refreshOnce = false;
							if(!isAdded())
								return;
							if(CAUtility.isConnectedToInternet(getActivity())) {
								refreshOnLaunch();
							} else {
								noItemLayout.setVisibility(View.VISIBLE);
								scrollContainer.setVisibility(View.GONE);
							}
						} else {
							noItemLayout.setVisibility(View.VISIBLE);
							scrollContainer.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
						}
					} else {
						noItemLayout.setVisibility(View.VISIBLE);
						scrollContainer.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
					}
			}
		}
	}

	/**
	 * Enqueues both the course-list and teacher-list downloads without the "isForceSync" extra.
	 * Offline, it only hides the overlay, leaving whatever the load already showed.
	 */
	private void refreshOnLaunch() {
		if(!isAdded())
			return;
		if(CAUtility.isConnectedToInternet(getActivity())) {
			Log.i("SpecialCourseNew2", "Step 5 refreshonLaunch service started");
			if(!isAdded())
				return;
			Intent intent = new Intent();
			PremiumCourseListDownloadService.enqueueWork(getActivity(), intent);
			if(!isAdded())
				return;
			Intent intent1 = new Intent();
			PremiumTeacherListDownload.enqueueWork(getActivity(), intent1);
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each non-empty list gets a PremiumItem whose priority comes from the list's first element
	 * and whose fixed position breaks ties: membership 1, teacher 2, course 3, feature 4, service
	 * 5, certificate 6, students 7. Each list's pager adapter is created once and refreshed after
	 * that. The items are then sorted, and rootView is rebuilt in that order.
	 */
	private void populateSections() {
		ArrayList<PremiumItem> sections = new ArrayList<PremiumItem>();
		try {
			int teacherLength = teachers.size();
			if (teacherLength > 0) {
				PremiumItem premiumItem = new PremiumItem();
				// Only the first teacher's priority ranks the whole section, so the list's own
				// order decides where the section appears.
				premiumItem.priority = Float.valueOf(teachers.get(0).priority);
				premiumItem.position = 2;
				premiumItem.item = "teacher";
				sections.add(premiumItem);
				// The "more" link appears when there are more than two teachers and is not hidden
				// again by this method.
				if (teacherLength > 2) {
					teacherMore.setVisibility(View.VISIBLE);
				}
				// A reused adapter copies the new list and notifies the pager; its POSITION_NONE
				// answer makes the pager rebuild every page.
				TeacherPagerAdapter adapter = (TeacherPagerAdapter) teacherPager.getAdapter();
				if (adapter == null) {
					adapter = new TeacherPagerAdapter(getChildFragmentManager(), teachers);
					teacherPager.setAdapter(adapter);
					teacherPager.addOnPageChangeListener(adapter);
				} else {
					adapter.refreshList(teachers);
				}

				teacherPager.setVisibility(View.VISIBLE);
				teacherLayout.setVisibility(View.VISIBLE);
				teacherTitleLayout.setVisibility(View.VISIBLE);
				teacherRefreshButton.setAnimation(null);
				teacherRefreshButton.setVisibility(View.GONE);
			} else {
				// Unlike the other sections, an empty teacher list still adds an entry, with
				// priority 1, so its hidden layout still takes a slot in rootView.
				PremiumItem premiumItem = new PremiumItem();
				premiumItem.priority = 1f;
				premiumItem.position = 2;
				premiumItem.item = "teacher";
				sections.add(premiumItem);
				teacherRefreshButton.setVisibility(View.GONE);
				teacherPager.setVisibility(View.GONE);
				teacherLayout.setVisibility(View.GONE);
				teacherTitleLayout.setVisibility(View.GONE);
			}


			int coursesLength = courses.size();
			if (coursesLength > 0) {
				PremiumItem premiumItem = new PremiumItem();
				premiumItem.priority = Float.valueOf(courses.get(0).priority);
				premiumItem.position = 3;
				premiumItem.item = "course";
				sections.add(premiumItem);
				// Courses show their "more" link above two items, while features need more than
				// three.
				if (coursesLength > 2) {
					moreCourse.setVisibility(View.VISIBLE);
				}
				CoursePagerAdapter coursePagerAdapter = (CoursePagerAdapter) coursePager.getAdapter();
				if (coursePagerAdapter == null) {
					coursePagerAdapter = new CoursePagerAdapter(getChildFragmentManager(), courses);
					coursePager.setAdapter(coursePagerAdapter);
					coursePager.addOnPageChangeListener(coursePagerAdapter);
				} else {
					coursePagerAdapter.refreshList(courses);
				}
				coursePager.setVisibility(View.VISIBLE);
				courseTitleLayout.setVisibility(View.VISIBLE);
			} else {
				coursePager.setVisibility(View.GONE);
				courseTitleLayout.setVisibility(View.GONE);

			}
			int featuresLength = features.size();
			if (featuresLength > 0) {
				PremiumItem premiumItem = new PremiumItem();
				premiumItem.priority = Float.valueOf(features.get(0).priority);
				premiumItem.position = 4;
				premiumItem.item = "feature";
				sections.add(premiumItem);
				if (featuresLength > 3) {
					moreFeature.setVisibility(View.VISIBLE);
				}
				FeaturePagerAdapter featurePagerAdapter = (FeaturePagerAdapter) featurePager.getAdapter();
				if (featurePagerAdapter == null) {
					featurePagerAdapter = new FeaturePagerAdapter(getChildFragmentManager(), features);
					featurePager.setAdapter(featurePagerAdapter);
					featurePager.addOnPageChangeListener(featurePagerAdapter);
				} else {
					featurePagerAdapter.refreshList(features);
				}

				featurePager.setVisibility(View.VISIBLE);
				featureTitleLayout.setVisibility(View.VISIBLE);
				featureRefreshButton.setVisibility(View.GONE);
			} else {
				// On the first load with a connection, missing features set refreshPending and
				// reload from the database. Offline, the feature refresh icon is shown instead. No
				// PremiumItem is added in any of these cases, so featureLayout is not re-attached
				// to rootView.
				if(refreshOnce) {
					if(!isAdded())
						return;
					if(CAUtility.isConnectedToInternet(getActivity())) {
						refreshPending = true;
						// callOnClick runs the click listener without the click sound or
						// accessibility event that performClick produces.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							refreshListButton.callOnClick();
						} else {
							refreshListButton.performClick();
						}
					} else {
						featurePager.setVisibility(View.GONE);
						featureTitleLayout.setVisibility(View.GONE);
						featureRefreshButton.setVisibility(View.VISIBLE);
					}
				} else {
					featurePager.setVisibility(View.GONE);
					featureTitleLayout.setVisibility(View.GONE);
					featureRefreshButton.setVisibility(View.GONE);
				}
			}

			if(services.size() > 0) {
				PremiumItem premiumItem = new PremiumItem();
				premiumItem.priority = Float.valueOf(services.get(0).priority);
				premiumItem.position = 5;
				premiumItem.item = "service";
				sections.add(premiumItem);
				ServicePagerAdapter serviceAdapter = (ServicePagerAdapter) servicePager.getAdapter();
				if(serviceAdapter == null) {
					serviceAdapter = new ServicePagerAdapter(getChildFragmentManager(), services);
					servicePager.setAdapter(serviceAdapter);
					servicePager.addOnPageChangeListener(serviceAdapter);
				} else {
					serviceAdapter.refreshList(services);
				}
				servicePager.setVisibility(View.VISIBLE);
				serviceTitleLayout.setVisibility(View.VISIBLE);
				serviceLayout.setVisibility(View.VISIBLE);
			} else {
				serviceLayout.setVisibility(View.GONE);
				serviceTitleLayout.setVisibility(View.GONE);
				servicePager.setVisibility(View.GONE);
			}

			if (certificates.size() > 0) {
				PremiumItem item = new PremiumItem();
				item.priority = Float.valueOf(certificates.get(0).priority);
				item.position = 6;
				item.item = "certificate";
				sections.add(item);
				CertificatePagerAdapter certificatePagerAdapter = (CertificatePagerAdapter) certificationPager.getAdapter();
				if (certificatePagerAdapter == null) {
					certificatePagerAdapter = new CertificatePagerAdapter(getChildFragmentManager(), certificates);
					certificationPager.setAdapter(certificatePagerAdapter);
					certificationPager.addOnPageChangeListener(certificatePagerAdapter);
				} else {
					certificatePagerAdapter.refreshList(certificates);
				}
				certificationPager.setVisibility(View.VISIBLE);
				certificationTitleLayout.setVisibility(View.VISIBLE);
				certificateLayout.setVisibility(View.VISIBLE);
			} else {
				certificationPager.setVisibility(View.GONE);
				certificationTitleLayout.setVisibility(View.GONE);
				certificateLayout.setVisibility(View.GONE);
			}

			if (proMemberships.size() > 0) {
				PremiumItem item = new PremiumItem();
				item.priority = Float.valueOf(proMemberships.get(0).priority);
				// Position 1 puts memberships first whenever their priority ties with another
				// section's.
				item.position = 1;
				item.item = "premium_membership";
				sections.add(item);
				ProPagerAdapter proPagerAdapter = (ProPagerAdapter) ProPager.getAdapter();
				if (proPagerAdapter == null) {
					proPagerAdapter = new ProPagerAdapter(getChildFragmentManager(), proMemberships);
					ProPager.setAdapter(proPagerAdapter);
					ProPager.addOnPageChangeListener(proPagerAdapter);
				} else {
					proPagerAdapter.refreshList(proMemberships);
				}
				ProPager.setVisibility(View.VISIBLE);
				proTitleLayout.setVisibility(View.VISIBLE);
				proLayout.setVisibility(View.VISIBLE);
			} else {
				ProPager.setVisibility(View.GONE);
				proTitleLayout.setVisibility(View.GONE);
				proLayout.setVisibility(View.GONE);
			}

			if (students.size() > 0) {
				PremiumItem item = new PremiumItem();
				item.priority = Float.valueOf(students.get(0).priority);
				item.position = 7;
				item.item = "students";
				sections.add(item);
				StudentPagerAdapter studentPagerAdapter = (StudentPagerAdapter) studentPager.getAdapter();
				if (studentPagerAdapter == null) {
					studentPagerAdapter = new StudentPagerAdapter(getChildFragmentManager(), students);
					studentPager.setAdapter(studentPagerAdapter);
					studentPager.addOnPageChangeListener(studentPagerAdapter);
				} else {
					studentPagerAdapter.refreshList(students);
				}
				studentPager.setVisibility(View.VISIBLE);
				studentTitleLayout.setVisibility(View.VISIBLE);
				studentLayout.setVisibility(View.VISIBLE);
			} else {
				studentPager.setVisibility(View.GONE);
				studentTitleLayout.setVisibility(View.GONE);
				studentLayout.setVisibility(View.GONE);
			}

			Log.i("PremiumSort", "before maps :" + sections);
			// Higher priority comes first, and equal priorities fall back to the lower position.
			// For example, teachers at priority 3 and courses at priority 5 place the course
			// section above the teacher section.
			Collections.sort(sections, new PremiumItemComparator());
			Log.i("PremiumSort", "after maps :" + sections);

			// Every layout is detached first, then each sorted entry adds its layout once. The
			// findViewById check skips a layout that is already a child, since adding a view that
			// already has a parent throws IllegalStateException.
			if(sections.size() > 0) {
				contentShown = true;
				try {
					rootView.removeAllViews();
					for (PremiumItem item : sections) {
						if ("premium_membership".equalsIgnoreCase(item.item) && rootView.findViewById(R.id.proLayout) == null) {
							rootView.addView(proLayout);
						} else if ("teacher".equalsIgnoreCase(item.item) && rootView.findViewById(R.id.teacherLayout) == null) {
							rootView.addView(teacherLayout);
						} else if ("course".equalsIgnoreCase(item.item) && rootView.findViewById(R.id.coursesLayout) == null) {
							rootView.addView(coursesLayout);
						} else if ("service".equalsIgnoreCase(item.item) && rootView.findViewById(R.id.serviceLayout) == null) {
							rootView.addView(serviceLayout);
						} else if ("feature".equalsIgnoreCase(item.item) && rootView.findViewById(R.id.featureLayout) == null) {
							rootView.addView(featureLayout);
						} else if ("certificate".equalsIgnoreCase(item.item) && rootView.findViewById(R.id.certificateLayout) == null) {
							rootView.addView(certificateLayout);
						} else if ("students".equalsIgnoreCase(item.item) && rootView.findViewById(R.id.studentLayout) == null) {
							rootView.addView(studentLayout);
						}
					}
				} catch (Exception e) {
					if(CAUtility.isDebugModeOn){
						e.printStackTrace();
					}
					rootView.removeAllViews();
					if(proMemberships.size() > 0) {
						rootView.addView(proLayout);
					}
					if(teachers.size() > 0) {
						rootView.addView(teacherLayout);
					}
					if(courses.size() > 0) {
						rootView.addView(coursesLayout);
					}
					if(features.size() > 0) {
						rootView.addView(featureLayout);
					}
					if(services.size() > 0) {
						rootView.addView(serviceLayout);
					}
					if(certificates.size() > 0) {
						rootView.addView(certificateLayout);
					}
					if(students.size() > 0) {
						rootView.addView(studentLayout);
					}
				}
			}

		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads only the list that the returning screen could have changed, on a new thread, then
	 * rebinds that pager's adapter on the UI thread. Section visibility and order are not
	 * recomputed here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == COURSE_MORE_REQUEST && resultCode == Activity.RESULT_OK) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					courses = PremiumCourse.getAll();
					if(!isAdded())
						return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CoursePagerAdapter coursePagerAdapter = (CoursePagerAdapter) coursePager.getAdapter();
							if (coursePagerAdapter == null) {
								coursePagerAdapter = new CoursePagerAdapter(getChildFragmentManager(), courses);
								coursePager.setAdapter(coursePagerAdapter);
								coursePager.addOnPageChangeListener(coursePagerAdapter);
							} else {
								coursePagerAdapter.refreshList(courses);
							}
						}
					});
				}
			}).start();
		}


		if (requestCode == FEATURE_MORE_REQUEST && resultCode == Activity.RESULT_OK) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					features = PremiumListTable.getAll("features");
					if(!isAdded())
						return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FeaturePagerAdapter featurePagerAdapter = (FeaturePagerAdapter) featurePager.getAdapter();
							if (featurePagerAdapter == null) {
								featurePagerAdapter = new FeaturePagerAdapter(getChildFragmentManager(), features);
								featurePager.setAdapter(featurePagerAdapter);
								featurePager.addOnPageChangeListener(featurePagerAdapter);
							} else {
								featurePagerAdapter.refreshList(features);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Stops the load task and timer, unregisters the receiver, quits the timer thread and releases
	 * the sound player. Callbacks are removed before the thread quits, so no tick is left queued
	 * on a dead looper.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if(timerHandler != null) {
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler = null;
		}
		// The receiver is unregistered only here, so it keeps receiving broadcasts between onPause
		// and view destruction.
		if(syncReceiver != null) {
			if(getActivity() != null)
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
			syncReceiver = null;
		}
		if(timerThread != null) {
			timerThread.quit();
			timerThread = null;
		}

		// The try also covers a null soundPlayer, which happens when initSoundPlayer returned
		// early on a detached fragment.
		try {
			soundPlayer.release();
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
	}

	/**
	 * One receiver instance is registered for both the course and teacher sync actions. The null
	 * check stops repeated resumes from registering it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(syncReceiver == null) {
			syncReceiver = new SyncReceiver();
			IntentFilter filter = new IntentFilter(SYNC_COURSE_ACTION);
			if(!isAdded())
				return;
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, filter);

			filter = new IntentFilter("com.syleNex.teacherList.sync");
			if(!isAdded())
				return;
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, filter);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("refreshOnce", refreshOnce);
	}

	/**
	 * Each start quits any previous timer thread and creates a new one. The first tick is posted
	 * immediately, so the first remaining-time check runs at once.
	 */
	private void startTimer() {
		Log.i("SpecialCourseNew2", "timerstart");
		timerStart = System.currentTimeMillis();
		if(timerThread != null) {
			timerThread.quit();
		}
		timerThread  = new HandlerThread("testTimeHandlerThread");
		timerThread.start();
		timerHandler = new Handler(timerThread.getLooper());
		timerHandler.post(timerRunnable);
	}
	/**
	 * Stops the pull spinner for every broadcast. Broadcasts are ignored while refreshOnce is set
	 * without a forced sync, and broadcasts carrying an instructorId stop after clearing
	 * refreshPending. A "Success" message reloads from the database; any other message hides the
	 * overlay and shows the empty-state layout only if nothing has been shown yet.
	 */
	private class SyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			swipeRefresh.post(new Runnable() {
				@Override
				public void run() {
					swipeRefresh.setRefreshing(false);
				}
			});
			if(refreshOnce && !forceSync) {
				return;
			}
			refreshPending = false;
			String message = intent.getStringExtra("message");
			String instructorId = intent.getStringExtra("instructorId");
			if(CAUtility.isValidString(instructorId)) {
				return;
			}
			// Re-enables the teacher refresh icon that the teacher branch of refreshClickListener
			// disabled.
			teacherRefreshButton.setEnabled(true);

			if("Success".equalsIgnoreCase(message)) {
				if(loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				loadTask = new LoadDataTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				if(!contentShown) {
					noItemLayout.setVisibility(View.VISIBLE);
					scrollContainer.setVisibility(View.GONE);
				}
				loadingLayout.setVisibility(View.GONE);
				teacherRefreshButton.setAnimation(null);
				refreshListButton.setAnimation(null);
			}
		}
	}

	@Override
	public void pageScrollStateChanged() {
		
	}

	/**
	 * Only a task still in RUNNING status is cancelled; its onCancelled hides the overlay.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
	}

	/**
	 * Keeps its own copy of the teacher list, so changes to the fragment's field reach the pager
	 * only through refreshList. Each page is a new TeacherTileFragment that receives its teacher
	 * as a parcelable argument.
	 */
	public class TeacherPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		private ArrayList<TeacherListDB> items;

		public TeacherPagerAdapter(FragmentManager fm, ArrayList<TeacherListDB> items) {
			super(fm);
			this.items = new ArrayList<>(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(int position) {
			TeacherTileFragment fragment = new TeacherTileFragment();
			Bundle args = new Bundle();
			args.putParcelable("teacherObject", items.get(position));
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public float getPageWidth(int position) {
			// The width is a fraction of the pager width: 0.45 shows about two tiles in portrait
			// with part of a third, and 0.33 shows three in landscape.
			if(orientation == 0)
				return 0.45f;
			else
				return 0.33f;
		}
		public void refreshList(ArrayList<TeacherListDB> items) {
			this.items = new ArrayList<>(items);
			notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// This will notify the ViewPager that all fragments have changed.
		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE;
		}
	}

	/**
	 * Copies the course list and builds a CourseFragment per page from the "courseObject"
	 * argument.
	 */
	public class CoursePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		private ArrayList<PremiumCourse> items;

		public CoursePagerAdapter(FragmentManager fm, ArrayList<PremiumCourse> items) {
			super(fm);
			this.items = new ArrayList<>(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(int position) {
			CourseFragment fragment = new CourseFragment();
			Bundle args = new Bundle();
			args.putParcelable("courseObject", items.get(position));
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public float getPageWidth(int position) {
			// 0.93 leaves about 7% of the width for the next card's edge in portrait; 0.49 fits
			// two cards side by side in landscape.
			if(orientation == 0)
				return 0.93f;
			else
				return 0.49f;
		}
		public void refreshList(ArrayList<PremiumCourse> items) {
			this.items = new ArrayList<>(items);
			notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// This will notify the ViewPager that all fragments have changed.
		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE;
		}
	}
	/**
	 * The constructor keeps the caller's list instance. The adapter switches to its own copy from
	 * the first refreshList on.
	 */
	public class CertificatePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		private ArrayList<PremiumListTable> items;

		public CertificatePagerAdapter(FragmentManager fm, ArrayList<PremiumListTable> items) {
			super(fm);
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(int position) {
			CertificateFragment fragment = new CertificateFragment();
			Bundle args = new Bundle();
			args.putParcelable("certifiedObject", items.get(position));
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public float getPageWidth(int position) {
			if(orientation == 0)
				return 0.93f;
			else
				return 0.49f;
		}
		public void refreshList(ArrayList<PremiumListTable> items) {
			this.items = new ArrayList<>(items);
			notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// This will notify the ViewPager that all fragments have changed.
		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE;
		}
	}

	/**
	 * Like the certificate adapter, it shares the caller's list until the first refreshList
	 * replaces it with a copy.
	 */
	public class StudentPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		private ArrayList<PremiumListTable> items;

		public StudentPagerAdapter(FragmentManager fm, ArrayList<PremiumListTable> courses) {
			super(fm);
			this.items = courses;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(int position) {
			StudentFragment fragment = new StudentFragment();
			Bundle args = new Bundle();
			args.putParcelable("studentObject", items.get(position));
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public float getPageWidth(int position) {
			if(orientation == 0)
				return 0.93f;
			else
				return 0.49f;
		}
		public void refreshList(ArrayList<PremiumListTable> items) {
			this.items = new ArrayList<>(items);
			notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// This will notify the ViewPager that all fragments have changed.
		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE;
		}
	}

	/**
	 * Builds a ProFragment per membership item, with the same widths as the course pager.
	 */
	public class ProPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		private ArrayList<PremiumListTable> items;

		public ProPagerAdapter(FragmentManager fm, ArrayList<PremiumListTable> items) {
			super(fm);
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(int position) {
			ProFragment fragment = new ProFragment();
			Bundle args = new Bundle();
			args.putParcelable("proObject", items.get(position));
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public float getPageWidth(int position) {
			if(orientation == 0)
				return 0.93f;
			else
				return 0.49f;
		}
		public void refreshList(ArrayList<PremiumListTable> items) {
			this.items = new ArrayList<>(items);
			notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// This will notify the ViewPager that all fragments have changed.
		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE;
		}
	}

	/**
	 * Builds a ServicesFragment per item from the "serviceObject" argument. It holds the caller's
	 * list until refreshList copies it.
	 */
	public class ServicePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		private ArrayList<PremiumListTable> items;

		public ServicePagerAdapter(FragmentManager fm, ArrayList<PremiumListTable> list) {
			super(fm);
			this.items = list;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(int position) {
			ServicesFragment fragment = new ServicesFragment();
			Bundle args = new Bundle();
			args.putParcelable("serviceObject", items.get(position));
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public float getPageWidth(int position) {
			if(orientation == 0)
				return 0.93f;
			else
				return 0.49f;
		}
		public void refreshList(ArrayList<PremiumListTable> items) {
			this.items = new ArrayList<>(items);
			notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// This will notify the ViewPager that all fragments have changed.
		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE;
		}
	}

	/**
	 * Feature tiles use the narrower teacher widths, so several fit on screen at once.
	 */
	public class FeaturePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		private ArrayList<PremiumListTable> items;

		public FeaturePagerAdapter(FragmentManager fm, ArrayList<PremiumListTable> courses) {
			super(fm);
			this.items = courses;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(int position) {
			FeatureFragment fragment = new FeatureFragment();
			Bundle args = new Bundle();
			args.putParcelable("featureObject", items.get(position));
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public float getPageWidth(int position) {
			if(orientation == 0)
				return 0.45f;
			else
				return 0.33f;
		}
		public void refreshList(ArrayList<PremiumListTable> items) {
			this.items = new ArrayList<>(items);
			notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// This will notify the ViewPager that all fragments have changed.
		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE;
		}
	}

	/**
	 * Entries with the same item name (ignoring case) compare equal. Otherwise the higher priority
	 * sorts first, and on equal priority the lower position does.
	 */
	class PremiumItemComparator implements Comparator<PremiumItem> {

		@Override
		public int compare(PremiumItem object1, PremiumItem object2) {
			if(object1.item.equalsIgnoreCase(object2.item))
				return 0;
			else if(object1.priority > object2.priority)
				return -1;
			else if((object1.priority == object2.priority) && ( object1.position < object2.position))
				return -1;
			else
				return 1;
		}
	}
	/**
	 * Waits 300 ms on the main looper before acting. A visible call starts a load and moves the
	 * host NewMainActivity's slider strip to 3, but only while refreshOnce is still set, so after
	 * the first successful load it does nothing but call onHidden.
	 */
	@Override
	public void setVisibility(final boolean visible) {
		 new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
		 	@Override
		 	public void run() {
				if(visible && refreshOnce) {
					startLoadTask();
					try {
						if(!isAdded())
							return;
						((NewMainActivity)getActivity()).setSliderStrip(3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					onHidden();
				}
		 	}
		}, 300);
	}

	private void onHidden(){
	}
	/**
	 * Plays the loaded sound only when the "IS_BG_SOUND_ON" preference is on, which is the default
	 * when it is unset.
	 */
	public void playQuestionSendSound() {
		if(!isAdded())
			return;
		if (Preferences.get(getActivity(), "IS_BG_SOUND_ON", true)) {
			soundPlayer.play(soundIds.getInt("chat_send_sound"));
		}
	}
	/**
	 * Builds a single-button dialog from the alert_dialog layout with the student topper text; the
	 * negative button is hidden, and OK dismisses it. It is shown only while the host activity is
	 * not destroyed, and any error while building it is swallowed.
	 */
	private void showDialog() {
		try {
			if(!isAdded())
				return;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View dialogView = inflater.inflate(R.layout.alert_dialog, null);
			TextView positiveButton = (TextView) dialogView.findViewById(R.id.positiveButton);
			TextView negativeButton = (TextView) dialogView.findViewById(R.id.negativeButton);
			negativeButton.setVisibility(View.GONE);
			positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_green));
			negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
			TextView title = (TextView) dialogView.findViewById(R.id.titleText);
			String titleString = getActivity().getString(R.string.student_topper_popup_text);
			positiveButton.setText("OK");
			title.setText(titleString);
			alertDialog.setView(dialogView);
			alertDialog.setInverseBackgroundForced(true);
			dialog = alertDialog.create();
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			if (!CAUtility.isActivityDestroyed(getActivity())) {
				dialog.show();
			}
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
	}

}
