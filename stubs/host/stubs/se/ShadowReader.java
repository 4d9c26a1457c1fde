/*
 * Opens sessions without the system service: each Session holds a null binder, where Android's
 * Reader throws IOException on a null service session.
 */
package stubs.se;

import android.se.omapi.ISecureElementReader;
import android.se.omapi.ISecureElementSession;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the OMAPI reader of the device's embedded SE (EmbeddedSe) under Robolectric: it
 * opens sessions while the service is connected.
 */
@Implements(Reader.class)
public class ShadowReader {

    @RealObject
    private Reader realReader;
    private SEService service;
    private String name;

    @Implementation
    protected void __constructor__(SEService service, String name, ISecureElementReader reader) {
        this.service = service;
        this.name = name;
    }

    @Implementation
    protected String getName() {
        return name;
    }

    @Implementation
    protected Session openSession() {
        if (!service.isConnected()) throw new IllegalStateException("service is not connected");
        return ReflectionHelpers.callConstructor(Session.class,
                ClassParameter.from(SEService.class, service),
                ClassParameter.from(ISecureElementSession.class, null),
                ClassParameter.from(Reader.class, realReader));
    }
}
