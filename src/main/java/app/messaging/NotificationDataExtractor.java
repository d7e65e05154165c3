/*
 * Task continuation that turns a Bundle result into an IntentMessage wrapping its
 * "notification_data" intent, or null when the bundle has none. It holds no state, so the single
 * shared instance is used.
 */
package app.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class NotificationDataExtractor implements Continuation {
    public static final NotificationDataExtractor INSTANCE = new NotificationDataExtractor();

    @Override
    public final Object then(Task task) {
        Intent intent = (Intent) ((Bundle) task.getResult()).getParcelable("notification_data");
        if (intent != null) {
            return new IntentMessage(intent);
        }
        return null;
    }

    private NotificationDataExtractor() {}
}
