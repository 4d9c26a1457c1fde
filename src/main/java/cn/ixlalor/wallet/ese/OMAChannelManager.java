/*
 * Owns the connection to an Open Mobile API SEService and sends hex APDU strings through an
 * OMAChannelWrapper. connectSEService starts the service. When it connects, the callback stores it
 * and, on a new thread, passes it to the wrapper and tells the listener whether that worked.
 * transitAPDU turns hex into bytes, opens a channel for commands that start with
 * APDU_SELECT_DF_HEAD and sends every other command on the open channel, then returns the response
 * as hex.
 */
package cn.ixlalor.wallet.ese;

import android.content.Context;
import android.util.Log;

import cn.ixlalor.wallet.utils.ByteUtil;
import cn.ixlalor.wallet.utils.CommonUtils;

import org.simalliance.openmobileapi.SEService;

public class OMAChannelManager {
    private SEService mSEService;
    private OMAChannelWrapper mChannelWrapper = new OMAChannelWrapper();
    private ChannelOpenListener mChannelOpenListener;

    OMAChannelManager() {

    }

    public void setChannelOpenListener(ChannelOpenListener listener) {
        mChannelOpenListener = listener;
    }


    public void connectSEService(Context context) {
        if (mSEService == null) {
            // the service reference is stored once the callback reports the connection
            new SEService(context, new ServiceConnectedCallBack());
        }
    }

    public String transitAPDU(String apdu) {
        byte[] command = ByteUtil.hexToByteArray(apdu);
        byte[] response = null;
        try {
            // A select command replaces the current channel. The byte at index 4 gives the AID
            // length and the AID starts at index 5, so a length byte of 8 copies bytes 5 to 12 and
            // opens a basic channel; that channel's select response is returned.
            if (apdu.startsWith(CommonUtils.APDU_SELECT_DF_HEAD)) {
                Log.d("OMA.Send", "==> " + apdu);
                mChannelWrapper.closeChannel();
                byte aidLen = command[4];
                byte[] aid = new byte[aidLen];
                System.arraycopy(command, 5, aid, 0, aidLen);
                response = mChannelWrapper.openChannel(aid, true);
            } else {
                // Bit 0 of the first byte is cleared before sending, so 0x01 becomes 0x00 and 0x81
                // becomes 0x80, while 0x00 stays as it is.
                command[0] &= 0xFE;
                Log.d("OMA.Send", "==> " + ByteUtil.byteArrayToHex(command));
                response = mChannelWrapper.transmit(command);
            }

            String result = ByteUtil.byteArrayToHex(response);
            Log.d("OMA.Resp", "<== " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void disconnectSEService() {
        mChannelWrapper.closeChannel();
        if (mSEService != null) {
            mSEService.shutdown();
            mSEService = null;
        }
    }

    /**
     * Runs on the thread started by the callback. The listener must already be set, because it is
     * called without a null check.
     */
    private void init() {
        boolean res = mChannelWrapper.initSEService(mSEService);
        mChannelOpenListener.onChannelOpenCompleted(res);
    }

    /**
     * Stores the connected service before starting init, so init reads the new reference.
     */
    class ServiceConnectedCallBack implements SEService.CallBack {
        @Override
        public void serviceConnected(SEService service) {
            mSEService = service;
            new Thread() {
                public void run() {
                    init();
                }
            }.start();
        }
    }
}
