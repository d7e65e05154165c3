/*
 * Makes a Messenger parcelable by writing only its binder, so the receiving process gets a
 * Messenger aimed at the same handler. Two instances are equal when they wrap the same binder, and
 * send forwards a Message through it.
 */
package app.messaging;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public final class MessengerParcel implements Parcelable {
    public static final Parcelable.Creator<MessengerParcel> CREATOR = new MessengerCreator();
    Messenger messenger;

    public MessengerParcel(IBinder iBinder) {
        this.messenger = new Messenger(iBinder);
    }

    public final IBinder getBinder() {
        return messenger.getBinder();
    }

    public final void send(Message message) throws RemoteException {
        messenger.send(message);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Any object that is not a MessengerParcel lands in the catch and compares unequal.
        try {
            return getBinder().equals(((MessengerParcel) obj).getBinder());
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the binder, matching equals so that instances sharing a binder share a hash.
        return getBinder().hashCode();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeStrongBinder(messenger.getBinder());
    }
}
