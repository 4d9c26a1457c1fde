/*
 * Request body extending SPBaseRequest that carries an order number, phone number, user id, SSD
 * AID and type, IMEI, phone manufacturer, perso mode and app code, all as strings with plain
 * accessors.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

public class PersonalizedRequest extends SPBaseRequest {
    private String orderNo;
    private String phoneNumber;
    private String userid;
    /**
     * ssdAid, ssdType and appCode use the same field names as in DeleteCardRequest.
     */
    private String ssdAid;
    private String ssdType;
    private String imei;
    private String phoneManufacturer;
    /**
     * persoMode is free text; this class does not limit which values it may take.
     */
    private String persoMode;
    private String appCode;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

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

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhoneManufacturer() {
        return phoneManufacturer;
    }

    public void setPhoneManufacturer(String phoneManufacturer) {
        this.phoneManufacturer = phoneManufacturer;
    }

    public String getPersoMode() {
        return persoMode;
    }

    public void setPersoMode(String persoMode) {
        this.persoMode = persoMode;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}
