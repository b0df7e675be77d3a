/*
 * Binder proxy for a second loader interface. Its two methods write the same argument list
 * (wrapper, name, int, then a second wrapper) and differ only in the transaction code passed to
 * p0, 2 or 3. Each reads one strong binder from the reply, wraps it via b4.a_2.a_3.A0 and recycles
 * the reply.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderV2Proxy extends g4.a_2 {
    public DynamiteLoaderV2Proxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    public final b4.a_2 createModuleWithCache(b4.a_2 wrapper, String name, int value, b4.a_2 extraWrapper) throws RemoteException {
        Parcel data = A0();
        g4.c_2.d(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        g4.c_2.d(data, extraWrapper);
        Parcel reply = p0(2, data);
        b4.a_2 result = b4.a_2.a_3.A0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final b4.a_2 createRemoteModule(b4.a_2 wrapper, String name, int value, b4.a_2 extraWrapper) throws RemoteException {
        Parcel data = A0();
        g4.c_2.d(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        g4.c_2.d(data, extraWrapper);
        Parcel reply = p0(3, data);
        b4.a_2 result = b4.a_2.a_3.A0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
