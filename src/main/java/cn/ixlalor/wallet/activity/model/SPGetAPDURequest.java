/*
 * Request that carries a transaction id, an APDU count and a list of APDU entries on top of the
 * SPBaseRequest fields.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

import java.util.List;

public class SPGetAPDURequest extends SPBaseRequest {
    private String transactionid;
    /**
     * The count is a string set on its own and is not derived from apduList's size.
     */
    private String apduCount;
    private List<APDU> apduList;

    public String getTransactionid() {
        return transactionid;
    }

    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }

    public String getApduCount() {
        return apduCount;
    }

    public void setApduCount(String apduCount) {
        this.apduCount = apduCount;
    }

    public List<APDU> getApduList() {
        return apduList;
    }

    public void setApduList(List<APDU> apduList) {
        this.apduList = apduList;
    }
}
