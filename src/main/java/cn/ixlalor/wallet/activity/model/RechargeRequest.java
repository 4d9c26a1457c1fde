/*
 * Request bean for recharging an issued card. Six string fields name the card, the paid order, the
 * device system, the pay type and a flag. They are set through plain setters and nothing is
 * checked.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

/**
 * Recharge of an issued card (recharge).
 */
public class RechargeRequest extends SPBaseRequest {
    private String cardNo;
    private String orderNo;
    /**
     * The device system name and version go with the recharge, and both stay null unless they are
     * set.
     */
    private String systemType;
    private String systemVersion;
    private String payType;
    /**
     * The flag is a free string here, and no allowed values are enforced.
     */
    private String flag;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
