/*
 * General-purpose item holder reused for several kinds of rows: country data (code, flag, name,
 * telephone code), item data (image, text name, name, ID, type, language ID), a date-time string,
 * current-device and selected flags, and a string list named topUplans. Which fields matter
 * depends on the caller; the unused ones stay null, false or 0.
 */
package com.cylelix.shortvideoapp.model;

import java.util.ArrayList;

public class CommonItemBeen {
    /**
     * Every string here is null until a setter or the four-argument constructor assigns it.
     */
    String CountryCode, countryFlag, countryName, itemImage, itemTxtName,itemName,itemID,TelCode,dateTime;
    String itemType;
    boolean isCurrentDevice,isSelected;
    int itemLangID;
    /**
     * Held by reference: getTopUplans returns the very list passed to setTopUplans, so changes
     * through either reference are seen by both, and it is null until set.
     */
    ArrayList<String> topUplans;

    public CommonItemBeen() {
    }

    /**
     * Fills only itemTxtName, itemName, itemType and itemID; country fields, flags, itemLangID and
     * topUplans keep their defaults.
     */
    public CommonItemBeen(String itemTxtName,String itemName,String itemType,String itemID) {
        this.itemTxtName = itemTxtName;
        this.itemName = itemName;
        this.itemType = itemType;
        this.itemID = itemID;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getItemID() {
        return itemID;
    }

    public String getItemImage() {
        return itemImage;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemTxtName() {
        return itemTxtName;
    }

    public String getItemType() {
        return itemType;
    }

    public String getTelCode() {
        return TelCode;
    }

    public ArrayList<String> getTopUplans() {
        return topUplans;
    }

    public int getitemLangID() {
        return itemLangID;
    }

    public boolean isCurrentDevice() {
        return isCurrentDevice;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCurrentDevice(boolean currentDevice) {
        isCurrentDevice = currentDevice;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    /**
     * setItemLangID and setitemLangID both write the same itemLangID field, which getitemLangID
     * reads, so either spelling has the same effect.
     */
    public void setItemLangID(int itemLangID) {
        this.itemLangID = itemLangID;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemTxtName(String itemTxtName) {
        this.itemTxtName = itemTxtName;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTelCode(String telCode) {
        TelCode = telCode;
    }

    public void setTopUplans(ArrayList<String> topUplans) {
        this.topUplans = topUplans;
    }

    public void setitemLangID(int itemLangID) {
        this.itemLangID = itemLangID;
    }
}
