/*
 * Plain holder for one APDU entry with its number, content and status, all strings.
 * SPGetAPDURequest carries a list of these, and the fields are package-visible as well as having
 * accessors.
 */
package cn.ixlalor.wallet.activity.model;

public class APDU {
    String apduNo;
    String apduContent;
    String apduStatus;

    public APDU() {
    }

    public APDU(String apduNo, String apduContent, String apduStatus) {
        this.apduNo = apduNo;
        this.apduContent = apduContent;
        this.apduStatus = apduStatus;
    }

    public String getApduNo() {
        return apduNo;
    }

    public void setApduNo(String apduNo) {
        this.apduNo = apduNo;
    }

    public String getApduContent() {
        return apduContent;
    }

    public void setApduContent(String apduContent) {
        this.apduContent = apduContent;
    }

    public String getApduStatus() {
        return apduStatus;
    }

    public void setApduStatus(String apduStatus) {
        this.apduStatus = apduStatus;
    }
}
