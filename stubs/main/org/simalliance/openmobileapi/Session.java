package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.se.EmbeddedSe;

/**
 * Stand-in for a SIMalliance OMAPI session on the embedded SE (stubs.se.EmbeddedSe): channels
 * select an applet by AID (null or empty: the ISD) and are null when no applet answers to it.
 */
public class Session {

    private final List<Channel> channels = new ArrayList<>();
    private boolean closed;

    Session() {
    }

    public Channel openLogicalChannel(byte[] aid) throws IOException {
        EmbeddedSe.LogicalChannel link = EmbeddedSe.open(aid == null ? null : EmbeddedSe.hex(aid));
        if (link == null) return null;
        Channel channel = new Channel(link);
        synchronized (channels) {
            channels.add(channel);
        }
        return channel;
    }

    public Channel openBasicChannel(byte[] aid) throws IOException {
        return openLogicalChannel(aid);
    }

    public void closeChannels() {
        synchronized (channels) {
            for (Channel channel : channels) channel.close();
            channels.clear();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closeChannels();
        closed = true;
    }
}
