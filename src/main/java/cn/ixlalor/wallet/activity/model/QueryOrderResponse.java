/*
 * Response bean wrapping a list of simplified order entries. Each entry keeps its values exactly
 * as set, as strings apart from the int order type, and nothing here parses or checks them.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.BaseResponse;

import java.util.List;

/**
 * Reply of query.order; orderList stays null when the server sends none.
 */
public class QueryOrderResponse extends BaseResponse {
    private List<SimplifiedOrder> orderList;

    public List<SimplifiedOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<SimplifiedOrder> orderList) {
        this.orderList = orderList;
    }

    /**
     * Static nested class, so entries need no enclosing response instance and can be created on
     * their own.
     */
    public static class SimplifiedOrder {
        private String orderNo;
        /**
         * 801, 802, 803, 900
         */
        private String status;
        /**
         * 0 issue, 1 recharge, 2 issue and recharge
         */
        private int orderType;
        private String orderTime;
        /**
         * Yuan, as a decimal string.
         */
        private String amount;

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * A primitive int never reads as null, so an order type that was never set reads as 0,
         * which the field note gives as issue.
         */
        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        /**
         * Returned as the raw decimal string, so callers parse it themselves before doing
         * arithmetic.
         */
        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
