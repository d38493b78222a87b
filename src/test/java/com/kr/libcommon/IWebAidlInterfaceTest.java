/*
 * Checks the IWebAidlInterface binding both across a simulated process boundary and within one
 * process. A call through the proxy must reach the stub and return its result, a local stub must
 * come back as itself, and Default must answer null.
 */
package com.kr.libcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IWebAidlInterfaceTest {

    /**
     * Echoes its arguments as "api:content", so the test can see they arrived in order.
     */
    private final IWebAidlInterface.Stub stub = new IWebAidlInterface.Stub() {
        @Override
        public String callFunction(String api, String content) {
            return api + ":" + content;
        }
    };

    /** A binder from another process: no local interface, calls are forwarded to the stub. */
    private final IBinder remote = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Passing the parcels to the stub's transact lets its onTransact decode them as a
            // remote service would.
            return stub.transact(code, data, reply, flags);
        }
    };

    @Test
    public void callFunctionReachesStubThroughProxy() throws RemoteException {
        IWebAidlInterface proxy = IWebAidlInterface.Stub.asInterface(remote);
        // The binder has no local interface attached, so asInterface must wrap it in a proxy.
        assertFalse(proxy instanceof IWebAidlInterface.Stub);
        // "getUser" and {"id":1} are written to the parcel, decoded by the stub and joined with a
        // colon.
        assertEquals("getUser:{\"id\":1}", proxy.callFunction("getUser", "{\"id\":1}"));
        assertSame(stub, IWebAidlInterface.Stub.asInterface(stub));
        assertNull(new IWebAidlInterface.Default().callFunction("getUser", "{}"));
    }
}
