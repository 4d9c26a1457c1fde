/*
 * Defines the presenter and view pair for a card screen: the presenter takes a card aid and
 * requests either its details or its delete-action details, and the view receives SeCard results
 * or an activation result string.
 */
package cn.ixlalor.wallet.activity.mvp;

import cn.ixlalor.wallet.activity.bean.SeCard;
import cn.ixlalor.wallet.base.IBasePresenter;
import cn.ixlalor.wallet.base.IBaseView;

public interface CardNoContract {

    interface Presenter extends IBasePresenter<View> {

        /**
         * 发起查询卡片详情指令
         */
        void getCardDetail(String aid);

        /**
         * 获取删除卡操作详情
         */
        void getDeleteActionDetail(String aid);
    }

    interface View extends IBaseView {

        //刷新卡片详情数据
        void showCardDetail(SeCard card);

        //返回激活结果
        void activateResult(String result);

        //返回删除卡操作详情
        void showDeleteActionDetail(SeCard card);
    }

}
