package app.execution.pipeline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface OnJobResultTestListener extends IInterface {
    abstract class Stub extends Binder implements OnJobResultTestListener {
        /**
         * Converts a Binder to a listener, casting if it is local, else wrapping it in a proxy
         * @param binder - a Binder instance which is potentially a local listener
         */
        public static OnJobResultTestListener asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy.
            if (binder == null) {
                return null;
            }

            final String DESCRIPTION = "com.opensignal.sdk.data.task.OnJobResultTestListener";
            // Non-null only for a binder living in this process that attached this descriptor.
            IInterface iin = binder.queryLocalInterface(DESCRIPTION);
            // Remote binders get a Proxy that holds them.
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
                // Returns the wrapped binder so the proxy can be sent back across Binder.
                return this.remote;
            }
        }
    }
}
