/*
 * Color-grades frames through a 3D lookup table: construction uploads the LUT as a 3D texture and
 * precomputes a scale and offset that applyUniforms hands to the fragment shader on each draw.
 */
package com.fenriro.sdk.ve.effects.lut

import android.opengl.GLES20
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.gl.GlLog
import java.nio.ByteBuffer
import unnamed.BaseRenderer

class LutFilter(
    buffer: ByteBuffer,
    width: Int,
    height: Int,
    lutSide: Int,
    preferredSize: Size
) : BaseRenderer(VERTEX_SHADER, FRAGMENT_SHADER, preferredSize) {

    /**
     * Resolved from the inherited program during construction, so that program must be linked
     * before these initializers run.
     */
    private val lutTextureLocation = GLES20.glGetUniformLocation(program, "tex_lut")
    private val lutScaleOffsetLocation = GLES20.glGetUniformLocation(program, "lut_sa")

    private val lutTexture: Int
    private val lutScale: Float
    private val lutOffset: Float


    init {
        // Rewinds so the upload reads from the start of the buffer.
        buffer.rewind()
        lutTexture = LUTDrawable.loadLUTTexture(buffer, width, height)
    val size = lutSide.toFloat()
    // With a side of 16, a scale of 0.9375 and an offset of 0.03125 send color 0 to 0.5/16 and
    // color 1 to 15.5/16, the centres of the outer texels.
    lutScale = (size - 1) / size
    lutOffset = 0.5f / size

    GlLog.d(" Load LUT ")
}

override fun applyUniforms(timer: Float) {
    GLES20.glUniform2f(lutScaleOffsetLocation, lutScale, lutOffset)

    GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
    GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, lutTexture)
    // The sampler uses unit 1 to match the texture unit activated above.
    GLES20.glUniform1i(lutTextureLocation, 1)
}

    companion object {
        private const val VERTEX_SHADER =
            "#version 300 es\n   in vec3 position;\n   in vec2 texCoord;\n   out vec2 texCoordVarying;\n   void main()\n   {\n   gl_Position = vec4(position, 1.0);\n   texCoordVarying = texCoord;\n   }"

        // Scales and offsets the source color into the LUT's texel centres before the 3D lookup
        private const val FRAGMENT_SHADER =
            "#version 300 es\n   precision mediump float;\n   precision lowp sampler3D;\n   uniform sampler3D tex_lut;\n   uniform vec2 lut_sa;\n   in vec2 texCoordVarying;\n   uniform sampler2D iChannel0;\n   layout(location = 0) out vec4 F;\n   void main() {\n   vec3 c = texture(iChannel0, texCoordVarying).rgb;\n   c = c * lut_sa.x + lut_sa.y;\n   F = texture(tex_lut, c);\n   }"
    }
}
