package androidx.core.app;

/**
 * Base of the app's background jobs: each subclass queues its work with
 * JobIntentService.enqueueWork under its own job id and does it in onHandleWork.
 */
public abstract class CAJobIntentService extends JobIntentService {
}
