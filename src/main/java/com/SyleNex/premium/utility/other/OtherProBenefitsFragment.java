/*
 * Shows the premium feature list, acts on taps, and for premium users downloads lesson packages
 * that are not yet on disk. When the screen becomes visible, it rebuilds the list and, for premium
 * users, collects the missing package files into pendingPackages. Tapping the lessons row then
 * starts and binds the download service. Once bound, the connection shows a progress dialog and
 * downloadNextPackage hands the package at currentIndex to the downloader, with this fragment as
 * listener. When none remain it sends a refresh broadcast, and onStop detaches the listener and
 * unbinds.
 */
package com.SyleNex.premium.utility.other;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.download.content.ContentDownloader;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class OtherProBenefitsFragment extends CAFragment implements OtherProBenefitsItemListener,
        CADownloadService.DownloadStateListener {
    /**
     * Appended to the app's private files directory. A package counts as downloaded when its zip
     * file exists at that location.
     */
    public static final String LESSON_SAVE_PATH = "/Downloadable Lessons/";
    public ArrayList<LessonPackage> pendingPackages;
    public LessonPackage currentPackage;
    public CADownload currentDownload;
    public ContentDownloader downloader;
    public ProgressDialog progressDialog;
    /**
     * Index into pendingPackages of the next package to hand to the downloader. As an int field it
     * starts at 0.
     */
    public int currentIndex;

    public OtherProBenefitsAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built at attach time so that onCreateView can give it to the list straight away.
        adapter = new OtherProBenefitsAdapter(this, OtherProBenefitsAdapter.loadFeaturesInfo(context));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses a generic list layout; only its title and subtitle texts are changed here.
        View view = inflater.inflate(R.layout.fragment_feedback_list, container, false);
        TextView title = view.findViewById(R.id.feedback_title);
        title.setText(R.string.p2_other_benefits_title);

        TextView subtitle = view.findViewById(R.id.feedback_subtitle);
        subtitle.setText(R.string.p2_other_benefits_subtitle);
        RecyclerView recyclerView = view.findViewById(R.id.feedback_list);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onItemClick(OtherProBenefitsItemViewHolder itemViewHolder, int position) {
        // Taps are ignored once the fragment has no activity, since every branch below needs it.
        if (getActivity() == null)
            return;
        String title = (String) itemViewHolder.data.get("title");
        // Users who are not premium always go to the plans screen instead, with the tapped title
        // passed along as protaskType.
        if (!Preferences.get(getActivity(), "IS_PRO_USER", false)) {
            Intent proPlansIntent = new Intent(getActivity(), CAPlansActivity.class);
            proPlansIntent.putExtra("calledFrom", "liveTab");
            proPlansIntent.putExtra("offering", "proBenifits");
            proPlansIntent.putExtra("protaskType", title);
            startActivity(proPlansIntent);
            getActivity().overridePendingTransition(R.anim.bottom_in_200ms, 0);
            return;
        }
        try {
            // Routing depends on the display title, which comes from string resources, so editing
            // those strings can change which branch runs.
            if (title.contains("Adfree")) {
                CAUtility.showLongToast("Experience the app without the ads");
            }else if(title.contains("lessons")){
                startLessonUnlock();
            }else if(title.equals("Rapid revision game") && !Preferences.get(getActivity(), "IS_PRO_USER", false) && Preferences.get(getActivity(), "KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME", false)){
                Intent mIntent = new Intent(getActivity(), ProTaskTrialPopup.class);
                mIntent.putExtra("taskType", 41);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }else{
                // class_name and extras were stored by loadFeaturesInfo. A NewMainActivity target
                // also receives fragmentNumber 1.
                Class nextActivityClass = (Class) itemViewHolder.data.get("class_name");
                Intent nextActivityIntent = new Intent(getActivity(), nextActivityClass);
                if (nextActivityClass == NewMainActivity.class) {
                    nextActivityIntent.putExtra("fragmentNumber", 1);
                }
                nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (null != itemViewHolder.data.get("extras")) {
                    Bundle extras = (Bundle) itemViewHolder.data.get("extras");
                    nextActivityIntent.putExtras(extras);
                }
                startActivity(nextActivityIntent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } catch (Throwable throwable) {

        }
    }

    @Override
    public void setVisibility(boolean visible) {
        // Rebuilding on each show runs the gates in loadFeaturesInfo again. The premium check then
        // fills pendingPackages, which startLessonUnlock relies on.
        if (visible) {
            if(null != adapter) {
                adapter.refreshValues(OtherProBenefitsAdapter.loadFeaturesInfo(getActivity()));
            }else{
                adapter = new OtherProBenefitsAdapter(OtherProBenefitsFragment.this, OtherProBenefitsAdapter.loadFeaturesInfo(getActivity()));
            }
            if(Preferences.get(getActivity(), "IS_PRO_USER", false)) {
                loadPendingPackages();
            }
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void onBind(OtherProBenefitsItemViewHolder viewHolder, int position) {

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Removing the listener stops the download from calling back into a stopped fragment.
            // The catch absorbs failures here, for example when no service was ever bound and
            // downloader is still null.
            CADownload currentDownload = downloader.getDownload(currentPackage);
            if (currentDownload != null) {
                currentDownload.setDownloadListener(null);
            }
            getActivity().unbindService(serviceConnection);
        } catch (Throwable throwable) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(throwable);
            }
        }

        // Dismissed only while the activity is alive, so the dialog is not dismissed after its
        // window has gone.
        if (progressDialog != null && progressDialog.isShowing() && !CAUtility.isActivityDestroyed(getActivity())) {
            progressDialog.dismiss();
        }
    }

    public final void loadPendingPackages() {
        Defaults defaults = Defaults.getInstance(getActivity());
        ArrayList<LessonPackage> packages = LessonPackage.get(defaults.courseId, 0);
        pendingPackages = new ArrayList<LessonPackage>();
        for (int i = 0; i < packages.size(); i++) {
            LessonPackage lessonPackage = packages.get(i);
            // For example, fromLanguage Hindi, toLanguage English and lessons 1 to 50 give the
            // name hindi_to_english_L1_to_L50.zip.
            String packageName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L" + lessonPackage.getStartLesson() + "_to_L" + lessonPackage.getEndLesson() + ".zip";
            // Scanning stops at the first package that starts at lesson 400 or later, and the
            // packages after it are not checked.
            if (lessonPackage.getStartLesson() >= 400) {
                break;
            }
            String packagePath = getActivity().getFilesDir() + LESSON_SAVE_PATH + packageName;
            File packageFile = new File(packagePath);
            if (!packageFile.exists()) {
                pendingPackages.add(lessonPackage);
            }
        }
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder gives direct access to the service instance, and downloads can start only
            // after this field is set.
            downloader = ((ContentDownloader.ServiceBinder) service).getService();

            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setIndeterminate(false);
            // The maximum equals the number of pending packages when the service connects.
            progressDialog.setMax(pendingPackages.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The cancel listener is empty, so cancelling only closes the dialog and the download
            // chain is left running.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setMessage(getActivity().getString(R.string.complete_dictionary_downloading_text));
            // The dialog is skipped if the activity is gone, but the download chain below starts
            // either way.
            if (!CAUtility.isActivityDestroyed(getActivity())) {
                progressDialog.show();
            }
            downloadNextPackage();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            downloader = null;
        }
    };

    public final void downloadNextPackage() {
        // An index at or past the end means every pending package has been handed off. The chain
        // then ends with a toast, a refresh broadcast and a redraw of row 1.
        if (currentIndex >= pendingPackages.size()) {
            CAUtility.showToast(getActivity(), "All lessons have been unlocked");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getActivity());
            Intent intent = new Intent("ACTION_REFRESH_LIST");
            intent.putExtra("EXTRA_ORG", 0);
            broadcaster.sendBroadcast(intent);
            if (null != adapter)
                adapter.notifyItemChanged(1);
            return;
        }
        currentPackage = pendingPackages.get(currentIndex);
        Defaults defaults = Defaults.getInstance(getActivity());

        // This fragment is passed as the state listener, and it is also set as the listener on the
        // download object when one is returned.
        downloader.startDownloadingPackage(currentPackage, defaults, this);
        currentDownload = downloader.getDownload(currentPackage);
        if (currentDownload != null) {
            currentDownload.setDownloadListener(this);
        }
    }

    /**
     * Called when the download has started.
     */
    @Override
    public void onDownloadStarted() {

    }

    /**
     * Called when there is an update in the download progress.
     *
     * @param progress The progress of the download.
     */
    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    /**
     * Called when the download is finished.
     *
     * @param download The CADownload object of the successful download.
     */
    @Override
    public void onDownloadFinished(CADownload download) {

    }

    /**
     * Called if the download failed.
     *
     * @param t The exception that caused the failure.
     */
    @Override
    public void onDownloadFailed(Throwable t) {

    }

    public final void startLessonUnlock() {
        // A null list means setVisibility has not scanned yet, which is handled the same way as
        // having nothing to download.
        if(null != pendingPackages && pendingPackages.size() > 0) {
            startDownloadService();
        }else{
            CAUtility.showToast(getActivity(), "All lessons have been unlocked");
            // The same refresh broadcast is sent at the end of a download run.
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getActivity());
            Intent intent = new Intent("ACTION_REFRESH_LIST");
            intent.putExtra("EXTRA_ORG", 0);
            broadcaster.sendBroadcast(intent);
        }
    }

    public final void startDownloadService() {
        Intent intent = new Intent(getActivity(), CAContentDownloader.class);
        // The flag is sent as the string false, not as a boolean extra.
        intent.putExtra("conditionalDownload", "" + false);
        // On Android 8 and later the service is started as a foreground service, which must call
        // startForeground soon after it starts.
        if (CAUtility.isOreo()) {
            getActivity().startForegroundService(intent);
        } else {
            getActivity().startService(intent);
        }
        // Binding with BIND_AUTO_CREATE leads to onServiceConnected, which shows the progress
        // dialog and starts the first download.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
