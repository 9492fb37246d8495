/*
 * Holds one topic with a name, display name, image, id and selection flag. No constructor takes
 * arguments, so every value is filled in through the setters.
 */
package com.cylelix.shortvideoapp.model;

public class TopicsBeen {

    String topicName;
    /**
     * Field capitalization is mixed and every field is package-private. Setters such as setTopicID
     * assign without this because the parameter's case differs from the field's.
     */
    String TopicDisplayName;
    String TopicImage;
    String TopicID;
    boolean isSelected;

    public String getTopicDisplayName() {
        return TopicDisplayName;
    }

    public String getTopicID() {
        return TopicID;
    }

    public String getTopicImage() {
        return TopicImage;
    }

    public String getTopicName() {
        return topicName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTopicDisplayName(String topicDisplayName) {
        TopicDisplayName = topicDisplayName;
    }

    public void setTopicID(String topicID) {
        TopicID = topicID;
    }

    public void setTopicImage(String topicImage) {
        TopicImage = topicImage;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
