/*
 * Callbacks for the four touch phases, each receiving a nullable map from Long keys to nullable
 * TouchParams.
 */
package com.fenriro.sdk.core

import com.fenriro.sdk.core.params.TouchParams

interface TouchEventListener {

    fun onTouchesBegan(touches: HashMap<Long, TouchParams?>?)

    fun onTouchesEnded(touches: HashMap<Long, TouchParams?>?)

    fun onTouchesMoved(touches: HashMap<Long, TouchParams?>?)

    fun onTouchesCancelled(touches: HashMap<Long, TouchParams?>?)

}
