/*
 * The LayoutInflater of a context, read as a property.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)
