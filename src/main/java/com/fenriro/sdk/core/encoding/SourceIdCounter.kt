/*
 * A process-wide atomic counter from which each AudioEncodeSource takes its sourceId.
 */
package com.fenriro.sdk.core.encoding

import java.util.concurrent.atomic.AtomicInteger

internal val counter = AtomicInteger(0)
