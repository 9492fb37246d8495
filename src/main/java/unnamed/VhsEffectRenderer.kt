/*
 * Produces a VHS-style frame with OpenGL ES 3 in three steps per draw call. A pass-through shader
 * handles input, TextRenderer then draws a time/date overlay, and a second shader sharpens,
 * tone-curves, grains and distorts the result read from frameBuffer. Programs, locations, quad
 * buffers and frameBuffer are created once in init and freed in release. Construction, drawing and
 * release therefore need the same GL context current on the calling thread. overlayConfig feeds
 * the shader's iTime, while maskInput feeds the displayed timecode.
 */
package unnamed

import android.content.res.AssetManager
import android.opengl.GLES20
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.gl.GlLog
import com.fenriro.sdk.core.gl.Framebuffer
import java.nio.FloatBuffer
import java.util.Date
import java.util.Locale

class VhsEffectRenderer(assets: AssetManager, drawSize: Size) : FrameRenderer {
    /**
     * Size passed with both render targets in draw and used to create frameBuffer. The text
     * overlay uses the separate frameWidth/frameHeight instead.
     */
    private val drawWidth: Int = drawSize.width
    private val drawHeight: Int = drawSize.height
    private val copyProgram: Int
    private val copyPositionLoc: Int
    private val copyTexCoordLoc: Int
    private val copyTextureLoc: Int
    private val vhsProgram: Int
    private val vhsPositionLoc: Int
    private val vhsTexCoordLoc: Int
    private val vhsTextureLoc: Int
    private val vhsTimeLoc: Int
    private val assetTextures: TextRenderer
    private val frameBuffer: Framebuffer
    /**
     * Reused every frame: cleared, refilled by drawTimecode and drawTimestamp, then copied to an
     * IntArray for drawing.
     */
    private val overlayCodes: MutableList<Int>

    private val frameWidth: Int
    private val frameHeight: Int
    /**
     * Built once from frameWidth and drawn unchanged each frame, underneath the per-frame codes.
     */
    private val overlayVertexIndices: IntArray
    private val quadBuffers: IntArray


    init {
        // Both stages pass data through: positions go straight to clip space with no matrix, and
        // the fragment stage outputs the iChannel0 texel unchanged, so this pass copies its input.
        copyProgram = GlLog.createProgram(
            "#version 300 es\n   in vec3 position;\n   in vec2 texCoord;\n   out vec2 texCoordVarying;\n   void main()\n   {\n   gl_Position = vec4(position, 1.0);\n   texCoordVarying = texCoord;\n   }\n",
            "#version 300 es\n    precision lowp float;\n    precision lowp sampler2D;\n    uniform sampler2D iChannel0;\n    \n    layout(location = 0) out vec4 frag_color; \n    in vec2 texCoordVarying;\n    \n    void main()\n    {\n        frag_color = texture(iChannel0, texCoordVarying);\n    }\n"
        )
        // glGetAttribLocation returns -1 for an inactive attribute. These values are used as
        // returned, without a check.
        copyPositionLoc = GLES30.glGetAttribLocation(
            copyProgram,
            "position"
        )
        copyTexCoordLoc = GLES30.glGetAttribLocation(
            copyProgram,
            "texCoord"
        )
        copyTextureLoc = GLES30.glGetUniformLocation(copyProgram, "iChannel0")
        // The fragment stage sharpens with a 5-tap kernel (five times the centre minus the four
        // one-texel neighbours) and maps each channel through a cubic curve. It then adds grain
        // scaled by 0.4 plus a distortion band shaped by ease_in_out_bounce. Rows and cells are
        // picked by random values seeded with iTime. Where 1 - uv.y lies outside 0.1..0.97, grain
        // is 1.5 times stronger and the threshold drops from 0.95 to 0.92. Inside that range, a
        // second random(grid) above 0.05 cancels the band.
        vhsProgram = GlLog.createProgram(
            "#version 300 es\n   in vec3 position;\n   in vec2 texCoord;\n   out vec2 texCoordVarying;\n   void main()\n   {\n   gl_Position = vec4(position, 1.0);\n   texCoordVarying = texCoord;\n   }\n",
            "#version 300 es\n    precision highp float;\n\n    uniform sampler2D iChannel0;\n    uniform float iTime;\n        \n    in vec2 texCoordVarying;\n        \n    layout(location = 0) out vec4 out_color;\n        \n    float grain(vec2 uv)\n    {\n       const float strength = 14.0;\n            \n       float x = (uv.x + 4.0 ) * (uv.y + 4.0 ) * (iTime * 10.0);\n       float grain = (mod((mod(x, 13.0) + 1.0) * (mod(x, 123.0) + 1.0), 0.01) - 0.005) * strength;\n            \n       return grain;\n    }\n        \n    float random (in float x)\n    {\n       return fract(sin(x) * 10000.0);\n    }\n        \n    float random (in vec2 st)\n    {\n       return fract(sin(dot(st.xy, vec2(12.9898,78.233))) * 43758.5453123);\n    }\n        \n    float ease_in_out_bounce(float t)\n    {\n       if (t < 0.5) {\n          return 8.0 * pow(2.0, 8.0 * (t - 1.0)) * abs(sin(t * 3.14 * 7.0));\n       }\n            \n       return 1.0 - 8.0 * pow(2.0, -8.0 * t) * abs(sin(t * 3.14 * 7.0));\n    }\n        \n    // Cubic Bezier\n    float get_y_pos_cubic_bezier(float x)\n    {\n       // x *= 255.0;\n       float p1 = pow(1.0 - x, 3.0); // * vec2(0.0, 0.1) +\n       float p2 = 3.0 * x * pow(1.0 - x, 2.0);// * vec2(0.53, 0.59) +\n       float p3 = 3.0 * x * x * (1.0 - x);// * vec2(0.88, 0.89) +\n       float p4 = x * x * x;//  * vec3(1.0, 1.0);\n            \n       vec2 p = p1 * vec2(0.0, 24.0 / 255.0) + p2 * vec2(131.0 / 255.0, 148.0 / 255.0) + p3 * (226.0 / 255.0, 221.0 / 255.0) + p4 * vec2(255.0 / 255.0, 255.0 / 255.0);\n       return p.y;\n    }\n        \n    void main()\n    {\n       vec2 st = texCoordVarying;\n       vec2 uv = st;\n       float time = iTime;\n            \n       vec2 grid = vec2(random(time * floor(uv.y * 250.0)) * random(time) * 36.0, 1.0);\n       if (grid.x < 0.0) {\n          grid.x = 1.0;\n       }\n       st *= grid;\n            \n       vec2 ipos = floor(st);\n       vec2 fpos = fract(st);\n            \n       float distortion = 0.0;\n            \n       float value = random(ipos.yx + grid * 2000.0);\n       value = value * value;\n            \n       float grain = grain(uv);\n       if (1.0 - uv.y > 0.1 && 1.0 - uv.y < 0.97) {\n          if (value > 0.95) {\n                distortion = 0.6;\n          }\n          value = random (grid);\n          if (value > 0.05) {\n                distortion = 0.0;\n          }\n       } else {\n          if (value > 0.92) {\n                distortion = 0.6;\n          }\n          grain *= 1.5;\n       }\n\n        vec2 pix = 1.0 / vec2(textureSize(iChannel0, 0).xy);\n\n        vec3 tex = 5.0 * texture(iChannel0, uv).rgb\n            - texture(iChannel0, uv + vec2(pix.x, 0.0)).rgb\n            - texture(iChannel0, uv - vec2(pix.x, 0.0)).rgb\n            - texture(iChannel0, uv + vec2(0.0, pix.y)).rgb\n            - texture(iChannel0, uv - vec2(0.0, pix.y)).rgb;\n\n       tex.r = get_y_pos_cubic_bezier(tex.r);\n       tex.g = get_y_pos_cubic_bezier(tex.g);\n       tex.b = get_y_pos_cubic_bezier(tex.b);\n       // tex *= 0.0;\n       vec3 color = tex;\n            \n       distortion *= ease_in_out_bounce(1.0 - fpos.x);\n       color += vec3(distortion) + grain * 0.4;\n            \n       out_color = vec4(color, 1.0);\n    }    \n"
        )
        vhsPositionLoc = GLES30.glGetAttribLocation(
            vhsProgram,
            "position"
        )
        vhsTexCoordLoc = GLES30.glGetAttribLocation(
            vhsProgram,
            "texCoord"
        )
        vhsTextureLoc = GLES30.glGetUniformLocation(vhsProgram, "iChannel0")
        // Set from overlayConfig on every draw. If the uniform were inactive the location would be
        // -1, and glUniform1f ignores -1.
        vhsTimeLoc = GLES30.glGetUniformLocation(vhsProgram, "iTime")

        assetTextures = TextRenderer(assets)
        // Intermediate target between the two passes, sized to the full draw size.
        frameBuffer = Framebuffer.create(drawWidth, drawHeight)
        GlLog.getGlError("VHS2Renderer")
        // Coordinate space for the overlay: the x and y passed to drawTimecode and drawTimestamp,
        // and the frameHeight - 6 row, are measured here.
        val thumbSize = thumbnailSize(drawWidth, drawHeight)
        frameWidth = thumbSize.width
        frameHeight = thumbSize.height
        overlayCodes = ArrayList<Int>()
        overlayVertexIndices = buildLayout(frameWidth)

        // Index 0 is paired with the position attributes and index 1 with texCoord in draw. Each
        // pass draws these as a 4-vertex triangle strip.
        quadBuffers = GlLog.setupFloatBuffers(
            BaseRenderer.RECTANGLE_VERTEX,
            BaseRenderer.RECTANGLE_TEXTURE_UV
        )
    }

    /**
     * Writes two rows from one Date, so time and date always match: time at y and the uppercased
     * date at y + 1.
     */
    private fun drawTimestamp(x: Int, y: Int, out: MutableList<Int>) {
        val now = Date()
        var text = timeFormat.format(now)
        packChars(text, x, y, out)
        text = dateFormat.format(now)
        // A fixed locale keeps case mapping independent of the device locale, where some locales
        // map letters like i differently.
        text = text.uppercase(Locale.ENGLISH)
        packChars(text, x, y + 1, out)
    }

    // Time code as minutes:seconds:frames at 30 fps
    private fun drawTimecode(
        animProgress: Float,
        x: Int,
        y: Int,
        out: MutableList<Int>
    ) {
        val fps = 30
        val totalMs = animProgress * 1000f
        // The value is treated as seconds and wraps every hour. Example: 75.5 gives 75500 ms, so h
        // = 1, remainder2 = 15500, m = 15, and remainder3 = 500.
        val remainder = totalMs.toInt() % 3600000
        val h = remainder / 60000
        val remainder2 = remainder % 60000
        val m = remainder2 / 1000
        val remainder3 = remainder2 % 1000
        // Scales milliseconds within the second to frames 0..29. For 500 ms this gives 15, so the
        // text becomes "01:15:15".
        val f = (remainder3 * fps) / 1000
        var text = String.format("%02d:%02d:%02d", h, m, f)
        packChars(text, x, y, out)
    }


    /**
     * Frees everything created in init, so the instance must not be drawn afterwards.
     */
    override fun release() {
        GlLog.deletePrograms(vhsProgram, copyProgram)
        GLES20.glDeleteBuffers(quadBuffers.size, quadBuffers, 0)
        assetTextures.release()
        frameBuffer.release()
    }

    override fun draw(
        input: Int,
        output: Int,
        cameraMatrix: FloatBuffer?,
        overlayConfig: Float,
        maskInput: Float
    ) {
        // First pass: the copy program draws the quad with input on texture unit 0, in the
        // frameBuffer step.
        GlLog.bindFramebuffer(frameBuffer.framebufferId, drawWidth, drawHeight)
        GLES30.glUseProgram(copyProgram)
        GlLog.setupVertexAttrib(quadBuffers[0], copyPositionLoc)
        GlLog.setupTexCoordAttrib(quadBuffers[1], copyTexCoordLoc)
        GlLog.bindTexture(0, copyTextureLoc, input, false)
        GLES30.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GlLog.disableVertexAttribs(copyPositionLoc, copyTexCoordLoc)

        // Cleared first so the previous frame's codes are not drawn again.
        overlayCodes.clear()
        drawTimecode(maskInput, 1, 5, overlayCodes)
        // Sits six rows above the bottom, so the date row lands at frameHeight - 5.
        drawTimestamp(1, frameHeight - 6, overlayCodes)
        // Static indices are drawn before the per-frame codes, between the copy and VHS passes, so
        // the effect's grain and distortion also cover the text.
        assetTextures.draw(frameWidth, frameHeight, overlayVertexIndices)
        assetTextures.draw(frameWidth, frameHeight, overlayCodes.toIntArray())

        GlLog.bindFramebuffer(output, drawWidth, drawHeight)
        GLES30.glUseProgram(vhsProgram)
        GlLog.setupVertexAttrib(quadBuffers[0], vhsPositionLoc)
        GlLog.setupTexCoordAttrib(quadBuffers[1], vhsTexCoordLoc)
        // Second pass reads frameBuffer.textureId, which holds the copied input plus the overlay drawn
        // above, and runs the VHS shader in the output step.
        GlLog.bindTexture(0, vhsTextureLoc, frameBuffer.textureId, false)
        GLES20.glUniform1f(vhsTimeLoc, overlayConfig)
        GLES30.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GlLog.disableVertexAttribs(vhsPositionLoc, vhsTexCoordLoc)
    }
}
