/*
 * An area of the image the user marked for acne processing.
 */
package com.fenriro.sdk.core.params;

public final class AcneUserArea {
}
