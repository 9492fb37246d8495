/*
 * Stand-in for the Facebook SDK's callback manager: it hands activity results to the registered
 * login callbacks (here none ever arrive from Facebook).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
