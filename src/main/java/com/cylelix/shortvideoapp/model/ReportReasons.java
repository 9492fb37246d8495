/*
 * Pairs one report reason with a selection flag that can be toggled through setSelected while the
 * reason text stays unchanged.
 */
package com.cylelix.shortvideoapp.model;

public class ReportReasons
{
    private String reason;
    private boolean isSelected;

    public ReportReasons(String reason, boolean isSelected) {
        this.reason = reason;
        this.isSelected = isSelected;
    }

    public String getReason() {
        return reason;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
