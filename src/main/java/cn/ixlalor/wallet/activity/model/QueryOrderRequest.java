/*
 * Request bean for querying orders: two string filters with plain accessors and no defaults, so a
 * filter that is never set stays null.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

/**
 * Order query (query.order); orderStatus and orderNo are optional filters.
 */
public class QueryOrderRequest extends SPBaseRequest {
    private String orderStatus;
    private String orderNo;

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
