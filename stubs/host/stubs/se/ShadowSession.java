package stubs.se;

import android.se.omapi.Channel;
import android.se.omapi.ISecureElementChannel;
import android.se.omapi.ISecureElementSession;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an OMAPI session on the device's embedded SE (EmbeddedSe) under Robolectric:
 * channels select an applet by AID (null or empty: the ISD) and are null when no applet answers
 * to it, which the app reads as 6A82.
 */
@Implements(Session.class)
public class ShadowSession {

    @RealObject
    private Session realSession;
    private SEService service;
    private final List<Channel> channels = new ArrayList<>();

    @Implementation
    protected void __constructor__(SEService service, ISecureElementSession session, Reader reader) {
        this.service = service;
    }

    @Implementation
    protected Channel openLogicalChannel(byte[] aid) {
        EmbeddedSe.LogicalChannel link = EmbeddedSe.open(aid == null ? null : EmbeddedSe.hex(aid));
        if (link == null) return null;
        Channel channel = ReflectionHelpers.callConstructor(Channel.class,
                ClassParameter.from(SEService.class, service),
                ClassParameter.from(Session.class, realSession),
                ClassParameter.from(ISecureElementChannel.class, null));
        ShadowChannel shadow = Shadow.extract(channel);
        shadow.link = link;
        synchronized (channels) {
            channels.add(channel);
        }
        return channel;
    }

    @Implementation
    protected void closeChannels() {
        synchronized (channels) {
            for (Channel channel : channels) channel.close();
            channels.clear();
        }
    }
}
