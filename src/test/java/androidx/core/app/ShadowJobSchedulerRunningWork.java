package androidx.core.app;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's part of JobIntentService under Robolectric (registered in robolectric.properties).
 * Robolectric's JobScheduler keeps an enqueued job but drops its work; here, as the platform does,
 * the work is handed to the job's service: on the main looper's next turn the service is created,
 * onHandleWork runs with the work's intent, and the service is destroyed.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobSchedulerRunningWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(final JobInfo job, final JobWorkItem work) {
        int result = super.enqueue(job, work);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runWork(job, work);
            }
        });
        return result;
    }

    @SuppressWarnings("unchecked")
    static void runWork(JobInfo job, JobWorkItem work) {
        String serviceName = job.getService().getClassName();
        try {
            Class<? extends JobIntentService> serviceClass =
                    (Class<? extends JobIntentService>) Class.forName(serviceName);
            ServiceController<? extends JobIntentService> controller =
                    Robolectric.buildService(serviceClass, work.getIntent()).create();
            try {
                controller.get().onHandleWork(work.getIntent());
            } finally {
                controller.destroy();
            }
        } catch (Throwable e) {
            System.err.println("Job " + serviceName + " (id " + job.getId() + ") failed:");
            e.printStackTrace();
        }
    }
}
