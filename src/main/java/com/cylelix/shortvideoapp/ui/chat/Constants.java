/*
 * The chat screens' intent-extra key: the room id that RoomActivity reads.
 */
package com.cylelix.shortvideoapp.ui.chat;

public final class Constants {
    public static final String INTENT_EXTRA_ROOM_ID = "INTENT_EXTRA_ROOMID";

    private Constants() {
    }
}
