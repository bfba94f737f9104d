/*
 * Runs AdvertisingIdProxy against a Binder in the same process, so each transact reaches
 * onTransact directly with real parcels. The first test checks that the id is read and that the
 * limit flag crosses as an int both ways; the second checks that an exception written into the
 * reply is rethrown by the proxy.
 */
package ads.identifier;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {

    /** Stands in for the Play services ad-id service: id, limit flag (code 6), set limit (code 2). */
    private static class Service extends Binder {
        /**
         * Starts at 1 so the first read reports the limit as on; code 2 overwrites it, letting the
         * test see what the proxy sent.
         */
        int limit = 1;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws SecurityException if the proxy wrote a different interface token.
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Written first so the proxy's readException passes before it reads the result.
            reply.writeNoException();
            switch (code) {
                case 1: reply.writeString("ad-id"); break;
                case 6: reply.writeInt(limit); break;
                // Replying 1 makes setLimitAdTracking return true.
                case 2: limit = data.readInt(); reply.writeInt(1); break;
                default: throw new AssertionError(code);
            }
            return true;
        }
    }

    @Test
    public void readsIdAndLimitAndSendsTheGivenLimit() throws Exception {
        Service s = new Service();
        AdvertisingIdProxy p = new AdvertisingIdProxy(s);
        assertEquals("ad-id", p.getId());
        assertTrue(p.isLimitAdTrackingEnabled());
        assertTrue(p.setLimitAdTracking(false));
        // false was sent as 0 through ParcelHelper.writeBoolean.
        assertEquals(0, s.limit);
        assertFalse(p.isLimitAdTrackingEnabled());
    }

    @Test
    public void serviceErrorIsThrown() {
        AdvertisingIdProxy p = new AdvertisingIdProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The reply carries only the exception; the proxy's readException must rethrow it
                // as the same type.
                reply.writeException(new SecurityException("denied"));
                return true;
            }
        });
        assertThrows(SecurityException.class, p::getId);
    }
}
