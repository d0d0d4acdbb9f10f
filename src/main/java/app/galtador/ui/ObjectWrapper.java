package app.galtador.ui;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface identified by the descriptor string. The same string must be used by the stub,
 * the local-interface query and the proxy, or lookups miss.
 */
public interface ObjectWrapper extends IInterface {
    class ObjectWrapperStub
        extends BinderStub
        implements ObjectWrapper
    {
        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * @param binder the binder to wrap
         * @return null for a null binder, the local interface if there is one, else a {@link ObjectWrapperProxy}
         */
        public static ObjectWrapper fromBinder(IBinder binder) {
            // Returns null for a null binder, the local object in-process, and otherwise a proxy
            // for the remote binder.
            if (binder == null)
                return null;
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iface instanceof ObjectWrapper)
                return (ObjectWrapper)iface;
            return new ObjectWrapperProxy(binder);
        }

        public static final class ObjectWrapperProxy
            extends RemoteProxy
            implements ObjectWrapper
        {
            ObjectWrapperProxy(IBinder remote)
            {
                super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
