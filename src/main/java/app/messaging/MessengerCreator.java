/*
 * Rebuilds a MessengerParcel from the strong binder that MessengerParcel.writeToParcel writes, and
 * makes typed arrays of it.
 */
package app.messaging;

import android.os.Parcel;
import android.os.Parcelable;

final class MessengerCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new MessengerParcel(parcel.readStrongBinder());
    }

    @Override
    public final Object[] newArray(int size) {
        return new MessengerParcel[size];
    }
}
