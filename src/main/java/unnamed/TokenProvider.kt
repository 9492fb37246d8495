/*
 * Supplies a token either from a fixed local value or from a Firebase database at targetUrl. Every
 * token that arrives is stored in token and then handed to EditorLicenseManager.initialize on a
 * coroutine in tokenScope. With a database, token stays empty until a non-empty remote value
 * arrives, and it can be replaced each time the data changes.
 */
package unnamed

import android.util.Log
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class represent TokenProvider based on Firebase
 *
 * @param targetUrl is the url for Firebase
 * @param localToken is the local token
 */
class TokenProvider(
    private val targetUrl: String?,
    private val localToken: String,
): TokenSource {

    override var token: String = ""
        private set

    private val tokenScope = CoroutineScope(Dispatchers.IO)

    init {
        // A null and an empty targetUrl are treated the same: the local token is set once and no
        // database is opened.
        if (targetUrl.isNullOrEmpty()) {
            // Application uses local token
            setToken(localToken)
        } else {
            // Connect to Firebase database
            val firebaseDatabase = Firebase.database(targetUrl).apply { setPersistenceEnabled(true) }
            // The listener sits on the database root; Firebase calls it with the current value and
            // again on every change, so setToken may run many times.
            firebaseDatabase.reference.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The root is read as a string-to-string map, and the token comes only from
                    // its fenriroToken key.
                    val map = dataSnapshot.getValue(object: GenericTypeIndicator<HashMap<String, String>>() {})
                    val remoteToken = map?.get("fenriroToken")

                    // A missing or empty remote value leaves the previous token in place; only a
                    // warning is logged.
                    if (remoteToken.isNullOrEmpty()) {
                        Log.w("FenriroTokenProvider", "Remote Fenriro token is empty. Please set Fenriro token.")
                    } else {
                        setToken(remoteToken)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    // Cancellation is only logged, so token keeps whatever value it last had.
                    Log.w("FenriroTokenProvider", error.message)
                }
            })
        }
    }

    private fun setToken(newToken: String) {
        // token is assigned before the coroutine starts, so readers see the new value while
        // EditorLicenseManager.initialize may still be running.
        token = newToken
        tokenScope.launch {
            EditorLicenseManager.initialize(newToken)
        }
    }
}
