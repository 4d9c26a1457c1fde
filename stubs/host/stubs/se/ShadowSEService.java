package stubs.se;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.se.omapi.ISecureElementReader;
import android.se.omapi.Reader;
import android.se.omapi.SEService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

import cn.ixlalor.wallet.omapi.SeConstants;

/**
 * Stand-in for the device's OMAPI service (android.se.omapi) under Robolectric, backed by the
 * in-memory embedded SE (EmbeddedSe): one reader, "eSE1". It is connected at once (unless a test
 * clears connectAtOnce), and in any case once the main looper runs, when the listener is called
 * through the given executor, as after a real bind.
 */
@Implements(SEService.class)
public class ShadowSEService {

    /** Cleared by a test whose services, bound from then on, connect only once the main looper runs. */
    public static boolean connectAtOnce = true;

    @RealObject
    private SEService realService;
    private boolean connected;
    private Reader reader;

    @Implementation
    protected void __constructor__(Context context, Executor executor, SEService.OnConnectedListener listener) {
        connected = connectAtOnce;
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            executor.execute(listener::onConnected);
        });
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected Reader[] getReaders() {
        if (!connected) throw new IllegalStateException("service not connected to system");
        if (reader == null) {
            reader = ReflectionHelpers.callConstructor(Reader.class,
                    ClassParameter.from(SEService.class, realService),
                    ClassParameter.from(String.class, SeConstants.TERMINAL_ESE + "1"),
                    ClassParameter.from(ISecureElementReader.class, null));
        }
        return new Reader[]{reader};
    }

    @Implementation
    protected void shutdown() {
        connected = false;
    }
}
