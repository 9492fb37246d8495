/*
 * Lets a signed-in user type a room id and opens RoomActivity for it, or sends them to
 * LoginActivity when nobody is signed in. onCreate inflates the layout, checks the login, then
 * wires the join button. joinRoom disables the button, rejects an empty id or one with a slash,
 * writes a document for the id under the user's rooms collection and starts RoomActivity with the
 * id as an extra. The button is enabled again in onStart and on the error path, so it stays
 * disabled only while the room screen covers this one.
 */
package com.cylelix.shortvideoapp.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.cylelix.shortvideoapp.R
import unnamed.Keys

class LobbyActivity : AppCompatActivity() {

    private val auth = FirebaseAuth.getInstance()
    /**
     * Read once when the activity is constructed, so a sign-in that happens later is not seen by
     * this instance.
     */
    private val currentUser = auth.currentUser
    private val firestore = FirebaseFirestore.getInstance()

    private fun joinRoom() {
        findViewById<Button>(Keys.JOIN_BTN).isEnabled = false
        val roomId = findViewById<EditText>(Keys.ROOM_ID_ET).text.toString()

        // An empty id or one containing a slash is rejected; an id made of spaces is passed on as is.
        if (roomId.isEmpty() || roomId.contains('/'))
            showRoomIdError()
        else {
            //create new room in database
            firestore.collection("users").document(currentUser!!.getUid())
                .collection("rooms").document(roomId)
                .set(mapOf(Pair("id", roomId)))
            //start room activity
            val roomActIntent = Intent(this@LobbyActivity, RoomActivity::class.java)
            // The key's value, "INTENT_EXTRA_ROOMID", is the literal RoomActivity reads in
            // initRoom.
            roomActIntent.putExtra(Constants.INTENT_EXTRA_ROOM_ID, roomId)
            startActivity(roomActIntent)
        }
    }

    private fun checkLogin() {
        // On null, goToLogin's flags clear this task, so the lobby goes away, although onCreate
        // still binds the button first.
        if (currentUser == null) goToLogin()
    }

    private fun goToLogin() {
        Intent(this, LoginActivity::class.java).also {
            // Login becomes the root of a fresh task, so Back from it cannot return to the lobby.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(it)
        }
    }

    private fun bindJoinButton() {
        findViewById<Button>(Keys.JOIN_BTN).setOnClickListener { joinRoom() }
    }

    private fun showRoomIdError() {
        findViewById<TextView>(Keys.ROOM_ID_ERROR).visibility = View.VISIBLE
        findViewById<Button>(Keys.JOIN_BTN).isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = R.layout.activity_lobby
        setContentView(b)
        checkLogin()
        bindJoinButton()
    }

    override fun onStart() {
        super.onStart()
        // Undoes the disable done in joinRoom when the user comes back from the room screen.
        findViewById<Button>(Keys.JOIN_BTN).isEnabled = true
    }

    private object Constants {
        const val INTENT_EXTRA_ROOM_ID = "INTENT_EXTRA_ROOMID"

    }
}
