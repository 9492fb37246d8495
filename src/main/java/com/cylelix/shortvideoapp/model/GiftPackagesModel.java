/*
 * Holds one gift package entry: a numeric id, a name, an image string and a coin value.
 */
package com.cylelix.shortvideoapp.model;

public class GiftPackagesModel
{
    /**
     * This id is an int, while most ids in this package are Strings.
     */
    private int giftPackageID;
    private String giftPackageName;
    private String giftPackageImage;
    /**
     * The coin value is kept as a String rather than a number, so comparing or totalling it
     * against a balance needs parsing first, and a non-numeric value would make that parsing fail.
     */
    private String giftCoins;

    public GiftPackagesModel(int giftPackageID, String giftPackageName, String giftPackageImage, String giftCoins) {
        this.giftPackageID = giftPackageID;
        this.giftPackageName = giftPackageName;
        this.giftPackageImage = giftPackageImage;
        this.giftCoins = giftCoins;
    }

    public String getGiftCoins() {
        return giftCoins;
    }

    public int getGiftPackageID() {
        return giftPackageID;
    }

    public String getGiftPackageImage() {
        return giftPackageImage;
    }

    public String getGiftPackageName() {
        return giftPackageName;
    }

    public void setGiftCoins(String giftCoins) {
        this.giftCoins = giftCoins;
    }

    public void setGiftPackageID(int giftPackageID) {
        this.giftPackageID = giftPackageID;
    }

    public void setGiftPackageImage(String giftPackageImage) {
        this.giftPackageImage = giftPackageImage;
    }

    public void setGiftPackageName(String giftPackageName) {
        this.giftPackageName = giftPackageName;
    }
}
