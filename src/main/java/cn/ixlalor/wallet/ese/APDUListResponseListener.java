/*
 * Callback that receives a list of APDU objects as a response.
 */
package cn.ixlalor.wallet.ese;

import cn.ixlalor.wallet.activity.model.APDU;

import java.util.List;

public interface APDUListResponseListener {
    void onAPDUListResponse(List<APDU> apduList);
}
