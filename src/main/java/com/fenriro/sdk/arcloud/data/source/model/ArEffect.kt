/*
 * A Room entity row for a locally stored effect, keyed by id. Preview and eTag may be null; the
 * remaining columns fall back to the defaults shown.
 */
package com.fenriro.sdk.arcloud.data.source.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ArEffect(
    @PrimaryKey
    var id: Int = 0,
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "uri")
    var uri: String = "",
    @ColumnInfo(name = "preview")
    var preview: String? = null,
    @ColumnInfo(name = "eTag")
    var eTag: String? = null,
    @ColumnInfo(name = "default")
    val isDefault: Boolean = false,
    @ColumnInfo(name = "typeId")
    var typeId: Int = 1001
)
