/*
 * Holds one coin transaction line: the coin count as text, a comment, a picture string and a
 * received flag, all replaceable through setters.
 */
package com.cylelix.shortvideoapp.model;

public class RedeemTransactionsModel
{
    private String coinsTransacted, comment, giftUserPic;
    /**
     * Only this flag separates received entries from the rest. Nothing in coinsTransacted is
     * checked for a sign, so the direction must be read from here.
     */
    private boolean isCoinsReceived;

    public RedeemTransactionsModel(String coinsTransacted, String comment, String giftUserPic, boolean isCoinsReceived) {
        this.coinsTransacted = coinsTransacted;
        this.comment = comment;
        this.giftUserPic = giftUserPic;
        this.isCoinsReceived = isCoinsReceived;
    }

    public String getCoinsTransacted() {
        return coinsTransacted;
    }

    public String getComment() {
        return comment;
    }

    public String getGiftUserPic() {
        return giftUserPic;
    }

    public boolean isCoinsReceived() {
        return isCoinsReceived;
    }

    public void setCoinsReceived(boolean coinsReceived) {
        isCoinsReceived = coinsReceived;
    }

    public void setCoinsTransacted(String coinsTransacted) {
        this.coinsTransacted = coinsTransacted;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setGiftUserPic(String giftUserPic) {
        this.giftUserPic = giftUserPic;
    }
}
