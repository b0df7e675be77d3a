/*
 * Client-side binder proxy whose methods each write their arguments into a Parcel in a fixed
 * order, send it under a distinct integer transaction code through the inherited p0, and read back
 * a single reply value. The constructor hands the binder and the interface descriptor string to
 * the superclass. Methods returning b4.a_2 read a strong binder from the reply and wrap it via
 * b4.a_2.a_3.A0, while the version methods read one int. Each method recycles the reply parcel
 * once its value has been read.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderProxy extends g4.a_2 {
    public DynamiteLoaderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader");
    }

    /**
     * The order wrapper, name, value must match the order the remote side reads them in, since a
     * Parcel is read sequentially.
     */
    public final b4.a_2 createModule(b4.a_2 wrapper, String name, int value) throws RemoteException {
        Parcel data = A0();
        g4.c_2.d(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        Parcel reply = p0(4, data);
        b4.a_2 result = b4.a_2.a_3.A0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final int getLocalVersion(b4.a_2 wrapper, String name, boolean flag) throws RemoteException {
        Parcel data = A0();
        g4.c_2.d(data, wrapper);
        data.writeString(name);
        g4.c_2.b(data, flag);
        Parcel reply = p0(3, data);
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    /**
     * Takes no arguments: the parcel from A0 goes straight to p0 and one int is read back.
     */
    public final int getLoaderVersion() throws RemoteException {
        Parcel reply = p0(6, A0());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    public final int getRemoteVersion(b4.a_2 wrapper, String name, boolean flag) throws RemoteException {
        Parcel data = A0();
        g4.c_2.d(data, wrapper);
        data.writeString(name);
        g4.c_2.b(data, flag);
        Parcel reply = p0(5, data);
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    /**
     * Same layout as createModule with a second wrapper written last, sent under a different code.
     */
    public final b4.a_2 createModuleWithFallback(b4.a_2 wrapper, String name, int value, b4.a_2 extraWrapper) throws RemoteException {
        Parcel data = A0();
        g4.c_2.d(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        g4.c_2.d(data, extraWrapper);
        Parcel reply = p0(8, data);
        b4.a_2 result = b4.a_2.a_3.A0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final b4.a_2 createModuleWithTimestamp(b4.a_2 wrapper, String name, boolean flag, long timestamp) throws RemoteException {
        Parcel data = A0();
        g4.c_2.d(data, wrapper);
        data.writeString(name);
        g4.c_2.b(data, flag);
        data.writeLong(timestamp);
        Parcel reply = p0(7, data);
        b4.a_2 result = b4.a_2.a_3.A0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final b4.a_2 createModuleForVersion(b4.a_2 wrapper, String name, int value) throws RemoteException {
        Parcel data = A0();
        g4.c_2.d(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        Parcel reply = p0(2, data);
        b4.a_2 result = b4.a_2.a_3.A0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
