/*
 * Runnable that reports a received message back and then releases a latch. run either completes at
 * once, when the message has no id, or sends a bundle holding the message id, any product id and a
 * handled flag. In both cases the latch is counted down when the resulting Task finishes.
 */
package app.messaging;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.cloudmessaging.zzv;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public final class MessageSendTask implements Runnable {
    public final Context context;
    public final IntentMessage message;
    public final CountDownLatch latch;

    public MessageSendTask(Context context, IntentMessage message, CountDownLatch latch) {
        this.context = context;
        this.message = message;
        this.latch = latch;
    }

    @Override
    public final void run() {
        Task task;
        // An empty or missing id gives an already completed task, so the latch is still released.
        if (TextUtils.isEmpty(message.getMessageId())) {
            task = Tasks.forResult(null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("google.message_id", message.getMessageId());
            Integer productId = message.getProductId();
            if (productId != null) {
                bundle.putInt("google.product_id", productId);
            }
            bundle.putBoolean("supports_message_handled", true);
            task = zzv.zzb(this.context).zzc(2, bundle);
        }
        // The inline executor runs the listener on whichever thread completes the task, so the
        // countdown does not wait on any other thread.
        task.addOnCompleteListener(new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        }, new CountDownListener(this.latch));
    }
}
