/*
 * Binder interface with one call, callFunction, that sends two strings and returns one string. A
 * service extends Stub and implements callFunction; a client passes the IBinder it receives to
 * Stub.asInterface, which returns the local object when both sides share a process and a Proxy
 * otherwise. The Proxy writes the descriptor token, then api, then content into a parcel and
 * transacts, and Stub.onTransact checks the token and reads the two strings in that same order, so
 * both sides must keep the order. Default answers null to both methods.
 */
package com.kr.libcommon;

import android.os.IBinder;
import android.os.RemoteException;

public interface IWebAidlInterface extends android.os.IInterface {

    /**
     * Written first on every call and checked by onTransact, so a mismatch on either side makes
     * calls fail the interface check.
     */
    String DESCRIPTOR = "com.kr.libcommon.IWebAidlInterface";

    public static abstract class Stub extends android.os.Binder implements IWebAidlInterface {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.kr.libcommon.IWebAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IWebAidlInterface asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWebAidlInterface))) {
                return ((IWebAidlInterface) iin);
            }
            return new IWebAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Proxy and onTransact must agree on this code for the call to be dispatched.
         */
        static final int TRANSACTION_callFunction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IWebAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String callFunction(String api, String content) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(api);
                    _data.writeString(content);
                    // Flags 0 makes this a blocking two-way call; readException rethrows here an
                    // exception the remote side reported.
                    mRemote.transact(IWebAidlInterface.Stub.TRANSACTION_callFunction, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // reading throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only user-range codes carry the token, so system codes such as INTERFACE_TRANSACTION
            // pass without the check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_callFunction: {
                    String _arg0;
                    _arg0 = data.readString();

                    String _arg1;
                    _arg1 = data.readString();

                    // For a remote caller this runs on a binder thread, not the service's main
                    // thread.
                    String _result = this.callFunction(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    public String callFunction(String api, String content) throws android.os.RemoteException;

    class Default implements IWebAidlInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String callFunction(String api, String content) throws RemoteException {
            return null;
        }
    }
}
