// Stand-in for the OEM system class com.oem.os.OnePlusNfcManager (the "oneplus_nfc_service" system
// service), which no registry serves. The service is absent here: setCardType only logs.
package com.oem.os;

import android.util.Log;

public class OnePlusNfcManager {

    public void setCardType(String cardType) {
        Log.d("OnePlusNfcManager", "stand-in setCardType: " + cardType);
    }
}
