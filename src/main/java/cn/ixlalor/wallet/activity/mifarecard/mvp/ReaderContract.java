/*
 * Pairs a presenter that classifies a card from an Android intent with a view that has one method
 * per outcome: no card, unsupported, CPU card, encrypted Mifare card, or success with card info.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp;

import android.content.Intent;

import cn.ixlalor.wallet.api.beam.ExtraInfo;
import cn.ixlalor.wallet.base.IBasePresenter;
import cn.ixlalor.wallet.base.IBaseView;

public interface ReaderContract {
    interface Presenter extends IBasePresenter<View> {
        void startDistinguishCard(Intent intent);
    }

    interface View extends IBaseView {
        void showNoCard();

        void showNoSupport();

        void showCPUNotify(ExtraInfo info);

        void showMifareEncrypt(ExtraInfo info);

        void showSuccess(ExtraInfo info);
    }
}
