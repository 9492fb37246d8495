/* Stand-in for Play Core's ReviewInfo: the token of one review flow, handed out by the ReviewManager. */
package com.google.android.play.core.review;

public abstract class ReviewInfo {
    ReviewInfo() {
    }
}
