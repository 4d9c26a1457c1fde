// Bus card issue/recharge/delete for other apps (SmartCardOpenService).
// Every method returns the JSON of ResultStringJson.
package cn.ixlalor.wallet.aidl;

interface ISmartCardOpenService {
    String queryCplc();
    String checkIssueConditions(in Map map);
    String getTransactionAmount(in Map map);
    String getOrderNo(in Map map);
    String issueCard(in Map map);
    String recharge(in Map map);
    String deleteCard(in Map map);
    String getOrderStatus(in Map map);
    String getOrderDetail(in Map map);
    String queryTrafficCardInfo(String instanceID, int dataType);
}
