/*
 * Holds one reader session and one channel on a secure element and sends command bytes through
 * that channel. initSEService stores the service. openChannel then finds a reader with an element
 * present and opens a basic or logical channel for an AID, and transmit uses whichever channel is
 * open. closeChannel releases both, so the next openChannel has to find a session again.
 */
package cn.ixlalor.wallet.ese;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class OMAChannelWrapper {
    private SEService mSEService;
    private Session mReaderSession;
    private Channel mSessionChannel;

    public OMAChannelWrapper() {
    }

    /**
     * Returns null when no service is set, no reader reports a secure element or no channel opens.
     */
    public byte[] openChannel(byte[] aid, boolean isBasic) throws IOException {
        byte[] resp = null;

        // A session that is still open is reused; otherwise the readers are searched again.
        mReaderSession = getReaderSession(mSEService);
        if (mReaderSession != null) {
            // isBasic picks openBasicChannel, and otherwise openLogicalChannel with the same AID.
            if (isBasic) {
                mSessionChannel = mReaderSession.openBasicChannel(aid);
            } else {
                mSessionChannel = mReaderSession.openLogicalChannel(aid);
            }

            if (mSessionChannel != null)
                resp = mSessionChannel.getSelectResponse();
        }

        return resp;
    }

    public boolean initSEService(SEService seService) {
        mSEService = seService;
        // The result only says whether a service was given; no reader or channel is touched until
        // openChannel.
        return seService != null;
    }

    /**
     * Returns null when no channel is open, rather than throwing.
     */
    public byte[] transmit(byte[] apdu) throws IOException {
        if (mSessionChannel != null)
            return mSessionChannel.transmit(apdu);

        return null;
    }

    public boolean isChannelOpened() {
        return (mSessionChannel != null && !mSessionChannel.isClosed());
    }

    /**
     * The channel is closed before the session that owns it, and both references are cleared so
     * that later calls see no channel.
     */
    public void closeChannel() {
        if (mSessionChannel != null) {
            mSessionChannel.close();
            mSessionChannel = null;
        }
        if (mReaderSession != null) {
            mReaderSession.close();
            mReaderSession = null;
        }
    }

    /**
     * When several readers report an element, a session is opened on each and the last one is
     * returned. With no service, or with an open session already held, the held session is
     * returned as it is, which may be null.
     */
    private Session getReaderSession(SEService service) throws IOException {
        Session session = mReaderSession;
        if (service != null && (session == null || session.isClosed())) {
            Reader[] readers = service.getReaders();
            System.out.println("SE Reader Count : " + readers.length);
            for (Reader reader : readers) {
                System.out.println("SE Reader: " + reader.getName());
                if (reader.isSecureElementPresent()) {
                    session = reader.openSession();
                }
            }
        }

        return session;
    }

}
