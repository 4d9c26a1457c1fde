/*
 * Mutable request bean for creating a VFC order. All eight fields are strings that callers fill
 * through setters, with no validation, defaults or conversion here, so anything left unset stays
 * null.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

/**
 * VFC order (create.order); changeType tells issue-and-recharge from recharge-only, cardNo is set only for recharge.
 */
public class OrderRequest extends SPBaseRequest {
    /**
     * Has no default and stays null until setPayType is called.
     */
    private String payType;
    private String currency;
    private String changeType;
    private String amountEnroll;
    /**
     * Prices and amounts are kept as strings exactly as set, so no numeric parsing or rounding
     * happens in this class.
     */
    private String priceEnroll;
    private String amountRecharge;
    private String priceRecharge;
    /**
     * Has no default, so on an issue order, where it is not set, it stays null.
     */
    private String cardNo;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getAmountEnroll() {
        return amountEnroll;
    }

    public void setAmountEnroll(String amountEnroll) {
        this.amountEnroll = amountEnroll;
    }

    public String getPriceEnroll() {
        return priceEnroll;
    }

    public void setPriceEnroll(String priceEnroll) {
        this.priceEnroll = priceEnroll;
    }

    public String getAmountRecharge() {
        return amountRecharge;
    }

    public void setAmountRecharge(String amountRecharge) {
        this.amountRecharge = amountRecharge;
    }

    public String getPriceRecharge() {
        return priceRecharge;
    }

    public void setPriceRecharge(String priceRecharge) {
        this.priceRecharge = priceRecharge;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
