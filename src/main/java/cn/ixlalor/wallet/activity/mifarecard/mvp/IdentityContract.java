/*
 * Pairs an identity-check presenter, which takes a name and an account, with a view that shows
 * either login success or login failure.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp;

import cn.ixlalor.wallet.base.IBasePresenter;
import cn.ixlalor.wallet.base.IBaseView;

public interface IdentityContract {
    interface Presenter extends IBasePresenter<IdentityContract.View> {
        void checkData(String name, String account);
    }

    interface View extends IBaseView {
        void showLoginSuccess();

        void showLoginFailed();
    }
}
