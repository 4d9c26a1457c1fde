/*
 * A single shared entry point that connects to the secure element service and runs APDU lists
 * through one OMAChannelManager. A caller sets a ChannelOpenListener, calls openChannel and waits
 * for that listener before sending commands. execAPDUList then sends each command in order and
 * writes each response back into its APDU. destroyService closes the channel and shuts the service
 * down.
 */
package cn.ixlalor.wallet.ese;

import android.content.Context;

import cn.ixlalor.wallet.activity.model.APDU;

import java.util.ArrayList;
import java.util.List;

public class EseCommunicationHelper {
    private final String TAG = "EseCommunicationHelper";
    private OMAChannelManager mChannelManager;
    private ChannelOpenListener mChannelOpenListener;

    private static EseCommunicationHelper eseCommunicationHelper;

    private EseCommunicationHelper() {
        mChannelManager = new OMAChannelManager();
    }

    /**
     * Created on the first call and reused afterwards, so all callers share the manager and its
     * channel state.
     */
    public static EseCommunicationHelper getInstance() {
        if (eseCommunicationHelper == null) {
            eseCommunicationHelper = new EseCommunicationHelper();
        }
        return eseCommunicationHelper;
    }

    public void setChannelOpenListener(ChannelOpenListener listener) {
        mChannelOpenListener = listener;
    }


    /**
     * The listener is handed to the manager here, so it must be set before this call. A listener
     * set later reaches the manager only on the next openChannel.
     */
    public void openChannel(Context context, String seId, boolean isNfcMode) {
        mChannelManager.setChannelOpenListener(mChannelOpenListener);
        mChannelManager.connectSEService(context);
    }

    public void destroyService() {
        mChannelManager.disconnectSEService();
    }

    /**
     * Returns null for a null or empty list. The new list holds the same APDU objects, so the
     * caller's elements change too. Each content becomes the hex response, or null when the
     * transfer fails.
     */
    public List<APDU> execAPDUList(List<APDU> apduList) {
        if (apduList == null || apduList.size() == 0) {
            return null;
        }

        List<APDU> response = new ArrayList<>();
        response.addAll(apduList);
        for (APDU apdu : response) {
            String result = mChannelManager.transitAPDU(apdu.getApduContent());
            apdu.setApduContent(result);
        }
        return response;
    }

    /**
     * Sends each string in order and discards the responses.
     */
    public void test(List<String> apduList) {
        if (apduList == null) {
            return;
        }

        for (String apdu : apduList) {
            mChannelManager.transitAPDU(apdu);
        }
    }
}
