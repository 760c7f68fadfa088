package android.os;

/**
 * Client side of the service manager's add-service call, written by hand so that a service can be
 * registered from the system server from Lollipop on.
 */
public class LPServiceManagerProxy {

	private static final String DESCRIPTOR = "android.os.IServiceManager";
	private static final int ADD_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 2;

	private final IBinder mRemote;

	public LPServiceManagerProxy(IBinder serviceManager) {
		mRemote = serviceManager;
	}

	public void addService(String name, IBinder service, boolean allowIsolated) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(name);
			data.writeStrongBinder(service);
			data.writeInt(allowIsolated ? 1 : 0);
			mRemote.transact(ADD_SERVICE_TRANSACTION, data, reply, 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
