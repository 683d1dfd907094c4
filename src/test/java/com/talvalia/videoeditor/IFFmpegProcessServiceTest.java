/*
 * Checks that IFFmpegProcessService calls made through the proxy from Stub.asInterface are written
 * to a Parcel, passed via transact, and read back by the Stub into a local implementation, with
 * arguments and return values intact. The implementation records each call in calls, and
 * isEncoding reads that list, so the order of calls matters.
 */
package com.talvalia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IFFmpegProcessServiceTest {
    /**
     * Arguments in the order they arrive, plus a "cancel" marker per cancel call.
     */
    private final List<Object> calls = new ArrayList<>();

    /** The service side, as the caller implements it: records each call. */
    private final IFFmpegProcessService.Stub service = new IFFmpegProcessService.Stub() {
        @Override
        public boolean startEncode(List<String> cmds, String sessionId, String outputAudioFile, int taskIndex) {
            calls.addAll(Arrays.asList(cmds, sessionId, outputAudioFile, taskIndex));
            return true;
        }

        @Override
        public void cancel() {
            calls.add("cancel");
        }

        @Override
        public boolean isEncoding() {
            // True only after cancel has been recorded, so the same query gives different answers
            // before and after cancel.
            return calls.contains("cancel");
        }
    };

    @Test
    public void callsCrossTheBinderThroughProxyAndStub() throws RemoteException {
        // A binder of another process: it reaches the service only by transact.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        IFFmpegProcessService proxy = IFFmpegProcessService.Stub.asInterface(remote);
        assertFalse(proxy instanceof IFFmpegProcessService.Stub);

        assertTrue(proxy.startEncode(Arrays.asList("-i", "in.mp4"), "session", "out.aac", 7));
        // The list of strings and the int 7 must survive the round trip as equal values.
        assertEquals(Arrays.asList(Arrays.asList("-i", "in.mp4"), "session", "out.aac", 7), calls);
        assertFalse(proxy.isEncoding());
        proxy.cancel();
        assertTrue(proxy.isEncoding());
    }
}
