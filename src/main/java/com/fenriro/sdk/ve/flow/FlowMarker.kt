/*
 * Declares an empty interface that adds no members, only a type.
 */
package com.fenriro.sdk.ve.flow

interface FlowMarker
