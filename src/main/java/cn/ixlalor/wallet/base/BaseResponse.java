/*
 * Plain bean for the four envelope fields shared by replies. The fields are package-private with
 * public accessors, so a reflective JSON mapper or the setters can fill them.
 */
package cn.ixlalor.wallet.base;

/**
 * Common fields of every sptsm reply; returnCode "0" means success.
 */
public class BaseResponse {
    String returnCode;
    String returnDesc;
    /**
     * sign and signType are only carried here; this class never checks them.
     */
    String sign;
    String signType;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnDesc() {
        return returnDesc;
    }

    public void setReturnDesc(String returnDesc) {
        this.returnDesc = returnDesc;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }
}
