/*
 * Exercises the cloud-messaging pieces under Robolectric: the service's manifest entry and
 * logging, parcelling of IntentMessage and MessengerParcel, the send task's latch, and
 * MessagingService's matching of replies to requests by id. Handler posts, delayed timeouts and
 * messenger deliveries on the main looper run only when a test calls idle or idleFor, which makes
 * every asynchronous step explicit and ordered.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.AlsaTec.VoiceToText_memo.MyFirebaseService;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Cloud messages: MyFirebaseService and the app.messaging helpers. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps only the message text of each entry logged under the tag, in logging order, so tests
     * can compare against an exact list.
     */
    static List<String> logged(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Writes the message, rewinds to position 0 and reads it back through CREATOR; without the
     * rewind, reading would start past the written data.
     */
    static IntentMessage roundTrip(IntentMessage message) {
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return IntentMessage.CREATOR.createFromParcel(parcel);
    }

    /**
     * Wraps the bundle in a pooled Message with no what code, because MessagingService reads
     * replies only through getData.
     */
    static Message reply(Bundle data) {
        Message message = Message.obtain();
        message.setData(data);
        return message;
    }

    @Test
    public void firebaseServiceIsDeclaredAndLogsNotificationsAndTokens() {
        // Resolving the messaging event action within the app's own package proves the manifest
        // declares this service for it; a missing declaration gives null and fails on
        // info.serviceInfo.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseService.class.getName(), info.serviceInfo.name);

        MyFirebaseService service = Robolectric.buildService(MyFirebaseService.class).create().get();
        Bundle plain = new Bundle();
        plain.putString("from", "sender");
        // A message carrying only a sender has no notification part, so nothing is expected under
        // the service tag.
        service.onMessageReceived(new RemoteMessage(plain));
        assertTrue(logged("MyFirebaseService").isEmpty());

        Bundle withNotification = new Bundle();
        // With these notification keys, the test expects the title and then the body to be logged.
        withNotification.putString("gcm.notification.e", "1");
        withNotification.putString("gcm.notification.title", "Hello");
        withNotification.putString("gcm.notification.body", "World");
        service.onMessageReceived(new RemoteMessage(withNotification));
        service.onNewToken("secret-token");
        // The order is fixed: title, body, then the token line, and the token value itself must
        // not appear in the log.
        assertEquals(List.of("title Hello", "body World", "token received"), logged("MyFirebaseService"));
    }

    @Test
    public void intentMessageKeepsItsIntentThroughAParcel() {
        // Both google.message_id and message_id are set, and the copy reports g1, so the google
        // key takes precedence.
        Intent intent = new Intent("act").putExtra("google.message_id", "g1").putExtra("message_id", "m1")
                .putExtra("google.product_id", 7);
        IntentMessage copy = roundTrip(new IntentMessage(intent));
        assertEquals("act", copy.getIntent().getAction());
        assertEquals("g1", copy.getMessageId());
        assertEquals(Integer.valueOf(7), copy.getProductId());
    }

    @Test
    public void intentMessageFallsBackToMessageIdAndHasNoProductId() {
        IntentMessage message = new IntentMessage(new Intent().putExtra("message_id", "m1"));
        assertEquals("m1", message.getMessageId());
        assertNull(message.getProductId());
        // A product id of 0 must come back as 0, not null, so the presence of the extra decides
        // the result, not its value.
        assertEquals(Integer.valueOf(0),
                new IntentMessage(new Intent().putExtra("google.product_id", 0)).getProductId());
    }

    @Test
    public void intentMessageCreatorSkipsUnknownFields() {
        Parcel parcel = Parcel.obtain();
        // Hand-builds a safe-parcel object with unknown fields 2 and 3 around the intent in field
        // 1, out of id order, so the creator must key on field ids.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, "other", false);
        SafeParcelWriter.writeParcelable(parcel, 1, new Intent("act"), 0, false);
        SafeParcelWriter.writeInt(parcel, 3, 42);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        IntentMessage message = IntentMessage.CREATOR.createFromParcel(parcel);
        assertEquals("act", message.getIntent().getAction());
        // A position equal to the data size shows the creator consumed the whole object, skipping
        // the unknown fields instead of stopping early.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void messengerParcelTravelsComparesByBinderAndSends() throws Exception {
        List<Integer> received = new ArrayList<>();
        // Records each delivered what code; delivery happens only when the main looper is idled.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                received.add(message.what);
            }
        };
        MessengerParcel original = new MessengerParcel(new android.os.Messenger(handler).getBinder());
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MessengerParcel copy = MessengerParcel.CREATOR.createFromParcel(parcel);

        // In one process the binder read back is the very same object, so equality and hash code
        // follow the binder. A fresh Binder, a string and null all compare unequal.
        assertSame(original.getBinder(), copy.getBinder());
        assertEquals(original, copy);
        assertEquals(original.hashCode(), copy.hashCode());
        assertNotEquals(original, new MessengerParcel(new Binder()));
        assertFalse(original.equals("not a parcel"));
        assertFalse(original.equals(null));

        // A message sent through the copy reaches the original handler, so the copy wraps a
        // working messenger.
        copy.send(Message.obtain(null, 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(5), received);
    }

    @Test
    public void messageSendTaskCountsDownWithoutIdAndAfterPlayServicesAnswers() throws Exception {
        CountDownLatch noId = new CountDownLatch(1);
        // An intent without google.message_id counts the latch down inside run itself, with no
        // looper idling.
        new MessageSendTask(context, new IntentMessage(new Intent()), noId).run();
        assertEquals(0, noId.getCount());

        CountDownLatch withId = new CountDownLatch(1);
        new MessageSendTask(context, new IntentMessage(new Intent().putExtra("google.message_id", "g1")), withId)
                .run();
        // Polls up to 50 rounds of idling plus a 100 ms wait, about five seconds in all, because
        // the answer for a message id arrives asynchronously.
        for (int i = 0; i < 50 && withId.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            withId.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, withId.getCount());
    }

    @Test
    public void messagingServiceCompletesARequestWithItsReply() throws Exception {
        MessagingService service = new MessagingService(Looper.getMainLooper());
        // A second pending id checks that a reply completes only the request whose id it names.
        Task<Bundle> other = service.awaitReply("r2", 1000);
        Task<Bundle> task = service.awaitReply("r1", 1000);
        Bundle data = new Bundle();
        data.putString("id", "r1");
        data.putString("value", "ok");
        service.getMessenger().send(reply(data));
        // The messenger posts to a handler on the main looper, so the reply is handled only at
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isSuccessful());
        assertEquals("ok", task.getResult().getString("value"));
        assertFalse(other.isComplete());
    }

    @Test
    public void messagingServiceTimesOutWithoutAReply() {
        MessagingService service = new MessagingService(Looper.getMainLooper());
        Task<Bundle> task = service.awaitReply("r1", 1000);
        // With a 1000 ms timeout, 999 ms leaves the task open, and one more millisecond runs the
        // timeout, which fails it with TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(task.isComplete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("TIMEOUT", task.getException().getMessage());

        Bundle late = new Bundle();
        late.putString("id", "r1");
        // The handler is called directly after the timeout. The completion listener has already
        // removed r1 from pending, so the late reply is only logged and the task keeps its
        // failure.
        MessagingService.handleIncomingMessage(service, reply(late));
        assertEquals("TIMEOUT", task.getException().getMessage());
        assertTrue(logged("Rpc").contains("Unexpected response: r1"));
    }

    @Test
    public void messagingServiceTurnsNotificationDataIntoAnIntentMessage() throws Exception {
        MessagingService service = new MessagingService(Looper.getMainLooper());
        // Two requests: n1's reply carries an intent under notification_data, while n2's reply has
        // only its id.
        Task<IntentMessage> with = service.awaitNotification("n1", 1000);
        Task<IntentMessage> without = service.awaitNotification("n2", 1000);
        Bundle data = new Bundle();
        data.putString("id", "n1");
        data.putParcelable("notification_data", new Intent().putExtra("google.message_id", "g1"));
        service.getMessenger().send(reply(data));
        Bundle empty = new Bundle();
        empty.putString("id", "n2");
        service.getMessenger().send(reply(empty));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("g1", with.getResult().getMessageId());
        assertTrue(without.isSuccessful());
        // A reply without notification_data still succeeds, with a null IntentMessage rather than
        // a failure.
        assertNull(without.getResult());
    }
}
