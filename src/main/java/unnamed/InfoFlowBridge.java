/*
 * Defines a Binder interface with three void calls, connect, flush and logEvent, under the
 * descriptor "ILsInfoFlowBridge". A service extends Stub and implements the calls, and
 * Stub.onTransact unpacks each incoming transaction by its code and runs the matching method. A
 * client passes an IBinder to asInterface, which returns the local object in the same process or
 * else a Proxy. The Proxy writes the descriptor token and any arguments into a Parcel and sends it
 * with the matching code. Codes 1, 2 and 3 must agree between Proxy and onTransact.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InfoFlowBridge extends IInterface {
    void connect() throws RemoteException;

    void flush() throws RemoteException;

    void logEvent(String eventName) throws RemoteException;

    public static abstract class Stub extends Binder implements InfoFlowBridge {
        /**
         * Registers this object under the descriptor so that queryLocalInterface in asInterface
         * finds it within the same process.
         */
        public Stub() {
            attachInterface(this, "ILsInfoFlowBridge");
        }

        /**
         * A null binder yields null; a binder whose local interface is missing or of another type
         * is wrapped in a Proxy.
         */
        public static InfoFlowBridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("ILsInfoFlowBridge");
            if (iin == null || !(iin instanceof InfoFlowBridge)) {
                return new Proxy(obj);
            }
            return (InfoFlowBridge) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 reads one string and calls logEvent, 2 calls flush, and 3 calls connect; each
         * first checks the descriptor token and then writes an empty exception header.
         * INTERFACE_TRANSACTION answers with the descriptor, and any other code goes to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface("ILsInfoFlowBridge");
                    flush();
                    reply.writeNoException();
                    return true;
                } else if (code == 3) {
                    data.enforceInterface("ILsInfoFlowBridge");
                    connect();
                    reply.writeNoException();
                    return true;
                } else if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("ILsInfoFlowBridge");
                    return true;
                }
            } else {
                data.enforceInterface("ILsInfoFlowBridge");
                logEvent(data.readString());
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements InfoFlowBridge {
            /**
             * Fallback used by each proxy method when transact reports the call as unhandled; it
             * is read through getDefaultImpl.
             */
            public static InfoFlowBridge sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void logEvent(String eventName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("ILsInfoFlowBridge");
                    _data.writeString(eventName);
                    // transact returns false when the remote did not handle the call; only then,
                    // and only with a default implementation present, is the call rerouted to it
                    // instead of reading the reply.
                    if (this.remote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().logEvent(eventName);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("ILsInfoFlowBridge");
                    if (this.remote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().flush();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("ILsInfoFlowBridge");
                    if (this.remote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().connect();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static InfoFlowBridge getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
