/*
 * Holds one coin transaction line: the amount as text, a comment, a picture URL for the gifting
 * user and a received flag, all passed to the constructor and replaceable later through setters.
 */
package com.cylelix.shortvideoapp.model;

public class CoinsModel {

    /**
     * coinsTransacted is stored as a string, not a number, so any arithmetic on it needs parsing
     * by the caller.
     */
    private String coinsTransacted, comment,giftUserPic;
    private boolean isCoinsReceived;

    public CoinsModel(String coinsTransacted, String comment, String giftUserPic, boolean isCoinsReceived) {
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
