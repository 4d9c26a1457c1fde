/*
 * Request body extending SPBaseRequest with a card number, reason, balance, app code, and the SSD
 * type and AID, all as plain strings.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

public class DeleteCardRequest extends SPBaseRequest {
    private String cardNo;
    private String reason;
    /**
     * The balance is kept as a string, so any numeric parsing, checking or formatting is left to
     * the code that sets or reads it.
     */
    private String cardBalance;
    private String appCode;
    private String ssdType;
    private String ssdAid;

    public String getSsdAid() {
        return ssdAid;
    }

    public void setSsdAid(String ssdAid) {
        this.ssdAid = ssdAid;
    }

    public String getSsdType() {
        return ssdType;
    }

    public void setSsdType(String ssdType) {
        this.ssdType = ssdType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}
