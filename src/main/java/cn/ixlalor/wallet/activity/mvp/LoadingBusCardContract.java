/*
 * Pairs a presenter that fetches the cplc asynchronously and queries the installed cards,
 * optionally only Mifare ones, with a view that receives the cplc and a success flag when the
 * query ends.
 */
package cn.ixlalor.wallet.activity.mvp;

import cn.ixlalor.wallet.base.IBasePresenter;
import cn.ixlalor.wallet.base.IBaseView;

public interface LoadingBusCardContract {

    interface Presenter extends IBasePresenter<View> {

        //获取cplc号
        void getCplcAsyn();

        //请求查询已安装卡片
        void getInstalledCards(boolean onlyMifare);
    }

    interface View extends IBaseView {

        //获取cplc号
        void getCplc(String cplc);

        //查询已安装卡片完成
        void getInstalledCardComplete(boolean success);
    }
}
