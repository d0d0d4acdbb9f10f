/*
 * The base of in-process binder services: attachInterface links this object to its descriptor, so
 * queryLocalInterface with that descriptor returns it directly.
 */
package app.galtador.ui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Server-side binder of an interface: registers itself as the local interface under the
 * descriptor, so an in-process query gets this object instead of a proxy.
 */
public class BinderStub extends Binder implements IInterface {

    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
