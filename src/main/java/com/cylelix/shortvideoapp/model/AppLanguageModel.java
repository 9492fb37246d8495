/*
 * Holds one language choice: two display strings, a numeric ID and a selection flag, all set at
 * construction and changeable afterwards through setters.
 */
package com.cylelix.shortvideoapp.model;

public class AppLanguageModel {

    private String languageOne,languageTwo;
    private int languageID;
    private boolean isSelected;

    /**
     * Stores the four arguments as given; nothing checks that languageID matches either string.
     */
    public AppLanguageModel(String languageOne,String languageTwo,int languageID,boolean isSelected){

        this.languageOne = languageOne;
        this.languageTwo = languageTwo;
        this.languageID = languageID;
        this.isSelected = isSelected;

    }

    public int getLanguageID() {
        return languageID;
    }

    public String getLanguageOne() {
        return languageOne;
    }

    public String getLanguageTwo() {
        return languageTwo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setLanguageID(int languageID) {
        this.languageID = languageID;
    }

    public void setLanguageOne(String languageOne) {
        this.languageOne = languageOne;
    }

    public void setLanguageTwo(String languageTwo) {
        this.languageTwo = languageTwo;
    }

    /**
     * setSelected is the only writer of isSelected after construction, so the selection state of a
     * list of these models lives here.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
