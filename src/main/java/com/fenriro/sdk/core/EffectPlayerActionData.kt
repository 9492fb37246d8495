/*
 * Holds a method name and its parameters as one string, kept together as one value.
 */
package com.fenriro.sdk.core

data class EffectPlayerActionData(
    val methodName: String,
    val params: String
)
