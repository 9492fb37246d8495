/*
 * Flash transition shader filter that adds a gray glow on top of each sampled texel. The glow is
 * placed at a pseudo-random point chosen anew for every frame time.
 */
package unnamed

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.effects.ve.visual.NativeInterpolator
import java.util.Random

// Flash
internal class FlashTransition(drawSize: Size) : ShaderFilter(
        "#version 300 es\n   in vec4 position;\n   in vec2 texCoord;\n   out vec2 texCoordVarying;\n   void main()\n   {\n      gl_Position = position;\n      texCoordVarying = texCoord;\n   }\n",
        "#version 300 es\n    precision highp float;\n    uniform sampler2D iChannel0;\n    uniform highp vec4 color;\n    uniform highp vec4 pointOfLight;\n    in highp vec2 texCoordVarying;\n    out vec4 frag_color;\n\n    void main()\n    {\n        highp vec2 lightDir = pointOfLight.xy - texCoordVarying;\n        highp float factor2 = clamp((10.0 * pointOfLight.z - dot(lightDir, lightDir)), 0.0, 1.0);\n        frag_color = texture(iChannel0, texCoordVarying) + factor2 * color;\n    }\n",
        drawSize
) {
    /**
     * Reseeded on every frame from the time, so the same time always yields the same light point.
     */
    private val random = Random()
    private val overlayColorUniformIndex = GLES20.glGetUniformLocation(programHandle, "color")
    private val pointOfLightUnifotmIndex = GLES20.glGetUniformLocation(programHandle, "pointOfLight")

    init {
        com.fenriro.sdk.core.gl.GlLog.d(" Load Flash ")
    }

    private val animation = AnimatedFloatSource(
            150, 0, 0, 500, 10000, false
    )

    override fun updateUniforms(time: Float) {
        // The same intensity fills all four channels, so the added color is gray and it raises
        // alpha as well.
        val colorIntensity = NativeInterpolator.interpolateExpoEaseInOut(animation, time, 0f, 0.7f)
        random.setSeed((time * 1000000).toLong())
        // x falls in [0,2) and y in [0,255). y lands in pointOfLight.z, and the shader lights a
        // pixel where 10*z exceeds its squared distance to (x,0). For example, z=0.01 lights a
        // radius of about 0.32 in texture units.
        val x = random.nextFloat() * 2
        val y = random.nextFloat() * 255
        GLES20.glUniform4f(overlayColorUniformIndex, colorIntensity, colorIntensity, colorIntensity, colorIntensity)
        GLES20.glUniform4f(pointOfLightUnifotmIndex, x, 0f, y, 0f)
    }

}
