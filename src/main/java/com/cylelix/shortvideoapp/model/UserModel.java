/*
 * Stores one chat message record: sender and receiver ids, names and photo, room, message text and
 * type, a token, and a Firebase Timestamp for when it was sent. It has only an empty constructor,
 * so instances start with every field null and are filled through setters. Getters return the
 * stored values unchanged.
 */
package com.cylelix.shortvideoapp.model;

import com.google.firebase.Timestamp;

public class UserModel  {
    /**
     * The class keeps sender_id and receiver_id alongside uid and userid and never relates them,
     * so each must be set on its own.
     */
    private String receiverUsername, roomID, sender_id, receiver_id, uid, senderPhoto;
    private String message, messageType, userid, senderFullname, receiverFullname, token;
    /**
     * The sent time uses Firebase's Timestamp type rather than a Java date, so callers convert it
     * themselves when needed.
     */
    private Timestamp MessageSentTime;

    /**
     * This is the only constructor, and it sets nothing, so any getter returns null until its
     * setter has been called.
     */
    public UserModel() {
    }

    public String getMessage() {
        return message;
    }

    public Timestamp getMessageSentTime() {
        return MessageSentTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getReceiverFullname() {
        return receiverFullname;
    }

    public String getReceiverUsername() {
        return receiverUsername;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getSenderFullname() {
        return senderFullname;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    /**
     * Reads SenderUsername, which is declared further down among the setters; Java allows fields
     * to be declared anywhere in the class body.
     */
    public String getSenderUsername() {
        return SenderUsername;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Unlike the other name fields, this one starts with a capital letter, as does
     * MessageSentTime, and the getter and setter match that spelling.
     */
    private String SenderUsername;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageSentTime(Timestamp MessageSentTime) {
        this.MessageSentTime = MessageSentTime;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReceiverFullname(String receiverFullname) {
        this.receiverFullname = receiverFullname;
    }

    public void setReceiverUsername(String receiverUsername) {
        this.receiverUsername = receiverUsername;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setSenderFullname(String senderFullname) {
        this.senderFullname = senderFullname;
    }

    public void setSenderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    /**
     * The parameter has the same name as the field, so this is required; without it the parameter
     * would just be assigned to itself.
     */
    public void setSenderUsername(String SenderUsername) {
        this.SenderUsername = SenderUsername;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
