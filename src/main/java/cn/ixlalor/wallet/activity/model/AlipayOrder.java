/*
 * Holds an order number and its sign data as strings. OrderResponse carries a list of these.
 */
package cn.ixlalor.wallet.activity.model;

public class AlipayOrder {
    private String orderNo;
    private String signData;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }
}
