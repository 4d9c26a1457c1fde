package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.ixlalor.wallet.omapi.SeConstants;

/**
 * Stand-in for the SIMalliance OMAPI service of a pre-P device, backed by the in-memory embedded
 * SE (stubs.se.EmbeddedSe): one reader, "eSE1". It is connected at once; the callback comes on
 * the main thread, as a bound service's would.
 */
public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private final Reader reader = new Reader(this, SeConstants.TERMINAL_ESE + "1");
    private boolean connected = true;

    public SEService(Context context, CallBack listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.serviceConnected(this));
    }

    public Reader[] getReaders() {
        return new Reader[]{reader};
    }

    public boolean isConnected() {
        return connected;
    }

    public void shutdown() {
        connected = false;
    }
}
