/*
 * Wraps the outcome of an operation as either Success with data or Error with an exception.
 * Because Error extends Result<Nothing>, covariance lets it stand in for a Result of any type.
 */
package com.fenriro.sdk.arcloud.data.source.model

/**
 * A generic class that holds a value with its loading status.
 */
sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
