package org.simalliance.openmobileapi;

import java.io.IOException;

import stubs.se.EmbeddedSe;

/**
 * Stand-in for a SIMalliance OMAPI channel to an applet of the embedded SE (stubs.se.EmbeddedSe),
 * which answers each command APDU.
 */
public class Channel {

    private final EmbeddedSe.LogicalChannel link;
    private boolean closed;

    Channel(EmbeddedSe.LogicalChannel link) {
        this.link = link;
    }

    public byte[] getSelectResponse() {
        return EmbeddedSe.bytes(link.selectResponse);
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (closed) throw new IllegalStateException("channel is closed");
        return link.transmit(command);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
