/*
 * One chat message, where an empty displayDate means no day header.
 */
package com.cylelix.shortvideoapp.ui.chat

import java.util.Date

data class ChatMessage(
    val text: String, // message body
    val user: String,
    val timestamp: Date, // time message was set
    var displayDate: String,
) {
}
