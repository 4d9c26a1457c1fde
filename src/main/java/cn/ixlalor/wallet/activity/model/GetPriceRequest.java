package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

/**
 * Price query (query.amount); flag selects issue-and-recharge or recharge-only prices.
 */
public class GetPriceRequest extends SPBaseRequest {
    private String flag;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
