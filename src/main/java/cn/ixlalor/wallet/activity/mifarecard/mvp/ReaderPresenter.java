/*
 * Passes an intent to the card reader and routes the result's state to one view method, handing on
 * the result's info where the view takes it.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp;

import android.content.Intent;

import cn.ixlalor.wallet.base.BasePresenter;
import cn.ixlalor.wallet.reader.MifareCardReader;
import cn.ixlalor.wallet.reader.MifareResult;

public class ReaderPresenter extends BasePresenter<ReaderContract.View> implements ReaderContract.Presenter {

    @Override
    public void startDistinguishCard(Intent intent) {
        // A state outside 0 to 3 reaches no branch, so the view gets no call at all. showNoCard is
        // never called from this presenter.
        MifareResult result = MifareCardReader.INSTANCE.processIntent(intent);
        // 0: not supported, 1: CPU card, 2: read success, 3: encrypted Mifare card
        if (result.getState() == 0) {
            getMRootView().showNoSupport();
        } else if (result.getState() == 1) {
            getMRootView().showCPUNotify(result.getInfo());
        } else if (result.getState() == 2) {
            getMRootView().showSuccess(result.getInfo());
        } else if (result.getState() == 3) {
            getMRootView().showMifareEncrypt(result.getInfo());
        }
    }
}
