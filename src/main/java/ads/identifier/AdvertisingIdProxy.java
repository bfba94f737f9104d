/*
 * Binder proxy for the advertising ID service: each method starts a request with the interface
 * token, sends it under a fixed transaction code through transact, reads one value from the reply
 * and recycles that reply. transact already recycles the request.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends AdvertisingIdProxyBase implements AdvertisingIdInterface {

    AdvertisingIdProxy(IBinder binder) {
        // This descriptor is written as the interface token at the head of every request this
        // proxy sends.
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        final Parcel transact = transact(1, this.createRequestParcel());
        String string = transact.readString();
        transact.recycle();
        return string;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        final Parcel transact = this.transact(6, createRequestParcel());
        boolean b = ParcelHelper.readBoolean(transact);
        transact.recycle();
        return b;
    }

    @Override
    public final boolean setLimitAdTracking(boolean b) throws RemoteException {
        final Parcel requestParcel = this.createRequestParcel();
        ParcelHelper.writeBoolean(requestParcel, b);
        final Parcel transact = this.transact(2, requestParcel);
        b = ParcelHelper.readBoolean(transact);
        transact.recycle();
        return b;
    }
}
