/*
 * Signs a user in with email and password through FirebaseAuth and opens LobbyActivity on success.
 * A click on the login button runs attemptLogin, which disables the button, copies both fields
 * into email and password, and only calls signInWithEmail if the local check passes. A local
 * rejection and a failed sign-in both end in showLoginError, which shows the error text and
 * enables the button again. The register hint opens RegisterActivity on top of this screen.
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
import com.cylelix.shortvideoapp.R
import java.util.regex.Pattern
import unnamed.Keys

class LoginActivity : AppCompatActivity() {

    private val auth = FirebaseAuth.getInstance()
    private var email: String? = null
    private var password: String? = null

    private fun showLoginError() {
        findViewById<TextView>(Keys.LOGIN_ERROR).visibility = View.VISIBLE
        findViewById<Button>(Keys.LOGIN_BTN).isEnabled = true
    }

    private fun goToRegister() {
        startActivity(Intent(this, RegisterActivity::class.java))
    }

    private fun attemptLogin() {
        findViewById<Button>(Keys.LOGIN_BTN).isEnabled = false
        email = findViewById<EditText>(Keys.EMAIL_ET).text.toString()
        password = findViewById<EditText>(Keys.PASSWORD_ET).text.toString()
        if (validateInput()) signInWithEmail()
        else showLoginError()
    }

    private fun signInWithEmail() {
        // The non-null assertions hold because validateInput has just rejected null or empty
        // values.
        auth.signInWithEmailAndPassword(email!!, password!!)
            .addOnCompleteListener {
                if (it.isSuccessful) goToLobby()
                else showLoginError()
            }
    }

    private fun bindListeners() {
        findViewById<Button>(Keys.LOGIN_BTN).setOnClickListener { attemptLogin() }
        findViewById<TextView>(Keys.REGISTER_HINT).setOnClickListener { goToRegister() }
    }

    private fun validateInput(): Boolean {
        // The && chain stops early, so isValidEmail is reached only with a non-empty email.
        return !email.isNullOrEmpty() && !password.isNullOrEmpty() && isValidEmail(email!!)
    }

    private fun isValidEmail(target: String): Boolean {
        val EMAIL_PATTERN = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
        val pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(target)
        return matcher.matches()
    }

    private fun goToLobby() {
        // No flags, so this login screen stays on the back stack under the lobby.
        Intent(this, LobbyActivity::class.java).also { startActivity(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_chat)
        bindListeners()
    }
}
