/*
 * Shows a list of chat messages in a RecyclerView, with one list_item_chat row per message. Each
 * bind compares the message's user with the userId stored in UserPrefs to pick the sent or
 * received bubble. It formats the timestamp as a 12-hour clock time and shows a day header only
 * when displayDate is non-empty. The adapter reads the list it is given directly, so that list's
 * size and order decide the rows.
 */
package com.cylelix.shortvideoapp.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelix.shortvideoapp.R
import java.text.SimpleDateFormat
import unnamed.UserPrefs

/**
 * The list is kept by reference, so any later change to it only reaches the screen after the
 * matching RecyclerView notify call.
 */
class ChatMessageAdapter(
    private val chatMessages: List<ChatMessage>,
    uid: String,
) : RecyclerView.Adapter<ChatMessageAdapter.ChatMessageViewHolder>() {

    /**
     * Every row uses the same layout. The sent or received choice is made at bind time by
     * switching visibility, not by view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
        return ChatMessageViewHolder(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
        val chatMessage: ChatMessage = chatMessages[position]

        val userId = UserPrefs.getInstance().userId
        println("chatMessage.user -- " + chatMessage.user + "   --  userid -- " + userId)

        // A message counts as sent only when its user equals the stored userId, and every other
        // value goes to the received branch. Each branch sets both layouts' visibility because
        // holders are recycled: a row that was bound as sent would otherwise keep showing its sent
        // bubble.
        if (chatMessage.user == userId) {
            holder.itemView.findViewById<TextView>(R.id.textview_chat_sent).text = chatMessage.text
            // "hh:mm a" gives 12-hour time with an AM/PM marker, in the default locale and time
            // zone, so a timestamp at 14:05 shows as "02:05 PM".
            val messgaeDate =
                SimpleDateFormat("hh:mm a").format(chatMessage.timestamp)
            holder.itemView.findViewById<TextView>(R.id.textview_chat_sent_time).text =
                messgaeDate
            holder.itemView.findViewById<LinearLayout>(R.id.layout_received).visibility =
                View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.layout_sent).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.textview_chat_received).text =
                chatMessage.text
            val messgaeDate =
                SimpleDateFormat("hh:mm a").format(chatMessage.timestamp)
            holder.itemView.findViewById<TextView>(R.id.textview_chat_received_time).text =
                messgaeDate
            holder.itemView.findViewById<LinearLayout>(R.id.layout_sent).visibility =
                View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.layout_received).visibility =
                View.VISIBLE
        }

        //set day
        if (chatMessage.displayDate.isEmpty()) {
            // An empty displayDate hides both the header text and its container, so only messages
            // that carry a date string start a day group. Both branches set visibility for the
            // same recycling reason.
            holder.itemView.findViewById<TextView>(R.id.tvDayItemChatMessage).visibility =
                View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.llDayItemChatMessage).visibility =
                View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvDayItemChatMessage).text =
                chatMessage.displayDate
            holder.itemView.findViewById<TextView>(R.id.tvDayItemChatMessage).visibility =
                View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.llDayItemChatMessage).visibility =
                View.VISIBLE
        }
    }

    /**
     * An empty list gives zero rows.
     */
    override fun getItemCount(): Int {
        return chatMessages.size
    }

    /**
     * The holder inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    class ChatMessageViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_chat, parent, false)) {
        private var textViewChatSent = itemView.findViewById<TextView>(R.id.textview_chat_sent)
        private var textViewChatReceived =
            itemView.findViewById<TextView>(R.id.textview_chat_received)

        private var textViewReceivedTime: TextView =
            itemView.findViewById<TextView>(R.id.textview_chat_sent_time)
        private var textViewSentTime: TextView =
            itemView.findViewById<TextView>(R.id.textview_chat_received_time)

        private var layout_received: LinearLayout = itemView.findViewById(R.id.layout_received)
        private var layout_sent: LinearLayout = itemView.findViewById(R.id.layout_sent)
        private var llDayItemChatMessage: LinearLayout =
            itemView.findViewById(R.id.llDayItemChatMessage)
        private var tvDayItemChatMessage: TextView = itemView.findViewById(R.id.tvDayItemChatMessage)
    }
}
