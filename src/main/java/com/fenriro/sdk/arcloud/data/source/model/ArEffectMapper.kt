package com.fenriro.sdk.arcloud.data.source.model

import unnamed.toEffectName

/**
 * Maps a remote effect to a local row. The id is the hash of the derived name, so mapping the same
 * URL again gives the same primary key.
 */
internal fun RemoteEffect.toArEffect(): ArEffect {
    val name = url.toEffectName()
    return ArEffect(
        id = name.hashCode(),
        name = name,
        uri = url,
        preview = preview,
        eTag = eTag,
        isDefault = false,
        typeId = 1001
    )
}
