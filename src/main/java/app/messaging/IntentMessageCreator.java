/*
 * Rebuilds an IntentMessage from a safe-parcel. It reads field headers until the object's recorded
 * end, keeps the Intent from field 1 and skips any other field.
 */
package app.messaging;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntentMessageCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Intent intent = null;
        // If field 1 appears more than once, the last value wins; if it never appears, the message
        // wraps a null intent.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Only field id 1, the one writeToParcel writes the intent under, is read as the
            // Intent. Any other header is skipped.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                intent = (Intent) SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
            }
        }
        // Checks that reading stopped exactly at the recorded end of the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IntentMessage(intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntentMessage[size];
    }
}
