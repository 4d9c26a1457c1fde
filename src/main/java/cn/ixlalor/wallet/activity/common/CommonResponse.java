package cn.ixlalor.wallet.activity.common;

import cn.ixlalor.wallet.activity.model.APDU;
import cn.ixlalor.wallet.base.BaseResponse;

import java.util.List;

/**
 * Reply of the VFC card commands and of get.apdu: while apduCount > 0 the apduList has to be run
 * on the SE and sent back under the same transactionid.
 */
public class CommonResponse extends BaseResponse implements Cloneable {
    private String transactionid;
    private int apduCount;
    private List<APDU> apduList;
    private String solutions;

    public String getTransactionid() {
        return transactionid;
    }

    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }

    public int getApduCount() {
        return apduCount;
    }

    public void setApduCount(int apduCount) {
        this.apduCount = apduCount;
    }

    public List<APDU> getApduList() {
        return apduList;
    }

    public void setApduList(List<APDU> apduList) {
        this.apduList = apduList;
    }

    public String getSolutions() {
        return solutions;
    }

    public void setSolutions(String solutions) {
        this.solutions = solutions;
    }

    /**
     * Shallow copy: the copy shares apduList with this response.
     */
    @Override
    public CommonResponse clone() throws CloneNotSupportedException {
        return (CommonResponse) super.clone();
    }
}
