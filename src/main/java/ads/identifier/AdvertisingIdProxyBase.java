/*
 * Holds the binder and descriptor shared by the proxy's calls: createRequestParcel opens a request
 * with the descriptor token, and transact sends it synchronously and returns the reply for the
 * caller to read and recycle.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdProxyBase implements IInterface {
    private final IBinder binder;

    private final String descriptor;

    protected AdvertisingIdProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel createRequestParcel() {
        final Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    protected final Parcel transact(final int n, final Parcel parcel) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(n, parcel, obtain, 0);
            // Throws if the reply carries a remote exception, so a failed call never returns its
            // reply.
            obtain.readException();
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            // Runs on every path, so callers must not touch the request after transact.
            parcel.recycle();
        }
        return obtain;
    }
}
