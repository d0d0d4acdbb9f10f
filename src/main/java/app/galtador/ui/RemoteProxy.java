/*
 * Base for Binder client proxies. A subclass gets a request Parcel stamped with the interface
 * descriptor, writes its arguments, then sends it with a transaction code through one of the two
 * transact helpers. Both helpers recycle the request, so it cannot be used after the call.
 */
package app.galtador.ui;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    protected final Parcel transactForReply(int transactionCode, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(transactionCode, request, reply, 0);
            // readException rethrows an exception that the service wrote into the reply; on
            // success the caller owns the returned reply and must recycle it.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }

    /**
     * @param request data being sent to the service
     */
    protected final void transactOneWay(int transactionCode, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a blocking call; the reply is read only to surface an exception
            // from the service and is then recycled.
            this.binder.transact(transactionCode, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
}
