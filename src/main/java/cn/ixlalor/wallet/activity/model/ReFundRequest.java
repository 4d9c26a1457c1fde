/*
 * Request bean for refunding one order, identified only by its order number string, on top of the
 * inherited base fields.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

/**
 * Refund of a VFC order (refund).
 */
public class ReFundRequest extends SPBaseRequest {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
