/*
 * Shows one chat room's messages and sends new ones through the Firestore collection
 * rooms/{roomId}/messages. onCreate inflates the layout, sets up the header and a RecyclerView
 * whose ChatMessageAdapter reads displayMessages, and initRoom then reads the room id, receiver
 * name and icon from the intent and registers a snapshot listener. Each snapshot rebuilds the
 * lists from scratch, sorts them by timestamp and blanks the date of every message that shares its
 * date with the one before, then redraws the list. sendMessage only writes to Firestore; the new
 * message appears when the listener fires again, and onDestroy detaches the listener.
 */
package com.cylelix.shortvideoapp.ui.chat

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.cylelix.shortvideoapp.R
import com.cylelix.shortvideoapp.utils.ToastHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import unnamed.Keys
import unnamed.UserPrefs

class RoomActivity : AppCompatActivity(), View.OnClickListener {

    private val auth = FirebaseAuth.getInstance()
    private val currentUser = auth.currentUser
    private val fireStore = FirebaseFirestore.getInstance()
    private var roomId: String? = null
    private var receiverName: String? = null
    private var receiverIcon: String? = null
    private var titleView: TextView? = null
    private var chatIcon: ImageView? = null
    private var backArrowLayout: RelativeLayout? = null
    /**
     * Counts the messages appended during the current snapshot pass and is reset to 0 at the start
     * of each one.
     */
    var messageCount = 0
    private var previousPosition = 0
    /**
     * Kept so onDestroy can stop the Firestore callbacks.
     */
    private var messagesListener: ListenerRegistration? = null

    /**
     * Rebuilt on every snapshot and sorted by timestamp. It holds the same ChatMessage objects as
     * displayMessages, so blanking a date in one list shows in the other.
     */
    val messages = ArrayList<ChatMessage>()
    /**
     * The list the adapter was given in setupViews. It is changed in place and never replaced, so
     * the adapter keeps seeing it.
     */
    val displayMessages = ArrayList<ChatMessage>()
    /**
     * Holds the last date string that kept its header, in "dd-MMM-yyyy" form, not a sender; an
     * empty value means no message has been seen yet in this pass.
     */
    private var lastSender = ""

    private fun logUserState() {
        Log.e(if (currentUser == null) "user is null" else "user is non null", "room activity")
    }

    private fun setupViews() {
        // Any exception from view setup is printed and shown as a toast instead of ending
        // onCreate.
        try {


            backArrowLayout = findViewById(R.id.back_arrow_layout)
            backArrowLayout!!.setOnClickListener(this)

            titleView = findViewById(R.id.action_bar_title_2)
            chatIcon = findViewById(R.id.chatIcon)
            chatIcon!!.visibility = View.VISIBLE
            if (currentUser == null) {
                println("user is null")
            }
            findViewById<RecyclerView>(Keys.MESSAGES_RV).layoutManager = LinearLayoutManager(this)
            val currentUserId = UserPrefs.getInstance().userID
            // Built once with the current user id from UserPrefs; later snapshots refresh it
            // through notifyDataSetChanged.
            val adapter = ChatMessageAdapter(displayMessages, currentUserId)
            findViewById<RecyclerView>(Keys.MESSAGES_RV).adapter = adapter

            initRoom()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showToast(
                applicationContext,
                "Sorry, there was an error, we are fixing it."
            )
        }
    }

    private fun initRoom() {
        try {
            // These keys must match the extras written by the starting screen; LobbyActivity
            // supplies only the room id.
            roomId = intent.getStringExtra("INTENT_EXTRA_ROOMID")
            receiverName = intent.getStringExtra("INTENT_EXTRA_RECIVERNAME")
            receiverIcon = intent.getStringExtra("INTENT_EXTRA_ICON")

            println("recivernameeeeeeeeeee$receiverName$receiverIcon")
            titleView!!.text = receiverName


            Glide.with(this).load(receiverIcon)
                .placeholder(R.drawable.user_image)
                .circleCrop()
                .into(chatIcon!!)




            // Without a room id the screen closes and no listener is registered.
            if (roomId == null) {
                finish()
            } else {
                messagesListener = fireStore.collection("rooms")
                    .document(roomId!!).collection("messages")
                    .addSnapshotListener { snapshot, e ->
                        if (e != null) {
                            Log.e("room activity", "messages query failed", e)
                            ToastHelper.showToast(
                                applicationContext,
                                "Sorry, the messages could not be loaded."
                            )
                            return@addSnapshotListener
                        }
                        if (snapshot != null && !snapshot.isEmpty) {

                            val updatesList = snapshot.documents
                            // Clearing both lists and resetting the counters makes each snapshot a
                            // full rebuild rather than an incremental update.
                            displayMessages.clear()
                            lastSender = ""
                            messageCount = 0
                            var date: Date
                            var sDate: String

                            messages.clear()
                            for (queryDocumentSnapshot in updatesList) {
                                val dateFormat: DateFormat =
                                    SimpleDateFormat("dd-MMM-yyyy")
                                date = (queryDocumentSnapshot
                                    .get("timestamp") as Timestamp).toDate()

                                // format the date
                                sDate = dateFormat.format(date)

                                val message = ChatMessage(
                                    queryDocumentSnapshot
                                        .get("text") as String,
                                    queryDocumentSnapshot
                                        .get("user") as String,
                                    (queryDocumentSnapshot
                                        .get("timestamp") as Timestamp).toDate(),
                                    sDate
                                )
                                messages.add(message)

                                // Sorting after every add keeps messages in ascending timestamp
                                // order; if 10:05 arrives before 09:00, the list reads 09:00 then
                                // 10:05 after the second add.
                                if (messages.size > 1) {
                                    messages.sortWith(object : Comparator<ChatMessage> {
                                        override fun compare(o1: ChatMessage, o2: ChatMessage): Int {
                                            return compareValues(o1.timestamp, o2.timestamp)
                                        }
                                    })
                                }
                            }
                            for (message in messages) {
                                Log.e(
                                    "messages are here",
                                    "Hey!!!" + message.text + ", " + message.user + ", " + message.timestamp
                                )
                                // For dates A, A, B: the first message sets lastSender to A and
                                // keeps its date, the second matches A and has its date blanked,
                                // and the third differs, so lastSender becomes B and its date
                                // stays, giving A, "", B.
                                if (lastSender.isEmpty()) {
                                    Log.e("Azad", "1:$lastSender")
                                    lastSender = message.displayDate
                                } else {
                                    if (messageCount == 0) {
                                        if (message.displayDate == lastSender) {
                                            Log.e("Azad", "4")
                                            displayMessages[previousPosition - 1].displayDate =
                                                ""
                                        } else {
                                            Log.e("Azad", "5:$lastSender")
                                            lastSender =
                                                message.displayDate
                                        }
                                    } else {
                                        if (message.displayDate == lastSender) {
                                            Log.e("Azad", "2")

                                            // same date as the previous message: hide the date header
                                            message.displayDate = ""
                                        } else {
                                            Log.e("Azad", "3:$lastSender")
                                            lastSender =
                                                message.displayDate
                                        }
                                    }
                                }
                                displayMessages.add(message)
                                messageCount++
                            }
                            // The blanking pass already ran in timestamp order and the sort is
                            // stable, so each remaining date stays on the first message of its
                            // day.
                            if (displayMessages.size > 1) {
                                displayMessages.sortWith(object : Comparator<ChatMessage> {
                                    override fun compare(o1: ChatMessage, o2: ChatMessage): Int {
                                        return compareValues(o1.timestamp, o2.timestamp)
                                    }
                                })
                            }
                            // Redraws the whole list, since the rebuild gives no finer change
                            // information.
                            findViewById<RecyclerView>(Keys.MESSAGES_RV).adapter
                                ?.notifyDataSetChanged()
                        }
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendMessage() {
        try {
            val message = findViewById<EditText>(Keys.MESSAGE_INPUT).text.toString()
            // The text is read before the field is cleared, so the message is still sent.
            findViewById<EditText>(Keys.MESSAGE_INPUT).setText("")
            println("AaazzaroomId in room-- $roomId")
            val ids = roomId!!.split("_").toTypedArray()


            // add creates a document with a generated id, and the snapshot listener then shows it;
            // nothing is appended to the local lists here.
            fireStore.collection("rooms").document(roomId!!).collection(
                "messages"
            ).add(
                mapOf(
                    Pair("text", message),
                    Pair("user", UserPrefs.getInstance().userID),
                    Pair("timestamp", Timestamp.now())
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showToast(
                applicationContext,
                "Sorry, You can't send a direct message. Try to relogin or follow the user."
            )
        }
    }

    private fun setupSendButton() {
        findViewById<ImageView>(Keys.SEND_BTN).setOnClickListener { sendMessage() }
    }

    override fun onClick(view: View?) {
        // Only the back arrow is registered with this listener, in setupViews.
        if (view == backArrowLayout) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room)
        logUserState()
        setupViews()
        setupSendButton()
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy, so no later snapshot updates this
        // activity's views.
        messagesListener?.remove()
        super.onDestroy()
    }

}
