package stubs.se;

import android.se.omapi.Channel;
import android.se.omapi.ISecureElementChannel;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for an OMAPI channel to an applet of the device's embedded SE (EmbeddedSe) under
 * Robolectric: it answers each command APDU from the card data loaded into EmbeddedSe.
 */
@Implements(Channel.class)
public class ShadowChannel {

    EmbeddedSe.LogicalChannel link;
    private volatile boolean closed;

    @Implementation
    protected void __constructor__(SEService service, Session session, ISecureElementChannel channel) {
    }

    @Implementation
    protected byte[] getSelectResponse() {
        return EmbeddedSe.bytes(link.selectResponse);
    }

    @Implementation
    protected byte[] transmit(byte[] command) {
        if (closed) throw new IllegalStateException("Channel is closed");
        return link.transmit(command);
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
