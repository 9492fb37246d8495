/*
 * Top level of a nested explore structure: an ID and a title plus a list of ExploreSubSectionModel
 * sections, each of which carries its own list of FeedNewsBeen items.
 */
package com.cylelix.shortvideoapp.model;

import java.util.ArrayList;

public class ExploreModel {
    private String exploreID, exploreTitle;
    private ArrayList<ExploreSubSectionModel> exploreSubSectionModelArrayList;

    /**
     * The list is stored by reference, not copied, so later changes to the caller's list show
     * through getExploreSubSectionModelArrayList, and a null list stays null.
     */
    public ExploreModel(String exploreID, String exploreTitle, ArrayList<ExploreSubSectionModel> exploreSubSectionModelArrayList) {
        this.exploreID = exploreID;
        this.exploreTitle = exploreTitle;
        this.exploreSubSectionModelArrayList = exploreSubSectionModelArrayList;
    }


    public String getExploreID() {
        return exploreID;
    }

    public ArrayList<ExploreSubSectionModel> getExploreSubSectionModelArrayList() {
        return exploreSubSectionModelArrayList;
    }

    public String getExploreTitle() {
        return exploreTitle;
    }


    public void setExploreID(String exploreID) {
        this.exploreID = exploreID;
    }

    public void setExploreSubSectionModelArrayList(ArrayList<ExploreSubSectionModel> exploreSubSectionModelArrayList) {
        this.exploreSubSectionModelArrayList = exploreSubSectionModelArrayList;
    }

    public void setExploreTitle(String exploreTitle) {
        this.exploreTitle = exploreTitle;
    }

}
