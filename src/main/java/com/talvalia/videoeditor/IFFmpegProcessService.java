/*
 * Defines a Binder interface for running encode commands in another process, checking whether
 * encoding is under way, and cancelling it. Stub is the receiving side: it unpacks each incoming
 * Parcel by transaction code and calls the matching abstract method. Proxy is the calling side: it
 * packs the arguments in the same order, sends them through transact, and reads back any exception
 * and the result. asInterface picks between them, returning the local object when the Binder lives
 * in the same process and a Proxy otherwise.
 */
package com.talvalia.videoeditor;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface IFFmpegProcessService extends android.os.IInterface
{
    /**
     * Returns the boolean the service reports, carried across the Binder as an int.
     */
    boolean startEncode(List<String> cmds, String sessionId, String outputAudioFile, int taskIndex) throws android.os.RemoteException;

    void cancel() throws android.os.RemoteException;

    boolean isEncoding() throws android.os.RemoteException;

    public abstract static class
    Stub extends android.os.Binder implements IFFmpegProcessService
    {
        /**
         * The proxy writes this as the interface token and the receiver checks it with
         * enforceInterface, so both sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.talvalia.videoeditor.IFFmpegProcessService";

        /**
         * Codes start at FIRST_CALL_TRANSACTION; Stub and Proxy share these constants, so any
         * renumbering applies to both.
         */
        static final int START_ENCODE = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int CANCEL = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        final
        static int TRANSACTION_isEncoding = (FIRST_CALL_TRANSACTION + 2);

        /**
         * Registers this object under DESCRIPTOR, which lets queryLocalInterface find it within
         * the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IFFmpegProcessService asInterface(android.os.IBinder obj)
        {
          if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IFFmpegProcessService))) {
                return ((IFFmpegProcessService)iin);
            }
            return new IFFmpegProcessService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION answers with the descriptor, and unknown codes fall through to the
         * default Binder handling.
         */
        @Override
        public boolean onTransact(final int code, final android.os.Parcel data, android.os.Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case START_ENCODE: {
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the reads run in the proxy's
                        // write order: list, string, string, int.
                        final boolean _result = this.startEncode(data.createStringArrayList(),
                                data.readString(), data.readString(), data.readInt());

                        reply.writeNoException();
                        // Booleans travel as 1 or 0, and the proxy turns them back by comparing
                        // with 0.
                        reply.writeInt(((_result ? 1 : 0)));
                        return true;
                    }
                    case CANCEL: {
                        data.enforceInterface(DESCRIPTOR);
                        this.cancel();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_isEncoding:{
                        data.enforceInterface(DESCRIPTOR);
                        final boolean _result = this.isEncoding();
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                }
                return super.onTransact(code, data, reply, flags);

        }

        private static class Proxy implements IFFmpegProcessService
        {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean startEncode(List<String> cmds, String inputPath, String outputAudioFile, int taskIndex) throws RemoteException
            {
                // Both parcels come from the shared pool and are recycled in finally, also when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(cmds);
                    _data.writeString(inputPath);
                    _data.writeString(outputAudioFile);
                    _data.writeInt(taskIndex);
                    this.mRemote.transact(START_ENCODE, _data, _reply, 0);
                    // Rethrows here any exception the remote side recorded instead of
                    // writeNoException.
                    _reply.readException();
                    return 0 != _reply.readInt() ;
                }  finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void cancel() throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.CANCEL, _data, _reply, 0);
                    _reply.readException();

                }  finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isEncoding() throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFFmpegProcessService.Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isEncoding, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                }  finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
