package app.galtador.ui;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 
 * Base class for binder proxies that write an interface token
 * into each request.
 *
 */
public class RemoteProxy2 implements IInterface {

	private final IBinder remote;
	private final String descriptor;
	
	protected RemoteProxy2( IBinder remote, String descriptor ) {
		
		this.remote = remote;
		this.descriptor = descriptor;
	}
	
	@Override
	public IBinder asBinder() {
		
		return remote;
	}
	
	/** Obtains a request parcel with the interface token written. */
	protected final Parcel newRequestParcel() {
		
		Parcel request = Parcel.obtain();
		// The token comes first, so the receiving side can check the descriptor before reading the
		// arguments.
		request.writeInterfaceToken( descriptor );
		return request;
	}
	
	/** Request parcel is recycled, result parcel has to be recycled by caller. */
	protected final Parcel transactForReply( int code, Parcel data )
	throws RemoteException {
		
		Parcel reply = Parcel.obtain();
		
		try {
			
			remote.transact( code, data, reply, 0 );
			// Rethrows an exception that the remote side wrote into the reply.
			reply.readException();
		}
		catch ( RuntimeException problem ) {
			
			reply.recycle();
			throw problem;
		}
		finally {
			
			data.recycle();
		}
		
		return reply;
	}
	
	/** Both parcels are recycled! */
	protected final void transactVoid( int code, Parcel data )
	throws RemoteException {
		
		// Both parcels are recycled whether the call succeeds or fails.
		Parcel reply = Parcel.obtain();

		try {
			
			remote.transact( code, data, reply, 0 );
			reply.readException();
		}
		finally {
			
			data.recycle();
			reply.recycle();
		}
	}
}
