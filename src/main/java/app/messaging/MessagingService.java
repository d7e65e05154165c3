package app.messaging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Waits for replies that arrive on its messenger. Each pending request is kept under its id until
 * a reply carrying that id completes it, or its TimeoutRunnable fails it.
 */
public final class MessagingService {
    private final Map<String, TaskCompletionSource<Bundle>> pending = new HashMap<>();
    private final Handler handler;
    private final MessengerParcel messenger;

    public MessagingService(Looper looper) {
        this.handler = new MessageHandler(this, looper);
        this.messenger = new MessengerParcel(new Messenger(handler).getBinder());
    }

    /**
     * The messenger that the other side sends its replies to.
     */
    public MessengerParcel getMessenger() {
        return messenger;
    }

    /**
     * Waits for the reply whose "id" is the given one; it fails with "TIMEOUT" after timeoutMillis.
     */
    public Task<Bundle> awaitReply(final String id, long timeoutMillis) {
        TaskCompletionSource<Bundle> source = new TaskCompletionSource<>();
        synchronized (pending) {
            pending.put(id, source);
        }
        handler.postDelayed(new TimeoutRunnable(source), timeoutMillis);
        source.getTask().addOnCompleteListener(Runnable::run, task -> {
            synchronized (pending) {
                pending.remove(id);
            }
        });
        return source.getTask();
    }

    /**
     * Like awaitReply, for a reply whose "notification_data" intent becomes an IntentMessage (null
     * when the reply has none).
     */
    public Task<IntentMessage> awaitNotification(String id, long timeoutMillis) {
        return awaitReply(id, timeoutMillis).continueWith(Runnable::run, NotificationDataExtractor.INSTANCE);
    }

    /**
     * Completes the request that the reply's "id" names; a reply to no pending request is logged.
     */
    static void handleIncomingMessage(MessagingService service, Message message) {
        Bundle data = message.getData();
        String id = data.getString("id");
        TaskCompletionSource<Bundle> source;
        synchronized (service.pending) {
            source = service.pending.get(id);
        }
        if (source == null) {
            Log.w("Rpc", "Unexpected response: " + id);
            return;
        }
        source.trySetResult(data);
    }
}
