/*
 * Response listing orders split into an AlipayOrder list and a WechatOrder list, with an order
 * count held as a separate int.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.BaseResponse;

import java.util.List;

public class OrderResponse extends BaseResponse {

    private List<AlipayOrder> aliPayOrderList;
    /**
     * The count is its own field and is not derived from the lists, so nothing here keeps it equal
     * to their combined size.
     */
    private int orderCount;
    private List<WechatOrder> wechatOrderList;

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public List<WechatOrder> getWechatOrderList() {
        return wechatOrderList;
    }

    public void setWechatOrderList(List<WechatOrder> wechatOrderList) {
        this.wechatOrderList = wechatOrderList;
    }

    public List<AlipayOrder> getAlipayOrderList() {
        return aliPayOrderList;
    }

    public void setAlipayOrderList(List<AlipayOrder> aliPayOrderList) {
        this.aliPayOrderList = aliPayOrderList;
    }
}
