/*
 * Response carrying a list of cards, each with a name, an issuer id and an int open value.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.BaseResponse;

import java.util.List;

public class QueryResponse extends BaseResponse {
    private List<Card> cardList;

    public List<Card> getCardList() {
        return cardList;
    }

    public void setCardList(List<Card> cardList) {
        this.cardList = cardList;
    }

    /**
     * A non-static inner class, so each Card holds a reference to an enclosing QueryResponse. Its
     * issuerId accessors are spelled getIssuerid and setIssuerid.
     */
    public class Card {
        private String cardName;
        private String issuerId;
        private int open;

        public String getIssuerid() {
            return issuerId;
        }

        public void setIssuerid(String issuerId) {
            this.issuerId = issuerId;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public int getOpen() {
            return open;
        }

        public void setOpen(int open) {
            this.open = open;
        }
    }

}
