// Card list and default card of the wallet, for other apps (CardManagerService).
package cn.ixlalor.wallet.aidl;

interface ICardManager {
    boolean isEnterMode();
    String getDefault();
    String getCardList();
    void setDefault(String instanceId);
}
