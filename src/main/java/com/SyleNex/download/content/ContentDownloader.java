/*
 * Base class for content-download services. On Oreo and later it moves the service to the
 * foreground with notification id 1 during onCreate. Subclasses supply starting a lesson-package
 * download, looking up a running download, and a binder whose getService returns the concrete
 * service.
 */
package com.SyleNex.download.content;

import android.app.Notification;
import android.app.Service;
import android.os.Binder;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;

public abstract class ContentDownloader extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        if (CAUtility.isOreo()) {
            Notification notification = CAUtility.getForegroundNotification(getApplicationContext());
            startForeground(1, notification);
        }
    }

    public abstract boolean startDownloadingPackage(LessonPackage lp, Defaults defaults, CADownloadService.DownloadStateListener downloadStateListener);

    public abstract CADownload getDownload(LessonPackage lp);

    /**
     * Bound clients use getService to reach the concrete downloader; subclasses narrow the return
     * type.
     */
    public abstract class ServiceBinder extends Binder {
        public abstract ContentDownloader getService();
    }
}
