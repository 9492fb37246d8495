/*
 * Soul transition filter that blends each frame with a centered, enlarged crop of itself. The
 * vertex shader maps texture coordinates into the sub-rectangle given by the rect uniform. The
 * fragment shader then mixes the plain and cropped samples by alpha.x, which falls as the
 * animation advances.
 */
package unnamed

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.effects.ve.visual.NativeInterpolator

// Soul
internal class SoulTransition(drawSize: Size) : ShaderFilter(
        "#version 300 es\n    in vec4 position;\n    in vec2 texCoord;\n    uniform vec4 rect;\n\n    out vec2 texCoordVarying;\n    out vec2 modifiedTexCoordVarying;\n\n    void main()\n    {\n        gl_Position = position;\n        modifiedTexCoordVarying = rect.xy + texCoord * rect.zw;\n        texCoordVarying = texCoord;\n    }\n",
        "#version 300 es\n    precision highp float;\n\n    in vec2 texCoordVarying;\n    in vec2 modifiedTexCoordVarying;\n    uniform sampler2D iChannel0;\n    uniform vec4 alpha;\n\n    out vec4 frag_color;\n\n    void main()\n    {\n        vec4 result = texture(iChannel0, texCoordVarying);\n        vec4 modifiedResult = texture(iChannel0, modifiedTexCoordVarying);\n        frag_color = mix(result, modifiedResult, alpha.x);\n    }\n",
        drawSize
) {
    private val rectUniformLocation = GLES20.glGetUniformLocation(programHandle, "rect")
    private val alphaUniformRectLocation = GLES20.glGetUniformLocation(programHandle, "alpha")

    init {
        com.fenriro.sdk.core.gl.GlLog.d(" Load Soul ")
    }

    private val animation = AnimatedFloatSource(1200, 0, 0, 0, 10000, false)

    override fun updateUniforms(time: Float) {
        val animationTime = NativeInterpolator.interpolateQuadEaseInOut(animation, time, 1f, 5f)
        val alpha = NativeInterpolator.interpolateQuadEaseInOut(animation, time, 1f, 0f)
        // A scale of 2 gives width 0.5 and x 0.25, so the middle half of the texture is sampled at
        // double size. Scales below 1, and 0 (because 1/0 is infinity), clamp the rect to the full
        // texture with x 0.
        val rectWidth = (1f / animationTime).coerceAtMost(1f)
        val rectHeight = (1f / animationTime).coerceAtMost(1f)
        var rectX = (0.5f - rectWidth * 0.5f).coerceAtLeast(0.0f)
        var rectY = (0.5f - rectHeight * 0.5f).coerceAtLeast(0.0f)
        if (rectX + rectWidth > 1.0) {
            rectX += 1.0f - (rectX + rectWidth)
        }
        if (rectY + rectHeight > 1.0) {
            rectY += 1.0f - (rectY + rectHeight)
        }
        GLES20.glUniform4f(rectUniformLocation, rectX, rectY, rectWidth, rectHeight)
        // Only the x component is read by the fragment shader.
        GLES20.glUniform4f(alphaUniformRectLocation, alpha, alpha, alpha, alpha)
    }

}
