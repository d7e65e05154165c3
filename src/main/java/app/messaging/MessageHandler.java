/*
 * Receives messages on the given looper's thread and passes each one, together with the owning
 * service, to MessagingService.handleIncomingMessage.
 */
package app.messaging;

import android.os.Looper;
import android.os.Message;

import com.google.android.gms.internal.cloudmessaging.zzf;

final class MessageHandler extends zzf {
    final MessagingService service;

    MessageHandler(MessagingService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        MessagingService.handleIncomingMessage(this.service, message);
    }
}
