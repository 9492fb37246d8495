/*
 * Stand-in for the Firebase Kotlin extensions' entry object (Google's Firebase services cannot be
 * reached here): the receiver the per-service extensions hang on.
 */
package com.google.firebase.ktx

object Firebase
