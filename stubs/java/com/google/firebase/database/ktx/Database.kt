/*
 * Stand-in for the Realtime Database Kotlin extensions (the library is not served): the in-memory
 * database of the given URL.
 */
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

fun Firebase.database(url: String): FirebaseDatabase = FirebaseDatabase.getInstance(url)
