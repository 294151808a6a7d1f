/*
 * Serves a Binder interface through which a remote caller fetches stored tasks or registers and
 * unregisters OnJobResultTestListener callbacks. Stub checks each transaction's interface token,
 * then either reads the task list from the JsonJobResultBinder the stub must also be, or passes
 * the decoded listener to the subclass's addListener or removeListener.
 */
package app.execution.pipeline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.JsonJobResultBinder;

import java.util.List;

public interface JobResultTestInterface extends IInterface {
    void addListener(OnJobResultTestListener listener) throws RemoteException;

    void removeListener(OnJobResultTestListener listener) throws RemoteException;


    abstract class Stub extends Binder implements JobResultTestInterface {
        public Stub() {
            final String DESCRIPTION = "com.opensignal.sdk.data.task.JobResultTestIBinder";
            // Attaching under the descriptor lets queryLocalInterface return this object to
            // in-process callers; the string must equal the one onTransact enforces.
            this.attachInterface(this, DESCRIPTION);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // Transactions are handled by JsonJobResultBinder, which this stub is cast to
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            final String DESCRIPTION = "com.opensignal.sdk.data.task.JobResultTestIBinder";
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTION);
                    return true;
                }
                case 1: {
                    // enforceInterface throws SecurityException if the caller's leading token
                    // differs, before any argument is read.
                    data.enforceInterface(DESCRIPTION);
                    List jsonTaskRegularResultInfos = ((JsonJobResultBinder) this).taskRepository.getAllTasks();
                    // The no-exception marker precedes the list so the caller can check for an
                    // error before reading it.
                    reply.writeNoException();
                    reply.writeTypedList(jsonTaskRegularResultInfos);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTION);
                    // A null binder becomes a null listener and is passed on as is.
                    OnJobResultTestListener listener = OnJobResultTestListener.Stub.asInterface(data.readStrongBinder());
                    addListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTION);
                    OnJobResultTestListener listener = OnJobResultTestListener.Stub.asInterface(data.readStrongBinder());
                    removeListener(listener);
                    reply.writeNoException();
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }
    }
}
