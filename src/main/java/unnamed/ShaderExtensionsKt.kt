/*
 * Replaces the shader's local matrix with a rotation by angle degrees and returns the same shader.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Shader

fun Shader.rotateShader(angle: Float): Shader {
    val matrix = Matrix()
    matrix.setRotate(angle)
    setLocalMatrix(matrix)
    return this
}
