package org.simalliance.openmobileapi;

import java.io.IOException;

/**
 * Stand-in for the SIMalliance OMAPI reader of the embedded SE (stubs.se.EmbeddedSe), which is
 * always present.
 */
public class Reader {

    private final SEService service;
    private final String name;

    Reader(SEService service, String name) {
        this.service = service;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSecureElementPresent() {
        return true;
    }

    public Session openSession() throws IOException {
        if (!service.isConnected()) throw new IllegalStateException("service not connected to system");
        return new Session();
    }
}
