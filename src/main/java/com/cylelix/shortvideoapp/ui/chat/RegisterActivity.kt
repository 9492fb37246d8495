/*
 * Creates a FirebaseAuth account from an email, a password and a repeated password, then opens
 * LobbyActivity. attemptRegister disables the button, copies the three fields and calls
 * createAccount only when validateInput passes. A local rejection and a failed account creation
 * both end in showRegisterError, which shows the error text and enables the button again. The
 * login hint starts LoginActivity on top of this screen.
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

class RegisterActivity : AppCompatActivity() {

    private val auth = FirebaseAuth.getInstance()
    private var email: String? = null
    private var password: String? = null
    private var confirmPassword: String? = null

    private fun showRegisterError() {
        findViewById<TextView>(Keys.REGISTER_ERROR).visibility = View.VISIBLE
        findViewById<Button>(Keys.REGISTER_BTN).isEnabled = true
    }

    private fun goToLogin() {
        // Started without flags, so this register screen stays beneath the login screen.
        startActivity(Intent(this, LoginActivity::class.java))
    }

    private fun attemptRegister() {
        findViewById<Button>(Keys.REGISTER_BTN).isEnabled = false
        email = findViewById<EditText>(Keys.EMAIL_ET).text.toString()
        password = findViewById<EditText>(Keys.PASSWORD_ET).text.toString()
        confirmPassword = findViewById<EditText>(Keys.REPEAT_PASSWORD_ET).text.toString()
        if (validateInput()) createAccount()
        else showRegisterError()
    }

    private fun createAccount() {
        // The non-null assertions rely on validateInput having passed. Any rule the auth call
        // applies to the password shows up here as a failed task.
        auth.createUserWithEmailAndPassword(email!!, password!!)
            .addOnCompleteListener {
                if (it.isSuccessful) goToLobby()
                else showRegisterError()
            }
    }

    private fun bindListeners() {
        findViewById<Button>(Keys.REGISTER_BTN).setOnClickListener { attemptRegister() }
        findViewById<TextView>(Keys.LOGIN_HINT).setOnClickListener { goToLogin() }
    }

    private fun validateInput(): Boolean {
        // All emptiness checks come first, then equality, then the email pattern; "pw1" against
        // "pw2" fails before the email is looked at.
        return !email.isNullOrEmpty() && !password.isNullOrEmpty() && !confirmPassword.isNullOrEmpty() &&
                password == confirmPassword && isValidEmail(email!!)
    }

    private fun isValidEmail(target: String): Boolean {
        // Same pattern as in LoginActivity; the two copies have to match, or an address accepted
        // here could be refused at login.
        val EMAIL_PATTERN = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
        val pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(target)
        return matcher.matches()
    }

    private fun goToLobby() {
        Intent(this, LobbyActivity::class.java).also {
            // Clears the task, so Back from the lobby goes neither to this screen nor to the login
            // screen.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        bindListeners()
    }
}
