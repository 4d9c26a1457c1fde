/*
 * Holds a request's command, caller, identifiers, chip and device details and signature fields,
 * with one getter and one setter for each field. Nothing here checks, derives or signs a value,
 * and each setter stores exactly what it receives, null included. The fields have package access,
 * so classes in this package can read and write them without going through the accessors.
 */
package cn.ixlalor.wallet.base;

public class SPBaseRequest {
    String command;
    String caller;
    String spid;
    String issuerid;
    String cplc;
    String appletAid;
    String seChipManuFacturer;
    String deviceModel;
    String reserved;
    /**
     * signType and sign are stored as given; no signature is computed or checked in this class.
     */
    String signType;
    String sign;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getIssuerid() {
        return issuerid;
    }

    public void setIssuerid(String issuerid) {
        this.issuerid = issuerid;
    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public String getAppletAid() {
        return appletAid;
    }

    public void setAppletAid(String appletAid) {
        this.appletAid = appletAid;
    }

    public String getSeChipManuFacturer() {
        return seChipManuFacturer;
    }

    public void setSeChipManuFacturer(String seChipManuFacturer) {
        this.seChipManuFacturer = seChipManuFacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
