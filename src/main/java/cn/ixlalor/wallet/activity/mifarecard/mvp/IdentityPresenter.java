/*
 * Sends a name and an account to the authentication API. From the result, it either stores a
 * logged-in flag and tells the view it succeeded, or tells the view the check failed. The request
 * is registered through addSubscription on the base presenter.
 */
package cn.ixlalor.wallet.activity.mifarecard.mvp;

import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.api.ApiModel;
import cn.ixlalor.wallet.api.beam.IdentityBody;
import cn.ixlalor.wallet.api.beam.IdentityResult;
import cn.ixlalor.wallet.base.BasePresenter;
import cn.ixlalor.wallet.utils.LogUtils;

import io.reactivex.functions.Consumer;

public class IdentityPresenter extends BasePresenter<IdentityContract.View> implements IdentityContract.Presenter {
    private static final String TAG = "IdentityPresenter";

    @Override
    public void checkData(String name, String account) {
        addSubscription(ApiModel.INSTANCE
                .authentication(new IdentityBody(name, account))
                .subscribe(new Consumer<IdentityResult>() {
                    @Override
                    public void accept(IdentityResult result) throws Exception {
                        // Only error code 0 counts as success. Any other code, like a request
                        // error, ends in showLoginFailed, and the "login" flag is stored only on
                        // the success path, before the view is told.
                        if (result.getErrCode() == 0) {
                            ConfigTool.INSTANCE.setIsLogin("login", true);
                            getMRootView().showLoginSuccess();
                        } else {
                            getMRootView().showLoginFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request error is logged and reported as a failed check.
                        LogUtils.INSTANCE.d(TAG, throwable.getLocalizedMessage());
                        getMRootView().showLoginFailed();
                    }
                }));
    }
}
