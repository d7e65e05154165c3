/*
 * Fails a pending Task with an IOException reading "TIMEOUT" when it is run after a deadline.
 */
package app.messaging;

import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public final class TimeoutRunnable implements Runnable {
    public final TaskCompletionSource completionSource;

    public TimeoutRunnable(TaskCompletionSource completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public final void run() {
        // trySetException returns false when the task already finished, so the warning is logged
        // only if the timeout actually ended the wait.
        if (this.completionSource.trySetException(new IOException("TIMEOUT"))) {
            Log.w("Rpc", "No response");
        }
    }
}
