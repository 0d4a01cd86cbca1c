// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// what a running job is told.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    /** The extras the job was scheduled with. */
    Bundle getExtras();
}
