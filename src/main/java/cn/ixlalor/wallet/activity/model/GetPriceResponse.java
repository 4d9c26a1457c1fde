/*
 * Response carrying two price lists on top of the BaseResponse fields. TransportationCard entries
 * hold enroll and recharge amounts and prices plus a denomination. RechargeCard entries hold only
 * a recharge amount and a denomination, and every value is a string.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.BaseResponse;

import java.util.List;

public class GetPriceResponse extends BaseResponse {
    private List<RechargeCard> rechargeCardList;
    private List<TransportationCard> transportationCardList;

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing
     * GetPriceResponse. Creating one outside the class needs an outer instance, as in outer.new
     * TransportationCard().
     */
    public class TransportationCard {
        private String amountEnroll;

        private String amountRecharge;

        private String denomination;

        private String priceEnroll;

        private String priceRecharge;

        public String getDenomination() {
            return denomination;
        }

        public void setDenomination(String denomination) {
            this.denomination = denomination;
        }

        public String getPriceEnroll() {
            return priceEnroll;
        }

        public void setPriceEnroll(String priceEnroll) {
            this.priceEnroll = priceEnroll;
        }

        public String getAmountEnroll() {
            return amountEnroll;
        }

        public void setAmountEnroll(String amountEnroll) {
            this.amountEnroll = amountEnroll;
        }

        public String getPriceRecharge() {
            return priceRecharge;
        }

        public void setPriceRecharge(String priceRecharge) {
            this.priceRecharge = priceRecharge;
        }

        public String getAmountRecharge() {
            return amountRecharge;
        }

        public void setAmountRecharge(String amountRecharge) {
            this.amountRecharge = amountRecharge;
        }
    }

    /**
     * Also a non-static inner class, needing an enclosing GetPriceResponse instance. It has no
     * enroll amount or price.
     */
    public class RechargeCard {
        private String amountRecharge;
        private String denomination;

        public String getDenomination() {
            return denomination;
        }

        public void setDenomination(String denomination) {
            this.denomination = denomination;
        }

        public String getAmountRecharge() {
            return amountRecharge;
        }

        public void setAmountRecharge(String amountRecharge) {
            this.amountRecharge = amountRecharge;
        }
    }

    /**
     * The getters return the stored list reference itself, or null when the list was never set.
     */
    public List<RechargeCard> getRechargeCardList() {
        return rechargeCardList;
    }

    public void setRechargeCardList(List<RechargeCard> rechargeCardList) {
        this.rechargeCardList = rechargeCardList;
    }

    public List<TransportationCard> getTransportationCardList() {
        return transportationCardList;
    }

    public void setTransportationCardList(List<TransportationCard> transportationCardList) {
        this.transportationCardList = transportationCardList;
    }
}
