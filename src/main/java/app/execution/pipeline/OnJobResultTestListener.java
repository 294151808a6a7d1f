/*
 * Carries job progress callbacks across a Binder boundary as one-way transactions.
 * Stub.asInterface gives a caller either the local Stub itself or a Proxy. Proxy writes the
 * interface token and, except for onJobStarted, one string. On the receiving side Stub.onTransact
 * checks the token, reads that string back and calls the matching callback on the subclass.
 */
package app.execution.pipeline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnJobResultTestListener extends IInterface {
    void onJobStarted() throws RemoteException;

    void onJobSuccess(String resultJson) throws RemoteException;

    void onJobFinished(String resultJson) throws RemoteException;

    void onJobFailed(String error) throws RemoteException;

    abstract class Stub extends Binder implements OnJobResultTestListener {
        static final String DESCRIPTION = "com.opensignal.sdk.data.task.OnJobResultTestListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTION);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // Codes 1 to 4 are onJobStarted, onJobSuccess, onJobFinished and onJobFailed.
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 4 go to Binder's default handling.
            if (code < 1 || code > 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTION);
            // Code 1 reads nothing because Proxy writes no string for it; codes 2 to 4 read the
            // single string Proxy wrote after the token.
            if (code == 1) {
                onJobStarted();
            } else if (code == 2) {
                onJobSuccess(data.readString());
            } else if (code == 3) {
                onJobFinished(data.readString());
            } else {
                onJobFailed(data.readString());
            }
            // No reply is written, since Proxy sends one-way with a null reply parcel.
            return true;
        }

        /**
         * Converts a Binder to a listener, casting if it is local, else wrapping it in a proxy
         * @param binder - a Binder instance which is potentially a local listener
         */
        public static OnJobResultTestListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            final String DESCRIPTION = "com.opensignal.sdk.data.task.OnJobResultTestListener";
            // When the binder lives in the same process this finds the Stub registered under the
            // descriptor, so calls skip parceling; otherwise it yields null and the binder is
            // wrapped in a Proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTION);
            return (iin != null && iin instanceof OnJobResultTestListener) ?
                    (OnJobResultTestListener) iin : new OnJobResultTestListener.Stub.Proxy(binder);
        }

        public static class Proxy implements OnJobResultTestListener {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            private void send(int code, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTION);
                    // For example onJobSuccess(json) sends code 2 with the token then json, the
                    // order the stub reads them; onJobStarted's null value is never written.
                    if (code != 1) {
                        data.writeString(value);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the remote callback,
                    // so exceptions inside that callback are not reported here.
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onJobStarted() throws RemoteException {
                send(1, null);
            }

            @Override
            public void onJobSuccess(String resultJson) throws RemoteException {
                send(2, resultJson);
            }

            @Override
            public void onJobFinished(String resultJson) throws RemoteException {
                send(3, resultJson);
            }

            @Override
            public void onJobFailed(String error) throws RemoteException {
                send(4, error);
            }
        }
    }
}
