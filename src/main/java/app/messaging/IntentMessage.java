/*
 * Carries a received Intent as a parcelable message and reads its message and product ids from the
 * intent's extras. IntentMessageCreator rebuilds it from the single field that writeToParcel
 * writes.
 */
package app.messaging;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class IntentMessage extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntentMessage> CREATOR = new IntentMessageCreator();
    final Intent intent;

    public IntentMessage(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public String getMessageId() {
        String str = this.intent.getStringExtra("google.message_id");
        // Prefers the "google.message_id" extra and falls back to "message_id"; the result is null
        // when neither is present.
        return str == null ? this.intent.getStringExtra("message_id") : str;
    }

    /**
     * Returns null instead of 0 when the extra is absent, so callers can tell a missing product id
     * from a stored 0.
     */
    final Integer getProductId() {
        if (intent.hasExtra("google.product_id")) {
            return intent.getIntExtra("google.product_id", 0);
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The start position returned here must be passed to finishObjectHeader so the object's size can
        // be recorded.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // The intent goes under field id 1, the id IntentMessageCreator reads back.
        SafeParcelWriter.writeParcelable(parcel, 1, this.intent, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
